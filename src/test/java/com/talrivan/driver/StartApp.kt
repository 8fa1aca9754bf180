/*
 * Drives the app end to end under Robolectric with native graphics. seed fills BackendApp's
 * HttpBackend state, and start then follows the launcher intent from activity to activity. If
 * MainActivity was reached, work, order and chat act as a driver would. Each screen goes through
 * show, which numbers it with the shared count, writes a PNG into target/screens and prints its
 * visible texts. settle follows every action, because the HttpBackend and TcpServer answer on
 * their own threads and those answers only take effect once the main looper runs.
 */
package com.talrivan.driver

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.permission.PermissionActivity
import com.dorrenor.widget.view.HomeBottomBar
import com.torsavio.module.basecommon.tcp.NettyMsgFactory
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.ui.dialog.VideoDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendState
import java.io.File
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * The start command (README): runs the app from its manifest's launcher activity, follows each
 * activity it starts, and writes a PNG of every screen to target/screens/ with its visible texts
 * on stdout. BackendApp runs it against the backend stand-in, which the start fills with a day's data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Resolved against the working directory when the test instance is built; mkdirs does nothing
     * if the folder already exists.
     */
    private val screens = File("target/screens").apply { mkdirs() }
    /**
     * Shared by the launch loop and show: it caps the loop at ten snapshots and prefixes each file
     * name, so every screen shown counts toward that cap.
     */
    private var count = 0

    @Test
    fun start() {
        // Runs before any activity is built, so the backend state is filled before the first
        // screen opens.
        seed(BackendApp.backend.state, BackendApp.driver)
        val app = RuntimeEnvironment.getApplication()
        // Starts from the manifest's launcher intent; if that is null the loop never runs and no
        // screen is drawn.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var home: MainActivity? = null
        while (intent != null && count < 10) {
            // An intent with no component also ends the walk, because its null package differs
            // from app.packageName.
            if (intent.component?.packageName != app.packageName) {
                println("== leaves the app: $intent")
                break
            }
            // The unchecked cast lets whatever class the intent names be built, and passing the
            // same intent gives the activity its extras.
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            if (activity is MainActivity) home = activity
            // Half a second lets the first frame and short delays settle before the snapshot. The
            // five seconds after it let timed starts fire before the next started activity is
            // read.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            show(activity)
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
            ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
            // A start from the activity is preferred, then one from the application context; when
            // neither started anything, intent becomes null and the walk ends.
            intent = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        }
        // home holds the last MainActivity built, so the work steps run only if the walk reached
        // it.
        home?.let { work(it) }
    }

    /** The driver presses start (the safety video first, on the day's first start), then stop. */
    private fun work(home: MainActivity) {
        val app = home.application
        val bar = home.findViewById<HomeBottomBar>(R.id.bottomBar)
        // Enables the GPS provider on the shadow LocationManager before start is pressed.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        bar.findViewById<View>(R.id.fl_work_operate).performClick()
        settle()
        // the permission screens the start opens, granted as a driver grants them
        while (true) {
            // Drains the application's started intents up to the first PermissionActivity. Other
            // intents drained on the way are dropped, and the loop ends when none is left.
            val asked = generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == PermissionActivity::class.java.name } ?: break
            val screen = Robolectric.buildActivity(PermissionActivity::class.java, asked).setup().get()
            val request = shadowOf(screen).lastRequestedPermission
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            // Reports every permission as granted: an IntArray of zeros matches
            // PackageManager.PERMISSION_GRANTED, which is 0.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
            settle()
        }
        (ShadowDialog.getLatestDialog() as? VideoDialog)?.let { video ->
            show(video.window!!.decorView, "VideoDialog")
            // After the video is closed, start is pressed a second time to carry on with going to
            // work.
            video.findViewById<View>(R.id.video_close)!!.performClick()
            bar.findViewById<View>(R.id.fl_work_operate).performClick()
            settle()
        }
        settle()
        show(home)
        // Reads the workStatus that the HttpBackend holds for the driver, so the output shows
        // whether the press reached it.
        println("stand-in: work status ${BackendApp.driver.workStatus}")
        // btn_right is pressed, then fl_work_operate again, with the backend status printed after
        // each so the sequence can be traced.
        bar.findViewById<View>(R.id.btn_right).performClick()
        settle()
        show(home)
        println("stand-in: work status ${BackendApp.driver.workStatus}")
        bar.findViewById<View>(R.id.fl_work_operate).performClick()
        settle()
        // the phone's position, a little way from the pickup point of the order below
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // About 0.0027 degrees south and 0.0026 degrees west of LX9's start point (31.2317,
            // 121.4726).
            latitude = 31.2290; longitude = 121.4700; accuracy = 5f; time = System.currentTimeMillis()
        })
        settle()
        // Counts only the TYPE_LOCATION reports the TcpServer received, so other messages on the
        // link are not included.
        println("stand-in: work status ${BackendApp.driver.workStatus}, location reports ${BackendApp.tcp.reports.count { it.type == NettyMsgFactory.TYPE_LOCATION }}")
        order(home)
    }

    /** The dispatch stand-in pushes a new order; the driver accepts it in the order dialog. */
    private fun order(home: MainActivity) {
        // The order is stored before the push, so any request the app makes about LX9 afterwards
        // finds it.
        BackendApp.backend.state.addOrder(BackendState.Order("LX9", BackendApp.driver.uid, 1, startAddr = "人民广场", endAddr = "虹桥火车站",
            distance = "12800", startLat = 31.2317, startLon = 121.4726, endLat = 31.1940, endLon = 121.3200, passengerName = "李女士", passengerMobile = "13800001234", providerNo = "P-1"))
        // Sent with confirm = true and the same orderNo, addresses and distance as the stored
        // order; in TcpUtilTest a confirm push is the kind the client acks.
        BackendApp.tcp.push(-102, """{"orderNo":"LX9","driverNo":"${BackendApp.driver.uid}","startAddr":"人民广场","endAddr":"虹桥火车站","distance":"12800"}""", confirm = true)
        settle()
        // The hard cast fails the run if the push did not leave an AlertDialog as the latest
        // dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        show(dialog.window!!.decorView, "OrderDialog")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        // If nothing was started after accepting, the run ends here without the chat step.
        val next = shadowOf(home).nextStartedActivity ?: return
        chat(open(next))
    }

    /** The passenger writes (pushed over TCP); the order screen's chat icon opens the chat. */
    private fun chat(screen: Activity) {
        // The chat entry is stored before it is pushed, so anything the screen loads in response
        // already sees the message.
        BackendApp.backend.state.addChat(BackendApp.backend.state.orders.first { it.orderNo == "LX9" }, false, "师傅，我在2号口等您")
        BackendApp.tcp.push(-115, """{"orderNo":"LX9","msgType":1,"content":"师傅，我在2号口等您"}""")
        settle()
        show(screen)
        // Clicks the chat icon only if it exists and is shown; otherwise chat returns without
        // opening anything. The id comes from the order module's R.
        screen.findViewById<View>(com.dorrenor.ordermodule.R.id.iv_message)?.takeIf { it.isShown }?.performClick() ?: return
        open(shadowOf(screen).nextStartedActivity ?: return)
    }

    private fun open(next: Intent): Activity {
        // Builds the named activity with its intent, settles, takes a snapshot and returns the
        // activity so the caller can keep acting on it.
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        settle()
        show(screen)
        return screen
    }

    /** Lets the stand-in's answers (on their own threads) reach the main looper. */
    private fun settle() = repeat(30) {
        // Thirty rounds of 100 ms looper time plus a 50 ms real sleep give 3 s of looper time and
        // 1.5 s of wall time for background threads to deliver.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Thread.sleep(50)
    }

    private fun seed(state: BackendState, driver: BackendState.Driver) {
        val now = System.currentTimeMillis()
        driver.protocols[101] = "安全协议" to true
        // Adds two finished orders, LX0 and LX1 from the index, with times one hour (3 600 000 ms)
        // and half an hour (1 800 000 ms) before now. The amounts are BigDecimal built from
        // strings, so 28.50 and 41.30 stay exact.
        listOf("28.50" to 3_600_000L, "41.30" to 1_800_000L).forEachIndexed { i, (amount, ago) ->
            state.addOrder(BackendState.Order("LX$i", driver.uid, BackendState.ORDER_FINISHED, BigDecimal(amount), now - ago, "人民广场", "虹桥火车站", "12800"))
        }
        // 86 400 000 ms is one day. This message is stored as read, and the ten-minute-old one
        // (600 000 ms) uses addMessage's default.
        state.addMessage("您的账户已通过年度审核", now - 86_400_000L, read = true)
        state.addMessage("本周末高峰时段奖励已开启，详情见活动页", now - 600_000L)
        // The paths are joined to backend.url with no separator, so they rely on that URL ending
        // in a slash.
        state.tools.add(BackendState.Tool("司机学堂", "", "${BackendApp.backend.url}school", 1))
        state.tools.add(BackendState.Tool("积分商城", "", "${BackendApp.backend.url}mall", 2))
        state.ads.add(BackendState.Ad(1, 3, "${BackendApp.backend.url}storage/ads/banner.png", "${BackendApp.backend.url}ads/1", "安全驾驶月"))
        state.ttsDriverOut = "出车成功，系统正在为您派单"
        // the safety video the first start of the day plays (a placeholder clip)
        state.objects["pro-store/" + DriverSessionCache.getInstance().getSecurityVideoPath()] = ByteArray(64)
    }

    private fun show(activity: Activity) = show(activity.window.decorView, activity.javaClass.simpleName)

    private fun show(root: View, title: String) {
        // Pre-increments, so the first screen is 01; with count at 3 and title MainActivity the
        // name is 04-MainActivity.
        val name = "%02d-%s".format(++count, title)
        // A view that has not been laid out has width or height 0, which createBitmap rejects, so
        // each size is raised to at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The quality value 100 has no effect for PNG, which is lossless.
        File(screens, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen $name")
        texts(root).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        // isShown also checks every ancestor, so hidden branches are skipped as a whole.
        !view.isShown -> emptyList()
        // A TextView, including buttons and edit texts, ends the descent; a blank text is dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // Children are walked in index order, so the printed texts follow the layout's child
        // order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
