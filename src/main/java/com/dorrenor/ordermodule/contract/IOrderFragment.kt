/*
 * Lets the order flow push the latest OrderDetail to the page it switches to.
 */
package com.dorrenor.ordermodule.contract

import com.torsavio.module.basecommon.response.order.OrderDetail

/**
 * 订单流中的页面（地图、发送账单），切换到该页面时收到最新的订单详情
 */
interface IOrderFragment {
    fun updateOrderDetail(detail: OrderDetail)
}
