/*
 * Carries an optional order number that defaults to null.
 */
package com.torsavio.module.basecommon.event

class OrderCancelEvent(val orderNo: String? = null)
