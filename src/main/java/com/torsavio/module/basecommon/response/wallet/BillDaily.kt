package com.torsavio.module.basecommon.response.wallet

/**
 * 账单列表的一行；金额为分，支出为负
 */
data class BillDaily(
    val transactionsNo: String? = null,
    val type: Int? = null,
    val typeName: String? = null,
    val funds: String? = null,
    val time: Long? = null
)
