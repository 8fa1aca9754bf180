package com.torsavio.module.basecommon.event

import com.squareup.moshi.JsonClass

/**
 * 推送 -104：订单已取消；consumed 为已被某个页面处理
 */
@JsonClass(generateAdapter = true)
data class OrderCancelledEvent(
    val orderNo: String,
    val message: String?,
    val status: Int?,
    val id: String? = null,
    var consumed: Boolean = false
)
