package com.bralevex.library

import com.bralevex.library.baselibrary.http.HttpResult
import com.bralevex.library.location.common.entity.VenusLocation
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.request.CoordinateRequest
import com.torsavio.module.basecommon.request.RouteUploadRequest
import com.torsavio.module.basecommon.request.SendBillRequest
import io.reactivex.Single

/**
 * 服务中订单的接口（到达、接到乘客、到达目的地、账单、取消、轮询与线路上报），都以 Single 返回
 */
class OrderApi(private val lxApi: LxApi) {

    fun currentOrder() = lxApi.currentOrders().singleOrError()

    fun getOrderDetail(orderNo: String) = lxApi.getOrderDetail(orderNo)

    fun cancelOrder(orderNo: String) = lxApi.cancelOrder(orderNo)

    fun cancelOrderUnaccountable(orderNo: String) = lxApi.cancelOrderUnaccountable(orderNo)

    fun rejectOrder(orderNo: String) = lxApi.rejectOrder(orderNo)

    fun sendBill(req: SendBillRequest) = lxApi.sendBill(req)

    fun queryRelayOrder() = lxApi.orderWait()

    fun confirmArrival(loc: VenusLocation, orderNo: String?, flag: Int) =
        lxApi.confirmArrival(orderNo, flag, coordinate(loc))

    fun pickUpPassenger(loc: VenusLocation, orderNo: String) = lxApi.pickUpPassenger(orderNo, coordinate(loc))

    /** 状态 3 时滑动：到达目的地 */
    fun startTrip(loc: VenusLocation, orderNo: String?, flag: Int) =
        lxApi.arriveDestination(orderNo, flag, coordinate(loc))

    fun cancelRule(orderNo: String) = lxApi.cancelRule(orderNo)

    fun fetchStatusFlag(orderNo: String) = lxApi.fetchOrderStatus(orderNo)

    fun loadImPreview(orderNo: String, providerNo: String) = lxApi.loadImPreview(orderNo, providerNo)

    fun loadRealFee(orderNo: String) = lxApi.loadRealFee(orderNo)

    fun platformPayRequest(loc: VenusLocation, orderNo: String) = lxApi.platformPayRequest(orderNo, coordinate(loc))

    fun needPlatformPay(orderNo: String) = lxApi.needPlatformPay(orderNo)

    fun uploadPickupRoute(orderNo: String, pts: List<LatLon>?) = uploadRoute(orderNo, 1, listOfNotNull(pts))

    fun uploadNavRoute(orderNo: String, routes: List<NavRoute>?) =
        uploadRoute(orderNo, 2, routes.orEmpty().map { it.points.orEmpty().filterNotNull() })

    fun uploadModifyDestRoute(orderNo: String, pts: List<LatLon>?) = uploadRoute(orderNo, 3, listOfNotNull(pts))

    fun uploadRerouteRoute(orderNo: String, pts: List<LatLon>?, startTime: Long, count: Int) =
        lxApi.uploadRoute(RouteUploadRequest(orderNo, 4, listOfNotNull(pts), startTime, count))

    private fun uploadRoute(orderNo: String, type: Int, routes: List<List<LatLon>>): Single<HttpResult<Any>> =
        lxApi.uploadRoute(RouteUploadRequest(orderNo, type, routes))

    private fun coordinate(loc: VenusLocation) = CoordinateRequest(loc.longitude, loc.latitude, loc.aoiName)
}
