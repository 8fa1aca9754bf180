/*
 * Drives the order screen's map: it builds a TtNavController on the given view stub, plans a route
 * between two points, shows a light-navigation preview, hands off to full in-app navigation or an
 * external navigation app, and draws a waiting-time marker once the driver is at the pickup point.
 * initNavigation must run before anything else, because every map call goes through navController
 * and is skipped while that is null. Route requests made before the map and navigation engine are
 * ready are kept in pendingTasks and replayed from onMapLoaded. Route results, remaining distance
 * and time, zoom changes and reroutes reach navListener, while LeftDistanceEvent is posted on
 * EventBus. Lifecycle callbacks are forwarded to the controller, and the destroyed flag then
 * silences every later callback and timer tick.
 */
package com.dorrenor.ordermodule.presenter.operate

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.torsavio.library.map.base.BaseNavControl
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.library.map.entity.RoadInfo
import com.torsavio.library.map.listeners.CalculateRouteCallback
import com.torsavio.library.map.listeners.NavigationListener
import com.torsavio.library.map.listeners.OnMapLoadedCallback
import com.torsavio.module.basecommon.config.Coordinate
import com.torsavio.module.basecommon.config.NavSettingConfig
import com.torsavio.module.basecommon.config.NavType
import com.torsavio.module.basecommon.config.NavigationConfig
import com.torsavio.module.basecommon.event.LeftDistanceEvent
import com.torsavio.module.basecommon.extens.ifBothNonNull
import com.torsavio.module.basecommon.extens.ifBothNonNullElse
import com.torsavio.module.basecommon.extens.ifNonNull
import com.torsavio.module.basecommon.lifecycle.DefaultLifeCycleComponent
import com.torsavio.module.basecommon.lifecycle.LifecycleAware
import com.torsavio.module.basecommon.log.LogMessage
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.contract.OrderMapContract
import com.dorrenor.widget.toast.ToastUtil
import com.tencent.navix.api.layer.NavigatorViewStub
import io.reactivex.functions.Consumer
import com.bralevex.library.DialogHelper
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.NavUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.log.LogUtil
import com.bralevex.library.tencent.TtNavController
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.base.ConvertHelper
import com.bralevex.library.util.device.IntentUtil
import com.bralevex.library.util.storage.SPUtil
import com.bralevex.venus.logserver.LogServer
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Implements NavigationListener, so the navigation engine calls back into this class through the
 * onNav*, onTts*, onLeftDistanceAndTime and onArriveDestination overrides once initNavigation has
 * registered it.
 */
class OrderMapControl constructor(
    private val mCtx: FragmentActivity, private val navigatorViewStub: NavigatorViewStub,
) : DefaultLifeCycleComponent(), NavigationListener, OrderMapContract {

    companion object {
        private const val TAG = "OrderMapControl"
    }

    /**
     * Set once this instance's map has loaded.
     */
    private var mapLoaded = false

    /**
     * Holds the result of navController.initNavigation. Together with mapLoaded it decides whether
     * startLightNavigation runs at once or is deferred.
     */
    private var navInitialized = false

    /**
     * Maps a task key to one deferred action. Reusing a key replaces the older action, and
     * runPendingTask removes the action before running it, so each action runs at most once.
     */
    private val pendingTasks = ConcurrentHashMap<String, (() -> Unit)>()

    /**
     * Starts at -1. onZoomStatusChanged only ever stores 1 or 2 in it.
     */
    private var zoomStatus = -1

    /**
     * Remaining route time in minutes, fed by updateLeftDistance. The waiting countdown compares
     * it with the elapsed seconds.
     */
    private var remainingTime = 0

    /**
     * Holds the most recently posted route-planning timeout. It is replaced on each ready call to
     * startLightNavigation.
     */
    private var timeoutTask: TimeoutTask? = null

    private var leftDistance = 0

    /**
     * Ids of the markers currently drawn for the waiting time, so that each tick can remove the
     * old marker before adding the next.
     */
    private val markerIds: MutableList<String?> = ArrayList()

    private var destroyed = false

    private var startMarkerId: String? = null

    private var predictDistance: String? = null

    private var orderNo: String? = null

    private var stopped = false

    private var navigating = false

    private var arrived = false

    private var status: Int? = null

    private var navController: BaseNavControl? = null

    private var businessLogical: OrderMapContract.BusinessLogical? = null

    private val disposables = CompositeDisposable()

    private var startPoint: LatLon? = null

    private var endPoint: LatLon? = null

    private var startPointView: View? = null

    private var waitingTimer: Disposable? = null

    /**
     * While true, each countdown tick past the remaining route time asks
     * businessLogical.checkRouteLimit. The answer it returns decides whether later ticks ask
     * again.
     */
    private var arrivalCheckEnabled = true

    private var navListener: LifecycleAware? = null

    /**
     * Route geometry of the chosen route. autoZoomToRoute prefers it over the bare start and end
     * points.
     */
    private var routePoints: List<LatLon?>? = null

    fun setOrderNo(orderNo: String?) {
        this.orderNo = orderNo
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    fun setPredictDistance(predictDistance: String?) {
        this.predictDistance = predictDistance
    }

    fun setNavListener(listener: LifecycleAware) {
        navListener = listener
    }

    fun setBusinessLogical(businessLogical: OrderMapContract.BusinessLogical) {
        this.businessLogical = businessLogical
    }

    val isNavigating: Boolean
        get() = navigating

    /**
     * Returns with a toast when there is no cached location. With the INSIDE setting, the default
     * when none is stored, it needs endPoint to be set; otherwise it returns without calling
     * onSuccess.
     */
    fun startNavigation(ctx: Context, onSuccess: (insideNav: Boolean) -> Unit) {
        val loc = DriverSessionCache.getInstance().location
        if (loc == null) {
            ToastUtil.show(ctx.getString(R.string.str_err_current_location))
            return
        }
        val setting = SPUtil.getObject("nav_setting_config", NavSettingConfig::class.java)
        val navType = (setting?.navType ?: NavType.INSIDE)
        if (navType == NavType.INSIDE) {
            if (endPoint != null) {
                startInsideNavigation(onSuccess)
            }
            return
        }
        // Fills the shared NavigationConfig object that the external launchers read. The
        // destination comes from the last planned endPoint.
        NavigationConfig.apply {
            startLat = loc.latitude
            startLon = loc.longitude
            startPoiName = loc.aoiName
            endLat = endPoint?.lat
            endLon = endPoint?.lon
            endPoiName = ""
            mode = Coordinate.GCJ02
        }
        if (navType == NavType.BAIDU && IntentUtil.hasPackageInstalled(ctx, "com.baidu.BaiduMap")) {
            LogUtil.d("OrderMapControl", "--->拉起百度导航")
            SpeechManager.setBarrierForScene(Scene.Navigation)
            NavUtil.launchBaiduNavigation(ctx, NavigationConfig, object : NavUtil.FailureCallback {
                override fun onFailure(ex: Exception) {
                    ToastUtil.show("拉起百度导航失败")
                }
            })
            // onSuccess(false) runs right after the launch request. A launch failure only shows a
            // toast through the callback, so the caller is not told about it.
            onSuccess(false)
        } else if (navType == NavType.GAODE && IntentUtil.hasPackageInstalled(ctx, "com.autonavi.minimap")) {
            LogUtil.d("OrderMapControl", "--->拉起高德导航")
            SpeechManager.setBarrierForScene(Scene.Navigation)
            NavUtil.launchGaodeNavigation(ctx, NavigationConfig, object : NavUtil.FailureCallback {
                override fun onFailure(ex: Exception) {
                    ToastUtil.show("拉起高德导航失败")
                }
            })
            onSuccess(false)
        } else {
            // This branch covers a selected app that isn't installed. ctx must be an Activity here
            // because of the cast, and in-app navigation starts only once the dialog is confirmed.
            DialogHelper.showConfirmDialog(ctx as Activity, ctx.getString(R.string.str_nav_application_uninstalled),
                ctx.getString(R.string.str_i_known)) {
                startInsideNavigation(onSuccess)
            }
        }
    }

    /**
     * After arrival it only shows a toast and never calls onSuccess. Otherwise it hides the start
     * marker, and onNavClose shows that marker again.
     */
    private fun startInsideNavigation(onSuccess: (insideNav: Boolean) -> Unit) {
        if (arrived) {
            ToastUtil.show("您已到达指定地点附近，请联系乘客！")
            return
        }
        navController?.startFullNavigation()
        navController?.setMarkerVisible(startMarkerId ?: "", false)
        onSuccess(true)
    }

    private fun moveMapToCurrentLocation() {
        val loc = DriverSessionCache.getInstance().location
        if (loc != null) {
            val center = LatLon(loc.latitude, loc.longitude)
            navController?.moveMapToLocation(center, true)
        }
    }

    /**
     * Does nothing after destroy or before the map has loaded. It fits the camera to routePoints
     * when they exist, or else to the start and end pair when both are known.
     */
    fun autoZoomToRoute(routePadding: Rect? = null) {
        if (destroyed) {
            return
        }
        if (!mapLoaded) {
            LogUtil.e("OrderMapControl#autoZoom 地图未加载完成")
            return
        }
        val padding = routePadding ?: Rect(0, 0, 0, 0)
        ifNonNull(routePoints, {
            navController?.scaleToBestNavView(it)
        }) {
            ifBothNonNull(startPoint, endPoint) { s, e ->
                navController?.scaleToBestNavView(listOf(s, e))
            }
        }
    }

    /**
     * clear() disposes every subscription in the composite but keeps it usable. Resetting
     * waitingTimer lets the next startWaitingCountdown build a fresh timer.
     */
    private fun cancelWaitTimer() {
        LogUtil.d("等待乘客停止计时")
        disposables.clear()
        waitingTimer = null
    }

    @SuppressLint("SetTextI18n")
    fun startWaitingCountdown(endPoint: LatLon?, driverArriveTime: String) {
        if (endPoint == null) {
            return
        }
        // The timer is built once until cancelled; later calls only add the same handle to
        // disposables again.
        if (waitingTimer == null) {
            // Observable.interval ticks once a second, starting right away, on RxJava's
            // computation scheduler by default. That is why every view and marker change below is
            // posted to the main handler.
            waitingTimer = Observable.interval(0L, 1L, TimeUnit.SECONDS).subscribe(object :
                Consumer<Long> {
                override fun accept(t: Long) {
                    if (destroyed) {
                        cancelWaitTimer()
                        return
                    }
                    var startTv: TextView? = null
                    if (startPointView == null) {
                        startPointView = View.inflate(mCtx, R.layout.layout_arrived_start_point, null)
                    }
                    if (startPointView != null) {
                        startTv = startPointView!!.findViewById(R.id.tv_waiting_time)
                    }
                    // The elapsed wait is server time minus driverArriveTime, both in
                    // milliseconds. For example, 3,725,000 ms elapsed gives time 3725 s, which
                    // shows as 62 min 5 s.
                    val st: Long = ConvertHelper.str2Long(
                        driverArriveTime, VenusTimeManager.INSTANCE.serverTime)
                    val time = (VenusTimeManager.INSTANCE.serverTime - st) / 1000
                    var min = time / 60
                    var sec = time % 60
                    // Past 99 minutes the timer stops and the label stays frozen at 99:59.
                    if (min > 99) {
                        cancelWaitTimer()
                        min = 99
                        sec = 59
                    }
                    val tv = startTv
                    // The new marker is added before clearMarkers removes the previous ids, and
                    // only then is its id recorded. Each tick therefore swaps one marker for the
                    // next rather than adding more.
                    GlobalTool.mainHandler.post {
                        tv?.text = String.format(mCtx.getString(R.string.str_waiting_time_format), min, sec)
                        startPointView?.let { view ->
                            val endPointMarkerId =
                                navController?.addMarkerFromView(endPoint, view, null)
                            clearMarkers(false)
                            markerIds.add(endPointMarkerId)
                            navController?.setMarkerAnchor(endPointMarkerId ?: "", 0f, 100f)
                        } ?: clearMarkers(false)
                    }
                    // 等待时长超过预估剩余时间后交由业务逻辑判断是否继续检查
                    if (time >= remainingTime * 60L && arrivalCheckEnabled) {
                        GlobalTool.mainHandler.post {
                            arrivalCheckEnabled = businessLogical?.let {
                                it.checkRouteLimit(leftDistance, remainingTime)
                            } ?: true
                        }
                    }
                }
            })
        }
        if (waitingTimer != null) disposables.add(waitingTimer!!)
    }

    /**
     * It is ignored while full navigation runs. After arrival it hides the route and recenters on
     * the driver instead of planning again.
     */
    fun requestLightNavigation(start: LatLon, end: LatLon) {
        if (isNavigating) return
        if (arrived) {
            navController?.showRoute(false)
            moveMapToCurrentLocation()
            return
        }
        ifBothNonNull(start, end) { s, e ->
            startLightNavigation(s, e)
        }
    }

    /**
     * Only the values 1 and 2 are passed on. Any other value leaves the bridge setting unchanged,
     * and applyMainRoadType follows the same rule.
     */
    fun applyBridgeType(bridgeType: Int) {
        if (bridgeType == 0x01) {
            navController?.switchBridge(1)
        } else if (bridgeType == 0x02) {
            navController?.switchBridge(2)
        }
    }

    fun applyMainRoadType(roadType: Int) {
        if (roadType == 0x01) {
            navController?.switchMainRoad(1)
        } else if (roadType == 0x02) {
            navController?.switchMainRoad(2)
        }
    }

    fun setTrafficEnabled(enable: Boolean) {
        navController?.setTrafficEnabled(enable)
    }

    /**
     * The end icon is registered with index 1 and the start icon with index 0, both at scale 0.8.
     */
    fun setNavImages(startIcon: Int, endIcon: Int) {
        navController?.setCustomNavImage(mCtx, endIcon, 1, 0.8f)
        navController?.setCustomNavImage(mCtx, startIcon, 0, 0.8f)
    }

    //-----------------------生命周期------------------
    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        super.onCreate(lifecycleOwner)
        navController?.onCreate()
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        super.onStart(lifecycleOwner)
        navController?.onStart()
    }

    /**
     * This skips the controller after destroy, because onDestroy sets navController to null and
     * has already torn it down.
     */
    override fun onResume(lifecycleOwner: LifecycleOwner) {
        super.onResume(lifecycleOwner)
        if (destroyed) {
            return
        }
        navController?.onResume()
    }

    override fun onPause(lifecycleOwner: LifecycleOwner) {
        super.onPause(lifecycleOwner)
        navController?.onPause()
    }

    override fun onStop(lifecycleOwner: LifecycleOwner) {
        super.onStop(lifecycleOwner)
        navController?.onStop()
        stopped = true
    }

    /**
     * destroyed is set first, so any listener callback or timer tick that arrives during teardown
     * returns early. The pending tasks, the timeout and the wait timer are all dropped before this
     * method returns.
     */
    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        super.onDestroy(lifecycleOwner)
        destroyed = true
        navController?.exitFullNavigation()
        navController?.onDestroy()
        if (!routePoints.isNullOrEmpty()) {
            routePoints?.toMutableList()?.clear()
        }
        pendingTasks.clear()
        cancelTimeoutTask()
        navController = null
        cancelWaitTimer()
    }

    //---------------------------地图控制器----------------
    /**
     * 初始化导航
     */
    fun initNavigation() {
        // Both location updates and reroute results are forwarded to navListener, but only while
        // this instance is not destroyed.
        navController = TtNavController(mCtx, navigatorViewStub).apply {
            setOnNavLocationInfoUpdateListener {
                if (!destroyed) {
                    navListener?.onNavLocationInfoUpdate(it)
                }
            }
            setOnRerouteDidSucceedListener {
                if (!destroyed) {
                    navListener?.onDeviationRouteSuccess(it)
                }
            }
        }
        // The callback is registered before initMapView. When the map loads, it marks the map
        // ready, centers on the driver and replays a deferred light-navigation request.
        navController?.registerMapLoadedCallback(object : OnMapLoadedCallback {
            override fun onMapLoaded() {
                if (destroyed) {
                    return
                }
                mapLoaded = true
                moveMapToCurrentLocation()
                runPendingTask("start_light_navigation")
            }
        })
        navController?.initMapView()
        // If navController were null, this would count navigation as initialized.
        navInitialized = navController?.initNavigation(null) ?: true
        navController?.setNavigationListener(this)
    }

    /**
     * 获取缓存的当前位置
     */
    override fun getCacheLatLon(): LatLon? {
        DriverSessionCache.getInstance().location?.let {
            return LatLon(it.latitude, it.longitude)
        }
        return null
    }

    /**
     * Any earlier timeout is cancelled first, so a superseded request cannot report a timeout for
     * this one.
     */
    fun startLightNavigation(start: LatLon?, end: LatLon?) {
        cancelTimeoutTask()
        if (!navInitialized || !mapLoaded) {
            // Only the latest deferred request is kept, with its start and end points. The task
            // is run only from onMapLoaded.
            pendingTasks["start_light_navigation"] = {
                startLightNavigation(start, end)
            }
            return
        }
        timeoutTask = TimeoutTask(navListener)
        navController?.showRoute(false)
        // If no route arrives within 15 s, the listener gets onRoutePlanSuccess(null).
        GlobalTool.mainHandler.postDelayed(timeoutTask!!, 15 * 1000L)
        ifBothNonNullElse(start, end, { s, e ->
            startPoint = s
            endPoint = e
            LogUtil.e("OrderMapControl#startLightNavigation 开始算路")
            navController?.exitLightNavigation()
            // The fourth argument is -1 when status is above 2 and 1 otherwise. A null status
            // counts as 1.
            navController?.calculateRoute(s, e, null, if ((status ?: 1) > 2) -1 else 1,
                object : CalculateRouteCallback {
                    override fun onCalculateRouteFail(s: String?) {
                        LogUtil.e("OrderMapControl#startLightNavigation 算路失败")
                        LogServer.report(LogMessage("OrderMapControl",
                            "订单编号：$orderNo\n 错误信息：$s "))
                        cancelTimeoutTask()
                        navListener?.onRoutePlanFailed()
                    }

                    override fun onCalculateRouteSuccess(list: List<NavRoute>?) {
                        if (list == null || list.isEmpty()) {
                            cancelTimeoutTask()
                            navListener?.onRoutePlanFailed()
                            return
                        }
                        var actualList = list
                        var selectedIndex = 0
                        var selectRouteId: String? = null
                        var selectDis: Long? = null
                        // 将算路结果按距离就近
                        if (predictDistance?.toDoubleOrNull() != null) {
                            for (i in list.indices) {
                                val route = list[i]
                                val distanceKm = abs(route.distance)
                                if (selectDis == null || distanceKm < selectDis) {
                                    selectDis = distanceKm
                                    selectedIndex = i
                                    selectRouteId = route.routeId
                                }
                            }
                            actualList = list.sortedBy { abs(it.distance) }
                        }
                        val enableNav = actualList.firstOrNull()
                        if (enableNav == null) {
                            cancelTimeoutTask()
                            navListener?.onRoutePlanFailed()
                            return
                        }
                        // For status 3 the chosen distance and every candidate distance are
                        // reported in km to two decimals, so 4800 m appears as 4.80km.
                        if (status == 3) {
                            val distanceKm = enableNav.distance / 1000.0
                            val routes = list.map {
                                String.format("%.2f", it.distance / 1000.0) + "km"
                            }.joinToString(", ")
                            LogServer.report(LogMessage("OrderMapControl",
                                "订单编号：$orderNo" +
                                        "\n 预估距离：${predictDistance}km, 选择线路距离：${String.format("%.2f", distanceKm)}km,, " +
                                        "所有线路距离：[$routes] \n 线路规划数：${list.size}, 选择线路索引：$selectedIndex"))
                        }

                        LogUtil.e("OrderMapControl#startLightNavigation 算路成功")
                        // Route time is divided by 60 to give the minutes that
                        // onLeftDistanceAndTime documents. The event is posted even if the
                        // instance was destroyed meanwhile.
                        onLeftDistanceAndTime(enableNav.distance.toInt(), enableNav.time / 60)
                        if (destroyed) {
                            return
                        }
                        // cancel() keeps the task silent even if it still runs, and
                        // cancelTimeoutTask removes it from the handler queue.
                        if (timeoutTask != null) {
                            timeoutTask!!.cancel()
                        }
                        cancelTimeoutTask()
                        routePoints = enableNav.points
                        arrived = false
                        navController?.startLightNavigation(selectedIndex, selectRouteId)
                        navListener?.onRoutePlanSuccess(actualList.toMutableList())
                    }
                })
        }) {
            // This path runs when start or end is null, and it reports failure right away.
            LogUtil.e("OrderMapControl#startLightNavigation 算路失败")
            cancelTimeoutTask()
            navListener?.onRoutePlanFailed()
        }
    }

    override fun onNavStart() {
        navigating = true
    }

    /**
     * It resets the map through navListener and shows the start marker again, the one that
     * startInsideNavigation hid.
     */
    override fun onNavClose() {
        // 退出导航模式
        navigating = false
        navListener?.resetMapState()
        navController?.setMarkerVisible(startMarkerId ?: "", true)
    }

    /**
     * Prompts that contain the nav-closed string are never spoken. Prompts containing the
     * arrive-destination string are dropped while status is 4 or lower, with null counting as 1.
     */
    override fun onTtsCallback(text: String?) {
        if (destroyed) {
            LogUtil.d("OrderMapControl", "外置导航或者订单已经完成，不进行语音播报")
        } else {
            LogUtil.d("OrderMapControl", text)
            if (text != null && !text.contains(mCtx.getString(R.string.str_nav_closed))) {
                if (text.contains(mCtx.getString(R.string.str_arrive_destination)) && (status ?: 1) <= 4) {
                    return
                }
                SpeechManager.speak(
                    text, Scene.Navigation, 30)
            }
        }
    }

    /**
     * 剩余距离改变回调
     *
     * @param distance 剩余距离，单位米
     * @param time     剩余时间，单位分钟
     */
    override fun onLeftDistanceAndTime(distance: Int, time: Int) {
        EventBus.getDefault().post(LeftDistanceEvent(distance, time))
    }

    /**
     * 剩余距离改变回调
     *
     * @param distance 剩余距离，单位米
     * @param time     剩余时间，单位分钟
     */
    override fun updateLeftDistance(distance: Int, time: Int) {
        // These values feed the arrival check in the waiting countdown. Distance is in meters and
        // time is in minutes.
        leftDistance = distance
        remainingTime = time
    }

    /**
     * arrived must be set before switchToLightNavigation, so that it only exits full navigation
     * instead of restarting light navigation.
     */
    override fun onArriveDestination() {
        arrived = true
        switchToLightNavigation()
        onNavClose()
    }

    fun switchToLightNavigation() {
        // 退出导航模式
        navController?.exitFullNavigation()
        if (!arrived) {
            // 重新回到轻导模式
            navController?.startLightNavigation()
        }
    }

    /**
     * Types other than 1 and 2 keep the previous status. The overall view is requested only when
     * the status is 1.
     */
    override fun onZoomStatusChanged(type: Int) {
        if (type == 1) {
            zoomStatus = 1
        } else if (type == 2) {
            zoomStatus = 2
        }
        navListener?.setOverallView(zoomStatus == 0x01)
    }

    /**
     * 处于平行路
     *
     * @param info: 当前路线路名信息
     */
    override fun onParallelRoad(info: RoadInfo) {
        //TODO 暂无业务
    }

    fun onFocusChanged(hasFocus: Boolean) {
        //TODO 暂无业务
    }

    /**
     * 进入下一段行程，上一段的线路点不再适用
     */
    fun setRoutePoints() {
        // With routePoints cleared, autoZoomToRoute falls back to the start and end points.
        routePoints = null
    }

    /**
     * Stops the countdown and clears the markers, then checks again 1.5 s later.
     */
    fun reset() {
        cancelWaitTimer()
        clearMarkers(true)
    }

    private fun cancelTimeoutTask() {
        if (timeoutTask != null) {
            GlobalTool.mainHandler.removeCallbacks(timeoutTask!!)
        }
    }

    /**
     * With isRepeat set, a second pass 1.5 s later removes markers that were added after the first
     * clear, such as one from a countdown tick that was already posted.
     */
    private fun clearMarkers(isRepeat: Boolean) {
        for (each in markerIds) {
            navController?.removeMarker(each ?: "")
        }
        markerIds.clear()
        if (isRepeat) {
            GlobalTool.mainHandler.postDelayed({
                if (markerIds.isNotEmpty()) {
                    clearMarkers(false)
                }
            }, 1500L)
        }
    }

    /**
     * Empty or null keys are ignored. The task is removed before it is invoked, so a replay that
     * defers itself again stores a fresh entry instead of running in a loop.
     */
    private fun runPendingTask(taskId: String?) {
        if (TextUtils.isEmpty(taskId)) {
            return
        }
        LogUtil.d(TAG, "OrderMapControl#pending task queue：${pendingTasks.size}")
        val task = pendingTasks.remove(taskId!!)
        LogUtil.d(TAG, "OrderMapControl#schedule task->：$task")
        task?.invoke()
    }

    /**
     * Posted with a 15 s delay. When it runs without being cancelled, it reports
     * onRoutePlanSuccess(null) to the listener, which is held through a SoftReference so this task
     * does not keep it alive.
     */
    class TimeoutTask(listener: LifecycleAware?) : Runnable {
        private var cancelled = false
        private val listenerRef: SoftReference<LifecycleAware?>

        override fun run() {
            if (!cancelled) {
                listenerRef.get()?.onRoutePlanSuccess(null)
            }
        }

        fun cancel() {
            cancelled = true
        }

        init {
            listenerRef = SoftReference(listener)
        }
    }
}
