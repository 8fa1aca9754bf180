package com.dorrenor.ordermodule.contract

/**
 * 订单操作页面：加载或操作订单失败时的提示
 */
interface OrderOperationView {
    /** 提示消息，reset 时重新加载订单 */
    fun showMessage(msg: String?, reset: Boolean)

    /** 订单加载失败的重试对话框，msg 为空时显示默认文字 */
    fun showReloadDialog(orderId: String?, msg: String? = null)
}
