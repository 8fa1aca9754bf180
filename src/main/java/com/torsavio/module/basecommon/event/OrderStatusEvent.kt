/*
 * Carries a start flag, a required order number and an optional order time.
 */
package com.torsavio.module.basecommon.event

class OrderStatusEvent(val isStart: Boolean, val orderNo: String, val orderTime: Long?)
