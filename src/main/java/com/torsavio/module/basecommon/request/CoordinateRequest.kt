package com.torsavio.module.basecommon.request

/**
 * 出车、收车时上报的位置
 */
data class CoordinateRequest(val longitude: Double?, val latitude: Double?, val address: String?)
