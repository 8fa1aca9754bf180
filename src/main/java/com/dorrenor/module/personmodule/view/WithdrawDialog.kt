/*
 * Shows a fixed-width, non-cancelable withdrawal confirmation: the Builder copies a listener, an
 * amount and a remaining count into one WithdrawDialog, and initView writes the amount and a
 * colored count message into the layout. The positive button passes the amount and the dialog to
 * OnConfirmListener and then dismisses, while the negative button only dismisses. amount and count
 * are read only during view setup, so they must be set before it.
 */
package com.dorrenor.module.personmodule.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorrenor.module.personmodule.R
import com.dorrenor.widget.dialog.base.BaseDialog
import com.bralevex.library.util.base.OnSingleClickListener
import com.bralevex.library.util.span.SpanUtils

class WithdrawDialog(context: Context) : BaseDialog(context) {

    var listener: OnConfirmListener? = null
    var amount: String? = null
    private var count: Int? = null

    /**
     * ownerActivity is set only when the dialog is created from an Activity.
     */
    init {
        if (context is Activity) {
            ownerActivity = context
        }
    }

    /**
     * Puts the remaining count in colorPrimary between two gray2 text pieces. A null count shows
     * as 1, and the text is skipped if the layout has no tv_withdraw_warning.
     */
    private fun createSpan() {
        findViewById<TextView>(R.id.tv_withdraw_warning)
            ?.apply {
                text = SpanUtils(this@WithdrawDialog.context)
                    .append("今日还剩")
                    .setForegroundColor(ContextCompat.getColor(this@WithdrawDialog.context, R.color.gray2))
                    .append("${count ?: 1}")
                    .setForegroundColor(ContextCompat.getColor(this@WithdrawDialog.context, R.color.colorPrimary))
                    .append("次，本次提现")
                    .setForegroundColor(ContextCompat.getColor(this@WithdrawDialog.context, R.color.gray2))
                    .create()
            }
    }

    override fun getContentViewResId() = R.layout.dialog_withdraw

    override fun initView() {

        createSpan()
        findViewById<LinearLayout>(R.id.ll_negative)
            .setOnClickListener { dismiss() }
        findViewById<LinearLayout>(com.dorrenor.module.personmodule.R.id.ll_positive)
            .setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    listener?.onConfirm(amount, this@WithdrawDialog)
                    dismiss()
                }
            })
        findViewById<TextView>(com.dorrenor.module.personmodule.R.id.tv_withdraw_amount)
            .apply {
                text = amount
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置窗口宽度为屏幕宽度的0.72
        window!!.let {
            val wm = it.windowManager
            val display = wm.defaultDisplay // 为获取屏幕宽、高

            val attributes = it.attributes
            // For example, a display 1080 px wide gives 777.6, which is truncated to 777 px.
            attributes.width = (display.width * 0.72).toInt() // 设置dialog宽度为屏幕的0.72

            it.attributes = attributes
        }
        // Neither the back key nor an outside touch closes the dialog, so only the two buttons do.
        setCancelable(false)
    }

    class Builder(context: Context) {

        /**
         * The dialog is created once with the Builder, so repeated build() calls reconfigure and
         * return the same instance.
         */
        private val dialog = WithdrawDialog(context)
        private var listener: OnConfirmListener? = null
        private var amount: String? = null
        private var count: Int? = null

        fun withListener(listener: OnConfirmListener?): Builder {
            this.listener = listener
            return this
        }

        fun withAmount(amount: String?): Builder {
            this.amount = amount
            return this
        }

        /**
         * Nulls are copied too, so a value never set on the Builder clears the dialog's field.
         */
        fun build(): WithdrawDialog {
            dialog.listener = this.listener
            dialog.amount = this.amount
            dialog.count = this.count
            return dialog
        }

        fun withCount(count: Int?): Builder {
            this.count = count
            return this
        }

    }

    interface OnConfirmListener {
        fun onConfirm(amount: String?, dialog: BaseDialog)
    }

}
