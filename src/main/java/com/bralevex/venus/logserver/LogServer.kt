package com.bralevex.venus.logserver

import android.content.Context
import com.bralevex.library.log.LogUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * The online log: entries are kept in order in files/log, one file a day, written in batches or
 * at once when asked.
 */
object LogServer {
    val instance get() = this

    private val pending = mutableListOf<String>()
    private val writer = Executors.newSingleThreadExecutor()
    private var logDir: File? = null

    fun init(context: Context) {
        logDir = File(context.filesDir, "log").apply { mkdirs() }
    }

    fun log(msg: Any, immediately: Boolean = false) {
        val line = "${SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date())} $msg"
        val flush = synchronized(pending) {
            pending.add(line)
            immediately || pending.size >= 20
        }
        if (flush) writer.execute { flush() }
    }

    fun report(msg: Any, immediately: Boolean = false) = log(msg, immediately)

    fun write(log: Any) = log(log)

    private fun flush() {
        val dir = logDir ?: return
        val lines = synchronized(pending) { pending.toList().also { pending.clear() } }
        try {
            val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            File(dir, "online-$day.log").appendText(lines.joinToString("\n", postfix = "\n"))
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }
}
