// Stand-in for the Tencent location SDK (not served): the update interval of a request.
package com.tencent.map.geolocation

class TencentLocationRequest private constructor() {
    var interval: Long = 5000L
        private set

    fun setInterval(intervalMs: Long): TencentLocationRequest = apply { interval = intervalMs }

    companion object {
        @JvmStatic
        fun create() = TencentLocationRequest()
    }
}
