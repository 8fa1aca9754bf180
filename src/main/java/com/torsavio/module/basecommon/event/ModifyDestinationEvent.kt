package com.torsavio.module.basecommon.event

import com.squareup.moshi.JsonClass

/**
 * 推送 -114：乘客修改目的地
 */
@JsonClass(generateAdapter = true)
data class ModifyDestinationEvent(
    val orderNo: String? = null,
    val title: String? = null,
    val content: String? = null,
    val voiceText: String? = null
)
