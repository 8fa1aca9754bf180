package com.bralevex.library.activity.tianpeng.ui.http

import com.bralevex.library.baselibrary.http.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * 积分（天鹏积分商城）接口
 */
interface IntegralApi {
    @GET("integral/driver/info")
    fun queryIntegralDriverInfo(): Observable<HttpResult<IntegralDriverInfo>>
}
