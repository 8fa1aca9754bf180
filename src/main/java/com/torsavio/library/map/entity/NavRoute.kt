package com.torsavio.library.map.entity

/**
 * 规划出的一条线路
 *
 * @param distance 距离，单位米
 * @param time     时间，单位秒
 */
class NavRoute(val routeId: String?, val distance: Long, val time: Int, val points: List<LatLon?>?)
