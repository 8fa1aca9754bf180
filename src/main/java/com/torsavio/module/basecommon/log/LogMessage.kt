/*
 * Pairs a tag with a message; data class equality compares both.
 */
package com.torsavio.module.basecommon.log

data class LogMessage(val tag: String, val message: String)
