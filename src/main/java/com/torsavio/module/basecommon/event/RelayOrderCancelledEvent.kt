package com.torsavio.module.basecommon.event

/**
 * 推送 -117：连环派订单已取消
 */
class RelayOrderCancelledEvent(val orderNo: String)
