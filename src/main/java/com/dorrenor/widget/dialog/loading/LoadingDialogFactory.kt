/*
 * Builds a new untitled loading dialog on each call and returns it unshown.
 */
package com.dorrenor.widget.dialog.loading

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bralevex.library.dp2px

object LoadingDialogFactory {

    /**
     * A spinner on a dark panel, with [message] under it when there is one. A touch outside does
     * not close it.
     */
    fun create(context: Context, message: String?): Dialog {
        val panel = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val padding = context.dp2px(20f)
            setPadding(padding, padding, padding, padding)
            // ARGB with alpha 0xCC, about 80% opaque black.
            setBackgroundColor(0xCC000000.toInt())
            addView(ProgressBar(context))
            // A null or empty message leaves only the spinner.
            if (!message.isNullOrEmpty()) {
                addView(TextView(context).apply { text = message; setTextColor(Color.WHITE) })
            }
        }
        return Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(panel)
            // A clear window background keeps only the dark panel visible.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Back still cancels it, as the dialog's cancelable setting is left at its default.
            setCanceledOnTouchOutside(false)
        }
    }
}
