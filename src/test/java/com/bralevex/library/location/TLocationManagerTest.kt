/*
 * Checks the answers TLocationManager.requestLocationInterval gives, each recorded as a (code,
 * location) pair. Without location permission the first answer is -3. With fine location granted
 * but GPS disabled it is -1. With both, two simulated fixes 3 s apart yield exactly one answer
 * with code 0, and that answer carries the first fix (8 m accuracy); the 500 m fix is not passed
 * on.
 */
package com.bralevex.library.location

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.location.tencent.TLocationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TLocationManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val answers = mutableListOf<Pair<Int, VenusLocation?>>()

    private fun request() = TLocationManager.getInstance(app).requestLocationInterval(3000, 100, null) {
        onLocationChanged { code, location -> answers.add(code to location) }
    }

    @Test
    fun platformFixesArriveOnlyWithPermissionAndGps() {
        request()
        assertEquals(-3, answers.removeAt(0).first)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val platform = shadowOf(app.getSystemService(LocationManager::class.java))
        platform.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        request()
        assertEquals(-1, answers.removeAt(0).first)

        platform.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        request()
        platform.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.9; longitude = 116.4; accuracy = 8f; time = 1_700_000_000_000L
        })
        platform.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.8; longitude = 116.3; accuracy = 500f; time = 1_700_000_003_000L
        })
        shadowOf(Looper.getMainLooper()).idle()
        val (code, fix) = answers.single()
        assertEquals(0, code)
        assertEquals(39.9, fix!!.latitude, 0.0)
        // The answer's locationTime equals the time of the platform fix.
        assertEquals(1_700_000_000_000L, fix.locationTime)
        // Stops the shared instance's updates so they do not reach later tests.
        TLocationManager.getInstance(app).stopLocation()
    }
}
