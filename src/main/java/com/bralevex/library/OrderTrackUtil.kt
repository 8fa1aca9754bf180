package com.bralevex.library

import com.bralevex.venus.logserver.LogServer
import com.torsavio.module.basecommon.log.LogMessage
import com.torsavio.module.basecommon.response.order.OrderDetail

/**
 * 记录司机在订单各步骤的操作：1 到达上车点、2 接到乘客、3 到达目的地
 */
object OrderTrackUtil {
    private const val TAG = "OrderTrack"

    fun report(detail: OrderDetail, step: Int) {
        LogServer.log(LogMessage(TAG, "订单${detail.orderNo} 状态${detail.orderStatus} 步骤$step"))
    }
}
