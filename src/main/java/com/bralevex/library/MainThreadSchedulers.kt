package com.bralevex.library

typealias MainThreadSchedulers = io.reactivex.android.schedulers.AndroidSchedulers
