package com.bralevex.library

import com.torsavio.module.basecommon.response.driver.DriverWorkStatusResponse
import com.torsavio.module.basecommon.response.order.OrderEntity

/**
 * Turns the server's work status into the order being served, when state is restored.
 */
object OrderMapper {

    fun toOrderEntity(workStatus: DriverWorkStatusResponse): OrderEntity =
        OrderEntity(orderNo = workStatus.orderNo, orderStatus = workStatus.orderStatus ?: 0)
}
