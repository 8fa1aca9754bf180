package com.bralevex.library

import com.torsavio.library.map.entity.LatLon

/**
 * 待规划线路的起点与终点
 */
data class RoutePair(val start: LatLon, val end: LatLon)
