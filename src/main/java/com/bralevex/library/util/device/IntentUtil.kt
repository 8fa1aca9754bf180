package com.bralevex.library.util.device

import android.content.Context
import android.content.pm.PackageManager

object IntentUtil {
    fun hasPackageInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
