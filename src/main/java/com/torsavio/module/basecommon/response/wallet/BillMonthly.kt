package com.torsavio.module.basecommon.response.wallet

/**
 * 账单列表的一页
 */
data class BillMonthly(
    val list: List<BillDaily>? = null,
    val pageNum: Int? = null,
    val totalPageCnt: Int? = null
)
