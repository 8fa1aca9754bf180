/*
 * On each start command, resolves LxApi from the Koin container and asks SuspendWindowManager to
 * show the floating window. The service stops itself if overlay permission is refused, and
 * destroying it removes the window.
 */
package com.torsavio.module.business.ui.window

import android.content.Intent
import androidx.lifecycle.LifecycleService
import com.bralevex.library.log.LogUtil
import com.torsavio.module.basecommon.LxApi
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext

/**
 * Shows the floating window while the app is in the background; started and stopped by
 * SuspendWindowManager.
 */
class WindowSuspendService : LifecycleService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        val api = StandAloneContext.koinContext.instanceRegistry
            .resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
        SuspendWindowManager.showWithPermission(this, api, object : SuspendWindowManager.PermissionCallback {
            override fun onPermissionDenied() {
                LogUtil.i("WindowSuspendService", "no overlay permission, no floating window")
                stopSelf()
            }
        })
        // START_NOT_STICKY: if the system kills the service, it is not restarted until something
        // starts it again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Removing the window here keeps it from outliving the service.
        SuspendWindowManager.removeWindow()
        super.onDestroy()
    }
}
