/*
 * Exercises the region order page against regions and choices held in BackendApp's backend state.
 * open() seeds four regions, three in city 310100 and one elsewhere, with region 2 already chosen,
 * and it clears the cached location. The list then shows the city's three regions, and the map
 * stub records the polygons drawn, the camera centre and the zoom. The tests toggle rows, feed a
 * location through DriverSessionCache, confirm, and check what the backend keeps.
 */
package com.dorrenor.module.personmodule

import android.content.Intent
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.RegionAdapter
import com.bralevex.library.location.common.entity.VenusLocation
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import com.talrivan.driver.waitUntil
import com.tencent.navix.api.layer.NavigatorViewStub
import com.torsavio.module.basecommon.response.driver.RegionsRes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendState
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class RegionOrderActivityTest {
    private val state get() = BackendApp.backend.state
    private val driver get() = BackendApp.driver

    private fun open(): RegionOrderActivity {
        state.regions.add(BackendState.Region(1, "310100", "浦东", listOf(31.2 to 121.5, 31.3 to 121.6, 31.1 to 121.7)))
        state.regions.add(BackendState.Region(2, "310100", "徐汇", listOf(31.18 to 121.43, 31.2 to 121.45, 31.15 to 121.46)))
        // This region has no fence points, so it gets a list row but no polygon.
        state.regions.add(BackendState.Region(3, "310100", "静安", emptyList()))
        state.regions.add(BackendState.Region(4, "110100", "朝阳", listOf(39.9 to 116.4, 40.0 to 116.5, 39.8 to 116.6)))
        driver.chosenRegions.add(2)
        // the session cache outlives an earlier test's app
        DriverSessionCache.getInstance().clearLocation()
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(RegionOrderActivity::class.java, Intent(app, RegionOrderActivity::class.java)).setup().get()
    }

    private fun RegionOrderActivity.regions() = findViewById<RecyclerView>(R.id.region_recycler)
    /**
     * The first child of mapView is the NavigatorViewStub, whose recorded polygons, cameraCenter
     * and zoom are read back.
     */
    private fun RegionOrderActivity.map() = findViewById<FrameLayout>(R.id.mapView).getChildAt(0) as NavigatorViewStub

    @Test
    fun listsAndDrawsTheCitysRegionsAToggleRecoloursAndConfirmSavesTheChoice() {
        val activity = open()
        val adapter = activity.regions().adapter as RegionAdapter
        waitUntil { adapter.data.size == 3 }
        assertEquals(listOf("浦东" to 0, "徐汇" to 1, "静安" to 0), adapter.data.map { it.fenceName to it.chosenFlag })
        val map = activity.map()
        // Only the two fenced regions have polygons, in list order: 浦东 unchosen, then 徐汇 chosen.
        assertEquals(listOf(RegionsRes.UNCHOSEN_COLOR, RegionsRes.CHOSEN_COLOR), map.polygons.values.map { it.fillColor })
        assertEquals(listOf(31.2 to 121.5, 31.3 to 121.6, 31.1 to 121.7), map.polygons.values.first().points)
        // No location has been cached yet, so the camera has not been moved.
        assertNull(map.cameraCenter)

        waitFor { activity.regions().findViewHolderForAdapterPosition(0) }.itemView.performClick()
        assertEquals(listOf(RegionsRes.CHOSEN_COLOR, RegionsRes.CHOSEN_COLOR), map.polygons.values.map { it.fillColor })
        // Choosing a region centres the camera on its first fence point at zoom 11.
        assertEquals((31.2 to 121.5) to 11f, map.cameraCenter to map.zoom)
        activity.regions().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf(RegionsRes.CHOSEN_COLOR, RegionsRes.UNCHOSEN_COLOR), map.polygons.values.map { it.fillColor })
        // the region without a fence has no polygon, but is chosen all the same
        activity.regions().findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = 31.23; longitude = 121.47 }
        // Gives the page's locate loop a second on the main looper to pick up the new location,
        // which moves the camera there at zoom 10.5.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals((31.23 to 121.47) to 10.5f, map.cameraCenter to map.zoom)

        activity.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        waitUntil { activity.isFinishing }
        // 浦东 and 静安 were chosen and 徐汇 was unchosen, so the saved set is {1, 3}.
        assertEquals(setOf(1L, 3L), driver.chosenRegions.toSet())
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingThePageBeforeAnyPositionEndsItsLocateLoop() {
        val activity = open()
        val map = activity.map()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The loop has already run once with no location, and the page is finished before any
        // position arrives; a location set afterwards must leave the camera untouched.
        activity.finish()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = 31.23; longitude = 121.47 }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(map.cameraCenter)
    }

    @Test
    fun aRefusedSaveKeepsThePageOpen() {
        val activity = open()
        waitUntil { (activity.regions().adapter as RegionAdapter).data.size == 3 }
        // Deleting the driver's chosen region 2 from the backend makes the save, which still
        // carries it, fail with "区域不存在". The page stays open and the stored choice is unchanged.
        state.regions.removeIf { it.fenceId == 2L }
        activity.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "区域不存在" }
        assertFalse(activity.isFinishing)
        assertEquals(setOf(2L), driver.chosenRegions.toSet())
    }
}
