package com.torsavio.module.basecommon.entity

import com.squareup.moshi.JsonClass

/**
 * 推送 -113：乘客虚拟号变更
 */
@JsonClass(generateAdapter = true)
data class UpdatePassengerPhoneEntity(val orderNo: String? = null, val passengerVirtualMobile: String? = null)
