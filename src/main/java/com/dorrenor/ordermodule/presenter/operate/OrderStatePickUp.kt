package com.dorrenor.ordermodule.presenter.operate

import com.dorrenor.ordermodule.R

/**
 * 状态 1：前往上车点接乘客，目的地行显示上车地址
 */
class OrderStatePickUp : OrderState() {

    override val titleRes: Int = R.string.str_order_state_pick_up

    override val textRes: Int = R.string.str_order_state_pick_up_hint

    override fun showDestination(): Boolean = true

    override fun showPassenger(): Boolean = true

    override fun destinationText(pair: Pair<String?, String?>?): CharSequence? = pair?.first
}
