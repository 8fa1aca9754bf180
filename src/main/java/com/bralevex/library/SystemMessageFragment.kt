/*
 * Shows a paged, refreshable list of system messages and, through its companion object, turns a
 * message's numeric app code into navigation or another action. initData creates the presenter,
 * shows the spinner and asks for the first page; the public onFirstPageLoaded, onNextPageLoaded,
 * onLoadMoreEnd and showError methods take the results and update the adapter. While a refresh
 * runs, load-more is disabled, and while load-more runs, swipe is disabled;
 * setRefreshingState(false) turns both back on. The companion keeps the live fragment from
 * onCreateView to onDestroy so that skip and action codes can reach its presenter. Every other
 * code goes straight to the router or JumpUtil.
 */
package com.bralevex.library

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.torsavio.module.basecommon.base.BaseKoinFragment
import com.torsavio.module.basecommon.extens.dpToPx
import com.torsavio.module.basecommon.response.driver.MessageListResponse
import com.torsavio.module.business.R
import com.torsavio.module.business.presenters.MessagePresenter
import com.torsavio.module.business.ui.activity.SplashActivity
import com.torsavio.module.business.ui.adapter.MessageListAdapter
import com.torsavio.module.business.webview.WebViewActivity
import com.dorrenor.widget.toast.ToastUtil
import com.dorrenor.widget.viewgroup.LoadMoreFooterView
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.entity.UserInfoAudit
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.baselibrary.utils.UmengUtil
import com.bralevex.library.log.LogUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SystemMessageFragment : BaseKoinFragment(), SkipHandler {
    private var presenter: MessagePresenter? = null
    private lateinit var adapter: MessageListAdapter

    companion object SkipRouter {
        /**
         * Set in onCreateView and cleared in onDestroy; while it is null, skip and action codes do
         * nothing.
         */
        private var instance: SkipHandler? = null

        // Dispatches a message's app code to the matching screen or action.
        fun route(appCode: Int? = null, skipId: String? = null, activity: Activity? = null) {
            // Each branch compares the code with the first value of a RouteCodes pair and returns
            // on a match, so only unmatched codes reach the toast at the end; a null code is only
            // logged.
            if (appCode == null || appCode == RouteCodes.unsupported().first) {
                LogUtil.e("不支持跳转")
                return
            }

            // A null skipId copies nothing but still returns, so no unsupported-version toast is
            // shown.
            if (appCode == RouteCodes.copyText().first) {
                skipId?.let { it ->
                    CopyHelper.copy(it)
                }
                return
            }

            if (appCode == RouteCodes.orderDetail().first) {
                ServiceLocator.router().build("/order/detail")
                    .withString("ORDER_NO_EXTRA", skipId)
                    .navigation()

                return
            }

            if (appCode == RouteCodes.withdrawDetail().first) {
                skipId?.let {
                    ServiceLocator.router().build("/person/withdrawdetail")
                        .withBoolean("show_button", false)
                        .withString("withdrawNo", it)
                        .navigation()
                }
                return

            }

            if (appCode == RouteCodes.walletHome().first) {
                JumpUtil.gotoPath("/person/wallethome")
                return
            }

            if (appCode == RouteCodes.walletDetail().first) {
                skipId?.let {
                    ServiceLocator.router().build("/person/walletdetail")
                        .withString("ID", it)
                        .withBoolean("is_income", true)
                        .navigation()
                }
                return
            }

            if (appCode == RouteCodes.selfTest().first) {
                JumpUtil.gotoPath("/person/selftest")
                return
            }

            if (appCode == RouteCodes.orderDetailById().first) {
                skipId?.let {
                    ServiceLocator.router().build("/order/detail")
                        .withString("ORDER_NO_EXTRA", skipId)
                        .navigation()
                }
                return
            }

            if (appCode == RouteCodes.activityList().first) {
                JumpUtil.gotoPath("/activity/list")
                return
            }

            if (appCode == RouteCodes.personAccount().first) {
                JumpUtil.gotoPath("/person/account")
                return
            }

            if (appCode == RouteCodes.personUser().first) {
                JumpUtil.gotoPath("/person/user")
                return
            }

            // Silent and ignored codes return without any action, which keeps them away from the
            // fallback toast.
            if (appCode == RouteCodes.silent().first) {
                return
            }

            if (appCode == RouteCodes.ignored().first) {
                return
            }

            if (appCode == RouteCodes.reportDetail().first) {
                JumpUtil.gotoPath(
                    "/report/detail",
                    extras = mapOf("EXTRA_REPORT_DATA" to skipId)
                )
                return
            }

            // Hands the code to the live fragment's handleSkip, which splits skipId and asks the
            // presenter to route it.
            if (appCode == RouteCodes.skip().first) {
                instance?.handleSkip(appCode, skipId)
                return
            }

            if (appCode == RouteCodes.integral().first) {
                ServiceLocator.router().build("/my/integral")
                    .navigation()
                return
            }

            if (appCode == RouteCodes.appealDetail().first) {
                ServiceLocator.router().build("/appeal/detail")
                    .withLong("PARAMS_ID", (skipId ?: "0").toLong())
                    .withBoolean("REFRESH", false)
                    .navigation()
                return
            }

            // Needs an activity: with a null activity nothing starts, and skipId is passed as the
            // r_url extra.
            if (appCode == RouteCodes.splashUrl().first) {
                LogUtil.i("new query => ", skipId)
                activity?.let {
                    Intent(it, SplashActivity::class.java).let {
                        it.putExtra("r_url", skipId)
                        activity.startActivity(it)
                    }
                }
                return
            }

            if (appCode == RouteCodes.heatOverlay().first) {
                // The stat and the navigation run only inside the callback given to the permission
                // check.
                LocationPermissionHelper.checkLocationPermission(activity) {
                    UmengUtil.stat(R.string.umeng_click_hotmap)
                    JumpUtil.gotoPath("/person/heat_overlay")
                }
                return
            }

            if (appCode == RouteCodes.action().first) {
                instance?.handleAction(appCode, skipId)
                return
            }

            if (appCode == RouteCodes.appealOrder().first) {
                // A null skipId is sent as -1L.
                ServiceLocator.router().build("/appeal/order")
                    .withLong("PARAMS_ID", skipId?.toLong() ?: -1L)
                    .navigation()
                return
            }

            if (appCode == RouteCodes.appealOrderDetail().first) {
                ServiceLocator.router().build("/appeal/order/detail")
                    .withString("PARAMS_ID", skipId)
                    .navigation()
                return
            }

            if (appCode == RouteCodes.appHome().first) {
                JumpUtil.gotoPath("/app/home")
                return
            }

            // Reached only when no branch above matched the code.
            ToastUtil.show(BaseApplication.getAppContext().getString(R.string.str_version_unsupported))
        }

        fun routeByKey(key: String?, skipId: String?, activity: Activity?) {
            // Converts a string key to an app code with SkipKeyResolver, then follows the same
            // dispatch as route.
            route(SkipKeyResolver.resolve(key), skipId, activity)
        }
    }

    /**
     * isRefresh true reloads from the first page; false asks for the next page. Both do nothing
     * until initData has created the presenter.
     */
    private fun loadFirstPage() = presenter?.loadMessages(this, isRefresh = true)
    private fun loadNextPage() = presenter?.loadMessages(this, isRefresh = false)
    private fun fetchUnread() = presenter?.fetchUnread(this)

    /**
     * Replaces the whole list. An empty or null list shows the empty layout with the no-messages
     * text; otherwise the unread count is fetched. The cached system-message count is reset to
     * zero in both cases.
     */
    fun onFirstPageLoaded(response: MessageListResponse) {
        setRefreshingState(false)
        adapter.setNewInstance(response.list)
        if (response.list.isNullOrEmpty()) {
            showError(getString(R.string.str_no_messages), true)
        } else {
            fetchUnread()
        }
        DriverSessionCache.getInstance().newMessage!!.setSystemMessageCount(0)
    }

    fun onNextPageLoaded(response: MessageListResponse) {
        setRefreshingState(false)
        // A null list adds no rows, but the load-more state is still marked complete.
        response.list?.let { adapter.addData(it) }
        adapter.loadMoreModule.loadMoreComplete()
    }

    fun onLoadMoreEnd() {
        setRefreshingState(false)
        adapter.loadMoreModule.loadMoreEnd()
    }

    /**
     * With clearIfRefresh, the rows are dropped so the empty layout shows errMsg; without it, the
     * loaded rows stay and only the load-more footer is marked failed.
     */
    fun showError(errMsg: String, clearIfRefresh: Boolean) {
        setRefreshingState(false)
        if (clearIfRefresh) {
            adapter.setNewInstance(null)
            adapter.emptyLayout?.findViewById<TextView?>(R.id.tv_empty)?.text = errMsg
        } else {
            adapter.loadMoreModule.loadMoreFail()
        }
    }

    /**
     * true only starts the spinner; false re-enables swipe and load-more at once and hides the
     * spinner later.
     */
    private fun setRefreshingState(refreshing: Boolean) {
        if (refreshing) {
            view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing = true
        } else {
            val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)
            swipeRefreshLayout?.isEnabled = true
            adapter.loadMoreModule.isEnableLoadMore = true
            // The spinner is cleared 500 ms after this call, not at once.
            swipeRefreshLayout?.postDelayed({
                swipeRefreshLayout.isRefreshing = false
            }, 500)
        }
    }

    private fun setupList() {
        // Must run before any result callback, since adapter is lateinit and every callback uses
        // it.
        adapter = MessageListAdapter()
        adapter.loadMoreModule.loadMoreView = LoadMoreFooterView()
        
        val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Load-more is switched off during a refresh, and swipe is switched off during load-more
        // below, so a first-page and a next-page request are not started together.
        swipeRefreshLayout?.setOnRefreshListener {
            loadFirstPage()
            adapter.loadMoreModule.isEnableLoadMore = false
        }

        adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadNextPage()
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = false
            }
        })

        // Inflated without a parent, so the text view's bottom margin of 100 dp is set in code.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null)
        val emptyImage = emptyView?.findViewById<ImageView>(R.id.iv_empty)
        val emptyTextView = emptyView?.findViewById<TextView>(R.id.tv_empty)
        val tvParams = emptyTextView?.layoutParams as LinearLayout.LayoutParams?
        tvParams?.bottomMargin = 100f.dpToPx()
        emptyTextView?.layoutParams = tvParams
        emptyTextView?.text = getString(R.string.str_no_messages)
        emptyImage?.setImageResource(R.drawable.ic_empty_notify)
        adapter.setEmptyView(emptyView!!)

        // Inside apply, adapter names the RecyclerView's own property, so the fragment's adapter
        // is reached through the qualified this.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(this@SystemMessageFragment.context)
            adapter = this@SystemMessageFragment.adapter
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Makes this fragment the target of the companion's skip and action codes.
        instance = this
        return inflater.inflate(R.layout.fragment_system_msg, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The subscription ends in onDestroy, not in onDestroyView, so a view rebuilt for the same
        // fragment finds it still registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        initView()
        initData()
    }

    private fun initView() {
        setupList()
    }

    private fun initData() {
        presenter = MessagePresenter(getKoinScope())
        // The presenter has to exist before loadFirstPage, because the load call is null-safe and
        // would silently do nothing.
        setRefreshingState(true)
        loadFirstPage()
    }

    /**
     * Runs on the main thread. Status 2 finishes the host activity. Status 3 or 4 opens
     * /person/user and, once it arrives, opens the configured completeInfo page in a WebView when
     * one is set. Any other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoAudit) {
        activity?.let {
            when (event.status) {
                2 -> {
                    it.finish()
                }
                3, 4 -> {
                    activity?.let { ali ->
                        ServiceLocator.router().build("/person/user").navigation(ali, object : NavigationCallback {
                            override fun onFound(postcard: Postcard?) {}
                            override fun onLost(postcard: Postcard?) {}
                            override fun onArrival(postcard: Postcard) {
                                CommonCacheModel.instance.getCommonConfig().completeInfo
                                    ?.let { WebViewActivity.open(ali, it, null, false, 256) }
                            }
                            override fun onInterrupt(postcard: Postcard?) {}
                        })
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing instance here stops route from calling a destroyed fragment.
        instance = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Expects skipId shaped as two parts joined by a colon, such as a:b, which calls routeSkip
     * with a, b and the activity. A value without a colon throws on get(1); that is logged and
     * routed as the unsupported code, which only logs. A null skipId or a missing activity does
     * nothing.
     */
    override fun handleSkip(appCode: Int?, skipId: String?) {
        try {
            skipId?.let {
                it.split(":").apply {
                    activity?.let {
                        presenter?.routeSkip(get(0), get(1), it)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e(e)
            route(RouteCodes.unsupported().first, null)
        }
    }

    /**
     * Both arguments are ignored; the presenter is given this fragment, and any exception it
     * throws is only logged.
     */
    override fun handleAction(appCode: Int?, skipId: String?) {
        try {
            presenter?.dispatchAction(this)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }


}
