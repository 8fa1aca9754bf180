/*
 * A base for order map pages that are both IOrderFragment and WaitingLimitView. setWaitingLimit
 * goes straight to the subclass's onRouteSummary. lxApi is taken from the Koin scope the first
 * time it is used.
 */
package com.dorrenor.ordermodule.fragments

import com.dorrenor.ordermodule.contract.IOrderFragment
import com.dorrenor.ordermodule.contract.WaitingLimitView
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.base.BaseKoinFragment

/**
 * 订单地图页面的基类：持有 LxApi，接收订单详情与无责等待限制
 */
abstract class BaseMapFragment : BaseKoinFragment(), IOrderFragment, WaitingLimitView {

    val lxApi: LxApi by lazy { getKoinScope() }

    /**
     * 等待距离（米）与时长（分钟）交给地图控制，作为等待超限的判断依据
     */
    abstract fun onRouteSummary(leftDistance: Int, timeCost: Int)

    override fun setWaitingLimit(maxDistance: Int, maxTime: Int) = onRouteSummary(maxDistance, maxTime)

    companion object {
        /**
         * 按页面标签创建地图页面，未知标签返回 null
         */
        fun newInstance(tag: String): BaseMapFragment? = when (tag) {
            "OrderMapFragment" -> OrderMapFragment.newInstance()
            else -> null
        }
    }
}
