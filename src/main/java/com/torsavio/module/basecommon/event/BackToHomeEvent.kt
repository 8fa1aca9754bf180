/*
 * Carries no data; receivers act on its type alone.
 */
package com.torsavio.module.basecommon.event

class BackToHomeEvent
