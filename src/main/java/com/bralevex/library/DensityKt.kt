package com.bralevex.library

import android.content.Context

/**
 * dp to whole pixels, rounded: 80dp at density 3 is 240.
 */
fun Context.dp2px(dp: Float): Int {
    return (dp * resources.displayMetrics.density + 0.5f).toInt()
}
