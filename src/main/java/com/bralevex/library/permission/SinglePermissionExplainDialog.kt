/*
 * Shows a modal AlertDialog built from a PC. An empty title falls back to a string resource, and
 * the dialog cannot be cancelled with back or an outside tap. Only the allow button runs
 * onConfirm; the cancel button just closes the dialog.
 */
package com.bralevex.library.permission

import android.app.Activity
import android.app.AlertDialog
import com.torsavio.module.basecommon.R

/**
 * Explains why one permission is needed; confirming goes on with the request.
 */
object SinglePermissionExplainDialog {
    fun show(activity: Activity, pc: PC, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(pc.title.ifEmpty { activity.getString(R.string.str_permission_explain_title) })
            .setMessage(pc.content)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_permission_allow) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }
}
