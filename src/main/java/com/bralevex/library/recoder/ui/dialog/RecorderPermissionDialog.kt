package com.bralevex.library.recoder.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import com.torsavio.module.basecommon.R

/**
 * Explains that trips are recorded and the microphone permission is needed; the listener runs
 * when the driver chooses to grant it.
 */
class RecorderPermissionDialog private constructor() {
    class Builder(private val activity: Activity) {
        private var canCancel = false
        private var listener: (() -> Unit)? = null

        fun setCanCancel(canCancel: Boolean): Builder = apply { this.canCancel = canCancel }

        fun setListener(listener: () -> Unit): Builder = apply { this.listener = listener }

        fun build(): Dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.str_recorder_permission_title)
            .setMessage(R.string.str_desc_of_recorder_permission)
            .setCancelable(canCancel)
            .setPositiveButton(R.string.btn_go_setting) { _, _ -> listener?.invoke() }
            .apply { if (canCancel) setNegativeButton(R.string.btn_cancel, null) }
            .create()
    }
}
