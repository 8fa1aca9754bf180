/*
 * Fetches remote settings through LxApi and stores them in app-wide singletons. updateSts and
 * loadConfig run through LxHttpUtil without a loading dialog and ignore failures and exceptions.
 * loadSts blocks the calling thread instead and returns null on any error.
 */
package com.torsavio.module.basecommon.config

import android.content.Context
import org.koin.core.instance.InstanceRequest
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.oss.OssServiceManager
import org.koin.core.parameter.emptyParameterDefinition
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.response.driver.StsResponse
import org.koin.standalone.StandAloneContext

/**
 * 远程配置与对象存储凭证（STS）的刷新
 */
object ConfigHelper {

    /**
     * A getter, so every use resolves LxApi from Koin again.
     */
    private val api: LxApi
        get() = StandAloneContext.koinContext.instanceRegistry.resolve(InstanceRequest("", LxApi::class, null, emptyParameterDefinition()))

    /** 取存储桶与临时凭证，成功后调用 onDone */
    fun updateSts(onDone: (() -> Unit)? = null) {
        LxHttpUtil.exec(api.getStsConfig(), null, showLoadingDialog = false, success = { sts ->
            sts?.let {
                // A null bucket name or endpoint is stored as an empty string.
                EnvConfigManager.ossBucketName = it.bucketName ?: ""
                EnvConfigManager.storageEndpoint = it.endpoint ?: ""
                // Runs after the bucket name and endpoint are stored, and receives the whole STS
                // response.
                OssServiceManager.getInstance().init(BaseApplication.getAppContext(), it)
                // Runs only when the response data is non-null; on null data, failure or exception
                // it is never called.
                onDone?.invoke()
            }
        }, failure = {}, exception = {})
    }

    /** 在调用线程上取 STS（后台线程用），失败为 null */
    fun loadSts(): StsResponse? = runCatching { api.getStsConfig().blockingFirst().data }.getOrNull()

    /** 取通用配置存入 CommonCacheModel */
    fun loadConfig(context: Context) {
        // A null config leaves the cache unchanged.
        LxHttpUtil.exec(api.getCommonConfig(), null, showLoadingDialog = false, success = { config ->
            config?.let { CommonCacheModel.getInstance().saveCommonConfig(it) }
        }, failure = {}, exception = {})
    }
}
