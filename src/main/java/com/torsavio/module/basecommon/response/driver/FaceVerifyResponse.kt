package com.torsavio.module.basecommon.response.driver

/**
 * 人脸核验结果
 */
data class FaceVerifyResponse(val passed: Boolean = false)
