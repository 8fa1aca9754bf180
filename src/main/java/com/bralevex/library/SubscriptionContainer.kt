package com.bralevex.library

typealias SubscriptionContainer = io.reactivex.disposables.CompositeDisposable
