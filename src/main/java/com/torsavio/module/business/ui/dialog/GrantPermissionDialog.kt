/*
 * Asks for the floating-window permission in a transparent dialog. Cancel only dismisses; confirm
 * dismisses and then runs the listener set through setOnConfirmListener, if there is one.
 */
package com.torsavio.module.business.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.torsavio.module.business.R

/**
 * Asks the driver to allow the floating window; confirm hands on to the permission request.
 */
class GrantPermissionDialog(context: Context) : Dialog(context) {
    /**
     * Stays null until setOnConfirmListener is called, and until then confirm only dismisses.
     */
    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_grant_permission)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_confirm).setOnClickListener {
            dismiss()
            onConfirm?.invoke()
        }
    }
}
