// Stand-in for the Aliyun OSS SDK's STS credential provider: holds the temporary credentials.
package com.alibaba.sdk.android.oss.common.auth

class OSSStsTokenCredentialProvider(val accessKeyId: String, val secretKeyId: String, val securityToken: String)
