package com.bralevex.library

typealias ValueConsumer<T> = io.reactivex.functions.Consumer<T>
