// Stand-in for the Tencent location SDK (not served): one fix, read from a platform Location (the SDK's address parts need its server and are left out).
package com.tencent.map.geolocation

import android.location.Location
import android.os.Build

class TencentLocation(private val location: Location) {
    val latitude: Double get() = location.latitude
    val longitude: Double get() = location.longitude
    val accuracy: Float get() = location.accuracy
    val time: Long get() = location.time
    val isMockGps: Boolean
        get() = if (Build.VERSION.SDK_INT >= 31) location.isMock else @Suppress("DEPRECATION") location.isFromMockProvider

    companion object {
        const val ERROR_OK = 0
        const val ERROR_UNKNOWN = 404
    }
}
