/*
 * Maps interval ticks 0 to 3 to remaining seconds 3 to 0.
 */
package com.dorrenor.ordermodule

import io.reactivex.functions.Function

internal object CountdownMapper : Function<Long, Long> {
    override fun apply(takeValue: Long): Long {
        return 3 - takeValue
    }
}
