package com.torsavio.module.basecommon.response.driver

/**
 * 活体检测的 bizToken
 */
data class FaceTokenResponse(val bizToken: String? = null)
