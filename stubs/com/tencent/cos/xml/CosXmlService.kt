// Stand-in for the Tencent COS SDK's CosXmlService: asks the storage host for an object (HEAD).
package com.tencent.cos.xml

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request

class CosXmlService(context: Context, private val config: CosXmlServiceConfig) {
    private val client = OkHttpClient()

    fun doesObjectExist(bucket: String, cosPath: String): Boolean {
        val request = Request.Builder().head().url("${config.host.trimEnd('/')}/$bucket/$cosPath").build()
        return client.newCall(request).execute().use { it.isSuccessful }
    }
}
