package com.dorrenor.ordermodule.presenter.operate

import com.torsavio.module.basecommon.response.order.OrderDetail

/**
 * 按订单状态处理订单详情：给出要展示的页面，或提示信息
 */
interface OrderDetailProcessor {
    fun process(orderDetail: OrderDetail): OrderProcessResult
}
