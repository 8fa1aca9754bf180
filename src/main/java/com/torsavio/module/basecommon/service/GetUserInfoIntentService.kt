/*
 * Fetches the driver profile again off the main thread and stores it in the session cache. refresh
 * starts the service from the application context. onHandleIntent then resolves the API from the
 * Koin registry, blocks for the first result and saves it only when the call succeeded and
 * returned data.
 */
package com.torsavio.module.basecommon.service

import android.app.IntentService
import android.content.Intent
import com.bralevex.library.DriverSessionCache
import org.koin.core.instance.InstanceRequest
import com.bralevex.library.baselibrary.base.BaseApplication
import org.koin.core.parameter.emptyParameterDefinition
import com.bralevex.library.log.LogUtil
import com.torsavio.module.basecommon.LxApi
import org.koin.standalone.StandAloneContext

/**
 * 重新获取司机信息并保存（TCP鉴权失败后）
 */
class GetUserInfoIntentService : IntentService("GetUserInfoIntentService") {

    companion object {
        fun refresh() {
            val context = BaseApplication.getAppContext()
            context.startService(Intent(context, GetUserInfoIntentService::class.java))
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        try {
            val api = StandAloneContext.koinContext.instanceRegistry
                .resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
            // Blocking is acceptable here because IntentService runs onHandleIntent on a worker
            // thread. blockingFirst rethrows a stream error, which the catch below logs.
            val result = api.getDriverInfo().blockingFirst()
            val user = result.data
            // A failed result or missing data leaves the cached user unchanged.
            if (result.isSuccess && user != null) {
                DriverSessionCache.getInstance().saveUser(user, false)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }
}
