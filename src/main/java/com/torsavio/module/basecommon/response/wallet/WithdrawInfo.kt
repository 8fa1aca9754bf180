package com.torsavio.module.basecommon.response.wallet

/**
 * 一笔提现：金额为分；status 1 审核中、2 处理中、3 已到账、4 失败
 */
data class WithdrawInfo(
    val withdrawNo: String? = null,
    val amount: Long? = null,
    val status: Int? = null,
    val applyTime: Long? = null,
    val handleTime: Long? = null,
    val finishTime: Long? = null,
    val failReason: String? = null
)
