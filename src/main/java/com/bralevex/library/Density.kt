package com.bralevex.library

import android.content.Context
import android.util.TypedValue

/**
 * dp to whole pixels, rounded: 80dp at density 3 is 240.
 */
fun Context.dp2px(dp: Float): Int {
    return (dp * resources.displayMetrics.density + 0.5f).toInt()
}

fun Context.px2dp(px: Number): Float {
    return px.toFloat() / resources.displayMetrics.density
}

/**
 * sp to whole pixels at the user's font scale, rounded.
 */
fun Context.sp2px(sp: Float): Int {
    return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics) + 0.5f).toInt()
}
