package com.dorrenor.ordermodule

import com.bralevex.library.FlatMapFunction

internal object CountdownMapper : FlatMapFunction<Long, Long> {
    override fun apply(takeValue: Long): Long {
        return 3 - takeValue
    }
}
