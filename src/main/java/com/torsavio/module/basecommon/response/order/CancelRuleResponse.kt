/*
 * Holds the waiting-cancel rule as two nullable integer switches and a nested, nullable pair of
 * limits.
 */
package com.torsavio.module.basecommon.response.order

/**
 * 接驾等待时的无责取消规则：enable、unaccountable 均为 1 时生效；距离为米，时间为秒
 */
data class CancelRuleResponse(
    val enable: Int? = null,
    val unaccountable: Int? = null,
    val unaccountableRule: UnaccountableRule? = null
) {
    data class UnaccountableRule(val maxWaitingDistance: Int? = null, val maxWaitingTime: Int? = null)
}
