package com.dorrenor.ordermodule.presenter.operate

import com.dorrenor.ordermodule.R

/**
 * 状态 2：已到达上车点，等待乘客上车
 */
class OrderStateWaiting : OrderState() {

    override val titleRes: Int = R.string.str_order_state_waiting

    override val textRes: Int = R.string.str_order_state_waiting_hint

    override fun showPassenger(): Boolean = true
}
