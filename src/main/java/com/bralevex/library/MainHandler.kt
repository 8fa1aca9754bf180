package com.bralevex.library

import com.bralevex.library.baselibrary.utils.GlobalTool

/**
 * Posts to the main thread through the app-wide handler.
 */
object MainHandler {
    fun postDelayed(r: Runnable, delayMs: Long) {
        GlobalTool.mainHandler.postDelayed(r, delayMs)
    }
}
