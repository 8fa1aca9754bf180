package com.dorrenor.ordermodule.presenter.operate

import com.torsavio.module.basecommon.response.order.OrderDetail

/**
 * 订单详情处理结果：status 为 1 时展示 successResult 的页面，否则提示 resultInfo
 */
class OrderProcessResult private constructor(
    val status: Int,
    val successResult: SuccessResult<OrderDetail>?,
    val resultInfo: OrderResultInfo?
) {
    constructor(successResult: SuccessResult<OrderDetail>) : this(1, successResult, null)

    constructor(resultInfo: OrderResultInfo) : this(0, null, resultInfo)
}
