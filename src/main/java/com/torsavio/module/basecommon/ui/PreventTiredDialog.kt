/*
 * Shows the given message in a custom layout over a transparent window background, and closes only
 * through its button.
 */
package com.torsavio.module.basecommon.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.torsavio.module.basecommon.R

/**
 * The tired-driving alert: the server's message and a button to close it.
 */
class PreventTiredDialog(context: Context, private val message: String?) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_prevent_tired)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back and outside touches do not close it, so the button is the only way out.
        setCancelable(false)
        // A null message leaves the text view empty.
        findViewById<TextView>(R.id.tv_tired_message).text = message
        findViewById<View>(R.id.btn_known).setOnClickListener { dismiss() }
    }
}
