/*
 * Drives the LocationHelper singleton with simulated GPS fixes from Robolectric's LocationManager
 * shadow. It checks where each fix ends up: the cached location in DriverSessionCache, a report
 * received by a local TcpServer, or lines in a location log. Before each test, location
 * permissions are granted, GPS is enabled and the cached location is cleared. After each test, the
 * helper is destroyed and created again so no test inherits another's running state. fix and
 * waitFor are the shared tools: fix delivers one platform fix and runs it through the main looper,
 * and waitFor polls a condition until a deadline.
 */
package com.bralevex.library

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.util.storage.SPUtil
import com.torsavio.module.basecommon.tcp.TcpUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.TcpServer
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val platform = shadowOf(app.getSystemService(LocationManager::class.java))
    private val session = DriverSessionCache.getInstance()
    private val helper = LocationHelper.getInstance()

    @Before
    fun grant() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        platform.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Clears any location left by an earlier test, so a later assertion on session.location
        // can only see fixes from this test.
        session.clearLocation()
    }

    @After
    fun reset() {
        // The helper is a process-wide instance, so destroy followed by create keeps one test's
        // started state and timers out of the next.
        helper.destroy()
        helper.create()
    }

    private fun fix(lat: Double) {
        platform.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = 114.3; accuracy = 5f; time = System.currentTimeMillis()
        })
        // Listener callbacks for the simulated fix are posted to the main looper; idling runs them
        // before the caller reads the session.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 6000
        // Polls every 50 ms for up to 6000 ms. The final assertTrue evaluates check once more, so
        // a timeout fails the test, and any side effect inside check (such as a fix) runs again.
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(check())
    }

    @Test
    fun aPlatformFixReachesTheStandInAsAnOnlineReport() {
        val server = TcpServer().apply { addDriver("42", "t9") }
        SPUtil.putString(EnvConfigManager.KEY_TCP_HOST, "127.0.0.1")
        SPUtil.putInt(EnvConfigManager.KEY_TCP_PORT, server.start())
        session.saveUser(UserEntity(uid = "42", token = "t9", driverStatus = UserEntity.DriverStatus.NORMAL.state), false)
        TcpUtil.instance.bindTcp(app)
        try {
            // The connection must be up before going online, otherwise a report produced by the
            // fix has no channel to reach the server.
            waitFor { TcpUtil.instance.isConnected() }
            session.goOnline()
            helper.start()
            fix(30.5)
            waitFor { server.reports.isNotEmpty() }
            // single() requires exactly one report for one fix.
            val body = JSONObject(server.reports.single().body)
            assertEquals(UserEntity.WorkStatus.ONLINE.state, body.getInt("workStatus"))
            assertEquals(30.5, body.getDouble("lat"), 0.0)
            assertNotNull(session.location!!.mark)
        } finally {
            TcpUtil.instance.disconnect(app)
            server.stop()
        }
    }

    @Test
    fun aFixOlderThanTheLimitStopsLocatingAndRequestsAgainThreeSecondsLater() {
        helper.start()
        // A fix 5 s old against a 10 s limit is not expired, so locating continues and the 30.1
        // fix is stored.
        session.location = VenusLocation().apply { deviceTime = System.currentTimeMillis() - 5_000 }
        helper.checkLocationExpiry(10_000)
        fix(30.1)
        assertEquals(30.1, session.location!!.latitude, 0.0)

        // A fix 20 s old exceeds the 10 s limit, so the check stops locating and the 30.2 fix is
        // not stored; latitude stays 30.1.
        session.location!!.deviceTime = System.currentTimeMillis() - 20_000
        helper.checkLocationExpiry(10_000)
        fix(30.2)
        assertEquals(30.1, session.location!!.latitude, 0.0)
        // After 2.5 s of sleep, waitFor keeps sending 30.3 for up to 6 s more, which covers a new
        // request started about three seconds after the stop.
        Thread.sleep(2500)
        waitFor {
            fix(30.3)
            session.location!!.latitude == 30.3
        }
    }

    @Test
    fun repeatedStartsKeepOneCheckAMinute() {
        // The computation scheduler is replaced with a TestScheduler, so the minute timers fire
        // only when the test advances this clock.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            helper.destroy()
            helper.create()
            // Three starts in a row must still leave a single periodic check running.
            repeat(3) { helper.start(true) }
            // A fix 120 s old is expired at every check, so each check writes a MAX_LOCATION_TIME
            // line to the log.
            session.location = VenusLocation().apply { deviceTime = System.currentTimeMillis() - 120_000 }
            val log = File(app.filesDir, "location.log")
            // Counts MAX_LOCATION_TIME log lines and treats a missing log file as zero.
            fun checks() = if (log.exists()) log.readLines().count { it.endsWith("MAX_LOCATION_TIME") } else 0
            fun aMinuteLater() {
                clock.advanceTimeBy(1, TimeUnit.MINUTES)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // the checks are scheduled from IO threads: tick until one has run
            waitFor { aMinuteLater(); checks() > 0 }
            val before = checks()
            aMinuteLater()
            // One more minute must add exactly one line; three stacked timers would add three.
            assertEquals(before + 1, checks())
        } finally {
            // Restores the default schedulers for other tests, even if an assertion failed.
            RxJavaPlugins.reset()
        }
    }
}
