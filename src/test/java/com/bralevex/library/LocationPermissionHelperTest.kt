/*
 * Checks the order in which LocationPermissionHelper.requestLocationPermission walks a plain
 * Activity host through location access. If GPS is off, a dialog points to the location source
 * settings. Otherwise a PermissionActivity asks for LocationPermissionHelper.permissions, then a
 * second one asks for background location, and the success callback runs only after both are
 * granted. answer plays the user on the latest PermissionActivity, and settingsDialogOpens presses
 * the latest dialog's positive button and checks which settings action was started.
 */
package com.bralevex.library

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import com.bralevex.library.permission.PermissionActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LocationPermissionHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var succeeded = false

    private fun request() = LocationPermissionHelper.requestLocationPermission(host, false) { succeeded = true }

    /** Answers the permission screen the request opened; returns what it asked for. */
    private fun answer(grant: Boolean): List<String> {
        // The request starts PermissionActivity through the application, so its intent is taken
        // from the application shadow's queue of started activities.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, intent).setup().get()
        // lastRequestedPermission records the permissions the screen asked the system for,
        // together with the request code that the result must carry.
        val asked = shadowOf(screen).lastRequestedPermission
        // The system's own permission screen that the request opened.
        shadowOf(app).clearNextStartedActivities()
        // Permissions are granted before the result is delivered, so any permission check made
        // inside the callback sees them as granted.
        if (grant) shadowOf(app).grantPermissions(*asked.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same answer, all granted or all denied.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
        // Runs callbacks posted by the result, such as opening the next permission screen.
        ShadowLooper.idleMainLooper()
        return asked.requestedPermissions.toList()
    }

    private fun settingsDialogOpens(action: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(action, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun gpsFirstThenThePermissionsThenBackgroundLocation() {
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        // With GPS off, the request must show the location settings dialog.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        request()
        settingsDialogOpens(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        request()
        assertEquals(LocationPermissionHelper.permissions.toList(), answer(grant = true))
        // The first grant alone does not complete the request, because background location is
        // still to be asked.
        assertFalse(succeeded)
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), answer(grant = true))
        assertTrue(succeeded)
    }

    @Test
    fun aPermanentDenialSendsToTheAppSettings() {
        request()
        // A denial here does not reach the success callback; the dialog then leads to the app's
        // own details settings.
        answer(grant = false)
        assertFalse(succeeded)
        settingsDialogOpens(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    }
}
