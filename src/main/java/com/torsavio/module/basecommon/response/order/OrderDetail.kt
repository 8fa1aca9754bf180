package com.torsavio.module.basecommon.response.order

/**
 * 服务中订单详情：orderStatus 1 待接驾、2 已到达上车点、3 行程中、4 到达目的地（待发账单），其后为已结束；
 * 经纬度为字符串，distance 为米，orderBelongTime 为毫秒时间戳；flag 为 1 时表示司机已确认继续操作
 */
data class OrderDetail(
    val orderNo: String? = null,
    val orderStatus: Int? = null,
    val orderStatusShow: String? = null,
    val orderBelongTime: String? = null,
    val providerNo: String? = null,
    val startLat: String? = null,
    val startLon: String? = null,
    val endLat: String? = null,
    val endLon: String? = null,
    val startAddr: String? = null,
    val endAddr: String? = null,
    val distance: String? = null,
    var flag: Int = 0,
    val passengerName: String? = null,
    var passengerMobile: String? = null,
    val isOneTimePrice: Boolean = false,
    val advance: Int? = null,
    val predictDistance: String? = null,
    val isModifyDestination: Boolean = false,
    val driverArriveTime: String? = null
)

/**
 * 订单详情可展示：须有订单号
 */
fun isValid(detail: OrderDetail): Boolean = !detail.orderNo.isNullOrEmpty()
