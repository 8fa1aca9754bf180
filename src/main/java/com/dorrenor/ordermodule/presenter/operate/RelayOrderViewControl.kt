/*
 * Drives the countdown and outcome messages for a relay order through one shared instance. A start
 * OrderStatusEvent resets the state, shows the view and runs a countdown of up to 8 seconds from
 * the order time. A RelayOrderEvent that arrives during the countdown is stored and handled when
 * it ends, except an unaccepted passenger cancel, which ends it at once. If no event has arrived
 * by then, a 3-second timer runs and orderWait is polled, with up to three retries on failure.
 * Each outcome speaks or toasts according to the activity type and records a state that blocks
 * repeating the same outcome.
 */
package com.dorrenor.ordermodule.presenter.operate

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.event.OrderStatusEvent
import com.torsavio.module.basecommon.event.RelayOrderEvent
import com.torsavio.module.basecommon.request.CancelRelayOrderRequest
import com.dorrenor.ordermodule.BillDetailActivity
import com.dorrenor.ordermodule.OrderDetailActivity
import com.dorrenor.ordermodule.OrderOperationActivity
import com.dorrenor.widget.toast.ToastUtil
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.bralevex.library.baselibrary.http.exec
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.log.LogUtil
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import java.util.concurrent.TimeUnit

class RelayOrderViewControl private constructor() {
    /**
     * Written with each countdown tick's index.
     */
    private var countdown = 8L

    /**
     * Every call goes through a safe call, so a null view only skips the UI update.
     */
    private var view: RelayOrderView? = null

    /**
     * Compared by its type string with RelayOrderEvent.cancelType. In handleEvent only
     * BEFORE_SYSTEM_CANCEL leads to a timeout; the other values and any unknown type count as a
     * cancel.
     */
    enum class RelayOrderCancelType(var type: String) {
        BEFORE_SYSTEM_CANCEL("BEFORE_SYSTEM_CANCEL"),
        BEFORE_PASSENGER_CANCEL("BEFORE_PASSENGER_CANCEL"),
        AFTER_PASSENGER_CANCEL("AFTER_PASSENGER_CANCEL")
    }

    /**
     * Last outcome reported. Each notify method returns early when the state already equals its
     * own value, and reset sets it back to NODE.
     */
    private enum class RelayState {
        NODE, CANCEL, TIMEOUT, SUCCESS
    }

    private var state = RelayState.NODE
    private var accepted: Boolean = false
    private var hasRelayOrder: Boolean = false

    /**
     * Set by receiveRelayOrder and kept while a countdown runs, so finishOrder can hand it to
     * handleEvent; cleared by reset.
     */
    private var relayOrderEvent: RelayOrderEvent? = null

    /**
     * Consecutive failed orderWait calls; reset to 0 by a reply, by finishOrder and after giving
     * up.
     */
    private var retryCount = 0

    /**
     * Current relay order number. waitForOrder treats a returned number that contains it as no new
     * order.
     */
    private var orderNo: String? = null

    private var activity: FragmentActivity? = null

    /**
     * Set while the countdown runs. finishOrder does its work only when this is set, so a call
     * after the countdown has ended does nothing.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Pending 3-second delay before polling. The onDone callback acts only while this is set.
     */
    private var timeoutDisposable: Disposable? = null

    companion object {
        @Volatile
        private var instance: RelayOrderViewControl? = null

        /**
         * Double-checked locking on the class object with a volatile field, so concurrent first
         * calls still share one instance.
         */
        fun getInstance(): RelayOrderViewControl {
            if (instance == null) {
                synchronized(RelayOrderViewControl::class.java) {
                    if (instance == null) {
                        instance = RelayOrderViewControl()
                    }
                }
            }
            return instance!!
        }

    }


    private fun isActivityGone(activity: Activity?): Boolean {
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return true
        }
        return false
    }

    /**
     * An accepted event copies its order number and reports success. A BEFORE_SYSTEM_CANCEL type
     * reports a timeout, and any other type, null included, reports a cancel.
     */
    private fun handleEvent(activity: FragmentActivity?) {
        if (relayOrderEvent?.accepted == true) {
            this.orderNo = relayOrderEvent?.orderNo
            notifySuccess(activity)
        } else {
            val type = relayOrderEvent?.cancelType
            if (type ==
                RelayOrderCancelType.BEFORE_SYSTEM_CANCEL.type
            ) {
                // 接单超时
                notifyTimeout(activity)
            } else if (type ==
                RelayOrderCancelType.BEFORE_PASSENGER_CANCEL.type
            ) {
                notifyCancel(activity)
            } else {
                notifyCancel(activity)
            }
        }
    }

    /**
     * When the activity is gone, it still speaks and toasts. For a live activity of another type
     * nothing is shown and accepted is left unchanged, but the state still becomes SUCCESS.
     */
    private fun notifySuccess(activity: FragmentActivity?) {
        if (state == RelayState.SUCCESS) {
            return
        }
        if (!isActivityGone(activity)) {
            when (activity) {
                is OrderOperationActivity -> {
                    SpeechManager.speak(
                        "您有一个接力单已接单，请您关注后续行程",
                        Scene.Application,
                        30
                    )
                    ToastUtil.show("接力单接单成功")
                    accepted = true
                }
                is OrderDetailActivity -> {
                    SpeechManager.speak(
                        "您有一个接力单已接单，请您关注后续行程",
                        Scene.Application,
                        30
                    )
                    ToastUtil.show("接力单接单成功")
                    accepted = true
                }
                is BillDetailActivity -> {
                    SpeechManager.speak(
                        "接力单接单成功",
                        Scene.Application,
                        30
                    )
                    accepted = true
                }
            }
        } else {
            SpeechManager.speak(
                "您有一个接力单已接单，请您关注后续行程",
                Scene.Application,
                30
            )
            ToastUtil.show("接力单接单成功")
            accepted = true
        }
        state = RelayState.SUCCESS
    }

    /**
     * Runs at each start so a new round does not inherit the previous outcome; orderNo and both
     * disposables are left as they are.
     */
    private fun reset() {
        state = RelayState.NODE
        relayOrderEvent = null
        retryCount = 0
        accepted = false
    }

    /**
     * Toasts on the two order screens, speaks on the bill screen and shows nothing when the
     * activity is gone. The state becomes CANCEL in every case.
     */
    private fun notifyCancel(activity: FragmentActivity?) {
        if (state == RelayState.CANCEL) {
            return
        }
        if (!isActivityGone(activity)) {
            when (activity) {
                is OrderOperationActivity -> {
                    ToastUtil.show("接力单已取消")
                }
                is OrderDetailActivity -> {
                    ToastUtil.show("接力单已取消")
                }
                is BillDetailActivity -> {
                    SpeechManager.speak(
                        "接力单已取消",
                        Scene.Application,
                        30
                    )
                }
            }
        }
        state = RelayState.CANCEL
    }

    /**
     * A reply with a non-empty order number that does not contain the current one counts as a new
     * order and reports success. An empty reply, or one containing the current number, reports a
     * timeout. Both failure callbacks go through retryRequest.
     */
    private fun waitForOrder(api: LxApi, activity: FragmentActivity?) {
        api.orderWait().exec(activity, {
            retryCount = 0
            val orderNo = it?.orderNo
            if (!TextUtils.isEmpty(orderNo) && orderNo?.contains(this.orderNo!!) != true) {
                this.orderNo = orderNo
                notifySuccess(activity)
            } else {
                notifyTimeout(activity)
            }
        }, {
            retryRequest(api, activity)
        }, {
            retryRequest(api, activity)
        })
    }


    /**
     * Same rules as notifyCancel. The order screens show their own toast text, and the bill screen
     * speaks the same message as for a cancel.
     */
    private fun notifyTimeout(activity: FragmentActivity?) {
        if (state == RelayState.TIMEOUT) {
            return
        }
        if (!isActivityGone(activity)) {
            when (activity) {
                is OrderOperationActivity -> {
                    ToastUtil.show("接力单已被抢")
                }
                is OrderDetailActivity -> {
                    ToastUtil.show("接力单已被抢")
                }
                is BillDetailActivity -> {
                    SpeechManager.speak(
                        "接力单已取消",
                        Scene.Application,
                        30
                    )
                }
            }
        }
        state = RelayState.TIMEOUT
    }

    private fun startCountdown(activity: FragmentActivity?, orderTime: Long, onDone: () -> Unit) {
        LogUtil.e(
            "成单时间差: ${
                (VenusTimeManager.INSTANCE.getServerTime() - orderTime)
            }"
        )
        // Seconds left out of 8, using integer division of the elapsed milliseconds, none when
        // later than that. Example: 3500 ms since orderTime gives 3500/1000 = 3, so times = 5.
        val times =
            (8 - (VenusTimeManager.INSTANCE.getServerTime() - orderTime) / 1000).coerceAtLeast(0)
        LogUtil.e("接力单倒计时开始${times}")
        // intervalRange emits 0 to times, the first value at once and the rest one second apart.
        // With times = 5 the view shows 5, 4, 3, 2, 1, 0, and the value 5 ends the countdown after
        // 5 seconds. With times = 0 the first tick ends it.
        countdownDisposable = io.reactivex.Flowable.intervalRange(0, times + 1, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(l: Long) {
                    LogUtil.e("接力单倒计时${l}")
                    countdown = l
                    if (times - l == 0L) {
                        finishOrder(true, activity, false, onDone)
                    }
                    view?.setCountdownText(times - l)
                }
            })
    }

    /**
     * With isBreak true, any stored event is ignored and a cancel is reported only when isCancel
     * is true. With isBreak false, the stored event is handled, or if there is none, function is
     * scheduled after 3 seconds. Both paths hide the view and clear the retry count.
     */
    private fun finishOrder(
        isCancel: Boolean,
        activity: FragmentActivity?,
        isBreak: Boolean,
        function: (() -> Unit)? = null
    ) {
        countdownDisposable?.let {
            it.dispose()
            countdownDisposable = null
            // Drops any earlier delay timer first, so at most one is pending.
            timeoutDisposable?.let {
                it.dispose()
                timeoutDisposable = null
            }
            if (!isBreak) {
                if (relayOrderEvent != null) {
                    handleEvent(activity)
                } else if (function != null && timeoutDisposable == null) {
                    // Emits 0 to 3 one second apart. The value 3 arrives after 3 seconds and runs
                    // function once.
                    timeoutDisposable =
                        io.reactivex.Flowable.intervalRange(0, 3 + 1, 0, 1, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Consumer<Long?> {
                                override fun accept(l: Long?) {
                                    if (!isBreak) {
                                        if (3 - l!! == 0L) {
                                            function()
                                        }
                                    }
                                }
                            })
                }
            } else {
                if (isCancel) {
                    notifyCancel(activity)
                }
            }
            view?.visibility(false)
            retryCount = 0
        }
    }

    /**
     * Allows up to three extra orderWait calls after failures. The next failure resets the count
     * and reports a timeout.
     */
    private fun retryRequest(api: LxApi, activity: FragmentActivity?) {
        if (retryCount < 3) {
            retryCount++
            waitForOrder(api, activity)
        } else {
            retryCount = 0
            notifyTimeout(activity)
        }
    }

    /**
     * isStart begins a new round. Any other event ends a running countdown as a cancel.
     */
    fun onRelayCancelEvent(event: OrderStatusEvent, lxApi: LxApi) {
        if (event.isStart) {
            reset()
            orderNo = event.orderNo
            view?.visibility(true)
            // The cancel button asks the server to cancel the relay order. On success it ends with
            // isBreak and isCancel false, so the only message is this toast. On failure it shows
            // the server message and the countdown keeps running.
            view?.setOnClickCancel {
                lxApi.cancelRelayOrder(CancelRelayOrderRequest(event.orderNo))
                    .exec(activity, {
                        ToastUtil.show("接力单已取消")
                        finishOrder(false, activity, true)
                    }, { ToastUtil.show(it.msg) }, { ToastUtil.show(it.msg) })
            }
            // A second start event during a running countdown does not restart it.
            if (countdownDisposable == null) {
                // A missing orderTime falls back to the current server time, which gives the full
                // 8 seconds.
                startCountdown(activity, event.orderTime ?: VenusTimeManager.INSTANCE.getServerTime()) {
                    // Acts only while the 3-second timer is set, which is when finishOrder
                    // scheduled it because no event had arrived.
                    timeoutDisposable?.let {
                        it.dispose()
                        timeoutDisposable = null
                        waitForOrder(lxApi, activity)
                    }
                }
            }
        } else {
            finishOrder(true, activity, true)
        }
    }

    /**
     * 是否接单成功
     */
    fun isAccepted(): Boolean {
        return accepted
    }

    /**
     * With no countdown running, the event is handled at once. During a countdown, only an
     * unaccepted BEFORE_PASSENGER_CANCEL ends it early as a cancel; any other event waits for
     * finishOrder.
     */
    fun receiveRelayOrder(event: RelayOrderEvent) {
        relayOrderEvent = event
        LogUtil.e("receiveRelayOrder: 接单状态${relayOrderEvent?.accepted}")
        if (countdownDisposable == null) {
            handleEvent(activity)
        } else {
            if (relayOrderEvent?.accepted == false &&
                relayOrderEvent?.cancelType ==
                RelayOrderCancelType.BEFORE_PASSENGER_CANCEL.type
            ) {
                finishOrder(true, activity, true)
            }
        }
    }

    fun setView(listener: RelayOrderView) {
        this.view = listener
    }

    /**
     * Driven by this controller: remaining seconds, the cancel-button handler, and showing or
     * hiding the relay UI.
     */
    interface RelayOrderView {
        fun setCountdownText(countdown: Long)
        fun setOnClickCancel(listener: () -> Unit)
        fun visibility(visible: Boolean)
    }


    fun setHasRelayOrder(hasRelayOrder: Boolean) {
        this.hasRelayOrder = hasRelayOrder
    }

    fun setAccepted(isAccepted: Boolean) {
        this.accepted = isAccepted
    }

    /**
     * Used for the exec calls and for choosing the outcome message. When it is null, the notify
     * methods take their activity-gone branches.
     */
    fun setActivity(activity: FragmentActivity?) {
        this.activity = activity
    }

}
