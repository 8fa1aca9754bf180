package com.dorrenor.ordermodule.presenter.operate

import android.content.Context
import com.dorrenor.ordermodule.R

/**
 * 按订单状态选择处理器：1~4 为服务中，5 已完成、9 已取消，其他状态视为异常
 */
class OrderOpContext {

    fun getProcessor(context: Context, orderStatus: Int): OrderDetailProcessor? = when (orderStatus) {
        in 1..4 -> OrderDetailProcessorImpl(context, orderStatus)
        5 -> OrderResultMessage(context.getString(R.string.str_order_finished), true)
        9 -> OrderResultMessage(context.getString(R.string.str_order_cancelled), true)
        else -> OrderResultMessage(context.getString(R.string.str_order_state_error), true)
    }

    companion object {
        val instance by lazy { OrderOpContext() }
    }
}
