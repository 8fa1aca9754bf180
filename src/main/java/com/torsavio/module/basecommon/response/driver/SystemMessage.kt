package com.torsavio.module.basecommon.response.driver

/**
 * 系统消息，msgDate 为毫秒时间
 */
data class SystemMessage(
    val id: Long? = null,
    val msgContent: String? = null,
    val msgDate: Long? = null,
    val isRead: Boolean = false
)
