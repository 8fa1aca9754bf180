/*
 * Shortcuts for starting coroutines on the Default dispatcher and switching to the Main
 * dispatcher.
 */
package com.torsavio.module.basecommon.extens

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Starts block on the Default thread pool in this scope; the returned Job cancels it.
 */
fun CoroutineScope.launchDefault(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Default, block = block)

/**
 * Run [block] on the Main dispatcher and return its result.
 */
suspend fun <T> withMain(block: suspend CoroutineScope.() -> T): T {

    return withContext(Dispatchers.Main, block)
}
