/*
 * Carries one client id string, which may be null.
 */
package com.torsavio.module.basecommon.event

class GetuiClientIdEvent(val clientId: String?)
