/*
 * Holds the five connection callbacks as lambdas that do nothing by default. The public methods
 * are setters used inside the block passed to bind, and the client calls the internal fields when
 * events arrive. Setting the same callback twice keeps the later block.
 */
package com.bralevex.library.netty.callback

import com.bralevex.library.netty.data.NettyMsgEntity

/**
 * bind 的回调: bindSuccess / bindFail / authError / messageReceived / close
 */
class NettyBindCallback {

    internal var onBindSuccess: () -> Unit = {}
    internal var onBindFail: () -> Unit = {}
    internal var onAuthError: () -> Unit = {}
    internal var onMessageReceived: (NettyMsgEntity) -> Unit = {}
    internal var onClose: () -> Unit = {}

    fun bindSuccess(block: () -> Unit) {
        onBindSuccess = block
    }

    fun bindFail(block: () -> Unit) {
        onBindFail = block
    }

    fun authError(block: () -> Unit) {
        onAuthError = block
    }

    fun messageReceived(block: (NettyMsgEntity) -> Unit) {
        onMessageReceived = block
    }

    fun close(block: () -> Unit) {
        onClose = block
    }
}
