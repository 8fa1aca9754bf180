/*
 * Logs under the tag TaskDispatcher only after setDebug(true); it is off by default.
 */
package com.bralevex.library.baselibrary.init.utils

import android.util.Log

object DispatcherLog {
    private var debug = false

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun i(msg: String) {
        if (debug) Log.i("TaskDispatcher", msg)
    }
}
