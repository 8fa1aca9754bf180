/*
 * Installs itself as the process-wide uncaught-exception handler, writes each crash as a
 * timestamped text file holding the thread name and stack trace, then hands the crash to the
 * handler it replaced. On a later run, uploadFDs reports every stored file to LogServer and
 * deletes it. init must run before any crash, because uncaughtException reads crashDir.
 */
package com.bralevex.library.baselibrary.crash

import android.content.Context
import com.bralevex.library.log.LogUtil
import com.bralevex.venus.logserver.LogServer
import com.torsavio.module.basecommon.log.LogMessage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes each uncaught exception to files/crash before the previous handler ends the process.
 */
object CrashUtil : Thread.UncaughtExceptionHandler {
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null
    private lateinit var crashDir: File

    fun init(context: Context) {
        crashDir = File(context.filesDir, "crash")
        if (Thread.getDefaultUncaughtExceptionHandler() !== this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    /** Hands the crash dumps of earlier runs to the online log, then deletes them. */
    fun uploadFDs(context: Context) {
        File(context.filesDir, "crash").listFiles()?.forEach {
            LogServer.report(LogMessage("crash", it.readText()), true)
            it.delete()
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            crashDir.mkdirs()
            val time = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
            // Names go to the second, so two crashes within one second share a name and the later
            // text replaces the earlier.
            File(crashDir, "crash-$time.log").writeText("${thread.name}\n${throwable.stackTraceToString()}")
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        // Without a stored previous handler, nothing more is done here.
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
