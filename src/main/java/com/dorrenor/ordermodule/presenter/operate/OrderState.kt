package com.dorrenor.ordermodule.presenter.operate

import com.bralevex.venus.logserver.LogServer
import com.torsavio.module.basecommon.log.LogMessage

/**
 * 订单地图面板按订单状态的展示与点击：标题、友好提示（-1 为无）、目的地行、乘客信息
 */
abstract class OrderState {

    abstract val titleRes: Int

    abstract val textRes: Int

    open fun showDestination(): Boolean = false

    open fun showPassenger(): Boolean = false

    open fun destinationText(pair: Pair<String?, String?>?): CharSequence? = null

    fun onNavClick() = record("点击导航")

    fun onCallClick() = record("联系乘客")

    fun onToolbarMenuClick() = record("查看行程详情")

    private fun record(action: String) {
        LogServer.log(LogMessage(javaClass.simpleName, action))
    }

    companion object {
        /**
         * 按状态类名创建，未知名称返回 null
         */
        fun create(name: String): OrderState? = when (name) {
            "OrderStatePickUp" -> OrderStatePickUp()
            "OrderStateWaiting" -> OrderStateWaiting()
            "OrderStateDeliver" -> OrderStateDeliver()
            else -> null
        }
    }
}
