package com.bralevex.library

import android.app.Activity
import android.content.Context

object SystemBarUtils {

    fun setBarColors(activity: Activity, statusColor: Int, navColor: Int) {
        setStatusBarColor(activity, statusColor)
        setNavigationBarColor(activity, navColor)
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }

    fun setNavigationBarColor(activity: Activity, color: Int) {
        activity.window.navigationBarColor = color
    }

    /**
     * The platform's status bar height in pixels, 0 where it has none.
     */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
