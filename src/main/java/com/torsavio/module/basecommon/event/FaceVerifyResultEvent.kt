/*
 * A data class, so equal flags compare equal; useTts defaults to false.
 */
package com.torsavio.module.basecommon.event

data class FaceVerifyResultEvent(val passed: Boolean, val useTts: Boolean = false)
