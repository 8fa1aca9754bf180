package com.bralevex.library.util.app

import android.app.Application
import android.content.Context

object AppHelper {
    fun getProcessName(): String = Application.getProcessName()

    /** The main process is the one named after the package. */
    fun isMainProcess(context: Context, processName: String): Boolean = context.packageName == processName
}
