package com.torsavio.library.map.entity

/**
 * 平行路信息
 */
class RoadInfo
