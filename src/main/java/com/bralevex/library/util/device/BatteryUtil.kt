package com.bralevex.library.util.device

import android.content.Context
import android.os.Build
import android.os.PowerManager

object BatteryUtil {
    /** Whether the app is on the system's battery-optimisation whitelist (always so before Android 6.0). */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }
}
