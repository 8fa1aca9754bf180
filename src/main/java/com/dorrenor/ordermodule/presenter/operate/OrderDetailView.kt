/*
 * Wraps an order-detail screen layout. The constructor looks up its views by id and wires clicks
 * to an optional callback and to the current OrderState. bindOrder stores the order, picks an
 * OrderState from orderStatus and lets updateViews fill the title, hint, destination and passenger
 * rows from that state. hideContent and showContent switch between a full-navigation layout and
 * the normal detail layout. setCallback may come after construction, since listeners read callback
 * only when clicked, and before bindOrder the state is null, so clicks reach only the callback.
 */
package com.dorrenor.ordermodule.presenter.operate

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.dorrenor.ordermodule.R
import com.dorrenor.widget.toolbar.CustomToolbar
import com.bralevex.library.bind
import com.bralevex.library.hide
import com.bralevex.library.show

class OrderDetailView(private val context: Context, rootView: View) {

    private var navVisible = false

    private var toolbar: CustomToolbar? = null
    private lateinit var header: View //全屏时隐藏
    private lateinit var toolbarView: View //全屏时隐藏
    private lateinit var navContainer: ViewGroup
    private lateinit var hintInNav: TextView//全屏时显示
    private lateinit var stateInNav: TextView//全屏时显示
    private lateinit var body: View
    private lateinit var destinationLayout: View
    private lateinit var passengerInfoLayout: View
    /**
     * Chosen by bindOrder from orderStatus; it stays null until the first bind, and a status
     * outside 1 to 3 keeps the previous value.
     */
    private var state: OrderState? = null

    private lateinit var hintFriendly: TextView
    private lateinit var tvDestination: TextView
    private lateinit var tvTips: TextView
    private lateinit var tvPhone: TextView
    private lateinit var tvFromPoi: TextView
    private lateinit var tvToPoi: TextView
    private lateinit var gpsPoint: View

    private lateinit var baiduOptionLayout: LinearLayout
    private val toggleTraffic: CheckBox
    private lateinit var toggleRoadType: CheckBox
    private lateinit var toggleBridge: CheckBox

    /**
     * Start at 0; after a click on the matching toggle they hold 1 when checked and 2 when
     * unchecked, and are passed to onOptionChanged.
     */
    private var roadType: Int = 0
    private var bridgeType: Int = 0

    private var callback: OrderDetailCallback? = null

    /**
     * The last order passed to bindOrder; showContent reads its status and addresses.
     */
    private var orderDetail: OrderDetail? = null

    init {
        // Runs first so toolbar and its menu listener exist; toolbar and toolbarView come from the
        // same id, one typed as CustomToolbar.
        setupToolbar(rootView)
        header = rootView.findViewById(R.id.header)
        toolbarView = rootView.findViewById(R.id.toolbar)
        navContainer = rootView.findViewById(R.id.ll_in_full_nav)
        hintInNav = rootView.findViewById(R.id.tv_hint_in_nav)
        stateInNav = rootView.findViewById(R.id.tv_state_in_nav)
        body = rootView.findViewById(R.id.body)
        destinationLayout = rootView.findViewById(R.id.rl_destination)
        passengerInfoLayout = rootView.findViewById(R.id.rl_passenger_info)
        hintFriendly = rootView.findViewById(R.id.hint_friendly)
        tvDestination = rootView.findViewById(R.id.tv_destination)
        tvTips = rootView.findViewById(R.id.tv_tips)
        tvPhone = rootView.findViewById(R.id.tv_phone)
        tvFromPoi = rootView.findViewById(R.id.tv_from_poi)
        tvToPoi = rootView.findViewById(R.id.tv_to_poi)

        gpsPoint = rootView.findViewById(R.id.gps_point)
        bind(gpsPoint) {
            callback?.onViewClick(gpsPoint)
        }

        val navView = rootView.findViewById<View>(R.id.rl_start_nav)
        // Navigation and both call icons notify the callback first, then the state; with no bound
        // order only the callback runs.
        bind(navView) {
            callback?.onViewClick(navView)
            state?.onNavClick()
        }
        val iconCall = rootView.findViewById<View>(R.id.iv_call)
        bind(iconCall) {
            callback?.onViewClick(iconCall)
            state?.onCallClick()
        }
        val iconCallFullNav = rootView.findViewById<View>(R.id.iv_call_fll_nav)
        bind(iconCallFullNav) {
            callback?.onViewClick(iconCallFullNav)
            state?.onCallClick()
        }

        baiduOptionLayout = rootView.findViewById(R.id.baidu_option_layout)
        toggleTraffic = rootView.findViewById(R.id.toggle_traffic)
        bind(toggleTraffic) {
            callback?.onViewClick(toggleTraffic)
        }
        toggleRoadType = rootView.findViewById(R.id.toggle_road_type)
        bind(toggleRoadType) {
            // Example: checking the box gives roadType 1, and unchecking it gives 2.
            roadType = if (toggleRoadType.isChecked) 1 else 2
            callback?.onOptionChanged(toggleRoadType, roadType)
        }
        toggleBridge = rootView.findViewById(R.id.toggle_bridge)
        bind(toggleBridge) {
            bridgeType = if (toggleBridge.isChecked) 1 else 2
            callback?.onOptionChanged(toggleBridge, bridgeType)
        }

        // The option layout starts hidden, and nothing in this class shows it.
        baiduOptionLayout.visibility = View.GONE
    }

    /**
     * Example: with a state whose textRes is -1, the friendly hint is hidden and its text left
     * unchanged; with no state it is shown with null text and the title falls back to
     * str_travel_detail.
     */
    private fun updateViews(phone: String?, pair: Pair<String?, String?>?) {
        // a text resource of -1 means no friendly hint
        hintFriendly.isVisible = state == null || state?.textRes != -1
        destinationLayout.isVisible = state?.showDestination() == true
        passengerInfoLayout.isVisible = state?.showPassenger() == true
        toolbar?.title = context.getString(state?.titleRes ?: R.string.str_travel_detail)
        if (state == null || state?.textRes != -1) {
            hintFriendly.text = state?.let { context.getString(it.textRes) }
        }
        // The state builds the destination text from the whole start and end address pair.
        if (state?.showDestination() == true) tvDestination.text = state?.destinationText(pair)
        if (state?.showPassenger() == true) {
            tvPhone.text = phone
            // Null or empty addresses become an empty string.
            tvFromPoi.text = if (TextUtils.isEmpty(pair?.first)) "" else pair?.first
            tvToPoi.text = if (TextUtils.isEmpty(pair?.second)) "" else pair?.second
        }
    }


    private fun setupToolbar(view: View) {
        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.apply {
            menuText = this@OrderDetailView.context.getString(R.string.str_travel_detail)
            toolbarColorMode = 2
            gradientColor = R.drawable.shape_bg_titlebar
            // The menu view is fetched by id at click time and must exist inside the toolbar,
            // since the lookup is force-unwrapped.
            menuListener = {
                callback?.onViewClick(toolbar?.findViewById<View>(R.id.tv_menu)!!)
                state?.onToolbarMenuClick()
            }
        }
    }

    fun showTips(tips: String) {

        tvTips.show()
        // The tip text is parsed as HTML; the view is shown here and never hidden by this class.
        tvTips.text = Html.fromHtml(tips)
    }


    fun setCallback(callback: OrderDetailCallback) {
        this.callback = callback
    }

    fun setReadOnly(readOnly: Boolean) {
    }

    interface OrderDetailCallback {
        fun onViewClick(v: View)

        /**
         * option is 1 when the road-type or bridge toggle is checked and 2 when it is unchecked.
         */
        fun onOptionChanged(v: View, option: Int)
    }

    /**
     * Switches to full-navigation mode; the passenger row is hidden only when the current state
     * shows it, so states that never show it keep the visibility updateViews set.
     */
    fun hideContent() {
        navVisible = false
        gpsPoint.hide()
        header.hide()
        toolbarView.hide()
        navContainer.show()
        if (state?.showPassenger() == true) passengerInfoLayout.hide()
    }

    /**
     * Restores the detail layout and refills the nav texts: status 1 gives the start address with
     * the pickup label, status 3 the end address with the sending label, and other statuses leave
     * the previous text.
     */
    fun showContent() {
        navVisible = true
        gpsPoint.show()
        header.show()
        toolbarView.show()
        toggleTraffic.show()
        navContainer.hide()
        if (state?.showPassenger() == true) passengerInfoLayout.show()
        when (orderDetail?.orderStatus) {
            1 -> {
                hintInNav.text = orderDetail?.startAddr
                stateInNav.text = context.getString(R.string.str_picking_up_passenger)
            }
            3 -> {
                hintInNav.text = orderDetail?.endAddr
                stateInNav.text = context.getString(R.string.str_sending_passenger)
            }
        }
    }

    fun bindOrder(orderDetail: OrderDetail) {
        val pair = Pair(orderDetail.startAddr, orderDetail.endAddr)

        this.orderDetail = orderDetail
        body.show()
        header.show()
        // The default phone text is the masked-suffix string; only status 3 replaces it with
        // passengerName.
        var phone: String? = context.getString(R.string.str_passenger_phone_suffix_encrypted)
        // Statuses outside 1 to 3 leave state as it was from the previous bind, or null.
        when (orderDetail.orderStatus) {
            1 -> {// 待出发
                state = OrderState.create("OrderStatePickUp")
            }

            2 -> {//待开始
                state = OrderState.create("OrderStateWaiting")
            }

            3 -> {//已开始
                phone = orderDetail.passengerName
                state = OrderState.create("OrderStateDeliver")
            }
        }
        // updateViews reads the state chosen just above, so it must run after the when block.
        updateViews(phone, pair)
    }
}
