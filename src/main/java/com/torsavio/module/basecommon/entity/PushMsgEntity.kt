package com.torsavio.module.basecommon.entity

/**
 * TCP 推送的一条消息，由 PushMsgManager 按 type 分发
 */
class PushMsgEntity(val type: Int, val body: String?, val time: Long)
