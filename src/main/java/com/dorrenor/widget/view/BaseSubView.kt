/*
 * Abstract base view that hands its constructor context and attributes to a subclass hook, then
 * caches its size and center as floats whenever its size changes.
 */
package com.dorrenor.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

abstract class BaseSubView @JvmOverloads constructor(
        mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(mContext, attrs, defStyleAttr) {

    val TAG = javaClass.simpleName

    internal var mWidth = 0f
    internal var mHeight = 0f
    var centerX = 0f
    var centerY = 0f

    protected abstract fun initAttrs(context: Context, attrs: AttributeSet?)

    init {
        // Runs inside the base constructor, so an override executes before the subclass's own
        // property initializers and constructor body.
        initAttrs(mContext, attrs)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w.toFloat()
        mHeight = h.toFloat()
        // A 300 by 200 view gets its center at (150, 100).
        centerX = mWidth / 2
        centerY = mHeight / 2
    }
}
