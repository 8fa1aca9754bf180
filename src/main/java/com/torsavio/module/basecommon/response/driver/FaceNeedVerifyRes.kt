package com.torsavio.module.basecommon.response.driver

/**
 * 出车前是否需要人脸核验：处罚中只提示 msg；faceAuthorized 为已同意人脸授权
 */
data class FaceNeedVerifyRes(
    val inPenalty: Boolean = false,
    val msg: String? = null,
    val needVerify: Boolean = false,
    val faceAuthorized: Boolean = false
)
