package com.torsavio.module.basecommon.event

import com.squareup.moshi.JsonClass

/**
 * 推送 -115：乘客聊天消息
 */
@JsonClass(generateAdapter = true)
data class ConversationMsgEvent(val orderNo: String? = null, val msgType: Int = 0, val content: String? = null)
