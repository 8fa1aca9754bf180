// Stand-in for XPopup's image viewer (not served): a full-screen dialog showing one image of the list on
// the background colour; a swipe shows the next or previous one, a tap closes it.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView
import com.lxj.xpopup.util.SmartGlideImageLoader

class ImageViewerPopupView(
    context: Context, private val urls: List<Any>, private var position: Int, bgColor: Int,
    hasShadowBg: Boolean, private val imageLoader: SmartGlideImageLoader
) : Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen) {
    private val imageView = ImageView(context).apply { setBackgroundColor(bgColor) }

    init {
        setContentView(imageView)
        if (hasShadowBg) window?.setDimAmount(0.5f)
        val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean = true.also { dismiss() }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                val next = if (velocityX < 0) position + 1 else position - 1
                if (next in urls.indices) showAt(next)
                return true
            }
        })
        imageView.setOnTouchListener { _, event -> gestures.onTouchEvent(event) }
        showAt(position)
    }

    private fun showAt(index: Int) {
        position = index
        imageLoader.loadImage(index, urls[index], imageView)
    }
}
