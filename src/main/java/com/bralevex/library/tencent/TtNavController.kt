/*
 * Implements BaseNavControl on a NavigatorViewStub and on a NavigatorDrive that initNavigation
 * creates, which must happen before routing or navigation does anything. calculateRoute stores the
 * route plans it gets. A reroute replaces them and selects its first route, and
 * startLightNavigation(index, routeId) picks one into selectedPlan. Both navigation modes start
 * the selected plan. fullNavigation marks a running full navigation, so light-navigation calls
 * leave it alone until it arrives, is closed or is exited. Navigator events are forwarded to the
 * NavigationListener and to the two optional listeners.
 */
package com.bralevex.library.tencent

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.torsavio.library.map.base.BaseNavControl
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.library.map.listeners.CalculateRouteCallback
import com.torsavio.library.map.listeners.NavigationListener
import com.torsavio.library.map.listeners.OnMapLoadedCallback
import com.tencent.navix.api.layer.NavigatorViewStub
import com.tencent.navix.api.model.NavLocationInfo
import com.tencent.navix.api.navigator.NavRoutePlan
import com.tencent.navix.api.navigator.NavigatorDrive
import com.tencent.navix.api.navigator.NavigatorListener
import com.bralevex.library.log.LogUtil

/**
 * 腾讯导航SDK的导航控制
 */
class TtNavController(private val activity: FragmentActivity, private val navigatorViewStub: NavigatorViewStub) :
    BaseNavControl {

    /**
     * Null until initNavigation and again after onDestroy; every call on it uses ?. and does
     * nothing in those states.
     */
    private var navigator: NavigatorDrive? = null
    private var navigationListener: NavigationListener? = null
    private var mapLoadedCallback: OnMapLoadedCallback? = null
    private var locationInfoListener: ((NavLocationInfo?) -> Unit)? = null
    private var rerouteListener: ((MutableList<NavRoute>?) -> Unit)? = null

    /** 最近一次算路结果，轻导/全程导航从中选择线路 */
    private var plans: List<NavRoutePlan> = emptyList()
    /**
     * The plan both start methods use. It is set by a reroute or by startLightNavigation(index,
     * routeId).
     */
    private var selectedPlan: NavRoutePlan? = null
    private var fullNavigation = false

    fun setOnNavLocationInfoUpdateListener(listener: (NavLocationInfo?) -> Unit) {
        locationInfoListener = listener
    }

    fun setOnRerouteDidSucceedListener(listener: (MutableList<NavRoute>?) -> Unit) {
        rerouteListener = listener
    }

    override fun onCreate() {}

    override fun onStart() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onStop() {}

    override fun onDestroy() {
        navigator?.stopNavigation(false)
        // The listener is detached before the reference is dropped.
        navigator?.listener = null
        navigator = null
    }

    override fun registerMapLoadedCallback(callback: OnMapLoadedCallback) {
        mapLoadedCallback = callback
    }

    override fun initMapView() {
        navigatorViewStub.loadMap { mapLoadedCallback?.onMapLoaded() }
    }

    override fun initNavigation(config: Any?): Boolean {
        // The navigator's listener reads the listener fields when each event arrives, so listeners
        // set after this call are still used.
        navigator = NavigatorDrive(activity).apply {
            listener = object : NavigatorListener {
                override fun onNavigationStarted() {
                    navigationListener?.onNavStart()
                }

                override fun onNavigationStopped() {
                    // The close handler on the map is removed whenever navigation stops.
                    navigatorViewStub.setOnCloseNavigation(null)
                    navigationListener?.onNavClose()
                }

                override fun onLocationInfo(info: NavLocationInfo) {
                    // Only the main route's remaining distance and time go to the
                    // NavigationListener, and only when that location is present. The full info
                    // goes to locationInfoListener in every case.
                    info.mainRouteLocation?.let {
                        navigationListener?.onLeftDistanceAndTime(it.leftDistance, it.leftTime / 60)
                    }
                    locationInfoListener?.invoke(info)
                }

                override fun onArrived() {
                    // Arrival ends full mode, so light navigation can start again.
                    fullNavigation = false
                    navigatorViewStub.setOnCloseNavigation(null)
                    navigationListener?.onArriveDestination()
                }

                override fun onRerouted(routes: List<NavRoutePlan>) {
                    // A reroute replaces the plans and selects its first route, or null if the
                    // list is empty.
                    plans = routes
                    selectedPlan = routes.firstOrNull()
                    rerouteListener?.invoke(routes.map { it.toNavRoute() }.toMutableList())
                }

                override fun onVoice(text: String) {
                    navigationListener?.onTtsCallback(text)
                }
            }
        }
        return true
    }

    override fun setNavigationListener(listener: NavigationListener) {
        navigationListener = listener
    }

    override fun startFullNavigation() {
        // Needs a selected plan; without one, it only logs.
        val plan = selectedPlan ?: run {
            LogUtil.e("TtNavController#startFullNavigation 无可用线路")
            return
        }
        // The camera first moves to the listener's cached position, when there is one.
        navigationListener?.getCacheLatLon()?.let { navigatorViewStub.moveCamera(it.lat, it.lon) }
        fullNavigation = true
        // Any running light navigation is stopped before the full one starts.
        navigator?.stopNavigation(false)
        // Closing from the map ends full mode and stops navigation with true.
        navigatorViewStub.setOnCloseNavigation {
            fullNavigation = false
            navigator?.stopNavigation(true)
        }
        navigator?.startNavigation(plan, true)
        navigationListener?.onZoomStatusChanged(2)
    }

    override fun exitFullNavigation() {
        // Does nothing unless full navigation is running, so it cannot stop a light navigation.
        if (fullNavigation) {
            fullNavigation = false
            navigatorViewStub.setOnCloseNavigation(null)
            navigator?.stopNavigation(false)
        }
    }

    override fun startLightNavigation() {
        val plan = selectedPlan ?: return
        // A full navigation is never interrupted; the call is dropped.
        if (!fullNavigation) {
            navigator?.startNavigation(plan, false)
        }
    }

    override fun startLightNavigation(index: Int, routeId: String?) {
        // A matching routeId wins over the index. For example, with plans [A, B] and routeId of B,
        // index 0 still picks B. With no match and an index out of range, the selection becomes
        // null and nothing starts.
        selectedPlan = plans.firstOrNull { it.routeId == routeId } ?: plans.getOrNull(index)
        startLightNavigation()
    }

    override fun exitLightNavigation() {
        // Stops only a light navigation; a full one keeps running.
        if (!fullNavigation) {
            navigator?.stopNavigation(false)
        }
    }

    override fun calculateRoute(
        start: LatLon, end: LatLon, waypoints: List<LatLon>?, type: Int, callback: CalculateRouteCallback,
    ) {
        // 直线线路只有一种走法，type 不影响结果
        val nav = navigator ?: return callback.onCalculateRouteFail("navigation not initialised")
        nav.searchRoute(start.lat to start.lon, end.lat to end.lon,
            waypoints.orEmpty().map { it.lat to it.lon }) { routes, error ->
            if (routes == null) {
                // A null route list counts as failure and is passed on with the navigator's error.
                callback.onCalculateRouteFail(error)
            } else {
                // The plans are replaced, but selectedPlan is not changed here.
                plans = routes
                callback.onCalculateRouteSuccess(routes.map { it.toNavRoute() })
            }
        }
    }

    override fun showRoute(show: Boolean) {
        // 简易地图不绘制线路
    }

    override fun moveMapToLocation(latLon: LatLon, animate: Boolean) {
        navigatorViewStub.moveCamera(latLon.lat, latLon.lon)
    }

    /**
     * Centers the camera on the middle of the points' bounding box. For example, latitudes 30 and
     * 32 with longitudes 120 and 121 give 31, 120.5. Null points are ignored, and a list with no
     * valid points changes nothing.
     */
    override fun scaleToBestNavView(points: List<LatLon?>) {
        val valid = points.filterNotNull()
        if (valid.isEmpty()) return
        navigatorViewStub.moveCamera(
            (valid.minOf { it.lat } + valid.maxOf { it.lat }) / 2, (valid.minOf { it.lon } + valid.maxOf { it.lon }) / 2)
        navigationListener?.onZoomStatusChanged(1)
    }

    override fun addMarkerFromView(position: LatLon, view: View, tag: Any?): String? =
        navigatorViewStub.addMarker(position.lat, position.lon, view)

    override fun removeMarker(id: String) {
        navigatorViewStub.removeMarker(id)
    }

    override fun setMarkerAnchor(id: String, anchorX: Float, anchorY: Float) {
        // 简易地图把标记画在中心，锚点不改变位置
    }

    override fun setMarkerVisible(id: String, visible: Boolean) {
        navigatorViewStub.setMarkerVisible(id, visible)
    }

    override fun switchBridge(type: Int) {
        // 直线线路没有桥上桥下之分
    }

    override fun switchMainRoad(type: Int) {
        // 直线线路没有主辅路之分
    }

    override fun setTrafficEnabled(enable: Boolean) {
        // 简易地图没有路况图层
    }

    override fun setCustomNavImage(context: Context, resId: Int, which: Int, scale: Float) {
        // 简易地图不绘制起终点图标
    }

    /**
     * Builds a NavRoute from the plan's id, distance and time, turning each (lat, lon) pair into a
     * LatLon.
     */
    private fun NavRoutePlan.toNavRoute() =
        NavRoute(routeId, distance, time, points.map { LatLon(it.first, it.second) })
}
