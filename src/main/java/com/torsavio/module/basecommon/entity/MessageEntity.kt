package com.torsavio.module.basecommon.entity

import com.squareup.moshi.JsonClass

/**
 * 通知栏推送消息（KEY_MESSAGE_PUSH）
 */
@JsonClass(generateAdapter = true)
class MessageEntity(val type: Int? = null, val title: String? = null, val content: String? = null, val url: String? = null)
