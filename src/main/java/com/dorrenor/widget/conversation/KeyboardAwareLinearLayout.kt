/*
 * Keeps the keyboard's state in one flag, updated after every layout pass, and tells two ordered
 * sets of listeners only when that flag flips; InputAwareLayout builds on it.
 */
package com.dorrenor.widget.conversation

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout that tells its listeners when the soft keyboard shows or hides: after each layout
 * it compares the window's visible frame with the screen below it.
 */
open class KeyboardAwareLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val shownListeners = LinkedHashSet<OnKeyboardShownListener>()
    private val hiddenListeners = LinkedHashSet<OnKeyboardHiddenListener>()
    /**
     * 100dp in pixels, e.g. 300 on a density of 3; a smaller gap below the visible frame counts as
     * no keyboard.
     */
    private val minKeyboardHeight = (100 * resources.displayMetrics.density).toInt()

    private var keyboardOpen = false

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val visibleFrame = Rect().also { getWindowVisibleDisplayFrame(it) }
        // E.g. a 2400-pixel root with the frame ending at 1500 leaves 900, over 300, so the
        // keyboard counts as open.
        val open = rootView.height - visibleFrame.bottom > minKeyboardHeight
        if (open == keyboardOpen) return
        keyboardOpen = open
        // Iterates copies so a listener can add listeners while it is being called.
        if (open) shownListeners.toList().forEach { it.onKeyboardShown() } else hiddenListeners.toList().forEach { it.onKeyboardHidden() }
    }

    fun addOnKeyboardShownListener(listener: OnKeyboardShownListener) {
        shownListeners.add(listener)
    }

    fun addOnKeyboardHiddenListener(listener: OnKeyboardHiddenListener) {
        hiddenListeners.add(listener)
    }

    interface OnKeyboardShownListener {
        fun onKeyboardShown()
    }

    interface OnKeyboardHiddenListener {
        fun onKeyboardHidden()
    }
}
