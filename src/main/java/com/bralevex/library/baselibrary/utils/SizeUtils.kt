/*
 * Converts dp to pixels with the app's display metrics, truncating toward zero; for example, 1.7
 * dp at density 2 gives 3 px.
 */
package com.bralevex.library.baselibrary.utils

import android.util.TypedValue
import com.bralevex.library.baselibrary.base.BaseApplication

object SizeUtils {
    fun dp2px(dp: Float): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.getAppContext().resources.displayMetrics
    ).toInt()
}
