package com.bralevex.library

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

object BackgroundSchedulers {
    fun background(): Scheduler = Schedulers.io()
}
