/*
 * Carries no payload; subscribers match it by its type.
 */
package com.torsavio.module.basecommon.event

class WalletReceivedEvent
