package com.dorrenor.ordermodule

/**
 * 订单流鉴权的结果：通过时 onPass，不通过时 onError 带上原因
 */
interface InterceptorCallback {
    fun onPass()

    fun onError(msg: String)
}
