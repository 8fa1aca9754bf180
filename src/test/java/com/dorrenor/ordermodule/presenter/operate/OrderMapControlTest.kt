/*
 * Drives OrderMapControl against a NavigatorViewStub placed in a Robolectric FragmentActivity, and
 * reads the control's map state from the stub's child views and camera center. Each test instance
 * builds one activity, attaches one map as its content and initialises one control on that map
 * before any test step runs. The second test adds a map that is never attached. Idling the main
 * looper is what lets posted map work, such as loading and delayed removal, run between steps.
 */
package com.dorrenor.ordermodule.presenter.operate

import com.talrivan.driver.waitUntil
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bralevex.library.http.util.VenusTimeManager
import com.tencent.navix.api.layer.NavigatorViewStub
import com.torsavio.library.map.entity.LatLon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderMapControlTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val map = NavigatorViewStub(activity).also { activity.setContentView(it) }
    private val control = OrderMapControl(activity, map).apply { initNavigation() }

    /**
     * Counts the map's visible ImageView children, which is how these tests observe markers;
     * hidden views and views of other types are not counted.
     */
    private fun markers() = (0 until map.childCount).map { map.getChildAt(it) }
        .count { it is ImageView && it.visibility == View.VISIBLE }

    @Test
    fun waitingMarkerComesBackForTheNextPickupAfterReset() {
        val pickup = LatLon(31.2304, 121.4737)
        // The arrival time is 125 000 ms before the server clock and is passed as a string, so the
        // countdown starts already past two minutes.
        val arrived = (VenusTimeManager.INSTANCE.serverTime - 125_000).toString()
        control.startWaitingCountdown(pickup, arrived)
        waitUntil { markers() == 1 }

        control.reset()
        // Two seconds of main-looper time let any removal that reset posts run before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, markers())

        control.startWaitingCountdown(pickup, arrived)
        waitUntil { markers() == 1 }
    }

    @Test
    fun aSecondControlPlansItsRouteOnceItsOwnMapHasLoaded() {
        // Lets the first map's load finish, so only the new map below is still pending.
        shadowOf(Looper.getMainLooper()).idle()
        val secondMap = NavigatorViewStub(activity)
        val second = OrderMapControl(activity, secondMap).apply { initNavigation() }
        // Two corners whose midpoint is (31.25, 121.45), the center the final assertions expect.
        second.startLightNavigation(LatLon(31.2, 121.4), LatLon(31.3, 121.5))
        second.autoZoomToRoute()
        // Before its own map has loaded, the route is held but not planned, so zooming sets no
        // camera center yet.
        assertNull(secondMap.cameraCenter)

        shadowOf(Looper.getMainLooper()).idle()
        second.autoZoomToRoute()
        // the middle of the route planned after the load
        assertEquals(31.25, secondMap.cameraCenter!!.first, 1e-6)
        assertEquals(121.45, secondMap.cameraCenter!!.second, 1e-6)
    }
}
