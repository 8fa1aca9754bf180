/*
 * Keeps one manager per application context. requestLocationInterval first stops any earlier
 * request, then checks permission, location and GPS in that order, registers a Tencent listener on
 * the given looper and keeps it so stopLocation can remove it. A fix reaches the callback only
 * when it is not mocked, unless mocking is allowed, and when it is within the accuracy limit. An
 * SDK error and a failed registration both answer 1.
 */
package com.bralevex.library.location.tencent

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.location.common.util.Logger
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

/**
 * Location updates from the Tencent location SDK, answered with a code: 0 a fix, 1 an error,
 * -1 GPS off, -2 location off, -3 no location permission.
 */
class TLocationManager private constructor(private val context: Context) {
    /**
     * Off by default, so mock fixes are dropped until mockEnable(true).
     */
    private var mockEnable = false
    private var logger: Logger? = null
    private var listener: TencentLocationListener? = null

    class LocationCallback {
        internal var changed: ((code: Int, location: VenusLocation?) -> Unit)? = null

        fun onLocationChanged(block: (code: Int, location: VenusLocation?) -> Unit) {
            changed = block
        }
    }

    /** Whether fixes from a mock provider are let through. */
    fun mockEnable(enable: Boolean): TLocationManager = apply { mockEnable = enable }

    fun setLogger(logger: Logger): TLocationManager = apply { this.logger = logger }

    /**
     * Asks for a fix every [intervalMs]; fixes less accurate than [maxAccuracy] metres are dropped.
     * Callbacks run on [looper], the main looper when null.
     */
    @Synchronized
    fun requestLocationInterval(intervalMs: Int, maxAccuracy: Int, looper: Looper?, block: LocationCallback.() -> Unit) {
        val callback = LocationCallback().apply(block)
        // If the block never set onLocationChanged, answers are silently ignored; the ?: Unit
        // turns the null-safe call into Unit.
        val answer = { code: Int, location: VenusLocation? -> callback.changed?.invoke(code, location) ?: Unit }
        // Stopping comes first, so each call removes the previous listener even when a check below
        // then fails and no new one is registered.
        stopLocation()
        val platform = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        when {
            // Only fine location is checked. For example, with permission granted but location
            // off, the answer is -2 and GPS is not checked.
            context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ->
                return answer(-3, null)
            !platform.isLocationEnabled -> return answer(-2, null)
            !platform.isProviderEnabled(LocationManager.GPS_PROVIDER) -> return answer(-1, null)
        }
        val sdkListener = object : TencentLocationListener {
            override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String) {
                // An error answers 1, but the listener stays registered, so later fixes still
                // arrive.
                if (location == null || error != TencentLocation.ERROR_OK) {
                    logger?.write("location error $error $reason")
                    answer(1, null)
                } else if (location.isMockGps && !mockEnable) {
                    logger?.write("mock location dropped")
                } else if (location.accuracy <= maxAccuracy) {
                    answer(0, location.toVenusLocation())
                }
            }
        }
        val request = TencentLocationRequest.create().setInterval(intervalMs.toLong())
        val result = TencentLocationManager.getInstance(context)
            .requestLocationUpdates(request, sdkListener, looper ?: Looper.getMainLooper())
        logger?.write("requestLocationUpdates interval=$intervalMs result=$result")
        // The listener is kept only when the SDK returns 0. Otherwise the caller gets 1 and
        // stopLocation has nothing to remove.
        if (result == 0) listener = sdkListener else answer(1, null)
    }

    @Synchronized
    fun stopLocation() {
        listener?.let { TencentLocationManager.getInstance(context).removeUpdates(it) }
        listener = null
    }

    private fun TencentLocation.toVenusLocation() = VenusLocation().also {
        it.latitude = latitude
        it.longitude = longitude
        it.locationTime = time
        // deviceTime is the device clock when the fix is handed over, unlike locationTime, which
        // comes from the SDK.
        it.deviceTime = System.currentTimeMillis()
    }

    companion object {
        private var instance: TLocationManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TLocationManager {
            val app = context.applicationContext
            // The instance is cached for one application context; a call with a different one
            // builds and caches a new manager.
            return instance?.takeIf { it.context === app } ?: TLocationManager(app).also { instance = it }
        }
    }
}
