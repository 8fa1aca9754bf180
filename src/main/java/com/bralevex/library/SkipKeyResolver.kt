package com.bralevex.library

/**
 * Maps the string key of a route to its app code in [RouteCodes].
 */
object SkipKeyResolver {
    private val codes = listOf(
        RouteCodes.web(), RouteCodes.orderDetail(), RouteCodes.withdrawDetail(), RouteCodes.walletHome(),
        RouteCodes.walletDetail(), RouteCodes.selfTest(), RouteCodes.orderDetailById(), RouteCodes.unsupported(),
        RouteCodes.copyText(), RouteCodes.activityList(), RouteCodes.personAccount(), RouteCodes.personUser(),
        RouteCodes.silent(), RouteCodes.ignored(), RouteCodes.reportDetail(), RouteCodes.skip(), RouteCodes.integral(),
        RouteCodes.appealDetail(), RouteCodes.splashUrl(), RouteCodes.heatOverlay(), RouteCodes.action(),
        RouteCodes.appealOrder(), RouteCodes.appealOrderDetail(), RouteCodes.appHome()
    )

    /** The code of [key], or null for an unknown key. */
    fun resolve(key: String?): Int? = codes.firstOrNull { it.second == key }?.first
}
