package com.bralevex.library.appupdate

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import org.koin.core.instance.InstanceRequest
import com.bralevex.library.baselibrary.http.LxHttpUtil
import org.koin.core.parameter.emptyParameterDefinition
import com.bralevex.library.log.LogUtil
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.R
import com.torsavio.module.basecommon.response.driver.AppVersionResponse
import org.koin.standalone.StandAloneContext

/**
 * The app's update check: the latest version from the server, offered when newer than the
 * installed one and insisted on when forced. Updating opens the version's download address.
 */
class AppUpdate private constructor() {
    private var info: AppVersionResponse? = null

    /** The latest version as last fetched, or null before the first answer. */
    fun getAppUpdateInfo(): AppVersionResponse? = info

    /** Asks the server; a newer version is offered. [showLatest] toasts when there is none. */
    fun checkUpdate(activity: Activity, showLatest: Boolean) {
        fetch(activity) { latest -> offer(activity, latest, forcedOnly = false, showLatest = showLatest) }
    }

    /** Acts only on a newer forced version; [fromCache] uses the last answer when there is one. */
    fun checkForceUpdate(activity: Activity, showLatest: Boolean, fromCache: Boolean) {
        val cached = info
        if (fromCache && cached != null) {
            offer(activity, cached, forcedOnly = true, showLatest = showLatest)
        } else {
            fetch(activity) { latest -> offer(activity, latest, forcedOnly = true, showLatest = showLatest) }
        }
    }

    private fun fetch(activity: Activity, then: (AppVersionResponse) -> Unit) {
        val api = StandAloneContext.koinContext.instanceRegistry
            .resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
        LxHttpUtil.exec(api.getAppVersion(), null, success = { latest ->
            if (latest != null && !activity.isFinishing) {
                info = latest
                then(latest)
            }
        }, httpError = { LogUtil.e(TAG, "app version: ${it.msg}") }, apiError = { LogUtil.e(TAG, "app version: ${it.msg}") })
    }

    private fun offer(activity: Activity, latest: AppVersionResponse, forcedOnly: Boolean, showLatest: Boolean) {
        if (latest.versionCode <= installedVersion(activity) || (forcedOnly && !latest.forceUpdate)) {
            if (showLatest) ToastUtil.show(activity.getString(R.string.str_update_latest))
            return
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.str_update_title, latest.versionName ?: ""))
            .setMessage(latest.description)
            .setCancelable(!latest.forceUpdate)
            .setPositiveButton(R.string.str_update_now, null)
        if (!latest.forceUpdate) dialog.setNegativeButton(R.string.str_update_later, null)
        // The positive button is rebound so a forced update's dialog stays open.
        val shown = dialog.show()
        shown.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            latest.downloadUrl?.let { url -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            if (!latest.forceUpdate) shown.dismiss()
        }
    }

    private fun installedVersion(activity: Activity): Long {
        val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
        @Suppress("DEPRECATION")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
    }

    companion object {
        private const val TAG = "AppUpdate"
        private val update by lazy { AppUpdate() }

        @JvmStatic
        fun instance() = update
    }
}
