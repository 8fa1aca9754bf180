// Stand-in for the Tencent navigation SDK (not served): what a navigation run reports.
package com.tencent.navix.api.navigator

import com.tencent.navix.api.model.NavLocationInfo

interface NavigatorListener {
    fun onNavigationStarted()
    fun onNavigationStopped()
    fun onLocationInfo(info: NavLocationInfo)
    fun onArrived()
    fun onRerouted(routes: List<NavRoutePlan>)
    fun onVoice(text: String)
}
