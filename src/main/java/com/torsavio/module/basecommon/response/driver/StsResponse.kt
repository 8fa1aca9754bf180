package com.torsavio.module.basecommon.response.driver

/**
 * 对象存储的访问配置：endpoint、桶名和临时凭证
 */
data class StsResponse(
    val endpoint: String? = null,
    val bucketName: String? = null,
    val accessKeyId: String? = null,
    val accessKeySecret: String? = null,
    val securityToken: String? = null
)
