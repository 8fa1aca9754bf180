package com.torsavio.module.basecommon.request

/**
 * 发送账单时司机填写的附加费用（提交前由元换算成分）
 */
data class SendBillRequest(
    val orderNo: String?,
    var highSpeedFare: String? = null,
    var roadFare: String? = null,
    var parkingFare: String? = null,
    var otherFare: String? = null
)
