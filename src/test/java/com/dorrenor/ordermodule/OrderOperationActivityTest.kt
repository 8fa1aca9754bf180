/*
 * Robolectric tests open the order operation screen the way the app does, through the
 * /order/operation route with ORDER_NO_EXTRA, and build the recorded intent into an activity. Each
 * test seeds an order in the backend state and usually a cached driver location, then checks how
 * the screen reacts to location, elapsed time and pushed messages. Time moves only when a test
 * moves it. The tests drive it by idling the main looper, by advancing ShadowSystemClock, and by
 * advancing an RxJava TestScheduler installed as the computation scheduler. The @After step clears
 * the held order and location and stops the recorder, whose singleton would otherwise carry state
 * into later tests.
 */
package com.dorrenor.ordermodule

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.PushMsgManager
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.location.common.entity.VenusLocation
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import com.bralevex.library.recoder.AudioRecorderManager
import com.dorrenor.widget.dialog.loading.SkioAlertDialog
import com.torsavio.module.basecommon.config.ConfigHelper
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.tcp.TcpUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import com.torsavio.module.business.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowTextToSpeech
import standin.backend.BackendState
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class OrderOperationActivityTest {

    @After
    fun endTheSession() {
        DriverSessionCache.getInstance().clearOrder()
        DriverSessionCache.getInstance().location = null
        AudioRecorderManager.getInstance().stopRecorder(null)
    }

    /** The order screen as MainPresenter opens it: route /order/operation with the order number. */
    private fun openOrder(orderNo: String): OrderOperationActivity {
        val app = RuntimeEnvironment.getApplication()
        // The record permission is granted before the screen opens, so the screen starts with
        // audio recording allowed.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        JumpUtil.gotoPath("/order/operation", bundle = Bundle().apply { putString("ORDER_NO_EXTRA", orderNo) })
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(OrderOperationActivity::class.java, intent).setup().get()
    }

    @Test
    fun theGatePassesWithALocationAndTheOrderOfTheExtraIsServed() {
        // Status 1 with a cached location lets the gate pass; the screen then serves O-100, shows
        // the arrive-at-start slide text and leaves the order in the session cache.
        val order = BackendApp.backend.state.addOrder(BackendState.Order("O-100", BackendApp.driver.uid, 1))
        DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = 31.2; longitude = 121.4 }

        val activity = openOrder(order.orderNo)

        assertEquals("O-100", activity.orderNo)
        val slideText = activity.findViewById<TextView>(com.dorrenor.widget.R.id.tvSlideText)
        val expected = activity.getString(R.string.str_slide_arrive_start)
        // The slide text changes only after the order has loaded, so it is polled rather than read
        // once.
        waitFor { slideText.text.toString().takeIf { it == expected } }
        assertEquals("O-100", DriverSessionCache.getInstance().order?.orderNo)
    }

    /**
     * Dialogs dismissed earlier stay in ShadowDialog's list, so the newest SkioAlertDialog that is
     * still showing is taken, polled until one appears.
     */
    private fun shownDialog() = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<SkioAlertDialog>().lastOrNull { it.isShowing } }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the given
     * text, ignoring case; the first match or null is returned, and callers compare it with null
     * or force it with !!.
     */
    private fun Dialog.has(text: String) = ArrayList<View>().also {
        window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
    }.firstOrNull()

    /**
     * Reads the recorded started intents until the queue is empty or a MainActivity intent turns
     * up; every intent read is removed from the queue, so a second call sees only later starts.
     */
    private fun wentHome() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .any { it.component?.className == MainActivity::class.java.name }

    @Test
    fun waitingAtThePickupPastTheLimitOffersTheNoFaultCancel() {
        val order = BackendApp.backend.state.addOrder(BackendState.Order("O-400", BackendApp.driver.uid, 2,
            startLat = 31.2300, startLon = 121.4700, endLat = 31.1940, endLon = 121.3200))
        // Arriving six minutes ago is past the five-minute limit that str_waiting_time_limit is
        // formatted with, so the no-fault cancel dialog appears as soon as the screen opens.
        order.arrivedAt = System.currentTimeMillis() - 6 * 60_000
        // The driver's fix is placed right beside the pickup point.
        DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = 31.2302; longitude = 121.4701 }

        val activity = openOrder(order.orderNo)

        val dialog = shownDialog()
        assertTrue(dialog.has(activity.getString(R.string.str_waiting_time_limit, 5)) != null)
        dialog.has(activity.getString(R.string.str_btn_confirm))!!.performClick()
        // Confirming cancels the order on the backend and then sends the driver back to
        // MainActivity.
        waitFor { order.status.takeIf { it == BackendState.ORDER_CANCELLED } }
        waitFor { wentHome().takeIf { it } }
    }

    @Test
    fun whileServingTheDriverIsToldOfAChatMessageANewDestinationAndTheCancel() {
        val app = RuntimeEnvironment.getApplication()
        TcpUtil.instance.bindTcp(app)
        waitFor { TcpUtil.instance.isConnected().takeIf { it } }
        PushMsgManager.register()
        try {
            val order = BackendApp.backend.state.addOrder(BackendState.Order("O-500", BackendApp.driver.uid, 3, endAddr = "虹桥火车站",
                startLat = 31.2300, startLon = 121.4700, endLat = 31.1940, endLon = 121.3200, providerNo = "P-1"))
            DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = 31.2200; longitude = 121.4500 }
            val activity = openOrder(order.orderNo)
            val map = waitFor { activity.supportFragmentManager.findFragmentByTag("OrderMapFragment")?.view }
            fun shown(id: Int) = map.findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
            // Route reports tagged 2 are awaited first, so the current route is planned before any
            // push arrives.
            waitFor { order.routes.takeIf { r -> r.any { it.first == 2 } } }

            // The unread count is set on the backend before the -115 push, so the badge refreshed
            // after the push shows 2.
            order.unreadChat = 2
            BackendApp.tcp.push(-115, """{"orderNo":"O-500","msgType":1,"content":"我到路口了"}""")
            waitFor { shown(R.id.msg_count_tv)?.takeIf { it == "2" } }

            // The backend order is changed before the -114 push, so the screen reads the new
            // destination when it refreshes.
            order.endAddr = "浦东机场"
            order.endLat = 31.1440
            order.endLon = 121.8080
            order.modifiedDestination = true
            BackendApp.tcp.push(-114, """{"orderNo":"O-500","title":"目的地已修改","content":"乘客将目的地改为浦东机场"}""")
            waitFor { shown(R.id.tv_destination)?.takeIf { it == "浦东机场" } }
            // the route to the new destination is reported
            val newRoute = waitFor { order.routes.lastOrNull { it.first == 3 }?.second }
            // The last point of the route reported with tag 3 is the new drop-off, whose longitude
            // 121.808 must match within 1e-6.
            assertEquals(121.808, ((newRoute.last() as Map<*, *>)["lon"] as Double), 1e-6)

            order.status = BackendState.ORDER_CANCELLED
            // Push type -104 arrives after the status is set to cancelled, and the dialog shows
            // the push's message text.
            BackendApp.tcp.push(-104, """{"orderNo":"O-500","message":"乘客已取消订单","status":9}""")
            val dialog = shownDialog()
            assertTrue(dialog.has("乘客已取消订单") != null)
            dialog.has(activity.getString(R.string.btn_confirm))!!.performClick()
            assertTrue(wentHome())
        } finally {
            PushMsgManager.unregister()
            TcpUtil.instance.disconnect(app)
        }
    }

    @Test
    fun withoutALocationTheGateGivesUpAfterItsRetriesAndTheScreenCloses() {
        DriverSessionCache.getInstance().location = null

        // Uptime is noted before opening, so the wait below can subtract time already used by
        // frame callbacks while the screen was set up.
        val opened = SystemClock.uptimeMillis()
        val activity = openOrder("O-200")
        // three retries one second apart (frame callbacks may have moved the clock while the screen opened)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(opened + 2900 - SystemClock.uptimeMillis()))
        assertTrue(ShadowDialog.getLatestDialog() !is AlertDialog)
        // One more second passes the third retry, after which the no-location AlertDialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.str_interceptor_no_location), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the finish posted by the positive button.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theOrderScreenShowsOverTheLockScreenAndKeepsTheScreenOn() {
        val activity = openOrder("O-600")

        val wanted = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        // Masking with the wanted bits checks that all four flags are set and ignores any other
        // window flags.
        assertEquals(wanted, activity.window.attributes.flags and wanted)
    }

    @Test
    fun duringTheTripTheStatusIsPolledAndTheAudioUploadedEveryFiveMinutes() {
        val ticks = TestScheduler()
        // Every RxJava computation-scheduler request now gets ticks, so timed steps on it fire
        // only when the test advances it; reset() in finally puts the default handlers back.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        try {
            val order = BackendApp.backend.state.addOrder(BackendState.Order("O-700", BackendApp.driver.uid, 3))
            // the session holds the accepted order and the storage credentials, as the home screen leaves them
            DriverSessionCache.getInstance().acceptOrder(OrderEntity(orderNo = order.orderNo, orderStatus = 3))
            var stsFetched = false
            ConfigHelper.updateSts { stsFetched = true }
            // The callback flag is polled, so the credentials are in place before the screen opens
            // and tries an upload.
            waitFor { stsFetched.takeIf { it } }
            DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = 31.2; longitude = 121.4 }
            val activity = openOrder(order.orderNo)
            waitFor { AudioRecorderManager.getInstance().isRunning.takeIf { it } }
            // a finished segment of the trip (the platform's recorder writes no audio here)
            val segment = File(activity.filesDir, "recorder/O-700/earlier.m4a").apply { writeBytes(ByteArray(16)) }

            ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
            // ShadowSystemClock and the TestScheduler move five minutes together, so code timed by
            // either clock sees the same five minutes pass.
            ticks.advanceTimeBy(5, TimeUnit.MINUTES)
            waitFor { BackendApp.backend.state.objects["pro-store/audio/O-700/earlier.m4a"] }
            waitFor { segment.exists().takeIf { !it } }

            order.status = BackendState.ORDER_FINISHED
            // Thirty more seconds on the scheduler are enough for a status poll to find
            // ORDER_FINISHED and show the finished dialog.
            ticks.advanceTimeBy(30, TimeUnit.SECONDS)
            assertTrue(shownDialog().has(activity.getString(R.string.str_order_finished)) != null)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    /** What the speech engine has said once it is ready. */
    private fun spoken(): List<String> {
        // With no engine created yet, nothing has been spoken; otherwise the engine is reported
        // ready through its init listener with SUCCESS before the recorded speech is read.
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance() ?: return emptyList()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        return shadowOf(tts).spokenTextList
    }

    @Test
    fun fiveMinutesAfterThePollFindsTheFareUnpaidThePassengerIsRemindedByVoice() {
        val order = BackendApp.backend.state.addOrder(BackendState.Order("O-800", BackendApp.driver.uid, 3, distance = "12800"))
        DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = 31.2; longitude = 121.4 }
        val looper = shadowOf(Looper.getMainLooper())
        val opened = Duration.ofMillis(SystemClock.uptimeMillis())
        val activity = openOrder(order.orderNo)
        // the first poll's answer (nothing paid online yet) queues the reminder on the screen's handler;
        // frame callbacks move the clock meanwhile, so the answer came between opening and now
        val handler = OrderOperationActivity::class.java.getDeclaredField("handler")
            .apply { isAccessible = true }.get(activity) as Handler
        waitFor { handler.hasMessages(OrderOperationActivity.ActivityHandler.MESSAGE_PAY).takeIf { it } }
        val answered = Duration.ofMillis(SystemClock.uptimeMillis())

        val reminder = "司机行车不易，请乘客及时线上支付订单，以免影响乘客下次行程。"
        // Idles to 1 ms short of five minutes after opening: opened at 1000 ms with now at 1600
        // ms, it idles 299399 ms to reach 300999 ms. The reminder was queued later than opening,
        // so it has not been spoken yet.
        looper.idleFor(opened + Duration.ofMinutes(5) - Duration.ofMillis(SystemClock.uptimeMillis() + 1))
        assertFalse(reminder in spoken())
        // Idling up to exactly five minutes after the answer lets the queued MESSAGE_PAY run and
        // speak the reminder.
        looper.idleFor(answered + Duration.ofMinutes(5) - Duration.ofMillis(SystemClock.uptimeMillis()))
        assertTrue(reminder in spoken())
    }
}
