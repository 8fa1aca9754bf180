/*
 * Shares one Handler on the main looper for posting work to the UI thread, and hands out tagged IO
 * executors from GlobalExecutor.
 */
package com.bralevex.library.baselibrary.utils

import android.os.Handler
import android.os.Looper
import com.bralevex.library.util.concurrent.GlobalExecutor
import java.util.concurrent.ExecutorService

/**
 * The app-wide main-thread handler and named executors.
 */
object GlobalTool {
    val mainHandler = Handler(Looper.getMainLooper())

    fun getExecutor(tag: String): ExecutorService = GlobalExecutor.getIOExecutor(tag)
}
