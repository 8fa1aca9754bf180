package com.dorrenor.ordermodule.fragments

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.location.common.entity.VenusLocation
import com.dorrenor.ordermodule.OrderOperationActivity
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.presenter.operate.OrderDetailView
import com.talrivan.driver.BackendApp
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.event.LeftDistanceEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.backend.BackendState

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class OrderMapFragmentTest {

    private fun <T : Any> waitFor(what: () -> T?): T {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            what()?.let { return it }
            Thread.sleep(20)
        }
        fail("timed out")
        throw AssertionError()
    }

    /** Opens the order screen on an order of the backend and waits for its map page to bind it. */
    private fun openMap(order: BackendState.Order): View {
        DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = 31.2; longitude = 121.4 }
        BackendApp.backend.state.addOrder(order)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        JumpUtil.gotoPath("/order/operation", bundle = Bundle().apply { putString("ORDER_NO_EXTRA", order.orderNo) })
        val activity = Robolectric.buildActivity(OrderOperationActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        return waitFor {
            activity.supportFragmentManager.findFragmentByTag("OrderMapFragment")?.view
                ?.takeIf { it.findViewById<TextView>(R.id.tv_from_poi).text.isNotEmpty() }
        }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun headingToPickupShowsThePickupPanelAndTheRemainingDistanceTip() {
        val map = openMap(
            BackendState.Order(
                "O-301", BackendApp.driver.uid, 1, startAddr = "人民广场", endAddr = "虹桥火车站",
                startLat = 31.23, startLon = 121.47, endLat = 31.19, endLon = 121.32, passengerName = "李女士"
            )
        )
        val ctx = map.context
        assertEquals(ctx.getString(R.string.str_order_state_pick_up), map.text(com.dorrenor.widget.R.id.tv_title))
        assertEquals(ctx.getString(R.string.str_order_state_pick_up_hint), map.text(R.id.hint_friendly))
        assertEquals("人民广场", map.text(R.id.tv_destination))
        assertEquals(ctx.getString(R.string.str_passenger_phone_suffix_encrypted), map.text(R.id.tv_phone))
        assertEquals("虹桥火车站", map.text(R.id.tv_to_poi))
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.header).visibility)

        ShadowLooper.idleMainLooper()
        EventBus.getDefault().post(LeftDistanceEvent(1500, 6))
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.tv_tips).visibility)
        assertEquals("距上车点 1.5 公里，预计 6 分钟", map.text(R.id.tv_tips))
    }

    @Test
    fun carryingThePassengerShowsTheDestinationAndNoFriendlyHint() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val root = LayoutInflater.from(activity).inflate(R.layout.order_map_operation_fragment, null)
        OrderDetailView(activity, root).bindOrder(
            OrderDetail(orderNo = "O-303", orderStatus = 3, startAddr = "人民广场", endAddr = "虹桥火车站", passengerName = "李女士")
        )
        assertEquals("虹桥火车站", root.text(R.id.tv_destination))
        assertEquals("李女士", root.text(R.id.tv_phone))
        assertEquals(View.GONE, root.findViewById<View>(R.id.hint_friendly).visibility)
    }
}
