/*
 * Describes one driver protocol and its grant state; Serializable, so it can be put in an Intent
 * or Bundle.
 */
package com.torsavio.module.basecommon.response.driver

import java.io.Serializable

/**
 * 司机协议，按协议编号返回；101 为出车前必须同意的安全协议
 */
data class DriverProtocolResponse(
    val protocolId: Int? = null,
    val title: String? = null,
    val url: String? = null,
    val granted: Boolean? = null
) : Serializable {
    /**
     * A null granted counts as not granted.
     */
    fun hasGranted(): Boolean = granted == true
}
