package com.bralevex.library.baselibrary.config

import com.bralevex.library.util.storage.SPUtil

/**
 * The hosts of the environment the app talks to, kept in the app's settings.
 */
object EnvConfigManager {
    const val KEY_API_HOST = "env_api_host"

    fun getApiHost(): String = SPUtil.getString(KEY_API_HOST) ?: "http://localhost/"
}
