package com.torsavio.module.basecommon.event

/**
 * 请求订单地图按当前订单重新轻导航算路
 */
class RoutePlanEvent
