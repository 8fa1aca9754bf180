package com.dorrenor.ordermodule.presenter.operate

import com.dorrenor.ordermodule.R

/**
 * 状态 3：行程中送乘客，无友好提示，目的地行显示终点地址
 */
class OrderStateDeliver : OrderState() {

    override val titleRes: Int = R.string.str_order_state_deliver

    override val textRes: Int = -1

    override fun showDestination(): Boolean = true

    override fun showPassenger(): Boolean = true

    override fun destinationText(pair: Pair<String?, String?>?): CharSequence? = pair?.second
}
