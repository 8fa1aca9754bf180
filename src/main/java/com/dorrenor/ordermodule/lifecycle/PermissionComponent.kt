/*
 * Each time the page resumes without microphone permission, shows an explanation dialog that
 * cannot be cancelled; its button requests RECORD_AUDIO. RecordPermissionManager.isShowing is
 * reached through the class rather than through this component. While it stays set, later resumes
 * on any page skip the dialog, even if permission is still denied.
 */
package com.dorrenor.ordermodule.lifecycle

import android.Manifest
import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.torsavio.module.basecommon.lifecycle.DefaultLifeCycleComponent
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.recoder.RecordPermissionManager
import com.bralevex.library.recoder.ui.dialog.RecorderPermissionDialog

/**
 * 行程录音需要麦克风权限：未授权时在页面显示后说明并申请，同一页面只提示一次
 */
class PermissionComponent(private val activity: Activity) : DefaultLifeCycleComponent() {

    override fun onResume(owner: LifecycleOwner) {
        val manager = PermissionManager.getInstance()
        if (manager.hasPermission(activity, Manifest.permission.RECORD_AUDIO) || RecordPermissionManager.isShowing) {
            return
        }
        // Stays set until the order screen is destroyed, so the dialog is not opened again.
        RecordPermissionManager.isShowing = true
        RecorderPermissionDialog.Builder(activity)
            .setCanCancel(false)
            .setListener {
                // The result callback is empty, so nothing here reacts to a grant or a denial.
                manager.requestPermission(activity, Manifest.permission.RECORD_AUDIO) {}
            }
            .build().show()
    }
}
