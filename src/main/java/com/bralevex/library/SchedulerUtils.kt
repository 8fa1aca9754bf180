package com.bralevex.library

typealias SchedulerUtils = io.reactivex.android.schedulers.AndroidSchedulers
