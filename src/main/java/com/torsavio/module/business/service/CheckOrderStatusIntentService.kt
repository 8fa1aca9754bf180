package com.torsavio.module.business.service

import android.app.IntentService
import android.content.Intent
import com.bralevex.library.DriverSessionCache
import org.koin.core.instance.InstanceRequest
import com.bralevex.library.baselibrary.base.BaseApplication
import org.koin.core.parameter.emptyParameterDefinition
import com.bralevex.library.log.LogUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import org.greenrobot.eventbus.EventBus
import org.koin.standalone.StandAloneContext

/**
 * Once the TCP link is bound, checks the order the device holds against the server: an order that
 * ended while the link was down is reported as cancelled.
 */
class CheckOrderStatusIntentService : IntentService("CheckOrderStatus") {

    override fun onHandleIntent(intent: Intent?) {
        val cached = DriverSessionCache.getInstance().order ?: return
        val cachedNo = cached.orderNo ?: return
        val api = StandAloneContext.koinContext.instanceRegistry.resolve<LxApi>(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))
        val result = try {
            api.currentOrders().blockingFirst()
        } catch (e: Exception) {
            LogUtil.e(e)
            return
        }
        if (!result.isSuccess) return
        val current = result.data
        val sameOrder = current?.orderNo == cachedNo
        if (sameOrder && current?.orderStatus in 1..4) return
        // Another order, or none, on the server means the held order has ended; 9 stands for an
        // ended order whose status the server no longer gives.
        EventBus.getDefault().post(OrderCancelledEvent(cachedNo, null, if (sameOrder) current?.orderStatus else 9))
    }

    companion object {
        @JvmStatic
        fun start() {
            val context = BaseApplication.getAppContext()
            context.startService(Intent(context, CheckOrderStatusIntentService::class.java))
        }
    }
}
