/*
 * Process-wide fan-out of link status: listeners register once, and statusChanged passes each
 * status value to all of them in registration order.
 */
package com.torsavio.module.basecommon.tcp

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 持有TCP连接状态监听, NettyProtoBufClient 在连接状态变化时通知
 */
class ConnectionHolder private constructor() {

    companion object {
        const val DISCONNECTED = 0
        const val CONNECTED = 1

        val instance: ConnectionHolder by lazy { ConnectionHolder() }
    }

    private val listeners = CopyOnWriteArrayList<ConnectionListener>()

    fun addListener(listener: ConnectionListener) {
        // addIfAbsent stops a listener from being notified twice. The copy-on-write list lets
        // listeners be added while a notification is running.
        listeners.addIfAbsent(listener)
    }

    fun statusChanged(status: Int) {
        listeners.forEach { it.onStatusChanged(status) }
    }
}
