package com.torsavio.module.basecommon.response.wallet

/**
 * 某天的一笔账单；金额为分，status 为 -1 时未支付
 */
data class Bill(
    val status: Int? = null,
    val transactionsNo: String? = null,
    val sourceNo: String? = null,
    val funds: String? = null
)
