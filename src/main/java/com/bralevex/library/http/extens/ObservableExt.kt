/*
 * async and bindLifecycle are the two steps LxHttpUtil chains onto each request. bindLifecycle
 * ends the source through takeUntil, using a signal that emits on the chosen event or on
 * ON_DESTROY.
 */
package com.bralevex.library.http.extens

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** IO 线程执行，主线程回调 */
fun <T> Observable<T>.async(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** owner 到达 event 时结束订阅（已在或已过 ON_DESTROY 的 owner 立即结束） */
fun <T> Observable<T>.bindLifecycle(owner: LifecycleOwner, event: Lifecycle.Event): Observable<T> =
    takeUntil(Observable.create<Lifecycle.Event> { emitter ->
        val observer = LifecycleEventObserver { _, e ->
            if (e == event || e == Lifecycle.Event.ON_DESTROY) emitter.onNext(e)
        }
        // Lifecycle observers must be added on the main thread and subscription may happen
        // elsewhere, so this is posted. An owner that is already destroyed emits no more events,
        // so it is ended at once instead.
        AndroidSchedulers.mainThread().scheduleDirect {
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) emitter.onNext(event)
            else owner.lifecycle.addObserver(observer)
        }
        // Runs when takeUntil disposes the signal, including after the source ends by itself;
        // removal is posted to the main thread as well.
        emitter.setCancellable {
            AndroidSchedulers.mainThread().scheduleDirect { owner.lifecycle.removeObserver(observer) }
        }
    })
