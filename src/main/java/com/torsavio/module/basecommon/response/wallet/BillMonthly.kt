package com.torsavio.module.basecommon.response.wallet

/**
 * 账单列表的一页，及所选时间内的收入、支出合计（分）
 */
data class BillMonthly(
    val list: List<BillDaily>? = null,
    val pageNum: Int? = null,
    val totalPageCnt: Int? = null,
    val incomeMoney: Long? = null,
    val expendMoney: Long? = null
)
