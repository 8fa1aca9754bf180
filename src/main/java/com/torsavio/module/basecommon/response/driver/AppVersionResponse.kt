package com.torsavio.module.basecommon.response.driver

/**
 * 最新版本；forceUpdate 为强制更新
 */
data class AppVersionResponse(
    val versionCode: Int = 0,
    val versionName: String? = null,
    val downloadUrl: String? = null,
    val description: String? = null,
    val forceUpdate: Boolean = false
)
