package com.bralevex.library.baselibrary.http

import androidx.lifecycle.LifecycleOwner
import com.bralevex.library.http.entity.VenusApiException
import com.bralevex.library.http.entity.VenusHttpError
import io.reactivex.Observable
import io.reactivex.Single

/** [LxHttpUtil.exec] under the names the person screens use. */
fun <T> exec(
    obs: Observable<HttpResult<T>>,
    owner: LifecycleOwner?,
    showLoading: Boolean = false,
    success: (T?) -> Unit,
    error: (VenusHttpError) -> Unit,
    codeError: (VenusApiException) -> Unit
) = LxHttpUtil.exec(obs, owner, showLoading, success, error, codeError)

/** [LxHttpUtil.exec] of a Single, without a loading dialog. */
fun <T> Single<HttpResult<T>>.exec(
    owner: LifecycleOwner?,
    success: (T?) -> Unit,
    error: (VenusHttpError) -> Unit,
    exception: (VenusApiException) -> Unit
) = LxHttpUtil.exec(this, owner, false, success, error, exception)
