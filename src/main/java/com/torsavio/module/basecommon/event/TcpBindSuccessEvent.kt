/*
 * A marker event without fields; its class is the message.
 */
package com.torsavio.module.basecommon.event

class TcpBindSuccessEvent
