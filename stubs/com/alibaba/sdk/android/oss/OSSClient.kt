// Stand-in for the Aliyun OSS SDK's OSSClient: asks the endpoint for an object (HEAD) and uploads one (PUT) with the STS token.
package com.alibaba.sdk.android.oss

import android.content.Context
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * The request carries only the STS token header and is not signed, whereas the real OSSClient
 * signs each request with the access key.
 */
class OSSClient(context: Context, private val endpoint: String, private val credentials: OSSStsTokenCredentialProvider) : OSS {
    private val client = OkHttpClient()

    override fun doesObjectExist(bucketName: String, objectKey: String): Boolean {
        val request = Request.Builder().head().url("${endpoint.trimEnd('/')}/$bucketName/$objectKey")
            .header("x-oss-security-token", credentials.securityToken).build()
        return client.newCall(request).execute().use { it.isSuccessful }
    }

    override fun putObject(bucketName: String, objectKey: String, uploadFilePath: String): Boolean {
        val request = Request.Builder().put(File(uploadFilePath).asRequestBody())
            .url("${endpoint.trimEnd('/')}/$bucketName/$objectKey")
            .header("x-oss-security-token", credentials.securityToken).build()
        return client.newCall(request).execute().use { it.isSuccessful }
    }
}
