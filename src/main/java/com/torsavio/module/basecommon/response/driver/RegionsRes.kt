/*
 * Holds one region with its fence string and chosen flag, and derives a fill colour and a point
 * list from them.
 */
package com.torsavio.module.basecommon.response.driver

import com.torsavio.library.map.entity.LatLon

/**
 * 顺路区域：围栏为 "经度,纬度;经度,纬度;…"，chosenFlag 0 未选
 */
data class RegionsRes(
    val fenceId: Long = 0,
    val fenceName: String? = null,
    val fence: String? = null,
    var chosenFlag: Int = 0
) {
    /**
     * Any non-zero chosenFlag gives the chosen colour.
     */
    val fillColor: Int
        get() = if (chosenFlag != 0) CHOSEN_COLOR else UNCHOSEN_COLOR

    /**
     * Drops malformed or empty points, so "1,2;x,3;" gives one point with lon 1 and lat 2, and a
     * null fence gives an empty list.
     */
    fun parseFence(): List<LatLon> = fence.orEmpty().split(';').mapNotNull { point ->
        val lonLat = point.split(',')
        val lon = lonLat.getOrNull(0)?.trim()?.toDoubleOrNull()
        val lat = lonLat.getOrNull(1)?.trim()?.toDoubleOrNull()
        if (lon != null && lat != null) LatLon(lat, lon) else null
    }

    companion object {
        const val CHOSEN_COLOR = 0x661E6FD9
        const val UNCHOSEN_COLOR = 0x40777777
    }
}
