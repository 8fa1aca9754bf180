// Stand-in for XPopup's SmartGlideImageLoader (not served): decodes a local image file into the view,
// or shows the error image when the file is no image.
package com.lxj.xpopup.util

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.File

class SmartGlideImageLoader(private val highQuality: Boolean, private val errImg: Int) {

    fun loadImage(position: Int, url: Any, imageView: ImageView) {
        val bitmap = runCatching {
            File(url.toString()).inputStream().use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = if (highQuality) 1 else 2 }) }
        }.getOrNull()
        if (bitmap != null) imageView.setImageBitmap(bitmap) else imageView.setImageResource(errImg)
    }
}
