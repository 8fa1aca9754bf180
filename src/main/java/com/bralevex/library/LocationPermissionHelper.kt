/*
 * Runs the runtime-permission flow for location and related features on an Activity. The public
 * entry points requestLocationPermission and checkLocationPermission both check GPS first through
 * showGpsDialogIfClosed, and stop once a settings dialog is shown. On API 23 and above they pass a
 * permission set to PermissionManager. Grant callbacks store true in the city-location preference
 * and then run the success callback, while denials lead to settings dialogs, a spoken hint or a
 * recorder dialog. The activity-name arrays let callers skip screens where no prompt should
 * appear.
 */
package com.bralevex.library

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import com.torsavio.module.basecommon.R
import com.bralevex.library.baselibrary.utils.RouterUtil
import com.bralevex.library.location.common.util.LocationUtil
import com.bralevex.library.permission.PC
import com.bralevex.library.permission.PermissionActivity
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.permission.SinglePermissionExplainDialog
import com.bralevex.library.permission.utils.ManuallyPermission
import com.bralevex.library.recoder.ui.dialog.RecorderPermissionDialog
import com.bralevex.library.takephoto.TakePhotoActivity
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene

object LocationPermissionHelper {
    /**
     * The batch that requestLocationPermission asks for. Coarse location is the only entry here
     * with no branch of its own in the denial handling of requestPermissions.
     */
    private val LOCATION_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA
    )

    /**
     * Returns the same array instance as allPermissions, so a caller that writes into it changes
     * what later requests ask for.
     */
    val permissions: Array<String>
        get() = allPermissions

    private val allPermissions = LOCATION_PERMISSIONS

    /**
     * Kept out of the main batch. On Android 10 and above, requestPermissions asks for it in a
     * second request, and only after the batch has been granted.
     */
    val backgroundLocationPermission: String
        get() = Manifest.permission.ACCESS_BACKGROUND_LOCATION

    /**
     * Rebuilt on every read. Five router paths are resolved to the simple names of their
     * destination classes and then joined with permissionActivityNames, which gives seven names.
     * checkLocationPermission uses this through isRouteActivity and does nothing on those screens.
     */
    val routeActivityNames: Array<String>
        get() {
            val gotoActivityNames: Array<String> = arrayOf(
                RouterUtil.getPostcard("/login/mobile").destination.simpleName,
                RouterUtil.getPostcard("/login/code").destination.simpleName,
                RouterUtil.getPostcard("/login/register").destination.simpleName,
                RouterUtil.getPostcard("/app/splash").destination.simpleName,
                RouterUtil.getPostcard("/app/webview").destination.simpleName
            )
            return gotoActivityNames + permissionActivityNames
        }

    /**
     * Matching is by simpleName only, so a class with the same simple name in another package also
     * counts as a permission activity.
     */
    val permissionActivityNames: Array<String>
        get() {
            val permissionActivityNames: Array<String> = arrayOf(
                PermissionActivity::class.java.simpleName,
                TakePhotoActivity::class.java.simpleName
            )
            return permissionActivityNames
        }

    /**
     * If GPS is off, this returns without calling successFunction. The caller has to call it again
     * after the user turns GPS on. showRecorderDialog only changes how a RECORD_AUDIO denial is
     * handled.
     */
    fun requestLocationPermission(
        activity: Activity,
        showRecorderDialog: Boolean,
        successFunction: (() -> Unit)? = null
    ) {
        // The GPS check runs before any prompt, so the user is never asked for permissions while
        // location services are off.
        if (showGpsDialogIfClosed(activity)) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 there is no runtime request. This branch stores false in the preference
            // and then runs the callback at once.
            PreferenceHolder.getInstance().getLocationPreference().setCityLocationPermission(false)
            successFunction?.invoke()
        } else {
            requestPermissions(activity, allPermissions, showRecorderDialog, successFunction)
        }
    }

    private fun requestPermissions(
        activity: Activity, permissions: Array<String>, showRecorderDialog: Boolean, successFunction: (() -> Unit)?
    ) {
        PermissionManager.getInstance()
            .requestPermission(activity, permissions, true) { resultBuilder ->
                resultBuilder.onGranted {
                    // Android 10+ grants background location in a separate request
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // This second request makes success on Android 10 and above depend on
                        // background location as well. Denying it leaves successFunction uncalled,
                        // even though the batch itself was granted.
                        PermissionManager.getInstance()
                            .requestPermission(activity, backgroundLocationPermission) { resultBuilder ->
                                resultBuilder.onGranted {
                                    // The background permission is read again directly before the
                                    // preference is marked true.
                                    if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                        PreferenceHolder.getInstance().getLocationPreference()
                                            .setCityLocationPermission(true)
                                        successFunction?.invoke()
                                    }
                                }
                                // A background-location denial shows the settings dialog with no
                                // rationale check. It therefore appears on every denial.
                                resultBuilder.onDenied {
                                    DialogHelper.getSettingDialog(
                                        activity,
                                        activity.getString(R.string.str_location_per_hint),
                                        activity.getString(R.string.btn_go_setting),
                                        activity.getString(R.string.btn_cancel),
                                        { ManuallyPermission.gotoAppDetailSettingIntent(activity) },
                                        {}
                                    )
                                }
                            }
                    } else {
                        // Below Android 10, success depends only on fine location, which is
                        // confirmed here before the preference is set.
                        if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            PreferenceHolder.getInstance().getLocationPreference()
                                .setCityLocationPermission(true)
                            successFunction?.invoke()
                        }
                    }
                }

                // Each pair in the denied list carries the permission name in first. A dialog can
                // open for each denied permission, so several can stack up after one request.
                resultBuilder.onDenied { pc ->
                    pc.forEach {
                        when (it.first) {
                            Manifest.permission.ACCESS_FINE_LOCATION -> {
                                // When shouldShowRequestPermissionRationale returns false after a
                                // denial, Android will not ask again, so only the settings screen
                                // can restore the permission. When it returns true, nothing is
                                // shown.
                                if (!activity.shouldShowRequestPermissionRationale(it.first)) {
                                    DialogHelper.getSettingDialog(
                                        activity,
                                        activity.getString(R.string.str_location_per_hint),
                                        activity.getString(R.string.btn_go_setting),
                                        activity.getString(R.string.btn_cancel),
                                        { ManuallyPermission.gotoAppDetailSettingIntent(activity) },
                                        {}
                                    )
                                }
                            }
                            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                                if (!activity.shouldShowRequestPermissionRationale(it.first)) {
                                    DialogHelper.getSettingDialog(
                                        activity,
                                        activity.getString(R.string.str_storage_per_hint),
                                        activity.getString(R.string.btn_go_setting),
                                        activity.getString(R.string.btn_cancel),
                                        { ManuallyPermission.gotoAppDetailSettingIntent(activity) },
                                        {}
                                    )
                                }
                            }
                            // The spoken description plays on every audio denial, whatever the
                            // rationale state. The recorder dialog appears only if the caller
                            // asked for it.
                            Manifest.permission.RECORD_AUDIO -> {
                                val content = activity.getString(R.string.str_desc_of_recorder_permission)
                                SpeechManager.speak(content, Scene.Application)
                                if (showRecorderDialog) {
                                    RecorderPermissionDialog.Builder(activity)
                                        .setCanCancel(true)
                                        .setListener {
                                            ManuallyPermission.gotoAppDetailSettingIntent(activity)
                                        }
                                        .build().show()
                                }
                            }
                            Manifest.permission.CAMERA -> {
                                if (!activity.shouldShowRequestPermissionRationale(it.first)) {
                                    DialogHelper.getSettingDialog(
                                        activity,
                                        activity.getString(R.string.str_camera_per_hint),
                                        activity.getString(R.string.btn_go_setting),
                                        activity.getString(R.string.btn_cancel),
                                        { ManuallyPermission.gotoAppDetailSettingIntent(activity) },
                                        {}
                                    )
                                }
                            }
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION -> {
                                DialogHelper.getSettingDialog(
                                    activity,
                                    activity.getString(R.string.str_location_per_hint),
                                    activity.getString(R.string.btn_go_setting),
                                    activity.getString(R.string.btn_cancel),
                                    { ManuallyPermission.gotoAppDetailSettingIntent(activity) },
                                    {}
                                )
                            }
                        }
                    }
                }
            }
    }

    /**
     * checkLocationPermission calls this for the first permission still missing. Success always
     * checks fine location, not the requested permission. For example, if coarse location is
     * granted but fine is not, the callback does not run.
     */
    private fun requestSinglePermission(
        activity: Activity, permission: String, successFunction: (() -> Unit)?
    ) {
        PermissionManager.getInstance()
            .requestPermission(activity, permission, true) { resultBuilder ->
                resultBuilder.onGranted {
                    if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        PreferenceHolder.getInstance().getLocationPreference()
                            .setCityLocationPermission(true)
                        successFunction?.invoke()
                    }
                }

                resultBuilder.onDenied { pc ->
                    pc.forEach {
                        // Only a denial of the requested permission is handled. Any other entries
                        // in the list are ignored.
                        if (it.first == permission) {
                            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                                DialogHelper.getSettingDialog(
                                    activity,
                                    activity.getString(R.string.str_location_per_hint),
                                    activity.getString(R.string.btn_go_setting),
                                    activity.getString(R.string.btn_cancel),
                                    { ManuallyPermission.gotoAppDetailSettingIntent(activity) },
                                    {}
                                )
                            }
                        }
                    }
                }
                // The explanation dialog carries a fixed description. Confirming it calls
                // manager.doNext(pc) so the pending request continues. No cancel action is passed
                // here.
                resultBuilder.onExplain { manager, pc ->
                    SinglePermissionExplainDialog.show(
                        activity,
                        PC(
                            "",
                            "使用出车、热力图、导航等功能应用需知晓设备当前位置，请允许应用获取此设备的定位权限。"
                        ),
                        { manager.doNext(pc) }
                    )
                }
            }
    }

    /**
     * Returns true when GPS is off and the settings dialog has been shown, and callers treat true
     * as a signal to stop. The dialog opens the location settings rather than the app details.
     */
    private fun showGpsDialogIfClosed(activity: Activity): Boolean {
        if (!LocationUtil.gpsIsOpen(activity)) {
            DialogHelper.getSettingDialog(
                activity,
                activity.getString(R.string.str_gps_per_hint),
                activity.getString(R.string.btn_go_setting),
                activity.getString(R.string.btn_cancel),
                { ManuallyPermission.gotoLocationSetting(activity) },
                {}
            )
            return true
        }
        return false
    }

    /**
     * The class simple name is compared against the two permission activity names.
     */
    fun isPermissionActivity(activity: Activity): Boolean {
        return permissionActivityNames.contains(activity.javaClass.simpleName)
    }

    /**
     * Because routeActivityNames is rebuilt on each call, every check resolves the five router
     * paths again.
     */
    fun isRouteActivity(activity: Activity): Boolean {
        return routeActivityNames.contains(activity.javaClass.simpleName)
    }

    /**
     * A null activity or a route activity makes this return silently, without calling
     * successFunction. Only one missing permission is requested per call, in the order returned by
     * LocationUtil.setupPermissions(false).
     */
    fun checkLocationPermission(activity: Activity?, successFunction: (() -> Unit)?) {
        if (activity == null) return
        if (isRouteActivity(activity)) return
        if (showGpsDialogIfClosed(activity)) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = LocationUtil.setupPermissions(false)
            for (permission in permissions) {
                if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestSinglePermission(activity, permission, successFunction)
                    // Returning here keeps the code below from storing false and running the
                    // callback before the user has answered the prompt.
                    return
                }
            }
        }
        // This is reached when every permission from setupPermissions is already granted, or when
        // running below API 23. For example, with all permissions granted on API 30, the
        // preference becomes false and the callback runs.
        PreferenceHolder.getInstance().getLocationPreference().setCityLocationPermission(false)
        successFunction?.invoke()
    }
}
