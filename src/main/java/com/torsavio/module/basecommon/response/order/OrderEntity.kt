/*
 * Holds one order in mutable fields that Moshi reads and writes through a generated adapter.
 * containsServiceFee is its only derived check.
 */
package com.torsavio.module.basecommon.response.order

import com.squareup.moshi.JsonClass

/**
 * 订单（推送与当前订单），distance 为米；serviceFee 为节假日服务费（分）
 */
@JsonClass(generateAdapter = true)
class OrderEntity(
    var orderNo: String? = null,
    var orderStatus: Int = 0,
    var driverNo: String? = null,
    var startAddr: String? = null,
    var endAddr: String? = null,
    var distance: String? = null,
    var time: Long? = null,
    var isOneTimePrice: Boolean = false,
    var isDeduct: Boolean = false,
    var serviceFee: Int? = null,
    var endLon: String? = null,
    var endLat: String? = null,
    var remainDistance: Int? = null,
    var remainTime: Int? = null
) {
    /**
     * A null fee counts as 0, so null, 0 or a negative value all give false; 500 gives true.
     */
    fun containsServiceFee(): Boolean = (serviceFee ?: 0) > 0
}
