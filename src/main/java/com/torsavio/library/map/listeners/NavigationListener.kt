package com.torsavio.library.map.listeners

import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.RoadInfo

/**
 * 导航过程回调
 */
interface NavigationListener {
    fun onNavStart()

    fun onNavClose()

    fun onTtsCallback(text: String?)

    /**
     * @param distance 剩余距离，单位米
     * @param time     剩余时间，单位分钟
     */
    fun onLeftDistanceAndTime(distance: Int, time: Int)

    fun onArriveDestination()

    /**
     * @param type 1 全览，2 跟随
     */
    fun onZoomStatusChanged(type: Int)

    fun onParallelRoad(info: RoadInfo)

    /**
     * 缓存的当前位置，导航开始时尚未收到定位时使用
     */
    fun getCacheLatLon(): LatLon?
}
