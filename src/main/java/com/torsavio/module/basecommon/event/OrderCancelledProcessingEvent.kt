/*
 * Carries order number, message and status, each of which may be null.
 */
package com.torsavio.module.basecommon.event

class OrderCancelledProcessingEvent(val orderNo: String?, val message: String?, val status: Int?)
