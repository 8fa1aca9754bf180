package com.torsavio.module.basecommon.response.driver

/**
 * 系统消息，msgDate 为毫秒时间；appCode、skipId 决定点击后打开的页面
 */
data class SystemMessage(
    val id: Long? = null,
    val msgContent: String? = null,
    val msgDate: Long? = null,
    val isRead: Boolean = false,
    val appCode: Int? = null,
    val skipId: String? = null
)
