package com.bralevex.library.netty.data

/**
 * 一条TCP消息: 服务端推送或客户端上报. confirm 的消息收到后需回 ack.
 */
data class NettyMsgEntity(
    var type: Int = 0,
    var body: String? = null,
    var time: Long = System.currentTimeMillis(),
    var confirm: Boolean = false,
    var id: Long = 0
)
