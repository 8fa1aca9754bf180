/*
 * Runs the order-operation screen: it loads the driver's current order and its detail through
 * OrderApi, caches a summary in DriverSessionCache, and gives the detail to a processor chosen by
 * order status, which sets the bottom bar and the fragment to show. Each driver action (confirm
 * arrival, pick up, start trip, platform pay, send bill, cancel) sends one request through
 * LxHttpUtil.exec. Most successes reload the order through loadOrder, which again ends in
 * showOrderDetail. DriverSessionCache is the shared state: a cached order number replaces a passed
 * one, and its location must be present before any request that carries a position. The route
 * uploads send and forget, ignoring failures.
 */
package com.dorrenor.ordermodule.presenter.operate

import android.content.Context
import android.location.Location
import android.text.TextUtils
import androidx.activity.ComponentActivity
import com.google.gson.Gson
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.log.LogMessage
import com.torsavio.module.basecommon.request.SendBillRequest
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.response.order.isValid
import com.torsavio.module.basecommon.service.OrderService
import com.torsavio.module.basecommon.tcp.NettyMsgFactory
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.dorrenor.ordermodule.CompleteActivity
import com.dorrenor.ordermodule.OrderOperationActivity
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.REQUEST_FROM_ORDER_OPERATION
import com.dorrenor.ordermodule.VerifyPassengerPhoneActivity
import com.dorrenor.widget.toast.ToastUtil
import com.bralevex.library.DialogHelper
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.LocationHelper
import com.bralevex.library.OrderApi
import com.bralevex.library.OrderTrackUtil
import com.bralevex.library.baselibrary.http.HttpResult
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.baselibrary.utils.UmengUtil
import com.bralevex.library.http.entity.VenusApiException
import com.bralevex.library.http.entity.VenusHttpError
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.log.LogUtil
import com.bralevex.library.recoder.AudioRecorderManager
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.bralevex.library.util.storage.SPUtil
import com.bralevex.venus.logserver.LogServer
import io.reactivex.Single

/**
 * The activity may be null; many public methods then return early, but some success and error
 * callbacks dereference it with !!. orderOpContext supplies the per-status processors and defaults
 * to the shared OrderOpContext.instance.
 */
class OrderOperationPresenter(
    lxApi: LxApi,
    private val activity: OrderOperationActivity?,
    private val orderOpContext: OrderOpContext = OrderOpContext.instance
) {
    /**
     * Every network request in this presenter is built from this wrapper around lxApi.
     */
    private val orderApi = OrderApi(lxApi)

    /**
     * The route uploads share one guard: they need an activity, a non-empty order number and an
     * order in the session cache, or nothing is sent. A success is only logged, and errors and
     * exceptions are dropped.
     */
    fun uploadModifyDestRoute(orderNo: String?, navRoute: List<LatLon>?) {
        if (activity == null || TextUtils.isEmpty(orderNo)) {
            return
        }
        // Only the presence of a session order is checked here; the cached order itself is not
        // used.
        DriverSessionCache.getInstance().order ?: return
        LxHttpUtil.exec(
            orderApi.uploadModifyDestRoute(orderNo!!, navRoute),
            activity,
            showProgressDialog = false,
            success = { LogUtil.d(TAG, "uploadModifyDestNavRoute success") },
            error = {}, exception = {}
        )
    }

    /**
     * Same guard and silent failure handling as uploadModifyDestRoute, but this sends a list of
     * NavRoute instead of bare coordinates.
     */
    fun uploadNavRoute(orderNo: String?, navRoute: List<NavRoute>?) {
        if (activity == null || TextUtils.isEmpty(orderNo)) {
            return
        }
        DriverSessionCache.getInstance().order ?: return
        LxHttpUtil.exec(
            orderApi.uploadNavRoute(orderNo!!, navRoute),
            activity,
            showProgressDialog = false,
            success = { LogUtil.d(TAG, "uploadFirstNavRoute success") },
            error = {}, exception = {}
        )
    }

    /**
     * Same guard and silent failure handling as the other route uploads.
     */
    fun uploadPickupRoute(orderNo: String?, navRoute: List<LatLon>?) {
        if (activity == null || TextUtils.isEmpty(orderNo)) {
            return
        }
        DriverSessionCache.getInstance().order ?: return
        LxHttpUtil.exec(
            orderApi.uploadPickupRoute(orderNo!!, navRoute),
            activity,
            showProgressDialog = false,
            success = { LogUtil.d(TAG, "uploadReceptionNavRoute success") },
            error = {}, exception = {}
        )
    }

    /**
     * Delegates to fetchPlatformPay, which fires two independent requests.
     */
    fun requestPlatformPay(orderNo: String) {
        fetchPlatformPay(orderNo)
    }

    /**
     * Central render step: loadOrder ends here after every reload, so each action that reloads
     * also runs this method again.
     */
    fun showOrderDetail(orderDetail: OrderDetail) {
        // With no activity or an invalid detail, the driver is sent back to the main screen,
        // through an exit dialog on the foreground activity when there is one.
        if (activity == null || !isValid(orderDetail)) {
            val context = ActivityLifecycleManager.getForegroundActivity()
            if (context != null) {
                DialogHelper.showConfirmDialog(
                    context,
                    context.getString(R.string.str_order_info_error_and_finish),
                    context.getString(R.string.btn_exit)
                ) { JumpUtil.gotoMainActivity() }
            } else {
                JumpUtil.gotoMainActivity()
            }
            return
        }

        // cacheOrder runs before the status check. A null orderStatus makes cacheOrder throw
        // inside its try and log, so such data is logged twice and the screen is left as it is.
        cacheOrder(orderDetail)

        val orderStatus = orderDetail.orderStatus
        if (orderStatus == null) {
            logDebug("订单数据异常：" + Gson().toJson(orderDetail))
            return
        }

        // With no processor for this status, the method returns here, so the record-component and
        // cancel-rule steps below are also skipped.
        val processor = orderOpContext.getProcessor(activity.applicationContext, orderStatus) ?: return
        val result = processor.process(orderDetail)

        // A result status of 1 counts as success. The cast needs the processor to be an
        // OrderDetailProcessorImpl; any other implementation throws ClassCastException here.
        if (result.status == 1) {
            val nextState = (processor as OrderDetailProcessorImpl).bottomBarState()
            activity.updateBottomBar(nextState, orderDetail.isOneTimePrice)
            val nextStep = result.successResult
            if (nextStep != null) {
                activity.switchFragment(nextStep.pageTag, nextStep.detail)
            }
        } else {
            val resultInfo = result.resultInfo
            if (resultInfo != null) {
                activity.showOrderErrorDialog(resultInfo.message, resultInfo.finishOnDismiss, false)
            }
        }

        // Statuses 2 through 7 drop the record component. For example, status 1 keeps it and
        // status 8 keeps it.
        if (orderStatus in 2..7) {
            activity.removeRecordComponent()
        }

        // Statuses up to 2 fetch the cancel rule, so status 2 also passes the range check above
        // and runs both steps.
        if (orderStatus <= 2) {
            fetchCancelRule(orderDetail.orderNo)
        }
    }

    /**
     * Each callback is optional; when one is null, that outcome is ignored. The activity field is
     * passed as is, even when it is null.
     */
    fun fetchCurrentOrder(
        onSuccess: ((OrderEntity?) -> Unit)?,
        onError: ((VenusHttpError) -> Unit)?,
        onException: ((VenusApiException) -> Unit)?
    ) {
        LxHttpUtil.exec(
            orderApi.currentOrder(),
            activity,
            showProgressDialog = false,
            success = { if (onSuccess != null) onSuccess(it) },
            error = { if (onError != null) onError(it) },
            exception = { if (onException != null) onException(it) }
        )
    }

    /**
     * Reloads the order and renders it. With showDialog false, a failure shows a message instead
     * of a reload dialog.
     */
    fun loadOrder(orderId: String, showDialog: Boolean) {
        if (activity == null) {
            return
        }

        if (TextUtils.isEmpty(orderId)) {
            ToastUtil.show(activity.getString(R.string.str_order_info_error_and_finish))
            activity.finish()
            return
        }
        val order = DriverSessionCache.getInstance().order
        var finalOrderId = orderId
        // A differing cached order number wins. For example, orderId "A" with a cached "B"
        // requests the detail of "B". This is decided before any server fetch, so an order fetched
        // below does not change finalOrderId.
        if (!TextUtils.isEmpty(order?.orderNo) && order?.orderNo != orderId) {
            finalOrderId = order!!.orderNo!!
        }

        // Despite the helper's name, this asks LocationHelper to check location expiry against 10
        // × 1000 = 10 000 ms.
        setHttpTimeout()

        // With nothing cached, the current order is fetched from the server. Otherwise the cached
        // order is wrapped in a local HttpResult with code 200, so both paths share the flatMap
        // below.
        val preExecutor: Single<HttpResult<OrderEntity>> =
            if (DriverSessionCache.getInstance().order == null) {
                orderApi.currentOrder()
            } else {
                Single.just(HttpResult(200, "", DriverSessionCache.getInstance().order))
            }
        // A non-null order is stored in the session. If the session still holds no order, the
        // activity finishes and Single.never() is returned, so none of the exec callbacks below
        // ever run.
        val orderDetail = preExecutor.flatMap { orderEntityWrapper ->
            if (orderEntityWrapper.data != null) {
                DriverSessionCache.getInstance().acceptOrder(orderEntityWrapper.data!!)
            }
            if (DriverSessionCache.getInstance().order == null) {
                activity.finish()
                Single.never()
            } else {
                orderApi.getOrderDetail(finalOrderId)
            }
        }

        // A progress dialog is shown for the whole chain. A null detail is ignored. Errors and
        // exceptions are routed by showDialog to the reload dialog, with finalOrderId, or to a
        // plain message.
        LxHttpUtil.exec(
            orderDetail,
            activity,
            showProgressDialog = true,
            success = {
                if (it != null) {
                    showOrderDetail(it)
                }
            },
            error = {
                if (showDialog) {
                    activity.showReloadDialog(finalOrderId, it.msg)
                } else {
                    activity.showMessage(it.msg, true)
                }
            },
            exception = { error ->
                if (showDialog) {
                    activity.showReloadDialog(finalOrderId, error.msg)
                } else {
                    activity.showMessage(error.msg, true)
                }
            }
        )
    }

    /**
     * Uses the passed activity rather than the field, so it works when the field is null. A null
     * orderNo throws before any request is made. On success the driver goes online, recording for
     * this order stops and the main screen opens.
     */
    fun cancelOrder(activity: ComponentActivity, orderNo: String?) {
        LxHttpUtil.exec(
            orderApi.cancelOrder(orderNo!!),
            activity,
            success = {
                DriverSessionCache.getInstance().goOnline()
                AudioRecorderManager.getInstance().stopRecorder(orderNo)
                JumpUtil.gotoMainActivity()
            },
            error = { ToastUtil.show(it.msg, ToastUtil.TYPE_WARNING) },
            exception = { ToastUtil.show(it.msg, ToastUtil.TYPE_WARNING) }
        )
    }

    /**
     * A success does nothing here. Only a failure is shown, as a warning toast.
     */
    fun rejectOrder(activity: ComponentActivity, orderNo: String?) {
        LxHttpUtil.exec(
            orderApi.rejectOrder(orderNo!!),
            activity,
            success = {},
            error = { ToastUtil.show(it.msg, ToastUtil.TYPE_WARNING) },
            exception = { ToastUtil.show(it.msg, ToastUtil.TYPE_WARNING) }
        )
    }

    /**
     * 接驾等待超时后的无责取消，成功后与普通取消一样回到首页
     */
    fun cancelOrderUnaccountable(activity: ComponentActivity, orderNo: String) {
        LxHttpUtil.exec(
            orderApi.cancelOrderUnaccountable(orderNo),
            activity,
            success = {
                DriverSessionCache.getInstance().goOnline()
                AudioRecorderManager.getInstance().stopRecorder(orderNo)
                JumpUtil.gotoMainActivity()
            },
            error = { ToastUtil.show(it.msg, ToastUtil.TYPE_WARNING) },
            exception = { ToastUtil.show(it.msg, ToastUtil.TYPE_WARNING) }
        )
    }

    /**
     * 核对乘客手机尾号后：接到乘客，开始送驾
     */
    fun uploadDestination(orderNo: String) {
        // The request needs the cached driver location, so a missing fix only shows a message. A
        // success reloads the order without a dialog, and the activity field must be non-null
        // here.
        val location = DriverSessionCache.getInstance().location
        if (location == null) {
            activity!!.showMessage(activity.getString(R.string.str_location_error), true)
            return
        }
        LxHttpUtil.exec(
            orderApi.pickUpPassenger(location, orderNo),
            activity,
            showProgressDialog = true,
            success = { fetchOrderAfterPlatformPayRequest(orderNo) },
            error = { activity!!.showMessage(it.msg, true) },
            exception = { activity!!.showMessage(it.msg, true) }
        )
    }

    /**
     * Advances the order by one step, chosen by its current status. It is also re-entered from
     * handleApiError with flag set to 1.
     */
    fun executeNextStep(orderDetail: OrderDetail?) {
        if (activity == null) {
            logDebug("执行下一步操作失败，activity is null")
            return
        }

        // Both orderStatus and a non-empty orderStatusShow are required; otherwise the data is
        // logged and the activity retries loading.
        if (orderDetail?.orderStatus == null || TextUtils.isEmpty(orderDetail.orderStatusShow)) {
            logDebug("执行下一步操作失败，订单数据异常：" + Gson().toJson(orderDetail))
            activity.retryLoadOrder()
            return
        }

        when (orderDetail.orderStatus) {
            1 -> {
                // The order's flag goes with the request; handleApiError sets it to 1 before
                // running this step again.
                confirmArrival(orderDetail, orderDetail.flag)
                UmengUtil.stat(R.string.umeng_slide_passenger_arrival)
            }

            2 -> {
                // No server call is made at this step. It reports track step 2 and opens the
                // phone-number check, with REQUEST_FROM_ORDER_OPERATION as the request code.
                OrderTrackUtil.report(orderDetail, 2)
                VerifyPassengerPhoneActivity.start(
                    activity,
                    orderDetail.orderBelongTime,
                    orderDetail.passengerName,
                    orderDetail.orderNo,
                    REQUEST_FROM_ORDER_OPERATION
                )
                UmengUtil.stat(R.string.umeng_slide_passenger_pick)
            }

            3 -> {
                // Like status 1, this sends the order's flag, which a confirmed retry sets to 1.
                startTrip(orderDetail, orderDetail.flag)
                UmengUtil.stat(R.string.umeng_slide_passenger_destination)
            }

            4 -> {
                // This step is left wholly to the activity.
                activity.handleNextStep()
                UmengUtil.stat(R.string.umeng_slide_passenger_destination_nav)
            }

            else -> {
                // Any status outside 1 to 4 reloads the order instead of acting.
                activity.retryLoadOrder()
            }
        }
    }

    // Looks up a pending relay order first, then sends the bill with its order number if there is one
    fun checkRelayOrderAndSendBill(
        requestBean: SendBillRequest,
        orderDetail: OrderDetail?,
        driverTotalAmount: String?
    ) {
        // A failed or errored lookup still sends the bill, with no relay number, so the relay
        // query never blocks billing. A null result means there is no relay order.
        LxHttpUtil.exec(
            orderApi.queryRelayOrder(),
            activity,
            success = {
                if (it == null) {
                    sendBill(requestBean, orderDetail, driverTotalAmount, null)
                    return@exec
                }
                val relayOrderNo = it.orderNo
                val relayControl = RelayOrderViewControl.getInstance()
                relayControl.setHasRelayOrder(true)
                if (!relayControl.isAccepted()) {
                    // Spoken only when the relay control does not report the relay order as
                    // accepted; sendBill shows the same text as a toast under a matching check.
                    SpeechManager.speak("接力单接单成功，请关注后续行程", Scene.Application, 30)
                }
                sendBill(requestBean, orderDetail, driverTotalAmount, relayOrderNo)
            },
            error = { sendBill(requestBean, orderDetail, driverTotalAmount, null) },
            exception = { sendBill(requestBean, orderDetail, driverTotalAmount, null) }
        )
    }

    /**
     * Sends the bill and, on success, ends this screen by opening the completion screen.
     */
    private fun sendBill(
        requestBean: SendBillRequest,
        orderDetail: OrderDetail?,
        driverTotalAmount: String?,
        relayOrderNo: String?
    ) {
        UmengUtil.stat(R.string.umeng_click_rev_money)
        LxHttpUtil.exec(
            orderApi.sendBill(requestBean),
            activity,
            showProgressDialog = true,
            success = {
                DriverSessionCache.getInstance().setUnknownInitiativeStatus()
                try {
                    // 播报
                    var text = activity!!.getString(R.string.send_bill)
                    // Only an advance of exactly 0 switches to the text with driverTotalAmount; a
                    // null advance keeps the default send_bill text.
                    if (orderDetail?.advance != null && orderDetail.advance == 0) {
                        text = activity.getString(
                            R.string.str_bill_were_sent_to_passengers,
                            driverTotalAmount
                        )
                    }
                    SpeechManager.speak(text, Scene.Application, 30)

                    // Needs both a non-empty relay number and an unaccepted relay order, the same
                    // acceptance check that gates the spoken line in checkRelayOrderAndSendBill.
                    if (!TextUtils.isEmpty(relayOrderNo) && !RelayOrderViewControl.getInstance()
                            .isAccepted()
                    ) {
                        ToastUtil.show("接力单接单成功，请关注后续行程")
                    }

                    // The steps run in order: start the completion screen, clear the stored order,
                    // then finish. If any step throws, such as orderNo!! on a null number, the
                    // catch still finishes the activity.
                    CompleteActivity.start(activity, requestBean.orderNo, relayOrderNo)
                    if (orderDetail != null) {
                        OrderService.clearOrder(orderDetail.orderNo!!)
                    }
                    activity.finish()
                } catch (e: Exception) {
                    activity?.finish()
                }
            },
            error = { activity!!.showMessage(it.msg, true) },
            exception = { activity!!.showMessage(it.msg, true) }
        )
    }

    /**
     * startTripFlag is sent with the request; handleApiError may retry with flag 1.
     */
    private fun startTrip(orderDetail: OrderDetail, startTripFlag: Int) {
        val driverLocation = DriverSessionCache.getInstance().location
        if (driverLocation == null) {
            activity!!.showMessage(activity.getString(R.string.str_location_error), true)
            return
        }
        // On success this sends a TCP status message, reloads the order, reports track step 3 and
        // sets a speech barrier for navigation. Exceptions go through handleApiError with the
        // trip_hint2 text.
        LxHttpUtil.exec(
            orderApi.startTrip(driverLocation, orderDetail.orderNo, startTripFlag),
            activity,
            showProgressDialog = true,
            success = {
                val context = activity!!.applicationContext
                sendStatusMessage(context)

                fetchOrderAfterPlatformPayRequest(orderDetail.orderNo)
                OrderTrackUtil.report(orderDetail, 3)
                SpeechManager.setBarrierForScene(Scene.Navigation)
            },
            error = { activity!!.showMessage(it.msg, true) },
            exception = { error -> handleApiError(orderDetail, error, activity!!.getString(R.string.trip_hint2)) }
        )
    }

    /**
     * Unlike the other location checks, the missing-location message here passes false as its
     * second argument.
     */
    private fun confirmArrival(orderDetail: OrderDetail, arriveWaitFlag: Int) {
        val location = DriverSessionCache.getInstance().location
        if (location == null) {
            activity!!.showMessage(activity.getString(R.string.str_location_error), false)
            return
        }
        // On success the server time is saved under ARRIVE_START before the reload, then track
        // step 1 is reported. Exceptions go through handleApiError with trip_hint1.
        LxHttpUtil.exec(
            orderApi.confirmArrival(location, orderDetail.orderNo, arriveWaitFlag),
            activity,
            showProgressDialog = true,
            success = {
                SPUtil.putLong(
                    "ARRIVE_START",
                    VenusTimeManager.INSTANCE.serverTime
                )
                fetchOrderAfterPlatformPayRequest(orderDetail.orderNo)

                OrderTrackUtil.report(orderDetail, 1)
            },
            error = { activity!!.showMessage(it.msg, true) },
            exception = { error -> handleApiError(orderDetail, error, activity!!.getString(R.string.trip_hint1)) })
    }

    /**
     * orderId must be non-null, and a success must carry a non-null rule or it!! throws. Failures
     * are ignored.
     */
    private fun fetchCancelRule(orderId: String?) {
        LxHttpUtil.exec(
            orderApi.cancelRule(orderId!!),
            activity,
            success = { activity!!.applyCancelRule(it!!) },
            error = {}, exception = {}
        )
    }

    fun fetchStatusFlag(orderId: String) {
        var realOrderNo = orderId
        if (activity == null || TextUtils.isEmpty(realOrderNo)) {
            return
        }
        // Nothing is requested when the session holds no order. A different cached order number
        // replaces `orderId`.
        val order = DriverSessionCache.getInstance().order
        if (order != null) {
            if (!TextUtils.isEmpty(order.orderNo) && order.orderNo != orderId) {
                realOrderNo = order.orderNo!!
            }
            // Failures pass null to refreshOrderStatus, so the activity gets a callback on every
            // outcome.
            LxHttpUtil.exec(
                orderApi.fetchStatusFlag(realOrderNo),
                activity,
                showProgressDialog = false,
                success = { activity.refreshOrderStatus(it) },
                error = { activity.refreshOrderStatus(null) },
                exception = { activity.refreshOrderStatus(null) }
            )
        }
    }

    /**
     * Only orderId is checked; fromType must also be non-null, and the activity field is
     * dereferenced on success.
     */
    fun loadImPreview(fromType: String?, orderId: String?) {
        if (TextUtils.isEmpty(orderId)) {
            return
        }
        LxHttpUtil.exec(
            orderApi.loadImPreview(fromType!!, orderId!!),
            activity, true,
            success = { activity!!.sendImPreview(it!!) },
            error = {},
            exception = {}
        )
    }

    /**
     * Only driverTotalAmount from the result is used, and a null result or a failure leaves the
     * price unchanged.
     */
    fun loadRealFee(orderId: String?) {
        LogUtil.i(TAG, "getPrice")
        if (activity == null) {
            return
        }
        if (TextUtils.isEmpty(orderId)) {
            return
        }
        LxHttpUtil.exec(
            orderApi.loadRealFee(orderId!!),
            activity,
            success = {
                if (it != null) {
                    activity.updatePrice(it.driverTotalAmount)
                }
            },
            error = {}, exception = {}
        )
    }

    /**
     * Same guard as the other route uploads; startTime and count go to the request unchanged.
     */
    fun uploadRerouteRoute(orderId: String?, navRoute: List<LatLon>?, startTime: Long, count: Int) {
        if (activity == null || TextUtils.isEmpty(orderId)) {
            return
        }
        DriverSessionCache.getInstance().order ?: return
        LxHttpUtil.exec(
            orderApi.uploadRerouteRoute(orderId!!, navRoute, startTime, count),
            activity,
            showProgressDialog = false,
            success = { LogUtil.d(TAG, "uploadRerouteDidRoute success") },
            error = {}, exception = {}
        )
    }

    /**
     * Returns when the session lacks an order or a location. It sets orderStatus to 4 on the
     * entity returned by the cache before building the message, then sends it over TCP.
     */
    private fun sendStatusMessage(context: Context) {
        val orderEntity = DriverSessionCache.getInstance().order
        val user = DriverSessionCache.getInstance().getUser()
        val driverLocation = DriverSessionCache.getInstance().location
        if (orderEntity == null || driverLocation == null) {
            return
        }
        orderEntity.orderStatus = 4
        val msg = NettyMsgFactory.createOnService(context, orderEntity, user, driverLocation)
        TcpUtil.instance.sendMessage(msg)
    }

    /**
     * The two requests below run independently; a failure of one does not stop the other.
     */
    private fun fetchPlatformPay(orderNo: String) {
        val location = DriverSessionCache.getInstance().location
        if (location == null) {
            activity!!.showMessage(activity.getString(R.string.str_location_error), false)
            return
        }
        LxHttpUtil.exec(
            orderApi.platformPayRequest(location, orderNo),
            activity,
            showProgressDialog = true,
            success = { fetchOrderAfterPlatformPayRequest(orderNo) },
            error = { activity!!.showMessage(it.msg, true) },
            exception = { activity!!.showMessage(it.msg, true) }
        )

        // scheduleSpeak gets true when the platform amount is below the planned total. For
        // example, amount 20 and planTotalAmount 35 give true, while 35 and 35 give false. If
        // either value is null, nothing is scheduled.
        LxHttpUtil.exec(
            orderApi.needPlatformPay(orderNo),
            activity,
            success = {
                val platformAmount = it?.amount
                val totalAmount = it?.planTotalAmount
                if (platformAmount != null && totalAmount != null) {
                    activity!!.scheduleSpeak(platformAmount < totalAmount)
                }
            },
            error = {},
            exception = {}
        )
    }

    /**
     * Every debug line goes to LogServer with true as its second argument.
     */
    private fun logDebug(msg: String) {
        LogServer.log(LogMessage(TAG, msg), true)
    }

    private fun setHttpTimeout() {
        LocationHelper.getInstance().checkLocationExpiry(10 * 1000L)
    }

    /**
     * Despite the name, this is the shared reload after any successful action: a non-null id goes
     * to loadOrder with showDialog false, so failures appear as messages.
     */
    private fun fetchOrderAfterPlatformPayRequest(orderId: String?) {
        if (orderId != null) {
            loadOrder(orderId, false)
        }
    }

    /**
     * Builds a minimal OrderEntity from five detail fields. A null orderNo, startAddr, endAddr or
     * orderStatus throws at its !!, the catch logs the detail, and the session order stays as it
     * was.
     */
    private fun cacheOrder(orderDetail: OrderDetail) {
        val originOrderEntity = OrderEntity()
        try {
            originOrderEntity.orderNo = orderDetail.orderNo!!
            originOrderEntity.distance = orderDetail.distance
            originOrderEntity.startAddr = orderDetail.startAddr!!
            originOrderEntity.endAddr = orderDetail.endAddr!!
            originOrderEntity.orderStatus = orderDetail.orderStatus!!
            DriverSessionCache.getInstance().acceptOrder(originOrderEntity)
        } catch (e: Exception) {
            logDebug("缓存订单异常订单数据：" + Gson().toJson(orderDetail))
        }
    }

    /**
     * Only code 1000019 gets a dialog. Confirm sets flag 1 and re-runs executeNextStep, which
     * resends the arrival or trip request with that flag, and cancel re-renders the same detail.
     * Any other code is shown as a message.
     */
    private fun handleApiError(orderDetail: OrderDetail, e: VenusApiException, message: String) {
        if (e.code == 1000019) {
            DialogHelper.showConfirmDialog(activity!!,
                message,
                activity.getString(R.string.confirm),
                activity.getString(R.string.cancel),
                {
                    orderDetail.flag = 1
                    executeNextStep(orderDetail)
                },
                { showOrderDetail(orderDetail) }
            )
        } else {
            activity!!.showMessage(e.msg, true)
        }
    }

    companion object {
        private const val TAG = "OrderOperationPresenter"

        /**
         * 根据经纬度计算距离
         */
        fun calculateDistance(
            srcLON: Double,
            srcLAT: Double,
            desLON: Double,
            desLAT: Double
        ): Double {
            // Parameters come longitude first, but Location.distanceBetween takes latitude first,
            // hence the swapped order. The first result element is the distance in meters.
            val results = FloatArray(1)
            Location.distanceBetween(srcLAT, srcLON, desLAT, desLON, results)
            return results[0].toDouble()
        }
    }
}
