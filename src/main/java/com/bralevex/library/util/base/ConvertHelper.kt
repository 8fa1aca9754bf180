package com.bralevex.library.util.base

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Money and number conversions.
 */
object ConvertHelper {
    /** Fen to yuan with two decimals, e.g. 1234 gives "12.34" ("12.34元" with the unit). */
    fun fen2yuan(fen: Number?, withUnit: Boolean): String {
        val yuan = BigDecimal.valueOf(fen?.toLong() ?: 0L).movePointLeft(2).toPlainString()
        return if (withUnit) "${yuan}元" else yuan
    }

    /** Two decimals, half up; null reads as zero ("0.00"). */
    fun formatMoney(value: BigDecimal?): String =
        (value ?: BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).toPlainString()

    fun str2Long(s: String?, default: Long): Long = s?.trim()?.toLongOrNull() ?: default
}
