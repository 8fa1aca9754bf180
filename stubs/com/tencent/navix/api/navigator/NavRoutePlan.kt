// Stand-in for the Tencent navigation SDK (not served): one planned route, straight segments between its points.
package com.tencent.navix.api.navigator

/** [points] as (latitude, longitude) pairs; [distance] in metres, [time] in seconds. */
class NavRoutePlan(val routeId: String, val points: List<Pair<Double, Double>>, val distance: Long, val time: Int)
