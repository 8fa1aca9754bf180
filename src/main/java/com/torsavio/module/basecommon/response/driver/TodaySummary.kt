package com.torsavio.module.basecommon.response.driver

import java.math.BigDecimal

/**
 * 今日完成单数、收入（元）和在线时长（小时）
 */
data class TodaySummary(val orderCount: Int = 0, val amount: BigDecimal? = null, val time: BigDecimal? = null)
