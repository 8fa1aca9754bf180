package com.torsavio.module.basecommon.response.driver

/**
 * 疲劳驾驶检查
 */
data class TiredResponse(val tired: Boolean? = null, val alertMessage: String? = null)
