package com.bralevex.library.util.base

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date formats cached per pattern and per thread (SimpleDateFormat is not thread-safe).
 */
object DateUtils {
    private val formats = ThreadLocal.withInitial { mutableMapOf<String, DateFormat>() }

    fun get(pattern: String): DateFormat =
        formats.get()!!.getOrPut(pattern) { SimpleDateFormat(pattern, Locale.getDefault()) }

    fun toString(pattern: String, date: Date): String = get(pattern).format(date)
}
