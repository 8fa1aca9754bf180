package com.torsavio.library.map.entity

/**
 * 经纬度坐标
 */
data class LatLon(val lat: Double, val lon: Double) {
    /**
     * 超出经纬度范围（含 NaN）或为 (0, 0) 的坐标无法算路
     */
    val isIllegal: Boolean
        get() = lat !in -90.0..90.0 || lon !in -180.0..180.0 || (lat == 0.0 && lon == 0.0)
}
