package com.torsavio.module.basecommon.request

/**
 * 取消接力单
 */
data class CancelRelayOrderRequest(val orderNo: String?)
