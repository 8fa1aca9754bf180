package com.torsavio.module.basecommon.response.driver

/**
 * 系统消息的一页，按时间倒序
 */
data class MessageListResponse(val list: MutableList<SystemMessage>? = null, val total: Int? = null)
