/*
 * Runs a driver's start-work and stop-work flow and publishes each outcome through the LiveData
 * fields. loadWorkState builds one observable chain and hands it to LxHttpUtil: first an optional
 * driver-protocol check, then the current-order query, then either the safety video dialog or the
 * start-work request. The success callback marks the driver online and may speak a prompt, while
 * health-report error codes open report screens or dialogs. The companion's protocol flag is
 * shared by every instance. bindActivity should run before loading so that the video dialog is
 * built on that activity.
 */
package com.bralevex.library

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import androidx.core.app.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.efs.sdk.base.newsharedpreferences.SharedPreferencesUtils
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.extens.toAddressString
import com.torsavio.module.basecommon.entity.SchedulingEntity
import com.torsavio.module.basecommon.request.CoordinateRequest
import com.torsavio.module.basecommon.response.driver.DriverProtocolResponse
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.business.R
import com.torsavio.module.business.model.entity.ResultEntity
import com.torsavio.module.business.ui.dialog.VideoDialog
import com.dorrenor.widget.dialog.loading.LoadingDialogFactory
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.event.TokenExpiredEvent
import com.bralevex.library.baselibrary.http.HttpResult
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.covid.gotoReportEdit
import com.bralevex.library.covid.gotoReportResult
import com.bralevex.library.http.entity.VenusApiException
import com.bralevex.library.http.entity.VenusHttpError
import com.bralevex.library.http.extens.async
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.app.ActivityLifecycleManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds a bound activity and a video dialog, so each instance belongs to one screen's lifetime;
 * the static protocol flag is the only state kept across instances.
 */
class DriverWorkViewModel(val api: LxApi) : ViewModel() {

    /**
     * Posted when the driver already has an order in progress; the start-work request is then
     * skipped.
     */
    val orderData = MutableLiveData<OrderEntity>()
    /**
     * Receives the useTts flag after a successful start-work request.
     */
    val ttsEnabledData = MutableLiveData<Boolean>()
    /**
     * Receives the code and message of a failed start-work chain, whichever handler caught it.
     */
    val resultData = MutableLiveData<ResultEntity>()
    /**
     * Receives the raw result of a successful stop-work request.
     */
    val actionData = MutableLiveData<Any>()
    /**
     * Receives the error message when a stop-work request fails.
     */
    val messageData = MutableLiveData<String>()
    /**
     * Receives protocol 101 when it is present but not granted; the start-work chain stops at that
     * point.
     */
    val protocolData = MutableLiveData<DriverProtocolResponse>()

    /**
     * Built at most once per bound activity; see startWork and bindActivity.
     */
    private var videoDialog: VideoDialog? = null
    private var activity: Activity? = null
    /**
     * Today's date in yyyy-MM-dd form, written by isLoggedInToday and passed to the video dialog.
     */
    private var currentDate = ""


    /**
     * The driver-info refresh below runs on its own and does not hold back the start-work chain.
     */
    fun loadWorkState(context: Context?, isRefresh: Boolean, showLoading: Boolean, useTts: Boolean) {
        if (DriverSessionCache.getInstance().getUser().carNo.isNullOrEmpty()) {
            checkDriverInfo(context)
        }
        // protocolAgreed lives in the companion object, so once any instance sets it, later loads
        // skip the protocol query for the rest of the process.
        val requestObservable = if (!protocolAgreed) {
            queryDriverProtocol(showLoading, context)
        } else {
            fetchCurrentOrders(showLoading, context)
        }

        requestObservable?.let {
            // The handler order matches checkDriverInfo: the success callback, then a
            // VenusHttpError handler (errorCode), then a VenusApiException handler (code).
            LxHttpUtil.exec(
                it, context as LifecycleOwner, StartWorkCallback(this, useTts, context),
                {
                    // enabled was cleared before the start-work request; it is restored here so
                    // the driver can try again.
                    DriverSessionCache.getInstance().enabled = true
                    resultData.value = ResultEntity(it.errorCode, it.msg)
                },
                {
                    DriverSessionCache.getInstance().enabled = true
                    // 需要填写打卡数据
                    when (it.code) {
                        102008 -> {
                            //打卡页面
                            JumpUtil.gotoReportResult()
                        }
                        102007 -> {
                            // 重新填写
                            showHealthReportDialog(true)
                        }
                        102006 -> {
                            // 立即填写
                            showHealthReportDialog()
                        }
                    }
                    // Runs for every code, including the three health-report codes above.
                    resultData.value = ResultEntity(it.code, it.msg)
                }
            )
        }
    }

    /** The floating window's start: post is the loading dialog's flag. */
    fun startWork(context: Context?, isRefresh: Boolean, post: Boolean, useTts: Boolean) = loadWorkState(context, isRefresh, post, useTts)

    /**
     * Public refresh overload: it counts as a refresh and shows neither a loading dialog nor a
     * spoken prompt. It differs from the private overload only in its parameter list.
     */
    fun fetchCurrentOrders(context: Context?) = loadWorkState(context, true, false, false)

    /** The activity the safety video's dialog is shown in. */
    fun bindActivity(activity: Activity) {
        // A dialog made over an earlier activity goes with that activity.
        if (activity !== this.activity) videoDialog = null
        this.activity = activity
    }

    /**
     * Every path except a pending protocol goes on to the order query, including a failed protocol
     * response.
     */
    private fun queryDriverProtocol(showLoading: Boolean, context: Context?) =
        api.getDriverProtocol().async().flatMap {
            if (it.isSuccess) {
                val data = it.data
                // protocol 101 has to be granted before the orders are loaded
                val protocol = data?.get(101)
                if (protocol != null && !protocol.hasGranted()) {
                    protocolData.value = protocol
                    return@flatMap Observable.empty()
                } else if (data != null) {
                    setProtocolAgreed(true)
                }
                fetchCurrentOrders(showLoading, context)
            } else {
                fetchCurrentOrders(showLoading, context)
            }
        }

    /**
     * The loading dialog wraps only the order query's own subscription. It is dismissed when that
     * request terminates, which can happen before the chained start-work request finishes.
     */
    private fun fetchCurrentOrders(showLoading: Boolean, context: Context?): Observable<HttpResult<Any>> {
        val observable = api.currentOrders().async()
        return withLoading(observable, if (showLoading && context is ComponentActivity) LoadingDialogFactory.create(context, null) else null).flatMap {
            when {
                !it.isSuccess -> {
                    // A null code becomes -1, so the API-error handler always receives a number.
                    Observable.error(VenusApiException(it.code ?: -1, it.msg))
                }
                it.data != null -> {
                    // An order in progress is cached and posted, and the chain completes empty, so
                    // no start-work request is sent.
                    DriverSessionCache.getInstance().acceptOrder(it.data!!)
                    orderData.value = it.data
                    Observable.empty()
                }
                else -> {
                    startWork(context)
                }
            }
        }
    }

    /**
     * A static nested class, so it reaches the view model only through vm. It runs when the
     * start-work chain succeeds.
     */
    private class StartWorkCallback(
            private val vm: DriverWorkViewModel,
            private val useTts: Boolean,
            private val context: Context?
    ) : Function1<Any?, Unit> {

        override fun invoke(p1: Any?) {
            // Re-enables the controls and marks the driver online in the session cache.
            DriverSessionCache.getInstance().enabled = true
            DriverSessionCache.getInstance().goOnline()
            if (useTts) {
                // With TTS on, both prompts are handed to checkHealthReportRule; that method
                // decides which one is spoken.
                DriverSessionCache.getInstance().checkHealthReportRule(vm.api, context as LifecycleOwner, SpeakStartWorkPrompt(this), SpeakDefaultWorkPrompt)
            }
            vm.ttsEnabledData.value = useTts
        }

        /**
         * Speaks the configured driverOut text, or a fixed Chinese fallback with an extra argument
         * of 30 when no text is configured.
         */
        object SpeakDefaultWorkPrompt : Function0<Unit> {
            override fun invoke() {
                val ttsConfig = DriverSessionCache.getInstance().ttsConfig
                val driverOut = ttsConfig?.driverOut
                if (driverOut != null) {
                    SpeechManager.speak(driverOut, Scene.Application)
                } else {
                    SpeechManager.speak("系统正在为您加速派单", Scene.Application, 30)
                }
            }
        }

        /**
         * A null healthRuleEnabled counts as false. When it is false, this prompt behaves exactly
         * like SpeakDefaultWorkPrompt.
         */
        class SpeakStartWorkPrompt(private val callback: StartWorkCallback) : Function0<Unit> {
            override fun invoke() {
                val healthRuleEnabled = DriverSessionCache.getInstance().healthRuleEnabled
                if (healthRuleEnabled == true) {
                    val ttsConfig = DriverSessionCache.getInstance().ttsConfig
                    val poeDriverOut = ttsConfig?.poeDriverOut
                    if (poeDriverOut != null) {
                        SpeechManager.speak(poeDriverOut, Scene.Application)
                    } else {
                        // Falls back to a string resource read through the callback's context when
                        // poeDriverOut is not configured.
                        SpeechManager.speak(callback.context!!.getString(R.string.prompt_protect_covid_19_when_start_work), Scene.Application, 30)
                    }
                } else {
                    val ttsConfig = DriverSessionCache.getInstance().ttsConfig
                    val driverOut = ttsConfig?.driverOut
                    if (driverOut != null) {
                        SpeechManager.speak(driverOut, Scene.Application)
                    } else {
                        SpeechManager.speak("系统正在为您加速派单", Scene.Application, 30)
                    }
                }
            }
        }
    }

    /**
     * Shows the safety video in place of starting work when the driver has not logged in today and
     * a video exists.
     */
    private fun startWork(context: Context?): Observable<HttpResult<Any>> {
        // not yet logged in today: show the video dialog instead of starting work
        return if (!isLoggedInToday(context) && DriverSessionCache.getInstance().videoExists) {
            // The dialog is created and shown at most once per bound activity. Later calls that
            // reach this branch neither rebuild it nor show it again.
            if (videoDialog == null) {
                // Prefers the bound activity over the passed context.
                videoDialog = VideoDialog(activity ?: context!!, currentDate)
                videoDialog?.show()
            }
            // Completing empty ends the chain without a start-work request.
            Observable.empty()
        } else {
            // Cleared while the request is in flight; every outcome handler in loadWorkState sets
            // it back to true.
            DriverSessionCache.getInstance().enabled = false
            val longitude = DriverSessionCache.getInstance().location?.longitude
            val latitude = DriverSessionCache.getInstance().location?.latitude
            val address = DriverSessionCache.getInstance().location?.toAddressString()
            // With no cached location, all three coordinate fields are null.
            val params = CoordinateRequest(longitude, latitude, address)
            api.startWork(params).async()
        }
    }

    /**
     * Compares the stored "LoginTime" string with today's date in yyyy-MM-dd form, using the
     * default locale and time zone. This is plain string equality with no date parsing. As a side
     * effect it updates currentDate.
     */
    private fun isLoggedInToday(context: Context?): Boolean {
        val sharedPreferences: SharedPreferences =
                SharedPreferencesUtils.getSharedPreferences(context, "LastLoginTime")
        val loginTime = sharedPreferences.getString("LoginTime", "2022-03-08")
        currentDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
        return loginTime == currentDate
    }

    /**
     * Sends two independent requests on the given owner. Both swallow their errors, so a failure
     * leaves the cached user or schedule unchanged.
     */
    fun checkDriverInfo(context: Context?) {
        val owner = context as LifecycleOwner
        LxHttpUtil.exec(
            api.getDriverInfo(),
            owner,
            UserAuthStatusHandler,
            DriverInfoHttpErrorIgnorer,
            DriverInfoApiErrorIgnorer,
        )

        LxHttpUtil.exec(
            api.getDriverSchedulingInfo(),
            owner,
            SaveSchedulingHandler,
            SchedulingInfoHttpErrorIgnorer,
            SchedulingInfoApiErrorIgnorer
        )
    }

    /**
     * Null results are ignored. A driver whose audit is processing, failed or missing triggers a
     * TokenExpiredEvent(false) instead of being cached.
     */
    object UserAuthStatusHandler : Function1<UserEntity?, Unit> {
        override fun invoke(p1: UserEntity?) {
            if (p1 != null) {
                if (p1.auditStatus == UserEntity.AuthStatus.AUTH_PROCESSING.state
                    || p1.auditStatus == UserEntity.AuthStatus.AUTH_FAIL.state
                    || p1.auditStatus == UserEntity.AuthStatus.NO_AUTH.state) {
                    EventBus.getDefault().post(TokenExpiredEvent(false))
                } else {
                    DriverSessionCache.getInstance().saveUser(p1, false)
                }
            }
        }
    }

    /**
     * An empty handler: driver-info failures are dropped silently, as are those of the other empty
     * handlers below.
     */
    object DriverInfoHttpErrorIgnorer : Function1<VenusHttpError, Unit> {
        override fun invoke(p1: VenusHttpError) {

        }
    }

    object DriverInfoApiErrorIgnorer : Function1<VenusApiException, Unit> {
        override fun invoke(p1: VenusApiException) {

        }

    }

    /**
     * Caches the schedule only when the response carries one.
     */
    object SaveSchedulingHandler : Function1<SchedulingEntity?, Unit> {
        override fun invoke(p1: SchedulingEntity?) {
            p1?.let { DriverSessionCache.getInstance().saveScheduling(it) }
        }
    }

    object SchedulingInfoHttpErrorIgnorer : Function1<VenusHttpError, Unit> {
        override fun invoke(p1: VenusHttpError) {

        }
    }

    object SchedulingInfoApiErrorIgnorer : Function1<VenusApiException, Unit> {
        override fun invoke(p1: VenusApiException) {

        }
    }

    /**
     * Adapts a no-argument callback to the one-argument success slot and discards the result.
     */
    class InvokeCallbackOnSuccess(private val function: Function0<Unit>) : Function1<Any?, Unit> {

        override fun invoke(p1: Any?) {
            function()
        }
    }

    /**
     * The given function runs only after a successful agreement request; both kinds of error are
     * swallowed.
     */
    fun agreeScheduling(context: Context?, function: () -> Unit) {
        LxHttpUtil.exec(
            api.agreeMixedScheduling(),
            context as LifecycleOwner,
            InvokeCallbackOnSuccess(function),
            AgreeHttpErrorIgnorer,
            AgreeApiErrorIgnorer
        )
    }

    object AgreeHttpErrorIgnorer : Function1<VenusHttpError, Unit> {
        override fun invoke(p1: VenusHttpError) {

        }
    }

    object AgreeApiErrorIgnorer : Function1<VenusApiException, Unit> {
        override fun invoke(p1: VenusApiException) {

        }
    }

    /**
     * enabled is cleared before the request and restored in all three outcomes. The driver goes
     * offline only on success.
     */
    fun stopWork(context: Context?, showLoading: Boolean = false) {
        val location = DriverSessionCache.getInstance().location
        val params = CoordinateRequest(location?.longitude, location?.latitude, location?.toAddressString())
        DriverSessionCache.getInstance().enabled = false
        LxHttpUtil.exec(api.stopWork(params),
                context as LifecycleOwner,
                if (showLoading && context is ComponentActivity) LoadingDialogFactory.create(context, null) else null,
                {
                    DriverSessionCache.getInstance().enabled = true
                    // The stop prompt is spoken only when the loading dialog was also requested.
                    if (showLoading)
                        SpeechManager.speak(BaseApplication.appContext.getString(R.string.str_stop_order), Scene.Application)
                    DriverSessionCache.getInstance().goOffline()
                    actionData.value = it
                },
                {
                    DriverSessionCache.getInstance().enabled = true
                    messageData.value = it.msg
                },
                {
                    DriverSessionCache.getInstance().enabled = true
                    messageData.value = it.msg
                },
        )
    }

    private fun showHealthReportDialog(again: Boolean = false) {
        // Uses the current foreground activity, not the bound one, and does nothing when there is
        // none.
        val activity = ActivityLifecycleManager.getForegroundActivity() ?: return
        // again selects the repeat texts for both the message and the button.
        val message: String = if (!again) {
            activity.getString(R.string.prompt_daily_health_report)
        } else {
            activity.getString(R.string.prompt_daily_health_report_repeat)
        }
        val buttonText: String = if (!again) {
            activity.getString(R.string.str_goto_report)
        } else {
            activity.getString(R.string.str_goto_upload)
        }
        DialogHelper.showConfirmDialog(activity, message, buttonText, GotoReportEditAction(again))
    }

    class GotoReportEditAction(private val again: Boolean) : Function0<Unit> {
        override fun invoke() {
            // A missing brand name becomes a single space.
            JumpUtil.gotoReportEdit(again, CommonCacheModel.instance.commonConfig.brandName ?: " ", DriverSessionCache.getInstance().getUser().uid)
        }
    }

    /**
     * Shows the dialog when the subscription starts and dismisses it on completion, error or
     * disposal. Placing subscribeOn(mainThread) after doOnSubscribe makes show() run on the main
     * thread.
     */
    private fun <T> withLoading(observable: Observable<T>, dialog: Dialog?) = observable
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(object : Consumer<Disposable> {
                override fun accept(t: Disposable?) {
                    dialog?.show()
                }

            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .doFinally(DismissDialogAction(dialog))

    private class DismissDialogAction(private val dialog: Dialog?) : Action {
        override fun run() {
            dialog?.dismiss()
        }
    }

    /**
     * Does nothing when no video dialog has been built for the bound activity.
     */
    fun updateVideoDialog(position: Int?, isDrag: Boolean) {
        videoDialog?.resumePlayback(position, isDrag)
    }

    companion object {
        /**
         * Process-wide and never reset here once set to true.
         */
        private var protocolAgreed = false
        fun setProtocolAgreed(agreed: Boolean) {
            this.protocolAgreed = agreed
        }

        /**
         * Can be written only through setAppForeground; this class never reads it.
         */
        var foreground = true
            private set

        fun setAppForeground(foreground: Boolean) {
            this.foreground = foreground
        }
    }
}
