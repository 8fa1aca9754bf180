package com.torsavio.module.basecommon.extens

import android.view.View

/**
 * Takes no taps for [delayMs], then takes them again.
 */
fun View.setClickDelay(delayMs: Long = 500) {
    isClickable = false
    postDelayed({ isClickable = true }, delayMs)
}
