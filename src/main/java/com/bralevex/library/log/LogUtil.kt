/*
 * Thin wrappers over android.util.Log. The one-argument forms log under the fixed tag LogUtil. The
 * vararg forms join their arguments with single spaces and write a null argument as "null".
 */
package com.bralevex.library.log

import android.util.Log

object LogUtil {
    private const val TAG = "LogUtil"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(tag: String, vararg msg: Any?) {
        Log.d(tag, msg.joinToString(" "))
    }

    fun e(msg: Any?) {
        if (msg is Throwable) Log.e(TAG, msg.message, msg) else Log.e(TAG, msg.toString())
    }

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }

    fun i(tag: String, vararg msg: Any?) {
        Log.i(tag, msg.joinToString(" "))
    }
}
