// Stand-in for the Tencent navigation SDK (not served): a fix matched onto the route being followed.
package com.tencent.navix.api.model

/** [timestamp] is in seconds, as the fix's time. */
class NavAdsorbedLocation(val latitude: Double, val longitude: Double, val timestamp: Long)
