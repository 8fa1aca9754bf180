package com.bralevex.library

typealias ExecutorSchedulers = io.reactivex.schedulers.Schedulers
