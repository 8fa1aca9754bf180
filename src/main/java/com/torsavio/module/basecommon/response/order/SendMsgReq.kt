/*
 * Mutable request body for sending one chat message; msgSendTimestamp stays 0 until it is set.
 */
package com.torsavio.module.basecommon.response.order

/**
 * 发送聊天消息，msgSendTimestamp 为毫秒
 */
class SendMsgReq {
    var orderNo: String? = null
    var providerNo: String? = null
    var brandNo: String? = null
    var driverNo: String? = null
    var msgSendTimestamp: Long = 0
    var msgContent: String? = null
}
