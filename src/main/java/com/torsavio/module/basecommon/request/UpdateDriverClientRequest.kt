package com.torsavio.module.basecommon.request

/**
 * 上报推送 clientId
 */
data class UpdateDriverClientRequest(val clientId: String)
