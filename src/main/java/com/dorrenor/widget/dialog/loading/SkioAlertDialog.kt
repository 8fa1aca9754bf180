/*
 * Alert dialogs are built only through Builder, whose setters store text, listeners and
 * cancelability until create assembles the views. Each create makes a new dialog, a white panel
 * with the message above a right-aligned row of buttons.
 */
package com.dorrenor.widget.dialog.loading

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.bralevex.library.dp2px

/**
 * A message with up to two buttons; a button without a listener just closes the dialog.
 */
class SkioAlertDialog private constructor(context: Context) : Dialog(context) {

    class Builder(private val context: Context) {
        private var message: CharSequence? = null
        private var positiveText: CharSequence? = null
        private var negativeText: CharSequence? = null
        /**
         * Cancelable unless set otherwise, so back can close the dialog.
         */
        private var cancelable = true
        private var onClick: ((View, SkioAlertDialog) -> Unit)? = null
        /**
         * Both listeners receive the tapped view and the dialog.
         */
        private var onNegativeClick: ((View, SkioAlertDialog) -> Unit)? = null

        fun setMessage(message: CharSequence?): Builder = apply { this.message = message }

        fun setPositiveButton(text: CharSequence?): Builder = apply { positiveText = text }

        fun setNegativeButton(text: CharSequence?): Builder = apply { negativeText = text }

        fun setCancelable(cancelable: Boolean): Builder = apply { this.cancelable = cancelable }

        fun setOnClickListener(listener: (View, SkioAlertDialog) -> Unit): Builder = apply { onClick = listener }

        fun setOnNegativeClickListener(listener: (View, SkioAlertDialog) -> Unit): Builder =
            apply { onNegativeClick = listener }

        fun create(): SkioAlertDialog {
            val dialog = SkioAlertDialog(context)
            val padding = context.dp2px(20f)
            val panel = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(Color.WHITE)
                setPadding(padding, padding, padding, padding)
                addView(TextView(context).apply {
                    // A null message leaves the text empty.
                    text = message
                    setTextColor(0xFF222222.toInt())
                    textSize = 16f
                })
            }
            val buttons = LinearLayout(context).apply { gravity = Gravity.END }
            // The negative button goes in first, so it sits left of the positive one; a null text
            // adds no button, and with both null the row is empty.
            negativeText?.let { buttons.addView(button(dialog, it, 0xFF666666.toInt(), onNegativeClick)) }
            positiveText?.let { buttons.addView(button(dialog, it, 0xFF1E6FD9.toInt(), onClick)) }
            panel.addView(buttons)
            // Must come before setContentView, as a window feature cannot be requested once
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(panel)
            dialog.setCancelable(cancelable)
            return dialog
        }

        private fun button(
            dialog: SkioAlertDialog, text: CharSequence, color: Int, listener: ((View, SkioAlertDialog) -> Unit)?
        ) = TextView(context).apply {
            this.text = text
            setTextColor(color)
            textSize = 16f
            val padding = context.dp2px(12f)
            setPadding(padding, padding, padding, padding)
            // invoke returns Unit, never null, so dismiss runs only when no listener is set; a
            // listener that wants the dialog gone has to dismiss it itself.
            setOnClickListener { view -> listener?.invoke(view, dialog) ?: dialog.dismiss() }
        }
    }
}
