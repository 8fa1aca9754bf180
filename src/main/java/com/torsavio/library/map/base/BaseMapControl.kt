/*
 * Contract for a map view: lifecycle calls, a map-loaded callback, view setup, polygons addressed
 * by the id addPolygon returns, and camera moves with animation and zoom.
 */
package com.torsavio.library.map.base

import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.PolygonOptions
import com.torsavio.library.map.listeners.OnMapLoadedCallback

/**
 * 地图控制
 */
interface BaseMapControl {
    fun onResume()
    fun onPause()
    fun onDestroy()

    fun registerMapLoadedCallback(callback: OnMapLoadedCallback)
    fun initMapView()

    /** @return 多边形 id */
    fun addPolygon(options: PolygonOptions): String?
    fun updatePolygon(id: String, options: PolygonOptions)

    fun moveMapToLocation(latLon: LatLon, animate: Boolean, zoom: Float)
}
