/*
 * Each time the owner reaches onStart, hands the context, order number and startTime to
 * AudioRecorderManager to start trip recording.
 */
package com.dorrenor.ordermodule.lifecycle

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.torsavio.module.basecommon.lifecycle.DefaultLifeCycleComponent
import com.bralevex.library.recoder.AudioRecorderManager

/**
 * 录音组件：页面开始时为该订单开始行程录音（已在录音或订单号为空时不变）
 */
class RecordComponent(
    private val context: Context,
    private val orderNo: String?,
    private val startTime: Long
) : DefaultLifeCycleComponent() {

    override fun onStart(owner: LifecycleOwner) {
        if (!orderNo.isNullOrEmpty()) {
            AudioRecorderManager.getInstance().startRecorder(context, orderNo, startTime)
        }
    }
}
