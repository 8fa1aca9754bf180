/*
 * Puts a FrameLayout in a dialog window docked to the bottom at full width; callers swap its one
 * child and its background.
 */
package com.dorrenor.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.DrawableRes

/**
 * A sheet across the bottom of the screen holding one content view.
 */
class BottomDialog(context: Context) : Dialog(context) {
    private val sheet = FrameLayout(context)

    init {
        setContentView(sheet)
        window?.run {
            // A clear window background leaves the sheet's own background, set by setStyle, as the
            // only one seen.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun setContentLayout(view: View) {
        // Removing first keeps one child, so each call replaces the last.
        sheet.removeAllViews()
        sheet.addView(view)
    }

    /** The sheet's background. */
    fun setStyle(@DrawableRes res: Int) {
        sheet.setBackgroundResource(res)
    }
}
