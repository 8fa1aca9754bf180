/*
 * Moshi adapter that writes BigDecimal as its toString text and parses that text back into a
 * BigDecimal.
 */
package com.bralevex.library.util.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.math.BigDecimal

object BigDecimalAdapter {
    @FromJson
    fun fromJson(string: String) = BigDecimal(string)

    @ToJson
    fun toJson(value: BigDecimal): String {
        return value.toString()
    }
}
