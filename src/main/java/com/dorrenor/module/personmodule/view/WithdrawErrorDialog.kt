/*
 * Shows a fixed-width, non-cancelable error dialog with one message and a single button that
 * dismisses it. setMessage only stores the text, and initView copies it into tv_withdraw_warning.
 * The message therefore has to be set before the views are initialized, and later calls do not
 * change the displayed text.
 */
package com.dorrenor.module.personmodule.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorrenor.module.personmodule.R
import com.dorrenor.widget.dialog.base.BaseDialog
import com.bralevex.library.util.base.OnSingleClickListener

class WithdrawErrorDialog(context: Context) : BaseDialog(context) {

    private var message: String? = null

    init {
        if (context is Activity) {
            ownerActivity = context
        }
    }

    override fun getContentViewResId() = R.layout.dialog_withdraw_error

    override fun initView() {
        findViewById<LinearLayout>(com.dorrenor.module.personmodule.R.id.ll_positive)
            .apply {
                setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        dismiss()
                    }
                })
            }
        findViewById<TextView>(R.id.tv_withdraw_warning)
            .apply {
                text = message
            }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置窗口宽度为屏幕宽度的0.72
        window!!.let {
            val wm = it.windowManager
            val display = wm.defaultDisplay // 为获取屏幕宽、高

            val attributes = it.attributes
            // A display 720 px wide, for example, yields 518.4, which is cut to 518 px.
            attributes.width = (display.width * 0.72).toInt() // 设置dialog宽度为屏幕的0.72

            it.attributes = attributes
        }
        // Neither the back key nor an outside touch closes it; only the positive button does.
        setCancelable(false)
    }


    fun setMessage(msg: String?) {
        message = msg
    }

}
