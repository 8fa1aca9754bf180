package com.bralevex.library.activity.tianpeng.ui.http

import com.bralevex.library.ApiDns
import com.bralevex.library.ApiInterceptor
import com.bralevex.library.http.base.VenusHttpClientHelper
import com.bralevex.library.util.json.MoshiFactory

/**
 * 积分接口，与 LxApi 同一服务地址与公共请求头
 */
class IntegralApiManager private constructor() {

    val integralApi: IntegralApi by lazy {
        VenusHttpClientHelper.instance.getBaseBuilder()
            .addInterceptor(ApiInterceptor())
            .setHttpTimeout(10L, 10L, 10L)
            .setDns(ApiDns.instance)
            .setMoshi(MoshiFactory.build())
            .build()
            .instance(IntegralApi::class.java)
    }

    companion object {
        val instance by lazy { IntegralApiManager() }
    }
}
