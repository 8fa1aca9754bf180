// Stand-in for XPopup 2.x (not served): the content in a bubble of one colour above the anchor view
// (below it where there is no room), the arrow's height apart from it; the arrow itself is not drawn.
package com.lxj.xpopup.core

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BubbleAttachPopupView(context: Context) : BasePopupView(context) {
    private val bubbleContainer = FrameLayout(context)
    private var bubbleBgColor = Color.WHITE
    private var arrowWidth = 0
    private var arrowHeight = 0
    private var arrowRadius = 0

    fun setBubbleBgColor(color: Int): BubbleAttachPopupView = apply { bubbleBgColor = color }

    fun setArrowWidth(width: Int): BubbleAttachPopupView = apply { arrowWidth = width }

    fun setArrowHeight(height: Int): BubbleAttachPopupView = apply { arrowHeight = height }

    fun setArrowRadius(radius: Int): BubbleAttachPopupView = apply { arrowRadius = radius }

    override fun initPopupContent() {
        bubbleContainer.removeAllViews()
        LayoutInflater.from(context).inflate(getImplLayoutId(), bubbleContainer, true)
        // The bubble here is a plain rectangle filled with the colour, and the arrow settings are
        // never read; XPopup draws its bubble as a rounded shape joined to the arrow.
        bubbleContainer.setBackgroundColor(bubbleBgColor)
        addView(bubbleContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val info = popupInfo ?: return
        val anchor = info.atView ?: return
        val at = IntArray(2).also { anchor.getLocationInWindow(it) }
        val own = IntArray(2).also { getLocationInWindow(it) }
        val x = at[0] - own[0] + if (info.isCenterHorizontal) (anchor.width - bubbleContainer.width) / 2 else 0
        val above = at[1] - own[1] - bubbleContainer.height - arrowHeight + info.offsetY
        val y = if (above >= 0) above else at[1] - own[1] + anchor.height + arrowHeight - info.offsetY
        bubbleContainer.translationX = x.coerceIn(0, maxOf(0, width - bubbleContainer.width)).toFloat()
        bubbleContainer.translationY = y.toFloat()
    }
}
