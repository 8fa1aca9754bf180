/*
 * Declares callbacks a map screen implements to receive navigation location updates, route
 * planning outcomes and view mode changes.
 */
package com.torsavio.module.basecommon.lifecycle

import com.torsavio.library.map.entity.NavRoute
import com.tencent.navix.api.model.NavLocationInfo

/**
 * 导航控制回调给地图页面
 */
interface LifecycleAware {
    /**
     * The location info may be null, so implementations must handle it.
     */
    fun onNavLocationInfoUpdate(locationInfo: NavLocationInfo?)

    fun onRoutePlanSuccess(routeList: MutableList<NavRoute>?)

    fun onRoutePlanFailed()

    /**
     * 偏航后重新算路成功
     */
    fun onDeviationRouteSuccess(routeList: MutableList<NavRoute>?)

    fun setOverallView(isOverall: Boolean)

    /**
     * 退出全程导航后
     */
    fun resetMapState()
}
