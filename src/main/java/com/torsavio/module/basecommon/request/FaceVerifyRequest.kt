package com.torsavio.module.basecommon.request

/**
 * 活体检测完成后由服务端核验的 bizToken
 */
data class FaceVerifyRequest(val bizToken: String)
