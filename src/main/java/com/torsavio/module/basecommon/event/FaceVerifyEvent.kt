/*
 * Carries two flags, success and useTts, with no other state.
 */
package com.torsavio.module.basecommon.event

class FaceVerifyEvent(val success: Boolean, val useTts: Boolean)
