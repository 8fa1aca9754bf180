/*
 * Builds the NettyMsgEntity messages sent over TCP; each one is a type code plus a JSON string
 * body. The three location builders differ only in the work status they stamp and in whether they
 * attach an order, and all three go through createLocation. Order-status replies use their own
 * type and carry an order number and a code.
 */
package com.torsavio.module.basecommon.tcp

import android.content.Context
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.netty.data.NettyMsgEntity
import com.torsavio.module.basecommon.response.order.OrderEntity
import org.json.JSONObject

/**
 * TCP上报消息: 按出车状态的位置点, 以及派单的状态回复
 */
object NettyMsgFactory {

    const val TYPE_LOCATION = 1
    const val TYPE_ORDER_STATUS = 2

    fun createOnline(context: Context, user: UserEntity, location: VenusLocation) =
        createLocation(user, location, UserEntity.WorkStatus.ONLINE, null)

    fun createOffline(context: Context, user: UserEntity, location: VenusLocation) =
        createLocation(user, location, UserEntity.WorkStatus.OFFLINE, null)

    fun createOnService(context: Context, order: OrderEntity, user: UserEntity, location: VenusLocation) =
        createLocation(user, location, UserEntity.WorkStatus.ON_SERVICE, order)

    /**
     * The body is, for example, {"orderNo":"A1","code":3}, sent with TYPE_ORDER_STATUS.
     */
    fun createOrderStatusMsg(orderNo: String, code: Int) =
        NettyMsgEntity(TYPE_ORDER_STATUS, JSONObject().put("orderNo", orderNo).put("code", code).toString())

    private fun createLocation(
        user: UserEntity, location: VenusLocation, status: UserEntity.WorkStatus, order: OrderEntity?
    ): NettyMsgEntity {
        val body = JSONObject()
            .put("uid", user.uid)
            .put("workStatus", status.state)
            .put("lat", location.latitude)
            .put("lng", location.longitude)
            .put("locationTime", location.locationTime)
        // Only the on-service message carries orderNo and orderStatus; online and offline pass a
        // null order, so both keys are absent. A null orderNo is also left out, because JSONObject
        // drops null values.
        order?.let { body.put("orderNo", it.orderNo).put("orderStatus", it.orderStatus) }
        return NettyMsgEntity(TYPE_LOCATION, body.toString())
    }
}
