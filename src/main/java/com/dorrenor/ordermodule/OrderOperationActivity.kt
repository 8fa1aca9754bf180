/*
 * Runs the screen where a driver carries out one order: a map fragment and a bill-entry fragment
 * share one container, and only one of them is shown at a time. The slide button and EventBus
 * events are passed to OrderOperationPresenter, and public methods such as switchFragment,
 * updateBottomBar and updatePrice update the screen. initData sets things up in order: lifecycle
 * components, the handler and the presenter, then both fragments added hidden. Only after
 * TravelInterceptor passes does it load the order and start a 30-second recording poll.
 * orderDetail is set by switchFragment, and most callbacks check it, with its orderStatus, before
 * they upload routes or reload. ActivityHandler repeats platform-pay requests every 30 seconds
 * while the bottom bar is enabled, and it can play a spoken payment reminder once.
 */
package com.dorrenor.ordermodule

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.event.RelayOrderCancelledEvent
import com.torsavio.module.basecommon.event.ConversationMsgEvent
import com.torsavio.module.basecommon.event.MainAction
import com.torsavio.module.basecommon.event.ModifyDestinationEvent
import com.torsavio.module.basecommon.event.OrderCancelEvent
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.extens.nullToEmpty
import com.torsavio.module.basecommon.extens.formatMoney
import com.torsavio.module.basecommon.lifecycle.DefaultLifeCycleComponent
import com.torsavio.module.basecommon.lifecycle.LifeCycleComponentContainer
import com.torsavio.module.basecommon.response.order.CancelRuleResponse
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderImPreview
import com.dorrenor.ordermodule.contract.IOrderFragment
import com.dorrenor.ordermodule.contract.OrderOperationView
import com.dorrenor.ordermodule.contract.WaitingLimitView
import com.dorrenor.ordermodule.fragments.BaseMapFragment
import com.dorrenor.ordermodule.fragments.OrderMapFragment
import com.dorrenor.ordermodule.fragments.OrderSendBillFragment
import com.dorrenor.ordermodule.lifecycle.EventBusComponent
import com.dorrenor.ordermodule.lifecycle.PermissionComponent
import com.dorrenor.ordermodule.lifecycle.RecordComponent
import com.dorrenor.ordermodule.presenter.operate.BottomBarState
import com.dorrenor.ordermodule.presenter.operate.OrderOperationPresenter
import com.dorrenor.widget.dialog.loading.SkioAlertDialog
import com.dorrenor.widget.slide.SlideRightView
import com.dorrenor.widget.toast.ToastUtil
import com.dorrenor.widget.toolbar.CustomToolbar
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.bralevex.library.DialogHelper
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.bralevex.library.ServiceLocator
import com.dorrenor.ordermodule.InterceptorCallback
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.InterceptorFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import com.bralevex.library.StatusBarUtil
import com.bralevex.library.TravelInterceptor
import io.reactivex.functions.Consumer
import com.bralevex.library.ViewClickBinder
import com.bralevex.library.baselibrary.event.TokenExpiredEvent
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.log.LogUtil
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.recoder.AudioRecorderManager
import com.bralevex.library.recoder.RecordPermissionManager
import com.bralevex.library.recoder.entity.UploadStrategy
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.bralevex.library.util.concurrent.GlobalExecutor
import com.bralevex.library.util.span.SpanUtils
import com.bralevex.library.util.storage.SPUtil
import io.reactivex.Observable
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.order_operation_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 订单操作流程
 */
@Route(path = "/order/operation")
class OrderOperationActivity :
    BaseKoinActivity(),
    OrderOperationView,
    WaitingLimitView.BusinessLogical {

    override fun registerListener() {
        // The map is refreshed first, and then the presenter picks the next step from the
        // orderDetail it holds now, which is still null if no order has loaded.
        btn_slide_view.onSlideComplete = {
            val mapFragment = supportFragmentManager.findFragmentByTag(TAG_MAP) as OrderMapFragment?
            mapFragment?.onMapRefresh()
            presenter?.executeNextStep(orderDetail)
        }
    }

    override fun dealIntent(intent: Intent) {
        // TextUtils.isEmpty treats null as empty, so a missing order number closes the screen; a
        // missing cached location only shows a toast and the flow goes on.
        if (TextUtils.isEmpty(orderNo)) {
            ToastUtil.show(getString(R.string.str_order_id_empty_error))
            finish()
        } else if (DriverSessionCache.getInstance().location == null) {
            ToastUtil.show(getString(R.string.str_locating))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On success the destination is uploaded for the loaded order, or for the order cached in
        // DriverSessionCache if orderDetail has no number, and an open waiting dialog is closed;
        // any other result, cancellation included, reloads the order without a loading dialog.
        if (resultCode == RESULT_OK && requestCode == REQUEST_FROM_ORDER_OPERATION) {
            val targetOrderNo =
                if (orderDetail?.orderNo.isNullOrEmpty()) DriverSessionCache.getInstance()
                    .order?.orderNo else orderDetail?.orderNo
            targetOrderNo?.let { presenter?.uploadDestination(it) }
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }
        } else {
            loadOrder(false)
        }
    }

    // 屏蔽返回键
    override fun onBackPressed() {

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing saved tag becomes an empty string rather than TAG_MAP.
        currentTag = savedInstanceState.getString(ARG_KEY_TAG) ?: ""
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARG_KEY_TAG, currentTag)
    }

    override fun onDestroy() {
        // Pending status-fetch and pay-reminder messages are removed before destruction, so none
        // of them runs after the activity is gone.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
        RecordPermissionManager.isShowing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        val decorFlag = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        val turnScreenOn = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        val keepScreenOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        // All four window flags are added in one call before super.onCreate: the screen can show
        // over the lock screen, dismiss the keyguard, turn the display on and keep it on.
        window.addFlags(flags or decorFlag or turnScreenOn or keepScreenOn)
        ServiceLocator.getInstance().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId() = R.layout.order_operation_activity

    override fun initData(savedInstanceState: Bundle?) {
        val stackRules = listOf(TAG_TASK_CLASS_NAME, "MainActivity")
        // The stack is cleared, keeping only entries that match this class name and MainActivity.
        ActivityLifecycleManager.clearStackExceptStr(stackRules)
        orderDetail?.orderBelongTime
        val components = mapOf(EVENT_BUS_COMPONENT to EventBusComponent(this),
            PERMISSION_COMPONENT to PermissionComponent(this))
        // The container observes this lifecycle, so the EventBus and permission components follow
        // it; switchFragment later adds and removeRecordComponent later removes the
        // "RecordComponent" entry in this same lateinit container, so both must run after this
        // point.
        componentContainer = LifeCycleComponentContainer()
        componentContainer.putAll(components)
        lifecycle.addObserver(componentContainer)
        handler = ActivityHandler(this)
        presenter = OrderOperationPresenter(api, this)
        // With saved state the app goes to the splash route and returns before fragments are added
        // or the interceptor runs, so no order is loaded on this path.
        if (null != savedInstanceState) {
            JumpUtil.gotoPath("/app/splash")
            return
        }
        addMapAndBillFragments()
        showLoadingDialog()
        // Both callbacks close the loading dialog; on error a confirm dialog finishes the screen,
        // and on pass the order loads with a dialog, the recording poll starts and the navigation
        // speech barrier is cleared.
        val callback =
            object : InterceptorCallback {
                override fun onError(msg: String) {
                    dismissLoading()
                    val confirm = getString(R.string.btn_confirm)
                    DialogHelper.showConfirmDialog(this@OrderOperationActivity, msg, confirm) {
                        finish()
                    }
                }

                override fun onPass() {
                    dismissLoading()
                    LogUtil.e("InterceptorController：订单流鉴权通过，开始履单")
                    //加载订单流数据
                    loadOrder(true)
                    //轮询订单状态并录音
                    pollRecording()
                    SpeechManager.clearBarrierForScene(Scene.Navigation)
                }
            }

        val delayTime = 1000L
        val interceptorData = InterceptorFragment.InterceptorData(3, delayTime)
        val interceptorFragment = InterceptorFragment(interceptorData, callback)
        interceptorFragment.setInterceptor(TravelInterceptor())
        // Starting the interceptor is the only path in initData that leads to loadOrder and
        // pollRecording, through onPass.
        interceptorFragment.start()
    }

    override fun initView() {
        StatusBarUtil.setTitleBarBackground(this, R.drawable.shape_bg_titlebar, ContextCompat.getColor(this, R.color.white))
    }

    /**
     * 添加地图和账单页面，默认均隐藏
     */
    private fun addMapAndBillFragments() {
        val mapFragment = BaseMapFragment.newInstance(TAG_MAP)
        val sendBillFragment = OrderSendBillFragment.newInstance()
        // If BaseMapFragment.newInstance returns null, neither fragment is added, and later
        // lookups by TAG_MAP or TAG_SEND_BILL return null; the safe calls elsewhere then do
        // nothing.
        if (mapFragment != null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_holder, mapFragment, TAG_MAP)
                .add(R.id.fragment_holder, sendBillFragment, TAG_SEND_BILL)
                .hide(sendBillFragment)
                .hide(mapFragment)
                .commit()
        }
    }

    /**
     * 加载订单流
     */
    private fun loadOrder(showDialog: Boolean = false) {
        // orderNo is copied into a local so the check and the call see the same value; null and ""
        // both give the toast, and the second branch only narrows the non-empty value to non-null.
        val orderId = orderNo
        if (TextUtils.isEmpty(orderId)) {
            ViewClickBinder.showToast(this, getString(R.string.str_err_order_no_empty))
        } else if (orderId != null) {
            presenter?.loadOrder(orderId, showDialog)
        }
    }

    override fun showMessage(msg: String?, reset: Boolean) {
        var msgContent = msg
        // A null or empty message falls back to the generic server-error text.
        if (TextUtils.isEmpty(msg)) {
            msgContent = getString(R.string.str_server_error)
        }
        ViewClickBinder.showToast(this, msgContent ?: "")
        // With reset, the loaded order is shown again, or the retry dialog opens when no order has
        // loaded yet.
        if (reset) {
            //重新加载数据
            retryLoadOrder()
        }
    }

    /**
     * 显示加载失败的重试对话框
     */
    override fun showReloadDialog(orderId: String?, msg: String?) {
        var msgContent: String? = msg
        // Retry reloads without a loading dialog; Exit clears the order cached in
        // DriverSessionCache and then finishes.
        if (TextUtils.isEmpty(msg)) {
            msgContent = getString(R.string.str_load_order_failure)
        }
        val btnRetry = getString(R.string.btn_retry)
        val btnExit = getString(R.string.btn_exit)
        DialogHelper.showConfirmDialog(this, msgContent ?: "", btnRetry, btnExit, {
            loadOrder(false)
        }) {
            //清空
            DriverSessionCache.getInstance().clearOrder()
            finish()
        }
    }

    fun showOrderErrorDialog(msg: String, exit: Boolean, reloadIfValid: Boolean = false) {
        // The dialog is attached to the foreground activity, or else to the top of the activity
        // stack, because this screen may no longer be in front; if neither exists it goes straight
        // home. On confirm, exit reports the microphone permission state through MainAction (STOP
        // without RECORD_AUDIO, START_DIRECTLY with it), posts OrderCancelEvent and goes home;
        // reloadIfValid reloads with a dialog. The two flags are independent, so both actions can
        // run.
        if (isDestroyed) {
            return
        }
        val hintText =
            if (TextUtils.isEmpty(msg)) getString(R.string.str_order_data_error) else msg
        val currentActivity = ActivityLifecycleManager.getForegroundActivity() ?: ActivityLifecycleManager.getActivityStack().peek()
        if (currentActivity == null) {
            JumpUtil.gotoPath("/app/home")
            return
        } else {
            SkioAlertDialog.Builder(currentActivity).setMessage(hintText)
                .setPositiveButton(getString(R.string.btn_confirm))
                .setCancelable(false)
                .setOnClickListener { _, alertDialog ->
                    alertDialog.dismiss()
                    if (exit) {
                        if (!PermissionManager.getInstance()
                                .hasPermission(currentActivity, Manifest.permission.RECORD_AUDIO)
                        ) {
                            EventBus.getDefault()
                                .post(MainAction(MainAction.Action.ACTION_STOP))
                        } else {
                            EventBus.getDefault()
                                .post(MainAction(MainAction.Action.ACTION_START_DIRECTLY))
                        }
                        EventBus.getDefault().post(OrderCancelEvent())
                        JumpUtil.gotoPath("/app/home")
                    }
                    if (reloadIfValid) {
                        loadOrder(true)
                    }
                }.create()
                .show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinuousAssignOrderCancelledReceived(event: RelayOrderCancelledEvent) {
        // No check against the loaded order is made here; the event's order number goes straight
        // to cancelOrder.
        presenter?.cancelOrder(this, event.orderNo)
    }

    /**
     * 收到当前订单的聊天消息时刷新IM预览
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(event: ConversationMsgEvent) {
        if (event.orderNo == orderDetail?.orderNo) {
            // Only messages of msgType 1 for the loaded order refresh the IM badge.
            if (event.msgType == 1) {
                presenter?.loadImPreview(orderDetail?.orderNo, orderDetail?.providerNo)
            }
        }
    }

    /**
     * 收到修改目的地消息，请求加载订单
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveModifyDestination(event: ModifyDestinationEvent) {
        if (event.orderNo == orderDetail?.orderNo) {
            loadOrder(false)
        }
    }

    /**
     * 收到订单取消消息
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onOrderCancelledReceived(event: OrderCancelledEvent) {
        val orderId = event.orderNo
        // fetchCurrentOrder gets three callbacks. The first stores the returned order number in
        // orderNo. With no order, exit is true and the dialog goes home. With another order,
        // reloadIfValid is true, so loadOrder(true) uses the new orderNo, and exactly one of the
        // two actions runs. The other two callbacks both show the dialog with exit set.
        if (orderId == orderDetail?.orderNo) {
            presenter?.fetchCurrentOrder({ order ->
                orderNo = order?.orderNo
                // event.message is used as the dialog message; an empty value falls back to the generic
                // order data error text.
                showOrderErrorDialog(event.message ?: "", order == null,
                    order != null)
            }, { showOrderErrorDialog(event.message ?: "", true) }) {
                showOrderErrorDialog(event.message ?: "", true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming with status 3 starts the platform-pay loop again. A duplicate message is
        // harmless because handleMessage removes the queued ones before it schedules the next.
        if (orderDetail != null && orderDetail?.orderStatus == 3) {
            handler?.sendEmptyMessage(ActivityHandler.MESSAGE_STATUS_FETCH)
        }

        //拉取IM消息预览
        val detail = orderDetail
        // The IM preview is pulled again on each resume once an order is loaded.
        if (detail != null) {
            presenter?.loadImPreview(detail.orderNo, detail.providerNo)
        }
    }

    /**
     * 登录失效时停止轮询
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun tokenExpired(event: TokenExpiredEvent) {
        // Neither the recording poll nor the handler loop is restarted here; they only start again
        // through initData's interceptor, onResume or updateBottomBar.
        disposeTimer()
        handler?.removeCallbacksAndMessages(null)
    }

    fun sendImPreview(imPreviewResponse: OrderImPreview) {
        // Does nothing when the map fragment has not been added.
        val mapFragment = supportFragmentManager.findFragmentByTag(TAG_MAP) as OrderMapFragment?
        mapFragment?.updateMessageBadge(imPreviewResponse)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        val mapFragment = supportFragmentManager.findFragmentByTag(TAG_MAP) as OrderMapFragment?
        mapFragment?.onFocusChanged(hasWindowFocus)
    }

    override fun getToolbar(): CustomToolbar? {
        return null
    }

    /**
     * 前往目的地途中上传导航路线
     */
    fun drawNavRoutes(navRoutes: List<NavRoute>?) {
        val detail = orderDetail
        // Route uploads depend on status: this one and uploadTrackPoints run only at status 3,
        // uploadPickupTrackPoints only at status 1, and uploadRoutePlan at any status.
        if (detail != null && detail.orderStatus == 3) {
            presenter?.uploadNavRoute(detail.orderNo, navRoutes)
        }
    }

    /**
     * 订单状态变化时重新加载订单
     */
    fun refreshOrderStatus(status: Int?) {
        // Example: a loaded status of 2 with status 3 reloads, status 2 does nothing, and null
        // always reloads; with no order loaded, any non-null status also differs and reloads.
        val statusChanged = orderDetail?.orderStatus != status
        if (status == null || statusChanged) {
            loadOrder(false)
        }
    }

    /**
     * 更新底部滑动按钮
     */
    fun updateBottomBar(state: BottomBarState, isOneTimePrice: Boolean) {

        val bottomUI: SlideRightView? = btn_slide_view
        bottomUI?.setContentText(state.text)
        val ivOneTimePriceMarker = iv_one_time_price_marker
        // The one-time-price marker is hidden first and shown again only when the bar is enabled.
        // Enabling starts the status-fetch loop unless a fetch message is already queued.
        // Disabling clears the price text and removes every handler message, including a pending
        // pay reminder.
        ivOneTimePriceMarker?.visibility = View.GONE
        if (state.enabled) {
            if (isOneTimePrice) {
                ivOneTimePriceMarker?.visibility = View.VISIBLE
            }
            handler?.takeIf { !it.hasMessages(ActivityHandler.MESSAGE_STATUS_FETCH) }?.sendEmptyMessage(ActivityHandler.MESSAGE_STATUS_FETCH)
        } else {
            bottomUI?.clearRightText()
            handler?.removeCallbacksAndMessages(null)
        }
    }

    class ActivityHandler(activity: OrderOperationActivity?) : Handler() {
        /**
         * The activity is held through a WeakReference, so queued messages do not keep it alive,
         * and messages are ignored once it is gone or canContinue is false.
         */
        private val activityRef: WeakReference<OrderOperationActivity?> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val orderOperationActivity = activityRef.get()
            if (orderOperationActivity?.canContinue() == true) {
                if (msg.what == MESSAGE_STATUS_FETCH) {
                    // Queued fetches are removed before the next one is posted, so at most one
                    // delayed fetch is pending. If orderNo is null, return@let skips only the pay
                    // request, and the fetch is still posted again 30 000 ms later.
                    removeMessages(MESSAGE_STATUS_FETCH)
                    val presenter: OrderOperationPresenter? = orderOperationActivity.presenter
                    presenter?.let {
                        it.requestPlatformPay(
                            orderOperationActivity.orderDetail?.orderNo ?: return@let
                        )
                    }
                    sendEmptyMessageDelayed(
                        MESSAGE_STATUS_FETCH,
                        ORDER_FETCH_INTERVAL
                    )
                }
                if (msg.what == MESSAGE_PAY) {
                    // The reminder is spoken once and not rescheduled.
                    removeMessages(MESSAGE_PAY)
                    SpeechManager.speak(
                        "司机行车不易，请乘客及时线上支付订单，以免影响乘客下次行程。",
                        Scene.Application
                    )
                }
            }
        }

        companion object {
            /**
             * 每隔30s轮询一次的消息
             */
            const val MESSAGE_STATUS_FETCH = 100

            /**
             * 催促支付的语音播报消息
             */
            const val MESSAGE_PAY = 200

            /**
             * 轮询间隔30s
             */
            const val ORDER_FETCH_INTERVAL = 30000L
        }
    }

    /**
     * Holds the recording-poll subscription; disposeTimer disposes it, and AutoDispose also ends
     * it at ON_DESTROY.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Saved and restored with the instance state and updated by switchFragment.
     */
    private var currentTag = TAG_MAP
    /**
     * Time in milliseconds of the last audio upload; starting at 0 means the first poll that finds
     * the recorder running uploads at once, because the gap is far above 300 000.
     */
    private var lastUploadTime = 0L
    /**
     * Holds the waiting-limit dialog so a new one replaces it and onActivityResult can dismiss it.
     */
    private var dialog: Dialog? = null
    private var handler: ActivityHandler? = null
    /**
     * Kept by applyCancelRule so the waiting dialog can show maxWaitingTime.
     */
    private var cancelRuleResponse: CancelRuleResponse? = null
    private var presenter: OrderOperationPresenter? = null
    /**
     * Set only by switchFragment, and only when it is given a non-null order.
     */
    private var orderDetail: OrderDetail? = null
    @JvmField
    @Autowired(name = ORDER_NO_EXTRA)
    var orderNo: String? = null
    private lateinit var componentContainer: LifeCycleComponentContainer<DefaultLifeCycleComponent>

    private fun disposeTimer() {
        timerDisposable?.dispose()
    }

    private fun isCurrentOrder(orderId: String): Boolean {
        // Matches only when the cached order has a non-empty number equal to orderId, so an empty
        // orderId never matches.
        val order = DriverSessionCache.getInstance().order
        return !TextUtils.isEmpty(order?.orderNo) && TextUtils.equals(order?.orderNo, orderId)
    }

    /**
     * 若为当前订单，每30秒轮询一次订单状态并处理录音
     */
    private fun pollRecording() {
        // If the order is not the cached current order, any running poll is disposed and no new
        // one starts.
        if (!isCurrentOrder(orderNo ?: "")) {
            disposeTimer()
            return
        }
        // Observable.interval emits first after 30 s and then every 30 s. Each tick runs on the
        // main thread, checks again that the order is current, fetches the status flag, and then
        // either starts the recorder or, if it is already running, uploads audio once at least 300
        // 000 ms (five minutes) have passed since lastUploadTime.
        timerDisposable = Observable.interval(30, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.from(GlobalExecutor.getIOExecutor(TAG_TASK_CLASS_NAME)))
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(Consumer<Long> {
                if (isCurrentOrder(orderNo ?: "") && !TextUtils.isEmpty(orderNo)) {
                    orderNo?.let { presenter?.fetchStatusFlag(it) }
                    val manager = AudioRecorderManager.getInstance()
                    if (manager.isRunning) {
                        // 上次时间与当前时间差
                        val interval = System.currentTimeMillis() - lastUploadTime
                        //整五分钟录音上传一次
                        if (interval >= 300000) {
                            manager.uploadAudio(UploadStrategy.SPECIFY_APPEND, orderNo)
                            lastUploadTime = System.currentTimeMillis()
                        }
                    } else {
                        //开始录音
                        manager.startRecorder(this,
                            orderNo.nullToEmpty(),
                            orderDetail?.orderBelongTime?.toLong()
                                ?: VenusTimeManager.INSTANCE.getServerTime())
                    }
                }
            })
    }

    /**
     * 将附加费用换算成分后提交账单
     */
    fun handleNextStep() {
        // Nothing is sent when the bill fragment or its request is missing; the four extra fares
        // are converted from yuan strings to fen on the value returned by copy().
        val sendBillFragment = supportFragmentManager.findFragmentByTag(TAG_SEND_BILL) as? OrderSendBillFragment
        val sendBillRequest = sendBillFragment?.getRequest()?.copy()
        if (null != sendBillRequest) {
            sendBillRequest.highSpeedFare = yuanToFen(sendBillRequest.highSpeedFare)
            sendBillRequest.roadFare = yuanToFen(sendBillRequest.roadFare)
            sendBillRequest.parkingFare = yuanToFen(sendBillRequest.parkingFare)
            sendBillRequest.otherFare = yuanToFen(sendBillRequest.otherFare)
            presenter?.checkRelayOrderAndSendBill(sendBillRequest,
                orderDetail,
                sendBillFragment.getDriverTotal())
        }
    }

    /**
     * 将元转换成分
     */
    private fun yuanToFen(priceYuan: String?): String {
        // Example: "12.5" times 100 gives 1250.0, which is sent as "1250"; null or "" gives "0",
        // and a non-numeric string makes BigDecimal throw.
        if (priceYuan.isNullOrEmpty()) {
            return "0"
        }
        val decimal = BigDecimal(priceYuan)
        val fen = decimal.multiply(BigDecimal("100"))
        return fen.toInt().toString()
    }

    private fun formatPrice(priceText: String): SpannableStringBuilder {
        // The text is split after the first dot: "12.50" becomes "¥" at 14, "12." at 20 and "50"
        // at 14. With no dot, indexOf gives -1, the large part is empty and the whole text is
        // drawn at 14.
        val dot = priceText.indexOf(".")
        return SpanUtils(this)
            .append("\u00A5")
            .setFontSize(14, true)
            .append(priceText.substring(0, dot + 1))
            .setFontSize(20, true)
            .append(priceText.substring(dot + 1, priceText.length))
            .setFontSize(14, true)
            .create()
    }

    /**
     * 在滑动按钮右侧显示价格
     */
    fun updatePrice(price: String?) {
        // Null or empty prices are ignored; a non-numeric price makes BigDecimal throw.
        if (!TextUtils.isEmpty(price)) {
            btn_slide_view?.setRightText(formatPrice(BigDecimal(price!!).formatMoney()))
        }
    }

    /**
     * 注册录音组件并切换到指定的页面
     */
    fun switchFragment(tag: String, orderDetail: OrderDetail?) {
        // Each call builds a new RecordComponent, stores it under the fixed "RecordComponent" key
        // and starts it at once. orderDetail and the target fragment are updated only for a
        // non-null order. The transaction shows the fragment for the tag and hides the other; an
        // unknown tag commits an empty transaction.
        if (TextUtils.isEmpty(tag)) {
            return
        }
        val recordComponent = RecordComponent(this, orderNo,
            orderDetail?.orderBelongTime?.toLong() ?: VenusTimeManager.INSTANCE.getServerTime())
        componentContainer.put("RecordComponent", recordComponent)
        recordComponent.onStart(this)
        currentTag = tag
        if (orderDetail != null) {
            this.orderDetail = orderDetail
            val orderFragment = supportFragmentManager.findFragmentByTag(tag) as IOrderFragment?
            orderFragment?.updateOrderDetail(orderDetail)
            presenter?.loadImPreview(orderDetail.orderNo, orderDetail.providerNo)
        }
        val fm = supportFragmentManager
        val mapFragment = fm.findFragmentByTag(TAG_MAP)
        val sendBillFragment = fm.findFragmentByTag(TAG_SEND_BILL)
        val transaction = fm.beginTransaction()
        when (tag) {
            TAG_MAP -> {
                if (mapFragment != null) {
                    transaction.show(mapFragment)
                }
                if (sendBillFragment != null) {
                    transaction.hide(sendBillFragment)
                }
            }
            TAG_SEND_BILL -> {
                if (sendBillFragment != null) {
                    transaction.show(sendBillFragment)
                }
                if (mapFragment != null) {
                    transaction.hide(mapFragment)
                }
            }
        }
        transaction.commit()
    }

    fun uploadRoutePlan(list: List<LatLon>?, distance: Long, time: Int) {
        val detail = orderDetail
        if (detail != null) {
            presenter?.uploadRerouteRoute(detail.orderNo, list, distance, time)
        }
    }

    /**
     * 前往目的地途中上传轨迹点
     */
    fun uploadTrackPoints(list: List<LatLon>?) {
        val detail = orderDetail
        if (detail != null && detail.orderStatus == 3) {
            presenter?.uploadModifyDestRoute(detail.orderNo, list)
        }
    }

    /**
     * 前往上车点途中上传轨迹点
     */
    fun uploadPickupTrackPoints(list: List<LatLon>?) {
        val detail = orderDetail
        if (detail != null && detail.orderStatus == 1) {
            presenter?.uploadPickupRoute(detail.orderNo, list)
        }
    }

    /**
     * 开启无责取消规则时，把等待距离和时长限制交给地图页面
     */
    fun applyCancelRule(cancelRuleResponse: CancelRuleResponse) {
        // The rule applies only when enable and unaccountable are both 1 and a rule object exists.
        // This activity then becomes the map fragment's listener, and missing limits are passed as
        // -1.
        val enabled = cancelRuleResponse.enable == 1 && cancelRuleResponse.unaccountable == 1
        val unaccountableRule = cancelRuleResponse.unaccountableRule
        if (enabled && unaccountableRule != null) {
            this.cancelRuleResponse = cancelRuleResponse
            val mapFragment = supportFragmentManager.findFragmentByTag(TAG_MAP) as? OrderMapFragment
            val waitingLimitView = mapFragment as? WaitingLimitView
            mapFragment?.setWaitingLimitListener(this)
            val maxWaitingDistance = unaccountableRule.maxWaitingDistance
            val maxWaitingTime = unaccountableRule.maxWaitingTime
            waitingLimitView?.setWaitingLimit(maxWaitingDistance ?: -1, maxWaitingTime ?: -1)
        }
    }

    /**
     * 在上车点附近等待超时时提示是否无责取消，每个订单只提示一次
     */
    override fun checkWaitingLimit(maxDistance: Int, maxTime: Int): Boolean {
        // Returns false when the order is not current, its status is not 2, or the dialog was
        // already shown for the cached order number (stored under "SHOW_CANCEL_DIALOG" in SPUtil,
        // so this survives restarts). Returns true without a dialog when coordinates or location
        // are missing, or when the distance exceeds maxDistance. Example: maxDistance 100 with a
        // distance of 150 returns true with no dialog, while 80 shows the dialog.
        // calculateDistance takes the longitude before the latitude for both points.
        if (!isCurrentOrder(orderDetail?.orderNo ?: "")) {
            return false
        }
        if (orderDetail?.orderStatus != 2) {
            return false
        }
        val shownOrderNo = SPUtil.getString("SHOW_CANCEL_DIALOG")
        if (TextUtils.equals(DriverSessionCache.getInstance().order?.orderNo, shownOrderNo)) {
            return false
        }
        val startLon = orderDetail?.startLon?.toDouble() ?: return true
        val startLat = orderDetail?.startLat?.toDouble() ?: return true
        val latitude = DriverSessionCache.getInstance().location?.latitude ?: return true
        val longitude = DriverSessionCache.getInstance().location?.longitude ?: return true
        if (maxDistance < OrderOperationPresenter.calculateDistance(startLon, startLat, longitude, latitude)) {
            return true
        }
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        val builder = SkioAlertDialog.Builder(this)
            .setMessage(getString(R.string.str_waiting_time_limit,
                cancelRuleResponse?.unaccountableRule?.maxWaitingTime))
            .setPositiveButton(getString(R.string.str_btn_cancel_think))
            .setCancelable(true)
            .setOnClickListener { _, alertDialog -> alertDialog.dismiss() }
        builder.setNegativeButton(getString(R.string.str_btn_confirm))
        builder.setOnNegativeClickListener { _, alertDialog ->
            alertDialog.dismiss()
            // Confirm cancels the cached order without liability; if no cached order number
            // exists, it goes to the main activity instead.
            DriverSessionCache.getInstance().order?.orderNo?.let {
                presenter?.cancelOrderUnaccountable(this, it)
            } ?: JumpUtil.gotoMainActivity()
        }
        val waitingDialog = builder.create()
        dialog = waitingDialog
        waitingDialog?.show()
        // The order number is recorded only after the dialog is shown, so each order gets at most
        // one prompt.
        SPUtil.putString("SHOW_CANCEL_DIALOG",
            DriverSessionCache.getInstance().order?.orderNo.nullToEmpty())
        return true
    }

    /**
     * 有订单详情时刷新订单，否则弹出重试对话框
     */
    fun retryLoadOrder() {
        // A loaded order is passed back to presenter.showOrderDetail; without one, the retry
        // dialog opens for orderNo.
        val detail = orderDetail
        if (detail != null) {
            presenter?.showOrderDetail(detail)
        } else {
            showReloadDialog(orderNo)
        }
    }

    fun removeRecordComponent() {
        // Removes the entry that switchFragment stores under the same key.
        componentContainer.remove("RecordComponent")
    }

    /**
     * 需要播报时，5分钟后播报支付提醒
     */
    fun scheduleSpeak(needSpeak: Boolean) {
        if (needSpeak) {
            // The reminder fires after 300 000 ms (five minutes) unless updateBottomBar disables
            // the bar, tokenExpired runs or the activity is destroyed before then.
            handler?.sendEmptyMessageDelayed(ActivityHandler.MESSAGE_PAY, 300000L)
        }
    }
}

/**
 * Must match the literal extra name read in OrderOperationActivityARouterAutowired.
 */
private const val ORDER_NO_EXTRA = "ORDER_NO_EXTRA"

/**
 * Used both as the fragment tag and as the argument to BaseMapFragment.newInstance.
 */
private const val TAG_MAP = "OrderMapFragment"
private const val TAG_SEND_BILL = "OrderSendBillFragment"

/**
 * Checked in onActivityResult; unlike the other constants it is visible across the module.
 */
internal const val REQUEST_FROM_ORDER_OPERATION = 101
private const val ARG_KEY_TAG = "TAG"

private const val EVENT_BUS_COMPONENT = "EventBusComponent"
private const val PERMISSION_COMPONENT = "PermissionComponent"

/**
 * Also names the IO executor used by pollRecording.
 */
private const val TAG_TASK_CLASS_NAME = "OrderOperationActivity"
