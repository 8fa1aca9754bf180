/*
 * Mutable drawing settings that default to fill colour 0, no bounds and a stroke width of 1.
 */
package com.torsavio.library.map.entity

/**
 * 多边形（区域围栏）的绘制参数
 */
class PolygonOptions {
    var fillColor: Int = 0
    var bounds: List<LatLon> = emptyList()
    var strokeWidth: Float = 1f
}
