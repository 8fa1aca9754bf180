/*
 * Exercises FaceIDManager and LivenessDetector from the start of liveness detection up to the
 * licence request, plus the detector's error handling, against a local LicenceServer. Setup grants
 * the camera permission, reports a front camera and gives the app a signature. Teardown stops the
 * server and clears the static running flag, so each test can start a session. Several tests set
 * detector fields directly to put it in a given state, and the last test checks video metadata
 * reading under a locale that uses a decimal comma.
 */
package com.megvii.liveness

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.media.MediaMetadataRetriever
import com.bralevex.library.face.FaceIDManager
import com.bralevex.library.util.storage.SPUtil
import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo
import com.megvii.lv5.sdk.loading.LoadingActivity
import com.megvii.lv5.sdk.manager.MegLiveDetectListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import standin.faceid.LicenceServer
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class FaceIdLicenceTest {
    /**
     * Each test instance gets its own server; the tests read its refused counter.
     */
    private val server = LicenceServer()
    /**
     * Each onDetectFinish result, stored as a code and message pair in arrival order.
     */
    private val finished = mutableListOf<Pair<Int, String?>>()
    private val listener = object : MegLiveDetectListener {
        override fun onDetectFinish(errorCode: Int, errorMessage: String?, data: String?) {
            finished.add(errorCode to errorMessage)
        }

        override fun onLivenessFileCallback(livenessFilePath: String?) {}
        override fun onLivenessLocalFileCallBack(info: MegliveLocalFileInfo?) {}
        override fun onPreDetectFinish(errorCode: Int, errorMessage: String?) {}
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true)
        // an installed app is signed; the licence request carries the signature's hash
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("0a0b0c"))
    }

    @After
    fun tearDown() {
        server.stop()
        // The flag is static; if it stayed set, the next test's start would be refused.
        LivenessDetector.isRunning = false
    }

    /** FaceIDManager through LoadingActivity to the licence request; the refusal reaches the listener. */
    private fun detect(bizToken: String) {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Starting detection must open LoadingActivity, which is then built from that intent.
        FaceIDManager.startDetect(host, bizToken, listener)
        val loading = shadowOf(host).nextStartedActivity
        assertEquals(LoadingActivity::class.java.name, loading.component?.className)
        val controller = Robolectric.buildActivity(LoadingActivity::class.java, loading).setup()
        // Polls the main looper for up to 10 seconds, 20 ms apart, until the listener has a
        // result.
        val deadline = System.currentTimeMillis() + 10_000
        while (finished.isEmpty() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // Once a result has been reported, the loading screen must be finishing.
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun theLicenceServersRefusalReachesTheListener() {
        // Points the detector at the local server through the stored host setting.
        SPUtil.putString(FaceIDManager.KEY_FACE_ID_HOST, server.url())
        detect("a-biz-token")
        assertEquals(listOf(ResultCode.INVALID_BUNDLE_ID.outsideCode to "INVALID_BUNDLE_ID"), finished)
        // the first refusal is retried once (maxRetryCount 2), then the cancel delta is sent
        val deadline = System.currentTimeMillis() + 5_000
        // Polls for up to 5 seconds, because requests go on after the listener already has its
        // result.
        while (server.refused.get() < 3 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(3, server.refused.get())
    }

    @Test
    fun withoutAHostSettingNoRequestIsMade() {
        // With the stored host removed, the config has no host.
        SPUtil.remove(FaceIDManager.KEY_FACE_ID_HOST)
        detect("a-biz-token")
        assertEquals(ResultCode.ILLEGAL_PARAMETER.outsideCode, finished.single().first)
        assertEquals("ILLEGAL_PARAMETER:MegLiveDetectConfig:host", finished.single().second)
        assertEquals(0, server.refused.get())
    }

    @Test
    fun aRefusedBizTokenIsToldApartFromOtherRefusals() {
        val statuses = mutableListOf<Int>()
        val detector = LivenessDetector.getInstance()
        detector.detectCallback = StatusCallback { _, value, _ -> statuses.add(value) }
        // A 400 whose body mentions biz_token is reported once as BIZ_TOKEN_DENIED, rather than
        // with the code used for other refusals.
        detector.handleConfigError(400, "{\"error\":\"BAD_ARGUMENTS: biz_token\"}".toByteArray())
        assertEquals(listOf(ResultCode.BIZ_TOKEN_DENIED.outsideCode), statuses)
    }

    @Test
    fun aLoadingScreenWithoutItsConfigEndsWithAnIllegalParameter() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        FaceIDManager.startDetect(host, "a-biz-token", listener)
        LoadingActivity.detectConfig = null // as when the screen is recreated after onDestroy
        val loading = Robolectric.buildActivity(LoadingActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // One idle is enough for the screen to find it has no config and report that.
        ShadowLooper.idleMainLooper()
        assertEquals(ResultCode.ILLEGAL_PARAMETER.outsideCode, finished.single().first)
        assertTrue(loading.get().isFinishing)
    }

    @Test
    fun aSecondStartIsRefusedOnItsOwnCallbackAndLeavesTheRunningOneAlone() {
        val app = RuntimeEnvironment.getApplication()
        val detector = LivenessDetector.getInstance()
        val running = StatusCallback { _, _, _ -> }
        val runningResult = ResultListener { _, _, _, _, _ -> }
        detector.context = app
        // Setting these fields by hand puts the detector in the state of a running private-mode
        // session without starting one.
        detector.isPrivateMode = true // a private-mode session is running
        detector.publicConfig = null
        detector.detectCallback = running
        detector.resultListener = runningResult
        LivenessDetector.isRunning = true
        val statuses = mutableListOf<Int>()
        val second = StatusCallback { _, value, _ -> statuses.add(value) }
        val public = DetectConfig2().apply { bizToken = "other-token"; host = "http://127.0.0.1:9"; mode = 3 }
        // A private-mode start and a public-mode start are both tried while a session runs; each
        // must be refused on the callback passed with it.
        detector.startLiveness(app, DetectConfig(), ResultListener { _, _, _, _, _ -> }, second, null)
        detector.startLiveness(app, public, ResultListener { _, _, _, _, _ -> }, second, null)
        assertEquals(List(2) { ResultCode.REQUEST_FREQUENTLY.outsideCode }, statuses)
        assertTrue(LivenessDetector.isRunning)
        // Identity checks: neither refused start may replace the running session's callback or
        // listener.
        assertTrue(detector.detectCallback === running && detector.resultListener === runningResult)
    }

    @Test
    fun aDistanceFlashConfigSetsTheDistanceScreenMode() {
        val app = RuntimeEnvironment.getApplication()
        // The stored liveness config that initSession reads; a liveness_type of 7 must yield the
        // DISTANCE screen mode.
        CommonUtils.putPreference(app, "megvii_liveness_config", "{\"liveness_type\":7}")
        val detector = LivenessDetector.getInstance()
        detector.context = app
        detector.baseConfig = DetectConfig2()
        detector.publicConfig = DetectConfig2()
        detector.initSession("key")
        assertEquals(ScreenMode.DISTANCE.ordinal, detector.detectSession.screenMode)
    }

    @Test
    fun aVideosDurationIsReadUnderACommaDecimalLocale() {
        val path = RuntimeEnvironment.getApplication().filesDir.absolutePath + "/v.mp4"
        // Metadata registered for the path: 2500 ms long, 480 wide and 640 high.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2500")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640")
        val locale = Locale.getDefault()
        // The German locale uses a comma as its decimal separator, so this shows the duration is
        // read without depending on the locale. The finally block restores the default so other
        // tests are unaffected.
        Locale.setDefault(Locale.GERMANY)
        try {
            CommonUtils.loadVideoMetadata(path)
        } finally {
            Locale.setDefault(locale)
        }
        // 2500 ms is read as 2.5 seconds.
        assertEquals(2.5f, CommonUtils.durationSec)
        assertEquals(640, CommonUtils.videoHeight)
    }
}
