// Stand-in for the Tencent location SDK (not served): fixes come from the platform's LocationManager (GPS provider).
package com.tencent.map.geolocation

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

class TencentLocationManager private constructor(context: Context) {
    private val platform = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val bridges = mutableMapOf<TencentLocationListener, LocationListener>()

    /** 0 when updates were registered, 1 when the platform refused them (no permission or provider). */
    @SuppressLint("MissingPermission")
    @Synchronized
    fun requestLocationUpdates(request: TencentLocationRequest, listener: TencentLocationListener, looper: Looper): Int {
        removeUpdates(listener)
        val bridge = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                listener.onLocationChanged(TencentLocation(location), TencentLocation.ERROR_OK, "")
            }

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

            override fun onProviderDisabled(provider: String) {
                listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "$provider disabled")
            }
        }
        return try {
            // Only the GPS provider is asked, with no minimum distance, so fixes may never come
            // indoors; the Tencent SDK also locates by network.
            platform.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, bridge, looper)
            bridges[listener] = bridge
            0
        } catch (e: SecurityException) {
            1
        } catch (e: IllegalArgumentException) {
            1
        }
    }

    @Synchronized
    fun removeUpdates(listener: TencentLocationListener) {
        bridges.remove(listener)?.let { platform.removeUpdates(it) }
    }

    companion object {
        private var instance: TencentLocationManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TencentLocationManager =
            instance?.takeIf { it.platform === context.applicationContext.getSystemService(Context.LOCATION_SERVICE) }
                ?: TencentLocationManager(context.applicationContext).also { instance = it }
    }
}
