package com.bralevex.library.util.base

import android.os.SystemClock
import android.view.View

/**
 * Ignores a click that follows the last handled one within [MIN_INTERVAL] ms.
 */
abstract class OnSingleClickListener : View.OnClickListener {
    private var lastClickTime = 0L

    abstract fun onSingleClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL) return
        lastClickTime = now
        onSingleClick(v)
    }

    companion object {
        private const val MIN_INTERVAL = 800L
    }
}
