package com.bralevex.library.covid.entity

/**
 * 健康打卡规则是否对该司机启用
 */
data class HealthReportRuleBean(val enable: Boolean? = null)
