package com.torsavio.module.basecommon.response.driver

/**
 * 城市是否允许使用第三方导航
 */
data class NavigationStateResponse(val otherNevigationSwitchEnable: Boolean? = null)
