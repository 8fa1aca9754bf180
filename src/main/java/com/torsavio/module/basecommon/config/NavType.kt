/*
 * Chooses in-app navigation or one of two third-party apps.
 */
package com.torsavio.module.basecommon.config

/**
 * 导航方式：应用内或第三方（百度、高德）
 */
enum class NavType {
    INSIDE, BAIDU, GAODE
}
