// Stand-in for the Tencent navigation SDK (not served): where the driver is on the followed route.
package com.tencent.navix.api.model

/** [leftDistance] in metres, [leftTime] in seconds, both to the route's end. */
class NavRouteLocation(val adsorbLocation: NavAdsorbedLocation?, val leftDistance: Int, val leftTime: Int)
