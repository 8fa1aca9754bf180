package com.bralevex.library.baselibrary.init

import android.content.Context

/**
 * One start-up step run by [TaskDispatcher].
 */
abstract class Task {
    protected val context: Context
        get() = TaskDispatcher.context

    abstract fun run()
}
