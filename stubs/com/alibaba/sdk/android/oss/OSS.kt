// Stand-in for the Aliyun OSS SDK's OSS interface: the calls the app makes.
package com.alibaba.sdk.android.oss

interface OSS {
    fun doesObjectExist(bucketName: String, objectKey: String): Boolean

    /** Uploads a local file as the object; true when the endpoint stored it. */
    fun putObject(bucketName: String, objectKey: String, uploadFilePath: String): Boolean
}
