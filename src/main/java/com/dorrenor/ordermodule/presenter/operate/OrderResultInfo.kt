package com.dorrenor.ordermodule.presenter.operate

/**
 * 订单异常提示；finishOnDismiss 为 true 时关闭提示即退出订单页
 */
data class OrderResultInfo(val message: String, val finishOnDismiss: Boolean)
