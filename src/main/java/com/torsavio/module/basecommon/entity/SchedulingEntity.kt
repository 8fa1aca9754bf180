package com.torsavio.module.basecommon.entity

/**
 * 混合调度（流量共享）协议状态：alertState 为 1 时出车前需弹出协议
 */
class SchedulingEntity(var alertState: Int? = null)
