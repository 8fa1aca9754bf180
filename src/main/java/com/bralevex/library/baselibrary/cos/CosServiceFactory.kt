/*
 * Creates a COS XML client whose host is read from EnvConfigManager.storageEndpoint at each call,
 * so a client made earlier keeps the host it was built with.
 */
package com.bralevex.library.baselibrary.cos

import android.content.Context
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig

/**
 * 腾讯云对象存储客户端，地址取自最近一次 STS 配置
 */
object CosServiceFactory {
    fun getCosXmlServiceByGetService(context: Context): CosXmlService =
        CosXmlService(context, CosXmlServiceConfig.Builder().setHost(EnvConfigManager.storageEndpoint).builder())
}
