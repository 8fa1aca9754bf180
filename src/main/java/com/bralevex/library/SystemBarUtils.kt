package com.bralevex.library

import android.content.Context

object SystemBarUtils {

    /**
     * The platform's status bar height in pixels, 0 where it has none.
     */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
