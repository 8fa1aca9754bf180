package com.bralevex.library

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Common headers of every API call.
 */
class ApiInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept", "application/json")
            .build()
        return chain.proceed(request)
    }
}
