package com.dorrenor.ordermodule.presenter.operate

import android.content.Context
import com.dorrenor.ordermodule.R
import com.torsavio.module.basecommon.response.order.OrderDetail

/**
 * 服务中订单（状态 1~4）的处理：1~3 展示地图页，4 展示发送账单页；底部滑动按钮文字随状态变化
 */
class OrderDetailProcessorImpl(private val context: Context, private val orderStatus: Int) : OrderDetailProcessor {

    override fun process(orderDetail: OrderDetail): OrderProcessResult {
        val pageTag = if (orderStatus == 4) "OrderSendBillFragment" else "OrderMapFragment"
        return OrderProcessResult(SuccessResult(pageTag, orderDetail))
    }

    fun bottomBarState(): BottomBarState {
        val textRes = when (orderStatus) {
            1 -> R.string.str_slide_arrive_start
            2 -> R.string.str_slide_passenger_on_board
            3 -> R.string.str_slide_arrive_end
            else -> R.string.str_slide_send_bill
        }
        return BottomBarState(context.getString(textRes), true)
    }
}
