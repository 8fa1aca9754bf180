package com.dorrenor.ordermodule.presenter.operate

import android.app.Activity
import android.content.Context
import com.dorrenor.ordermodule.R
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.module.basecommon.event.LeftDistanceEvent
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.bralevex.library.ViewClickBinder
import com.bralevex.library.baselibrary.utils.JumpUtil

/**
 * 订单地图页的辅助逻辑：剩余距离提示、导航起终点图标、联系乘客、行程详情、聊天入口
 */
class OrderPresenter(private val context: Context) {

    /**
     * 状态 1、2 提示到上车点，其余提示到目的地；距离为米，时间为分钟
     */
    fun getTipsText(order: OrderDetail, event: LeftDistanceEvent): String {
        val distance = if (event.distance < 1000) {
            context.getString(R.string.str_distance_meter, event.distance)
        } else {
            context.getString(R.string.str_distance_km, event.distance / 1000.0)
        }
        val res = if ((order.orderStatus ?: 1) <= 2) R.string.str_tips_to_pickup else R.string.str_tips_to_destination
        return context.getString(res, distance, event.time)
    }

    /**
     * 起点图标固定，终点图标在接驾阶段（状态 1、2）为上车点，其后为目的地
     */
    fun getNavImageRes(status: Int): Pair<Int, Int> {
        val end = if (status <= 2) R.drawable.ic_location_starting_point else R.drawable.ic_nav_destination
        return Pair(R.drawable.ic_nav_route_start, end)
    }

    fun callPassenger(activity: Activity, order: OrderDetail?) {
        ViewClickBinder.callPhone(activity, order?.passengerMobile)
    }

    fun showMenu(activity: Activity, order: OrderDetail?) {
        val orderNo = order?.orderNo ?: return
        JumpUtil.gotoPath("/order/detail", activity, extras = mapOf("ORDER_NO_EXTRA" to orderNo))
    }

    fun openIm(activity: Activity?, order: OrderDetail?) {
        val orderNo = order?.orderNo
        if (activity == null || orderNo.isNullOrEmpty()) {
            ToastUtil.show(context.getString(R.string.str_order_im_unavailable))
            return
        }
        JumpUtil.gotoPath("/order/im", activity, extras = mapOf("orderNo" to orderNo))
    }
}
