/*
 * Robolectric tests check the order screen's map page and the detail view it binds. Most tests
 * seed an order in the backend state and open the order screen through the /order/operation route
 * with a cached driver location. They then wait until the OrderMapFragment view shows a pickup
 * address before checking texts, clicks, started intents and route reports. Two tests inflate
 * order_map_operation_fragment into a bare FragmentActivity and drive OrderDetailView directly,
 * without the backend. The TCP test feeds a GPS fix through the shadow LocationManager and reads
 * the position reports sent over the link.
 */
package com.dorrenor.ordermodule.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.location.common.entity.VenusLocation
import com.dorrenor.ordermodule.OrderImActivity
import com.dorrenor.ordermodule.OrderOperationActivity
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.presenter.operate.OrderDetailView
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.event.LeftDistanceEvent
import com.torsavio.module.basecommon.config.NavSettingConfig
import com.torsavio.module.basecommon.config.NavType
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.bralevex.library.util.storage.SPUtil
import com.tencent.navix.api.layer.NavigatorViewStub
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.backend.BackendState

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class OrderMapFragmentTest {

    /** Opens the order screen on an order of the backend and waits for its map page to bind it. */
    private fun openMap(order: BackendState.Order, lat: Double = 31.2, lon: Double = 121.4): View {
        // The cached location is set before the screen opens; the route-retry test passes 0, 0
        // here.
        DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = lat; longitude = lon }
        BackendApp.backend.state.addOrder(order)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        JumpUtil.gotoPath("/order/operation", bundle = Bundle().apply { putString("ORDER_NO_EXTRA", order.orderNo) })
        val activity = Robolectric.buildActivity(OrderOperationActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        // The fragment is looked up by its tag and returned only once tv_from_poi holds text,
        // which shows the order has been bound.
        return waitFor {
            activity.supportFragmentManager.findFragmentByTag("OrderMapFragment")?.view
                ?.takeIf { it.findViewById<TextView>(R.id.tv_from_poi).text.isNotEmpty() }
        }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * An order with status 1 that has a passenger mobile and provider P-1, shared by several
     * tests; each test passes its own order number so the orders stay apart.
     */
    private fun pickup(orderNo: String) = BackendState.Order(
        orderNo, BackendApp.driver.uid, 1, startAddr = "人民广场", endAddr = "虹桥火车站", startLat = 31.23, startLon = 121.47,
        endLat = 31.19, endLon = 121.32, passengerMobile = "13800001234", providerNo = "P-1"
    )

    @Before
    fun noHeldOrder() = DriverSessionCache.getInstance().clearOrder()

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
        // LeftDistanceEvent(1500, 6) shows as 1.5 km and 6 minutes in the tip; the looper is idled
        // on both sides of the post so pending main-thread work and the event's handling both run.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.tv_tips).visibility)
        assertEquals("距上车点 1.5 公里，预计 6 分钟", map.text(R.id.tv_tips))
    }

    @Test
    fun carryingThePassengerShowsTheDestinationAndNoFriendlyHint() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val root = LayoutInflater.from(activity).inflate(R.layout.order_map_operation_fragment, null)
        // In status 3, the destination line shows the drop-off and the phone line shows the
        // passenger's name.
        OrderDetailView(activity, root).bindOrder(
            OrderDetail(orderNo = "O-303", orderStatus = 3, startAddr = "人民广场", endAddr = "虹桥火车站", passengerName = "李女士")
        )
        assertEquals("虹桥火车站", root.text(R.id.tv_destination))
        assertEquals("李女士", root.text(R.id.tv_phone))
        assertEquals(View.GONE, root.findViewById<View>(R.id.hint_friendly).visibility)
    }

    @Test
    fun fullScreenShowsTheInNavStripAndLeavingItHidesIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val root = LayoutInflater.from(activity).inflate(R.layout.order_map_operation_fragment, null)
        val view = OrderDetailView(activity, root)
        // hideContent shows the in-navigation strip; showContent hides it again and shows the
        // header.
        view.hideContent()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.ll_in_full_nav).visibility)
        view.showContent()
        assertEquals(View.GONE, root.findViewById<View>(R.id.ll_in_full_nav).visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.header).visibility)
    }

    @Test
    fun retryAfterAFailedRoutePlanPlansTheRouteAgain() {
        val order = pickup("O-316")
        // no fix yet (0, 0): the pickup route cannot be planned
        val map = openMap(order, 0.0, 0.0)
        val error = map.context.getString(R.string.str_order_info_error_and_finish)
        // The error dialog is matched by its message among all shown dialogs, because other
        // dialogs may be up at the same time.
        val dialog = waitFor {
            ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && shadowOf(it).message.toString() == error }
        }
        // A real fix is cached before the positive button is pressed, so the retry can plan the
        // pickup route, which is reported with tag 1.
        DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = 31.2; longitude = 121.4 }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { order.routes.firstOrNull { it.first == 1 } }
    }

    @Test
    fun startNavigationOpensTheInstalledExternalAppTowardThePickupPoint() {
        SPUtil.saveObject("nav_setting_config", NavSettingConfig(NavType.BAIDU))
        val app = RuntimeEnvironment.getApplication()
        // The saved navigation setting chooses the external app, and installing its package makes
        // the package manager report that app as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        val map = openMap(pickup("O-311"))
        ShadowLooper.idleMainLooper()
        map.findViewById<View>(R.id.rl_start_nav).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.baidu.BaiduMap", intent.`package`)
        // While the order is heading to pickup, the destination in the intent's data is the pickup
        // point 31.23, 121.47.
        assertTrue(intent.dataString!!.contains("destination=latlng:31.23,121.47"))
    }

    @Test
    fun theDriverCallsThePassengerOpensTheTripMenuAndRecentresTheMap() {
        val map = openMap(pickup("O-313"))
        val app = RuntimeEnvironment.getApplication()
        ShadowLooper.idleMainLooper()
        map.findViewById<View>(R.id.iv_call).performClick()
        // The dial intent carries the order's passengerMobile.
        assertEquals("tel:13800001234", shadowOf(app).nextStartedActivity.dataString)

        map.findViewById<View>(com.dorrenor.widget.R.id.tv_menu).performClick()
        // No route is registered for /order/detail here, so the menu tap ends in ARouter's
        // no-route toast naming that path.
        assertEquals("There's no route matched!\n Path = [/order/detail]", ShadowToast.getTextOfLatestToast())

        val mapView = map.findViewById<NavigatorViewStub>(R.id.navigator_view_stub)
        // The camera is first moved away to 0, 0, so the recentre can be seen to move it.
        mapView.moveCamera(0.0, 0.0)
        // The camera centres halfway between the driver and the pickup point: (31.2 + 31.23) / 2 =
        // 31.215 and (121.4 + 121.47) / 2 = 121.435.
        map.findViewById<View>(R.id.gps_point).performClick()
        // the middle of the route from the driver (31.2, 121.4) to the pickup point
        assertEquals(31.215, mapView.cameraCenter!!.first, 1e-6)
        assertEquals(121.435, mapView.cameraCenter!!.second, 1e-6)
    }

    @Test
    fun theChatIconShowsTheUnreadCountAndOpensTheChat() {
        // An unread count of 120 is above what the badge shows, so it reads 99+.
        val order = pickup("O-314").apply { unreadChat = 120 }
        val map = openMap(order)
        val icon = waitFor { map.findViewById<View>(R.id.iv_message).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("99+", map.text(R.id.msg_count_tv))
        icon.performClick()
        val chat = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(OrderImActivity::class.java.name, chat.component?.className)
        // The chat screen is started with the order number under the orderNo extra, the same key
        // the chat route uses.
        assertEquals("O-314", chat.getStringExtra("orderNo"))
    }

    @Test
    fun theNavigationMatchedPositionIsReportedOverTcp() {
        val app = RuntimeEnvironment.getApplication()
        // The fine location permission is granted so the app may receive the simulated GPS fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TcpUtil.instance.bindTcp(app)
        openMap(pickup("O-315"))
        waitFor { TcpUtil.instance.isConnected().takeIf { it } }
        // a fix 20 m beside the route to the pickup point, newer than the cached one
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2150; longitude = 121.4352; time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        // the position reported is the fix moved onto the route, not the raw fix
        val report = waitFor {
            // Each report body is parsed as JSON, and the first one for O-315 whose longitude
            // differs from the raw fix's is taken.
            BackendApp.tcp.reports.map { JSONObject(it.body) }
                .firstOrNull { it.optString("orderNo") == "O-315" && it.getDouble("lng") != fix.longitude }
        }
        // Within 1e-3, the reported point lies on the route at 31.215, 121.435, about 0.0002
        // degrees of longitude from the raw fix.
        assertEquals(31.215, report.getDouble("lat"), 1e-3)
        assertEquals(121.435, report.getDouble("lng"), 1e-3)
        TcpUtil.instance.disconnect(app)
    }
}
