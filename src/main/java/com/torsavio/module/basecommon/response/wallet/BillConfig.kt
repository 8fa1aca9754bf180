/*
 * Nests the filter choices in two optional lists, income and expend, where each item pairs a type
 * code with its display name.
 */
package com.torsavio.module.basecommon.response.wallet

/**
 * 账单筛选用的交易类型
 */
data class BillConfig(val transactionsType: TransactionsType? = null) {
    data class TransactionsType(
        val income: MutableList<ConfigType>? = null,
        val expend: MutableList<ConfigType>? = null
    )

    data class ConfigType(val type: Int? = null, val name: String? = null)
}
