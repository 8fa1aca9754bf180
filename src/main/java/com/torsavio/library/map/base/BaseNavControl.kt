/*
 * Contract for a navigation map: lifecycle calls, map and navigation setup, full and light
 * navigation, and route calculation reported through a callback. It also covers markers addressed
 * by returned ids, and road and traffic switches.
 */
package com.torsavio.library.map.base

import android.content.Context
import android.view.View
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.listeners.CalculateRouteCallback
import com.torsavio.library.map.listeners.NavigationListener
import com.torsavio.library.map.listeners.OnMapLoadedCallback

/**
 * 导航地图控制
 */
interface BaseNavControl {
    fun onCreate()
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()

    fun registerMapLoadedCallback(callback: OnMapLoadedCallback)
    fun initMapView()
    /**
     * The config is untyped, so each implementation defines what it accepts; the Boolean reports
     * whether setup succeeded.
     */
    fun initNavigation(config: Any?): Boolean
    fun setNavigationListener(listener: NavigationListener)

    fun startFullNavigation()
    fun exitFullNavigation()
    fun startLightNavigation()
    /**
     * Overload that picks a calculated route by its index and a nullable route id.
     */
    fun startLightNavigation(index: Int, routeId: String?)
    fun exitLightNavigation()

    /**
     * @param type 路线偏好
     */
    fun calculateRoute(start: LatLon, end: LatLon, waypoints: List<LatLon>?, type: Int, callback: CalculateRouteCallback)
    fun showRoute(show: Boolean)

    fun moveMapToLocation(latLon: LatLon, animate: Boolean)
    fun scaleToBestNavView(points: List<LatLon?>)

    /**
     * The returned id is what removeMarker, setMarkerAnchor and setMarkerVisible take; it may be
     * null.
     */
    fun addMarkerFromView(position: LatLon, view: View, tag: Any?): String?
    fun removeMarker(id: String)
    fun setMarkerAnchor(id: String, anchorX: Float, anchorY: Float)
    fun setMarkerVisible(id: String, visible: Boolean)

    /**
     * @param type 1 桥上，2 桥下
     */
    fun switchBridge(type: Int)

    /**
     * @param type 1 主路，2 辅路
     */
    fun switchMainRoad(type: Int)
    fun setTrafficEnabled(enable: Boolean)

    /**
     * @param which 0 起点，1 终点
     */
    fun setCustomNavImage(context: Context, resId: Int, which: Int, scale: Float)
}
