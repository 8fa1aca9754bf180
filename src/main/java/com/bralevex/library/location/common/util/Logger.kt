package com.bralevex.library.location.common.util

/**
 * Receives the location manager's log lines.
 */
interface Logger {
    fun write(msg: String)
}
