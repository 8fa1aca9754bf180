/*
 * All four exec overloads end in the one that takes a Dialog. The Boolean overloads build a
 * loading dialog only for an Activity owner, and the Single overload converts to an Observable
 * first. The dialog is shown on subscribe and dismissed in doFinally, so it closes on success, on
 * error, or when the lifecycle binding disposes the request.
 */
package com.bralevex.library.baselibrary.http

import android.app.Activity
import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bralevex.library.baselibrary.event.TokenExpiredEvent
import com.bralevex.library.http.entity.VenusApiException
import com.bralevex.library.http.entity.VenusHttpError
import com.bralevex.library.http.extens.async
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.log.LogUtil
import com.dorrenor.widget.dialog.loading.LoadingDialogFactory
import io.reactivex.Observable
import io.reactivex.Single
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException

/**
 * Runs an API call on IO and answers on the main thread, ended when the owner is destroyed: a
 * success code gives data, a network or HTTP failure a [VenusHttpError], any other code a
 * [VenusApiException]; a token-expired code also posts [TokenExpiredEvent].
 */
object LxHttpUtil {

    /**
     * A null dialog means no loading UI.
     */
    fun <T> exec(
        obs: Observable<HttpResult<T>>,
        owner: LifecycleOwner?,
        success: (T?) -> Unit,
        httpError: (VenusHttpError) -> Unit,
        apiError: (VenusApiException) -> Unit
    ) = exec(obs, owner, null, success, httpError, apiError)

    fun <T> exec(
        obs: Observable<HttpResult<T>>,
        owner: LifecycleOwner?,
        dialog: Dialog?,
        success: (T?) -> Unit,
        httpError: (VenusHttpError) -> Unit,
        apiError: (VenusApiException) -> Unit
    ) {
        // async subscribes on IO and delivers on the main thread. doOnSubscribe sits downstream of
        // it, so show() runs on the thread that calls exec.
        var observable = obs.async()
            .doOnSubscribe { dialog?.show() }
            .doFinally { dialog?.dismiss() }
        // Without an owner, the request runs until it completes, and nothing ends it early.
        if (owner != null) observable = observable.bindLifecycle(owner, Lifecycle.Event.ON_DESTROY)
        observable.subscribe({ result ->
            if (result.isSuccess) {
                // data may be null even on success, and callers receive it as T?.
                success(result.data)
            } else {
                // A missing code becomes -1, so the exception always carries an int. For example,
                // code 401 first posts TokenExpiredEvent and then still reaches apiError.
                val code = result.code ?: -1
                if (code == HttpResult.TOKEN_EXPIRED) EventBus.getDefault().post(TokenExpiredEvent(true, result.msg))
                apiError(VenusApiException(code, result.msg))
            }
        }, { e ->
            LogUtil.e(e)
            // Each stream error is logged first. A VenusApiException raised upstream keeps its
            // code but posts no token event. A Retrofit HttpException gives its status, for
            // example 500. Anything else, such as a timeout, gives a null code.
            when (e) {
                is VenusApiException -> apiError(e)
                is HttpException -> httpError(VenusHttpError(e.code(), e.message()))
                else -> httpError(VenusHttpError(null, e.message))
            }
        })
    }

    /**
     * Here the loading dialog defaults to on, while the Single overload below defaults to off.
     */
    fun <T> exec(
        obs: Observable<HttpResult<T>>,
        owner: LifecycleOwner?,
        showLoadingDialog: Boolean = true,
        success: (T?) -> Unit,
        failure: (VenusHttpError) -> Unit,
        exception: (VenusApiException) -> Unit
    ) = exec(obs, owner, loadingDialog(owner, showLoadingDialog), success, failure, exception)

    fun <T> exec(
        single: Single<HttpResult<T>>,
        owner: LifecycleOwner?,
        showProgressDialog: Boolean = false,
        success: (T?) -> Unit,
        error: (VenusHttpError) -> Unit,
        exception: (VenusApiException) -> Unit
    ) = exec(single.toObservable(), owner, loadingDialog(owner, showProgressDialog), success, error, exception)

    /** The loading dialog is shown over an activity owner only. */
    private fun loadingDialog(owner: LifecycleOwner?, show: Boolean): Dialog? =
        if (show && owner is Activity) LoadingDialogFactory.create(owner, null) else null
}
