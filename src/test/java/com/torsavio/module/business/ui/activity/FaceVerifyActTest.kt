/*
 * Drives FaceVerifyAct in Robolectric against a local licence server that refuses licences. The
 * first test grants the camera, sets a package signature and points the face ID host at that
 * server. It then follows the verify click into the SDK's LoadingActivity and waits on log files
 * until the refusal is recorded, checking that the form stays and the driver is not put to work.
 * The second test checks that, without prior authorisation, the consent checkbox enables and
 * disables the verify button.
 */
package com.torsavio.module.business.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.bralevex.library.face.FaceIDManager
import com.bralevex.library.util.storage.SPUtil
import com.megvii.liveness.DetectResultHandler
import com.megvii.lv5.sdk.loading.LoadingActivity
import com.talrivan.driver.BackendApp
import com.torsavio.module.basecommon.event.FaceVerifyEvent
import com.torsavio.module.business.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.faceid.LicenceServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class FaceVerifyActTest {
    private val app = RuntimeEnvironment.getApplication()
    private val licence = LicenceServer()
    /**
     * FaceVerifyEvents posted while this test is registered; only the first test registers, and it
     * does so before opening the screen.
     */
    private val events = mutableListOf<FaceVerifyEvent>()

    @Subscribe
    fun onFaceVerify(event: FaceVerifyEvent) {
        events.add(event)
    }

    @After
    fun tearDown() {
        // Stops this test's licence server; JUnit builds a new instance, and so a new server, for
        // each test.
        licence.stop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Opens the screen through the full create-start-resume cycle, with TTS on and the given
     * authorisation flag passed as intent extras.
     */
    private fun open(faceAuthorized: Boolean) = Robolectric.buildActivity(
        FaceVerifyAct::class.java,
        Intent(app, FaceVerifyAct::class.java).putExtra("useTts", true).putExtra("faceAuthorized", faceAuthorized)
    ).setup().get()

    /**
     * Polls for up to ten seconds, draining the main looper every 20 ms so posted callbacks run.
     * On timeout it returns quietly, leaving the following assertion to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun verifyEndsInTheLicenceRefusalAndTheDriverStaysOffline() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true)
        // Gives the package a signing certificate, so code that reads the app's signatures finds
        // one.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0a0b0c"))
        SPUtil.putString(FaceIDManager.KEY_FACE_ID_HOST, licence.url())
        EventBus.getDefault().register(this)
        val act = open(faceAuthorized = true)

        act.findViewById<Button>(R.id.btn_verify).performClick()
        var started: Intent? = null
        // Robolectric records the SDK launch instead of starting it, so the test waits for the
        // intent and then builds that activity itself.
        waitFor { shadowOf(act).nextStartedActivity?.also { started = it } != null }
        assertEquals(LoadingActivity::class.java.name, started!!.component?.className)
        // the SDK runs on the token the backend handed out
        assertNotNull(BackendApp.driver.faceBizToken)
        assertEquals(BackendApp.driver.faceBizToken, DetectResultHandler.InstanceHolder.instance.bizToken)

        val loading = Robolectric.buildActivity(LoadingActivity::class.java, started).setup().get()
        val log = File(app.filesDir, "log")
        // Waits until some file under the app's log directory records code 1004.
        waitFor { log.listFiles()?.any { it.readText().contains("code：1004") } == true }
        assertTrue(loading.isFinishing)
        assertTrue(licence.refused.get() > 0)
        // reported as a failed check: the driver is back on the form, no result, nothing that starts work
        assertTrue(log.listFiles()!!.any { it.readText().contains("人脸校验失败code：1004") })
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.verify_layout).visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.res_layout).visibility)
        assertTrue(events.isEmpty())
        assertEquals(0, BackendApp.driver.workStatus)
    }

    @Test
    fun theConsentCheckboxGatesTheVerifyButton() {
        val act = open(faceAuthorized = false)
        val verify = act.findViewById<Button>(R.id.btn_verify)
        val consent = act.findViewById<CheckBox>(R.id.cb_protocol_stuff)
        assertEquals(View.VISIBLE, consent.visibility)
        assertFalse(verify.isEnabled)
        consent.performClick()
        assertTrue(verify.isEnabled)
        consent.performClick()
        assertFalse(verify.isEnabled)
    }
}
