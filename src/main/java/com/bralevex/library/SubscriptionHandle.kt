package com.bralevex.library

typealias SubscriptionHandle = io.reactivex.disposables.Disposable
