/*
 * Holds one result handler for a send or an ack. deliver does nothing if onResult was never
 * called, and a later onResult replaces the earlier handler.
 */
package com.bralevex.library.netty.callback

/**
 * 发送/ack 结果回调: onResult { success, cause -> }
 */
class NettyMsgSendCallback {

    private var result: ((Boolean, Throwable?) -> Unit)? = null

    fun onResult(block: (success: Boolean, cause: Throwable?) -> Unit) {
        result = block
    }

    internal fun deliver(success: Boolean, cause: Throwable? = null) {
        result?.invoke(success, cause)
    }
}
