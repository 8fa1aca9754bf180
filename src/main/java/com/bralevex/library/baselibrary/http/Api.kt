package com.bralevex.library.baselibrary.http

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Closeable

/**
 * A request tied to a ViewModel: setMethod gives the call, onSuccess its data, onFailed a network
 * or business error (both carry msg). The request ends when the ViewModel is cleared.
 */
class Api<T>(owner: ViewModel, block: Api<T>.() -> Unit) {
    private var method: Observable<HttpResult<T>>? = null
    private var success: (T?) -> Unit = {}
    private var failed: (Failure) -> Unit = {}

    class Failure(val code: Int?, val msg: String?)

    fun setMethod(obs: Observable<HttpResult<T>>) {
        method = obs
    }

    fun onSuccess(block: (T?) -> Unit) {
        success = block
    }

    fun onFailed(block: (Failure) -> Unit) {
        failed = block
    }

    init {
        block()
        val disposable = method?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ result ->
                if (result.isSuccess) success(result.data) else failed(Failure(result.code, result.msg))
            }, { e -> failed(Failure(null, e.message)) })
        owner.addCloseable(Closeable { disposable?.dispose() })
    }
}
