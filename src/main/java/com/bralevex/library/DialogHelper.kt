package com.bralevex.library

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

/**
 * The app's alert dialogs; each must be answered with one of its buttons, which also closes it.
 */
object DialogHelper {

    fun showConfirmDialog(activity: Activity, msg: String, ok: String, cancel: String, onOk: () -> Unit, onCancel: () -> Unit): Dialog {
        return AlertDialog.Builder(activity)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(ok) { _, _ -> onOk() }
            .setNegativeButton(cancel) { _, _ -> onCancel() }
            .show()
    }

    fun showConfirmDialog(activity: Activity, msg: String, button: String, onClick: () -> Unit): Dialog {
        return AlertDialog.Builder(activity)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(button) { _, _ -> onClick() }
            .show()
    }

    fun getSettingDialog(activity: Activity, msg: String, ok: String, cancel: String, onOk: () -> Unit, onCancel: () -> Unit): Dialog =
        showConfirmDialog(activity, msg, ok, cancel, onOk, onCancel)
}
