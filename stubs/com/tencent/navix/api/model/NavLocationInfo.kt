// Stand-in for the Tencent navigation SDK (not served): the navigation state reported for each fix.
package com.tencent.navix.api.model

class NavLocationInfo(val mainRouteLocation: NavRouteLocation?)
