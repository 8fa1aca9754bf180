/*
 * Loads a URL into an ImageView with Glide, scoped to that view.
 */
package com.dorrenor.widget.glide

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * 图片加载
 */
object GlideProvider {

    fun loadImage(view: ImageView, url: String) {
        Glide.with(view).load(url).into(view)
    }
}
