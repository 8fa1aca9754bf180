/*
 * Runs the order-operation map screen: it takes order details, route-plan callbacks, navigation
 * location updates and EventBus events, and hands them to an OrderDetailView for the panel, an
 * OrderMapControl for map and navigation, and an OrderPresenter for texts and actions.
 * updateOrderDetail is the main entry point: it stores the detail, replans the route when the
 * status changes or the destination is modified, and records lastStatus, which later route
 * callbacks read to decide what to upload. planRoute clears routeReady, onRoutePlanSuccess sets
 * it, and startNavigation waits for it. onCreateView must run before anything else, because it
 * creates every lateinit controller.
 */
package com.dorrenor.ordermodule.fragments

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.module.basecommon.config.NavSettingConfig
import com.torsavio.module.basecommon.entity.UpdatePassengerPhoneEntity
import com.torsavio.module.basecommon.event.LeftDistanceEvent
import com.torsavio.module.basecommon.event.OrderStatusEvent
import com.torsavio.module.basecommon.event.RelayOrderEvent
import com.torsavio.module.basecommon.event.RoutePlanEvent
import com.torsavio.module.basecommon.extens.dpToPx
import com.torsavio.module.basecommon.extens.getNonNullContext
import com.torsavio.module.basecommon.lifecycle.LifecycleAware
import com.torsavio.module.basecommon.log.LogMessage
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderImPreview
import com.torsavio.module.basecommon.tcp.NettyMsgFactory
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.dorrenor.ordermodule.OrderOperationActivity
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.contract.OrderMapContract
import com.dorrenor.ordermodule.contract.WaitingLimitView
import com.dorrenor.ordermodule.lifecycle.EventBusComponent
import com.dorrenor.ordermodule.presenter.operate.OrderDetailView
import com.dorrenor.ordermodule.presenter.operate.OrderMapControl
import com.dorrenor.ordermodule.presenter.operate.OrderPresenter
import com.dorrenor.ordermodule.presenter.operate.RelayOrderViewControl
import com.dorrenor.widget.toast.ToastUtil
import com.tencent.navix.api.layer.NavigatorViewStub
import com.tencent.navix.api.model.NavLocationInfo
import com.bralevex.library.DialogHelper
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.NavLocationConverter
import com.bralevex.library.RoutePair
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.log.LogUtil
import com.bralevex.library.util.device.NetworkUtil
import com.bralevex.library.util.storage.SPUtil
import com.bralevex.venus.logserver.LogServer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderMapFragment : BaseMapFragment(), OrderDetailView.OrderDetailCallback,
    LifecycleAware, OrderMapContract, OrderMapContract.BusinessLogical {

    private lateinit var messageCountView: TextView
    private lateinit var messageIcon: ImageView

    /**
     * Binds the order to the panel and hides or shows content; it calls back into this fragment
     * through OrderDetailCallback.
     */
    private lateinit var viewStateControl: OrderDetailView
    /**
     * Owns the map and navigation; it is also added as a lifecycle observer, and it reports route
     * results back here through setNavListener.
     */
    private lateinit var mapStateControl: OrderMapControl

    /**
     * Always the same object as mapStateControl, so route summaries delegated here end up in the
     * map control.
     */
    private lateinit var businessControl: OrderMapContract
    /**
     * Null until setWaitingLimitListener is called; while null, checkRouteLimit returns false and
     * onRouteSummary does not hand this fragment to the map control.
     */
    private var routeCallback: WaitingLimitView.BusinessLogical? = null

    private var relayOrderControl: RelayOrderViewControl? = null

    private lateinit var presenter: OrderPresenter

    /**
     * Read once from the saved navigation settings in onCreateView; it stays false when no
     * settings object is stored.
     */
    private var autoOpenNavigation = false

    /**
     * Runs the delayed padding, route refresh and auto-open tasks; onDestroy drops every pending
     * one.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var orderDetail: OrderDetail? = null
    /**
     * Starts at -1, so the first updateOrderDetail always counts as a status change and plans a
     * route, and getMapPadding adds bottom padding.
     */
    private var lastStatus = -1
    /**
     * Bit set recording which statuses have already scheduled an auto-open; see updateNavFlags.
     */
    private var navFlags = 0
    /**
     * False from planRoute until onRoutePlanSuccess gets at least one route; startNavigation
     * replans instead of navigating while it is false.
     */
    private var routeReady = false
    /**
     * Set by the start-navigation click so that a pending auto-open does not start navigation a
     * second time.
     */
    private var navStartRequested = false
    /**
     * Makes the status-3 route upload in onRoutePlanSuccess happen only once.
     */
    private var routeReported = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.order_map_operation_fragment, container, false)
        val navStub = view.findViewById<NavigatorViewStub>(R.id.navigator_view_stub)

        // Falls back to the application context when the fragment has no activity, although the
        // map control below still needs requireActivity.
        val ctx: Context = activity ?: BaseApplication.appContext
        presenter = OrderPresenter(ctx)
        viewStateControl = OrderDetailView(ctx, view)
        relayOrderControl = RelayOrderViewControl.getInstance()
        relayOrderControl?.setView(view.findViewById<View>(R.id.relay_order_hint) as RelayOrderViewControl.RelayOrderView)
        viewStateControl.setCallback(this)
        // initNavigation runs before the navigation listener is attached, and both happen before
        // the control is added as a lifecycle observer.
        mapStateControl = OrderMapControl(requireActivity(), navStub).also {
            it.initNavigation()
        }.also { it.setNavListener(this) }

        businessControl = mapStateControl

        lifecycle.addObserver(mapStateControl)
        lifecycle.addObserver(EventBusComponent(this))
        val settingConfig =
            SPUtil.getObject("nav_setting_config", NavSettingConfig::class.java)
        autoOpenNavigation = settingConfig?.isAutoOpenNavigation ?: false

        messageIcon = view.findViewById(R.id.iv_message)
        messageCountView = view.findViewById(R.id.msg_count_tv)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending delayed task, so no padding, refresh or auto-open
        // runs after destruction.
        mainHandler.removeCallbacksAndMessages(null)
        // Clears the activity given to the relay control in onResume.
        relayOrderControl?.setActivity(null)
    }

    override fun onNavLocationInfoUpdate(locationInfo: NavLocationInfo?) {
        locationInfo?.let {
            it.mainRouteLocation?.let { mainRouteLocation ->
                val navAdsorbedLocation = mainRouteLocation.adsorbLocation ?: return
                val location = NavLocationConverter.convert(navAdsorbedLocation)
                val lastLocation = DriverSessionCache.getInstance().location ?: return
                // The navigation timestamp is multiplied by 1000 to match locationTime; e.g.
                // timestamp 100 gives 100000, and a cached locationTime of 97500 gives a
                // difference of 2500, so a message is sent.
                val isOutOfDate =
                    navAdsorbedLocation.timestamp * 1000L - lastLocation.locationTime >= 2000L
                if (isOutOfDate) {
                    // 导航位置比最近一次定位新2秒以上时上报
                    DriverSessionCache.getInstance().order?.let { order ->
                        NettyMsgFactory.createOnService(
                            requireContext(),
                            order,
                            DriverSessionCache.getInstance().getUser(),
                            location
                        ).apply {
                            // Sent only when the session holds an order; the cached driver
                            // location is not updated here.
                            TcpUtil.instance.sendMessage(this)
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPassengerPhoneChanged(updatePassengerPhoneEntity: UpdatePassengerPhoneEntity) {
        // The phone number changes only when the event's order matches both this fragment's detail
        // and the session's current order.
        if (updatePassengerPhoneEntity.orderNo == orderDetail?.orderNo && updatePassengerPhoneEntity.orderNo == DriverSessionCache.getInstance().order?.orderNo) {
            LogUtil.e("更新乘客手机号: ", updatePassengerPhoneEntity.passengerVirtualMobile)
            orderDetail?.passengerMobile = updatePassengerPhoneEntity.passengerVirtualMobile
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveRouteLine(leftDistanceEvent: LeftDistanceEvent) {
        // Events that arrive before the first order detail are ignored.
        val order = orderDetail ?: return
        viewStateControl.showTips(presenter.getTipsText(order, leftDistanceEvent))
        // 更新订单剩余距离
        DriverSessionCache.getInstance().updateOrderRemaining(
            leftDistanceEvent.distance,
            leftDistanceEvent.time,
            order.endLon,
            order.endLat
        )
    }

    override fun onResume() {
        super.onResume()
        relayOrderControl?.setActivity(activity)
    }

    /**
     * Without a threadMode, EventBus calls this on the posting thread; it requests light
     * navigation only when buildRoutePoints can produce both points.
     */
    @Subscribe
    fun onRoutePlanEvent(routePlanEvent: RoutePlanEvent) {
        buildRoutePoints(orderDetail)?.let {
            mapStateControl.requestLightNavigation(it.start, it.end)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveRelayOrder(orderStatusEvent: RelayOrderEvent) {
        relayOrderControl?.receiveRelayOrder(orderStatusEvent)
    }

    /**
     * Same name as the RelayOrderEvent handler; EventBus tells them apart by event type, and this
     * one passes order status changes to the relay control's cancel handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveRelayOrder(orderStatusEvent: OrderStatusEvent) {
        relayOrderControl?.onRelayCancelEvent(orderStatusEvent, lxApi)
    }

    fun setWaitingLimitListener(routeCallback: WaitingLimitView.BusinessLogical) {
        this@OrderMapFragment.routeCallback = routeCallback
    }

    /**
     * Serializes calls on this fragment.
     */
    @Synchronized
    override fun updateOrderDetail(detail: OrderDetail) {
        // Without a network connection the update is dropped silently and no state changes.
        if (!NetworkUtil.isNetworkAvailable(getNonNullContext())) return
        if (detail.orderStatus == null) {
            // A detail without a status closes the host activity, or opens the main screen when
            // the fragment is detached.
            activity?.finish() ?: JumpUtil.gotoMainActivity()
            return
        }
        orderDetail = detail
        val statusValue = detail.orderStatus ?: 1
        // Must be computed before lastStatus is assigned at the end; otherwise the comparison
        // would always see the new value.
        val statusChanged = isStatusChanged(statusValue)

        viewStateControl.bindOrder(detail)
        mapStateControl.setStatus(statusValue)
        mapStateControl.setOrderNo(detail.orderNo)
        mapStateControl.setPredictDistance(detail.predictDistance)

        // A modified destination forces a replan even when the status is unchanged.
        if (statusChanged || detail.isModifyDestination) {
            planRoute(detail)
        }

        updateMapForStatus(statusValue)

        val (startImg, endImg) = presenter.getNavImageRes(statusValue)
        mapStateControl.setNavImages(startImg, endImg)

        // Runs before lastStatus is updated; the auto-open it may schedule compares against
        // orderDetail, which is already set.
        updateNavFlags(statusValue)
        // onRoutePlanSuccess and getMapPadding read this value, so it always reflects the latest
        // detail rather than the status when the route was requested.
        lastStatus = statusValue
    }

    override fun onDeviationRouteSuccess(routeList: MutableList<NavRoute>?) {
        Log.d(TAG, "onRoutePlanSuccess<偏航算路结果成功>: $routeList")
        LogServer.log(
            LogMessage(
                TAG, "偏航算路成功订单编号：${orderDetail?.orderNo}\n" +
                        "线路数量：${routeList?.size}"
            ),
            true
        )
        // An empty or null deviation result is only logged; nothing is uploaded.
        if (routeList.isNullOrEmpty()) {
            LogServer.log(
                LogMessage(
                    TAG, "偏航算路失败订单编号：${orderDetail?.orderNo}"
                ), true
            )
            return
        }

        // Only the first route is uploaded, and only when the host is an OrderOperationActivity.
        routeList[0]?.let { route ->
            (activity as? OrderOperationActivity)?.let { orderOperationActivity ->
                orderOperationActivity.uploadRoutePlan(
                    route.points?.filterNotNull(),
                    route.distance,
                    route.time
                )
            } ?: Log.e(TAG, "Activity is not an instance of OrderOperationActivity or is null.")
        }
    }

    override fun onViewClick(view: View) {
        when (view.id) {
            // Both call buttons, including the one in full navigation, go to the same presenter
            // action with the current detail, which may still be null.
            R.id.iv_call, R.id.iv_call_fll_nav -> presenter.callPassenger(
                requireActivity(),
                orderDetail
            )

            R.id.tv_menu -> presenter.showMenu(requireActivity(), orderDetail)
            // Re-zooms the map to the route with the status-based padding from getMapPadding.
            R.id.gps_point -> applyMapPadding()
            // Traffic is turned off when the view is not a CheckBox.
            R.id.toggle_traffic -> mapStateControl.setTrafficEnabled((view as? CheckBox)?.isChecked == true)
            R.id.rl_start_nav -> {
                // Set before startNavigation so that an auto-open already scheduled sees it and
                // does nothing.
                navStartRequested = true
                startNavigation()
            }
        }
    }

    override fun onRouteSummary(leftDistance: Int, timeCost: Int) {
        // Once a waiting-limit listener is set, this fragment is handed to mapStateControl as its
        // business logic on every summary, before delegating.
        routeCallback?.let {
            mapStateControl.setBusinessLogical(this)
        }
        // Delegation always follows the optional setBusinessLogical call, so the map control
        // handles this summary with the fragment already set as its business logic.
        businessControl.onRouteSummary(leftDistance, timeCost)
    }

    override fun onRoutePlanFailed() {
        Log.d(TAG, "onRoutePlanFailed<算路结果失败>")
        LogServer.log(
            LogMessage(
                TAG, "算路失败订单编号：${orderDetail?.orderNo}"
            ), true
        )
        // The user has to retry from the navigation button; nothing replans automatically here.
        ToastUtil.show("线路规划失败，请点击导航重试~")
    }

    override fun resetMapState() {
        // Switches the map back to light navigation and hides the order content.
        mapStateControl.switchToLightNavigation()
        viewStateControl.hideContent()
    }

    override fun onRoutePlanSuccess(routeList: MutableList<NavRoute>?) {

        Log.d(TAG, "onRoutePlanSuccess<算路结果成功>: $routeList")
        LogServer.log(
            LogMessage(
                TAG, "算路成功订单编号：${orderDetail?.orderNo}\n" +
                        "线路数量：${routeList?.size}"
            ),
            true
        )
        // 没有线路时按算路失败处理
        if (routeList.isNullOrEmpty()) {
            // An empty result is handled exactly like a plan failure, and routeReady stays false.
            onRoutePlanFailed()
            return
        } else {
            routeReady = true
            // The zoom-to-route is delayed by 100 ms rather than run at once.
            mainHandler.postDelayed({ applyMapPadding() }, 100)
        }

        // Only the first route is used for uploads; the others are ignored.
        routeList[0]?.let { route ->
            (activity as? OrderOperationActivity)?.let { orderOperationActivity ->
                // 接驾阶段上报线路
                if (lastStatus == 1) {
                    LogServer.log(
                        LogMessage(
                            TAG,
                            "上报接驾的线路：${orderDetail?.orderNo}\n线路点位数：${route.points?.size}"
                        ),
                        true
                    )
                    // Runs on every successful plan while lastStatus is 1, with no once-only
                    // guard.
                    orderOperationActivity.uploadPickupTrackPoints(route.points?.filterNotNull())
                }
                // 上报修改目的地或送驾的线路
                if ((!routeReported && lastStatus == 3) || orderDetail?.isModifyDestination == true) {
                    if (orderDetail?.isModifyDestination == true) {
                        LogServer.log(
                            LogMessage(
                                TAG,
                                "上报修改目的地的线路：${orderDetail?.orderNo}" +
                                        "\n线路点位数：${route.points?.size}"
                            ),
                            true
                        )
                        orderOperationActivity.uploadTrackPoints(
                            route.points?.filterNotNull()
                        )
                    } else {
                        LogServer.log(
                            LogMessage(
                                TAG,
                                "上报送驾的线路：${orderDetail?.orderNo}" +
                                        "\n线路点位数：${route.points?.size}"
                            ),
                            true
                        )
                        // 上报送驾的线路，只上报一次
                        orderOperationActivity.drawNavRoutes(routeList)
                    }

                    routeReported = true
                }
            } ?: Log.e(TAG, "Activity is not an instance of OrderOperationActivity or is null.")
        }
    }

    override fun checkRouteLimit(distance: Int, timeCost: Int): Boolean {
        // False when no waiting-limit listener is set or when the listener returns false.
        return routeCallback?.checkWaitingLimit(distance, timeCost) == true
    }

    override fun setOverallView(isOverall: Boolean) {
        // Overall view puts the panel into read-only mode.
        viewStateControl.setReadOnly(isOverall)
    }

    override fun onOptionChanged(view: View, type: Int) {
        when (view.id) {
            // Only the road-type and bridge toggles are handled; other views are ignored.
            R.id.toggle_road_type -> mapStateControl.applyMainRoadType(type)
            R.id.toggle_bridge -> mapStateControl.applyBridgeType(type)
        }
    }

    override fun onMapRefresh() {
        // The refresh runs one second later; the content is hidden right away.
        scheduleRouteRefresh()
        viewStateControl.hideContent()
    }

    fun updateMessageBadge(imPreview: OrderImPreview) {
        messageIcon.visibility = if (imPreview.isShow == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Zero or negative counts hide the badge text, although the text is still set below.
        messageCountView.visibility = if (imPreview.unReadCount <= 0) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Counts above 99 are capped; e.g. 150 shows as "99+", while 99 shows as "99".
        messageCountView.text = if (imPreview.unReadCount > 99) {
            "99+"
        } else {
            imPreview.unReadCount.toString()
        }
        // The listener is replaced on every call; it reads orderDetail when clicked, not when the
        // badge is set.
        messageIcon.setOnClickListener {
            // 跳转IM
            presenter.openIm(activity, orderDetail)
        }
    }

    fun onFocusChanged(hasFocus: Boolean) {
        mapStateControl.onFocusChanged(hasFocus)
    }

    private fun isStatusChanged(newStatus: Int): Boolean = lastStatus != newStatus

    private fun scheduleRouteRefresh() {
        // After 1000 ms the route points are built only to check that they can be built;
        // setRoutePoints gets no arguments from here.
        mainHandler.postDelayed({
            buildRoutePoints(orderDetail)?.let {
                mapStateControl.setRoutePoints()
            }
        }, 1000)
    }

    private fun getMapPadding(): Rect? {
        // Any status below 3, including the initial -1, reserves 120 dp at the bottom; from status
        // 3 on, no padding is passed.
        return if (lastStatus < 3)
            Rect(0, 0, 0, 120f.dpToPx())
        else
            null
    }

    private fun showErrorDialog() {
        // Does nothing when the fragment has no context.
        val nonNullContext = getContext() ?: return

        val text = nonNullContext.getString(R.string.str_order_info_error_and_finish) ?: return

        val btnRetry = requireContext().getString(R.string.btn_retry)
        val btnExit = requireContext().getString(R.string.btn_exit)

        DialogHelper.showConfirmDialog(requireActivity(), text, btnRetry, btnExit, {
            // Retry plans the route of the last detail again.
            orderDetail?.let {
                planRoute(it)
            }
        }, {
            // Exit opens the main screen.
            JumpUtil.gotoMainActivity()
        })
    }

    private fun scheduleAutoOpen(launchedStatus: Int) {
        // Does nothing unless auto-open is enabled in the navigation settings.
        if (!autoOpenNavigation) return
        if (activity != null && view != null) {
            mainHandler.postDelayed({
                // After 3000 ms navigation opens only if the order still has the status that
                // scheduled it and the user has not already pressed start.
                if (launchedStatus == (orderDetail?.orderStatus ?: -1) && !navStartRequested) {
                    activity?.runOnUiThread {
                        startNavigation()
                    }
                }
            }, 3000)
        }
    }

    private fun buildRoutePoints(orderDetail: OrderDetail?): RoutePair? {
        if (orderDetail == null) return null
        val orderStatus = orderDetail.orderStatus ?: return null
        // Statuses 0, 1 and 2 route to the start coordinates; any other status routes to the end
        // coordinates.
        val toLat =
            if (orderStatus != 0 && orderStatus != 1 && orderStatus != 2) orderDetail.endLat else orderDetail.startLat
        val toLng =
            if (orderStatus != 0 && orderStatus != 1 && orderStatus != 2) orderDetail.endLon else orderDetail.startLon
        // Statuses 1 and 3 start from the cached driver location, and return null when there is
        // none; other statuses start from the order's start point. E.g. status 2 gives a pair from
        // the start point to itself.
        val fromPoint: LatLon = when (orderStatus) {
            3, 1 -> {
                val driverLocation = DriverSessionCache.getInstance().location ?: return null
                LatLon(driverLocation.latitude, driverLocation.longitude)
            }

            else -> {
                // The !! calls throw NullPointerException when the needed coordinates are null.
                LatLon(orderDetail.startLat!!.toDouble(), orderDetail.startLon!!.toDouble())
            }
        }
        return RoutePair(
            fromPoint,
            LatLon(toLat!!.toDouble(), toLng!!.toDouble())
        )
    }

    private fun updateNavFlags(status: Int) {
        when (status) {
            // Each status sets its bits once. E.g. status 1 gives navFlags 1; then status 3 checks
            // 1 and 3 = 1, sets 3 and schedules; a repeated 1 finds bit 1 set. If 3 comes first, a
            // later 1 does not schedule.
            1 -> if (navFlags and 1 != 1) {
                navFlags = navFlags or 1
                scheduleAutoOpen(1)
            }

            3 -> if (navFlags and 3 != 3) {
                navFlags = navFlags or 3
                scheduleAutoOpen(3)
            }
        }
    }

    private fun applyMapPadding() {
        val mapPadding = getMapPadding()
        // The padding follows lastStatus at call time, so it may change between calls.
        mapStateControl.autoZoomToRoute(mapPadding)
    }

    private fun planRoute(orderDetail: OrderDetail?) {
        // A null detail, points that cannot be built, or an illegal start or end point all end in
        // the retry-or-exit dialog, with no route request.
        if (orderDetail == null) {
            showErrorDialog()
            return
        }
        val points = buildRoutePoints(orderDetail)
        if (points == null) {
            showErrorDialog()
            return
        }
        if (points.start.isIllegal || points.end.isIllegal) {
            showErrorDialog()
            return
        }
        val logger = "线路规划--->" +
                "\n订单信息:${Gson().toJson(orderDetail)}\n" +
                "坐标信息--->\n" +
                "起点:${points.start.lat},${points.start.lon}\n" +
                "终点:${points.end.lat},${points.end.lon}"
        LogServer.log(LogMessage(TAG, logger), true)
        Log.e(TAG, logger)
        // Cleared before the request so that startNavigation waits for this plan's result rather
        // than an earlier one.
        routeReady = false
        mapStateControl.startLightNavigation(points.start, points.end)
    }

    private fun updateMapForStatus(status: Int?) {
        // Status 2 starts a countdown at the start point only when start coordinates and arrive
        // time are all present; if one is missing, neither the countdown nor reset runs.
        if (status == 2) {
            orderDetail?.let {
                if (it.startLat != null && it.startLon != null && it.driverArriveTime != null) {
                    mapStateControl.startWaitingCountdown(
                        LatLon(
                            it.startLat!!.toDouble(),
                            it.startLon!!.toDouble()
                        ),
                        it.driverArriveTime!!
                    )
                }
            }
        } else {
            // Any status other than 2 resets the map control.
            mapStateControl.reset()
        }
    }

    private fun startNavigation() {
        // With no route yet, the click only starts a new plan and shows a toast; the user has to
        // press again after the plan succeeds.
        if (!routeReady) {
            planRoute(orderDetail)
            LogUtil.e(TAG, "算路结果未返回")
            ToastUtil.show(getString(R.string.str_route_plan_un_success))
            return
        }
        val act = activity ?: return
        // The content is shown only when the map control reports that navigation went ahead.
        mapStateControl.startNavigation(act) { go ->
            if (go) {
                viewStateControl.showContent()
            }
        }
    }

    companion object {

        private const val TAG = "OrderMapFragment"

        /**
         * Takes no arguments; the order arrives later through updateOrderDetail.
         */
        fun newInstance(): OrderMapFragment {
            return OrderMapFragment()
        }
    }
}
