/*
 * Default no-op hooks for a map page: onRouteSummary passes its distance and time on to
 * updateLeftDistance. BusinessLogical decides from those values whether checking goes on.
 */
package com.dorrenor.ordermodule.contract

/**
 * 订单地图页面与地图控制之间的约定
 */
interface OrderMapContract {
    /**
     * 无责等待的限制：距离（米）与时长（分钟）
     */
    fun onRouteSummary(leftDistance: Int, timeCost: Int) = updateLeftDistance(leftDistance, timeCost)

    fun updateLeftDistance(distance: Int, time: Int) {}

    fun onMapRefresh() {}

    interface BusinessLogical {
        /**
         * 等待超时，返回是否继续检查
         */
        fun checkRouteLimit(distance: Int, timeCost: Int): Boolean
    }
}
