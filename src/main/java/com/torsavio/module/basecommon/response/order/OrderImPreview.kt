package com.torsavio.module.basecommon.response.order

/**
 * 订单页聊天入口：是否显示与未读条数
 */
data class OrderImPreview(val isShow: Boolean? = null, val unReadCount: Int = 0)
