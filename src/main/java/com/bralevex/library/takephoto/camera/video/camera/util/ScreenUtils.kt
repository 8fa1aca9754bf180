/*
 * Reads the current display width in pixels from the context's resources.
 */
package com.bralevex.library.takephoto.camera.video.camera.util

import android.content.Context

object ScreenUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
