package com.torsavio.module.basecommon.response.wallet

/**
 * 某天的单数、总金额、已收入和未支付金额（分）以及当天账单
 */
data class BillDate(
    val count: Int? = null,
    val moneyTotal: Long? = null,
    val incomeMoney: Long? = null,
    val unpayMoney: Long? = null,
    val list: MutableList<Bill>? = null
)
