package com.torsavio.module.basecommon.request

import com.torsavio.library.map.entity.LatLon

/**
 * 上报订单线路：type 1 接驾、2 送驾导航、3 修改目的地、4 偏航重算（startTime 为重算开始时间，count 为第几次）
 */
data class RouteUploadRequest(
    val orderNo: String,
    val type: Int,
    val routes: List<List<LatLon>>,
    val startTime: Long? = null,
    val count: Int? = null
)
