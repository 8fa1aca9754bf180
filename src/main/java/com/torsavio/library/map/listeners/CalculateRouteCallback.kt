/*
 * Route result callback: success gets a nullable route list, failure a nullable message.
 */
package com.torsavio.library.map.listeners

import com.torsavio.library.map.entity.NavRoute

/**
 * 算路结果
 */
interface CalculateRouteCallback {
    fun onCalculateRouteSuccess(list: List<NavRoute>?)

    fun onCalculateRouteFail(s: String?)
}
