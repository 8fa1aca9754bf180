package com.torsavio.library.map.entity

/**
 * 经纬度坐标
 */
data class LatLon(val lat: Double, val lon: Double)
