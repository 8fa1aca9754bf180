/*
 * Checks whether the GPS provider is on and builds the permission list for a runtime location
 * request.
 */
package com.bralevex.library.location.common.util

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Build

object LocationUtil {
    fun gpsIsOpen(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /** The location permissions the app needs; background location too when asked, from Android 10. */
    fun setupPermissions(background: Boolean): Array<String> {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Background location is a separate permission only from API 29. Below that, for example
        // on API 28, asking for background still returns only fine and coarse.
        return if (background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions + Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else permissions
    }
}
