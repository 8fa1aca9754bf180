package com.bralevex.library

typealias DisposableHandle = io.reactivex.disposables.Disposable
