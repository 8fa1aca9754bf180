/*
 * Keeps one process-wide location session: a lazily created singleton starts provider updates
 * whenever the health-rule live data emits. It caches, reports over TCP and saves each accepted
 * fix. It restarts the provider when fixes repeat, go stale or keep failing. Each provider result
 * passes through handleLocationCode, which sends successes to processLocation and failures to
 * onLocationFailed or a dialog in the foreground activity. The class is its own LifecycleOwner, so
 * destroy() disposes the periodic check and any pending delayed restart. Every path that cannot
 * proceed clears started, so a later start() tries again.
 */
package com.bralevex.library

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.torsavio.module.basecommon.R
import com.torsavio.module.basecommon.log.LogMessage
import com.torsavio.module.basecommon.log.ServerTimeLog
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.http.extens.async
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.location.common.util.LocationUtil
import com.bralevex.library.location.common.util.LogUtil
import com.bralevex.library.location.common.util.Logger
import com.bralevex.library.location.tencent.TLocationManager
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.permission.utils.ManuallyPermission
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.bralevex.library.util.device.RomUtil
import com.bralevex.venus.logserver.LogServer
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LocationHelper : LifecycleOwner {
    /**
     * Consecutive failures since the last successful fix; processLocation resets it, and the 21st
     * failure triggers a restart.
     */
    private var failureCount = 0
    /**
     * Consecutive fixes matching the cached one in latitude, longitude and location time; at the
     * requested 3000 ms interval, 61 repeats take about 3 minutes.
     */
    private var sameLocationCount = 0
    private val tag = "LocationHelper"
    /**
     * Set before updates are requested and cleared again when GPS is off, a permission is missing,
     * or the provider reports code -1, -2 or -3.
     */
    private var started = false
    private var periodicCheck: Disposable? = null
    private val lifecycleRegistry = LifecycleRegistry(this)

    companion object {
        // The default lazy is synchronized, so concurrent getInstance() calls share one instance.
        private val instance = lazy { LocationHelper() }

        fun getInstance() = instance.value
    }

    /**
     * Nothing is shown unless there is a foreground activity and all three strings resolve.
     */
    private fun showLocationPermissionDialog() {
        val context = ActivityLifecycleManager.getForegroundActivity()
        val hintStr = context?.getString(R.string.str_location_per_hint)
        val btnOk = context?.getString(R.string.btn_go_setting)
        val btnCancel = context?.getString(R.string.btn_cancel)
        if (context != null && hintStr != null && btnOk != null && btnCancel != null)
            DialogHelper.showConfirmDialog(
                context,
                hintStr,
                btnOk,
                btnCancel,
                {
                    //去开启定位权限
                    ManuallyPermission.gotoAppDetailSettingIntent(context)
                },
                {}
            )
    }

    class LocationLogger : Logger {
        /**
         * Discards every message passed in by the provider.
         */
        override fun write(msg: String) {
        }
    }

    init {
        // If the live data already holds a value, observeForever delivers it at once, so start()
        // can run before create() below.
        PreferenceHolder.getInstance().healthRuleLiveData.observeForever {
            start(it)
        }
        create()
    }

    private fun checkLocationExpiry() {
        val location = DriverSessionCache.getInstance().location
        // A cached fix more than 60000 ms (1 minute) behind the device clock, which stamps its
        // device time, counts as stale and forces a restart.
        if (location != null && System.currentTimeMillis() - location.getDeviceTime() > 60000
        ) {
            LogUtil.write("LocationHelper#重启定位服务 MAX_LOCATION_TIME")
            restartLocation()
        }
    }

    /**
     * Same staleness test with a caller-chosen limit in ms; with 10000, a cached fix more than 10
     * s old restarts the provider.
     */
    fun checkLocationExpiry(MAX_LOCATION_TIME: Long) {
        val location = DriverSessionCache.getInstance().location
        if (location != null && System.currentTimeMillis() - location.getDeviceTime() > MAX_LOCATION_TIME
        ) {
            LogUtil.write("LocationHelper#重启定位服务 10000L ")
            restartLocation()
        }
    }

    fun destroy() {
        // ON_DESTROY comes first so streams bound to this lifecycle, the periodic check and a
        // pending restart, are disposed before the provider stops.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        stopLocation()
        started = false
    }

    fun create() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    @Synchronized
    fun start(isDriving: Boolean = false) {
        // A non-driving call while already started is ignored; start(true) always requests updates
        // again, even when started.
        if (started && !isDriving) return
        started = true
        requestLocationUpdates(isDriving)
        startPeriodicCheck()
    }

    private fun startPeriodicCheck() {
        // Runs every minute; it compares against the 1-minute limit in checkLocationExpiry(). One
        // check runs at a time; destroy() ends it, so a later start() begins a new one.
        if (periodicCheck?.isDisposed == false) return
        periodicCheck = Observable.interval(1, TimeUnit.MINUTES).async().bindLifecycle(this, Lifecycle.Event.ON_DESTROY).subscribe {
            checkLocationExpiry()
        }
    }

    private fun requestLocationUpdates(isDriving: Boolean = false) {
        // The elvis applies only to the else branch: driving always uses the application context,
        // otherwise the foreground activity if there is one.
        val context =
            if (isDriving) BaseApplication.appContext else ActivityLifecycleManager.getForegroundActivity()
                ?: BaseApplication.appContext
        // The application context is captured for the Huawei callback.
        val appContext = context.applicationContext
        if (!LocationUtil.gpsIsOpen(context)) {
            started = false
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Missing permissions are not requested here; the method just aborts and leaves
            // started false.
            val requestList = LocationUtil.setupPermissions(false)
            requestList.forEach {
                if (context.checkCallingOrSelfPermission(it) != PackageManager.PERMISSION_GRANTED) {
                    started = false
                    return
                }
            }
        }
        TLocationManager.getInstance(context)
            .mockEnable(false)
            .setLogger(LocationLogger())
            .requestLocationInterval(3000, 100, null) {
                onLocationChanged {
                    code, location ->
                        handleLocationCode(code, location, appContext)
                }
            }
    }

    private fun processLocation(venusLocation: VenusLocation) {
        // Any success ends the failure streak, even if the fix is then dropped.
        failureCount = 0
        val oldLocation = DriverSessionCache.getInstance().location
        if (oldLocation != null) {
            // Fixes whose device time is under 2000 ms after the cached one are dropped entirely.
            // A cached fix at 10000 and a new one at 11500 is ignored, while one at 13000 goes on
            // to the stillness check.
            if (venusLocation.getDeviceTime() - oldLocation.getDeviceTime() < 2000) {
                return
            }
            //判断定位是否静止
            if (venusLocation.getLatitude() == oldLocation.getLatitude() && venusLocation.getLongitude() == oldLocation.getLongitude()
                && venusLocation.getLocationTime() == oldLocation.getLocationTime()
            ) {
                sameLocationCount++
            } else {
                sameLocationCount = 0
            }
            // The 61st repeat is neither cached nor reported, and the counter starts over.
            if (sameLocationCount > 60) {//3分钟重启
                restartLocation()
                sameLocationCount = 0
                return
            }
        }
        try {
            // A failure to build the mark is swallowed, so the fix is still cached and reported,
            // just without a mark.
            venusLocation.mark = LocationMarker.createMark(venusLocation)
        }catch (e: java.lang.Exception){
        }
        // The session cache is updated before the TCP report and the saved record.
        DriverSessionCache.getInstance().location = venusLocation
        TcpUtil.instance.reportLocation(venusLocation)
        //保存最后一个定位
        PreferenceHolder.getInstance().locationRecord.saveLocation(venusLocation)
    }

    private fun stopLocation() {
        LogUtil.write("LocationHelper#stopLocation")
        TLocationManager.getInstance(BaseApplication.appContext).stopLocation()
    }

    //重启定位服务
    fun restartLocation() {
        // The provider stops at once and resumes after 3 s with isDriving false. Because the delay
        // is bound to ON_DESTROY, a destroy() in between cancels the resume.
        LogUtil.write("LocationHelper#restartLocation")
        stopLocation()
        Observable.just(1).delay(3, TimeUnit.SECONDS)
            .async()
            .bindLifecycle(this, Lifecycle.Event.ON_DESTROY)
            .subscribe {
                requestLocationUpdates()
            }
    }

    private fun showOpenLocationDialog() {
        val context = ActivityLifecycleManager.getForegroundActivity()
        val hintStr = context?.getString(R.string.str_location_per_hint)
        val btnOk = context?.getString(R.string.btn_open)
        val btnCancel = context?.getString(R.string.btn_cancel)
        if(context != null && hintStr != null && btnOk != null && btnCancel != null) {
            DialogHelper.showConfirmDialog(context, hintStr, btnOk, btnCancel, {
                // The permission result callback is empty; nothing restarts updates here.
                PermissionManager.getInstance().requestPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    false
                ) {
                }
            }, {})
        }
    }

    private fun showGpsPermissionDialog() {
        val context = ActivityLifecycleManager.getForegroundActivity()
        val hintStr = context?.getString(R.string.str_gps_per_hint)
        val btnOk = context?.getString(R.string.btn_go_setting)
        val btnCancel = context?.getString(R.string.btn_cancel)
        if (context != null && hintStr != null && btnOk != null && btnCancel != null)
            DialogHelper.showConfirmDialog(
                context,
                hintStr,
                btnOk,
                btnCancel,
                {
                    //去开启定位服务
                    ManuallyPermission.gotoLocationSetting(context)
                },
                {}
            )
    }

    private fun onLocationFailed(errorCode: Int) {
        // errorCode is only logged; every code counts the same toward the restart threshold.
        com.bralevex.library.log.LogUtil.e(tag, "locationFail error = $errorCode")
        LogUtil.write("LocationHelper#locationFail@error = $errorCode")

        failureCount++
        if (failureCount > 20) {
            restartLocation()
            failureCount = 0
        }
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    private fun handleLocationCode(code: Int, location: VenusLocation?, appContext: Context) {
        Log.e("===", "code:$code location:$location")
        when (code) {
            0 -> { //成功
                // A code of 0 with a null location does nothing beyond the Huawei step below.
                location?.let { venusLocation ->
                    processLocation(venusLocation)
                    // If server time and device time differ by more than 1000 ms, the fix time is
                    // logged. For example, server 5000 and device 3500 differ by 1500 and are
                    // logged.
                    if (Math.abs(VenusTimeManager.INSTANCE.getServerTime() - System.currentTimeMillis()) > 1000) {
                        //写入日志
                        LogServer.write(
                            ServerTimeLog(VenusTimeManager.INSTANCE.timerConfig, venusLocation.locationTime)
                        )
                    }
                }
            }

            1 -> {
                LogServer.write(LogMessage("LocationHelper", "定位失败：code码：$code"))
                onLocationFailed(code)
            }

            -1 -> { //不能开启GPS
                showGpsPermissionDialog()
                started = false
            }

            -2 -> {
                showOpenLocationDialog()
                started = false
            }

            -3 -> { //未允许程序使用定位权限
                showLocationPermissionDialog()
                started = false
            }

            else -> { //其他异常
                LogServer.write(LogMessage("LocationHelper", "定位失败位置异常：错误码：$code"))
                onLocationFailed(code)
            }
        }
        // Runs after every result code, success or failure.
        if (RomUtil.isHuawei()) {
            HuaweiCompat.onLocationResult(appContext)
        }
    }
}
