package com.torsavio.module.basecommon.config

/**
 * 司机的导航设置（SP nav_setting_config）
 */
class NavSettingConfig(var navType: NavType? = NavType.INSIDE, var isAutoOpenNavigation: Boolean = false)
