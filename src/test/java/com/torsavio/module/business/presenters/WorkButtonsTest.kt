/*
 * Each test sets fields on BackendApp.driver, opens MainActivity through openHome and waits until
 * TCP is connected and DriverSessionCache holds the expected work status. It then presses the
 * bottom bar's buttons. Results are checked on both sides: the HttpBackend's driver record, the
 * cache, the bar's visibility and label, the prompts spoken through the shadow TextToSpeech, and
 * the dialogs shown or intents started. grantPermissions answers permission screens, and closeHome
 * tears the activity down after each test.
 */
package com.torsavio.module.business.presenters

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.location.LocationManager
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.entity.UserEntity.WorkStatus
import com.bralevex.library.baselibrary.oss.OssServiceManager
import com.bralevex.library.permission.PermissionActivity
import com.bralevex.library.util.storage.SPUtil
import com.dorrenor.widget.view.HomeBottomBar
import com.talrivan.driver.BackendApp
import com.torsavio.module.basecommon.entity.SchedulingEntity
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.FaceVerifyAct
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.ui.dialog.VideoDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/** Start and stop work through the home screen's bottom bar, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class WorkButtonsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are getters rather than stored values, so each use reads the current BackendApp
     * driver, cache instance and activity views.
     */
    private val driver get() = BackendApp.driver
    private val cache get() = DriverSessionCache.getInstance()
    private lateinit var screen: ActivityController<MainActivity>
    private val home get() = screen.get()
    private val bar get() = home.findViewById<HomeBottomBar>(R.id.bottomBar)

    /**
     * Takes a Boolean and advances 100 ms of looper time each round: 250 rounds give about 25 s of
     * looper time and 5 s of real sleep before the test fails.
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(250) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (what()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** The home screen, as the driver finds it: TCP bound and the status read from the stand-in. */
    private fun openHome(status: WorkStatus, videoWatched: Boolean = true) {
        driver.protocols[101] = "安全协议" to true
        // videoWatched = false stores null, which SharedPreferences treats as removing the key;
        // otherwise the key is set to today's date as yyyy-MM-dd.
        app.getSharedPreferences("LastLoginTime", 0).edit()
            .putString("LoginTime", if (videoWatched) SimpleDateFormat("yyyy-MM-dd").format(Date()) else null).commit()
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits for both the TCP link and the status the home screen reads, so each test starts
        // from a settled screen.
        waitFor { TcpUtil.instance.isConnected() && cache.getWorkStatus() == status }
    }

    /** Closing the home screen releases the TCP link, the push handler and the event subscribers. */
    @After
    fun closeHome() {
        // Walks the lifecycle down in order: pause, stop, destroy.
        screen.pause().stop().destroy()
    }

    private fun press(id: Int) {
        bar.findViewById<View>(id).performClick()
        // A single idle runs only work that is already due; anything slower is awaited later with
        // waitFor.
        ShadowLooper.idleMainLooper()
    }

    /** Grants what each permission screen the start opens asks for, as a driver would. */
    private fun grantPermissions() {
        while (true) {
            // Drains started intents up to the first PermissionActivity; the loop returns once
            // none is left.
            val intent = generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == PermissionActivity::class.java.name } ?: return
            val screen = Robolectric.buildActivity(PermissionActivity::class.java, intent).setup().get()
            val asked = shadowOf(screen).lastRequestedPermission
            shadowOf(app).grantPermissions(*asked.requestedPermissions)
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
            ShadowLooper.idleMainLooper()
        }
    }

    private fun spoken(): List<String> {
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The init listener is called with SUCCESS before the spoken list is read from the last
        // TextToSpeech instance created.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        return tts.spokenTextList
    }

    private fun barShows(working: Boolean) {
        // When not working the button is INVISIBLE, not GONE, and the label must then be
        // str_bottom_start; while working it must be str_bottom_listening.
        waitFor { bar.findViewById<View>(R.id.btn_right).visibility == if (working) View.VISIBLE else View.INVISIBLE }
        assertEquals(home.getString(if (working) R.string.str_bottom_listening else R.string.str_bottom_start),
            bar.findViewById<TextView>(R.id.tv_work_operate).text.toString())
    }

    @Test
    fun startTakesTheDriverOnlineWithTheStartPrompt() {
        openHome(WorkStatus.OFFLINE)
        barShows(false)
        press(R.id.fl_work_operate)
        grantPermissions()
        // Both sides must change: the backend record's workStatus to 1 and the cache to ONLINE.
        waitFor { driver.workStatus == 1 && cache.getWorkStatus() == WorkStatus.ONLINE }
        barShows(true)
        // Checks containment because other text may also be spoken; spoken() is read again on each
        // round.
        waitFor { "系统正在为您加速派单" in spoken() }
    }

    @Test
    fun stopTakesTheDriverOfflineWithTheStopPrompt() {
        // Set before openHome, so the home screen reads the driver as online.
        driver.workStatus = 1
        openHome(WorkStatus.ONLINE)
        barShows(true)
        press(R.id.btn_right)
        waitFor { driver.workStatus == 0 && cache.getWorkStatus() == WorkStatus.OFFLINE }
        barShows(false)
        // Exactly one prompt may have been spoken, and it must be str_stop_order.
        assertEquals(listOf(home.getString(R.string.str_stop_order)), spoken())
    }

    @Test
    fun theSchedulingAgreementIsAskedOnceAndAgreedOnTheStandIn() {
        // The alert state is set both on the backend record and in the cached SchedulingEntity
        // before the home screen opens.
        driver.schedulingAlertState = 1
        // as the last driver-info fetch left it on the device
        cache.saveScheduling(SchedulingEntity(1))
        openHome(WorkStatus.OFFLINE)
        press(R.id.fl_work_operate)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(R.string.str_mixed_scheduling_title), shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { driver.schedulingAlertState == 0 && cache.scheduling?.alertState == 0 }
        // Reads with a default of true, so a missing key fails the check; the key is the prefix
        // followed by the driver uid.
        assertEquals(false, SPUtil.getBoolean("mixed_scheduling_local" + driver.uid, true))
        waitFor { driver.workStatus == 1 }
        barShows(true)
    }

    @Test
    fun theDaysFirstStartPlaysTheSafetyVideoFirst() {
        // Stores a 64-byte object under pro-store/ plus the cached video path, so the download
        // finds the clip.
        BackendApp.backend.state.objects["pro-store/" + cache.getSecurityVideoPath()] = ByteArray(64)
        // no storage client yet, as in a fresh process (an earlier test's points at its own stand-in)
        OssServiceManager::class.java.getDeclaredField("mOss").apply { isAccessible = true }.set(OssServiceManager.getInstance(), null)
        openHome(WorkStatus.OFFLINE, videoWatched = false)
        // the home screen asks the storage for the clip as it opens
        waitFor { cache.videoExists }
        press(R.id.fl_work_operate)
        grantPermissions()
        waitFor { ShadowDialog.getLatestDialog() is VideoDialog }
        // The video dialog comes before going online, so the backend still has workStatus 0.
        assertEquals(0, driver.workStatus)
    }

    @Test
    fun aServiceStatusWithoutAnOrderIsReadWithoutAnError() {
        // the stand-in answers status 2 with neither an order number nor an order status
        driver.workStatus = 2
        // UNKNOWN_PASSIVE is the cache status this test expects once the backend reports status 2.
        openHome(WorkStatus.UNKNOWN_PASSIVE)
        // the status request's loading dialog closes once its answer is handled
        val loading = ShadowDialog.getShownDialogs().filter { it.javaClass == Dialog::class.java }
        // The plain Dialog instances shown so far are captured once, right after openHome;
        // matching the exact class leaves out subclasses such as AlertDialog.
        waitFor { loading.none { it.isShowing } }
        // Passes only if no logged entry carries a NullPointerException.
        assertTrue(ShadowLog.getLogs().none { it.throwable is NullPointerException })
    }

    @Test
    fun aDueFaceCheckOpensFaceVerifyInsteadOfGoingOnline() {
        // The face-check flag is set on the backend driver record, before the home screen opens.
        driver.faceNeedVerify = true
        openHome(WorkStatus.OFFLINE)
        press(R.id.fl_work_operate)
        grantPermissions()
        lateinit var face: android.content.Intent
        waitFor {
            // Drains started intents until FaceVerifyAct appears and keeps that intent for the
            // checks below.
            generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == FaceVerifyAct::class.java.name }?.also { face = it } != null
        }
        // The intent must ask FaceVerifyAct to use TTS; a missing extra reads as false.
        assertTrue(face.getBooleanExtra("useTts", false))
        // Two more seconds of looper time give any late online request a chance to run before the
        // backend status is checked again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(0, driver.workStatus)
        barShows(false)
    }
}
