// Stand-in for the Tencent COS SDK's CosXmlServiceConfig: the host the service talks to.
package com.tencent.cos.xml

class CosXmlServiceConfig private constructor(val host: String) {
    class Builder {
        private var host = ""
        fun setHost(host: String) = apply { this.host = host }
        fun builder() = CosXmlServiceConfig(host)
    }
}
