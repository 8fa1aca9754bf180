/*
 * Drives the driver home screen in the business module: it loads its header tools, ads, messages
 * and daily summary, restores the driver's work status or unfinished order, and reacts to app-wide
 * EventBus events. initialize wires a DriverWorkViewModel's LiveData to the activity and starts
 * the network, TCP, push and foreground-service setup. releaseResources undoes that setup. Work
 * status lives in the shared DriverSessionCache, which these methods read and write before asking
 * the activity to redraw. A worker thread started by checkAppUpdate blocks on a shared monitor
 * until a status query finishes and calls notifyLock, so update prompts wait for the home state to
 * settle.
 */
package com.torsavio.module.business.presenters

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.config.ConfigHelper
import com.torsavio.module.basecommon.config.NavSettingConfig
import com.torsavio.module.basecommon.config.NavType
import com.torsavio.module.basecommon.entity.MessageEntity
import com.torsavio.module.basecommon.event.MainAction
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.event.OrderCancelledProcessingEvent
import com.torsavio.module.basecommon.event.PushRefreshEvent
import com.torsavio.module.basecommon.event.UnreadMsgUpdateEvent
import com.torsavio.module.basecommon.event.WalletReceivedEvent
import com.torsavio.module.basecommon.event.FaceVerifyEvent
import com.torsavio.module.basecommon.event.FlowShareEvent
import com.torsavio.module.basecommon.event.GetuiClientIdEvent
import com.torsavio.module.basecommon.event.OrderCancelEvent
import com.torsavio.module.basecommon.event.TcpBindSuccessEvent
import com.torsavio.module.basecommon.event.TiredEvent
import com.torsavio.module.basecommon.extens.getViewModel
import com.torsavio.module.basecommon.extens.nullToEmpty
import com.torsavio.module.basecommon.extens.toChineseDigits
import com.torsavio.module.basecommon.request.UpdateDriverClientRequest
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.service.GlobalEventService
import com.torsavio.module.basecommon.service.IOrderService
import com.torsavio.module.basecommon.tasks.AppInitializer
import com.torsavio.module.basecommon.tasks.AudioRecorderMonitor
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.business.R
import com.torsavio.module.business.service.CheckOrderStatusIntentService
import com.torsavio.module.business.service.ForegroundService
import com.torsavio.module.business.toptip.AppLifecycleMonitor
import com.torsavio.module.business.toptip.TopTipManager
import com.torsavio.module.business.ui.activity.FaceVerifyAct
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.ui.window.SuspendWindowManager
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.DriverWorkViewModel
import com.bralevex.library.LocationHelper
import com.bralevex.library.LocationPermissionHelper
import com.bralevex.library.OrderNotificationHelper
import com.bralevex.library.PushMsgManager
import com.bralevex.library.ServiceLocator
import com.bralevex.library.appupdate.AppUpdate
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.event.NoticeDriveEvent
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.baselibrary.utils.UmengUtil
import com.bralevex.library.log.LogUtil
import com.bralevex.library.recoder.AudioRecorderManager
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.bralevex.library.util.concurrent.GlobalExecutor
import com.bralevex.library.util.storage.SPUtil
import com.bralevex.library.OrderMapper
import com.bralevex.library.MainViewModel
import com.dorrenor.widget.toast.ToastUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds the home activity and API for its lifetime; every request is issued through LxHttpUtil
 * with the activity as context, and subscriber methods below receive events only between
 * initServices and releaseResources.
 */
class MainPresenter(
    val activity: MainActivity,
    val api: LxApi
) {

    /**
     * Monitor shared by the update-check thread, which waits on it, and notifyLock, which wakes
     * one waiter.
     */
    private val lock = Object()

    /**
     * Set by bindViewModel; stays null until initialize runs, so calls that go through it do
     * nothing before then.
     */
    private var viewModel: DriverWorkViewModel? = null

    /**
     * Set by a TiredEvent and cleared by refreshTiredState, so each event triggers at most one
     * tired-state query on the next status or action change.
     */
    private var isTired = false

    /**
     * The single restore-order dialog; kept so a second order notice is ignored while one is
     * showing, and so a cancellation can dismiss it.
     */
    private var orderDialog: AlertDialog? = null

    /**
     * True until the first full update check has run; later checks only look for forced updates.
     */
    private var updateCheckNeeded = true

    /**
     * Set on the first audio upload; nothing in this class clears it, so later calls only refresh
     * the upload config.
     */
    private var audioUploading = false

    private var flowShareDialog: Dialog? = null

    private var inBackground = false

    /**
     * Subscribes the activity to the view model's LiveData; each observer is tied to the activity
     * lifecycle, so callbacks stop once it is destroyed.
     */
    private fun bindViewModel(vm: DriverWorkViewModel) {
        viewModel = vm
        vm.orderData?.observe(activity) { entity ->
            entity?.apply { showOrderInService(activity, this) }
        }
        // TTS and action changes both redraw the status and, when a TiredEvent arrived earlier,
        // query the tired state once.
        vm.ttsEnabledData?.observe(activity) {
            activity.updateWorkStatus()
            if (isTired) {
                refreshTiredState()
            }
        }
        // Any result drops the cached status to unknown-passive before the redraw, so the next
        // refreshHomeState queries the server again.
        vm.resultData?.observe(activity) { entity ->
            DriverSessionCache.getInstance().setUnknownPassiveStatus()
            activity.updateWorkStatus()
            // Messages for result codes 102006, 102007 and 102008 are not toasted; every other
            // non-null message is shown.
            if (entity?.code != 102006 && entity?.code != 102007 && entity?.code != 102008) {
                entity?.msg?.let { msg ->
                    ToastUtil.show(msg, 3)
                }
            }
        }
        vm.actionData?.observe(activity) {
            activity.updateWorkStatus()
            if (isTired) {
                refreshTiredState()
            }
        }
        vm.messageData?.observe(activity) { message ->
            ToastUtil.show(message, 3)
        }
        // A protocol response opens the secure-protocol page with the response passed as an extra.
        vm.protocolData?.observe(activity) { response ->
            JumpUtil.gotoPath("/app/secure_protocol", extras = mapOf("EXTRA_SECURE_PROTOCOL" to response))
        }
    }

    /**
     * Releases the update-check thread, then re-applies whatever status is already cached; an
     * ON_SERVICE status changes nothing here because no order is passed.
     */
    private fun applyCurrentWorkStatus() {
        notifyLock()
        applyWorkStatus(DriverSessionCache.getInstance().getWorkStatus())
    }

    private fun applyWorkStatus(status: UserEntity.WorkStatus, entity: OrderEntity? = null) {
        when (status) {
            UserEntity.WorkStatus.ONLINE -> DriverSessionCache.getInstance().goOnline()
            UserEntity.WorkStatus.OFFLINE -> DriverSessionCache.getInstance().goOffline()
            // ON_SERVICE needs an order to accept; with a null entity the cache is left as it is,
            // and other statuses fall to the empty branch.
            UserEntity.WorkStatus.ON_SERVICE -> entity?.let { DriverSessionCache.getInstance().acceptOrder(it) }
            else -> {}
        }
    }

    /**
     * Same as applyCurrentWorkStatus but also refreshes the upload credentials first; used when
     * the current-order query fails.
     */
    private fun resetWorkStatus() {
        notifyLock()
        ConfigHelper.updateSts()
        applyWorkStatus(DriverSessionCache.getInstance().getWorkStatus())
    }

    private fun refreshTiredState() {
        // Cleared before the request rather than in its callback, so repeated status changes while
        // the query runs do not start more queries.
        isTired = false
        LxHttpUtil.exec(
            api.queryDriverTired(),
            activity,
            false,
            success = {
                activity.handleTiredResponse(it)
            },
            failure = {},
            exception = {}
        )
    }

    /**
     * Returns a fixed ETC tool entry only when the app runs under one specific package name, and
     * null for any other build.
     */
    private fun getEtcTool(): QueryToolsResponse? {
        return if (BaseApplication.appContext.packageName == "com.quantum.trip.lx.driver") {
            QueryToolsResponse().apply {
                title = "0元领ETC"
                icon = "https://static.example/20211118/1637222068817_icon.png"
                skipId = "https://h5.partner.example/esa-h5/#/description?channelKey=YOUR_CHANNEL_KEY&type=online&lx_exb=1"
                appCode = 100
            }
        } else null
    }

    /**
     * Asks the server for the face-verify state: a penalty shows its message, a required check
     * opens FaceVerifyAct with useTts, and otherwise navigation starts at once; FaceVerifyAct's
     * result comes back through onFaceVerify.
     */
    private fun checkFaceVerify(useTts: Boolean = false) {
        activity.getViewModel(MainViewModel::class.java).checkFaceVerifyState { response ->
            if (response.inPenalty) {
                ToastUtil.show(response.msg)
            } else if (response.needVerify) {
                val intent = Intent(activity, FaceVerifyAct::class.java)
                intent.putExtra("useTts", useTts)
                intent.putExtra("faceAuthorized", response.faceAuthorized)
                activity.startActivity(intent)
            } else {
                startNavigation(useTts)
            }
        }
    }

    /**
     * 头部区域
     */
    private fun loadTools(activity: MainActivity) {
        // A null or empty tool list is treated as empty before the optional ETC tool is merged in.
        LxHttpUtil.exec(
            api.queryTools(),
            activity,
            success = { list ->
                val tools = if (list.isNullOrEmpty()) arrayListOf() else list
                val result = tools.toMutableList()
                val toolETC = getEtcTool()
                toolETC?.let {
                    // With more than three tools the ETC tool overwrites the last one, keeping the
                    // count; for example five tools stay five with index 4 replaced, while two
                    // tools become three.
                    if (result.size > 3) {
                        result[result.size - 1] = it
                    } else {
                        result.add(it)
                    }
                    activity.showTools(result)
                } ?: run {
                    activity.showTools(tools)
                }
            },
            failure = {},
            exception = {}
        )
    }

    /**
     * 广告区域
     */
    private fun loadAds() {
        // Banner ads (type 3) load immediately; only a non-null result is counted in analytics and
        // shown.
        LxHttpUtil.exec(
            api.getAds(3),
            activity,
            success = {
                it?.apply {
                    UmengUtil.stat(R.string.umeng_get_banner)
                    activity.showBanner(it)
                }
            },
            failure = {},
            exception = {}
        )
        // The type-2 ads load 1.5 seconds later inside lifecycleScope, so the request is skipped
        // if the activity is destroyed during the delay.
        activity.lifecycleScope.launch {
            delay(1500L)
            LxHttpUtil.exec(
                api.getAds(2),
                activity,
                success = {
                    it?.apply {
                        activity.showAdvertisements(it)
                    }
                },
                failure = {},
                exception = {}
            )
        }
    }

    /**
     * Must be running and waiting before notifyLock is called, since notify only wakes a thread
     * already blocked on the monitor; the UI work is then posted back to the main thread.
     */
    fun checkAppUpdate() {
        Thread {
            synchronized(lock) {
                // 等待 notifyLock() 唤醒后再检查更新
                lock.wait()
                activity.runOnUiThread {
                    val appUpdate = AppUpdate.instance()
                    // The first run with no cached update info does a full check and clears the
                    // flag; every other run only checks for a forced update.
                    if (updateCheckNeeded && appUpdate.getAppUpdateInfo() == null) {
                        appUpdate.checkUpdate(activity, false)
                        updateCheckNeeded = false
                    } else {
                        appUpdate.checkForceUpdate(activity, false, false)
                    }
                }
            }
        }.start()
    }

    /**
     * Reads the server-side work status and maps it into the session cache: 0 offline, 1 online, 2
     * carrying an order; other values leave the cache unchanged.
     */
    private fun checkDriverStatus(activity: MainActivity) {
        LxHttpUtil.exec(
            api.queryDriverWorkStatus(),
            activity,
            success = {
                uploadAudioFilesOrUpdate(listOf(it?.orderNo.nullToEmpty()))
                val entity = it
                if (entity == null) {
                    // Every path except status 2 releases the update-check thread, so update
                    // prompts are held back while a server-side order is being restored.
                    notifyLock()
                    DriverSessionCache.getInstance().setUnknownPassiveStatus()
                } else {
                    if (entity.status != 2) {
                        notifyLock()
                    }
                    // Status 2 with order status 1 to 4 restores the order and shows the restore
                    // dialog; any other order status is routed through OrderCancelledEvent.
                    when (entity.status) {
                        0 -> DriverSessionCache.getInstance().goOffline()
                        1 -> DriverSessionCache.getInstance().goOnline()
                        2 -> {
                            if (isActiveStatus(entity.orderStatus)) {
                                val orderEntity = OrderMapper.toOrderEntity(entity)
                                DriverSessionCache.getInstance().acceptOrder(orderEntity)
                                showOrderInService(activity, orderEntity)
                            } else {
                                // A non-active order status is reported as a cancellation, with 9
                                // used when orderStatus is null, and nothing is posted without an
                                // order number. isActiveStatus treats only 1 to 4 as active.
                                entity.orderNo?.let { orderNo ->
                                    EventBus.getDefault().post(OrderCancelledEvent(orderNo, null, entity.orderStatus ?: 9))
                                }
                            }
                        }
                    }
                }
                activity.updateWorkStatus()
            },
            failure = {
                notifyLock()
                ConfigHelper.updateSts()
                DriverSessionCache.getInstance().setUnknownPassiveStatus()
                activity.updateWorkStatus()
            },
            exception = {
                notifyLock()
                ConfigHelper.updateSts()
                DriverSessionCache.getInstance().setUnknownPassiveStatus()
                activity.updateWorkStatus()
            }
        )
    }

    /**
     * Used when the cached status is known; the upload list is empty when there is no current
     * order, unlike checkDriverStatus, which always passes one entry.
     */
    private fun checkCurrentOrders(activity: MainActivity) {
        LxHttpUtil.exec(
            api.currentOrders(),
            activity,
            success = {
                val orderNo = it?.orderNo ?: ""
                uploadAudioFilesOrUpdate(if (orderNo.isEmpty()) emptyList() else listOf(orderNo))
                if (it == null || orderNo.isEmpty()) {
                    // No current order: keep the cached status and release the update-check
                    // thread.
                    applyCurrentWorkStatus()
                } else {
                    DriverSessionCache.getInstance().acceptOrder(it)
                    showOrderInService(activity, it)
                }
            },
            failure = {
                resetWorkStatus()
            },
            exception = {
                resetWorkStatus()
            }
        )
    }

    /**
     * Offers to resume an order that is in progress; it returns early for a finishing activity or
     * an already visible dialog, so the view-model observer and the status queries cannot stack
     * dialogs.
     */
    private fun showOrderInService(activity: MainActivity, entity: OrderEntity) {
        if (activity.isDestroyed || activity.isFinishing) return
        if (orderDialog?.isShowing == true) return
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(activity.getString(R.string.str_restore_on_service))
        // The null listener is replaced after show() so that a tap does not auto-dismiss; the
        // dialog closes only once location permission is granted.
        builder.setPositiveButton(activity.getString(R.string.btn_confirm), null)
        builder.setCancelable(false)
        orderDialog = builder.create()
        orderDialog?.show()
        // getButton returns the button only after show(), which is why the listener is attached
        // here.
        orderDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            LocationPermissionHelper.requestLocationPermission(
                activity = activity,
                showRecorderDialog = false,
                successFunction = {
                    AppInitializer.initAll(BaseApplication.appContext)
                    LocationHelper.getInstance().start()
                    orderDialog?.dismiss()
                    val bundle = Bundle()
                    bundle.putString("ORDER_NO_EXTRA", entity.orderNo)
                    JumpUtil.gotoPath("/order/operation", bundle = bundle)
                    orderDialog = null
                }
            )
        }
    }

    /**
     * Marks uploading before the recorder manager sends the given order numbers' audio.
     */
    private fun uploadAudioFiles(paths: List<String>) {
        audioUploading = true
        AudioRecorderManager.getInstance().uploadAllAudio(paths)
    }

    private fun uploadAudioFilesOrUpdate(paths: List<String>) {
        if (!audioUploading) {
            // An empty bucket name means the upload config is not loaded yet, so it is refreshed
            // first and the upload runs in its callback.
            if (EnvConfigManager.ossBucketName.isEmpty()) {
                ConfigHelper.updateSts {
                    uploadAudioFiles(paths)
                }
            } else {
                uploadAudioFiles(paths)
            }
        } else {
            // While an upload has already started, only the credentials are refreshed.
            ConfigHelper.updateSts()
        }
    }

    /**
     * Runs on a background executor; the event subscribers still get MAIN-thread delivery because
     * of their ThreadMode.
     */
    private fun initServices(activity: MainActivity) {
        ForegroundService.start(activity)
        PushMsgManager.register()
        EventBus.getDefault().register(this)
        // GlobalEventService may already be registered, and EventBus rejects a second registration
        // of the same subscriber.
        if (!EventBus.getDefault().isRegistered(GlobalEventService)) {
            EventBus.getDefault().register(GlobalEventService)
        }
        LxHttpUtil.exec(
            api.ttsConfig(),
            null,
            showLoadingDialog = false,
            success = {
                it?.let { DriverSessionCache.getInstance().saveTtsConfig(it) }
            },
            failure = { LogUtil.e(it) },
            exception = { LogUtil.e(it) }
        )
    }

    private fun queryNavigationEnableState() {
        // Waits 3 seconds inside lifecycleScope, presumably so a location fix can arrive; with no
        // city code yet the query is skipped.
        activity.lifecycleScope.launch {
            delay(3000L)
            val cityCode = DriverSessionCache.getInstance().location?.cityCode ?: return@launch
            LxHttpUtil.exec(
                api.queryNavigationEnableState(cityCode),
                activity,
                success = {
                    it?.let { response ->
                        if (response.otherNevigationSwitchEnable == false) {
                            // When other navigators are disabled for the city, the stored nav type
                            // is forced to INSIDE; with nothing stored, a default NavSettingConfig
                            // is saved instead.
                            val config = SPUtil.getObject("nav_setting_config", NavSettingConfig::class.java)
                            config?.navType = NavType.INSIDE
                            SPUtil.saveObject("nav_setting_config", config ?: NavSettingConfig())
                        }
                    }
                },
                failure = {},
                exception = {}
            )
        }
    }

    /**
     * Wakes at most one waiting update-check thread; a call with nothing waiting has no effect.
     */
    private fun notifyLock() {
        synchronized(lock) {
            lock.notify()
        }
    }

    private fun refreshActivityState() {
        activity.refreshCardView()
    }

    /**
     * An unknown-passive status needs the full server status query; any known status only checks
     * for a current order.
     */
    fun refreshHomeState() {
        if (UserEntity.WorkStatus.UNKNOWN_PASSIVE == DriverSessionCache.getInstance().getWorkStatus()) {
            checkDriverStatus(activity)
        } else {
            checkCurrentOrders(activity)
        }
        fetchMessageList(activity)
        activity.notifyFragments()
        // Closes every other activity, leaving the main screen as the only one on the stack.
        ActivityLifecycleManager.clearStackExcept(listOf(MainActivity::class.java))
    }

    fun fetchMessageList(activity: MainActivity) {
        LxHttpUtil.exec(
            api.getMessageList(1, 1),
            activity,
            success = {
                activity.onMessageList(it)
            },
            failure = {},
            exception = {}
        )
    }

    /**
     * Location permission comes first, then face verification with TTS enabled.
     */
    fun checkDrivingConditions(activity: MainActivity) {
        LocationPermissionHelper.requestLocationPermission(activity, true) {
            checkFaceVerify(true)
        }
    }

    /**
     * Stops work through the view model; does nothing before initialize has bound one.
     */
    fun navigateMain(activity: MainActivity, useTts: Boolean = true) {
        viewModel?.stopWork(activity, useTts)
    }

    fun updateWorkState(state: Int?, refresh: Boolean) {
        viewModel?.updateVideoDialog(state, refresh)
    }

    /**
     * Initializes app components and location before loading the work state, which the view model
     * needs in order to go online.
     */
    fun startNavigation(useTts: Boolean) {
        AppInitializer.initAll(BaseApplication.appContext)
        LocationHelper.getInstance().start()
        viewModel?.loadWorkState(activity, true, true, useTts)
    }

    /**
     * Must run before the presenter is used: it binds the view model, then starts the screen
     * loads, TCP, audio monitoring and background service setup.
     */
    fun initialize(activity: MainActivity, viewModel: DriverWorkViewModel) {
        bindViewModel(viewModel)
        this.viewModel?.bindActivity(activity)

        // 加载头部工具
        loadTools(activity)
        // 加载广告
        loadAds()
        // 查询导航设置
        queryNavigationEnableState()
        // 查询健康报提醒
        fetchHealthReportRule()
        // 连接TCP
        TcpUtil.instance.bindTcp(activity)
        // 初始化音频录制监控
        AudioRecorderMonitor.initialize(api, activity)
        // 初始化服务
        GlobalTool.getExecutor(TAG).submit { initServices(activity) }
        // Runs without waiting for initServices, which continues on the executor.
        DriverSessionCache.getInstance().checkVideoExists()
        AppInitializer.initAll(BaseApplication.appContext)
    }

    /**
     * Undoes initialize and initServices: it disconnects TCP, stops push, speech, location, tips
     * and services, and unregisters both EventBus subscribers.
     */
    fun releaseResources(context: Context) {
        TcpUtil.instance.disconnect(context)
        PushMsgManager.unregister()
        SpeechManager.stop()
        LocationHelper.getInstance().destroy()
        TopTipManager.instance.stop()
        ForegroundService.stop(context)
        DriverSessionCache.getInstance().clearLocation()
        // After this no subscriber method here is called; the GlobalEventService check mirrors the
        // guard used when registering.
        EventBus.getDefault().unregister(this)
        if (EventBus.getDefault().isRegistered(GlobalEventService)) {
            EventBus.getDefault().unregister(GlobalEventService)
        }
        SuspendWindowManager.stopSuspendService(context)
        DriverWorkViewModel.setAppForeground(false)
        GlobalExecutor.destroy()
        AudioRecorderMonitor.stopRecording()
    }

    /**
     * Also called on WalletReceivedEvent, so the summary refreshes when money arrives.
     */
    fun loadTodaySummary() {
        LxHttpUtil.exec(
            api.getTodaySummary(),
            activity,
            success = {
                it?.apply { activity.showTodaySummary(this) }
            },
            failure = {},
            exception = {}
        )
    }

    /**
     * A null or failed-to-parse response leaves the rule disabled, because only enable == true
     * sets it.
     */
    private fun fetchHealthReportRule() {
        LxHttpUtil.exec(
            api.queryHealthReportRule(),
            activity,
            success = {
                DriverSessionCache.getInstance().healthRuleEnabled = it?.enable == true
            },
            failure = {},
            exception = {}
        )
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun homePageDataReceiver(event: WalletReceivedEvent) {
        loadTodaySummary()
    }

    /**
     * A drive notice goes through face verification before navigation.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun noticeDrive(event: NoticeDriveEvent) {
        checkFaceVerify()
    }

    /**
     * The result of FaceVerifyAct; success starts navigation with the TTS choice made when
     * verification began.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onFaceVerify(event: FaceVerifyEvent) {
        if (event.success) {
            startNavigation(event.useTts)
        } else {
            ToastUtil.show("认证失败了，请稍后再试~")
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onMessageReceived(messageEntity: MessageEntity) {
        activity.notifyFragments()
        // Requires newMessage to be set in the session cache; the !! throws otherwise.
        DriverSessionCache.getInstance().newMessage!!.setNewMessageType(true)
        activity.updateRedTip()
    }

    /**
     * After a cancel, face verification runs again before the driver can resume.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onOrderCancelled(event: OrderCancelEvent) {
        checkFaceVerify()
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onReceiveFlowShare(event: FlowShareEvent?) {
        // The dialog is attached to the topmost tracked activity, so it appears on whichever
        // screen is showing.
        val topActivity = ActivityLifecycleManager.activityStack.peek()
        topActivity?.apply { showFlowShareDialog(this) }
    }

    /**
     * Foreground and background switches from AppLifecycleMonitor.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onReceiveFront(event: AppLifecycleMonitor.FrontBackstageEvent) {
        if (event.isFront) {
            LogUtil.i(TAG, "app从后台切到前台")
            inBackground = false
            OrderNotificationHelper.cancelAll()
            SuspendWindowManager.stopSuspendService(activity)
            SpeechManager.clearBarrierForScene(Scene.Navigation)
            // Location permission is only re-requested when the driver is online or on an order.
            if (UserEntity.WorkStatus.ON_SERVICE == DriverSessionCache.getInstance().getWorkStatus() ||
                UserEntity.WorkStatus.ONLINE == DriverSessionCache.getInstance().getWorkStatus()
            ) {
                LocationPermissionHelper.requestLocationPermission(activity, false)
            }
        } else {
            LogUtil.i(TAG, "app从前台切到后台")
            inBackground = true
            // A spoken reminder plays only when online or on an order; other statuses go to the
            // background silently.
            when (DriverSessionCache.getInstance().getWorkStatus()) {
                UserEntity.WorkStatus.ONLINE ->
                    SpeechManager.speak(
                        BaseApplication.appContext.getString(R.string.str_switch_to_background_online_tips),
                        scene = Scene.Application
                    )
                UserEntity.WorkStatus.ON_SERVICE ->
                    SpeechManager.speak(
                        BaseApplication.appContext.getString(R.string.str_switch_to_background_on_service_tips),
                        scene = Scene.Application
                    )
                else -> {}
            }
            // The floating window replaces the app UI while in background; the flow-share dialog
            // is closed so it is not left behind.
            SuspendWindowManager.startService(activity)
            dismissFlowShareDialog()
        }
    }

    /**
     * START_DIRECTLY refreshes the card then verifies; START only verifies; STOP refreshes and
     * stops work without speech.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onReceiveMainAction(event: MainAction) {
        when (event.action) {
            MainAction.Action.ACTION_START_DIRECTLY -> {
                refreshActivityState()
                checkFaceVerify()
            }
            MainAction.Action.ACTION_START -> checkFaceVerify()
            MainAction.Action.ACTION_STOP -> {
                refreshActivityState()
                navigateMain(activity, false)
            }
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onTired(event: TiredEvent?) {
        isTired = true
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onUnReadMsgUpdate(event: UnreadMsgUpdateEvent) {
        activity.updateRedTip()
    }

    /**
     * Handles a cancellation of the order held in the session cache, whether it came from push or
     * from checkDriverStatus.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun orderCancelled(event: OrderCancelledEvent) {
        // Ignored when already consumed, when the status is still active (1 to 4), or when it
        // names another order than the cached one.
        if (event.consumed) return
        val status = event.status
        if (isActiveStatus(status)) return
        if (DriverSessionCache.getInstance().order?.orderNo != event.orderNo) return
        // The status is set to unknown-initiative before other listeners get the processing event,
        // so they see the cleared state.
        DriverSessionCache.getInstance().setUnknownInitiativeStatus()
        EventBus.getDefault().post(OrderCancelledProcessingEvent(event.orderNo, event.message, event.status))
        // Closes a pending restore dialog for the cancelled order before the order is cleared.
        if (orderDialog?.isShowing == true) orderDialog?.dismiss()
        DriverSessionCache.getInstance().clearOrder()
        event.message?.let {
            // Only a message that begins with the prefix followed by four digits is converted by
            // toChineseDigits; for example a message starting 尾号1234 matches, while one with text
            // before the prefix is spoken unchanged.
            val content = if (Regex("尾号\\d{4}.*").matches(it)) it.toChineseDigits() else it
            SpeechManager.speak(content, Scene.Push, 30)
        }
        // Verification is only prompted when the main screen is on top, so other screens are not
        // interrupted.
        val topActivity = ActivityLifecycleManager.activityStack.peek()
        if (topActivity is MainActivity) {
            checkFaceVerify()
        }
    }

    /**
     * Order statuses 1 to 4 count as active; null and every other value do not.
     */
    private fun isActiveStatus(status: Int?) = status == 1 || status == 2 || status == 3 || status == 4

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun systemMsgReceiver(event: PushRefreshEvent) {
        fetchMessageList(activity)
        activity.notifyFragments()
    }

    /**
     * Once TCP is bound, the order-status check service is started.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun tcpBindSuccess(event: TcpBindSuccessEvent) {
        CheckOrderStatusIntentService.start()
    }

    /**
     * Sticky, so a client id posted before registration is still delivered when initServices
     * registers this presenter.
     */
    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
    fun getuiClientId(event: GetuiClientIdEvent) {
        event.clientId?.let {
            LxHttpUtil.exec(
                api.updateDriverClientId(UpdateDriverClientRequest(it)),
                activity,
                success = {},
                failure = {},
                exception = {}
            )
        }
    }

    /**
     * 混合调度协议
     */
    fun showFlowShareDialog(act: Activity) {
        // The order service builds the dialog and reports whether the driver agreed.
        val orderService = ServiceLocator.getInstance().getService(IOrderService::class.java)
        flowShareDialog = orderService.showOrderServiceDialog(act) {
            // On agreement the view model records it, then the cached scheduling alert state is
            // reset to 0 and the per-user local flag keyed by uid is set to false.
            if (it) {
                viewModel?.agreeScheduling(act) {
                    LogUtil.e("用户同意了混合调度协议，可以出车了~")
                    val instance = DriverSessionCache.getInstance()
                    val schedulingEntity = instance.scheduling
                    schedulingEntity?.apply {
                        this.alertState = 0
                        SPUtil.putBoolean("mixed_scheduling_local" + instance.getUser().uid, false)
                        instance.saveScheduling(schedulingEntity)
                    }
                }
            }
            // Called in the dialog callback whichever answer was given.
            checkFaceVerify()
        }
        flowShareDialog?.show()
    }

    /**
     * Safe to call when no dialog was ever created; only a showing dialog is dismissed.
     */
    fun dismissFlowShareDialog() {
        if (flowShareDialog != null && flowShareDialog?.isShowing == true) {
            flowShareDialog?.dismiss()
        }
    }

    companion object {
        /**
         * Log tag, also used to name the executor in initialize.
         */
        private var TAG = "MainPresenter"
    }
}
