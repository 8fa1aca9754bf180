package com.torsavio.module.basecommon.tasks

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.recoder.AudioRecorderManager
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.event.OrderCancelledProcessingEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Keeps the in-trip recording to the orders in service: a recording left running for an order that
 * has ended stops when the home screen starts, and a cancelled order's recording stops at once.
 */
object AudioRecorderMonitor {

    fun initialize(api: LxApi, activity: Activity) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        val manager = AudioRecorderManager.getInstance()
        if (!manager.isRunning) return
        LxHttpUtil.exec(api.currentOrders(), activity as? LifecycleOwner, false,
            success = { order -> if (order?.orderNo == null || order.orderStatus !in 1..4) manager.stopRecorder(null) },
            failure = {},
            exception = {})
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderCancelled(event: OrderCancelledProcessingEvent) {
        AudioRecorderManager.getInstance().stopRecorder(event.orderNo)
    }

    fun stopRecording() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        val manager = AudioRecorderManager.getInstance()
        if (manager.isRunning) manager.stopRecorder(DriverSessionCache.getInstance().order?.orderNo)
    }
}
