// Stand-in for the Tencent navigation SDK's driving navigator (not served): plans a route as straight
// segments between its points at a fixed speed, and follows the platform's location fixes (through the
// Tencent location stand-in) along the chosen route: matched position, distance and time left, arrival,
// and a new plan from the fix once the driver leaves the route.
package com.tencent.navix.api.navigator

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.navix.api.model.NavAdsorbedLocation
import com.tencent.navix.api.model.NavLocationInfo
import com.tencent.navix.api.model.NavRouteLocation
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class NavigatorDrive(context: Context) {
    private val locationManager = TencentLocationManager.getInstance(context.applicationContext)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var route: NavRoutePlan? = null
    private var voice = false
    private var routeCount = 0

    var listener: NavigatorListener? = null

    private val fixListener = object : TencentLocationListener {
        override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String) {
            if (location != null && error == TencentLocation.ERROR_OK) {
                follow(location.latitude, location.longitude, location.time)
            }
        }
    }

    /** Plans from [from] through [waypoints] to [to]; the result arrives on the main thread. */
    fun searchRoute(
        from: Pair<Double, Double>, to: Pair<Double, Double>, waypoints: List<Pair<Double, Double>>,
        callback: (routes: List<NavRoutePlan>?, error: String?) -> Unit,
    ) {
        val points = listOf(from) + waypoints + to
        mainHandler.post {
            if (points.any { it.first !in -90.0..90.0 || it.second !in -180.0..180.0 }) {
                callback(null, "invalid point: $points")
            } else {
                callback(listOf(plan(points)), null)
            }
        }
    }

    /** Follows [plan] with each fix; [withVoice] marks a full (spoken) navigation. */
    fun startNavigation(plan: NavRoutePlan, withVoice: Boolean) {
        route = plan
        voice = withVoice
        locationManager.requestLocationUpdates(
            TencentLocationRequest.create().setInterval(1000L), fixListener, Looper.getMainLooper())
        if (withVoice) {
            listener?.onNavigationStarted()
            listener?.onVoice("开始导航，全程约${"%.1f".format(plan.distance / 1000.0)}公里")
        }
    }

    /** Stops following; [byDriver] when the driver closed the navigation. */
    fun stopNavigation(byDriver: Boolean) {
        locationManager.removeUpdates(fixListener)
        val wasSpoken = voice && route != null
        route = null
        voice = false
        if (byDriver && wasSpoken) {
            listener?.onNavigationStopped()
        }
    }

    private fun plan(points: List<Pair<Double, Double>>): NavRoutePlan {
        val distance = (0 until points.size - 1).sumOf { distanceOf(points[it], points[it + 1]) }
        return NavRoutePlan("route-${++routeCount}", points, distance.toLong(), (distance / SPEED).toInt())
    }

    private fun follow(lat: Double, lon: Double, time: Long) {
        var plan = route ?: return
        val fix = lat to lon
        // nearest point of the route, and the segment it lies on
        var segment = 0
        var matched = plan.points[0]
        for (i in 0 until plan.points.size - 1) {
            val candidate = closestOnSegment(fix, plan.points[i], plan.points[i + 1])
            if (distanceOf(fix, candidate) < distanceOf(fix, matched)) {
                matched = candidate
                segment = i
            }
        }
        if (distanceOf(fix, matched) > OFF_ROUTE_METRES) {
            plan = plan(listOf(fix) + plan.points.subList(segment + 1, plan.points.size))
            route = plan
            matched = fix
            segment = 0
            listener?.onRerouted(listOf(plan))
        }
        var left = distanceOf(matched, plan.points[segment + 1])
        for (i in segment + 1 until plan.points.size - 1) {
            left += distanceOf(plan.points[i], plan.points[i + 1])
        }
        listener?.onLocationInfo(NavLocationInfo(NavRouteLocation(
            NavAdsorbedLocation(matched.first, matched.second, time / 1000), left.toInt(), (left / SPEED).toInt())))
        if (left <= ARRIVAL_METRES) {
            if (voice) listener?.onVoice("已到达目的地附近，本次导航结束")
            locationManager.removeUpdates(fixListener)
            route = null
            voice = false
            listener?.onArrived()
        }
    }

    private fun closestOnSegment(p: Pair<Double, Double>, a: Pair<Double, Double>, b: Pair<Double, Double>): Pair<Double, Double> {
        // flat projection around a, fine over a city
        val k = cos(Math.toRadians(a.first))
        val bx = (b.second - a.second) * k
        val by = b.first - a.first
        val px = (p.second - a.second) * k
        val py = p.first - a.first
        val length = bx * bx + by * by
        val t = if (length == 0.0) 0.0 else ((px * bx + py * by) / length).coerceIn(0.0, 1.0)
        return (a.first + by * t) to (a.second + (b.second - a.second) * t)
    }

    companion object {
        /** Fixed driving speed of the planned routes: 36 km/h. */
        const val SPEED = 10.0
        const val OFF_ROUTE_METRES = 100.0
        const val ARRIVAL_METRES = 50.0
        private const val EARTH_RADIUS = 6371000.0

        /** Great-circle distance in metres. */
        fun distanceOf(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
            val dLat = Math.toRadians(b.first - a.first)
            val dLon = Math.toRadians(b.second - a.second)
            val h = sin(dLat / 2) * sin(dLat / 2) +
                    cos(Math.toRadians(a.first)) * cos(Math.toRadians(b.first)) * sin(dLon / 2) * sin(dLon / 2)
            return 2 * EARTH_RADIUS * asin(sqrt(h))
        }
    }
}
