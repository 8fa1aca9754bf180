package com.torsavio.module.basecommon.response.driver

/**
 * 服务端记录的出车状态：0 收车、1 出车、2 服务中（orderNo / orderStatus 为服务中的订单）
 */
data class DriverWorkStatusResponse(val status: Int? = null, val orderNo: String? = null, val orderStatus: Int? = null)
