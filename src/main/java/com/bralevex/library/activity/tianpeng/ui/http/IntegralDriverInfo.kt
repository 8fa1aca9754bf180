package com.bralevex.library.activity.tianpeng.ui.http

/**
 * 司机的积分信息与积分商城地址
 */
data class IntegralDriverInfo(val points: Long? = null, val pointsStoreUrl: String? = null)
