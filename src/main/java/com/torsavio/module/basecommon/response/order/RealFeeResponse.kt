package com.torsavio.module.basecommon.response.order

/**
 * 到达目的地后的实时车费（元）
 */
data class RealFeeResponse(val driverTotalAmount: String? = null)
