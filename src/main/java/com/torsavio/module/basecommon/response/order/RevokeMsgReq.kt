/*
 * Mutable request body naming one order and the messages to withdraw from it.
 */
package com.torsavio.module.basecommon.response.order

/**
 * 撤回聊天消息
 */
class RevokeMsgReq {
    var orderNo: String? = null
    var messageIdList: List<String> = emptyList()
}
