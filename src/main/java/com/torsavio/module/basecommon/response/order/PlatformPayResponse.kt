package com.torsavio.module.basecommon.response.order

import java.math.BigDecimal

/**
 * 乘客已在线支付的金额与预估总价（元）
 */
data class PlatformPayResponse(val amount: BigDecimal? = null, val planTotalAmount: BigDecimal? = null)
