package com.torsavio.module.basecommon.event

import com.squareup.moshi.JsonClass

/**
 * 推送 -118：存储服务切换，cloudType 为 tencent 或 aliyun
 */
@JsonClass(generateAdapter = true)
data class StorageEvent(val cloudType: String? = null)
