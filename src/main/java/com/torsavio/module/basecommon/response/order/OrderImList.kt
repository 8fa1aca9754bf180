/*
 * Holds one chat message as received, with a check on who sent it.
 */
package com.torsavio.module.basecommon.response.order

/**
 * 订单聊天的一条消息：senderType 1 乘客、2 司机；时间为毫秒，撤回后 msgRevokeTimestamp 有值
 */
data class OrderImList(
    val messageId: String? = null,
    val senderType: Int? = null,
    val msgContent: String? = null,
    val msgSendTimestamp: Long? = null,
    var msgRevokeTimestamp: Long? = null
) {
    /**
     * Null or any value other than 2 gives false; 1 and null both count as not sent by the driver.
     */
    fun isSentByDriver(): Boolean = senderType == 2
}
