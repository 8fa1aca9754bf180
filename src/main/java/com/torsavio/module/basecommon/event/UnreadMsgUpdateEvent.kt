package com.torsavio.module.basecommon.event

/**
 * A stateless event whose only meaning comes from its class.
 */
class UnreadMsgUpdateEvent
