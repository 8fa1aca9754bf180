/*
 * Runs OrderOperationActivity through a trip against the in-process backend that BackendApp sets
 * up, and checks order status, fares, uploaded routes and which screens open. Each test adds its
 * orders to the backend state and sets the driver's position in DriverSessionCache before the
 * screen opens, so the screen starts from that order and that location. A step advances when the
 * slide button's completion callback is invoked; the test then waits until the button's label
 * shows the next step's text. The last test calls OrderSendBillPresenter directly, through a
 * counting proxy of LxApi, to watch its retries.
 */
package com.dorrenor.ordermodule.presenter.operate

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.location.common.entity.VenusLocation
import com.dorrenor.ordermodule.CompleteActivity
import com.dorrenor.ordermodule.OrderOperationActivity
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.VerifyPassengerPhoneActivity
import com.dorrenor.ordermodule.fragments.OrderSendBillFragment
import com.dorrenor.widget.slide.SlideRightView
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import com.talrivan.driver.waitUntil
import com.torsavio.module.basecommon.LxApi
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.backend.BackendState
import java.lang.reflect.Proxy
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class OrderOperationPresenterTest {

    /**
     * Adds an order held by the current driver at status 1 and returns the backend's order object;
     * the tests read its status and amount as the screen changes them.
     */
    private fun order(orderNo: String) = BackendApp.backend.state.addOrder(BackendState.Order(
        orderNo, BackendApp.driver.uid, 1, startAddr = "人民广场", endAddr = "虹桥火车站", distance = "12800",
        startLat = 31.2300, startLon = 121.4700, endLat = 31.1940, endLon = 121.3200, passengerMobile = "13800001234"
    ))

    private fun at(lat: Double, lon: Double) {
        DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = lat; longitude = lon }
    }

    /**
     * Opens the screen the way the app does, through the route path with the order number extra,
     * then builds the activity from the intent JumpUtil started. Microphone permission is granted
     * first.
     */
    private fun open(orderNo: String): OrderOperationActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        JumpUtil.gotoPath("/order/operation", bundle = Bundle().apply { putString("ORDER_NO_EXTRA", orderNo) })
        return Robolectric.buildActivity(OrderOperationActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun OrderOperationActivity.slideShows(textRes: Int) {
        val expected = getString(textRes)
        // Polls until the slide label equals the given string; this is how each test waits for the
        // screen to reach a step.
        waitFor { findViewById<TextView>(com.dorrenor.widget.R.id.tvSlideText).text.toString().takeIf { it == expected } }
    }

    /**
     * Fires the completion callback directly instead of dragging; the !! throws if the screen has
     * not set a callback yet.
     */
    private fun OrderOperationActivity.slide() = findViewById<SlideRightView>(R.id.btn_slide_view).onSlideComplete!!.invoke()

    @Before
    fun noHeldOrder() = DriverSessionCache.getInstance().clearOrder()

    @Test
    fun theDriverServesAnOrderFromPickupToTheBillComputedFromTheFeesEntered() {
        val order = order("F-1")
        // A point about 0.0001 degrees from the pickup, close enough that arriving raises no
        // distance prompt.
        at(31.2301, 121.4701)
        val activity = open("F-1")
        activity.slideShows(R.string.str_slide_arrive_start)

        activity.slide()
        activity.slideShows(R.string.str_slide_passenger_on_board)
        assertEquals(2, order.status)

        activity.slide()
        // Confirming the passenger is on board opens the phone check as an activity started for a
        // result.
        val verifyIntent = waitFor { shadowOf(activity).nextStartedActivityForResult }
        val verify = Robolectric.buildActivity(VerifyPassengerPhoneActivity::class.java, verifyIntent.intent).setup().get()
        // The last four digits of the order's passenger mobile.
        verify.findViewById<EditText>(R.id.et_phone_tail).setText("1234")
        verify.findViewById<TextView>(R.id.btn_verify).performClick()
        waitFor { verify.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(verify).resultCode)
        // Robolectric does not route the result back by itself, so the verified result is handed
        // to the operation screen here.
        shadowOf(activity).receiveResult(verifyIntent.intent, Activity.RESULT_OK, null)
        activity.slideShows(R.string.str_slide_arrive_end)
        assertEquals(3, order.status)

        // Near the drop-off point, so arriving at the end needs no confirmation.
        at(31.1941, 121.3201)
        activity.slide()
        activity.slideShows(R.string.str_slide_send_bill)
        activity.findViewById<EditText>(R.id.et_high_speed_fare).setText("15")
        activity.findViewById<EditText>(R.id.et_parking_fare).setText("5.5")
        activity.slide()

        waitFor { activity.isFinishing.takeIf { it } }
        assertEquals(BackendState.ORDER_FINISHED, order.status)
        // 10 start fare + (12.8 - 3) km * 2 + 15 + 5.5
        assertEquals(BigDecimal("50.10"), order.amount)
        // Once the bill is sent, the next activity started is the completion screen.
        assertEquals(CompleteActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }

    @Test
    fun arrivingFarFromThePickupPointNeedsTheDriversConfirmation() {
        val order = order("F-2")
        // About 0.07 degrees of latitude and 0.03 of longitude from the pickup, far enough that
        // arriving prompts the driver.
        at(31.3000, 121.5000)
        val activity = open("F-2")
        activity.slideShows(R.string.str_slide_arrive_start)

        activity.slide()
        val dialog = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing } }
        assertEquals(activity.getString(R.string.trip_hint1), shadowOf(dialog).message.toString())
        // The status stays at 1 while the dialog is waiting for an answer.
        assertEquals(1, order.status)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.slideShows(R.string.str_slide_passenger_on_board)
        assertEquals(2, order.status)
    }

    @Test
    fun thePickupRouteAndTheRouteReplannedOffItAreUploaded() {
        val order = order("F-3")
        at(31.2000, 121.4000)
        val app = RuntimeEnvironment.getApplication()
        // Fine location is granted before the screen opens, because the simulated fix below goes
        // through LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        open("F-3")
        // Routes are uploaded as pairs of a type and a point list. The type-1 route's last point
        // carries the pickup longitude, 121.47.
        val pickup = waitFor { order.routes.firstOrNull { it.first == 1 }?.second }
        assertEquals(121.47, (pickup.last() as Map<*, *>)["lon"] as Double, 1e-6)

        // a fix well off the straight route makes the navigator plan again from there
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2000; longitude = 121.4300; accuracy = 5f; time = System.currentTimeMillis()
        })
        // The replanned route is uploaded with type 4 and starts at the off-route fix's longitude,
        // 121.43.
        val replanned = waitFor { order.routes.firstOrNull { it.first == 4 }?.second }
        assertEquals(121.43, (replanned.first() as Map<*, *>)["lon"] as Double, 1e-6)
    }

    @Test
    fun theSendBillPageShowsTheDriversFareForTheTrip() {
        // At status 4 the screen opens straight on the bill step.
        order("F-4").status = 4
        at(31.1941, 121.3201)
        val activity = open("F-4")
        activity.slideShows(R.string.str_slide_send_bill)

        // 10 start fare + (12.8 - 3) km * 2
        waitFor { activity.findViewById<TextView>(R.id.tv_driver_total).text.toString().takeIf { it == "29.60" } }
    }

    @Test
    fun aBillPageLeftWhileItsFetchIsRetriedLeavesTheNextBillPageAllItsAttempts() {
        order("F-5").status = 3 // its bill is not out yet, so each fetch is refused
        order("F-6").status = 4
        // Resolves the LxApi instance that Koin holds for the app, so the proxy below forwards to
        // the same backend.
        val lx: LxApi = StandAloneContext.koinContext.instanceRegistry.resolve(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
        val calls = AtomicInteger()
        val answers = AtomicInteger()
        // Each call through the proxy increments calls, and each returned Observable increments
        // answers after it completes or errors. The test can therefore tell requests sent apart
        // from replies delivered.
        val api = Proxy.newProxyInstance(LxApi::class.java.classLoader, arrayOf(LxApi::class.java)) { _, method, args ->
            calls.incrementAndGet()
            (method.invoke(lx, *args.orEmpty()) as Observable<*>).doAfterTerminate { answers.incrementAndGet() }
        } as LxApi
        // Adds a new bill fragment to the host's content area and commits at once, so the
        // presenter receives an attached view.
        fun billPage(host: FragmentActivity) =
            OrderSendBillFragment().also { host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }

        val first = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        OrderSendBillPresenter.getBillDetail("F-5", billPage(first.get()), api)
        // Each refused F-5 fetch is retried; the main looper is idled until six calls have gone
        // out.
        waitUntil { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); calls.get() == 6 }
        // The first page is torn down while its fetches are still in flight.
        first.pause().stop().destroy()
        // Waits for all six replies, so none is still pending when the next page starts.
        waitUntil { answers.get() == 6 }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val second = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // F-6 is at status 4, so its fetch succeeds. Showing 29.60 proves the earlier page's
        // retries did not use up this page's attempts.
        OrderSendBillPresenter.getBillDetail("F-6", billPage(second), api)
        waitFor { second.findViewById<TextView>(R.id.tv_driver_total).text.toString().takeIf { it == "29.60" } }
    }
}
