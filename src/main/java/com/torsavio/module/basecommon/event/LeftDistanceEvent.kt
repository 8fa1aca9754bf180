package com.torsavio.module.basecommon.event

/**
 * 当前线路的剩余距离（米）与剩余时间（分钟）
 */
class LeftDistanceEvent(val distance: Int, val time: Int)
