/*
 * Holds one chat's order and provider numbers, with its input switch.
 */
package com.torsavio.module.basecommon.response.order

/**
 * 订单聊天详情：inputStatus 为 1 时可以输入（订单结束或取消后为 0）
 */
data class OrderImDetail(
    val orderNo: String? = null,
    val providerNo: String? = null,
    val inputStatus: Int? = null
) {
    /**
     * Null or any value other than 1 gives false.
     */
    fun enableInput(): Boolean = inputStatus == 1
}
