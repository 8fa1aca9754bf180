package com.bralevex.library

typealias ConsumerCallback<T> = io.reactivex.functions.Consumer<T>
