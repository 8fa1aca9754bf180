// Stand-in for the Tencent location SDK (not served): receives each fix or error.
package com.tencent.map.geolocation

interface TencentLocationListener {
    fun onLocationChanged(location: TencentLocation?, error: Int, reason: String)
}
