package com.bralevex.library

import com.bralevex.library.baselibrary.cache.UserCacheModel
import com.bralevex.library.http.util.VenusTimeManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Common headers of every API call: the driver session's token once logged in. Each answer's
 * Date header sets the server clock.
 */
class ApiInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header("Accept", "application/json")
        UserCacheModel.getInstance().getUser().token?.let { builder.header("token", it) }
        val response = chain.proceed(builder.build())
        response.headers.getDate("Date")?.let { VenusTimeManager.INSTANCE.sync(it.time) }
        return response
    }
}
