/*
 * getBaseBuilder returns a fresh Builder whose setters each return the builder for chaining. build
 * reads the API host from EnvConfigManager at that moment and wraps a Retrofit that uses Moshi
 * conversion and RxJava2 call adapters. VenusHttpClient.instance then creates service proxies from
 * that Retrofit.
 */
package com.bralevex.library.http.base

import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.squareup.moshi.Moshi
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the OkHttp + Retrofit + Moshi client of the API host and creates its services.
 */
class VenusHttpClientHelper private constructor() {

    fun getBaseBuilder() = Builder()

    class Builder {
        private val okHttp = OkHttpClient.Builder()
        // A default Moshi is used unless setMoshi replaces it before build.
        private var moshi = Moshi.Builder().build()

        fun addInterceptor(interceptor: Interceptor) = apply { okHttp.addInterceptor(interceptor) }

        fun setDispatcherRequests(maxRequests: Int, maxRequestsPerHost: Int) = apply {
            // Each call installs a new Dispatcher, so only the last limits take effect.
            okHttp.dispatcher(Dispatcher().also {
                it.maxRequests = maxRequests
                it.maxRequestsPerHost = maxRequestsPerHost
            })
        }

        // All three values are in seconds; for example, 10 means ten seconds.
        fun setHttpTimeout(connect: Long, read: Long, write: Long) = apply {
            okHttp.connectTimeout(connect, TimeUnit.SECONDS).readTimeout(read, TimeUnit.SECONDS)
                .writeTimeout(write, TimeUnit.SECONDS)
        }

        fun setDns(dns: Dns) = apply { okHttp.dns(dns) }

        fun setMoshi(moshi: Moshi) = apply { this.moshi = moshi }

        // The base URL is fixed when build runs, so a later host change needs a new build.
        fun build() = VenusHttpClient(
            Retrofit.Builder()
                .baseUrl(EnvConfigManager.getApiHost())
                .client(okHttp.build())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        )
    }

    class VenusHttpClient(private val retrofit: Retrofit) {
        fun <T> instance(service: Class<T>): T = retrofit.create(service)
    }

    companion object {
        /**
         * One helper for the process, created on first access.
         */
        val instance by lazy { VenusHttpClientHelper() }
    }
}
