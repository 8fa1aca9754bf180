/*
 * isUseTencentCloud is true only for cloudType 1, so the default 0 and any unknown value count as
 * not Tencent.
 */
package com.bralevex.library.baselibrary.entity

/**
 * 远程通用配置；cloudType 1 为腾讯云存储，0 为阿里云存储
 */
class CommonConfig(
    var brandName: String? = null,
    var completeInfo: String? = null,
    var supportPhone: String? = null,
    var cloudType: Int = 0
) {
    val isUseTencentCloud: Boolean
        get() = cloudType == 1
}
