package com.bralevex.library

typealias RxErrorPlugins = io.reactivex.plugins.RxJavaPlugins
