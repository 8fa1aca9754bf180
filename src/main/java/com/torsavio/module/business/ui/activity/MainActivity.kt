/*
 * Runs the driver home screen: it shows today's order count, amount and time, the newest system
 * message, banners, tool shortcuts and a bottom bar for starting and ending work, and it opens
 * push messages and points-mall links that arrive in intents. A MainPresenter built in initData
 * does the loading and calls back into the public show/handle methods here, which only write
 * results into views. The resume path reloads config and home state once per return from the
 * stopped state, and refreshes the summary right away and then every six minutes until the next
 * pause. A video progress value from a returning activity is handed to the presenter on pause and
 * restart.
 */
package com.torsavio.module.business.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.config.ConfigHelper
import com.torsavio.module.basecommon.entity.MessageEntityJsonAdapter
import com.torsavio.module.basecommon.extens.formatSmartTime
import com.torsavio.module.basecommon.response.driver.AdsResponse
import com.torsavio.module.basecommon.response.driver.MessageListResponse
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse
import com.torsavio.module.basecommon.response.driver.SystemMessage
import com.torsavio.module.basecommon.response.driver.TiredResponse
import com.torsavio.module.basecommon.response.driver.TodaySummary
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.basecommon.ui.PreventTiredDialog
import com.torsavio.module.business.R
import com.torsavio.module.business.presenters.MainPresenter
import com.torsavio.module.business.ui.activity.main.MainBannerView
import com.torsavio.module.business.ui.activity.main.MainCardView
import com.torsavio.module.business.ui.activity.main.PageState
import com.torsavio.module.business.ui.adapter.SpaceItemDecoration
import com.torsavio.module.business.ui.adapter.ToolsAdapter
import com.torsavio.module.business.ui.dialog.AdvertisementsDialog
import com.torsavio.module.business.ui.dialog.GrantPermissionDialog
import com.torsavio.module.business.utils.PushActionHandler
import com.dorrenor.widget.toast.ToastUtil
import com.dorrenor.widget.view.HomeBottomBar
import com.bralevex.library.AppVisibilityUtil
import io.reactivex.functions.Consumer
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.DriverWorkViewModel
import com.bralevex.library.Refreshable
import com.bralevex.library.ToolsNavigator
import com.bralevex.library.click
import com.bralevex.library.WindUrlHelper
import com.bralevex.library.activity.tianpeng.ui.http.IntegralApiManager
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.crash.CrashUtil
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.rpc.RpcImplManager
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.baselibrary.utils.UmengUtil
import org.koin.core.parameter.parametersOf
import com.bralevex.library.http.extens.async
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.log.LogUtil
import com.bralevex.library.px2dp
import com.bralevex.library.sp2px
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.base.TimeUtils
import com.bralevex.library.util.device.BatteryUtil
import com.bralevex.library.util.device.NetworkUtil
import com.bralevex.library.util.json.MoshiFactory
import com.bralevex.library.util.span.SpanUtils
import com.bralevex.library.util.storage.SPUtil
import io.reactivex.Observable
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/app/home")
class MainActivity : BaseKoinActivity() {

    /**
     * Koin creates this lazily on first access; it is passed to the presenter in initData rather
     * than used here directly.
     */
    private val viewModel: DriverWorkViewModel by viewModel(parameters = { parametersOf() })
    /**
     * Set only in initData, so every lifecycle method and bottom-bar handler that touches it
     * depends on initData having run first.
     */
    private lateinit var mPresenter: MainPresenter
    private var toolsAdapter: ToolsAdapter? = null
    private var latestMessage: SystemMessage? = null
    /**
     * Filled from a result with request and result code 272, reported on onPause and onRestart,
     * and reset to 0 after each onPause report.
     */
    private var videoProgress: Int = 0
    /**
     * Zero at start, so the first back press always counts as the first of a pair.
     */
    private var lastBackPressTime: Long = 0
    /**
     * True at creation and again after every onStop, so the one-time setup in onResume runs on the
     * first resume and after each return from the stopped state, but not after a pause alone.
     */
    private var needResumeInit: Boolean = true
    // 主线程空闲时再执行的检查
    private val idleHandler = MessageQueue.IdleHandler {
        // Returning false below makes the queue drop this handler after its first idle run, so the
        // upload and both checks happen once per registration and do not delay the first frame.
        CrashUtil.uploadFDs(BaseApplication.appContext)
        checkIgnoreBatteryOptimization()
        showGrantPermissionTip()
        false
    }

    override fun getLayoutId() = R.layout.activity_main

    override fun getBarTitle(): String {
        return getString(R.string.app_name)
    }

    override fun initView() {
        initRecyclerView()
        findViewById<MainCardView>(R.id.mainCardView).pullData(supportFragmentManager)
    }

    private fun initRecyclerView() {
        setupToolsAdapter()
    }

    /**
     * The idle handler is added here and removed in onDestroy, which covers the case where the
     * queue never went idle before destruction.
     */
    override fun initData(savedInstanceState: Bundle?) {
        mPresenter = MainPresenter(this, api)
        mPresenter.initialize(this, viewModel)
        Looper.myQueue().addIdleHandler(idleHandler)
    }

    private fun setupToolsAdapter() {
        toolsAdapter = ToolsAdapter().apply {
            // Items that are not QueryToolsResponse are ignored; a tool opens by its appCode and
            // skipId.
            setOnItemClickListener { adapter, _, position ->
                (adapter.getItem(position) as? QueryToolsResponse)?.let {
                    ToolsNavigator.open(it.appCode, it.skipId, this@MainActivity)
                }
            }
        }
    }

    override fun isBarDarkMode() = true

    override fun getNavigationIcon(): Int? = R.drawable.ic_account

    override fun getNavigationListener(): (() -> Unit)? = {
        JumpUtil.gotoPath("/person/center", null, listOf(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }

    /**
     * Both the launch intent and later ones from onNewIntent go through handlePushIntent.
     */
    override fun dealIntent(intent: Intent) {
        handlePushIntent(intent)
    }

    private fun handlePushIntent(intent: Intent) {
        intent.getStringExtra("KEY_MESSAGE_PUSH")?.let {
            // If the JSON gives null, the push is skipped, but the r_url extra below is still
            // checked.
            val entity = MessageEntityJsonAdapter(MoshiFactory.build()).fromJson(it) ?: return@let
            PushActionHandler.handle(entity, this@MainActivity)
        }
        openPointsMall(intent.getStringExtra("r_url"))
    }

    /**
     * Nothing happens without a router URL; otherwise the driver's points info is fetched, and its
     * store URL gets the router URL's lx_router_code parameter appended before it opens in the web
     * view with the pointsMallBridge interface name.
     */
    private fun openPointsMall(routerUrl: String?) {
        if (routerUrl.isNullOrEmpty()) {
            return
        }
        LxHttpUtil.exec(IntegralApiManager.instance.integralApi.queryIntegralDriverInfo(), this, false, {
            val url = it?.pointsStoreUrl
            if (url.isNullOrEmpty()) {
                ToastUtil.show("积分商城地址为空")
            } else {
                val newUrl = WindUrlHelper.appendParameter(url, WindUrlHelper.getParameter(routerUrl, "lx_router_code"))
                LogUtil.i("new url => ", newUrl)
                val bundle = Bundle().apply {
                    putString("r_url", newUrl)
                    putString("r_title", "积分商城")
                    putString("interface_name", "pointsMallBridge")
                }
                JumpUtil.gotoPath("/app/webview", null, null, null, bundle)
            }
        }, {

        }, {

        })
    }

    /**
     * A null message shows the empty-state text and hides the dot but leaves latestMessage as it
     * was; an unread one shows the dot, clears the cached new-message type and refreshes the
     * toolbar red tip.
     */
    private fun updateLatestMessage(message: SystemMessage?) {
        if (message == null) {
            findViewById<TextView>(R.id.tv_message_content)?.text = "暂无消息"
            findViewById<TextView>(R.id.tv_message_time)?.text = ""
            findViewById<ImageView>(R.id.iv_icon_red_tip)?.visibility = View.GONE
        } else {
            latestMessage = message
            findViewById<TextView>(R.id.tv_message_content)?.text = message.msgContent
            findViewById<TextView>(R.id.tv_message_time)?.text = message.msgDate?.let { formatSmartTime(it) }
            if (message.isRead) {
                findViewById<ImageView>(R.id.iv_icon_red_tip)?.visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_icon_red_tip)?.visibility = View.VISIBLE
                DriverSessionCache.getInstance().newMessage!!.setNewMessageType(false)
                updateRedTip()
            }
        }
    }

    private fun refreshData() {
        mPresenter.loadTodaySummary()
    }

    /**
     * At most one prompt per day: the time is saved before the dialog shows, so a second idle run
     * on the same day returns early even if the dialog was dismissed.
     */
    private fun showGrantPermissionTip() {
        if (!AppVisibilityUtil.hasPermission(this@MainActivity)) {
            if (TimeUtils.isToday(SPUtil.getLong("WINDOW_TIP_DATE"))) {
                return
            }
            SPUtil.putLong("WINDOW_TIP_DATE", System.currentTimeMillis())
            val grantPermissionDialog = GrantPermissionDialog(this)
            grantPermissionDialog.setOnConfirmListener {
                AppVisibilityUtil.requestPermission(this@MainActivity, object : AppVisibilityUtil.PermissionCallback {

                })
            }
            grantPermissionDialog.show()
        }
    }

    override fun registerListener() {
        findViewById<HomeBottomBar>(R.id.bottomBar).mBottomViewListener = object : HomeBottomBar.BottomViewListener {

            override fun onLeftClick() {
                JumpUtil.gotoPath("/person/mode_setting")
            }

            // Checks run in order: network first, then the TCP connection, and only then the
            // scheduling choice. Example: with alertState 1 and the per-user flag unset (default
            // true), the flow-share dialog opens; any other alertState, or the flag set to false,
            // goes to the driving-condition check.
            override fun onMiddleClick() {
                UmengUtil.stat(R.string.umeng_click_start_car)
                if (!NetworkUtil.isNetworkAvailable(this@MainActivity)) {
                    ToastUtil.show(getString(R.string.str_exception_try_later))
                    return
                }
                if (!TcpUtil.instance.isConnected()) {
                    ToastUtil.show("账号登录异常，请退出账号重新登录")
                    return
                }
                val schedule = DriverSessionCache.getInstance().scheduling

                // The flag key ends with the current user's uid, so each account on the device
                // keeps its own setting.
                if (schedule?.alertState != 1 || !SPUtil.getBoolean("mixed_scheduling_local" + DriverSessionCache.getInstance().getUser().uid, true)) {
                    mPresenter.checkDrivingConditions(this@MainActivity)
                } else {
                    mPresenter.showFlowShareDialog(this@MainActivity)
                }
            }

            override fun onRightClick() {
                UmengUtil.stat(R.string.umeng_click_end_car)
                mPresenter.navigateMain(this@MainActivity)
            }
        }

        findViewById<ConstraintLayout>(R.id.ll_latest_message)?.let { view ->
            view.click {
                gotoMessages()
            }
        }

        findViewById<MainCardView>(R.id.mainCardView).registerListener()
        findViewById<TextView>(R.id.tv_today_order_amount).setOnClickListener {
            JumpUtil.gotoPath("/person/billdaily")
        }
    }

    /**
     * Request 100 comes from gotoMessages; a RESULT_OK return zeroes the cached push count and
     * recomputes the toolbar red tip.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (100 == requestCode && Activity.RESULT_OK == resultCode) {
            DriverSessionCache.getInstance().newMessage!!.apply { this.setPushMessageCount(0) }
            updateRedTip()
        }
        if (272 == requestCode && 272 == resultCode) {
            videoProgress = data?.getIntExtra("videoProgress", -1)!!
        }
    }

    override fun onBackPressed() {
        // Two presses within 2000 ms close the screen: a press at 10,000 ms shows the toast, and
        // one at 11,500 ms calls super; one at 12,500 ms shows the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis()
            ToastUtil.show(getString(R.string.str_finish_if_press_again))
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These run before super.onCreate, so the RPC setup, the passive status and the restored
        // tab index are in place before the base class begins its own creation steps.
        RpcImplManager.init(getContext())
        DriverSessionCache.getInstance().setUnknownPassiveStatus()
        // With no saved state the page index starts at 0; onSaveInstanceState writes it back under
        // the same key.
        PageState.INSTANCE.page = savedInstanceState?.getInt("tabIndex") ?: 0
        super.onCreate(savedInstanceState)

        updateNavigationRedTip()
        // Set after super.onCreate; the toolbar's message icon opens the messages screen the same
        // way the latest-message row does.
        mToolbar?.menuIcon = R.drawable.ic_messages
        mToolbar?.menuIconListener = {
            UmengUtil.stat(R.string.umeng_click_msg)
            gotoMessages()
        }

    }

    override fun onDestroy() {
        Looper.myQueue().removeIdleHandler(idleHandler)
        // Needs mPresenter, so it assumes initData ran during creation.
        mPresenter.releaseResources(this)
        super.onDestroy()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            handlePushIntent(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // The true flag marks the pause side of the report; the progress is then cleared so a
        // later pause does not send it again unless a new result sets it.
        mPresenter.updateWorkState(videoProgress, true)
        videoProgress = 0
    }

    override fun onRestart() {
        super.onRestart()
        // Sends the stored progress with false and does not clear it.
        mPresenter.updateWorkState(videoProgress, false)
    }

    override fun onResume() {
        super.onResume()
        if (needResumeInit) {
            needResumeInit = false
            ConfigHelper.loadConfig(getContext())
            mPresenter.refreshHomeState()
            updateRedTip()
            updateWorkStatus()
        }
        // the refresh ends at every ON_PAUSE, so it starts again at every resume
        startPeriodicRefresh()
        // Runs on every resume, unlike the block above.
        mPresenter.checkAppUpdate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("tabIndex", PageState.INSTANCE.page)
    }

    override fun onStop() {
        super.onStop()
        needResumeInit = true
    }

    // 每6分钟刷新一次，页面暂停时停止
    private fun startPeriodicRefresh() {
        // The first refresh is immediate; interval emits its first tick only after six minutes, so
        // without this call the summary would wait that long.
        refreshData()
        try {
            Observable.interval(6, TimeUnit.MINUTES).async()
                    .bindLifecycle(this, Lifecycle.Event.ON_PAUSE)
                    .subscribe(object : Consumer<Long> {
                        override fun accept(t: Long) {
                            refreshData()
                        }
                    })
        } catch (ex: Exception) {
            LogUtil.e(ex)
        }
    }

    private fun checkIgnoreBatteryOptimization() {
        if (!BatteryUtil.isIgnoringBatteryOptimizations(this)) {
            CheckIgnoreBatteryActivity.start(this)
        }
    }

    fun refreshCardView() {
        findViewById<MainCardView>(R.id.mainCardView)?.pull()
    }

    /**
     * Called back by the presenter with today's summary; amount and time are shown with the
     * integer part in a larger font than the decimal part.
     */
    fun showTodaySummary(data: TodaySummary) {
        findViewById<TextView>(R.id.tv_today_order_count)?.text = data.orderCount.toString()
        val toDecimalPlace = 1
        // Rounds half up to one decimal place: 12.34 becomes "12.3" and 12.35 becomes "12.4".
        // A missing amount or time counts as zero.
        val orderAmount = (data.amount ?: BigDecimal.ZERO).setScale(toDecimalPlace, BigDecimal.ROUND_HALF_UP).toString()
        val timeAmount = (data.time ?: BigDecimal.ZERO).setScale(toDecimalPlace, BigDecimal.ROUND_HALF_UP).toString()
        // A zero amount shows plain "0" instead of the split span: 0 becomes "0.0", which compares
        // equal to zero. The time always uses the span, so zero time shows as "0.0".
        findViewById<TextView>(R.id.tv_today_order_amount)?.text = if (BigDecimal.ZERO.compareTo(BigDecimal(orderAmount)) == 0) {
            BigDecimal.ZERO.toString()
        } else buildPriceSpan(orderAmount)
        findViewById<TextView>(R.id.tv_today_order_time)?.text = buildPriceSpan(timeAmount)
    }

    /**
     * The callers always pass a one-decimal string, so a dot is present. For "12.3", dotIndex is
     * 2: "12." gets the size converted from 30 and "3" the size converted from 20, each run
     * through sp2px and then px2dp.
     */
    private fun buildPriceSpan(price: String): SpannableStringBuilder? {
        val dotIndex = price.indexOf(".")
        return SpanUtils(this)
                .append(price.substring(0, dotIndex + 1))
                .setFontSize(this@MainActivity.px2dp(this@MainActivity.sp2px(30f)).toInt(), true)
                .append(price.substring(dotIndex + 1, price.length))
                .setFontSize(this@MainActivity.px2dp(this@MainActivity.sp2px(20f)).toInt(), true)
                .create()
    }

    /**
     * Only fragments that implement Refreshable are refreshed; others are skipped.
     */
    fun notifyFragments() {
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is Refreshable) {
                fragment.refresh()
            }
        }
    }


    /**
     * Request code 100 links this to the red-tip reset in onActivityResult.
     */
    fun gotoMessages(gotoNotification: Boolean = false) {
        val intent = Intent(this, MessagesActivity::class.java)
        intent.putExtra("KEY_GOTO_NOTIFICATION", gotoNotification)
        startActivityForResult(intent, 100)
    }

    fun updateNavigationRedTip() {
        // Reads "p_s", falling back to "n_s" and then to 1, so with neither saved the navigation
        // red tip shows; any value of 0 or below hides it.
        val status = SPUtil.getInt("p_s", SPUtil.getInt("n_s", 1))
        mToolbar?.navRedTipVisible = status > 0
    }

    fun updateRedTip() {
        mToolbar?.redTipVisible = DriverSessionCache.getInstance().newMessage!!.hasNew()
    }

    /**
     * Only ONLINE turns the bar's work state on; OFFLINE and every other status turn it off.
     */
    fun updateWorkStatus() {
        when (DriverSessionCache.getInstance().getWorkStatus()) {
            UserEntity.WorkStatus.ONLINE -> findViewById<HomeBottomBar>(R.id.bottomBar)?.setWorkStatus(true)
            UserEntity.WorkStatus.OFFLINE -> findViewById<HomeBottomBar>(R.id.bottomBar)?.setWorkStatus(false)
            else -> findViewById<HomeBottomBar>(R.id.bottomBar)?.setWorkStatus(false)
        }
    }

    fun onMessageList(data: MessageListResponse?) {
        // Only the first list entry is shown; a null response or an empty or null list shows the
        // empty state.
        if (data != null && !data.list.isNullOrEmpty()) updateLatestMessage(data.list!![0]) else updateLatestMessage(null)
    }


    /**
     * Acts only when tired is true. A driver on service gets nothing; an online driver is first
     * sent through navigateMain with false, then the alert is spoken (an empty string if missing)
     * and the dialog shown.
     */
    fun handleTiredResponse(tired: TiredResponse?) {
        if (tired != null && tired.tired == true) {
            if (DriverSessionCache.getInstance().getWorkStatus() == UserEntity.WorkStatus.ON_SERVICE) return
            if (DriverSessionCache.getInstance().getWorkStatus() == UserEntity.WorkStatus.ONLINE) {
                mPresenter.navigateMain(this, false)
            }
            val tiredMessage = tired.alertMessage ?: ""
            SpeechManager.speak(tiredMessage, Scene.Application, 30)
            val tipDialog = PreventTiredDialog(this, tired.alertMessage)
            tipDialog.show()
        }
    }

    fun showBanner(data: AdsResponse) {
        // The banner is made visible only when ads exist; with an empty list it keeps its current
        // visibility.
        if (!data.adList.isNullOrEmpty()) {
            findViewById<MainBannerView>(R.id.bannerView)?.visibility = View.VISIBLE
            findViewById<MainBannerView>(R.id.bannerView)?.bindData(data)
        }
    }

    fun showTools(data: List<QueryToolsResponse>) {
        if (data.isNotEmpty()) {
            // More than three tools use four columns, otherwise three: five tools give two rows of
            // four and one; three tools give one row of three.
            findViewById<RecyclerView>(R.id.rv_tools)?.layoutManager = GridLayoutManager(this, if (data.size > 3) 4 else 3)
            findViewById<RecyclerView>(R.id.rv_tools).addItemDecoration(SpaceItemDecoration(6.5f, if (data.size > 3) 4 else 3))
            findViewById<RecyclerView>(R.id.rv_tools)?.adapter = toolsAdapter
            // Appends to whatever the adapter already holds, and each call adds another spacing
            // decoration.
            toolsAdapter?.addData(data)
        }
    }

    /**
     * Opens the ads dialog only when the list is non-empty.
     */
    fun showAdvertisements(data: AdsResponse) {
        val adList = data.adList
        if (!adList.isNullOrEmpty()) {
            AdvertisementsDialog(this, adList).show()
        }
    }

}
