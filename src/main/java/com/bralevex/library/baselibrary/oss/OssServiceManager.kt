/*
 * Keeps one Alibaba OSS client for the app, built from an STS response's endpoint and credentials,
 * with missing fields passed as empty strings. init replaces the client. The getter builds one
 * from the stored STS when none exists yet, and returns null when no STS is stored.
 */
package com.bralevex.library.baselibrary.oss

import android.content.Context
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.torsavio.module.basecommon.config.ConfigHelper
import com.torsavio.module.basecommon.response.driver.StsResponse

/**
 * 阿里云对象存储客户端，每次 STS 更新后重建
 */
class OssServiceManager private constructor() {
    /** A reader that comes before the first STS update (the home screen's video check) fetches one, with its bucket. */
    var mOss: OSS? = null
        get() = field ?: ConfigHelper.loadSts()?.let {
            // The bucket is set before the client is built, so a caller that gets the client here
            // also finds ossBucketName filled.
            EnvConfigManager.ossBucketName = it.bucketName ?: ""
            init(BaseApplication.getAppContext(), it)
            // init has just stored the client through the private setter, so this returns it.
            field
        }
        private set

    fun init(context: Context, sts: StsResponse) {
        mOss = OSSClient(
            context, sts.endpoint ?: "",
            OSSStsTokenCredentialProvider(sts.accessKeyId ?: "", sts.accessKeySecret ?: "", sts.securityToken ?: "")
        )
    }

    companion object {
        /**
         * Created on first use by a lazy delegate.
         */
        private val holder by lazy { OssServiceManager() }

        @JvmStatic
        fun getInstance(): OssServiceManager = holder
    }
}
