/*
 * Ignores the order detail, clears the session's cached order, and returns a result wrapping the
 * stored message and error flag.
 */
package com.dorrenor.ordermodule.presenter.operate

import com.torsavio.module.basecommon.response.order.OrderDetail
import com.bralevex.library.DriverSessionCache

/**
 * Both values pass unchanged into every result.
 */
class OrderResultMessage(private val message: String, private val showError: Boolean): OrderDetailProcessor {
    override fun process(orderDetail: OrderDetail): OrderProcessResult {
        clearCachedOrder()
        return OrderProcessResult(OrderResultInfo(message, showError))
    }

    private fun clearCachedOrder() {
        DriverSessionCache.getInstance().clearOrder()
    }
}
