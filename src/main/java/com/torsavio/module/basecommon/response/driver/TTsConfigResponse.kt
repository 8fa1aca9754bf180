package com.torsavio.module.basecommon.response.driver

/**
 * 出车播报语：driverOut 普通出车，poeDriverOut 健康打卡规则开启时
 */
data class TTsConfigResponse(val driverOut: String? = null, val poeDriverOut: String? = null)
