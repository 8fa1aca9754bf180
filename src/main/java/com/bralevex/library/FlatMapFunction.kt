package com.bralevex.library

typealias FlatMapFunction<T, R> = io.reactivex.functions.Function<T, R>
