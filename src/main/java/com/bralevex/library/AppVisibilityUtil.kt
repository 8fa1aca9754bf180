package com.bralevex.library

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * The "draw over other apps" permission, and whether the app is visible to the driver.
 */
object AppVisibilityUtil {
    private const val REQUEST_CODE_OVERLAY = 0x6f

    interface PermissionCallback {
        fun onGranted() {}
    }

    fun hasPermission(activity: Activity): Boolean = isOverlayAllowed(activity)

    fun isOverlayAllowed(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /**
     * Answers at once when the permission is held; else opens the system's overlay settings for
     * this app, where the driver grants it.
     */
    fun requestPermission(activity: Activity, callback: PermissionCallback) {
        if (isOverlayAllowed(activity)) {
            callback.onGranted()
            return
        }
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, REQUEST_CODE_OVERLAY)
    }

    /** Whether one of the app's processes runs in the foreground importance. */
    fun isAppVisible(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }
}
