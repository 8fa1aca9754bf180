/*
 * Collects three unread signals through separate setters and reports whether any of them is
 * present.
 */
package com.torsavio.module.basecommon.entity

/**
 * 未读消息：新消息标记、推送消息数、系统消息数，任一存在即显示红点
 */
class NewMessageEntity {
    private var newMessageType = false
    private var pushMessageCount = 0
    private var systemMessageCount = 0

    fun setNewMessageType(newMessage: Boolean) {
        newMessageType = newMessage
    }

    fun setPushMessageCount(count: Int) {
        pushMessageCount = count
    }

    fun setSystemMessageCount(count: Int) {
        systemMessageCount = count
    }

    /**
     * Zero or a negative count counts as none; only the flag or a positive count gives true.
     */
    fun hasNew(): Boolean = newMessageType || pushMessageCount > 0 || systemMessageCount > 0
}
