/*
 * Checks the floating window that WindowSuspendService shows while MainActivity is in the
 * background. Each test starts the home screen and waits for the work status to reach the session
 * cache. It then stops the activity, starts the requested service by hand, and finds the window
 * among the views the shadow window manager holds. The tests cover a tap that starts work, an
 * order pushed while the app is hidden, and a drag that snaps to an edge and is saved when the
 * service ends.
 */
package com.torsavio.module.business.ui.window

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.TextView
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.LocationPermissionHelper
import com.bralevex.library.baselibrary.entity.UserEntity.WorkStatus
import com.bralevex.library.util.storage.SPUtil
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.basecommon.service.GlobalEventService
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class SuspendWindowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val driver get() = BackendApp.driver
    /**
     * Getters, so each use reads the current driver and session cache.
     */
    private val cache get() = DriverSessionCache.getInstance()
    private lateinit var main: ActivityController<MainActivity>
    /**
     * Set to null once a test has destroyed the service itself, so tearDown does not destroy it
     * twice.
     */
    private var service: ServiceController<WindowSuspendService>? = null

    @Before
    fun setUp() {
        // Overlays are allowed in every test here, and the driver gets protocol 101 with its flag
        // set to true.
        ShadowSettings.setCanDrawOverlays(true)
        driver.protocols[101] = "安全协议" to true
    }

    @After
    fun tearDown() {
        service?.destroy()
        // once MainPresenter's start has registered its subscribers, its release takes them off again
        waitFor { EventBus.getDefault().isRegistered(GlobalEventService).takeIf { it } }
        main.destroy()
    }

    /** Starts the home screen and waits for the work status it asks the stand-in for. */
    private fun startApp(status: WorkStatus) {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { cache.getWorkStatus().takeIf { it == status } }
    }

    /** The activity stops, so AppLifecycleMonitor posts the background event; MainPresenter starts the service. */
    private fun toBackground(): SuspendWindowLayout {
        main.pause().stop()
        // Robolectric records started services without running them. This drains the queue until
        // it reaches the window service's intent, and throws if none is found.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == WindowSuspendService::class.java.name }
        service = Robolectric.buildService(WindowSuspendService::class.java, intent).create().startCommand(0, 1)
        // Runs the posted work so the window is added.
        ShadowLooper.idleMainLooper()
        return window()!!
    }

    /**
     * The one SuspendWindowLayout attached to the window manager, or null when there is none or
     * more than one.
     */
    private fun window() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views.filterIsInstance<SuspendWindowLayout>().singleOrNull()

    private fun statusText(window: SuspendWindowLayout) = window.findViewById<TextView>(R.id.tv_window_status).text.toString()

    private fun touch(window: SuspendWindowLayout, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun aTapBelowTheTopOfAnOfflineWindowStartsWork() {
        shadowOf(app).grantPermissions(*LocationPermissionHelper.permissions)
        startApp(WorkStatus.OFFLINE)
        val window = toBackground()
        assertEquals(app.getString(R.string.str_window_offline), statusText(window))
        // 50 dp down from the top of the window.
        val y = window.resources.displayMetrics.density * 50
        touch(window, MotionEvent.ACTION_DOWN, 20f, y)
        touch(window, MotionEvent.ACTION_UP, 20f, y)
        // The tap is expected to put the driver to work, which is work status 1 on the backend.
        waitFor { driver.workStatus.takeIf { it == 1 } }
        waitFor { statusText(window).takeIf { it == app.getString(R.string.str_window_online) } }
    }

    /** The stand-in's status, then PushMsgManager's new-order path with the app hidden: the window refreshed, a notification, a tap as the code does. */
    @Test
    fun inTheBackgroundTheWindowShowsTheStandInStatusAndANewOrderPushedWhileHiddenTapsIt() {
        shadowOf(app).grantPermissions(*LocationPermissionHelper.permissions)
        driver.workStatus = 1
        startApp(WorkStatus.ONLINE)
        // Waits until the app's TCP client is bound, so the push below has a client to reach.
        waitFor { BackendApp.tcp.boundClients().takeIf { it > 0 } }
        val window = toBackground()
        assertEquals(app.getString(R.string.str_window_online), statusText(window))

        // as the system reports the hidden app: its process in the background, its task behind
        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        // One process for the package, with cached importance, as the system reports an app in the
        // background.
        activityManager.setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), arrayOf(app.packageName))
            .apply { importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED }))
        val task = ShadowAppTask.newInstance()
        activityManager.setAppTasks(listOf(task))

        // Pushes message -102 carrying an order for this driver over the TCP connection.
        BackendApp.tcp.push(-102, """{"orderNo":"W1","driverNo":"${driver.uid}","startAddr":"人民广场","endAddr":"虹桥火车站"}""")
        // The hidden app's task is brought to the front, the window shows the in-service status,
        // and one notification is posted.
        waitFor { shadowOf(task).hasMovedToFront().takeIf { it } }
        assertEquals(app.getString(R.string.str_window_on_service), statusText(window))
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    @Test
    fun aDragEndsAtTheNearestEdgeAndThePlaceIsKept() {
        startApp(WorkStatus.OFFLINE)
        val window = toBackground()
        val width = window.resources.displayMetrics.widthPixels
        touch(window, MotionEvent.ACTION_DOWN, 10f, 10f)
        // Drags to 70% of the screen width, which is nearer the right edge than the left.
        touch(window, MotionEvent.ACTION_MOVE, width * 0.7f, 400f)
        touch(window, MotionEvent.ACTION_UP, width * 0.7f, 400f)
        // Advances the main looper two seconds so delayed moves settle.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val margin = (window.resources.displayMetrics.density * 10).toInt()
        val params = window.layoutParams as WindowManager.LayoutParams
        // Snapped to the right, with the window's right side 10 dp in from the screen edge. For
        // example, on a 480 px wide screen at density 1.5 with a 90 px window, x is 480 − 90 − 15
        // = 375.
        assertEquals(width - window.width - margin, params.x)

        service!!.destroy()
        service = null
        // Destroying the service removes the window.
        assertNull(window())
        // The last position is stored under WINDOW_X and WINDOW_Y.
        assertEquals(width - window.width - margin, SPUtil.getInt("WINDOW_X", 0))
        assertEquals(params.y, SPUtil.getInt("WINDOW_Y", 0))
    }
}
