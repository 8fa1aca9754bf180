package com.torsavio.module.basecommon.response.order.list

import java.io.Serializable

/**
 * 订单列表中的一单：订单号、下单时间、起点与终点
 */
data class OrderItemBean(
    val orderNo: String? = null,
    val orderTime: String? = null,
    val startAddr: String? = null,
    val endAddr: String? = null
) : Serializable
