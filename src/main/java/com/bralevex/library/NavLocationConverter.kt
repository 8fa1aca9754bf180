package com.bralevex.library

import com.bralevex.library.location.common.entity.VenusLocation
import com.tencent.navix.api.model.NavAdsorbedLocation

/**
 * 导航吸附后的位置转为上报用的定位
 */
object NavLocationConverter {
    fun convert(location: NavAdsorbedLocation): VenusLocation = VenusLocation().apply {
        latitude = location.latitude
        longitude = location.longitude
        // 导航位置的时间单位为秒
        locationTime = location.timestamp * 1000L
        deviceTime = System.currentTimeMillis()
    }
}
