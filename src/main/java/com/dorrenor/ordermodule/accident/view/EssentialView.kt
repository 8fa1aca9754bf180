/*
 * Shows an order's number, order time, start address and end address as labelled text lines.
 */
package com.dorrenor.ordermodule.accident.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.torsavio.module.basecommon.response.order.list.OrderItemBean

/**
 * The order's facts at the top of the accident form, one line each.
 */
class EssentialView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setOrderData(data: OrderItemBean?) {
        // Clearing first keeps repeat calls from stacking more lines. A null order still shows all
        // four labels, with empty values.
        removeAllViews()
        listOf(
            "订单号：" to data?.orderNo, "下单时间：" to data?.orderTime,
            "起点：" to data?.startAddr, "终点：" to data?.endAddr
        ).forEach { (label, value) ->
            addView(TextView(context).apply { text = label + value.orEmpty() })
        }
    }
}
