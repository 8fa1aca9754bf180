package com.torsavio.module.basecommon.event

import com.squareup.moshi.JsonClass

/**
 * 推送 -112：连环派订单结果
 */
@JsonClass(generateAdapter = true)
data class RelayOrderEvent(val orderNo: String? = null, val accepted: Boolean? = null, val cancelType: String? = null)
