package com.bralevex.library.util.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Named IO executors shared by the app; destroy() shuts them all down when the home screen is
 * released, and a later request starts a new one.
 */
object GlobalExecutor {
    private val executors = mutableMapOf<String, ExecutorService>()

    @Synchronized
    fun getIOExecutor(name: String): ExecutorService = executors.getOrPut(name) {
        Executors.newCachedThreadPool { Thread(it, name) }
    }

    @Synchronized
    fun destroy() {
        executors.values.forEach { it.shutdown() }
        executors.clear()
    }
}
