/*
 * Checks PermissionManager.requestPermission on a plain Activity. Permissions that are already
 * granted are left out of the PermissionActivity request. Each denial comes back paired with a
 * flag saying whether it is final. With the explain flag set, onExplain runs and no screen opens
 * until doNext is called for that permission. answer plays the user: it grants the listed
 * permissions, reports a result for each requested one, and requires the screen to finish.
 */
package com.bralevex.library.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val fine = Manifest.permission.ACCESS_FINE_LOCATION
    private val camera = Manifest.permission.CAMERA

    /** Answers the permission screen the request opened, granting [granted]; returns what it asked. */
    private fun answer(vararg granted: String): List<String> {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, intent).setup().get()
        val asked = shadowOf(screen).lastRequestedPermission.requestedPermissions
        shadowOf(app).grantPermissions(*granted)
        // A requested permission is reported as granted only if it appears in the granted list;
        // all others are denied.
        val results = IntArray(asked.size) {
            if (asked[it] in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        screen.onRequestPermissionsResult(0x70, asked, results)
        assertTrue(screen.isFinishing)
        return asked.toList()
    }

    @Test
    fun onlyMissingPermissionsAreAskedAndEachDenialSaysWhetherItIsFinal() {
        // Camera is granted beforehand, so the request must ask only for fine location.
        shadowOf(app).grantPermissions(camera)
        var denied: List<Pair<String, Boolean>>? = null
        PermissionManager.getInstance().requestPermission(host, arrayOf(fine, camera), false) { rb ->
            rb.onGranted { throw AssertionError("fine location was denied") }
            rb.onDenied { denied = it }
        }
        assertEquals(listOf(fine), answer())
        // No rationale after a denial: the system will not ask again.
        assertEquals(listOf(fine to true), denied)
    }

    @Test
    fun theExplanationHoldsTheRequestUntilDoNext() {
        var explained: String? = null
        var granted = false
        PermissionManager.getInstance().requestPermission(host, fine, true) {
            onExplain { _, permission -> explained = permission }
            onGranted { granted = true }
        }
        assertEquals(fine, explained)
        // While the explanation is pending, no permission screen has been started.
        assertNull(shadowOf(app).nextStartedActivity)

        PermissionManager.getInstance().doNext(fine)
        assertEquals(listOf(fine), answer(fine))
        assertTrue(granted)
    }
}
