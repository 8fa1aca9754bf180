/*
 * Runs DriverWorkViewModel's start-of-work flow against BackendApp's backend under Robolectric. It
 * covers going online and offline with spoken prompts, the protocol and open-order checks,
 * health-report codes that route elsewhere, and the daily safety video dialog with its full-screen
 * round trip and once-a-second counter. Each test gets a fresh activity and view model from setUp,
 * with today marked watched, so the video shows only where a test clears that date. Results are
 * awaited with waitFor, and the main looper is advanced by hand to drive the timers.
 */
package com.bralevex.library

import android.app.AlertDialog
import android.content.DialogInterface
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.view.ContextThemeWrapper
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.entity.UserEntity.WorkStatus
import com.bralevex.library.tts.SpeechManager
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import com.torsavio.module.basecommon.config.ConfigHelper
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.VideoFullScreenActivity
import com.torsavio.module.business.ui.dialog.VideoDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource
import standin.backend.BackendState
import okhttp3.OkHttpClient
import okhttp3.Request
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class DriverWorkViewModelTest {
    /**
     * Read on each use, so every test sees BackendApp's current driver.
     */
    private val driver get() = BackendApp.driver
    private val cache get() = DriverSessionCache.getInstance()
    /**
     * Today as yyyy-MM-dd, the form written to LoginTime.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
    private lateinit var activity: AppCompatActivity
    private lateinit var vm: DriverWorkViewModel

    @Before
    fun setUp() {
        // Resetting these keeps one test's agreement or cached health rule from carrying into the
        // next.
        DriverWorkViewModel.setProtocolAgreed(false)
        cache.healthRuleEnabled = null
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // as MainActivity gets it: by viewModel(), from AppModules' definition
        vm = activity.getViewModel(DriverWorkViewModel::class.java)
        vm.bindActivity(activity)
        watchedOn(today)
    }

    /**
     * Writes LoginTime in the LastLoginTime preferences. A null clears the date, which videoDialog
     * uses to make the safety video due.
     */
    private fun watchedOn(date: String?) =
        activity.getSharedPreferences("LastLoginTime", 0).edit().putString("LoginTime", date).commit()

    /**
     * Every test starts work the same way, with all three flags set to true.
     */
    private fun start() = vm.loadWorkState(activity, true, true, true)

    private fun spoken(): List<String> {
        // Calls the last TextToSpeech's init listener with SUCCESS before reading the texts it
        // spoke.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        return tts.spokenTextList
    }

    @Test
    fun startGoesOnlineWithItsPromptAndStopGoesOffline() {
        start()
        // healthRuleEnabled becoming non-null marks the start request as done.
        waitFor { cache.healthRuleEnabled }
        // The assertions pair backend workStatus 1 with WorkStatus.ONLINE and 0 with OFFLINE.
        assertEquals(1, driver.workStatus)
        assertEquals(WorkStatus.ONLINE, cache.getWorkStatus())

        vm.stopWork(activity, true)
        waitFor { cache.getWorkStatus().takeIf { it == WorkStatus.OFFLINE } }
        assertEquals(0, driver.workStatus)
        // The start prompt comes first, then the stop prompt.
        assertEquals(listOf("系统正在为您加速派单", activity.getString(R.string.str_stop_order)), spoken())
    }

    @Test
    fun protocol101NotAgreedIsPublishedAndWorkDoesNotStart() {
        // Protocol 101 exists on the backend but is not agreed.
        driver.protocols[101] = "安全协议" to false
        start()
        assertEquals(101, waitFor { vm.protocolData.value }.protocolId)
        // Two seconds of main-looper time give any delayed start a chance to run, and the driver
        // must still be offline.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(0, driver.workStatus)
    }

    @Test
    fun anOrderInProgressIsResumedInsteadOfStartingWork() {
        driver.protocols[101] = "安全协议" to true
        // Puts an open order for this driver on the backend. start must publish it and set the
        // cached status to ON_SERVICE while the backend status stays at 0.
        BackendApp.backend.state.addOrder(BackendState.Order("T1001", driver.uid, 2))
        start()
        assertEquals("T1001", waitFor { vm.orderData.value }.orderNo)
        assertEquals(WorkStatus.ON_SERVICE, cache.getWorkStatus())
        assertEquals(0, driver.workStatus)
    }

    @Test
    fun healthReportCodesOpenTheirPages() {
        // Each code with the prompt it must show, or null for none, and the path that must appear
        // in the latest toast.
        val pages = listOf(
            Triple(102006, R.string.prompt_daily_health_report, "/covid/report/edit"),
            Triple(102007, R.string.prompt_daily_health_report_repeat, "/covid/report/edit"),
            Triple(102008, null, "/covid/report/result")
        )
        for ((code, prompt, path) in pages) {
            driver.healthReportCode = code
            // Cleared so that waitFor sees this round's result, not the previous one.
            vm.resultData.value = null
            start()
            assertEquals(code, waitFor { vm.resultData.value }.code)
            if (prompt != null) {
                val dialog = ShadowDialog.getLatestDialog() as AlertDialog
                assertEquals(activity.getString(prompt), shadowOf(dialog).message)
                // For codes with a prompt, confirming it is what leads to the route.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                ShadowLooper.idleMainLooper()
            }
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(path))
            assertEquals(0, driver.workStatus)
        }
    }

    /** The clip's bytes (nothing decodes them under Robolectric: ShadowVideoView keeps the URI). */
    private val clip = ByteArray(64) { it.toByte() }

    /** The clip on the stand-in's storage, found as the app finds it, and its dialog. */
    private fun videoDialog(): VideoDialog {
        // Clearing the date makes the safety video due.
        watchedOn(null)
        // The clip is stored under pro-store/ plus the cache's security video path.
        BackendApp.backend.state.objects["pro-store/" + cache.getSecurityVideoPath()] = clip
        ConfigHelper.updateSts { cache.checkVideoExists() }
        // an earlier test leaves videoExists set: wait for this stand-in's storage too
        waitFor { cache.videoExists.takeIf { it && EnvConfigManager.storageEndpoint.startsWith(BackendApp.backend.url) } }
        start()
        // start shows the dialog instead of going online, and the test waits for it to appear.
        return waitFor { ShadowDialog.getLatestDialog() as? VideoDialog }
    }

    /**
     * A prepared MediaPlayer whose shadow reports a duration of millis; onInfo gives the dialog
     * the clip's length through it.
     */
    private fun player(millis: Int) = MediaPlayer().apply {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), ShadowMediaPlayer.MediaInfo(millis, 0))
        setDataSource("clip")
        prepare()
    }

    @Test
    fun theSafetyVideoPlaysFullScreenAndBackThenMarksTheDayWatchedAtItsEnd() {
        val dialog = videoDialog()
        val video = dialog.findViewById<VideoView>(R.id.videoView)
        // Fetching the video view's URI over HTTP checks that it serves the stored clip's bytes.
        val played = OkHttpClient().newCall(Request.Builder().url(shadowOf(video).videoURIString).build()).execute()
        assertArrayEquals(clip, played.body!!.bytes())
        assertEquals(0, driver.workStatus)

        dialog.onInfo(player(10_000), MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        dialog.findViewById<ImageView>(R.id.video_fullscreen).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // 272 serves both as the full-screen request code and as its result code, as the later
        // check shows.
        assertEquals(272, request.requestCode)
        val position = request.intent.getIntExtra("videoProgress", 0)
        // The position handed over is the dialog's progress in whole seconds.
        assertEquals(dialog.progressSeconds, position)

        val full = Robolectric.buildActivity(VideoFullScreenActivity::class.java, request.intent).setup().get()
        full.findViewById<ImageView>(R.id.video_small).performClick()
        assertEquals(272, shadowOf(full).resultCode)
        val back = shadowOf(full).resultIntent.getIntExtra("videoProgress", 0)
        assertEquals(position, back)
        // MainActivity hands the result on through MainPresenter.updateWorkState
        vm.updateVideoDialog(back, true)
        // The returned seconds are applied as milliseconds, back times 1000, and playback goes on.
        assertEquals(position * 1000, video.currentPosition)
        assertTrue(video.isPlaying)

        dialog.onInfo(player(10_000), MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        // Twelve seconds cover the rest of a ten-second clip, so the dialog closes, today is
        // stored and the next start goes online.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS)
        assertFalse(dialog.isShowing)
        assertEquals(today, activity.getSharedPreferences("LastLoginTime", 0).getString("LoginTime", null))
        start()
        waitFor { vm.ttsEnabledData.value }
        assertEquals(1, driver.workStatus)
    }

    @Test
    fun closingTheSafetyVideoMarksTheDayWatchedAndStopsIt() {
        val dialog = ticking()
        val video = dialog.findViewById<VideoView>(R.id.videoView)
        // Closing early also marks the day watched and stops the video, and counted confirms that
        // no tick is left running.
        dialog.findViewById<ImageView>(R.id.video_close).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(today, activity.getSharedPreferences("LastLoginTime", 0).getString("LoginTime", null))
        assertEquals(ShadowVideoView.STOP, shadowOf(video).currentVideoState)
        assertEquals(0, dialog.counted())
    }

    /** The dialog counting a 60 s clip, one second a tick. */
    private fun ticking() = videoDialog().also {
        it.onInfo(player(60_000), MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        ShadowLooper.idleMainLooper()
    }

    /** The seconds counted in the next 4.5 s. */
    private fun VideoDialog.counted(): Int {
        val from = progressSeconds
        // 4.5 s holds exactly four one-second ticks from any starting phase, so a doubled ticker
        // would count 8 and a stopped one 0.
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS)
        return progressSeconds - from
    }

    @Test
    fun theCounterKeepsOneTickThroughInfoEventsAndAPauseWithTheCheckbox() {
        val dialog = ticking()
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        // A buffering-end event mid-count must not start a second ticker.
        dialog.onInfo(player(60_000), MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
        ShadowLooper.idleMainLooper()
        assertEquals(4, dialog.counted())

        val play = dialog.findViewById<CheckBox>(R.id.video_status)
        // The first click pauses the count, and the second resumes it with a single ticker.
        play.performClick()
        assertEquals(0, dialog.counted())
        play.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(4, dialog.counted())
    }

    @Test
    fun backFromFullScreenTheCounterGoesOnToTheEnd() {
        val dialog = ticking()
        dialog.findViewById<ImageView>(R.id.video_fullscreen).performClick()
        // Going full screen halts the count.
        assertEquals(0, dialog.counted())
        // as MainActivity.onRestart hands it on through MainPresenter.updateWorkState
        vm.updateVideoDialog(58, false)
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aRecreatedScreenShowsTheSafetyVideoOverItself() {
        val first = videoDialog()
        // MainPresenter binds the surviving view model to the new MainActivity
        val second = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        vm.bindActivity(second)
        start()
        // The dialog must be a new one, not the first.
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? VideoDialog)?.takeIf { it !== first } }
        // Its context wraps the second activity, so it appears over the recreated screen.
        assertSame(second, (dialog.context as ContextThemeWrapper).baseContext)
    }
}
