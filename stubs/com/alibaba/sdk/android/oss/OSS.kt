// Stand-in for the Aliyun OSS SDK's OSS interface: the one call the app makes.
package com.alibaba.sdk.android.oss

interface OSS {
    fun doesObjectExist(bucketName: String, objectKey: String): Boolean
}
