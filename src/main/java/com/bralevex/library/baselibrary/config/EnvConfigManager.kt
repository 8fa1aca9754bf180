package com.bralevex.library.baselibrary.config

import com.bralevex.library.util.storage.SPUtil

/**
 * The hosts of the environment the app talks to, kept in the app's settings.
 */
object EnvConfigManager {
    const val KEY_API_HOST = "env_api_host"
    const val KEY_TCP_HOST = "env_tcp_host"
    const val KEY_TCP_PORT = "env_tcp_port"

    /** Bucket and endpoint of the object storage, as the last STS answer gave them. */
    var ossBucketName: String = ""
    var storageEndpoint: String = ""

    fun getApiHost(): String = SPUtil.getString(KEY_API_HOST) ?: "http://localhost/"

    fun getTcpHost(): String = SPUtil.getString(KEY_TCP_HOST) ?: "localhost"

    fun getTcpPort(): Int = SPUtil.getInt(KEY_TCP_PORT, 0)
}
