package com.bralevex.library

import android.app.Activity
import android.graphics.Color
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat

object StatusBarUtil {

    /**
     * The status bar shows [drawableRes] behind its icons, drawn light or dark to match
     * [contentColor], the colour of the title bar's text.
     */
    fun setTitleBarBackground(activity: Activity, @DrawableRes drawableRes: Int, contentColor: Int) {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        window.setBackgroundDrawableResource(drawableRes)
        WindowCompat.getInsetsController(window, window.decorView)?.isAppearanceLightStatusBars =
            ColorUtils.calculateLuminance(contentColor) < 0.5
    }
}
