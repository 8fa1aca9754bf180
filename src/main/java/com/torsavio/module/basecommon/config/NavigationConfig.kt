/*
 * Shared mutable state for launching external navigation; the start defaults to 0,0 and the end
 * coordinates to null.
 */
package com.torsavio.module.basecommon.config

/**
 * 拉起第三方导航的参数
 */
object NavigationConfig {
    var startLat: Double = 0.0
    var startLon: Double = 0.0
    var startPoiName: String? = null
    var endLat: Double? = null
    var endLon: Double? = null
    var endPoiName: String = ""
    var mode: Coordinate = Coordinate.GCJ02
}
