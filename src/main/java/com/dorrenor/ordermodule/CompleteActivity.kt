/*
 * Shows a finished trip's bill to the driver, then runs a three-second countdown and sends the app
 * back to taking orders or on to the next relay order. initData uses the intent's ids to pick the
 * order type and asks the presenter for the bill. The presenter calls back showBillDetail, which
 * fills the fixed-price or real-time fee layout, the extra-fee summary and the totals, and then
 * starts the countdown. Countdown completion, the continue and stop buttons and an order-cancelled
 * event all leave the page. The shared disposable and lastActionTime keep these paths from acting
 * twice.
 */
package com.dorrenor.ordermodule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.constant.Constant.SendOrderType
import com.torsavio.module.basecommon.event.BackToHomeEvent
import com.torsavio.module.basecommon.event.MainAction
import com.torsavio.module.basecommon.event.OrderCancelHandledEvent
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.extens.formatMoney
import com.torsavio.module.basecommon.extens.formatMoneyWithSign
import com.torsavio.module.basecommon.response.order.BillDetail
import com.dorrenor.ordermodule.contract.BillDetailView
import com.dorrenor.ordermodule.presenter.BillDetailPresenter
import com.dorrenor.ordermodule.presenter.operate.RelayOrderViewControl
import com.dorrenor.ordermodule.view.BillItemLayout
import com.bralevex.library.DriverSessionCache
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.baselibrary.utils.UmengUtil
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.bralevex.library.util.base.ConvertHelper
import com.bralevex.library.util.concurrent.GlobalExecutor
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import kotlinx.android.synthetic.main.activity_complete.*
import kotlinx.android.synthetic.main.order_type_fixed_price.*
import kotlinx.android.synthetic.main.order_type_real_time.*
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompleteActivity : BaseKoinActivity(), BillDetailView {
    private val TAG = "CompleteActivity"
    private var orderId: String? = null
    private var relayOrderId: String? = null
    private var presenter: BillDetailPresenter? = null
    /**
     * Holds the countdown subscription, so a button click or a cancellation can stop it before its
     * onComplete navigates as well.
     */
    private var disposable: Disposable? = null
    /**
     * A shared instance; onResume hands it this activity each time the page returns to the
     * foreground.
     */
    private val relayOrderViewControl = RelayOrderViewControl.getInstance()

    /**
     * The extra keys must match the ones written by start in the companion object.
     */
    override fun dealIntent(intent: Intent) {
        orderId = intent.getStringExtra("order_id")
        relayOrderId = intent.getStringExtra("relay_order_id")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_complete
    }

    override fun initData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        presenter = BillDetailPresenter(getRepository())
        // A non-empty relay id makes this a relay order. A null or empty one makes it a normal
        // order. The type chosen here is passed back into showBillDetail and decides the countdown
        // text and where the page goes next.
        val type =  if (relayOrderId.isNullOrEmpty()) SendOrderType.NORMAL.type else SendOrderType.RELAY.type
        // A null order id is passed on as an empty string. The presenter answers through this
        // activity's BillDetailView methods.
        presenter?.loadBill(orderId ?: "", this, this, type, relayOrderId)
        // Passes the names of the two activities to keep while the rest of the activity stack is
        // cleared.
        ActivityLifecycleManager.clearStackExceptStr(listOf("CompleteActivity","MainActivity"))
    }

    override fun initView() {
        tv_continue.text = "3秒后继续听单"
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Priority 1 runs this handler before subscribers that use the default priority 0.
     * Registration in initData and unregistration in onDestroy limit delivery to this page's
     * lifetime.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun onOrderCancelledEvent(event: OrderCancelledEvent) {
        // Marks the event as consumed before any further handling.
        event.consumed = true
        Toast.makeText(application, "连环派订单已取消", Toast.LENGTH_LONG).show()
        SpeechManager.speak("连环派订单已取消", Scene.Push, 30)
        // Stops the countdown so its onComplete cannot navigate a second time after the
        // cancellation has sent the app home.
        disposable?.dispose()
        DriverSessionCache.getInstance().clearOrder()
        EventBus.getDefault().post(OrderCancelHandledEvent())
        JumpUtil.gotoPath("/app/home", flags = listOf(Intent.FLAG_ACTIVITY_CLEAR_TOP), context = this)
    }

    override fun onResume() {
        super.onResume()
        relayOrderViewControl.setActivity(this)
    }

    override fun statusBarColor(): Int = ContextCompat.getColor(this, R.color.colorPrimary)

    override fun registerListener() {
    }

    override fun finishPage() {
        finish()
    }

    override fun getBarTitle(): String = "行程完成"

    override fun isBarDarkMode(): Boolean = true

    /**
     * Called by the presenter with the loaded bill. It fills the views in this order: tag, totals,
     * per-fee breakdown, extra fees, summary amounts, and then the countdown and buttons.
     */
    override fun showBillDetail(data: BillDetail, type: Int, relayOrderId: String?) {
        // The elvis operator binds tighter than !=, so a null operatedType counts as 0 and hides
        // the tag.
        operated_tag.visibility = if (data.operatedType ?: 0 != 0) View.VISIBLE else View.GONE
        data.operatedTypeShow?.let {
            operated_tag.text = it
        }

        // A zero amount that formats as "0.00" is shown as "0"; any other amount is shown with its
        // formatted value.
        tv_total_fee?.text = if (ConvertHelper.formatMoney(data.driverTotalAmount) == "0.00") "0" else ConvertHelper.formatMoney(data.driverTotalAmount)
        tv_spend_total.text = "实际行程总里程${data.spendTotal}公里"
        // A ViewStub can be inflated only once, so this method expects a single call per activity.
        // The capPrice_, startFare_ and other fee views below exist only after this inflate.
        view_stub.setLayoutResource(if (data.isOneTimePrice)
            R.layout.order_type_fixed_price else
            R.layout.order_type_real_time)
        view_stub.inflate()
        // A fixed-price bill collects every adjustment and refund row in the single capPrice_hint
        // list. A real-time bill gives each fee its own group and hint list.
        if (data.isOneTimePrice) {
            capPrice_group.visibility = if (data.orderCapFee != null) View.VISIBLE else View.GONE
            capPrice_price.text = data.orderCapFee?.let { it.formatMoney(true) }.toString()
            addStartFareItems(data, capPrice_hint)
            addDistanceFeeItems(data, capPrice_hint)
            addTimeFeeItems(data, capPrice_hint)
            addLongDistanceFeeItems(data, capPrice_hint)
        } else {
            // startFare
            data.startFare?.let {
                // Visibility follows price, but the amount shown comes from invariablePrice.
                startFare_group.visibility = if (it.price != null) View.VISIBLE else View.GONE
                startFare_price.text = it.invariablePrice?.let { m ->
                    m.formatMoney(true)
                }
                // The first row in the start-fare list is the server's description text, with no
                // amount.
                BillItemLayout(this).apply {
                    bind(it.startFareShow, null)
                }.let { view ->
                    startFare_hint.addView(view)
                }
                addStartFareItems(data, startFare_hint)
            }

            // distanceFee
            data.distanceFee?.let {
                distanceFee_group.visibility = if (it.price != null) View.VISIBLE else View.GONE
                // stripTrailingZeros plus toPlainString trims the mileage: 12.50 shows as 12.5,
                // and 10.00 shows as 10 instead of 1E+1. A null mileage shows as 0.
                distanceFee_title.text = "里程费(${it.spendTotal?.stripTrailingZeros()?.toPlainString() ?: 0}公里)"
                distanceFee_price.text = it.invariablePrice?.let { m ->
                    m.formatMoney(true)
                }
                //起步里程+计费里程
                it.startMile?.let { m ->
                    distanceFee_hint.addView(BillItemLayout(this).apply {
                        // Rounds half up to one decimal place, so 3.25 km shows as 3.3.
                        bind("起步里程${m.setScale(1, RoundingMode.HALF_UP)}公里", null)
                    })
                }
                // The billed-mileage row appears only when the billed part is above zero. A zero
                // or negative value adds no row.
                it.spendDetail?.let { m ->
                    if (m > BigDecimal.ZERO) {
                        distanceFee_hint.addView(BillItemLayout(this).apply {
                            bind("计费里程${m.setScale(1, RoundingMode.HALF_UP)}公里", data.distanceFee!!.invariablePrice?.let {
                                it.formatMoney(true)
                            })
                        })
                    }
                }
                addDistanceFeeItems(data, distanceFee_hint)
            }

            // timeFee
            data.timeFee?.let {
                timeFee_group.visibility = if (it.price != null) View.VISIBLE else View.GONE
                timeFee_title.text = "时长费(${it.spendTotal?.stripTrailingZeros()?.toPlainString() ?: 0}分钟)"
                timeFee_price.text = it.invariablePrice?.let { m ->
                    m.formatMoney(true)
                }
                //起步时长+计费时长
                it.startMinute?.let { m ->
                    timeFee_hint.addView(BillItemLayout(this).apply {
                        bind("起步时长${m.setScale(1, RoundingMode.HALF_UP)}分钟", null)
                    })
                }
                it.spendDetail?.let { m ->
                    if (m > BigDecimal.ZERO) {
                        timeFee_hint.addView(BillItemLayout(this).apply {
                            bind("计费时长${m.setScale(1, RoundingMode.HALF_UP)}分钟", data.timeFee!!.invariablePrice?.let {
                                it.formatMoney(true)
                            })
                        })
                    }
                }
                addTimeFeeItems(data, timeFee_hint)
            }

            // longDistanceFee
            data.longDistanceFee?.let {
                longDistanceFee_group.visibility = if (it.price != null) View.VISIBLE else View.GONE
                longDistanceFee_title.text = "远途费(${it.longDistanceMileage?.stripTrailingZeros()?.toPlainString() ?: 0}公里)"
                longDistanceFee_price.text = it.invariablePrice?.let { m ->
                    m.formatMoney(true)
                }

                // The long-distance row is added only when there is an amount to show next to the
                // description.
                it.invariablePrice?.let { m ->
                    longDistanceFee_hint.addView(BillItemLayout(this).apply {
                        bind(data.longDistanceFee!!.longDistanceFareShow, m.formatMoney(true))
                    })
                }
                addLongDistanceFeeItems(data, longDistanceFee_hint)
            }
        }


        // The commission-free info is shown only when the bill flags it.
        free_info_layout.visibility = if (data.isShowCommissionFree) View.VISIBLE else View.GONE

        // 收费汇总
        data.highSpeedFare?.let {
            free_layout.addView(BillItemLayout(this).apply {
                bind("高速费", it.formatMoney(true))
            })
        }

        // Each adjustment and refund row needs both hasRefunded() and a non-zero amount. compareTo
        // is used so that 0.00 also counts as zero, which equals would not do because of its
        // scale.
        data.alteredHighSpeedFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                // Adjustment and refund rows use a separate text color so they stand apart from
                // the normal fee rows.
                free_layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                    bind(appendAdjustmentSuffix("高速费", it), it.formatMoneyWithSign(true))
                })
            }
        }
        data.refundedHighSpeedFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                free_layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                    bind("高速费退款", it.formatMoneyWithSign(true))
                })
            }
        }

        data.roadFare?.let {
            free_layout.addView(BillItemLayout(this).apply {
                bind("路桥费", it.formatMoney(true))
            })
        }

        data.alteredRoadFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                free_layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                    bind(appendAdjustmentSuffix("路桥费", it), it.formatMoneyWithSign(true))
                })
            }
        }
        data.refundedRoadFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                free_layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                    bind("路桥费退款", it.formatMoneyWithSign(true))
                })
            }
        }

        data.parkingFare?.let {
            free_layout.addView(BillItemLayout(this).apply {
                bind("停车费", it.formatMoney(true))
            })
        }

        data.alteredParkingFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                free_layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                    bind(appendAdjustmentSuffix("停车费", it), it.formatMoneyWithSign(true))
                })
            }
        }
        data.refundedParkingFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                free_layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                    bind("停车费退款", it.formatMoneyWithSign(true))
                })
            }
        }

        // Unlike the other base fees, the service fee is listed only when it is non-zero, under
        // its server-supplied name.
        data.serviceFare?.let {
            if (it.compareTo(BigDecimal.ZERO) != 0) {
                free_layout.addView(BillItemLayout(this).apply {
                    bind(data.serviceFeeName, it.formatMoney(true))
                })
            }
        }
        data.alteredServiceFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                free_layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                    bind(appendAdjustmentSuffix(data.serviceFeeName, it), it.formatMoneyWithSign(true))
                })
            }
        }
        data.refundedServiceFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                free_layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                    bind(data.serviceFeeName + "退款", it.formatMoneyWithSign(true))
                })
            }
        }
        data.totalAmount?.let {
            tv_client?.text = it.formatMoney(true)
        }

        data.driverTotalAmount?.let {
            driver_total_tv.text = it.formatMoney(true)
        }

        data.surchargeFee?.let { surchargeFee_price.text = it.formatMoney(true) }

        // The rate is shown as given with a percent sign appended, so 20 shows as 20%.
        data.deductRate?.let { deduct_rate_tv.text = it.toString() + '%' }


        // The one-price section is shown only for fixed-price bills.
        layout_oneprice.visibility = if (data.isOneTimePrice) View.VISIBLE else View.GONE

        // Starts only after the bill is bound, so the countdown text replaces the placeholder set
        // in initView.
        startCountdown(type, relayOrderId)

        // A relay order cannot be stopped from this page. Only the continue path stays active.
        if (type == SendOrderType.RELAY.type) {
            tv_stop.isEnabled = false
        }

        // Stop leaves through sendMainAction(false), which posts the stop action. The debounce
        // there blocks double taps.
        tv_stop?.setOnClickListener {
            UmengUtil.stat(R.string.umeng_click_receive_car)
            sendMainAction(false)
        }

        tv_continue?.setOnClickListener {
            // Disposing first keeps the countdown's onComplete from sending a second navigation
            // after this click.
            disposable?.dispose()
            if (type == SendOrderType.RELAY.type) {
                if (!TextUtils.isEmpty(relayOrderId)) {
                    gotoOrderOperation(relayOrderId!!)
                } else {
                    sendMainAction(true)
                }
            } else {
                UmengUtil.stat(R.string.umeng_click_restart_car)
                sendMainAction(true)
            }

        }
    }

    /**
     * Time of the last accepted sendMainAction call, in milliseconds; 0 lets the first call
     * through.
     */
    private var lastActionTime: Long = 0

    /**
     * Synchronized so the countdown completion and a click can't both pass the time check at once.
     */
    @Synchronized
    private fun sendMainAction(isDirectly: Boolean) {
        // Acts at most once per second. For example, if the countdown completes at time T, a click
        // at T+400 ms is ignored.
        if (System.currentTimeMillis() - lastActionTime > 1000) {
            if (isDirectly)
                EventBus.getDefault().post(MainAction(MainAction.Action.ACTION_START_DIRECTLY))
            else
                EventBus.getDefault().post(MainAction(MainAction.Action.ACTION_STOP))
            lastActionTime = System.currentTimeMillis()
            // CLEAR_TOP goes back to the existing home screen rather than stacking a new one above
            // this page.
            JumpUtil.gotoPath("/app/home", flags = listOf(Intent.FLAG_ACTIVITY_CLEAR_TOP), context = this)
            EventBus.getDefault().post(BackToHomeEvent())
        }
    }

    /**
     * Emits 0 to 3 one second apart, maps them to 3 down to 0 for the button text, and acts in
     * onComplete, about three seconds after binding. Ticks run on the IO executor and are observed
     * on the main thread. The subscription is bound to the ON_DESTROY lifecycle event.
     */
    private fun startCountdown(type: Int, relayOrderId: String?) {
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(3 + 1)
                .map(CountdownMapper)
                .subscribeOn(Schedulers.from(GlobalExecutor.getIOExecutor(TAG)))
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this, Lifecycle.Event.ON_DESTROY)
                .subscribeWith(object : DisposableObserver<Long>() {
                    override fun onComplete() {
                        // A normal order, or any unknown type, resumes taking orders. A relay
                        // order with an id opens that order instead.
                        when(type) {
                            SendOrderType.NORMAL.type->sendMainAction(true)
                            SendOrderType.RELAY.type-> {
                                if (!TextUtils.isEmpty(relayOrderId)) {
                                    gotoOrderOperation(relayOrderId!!)
                                } else {
                                    sendMainAction(true)
                                }
                            }
                            else-> sendMainAction(true)
                        }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onNext(t: Long) {
                        updateCountdownText(t)
                    }

                    private fun updateCountdownText(seconds: Long) {
                        // The lookup is nullable, so a tick that arrives when the view can't be
                        // found leaves the text unchanged.
                        findViewById<TextView>(R.id.tv_continue)?.let {
                            it.text = when(type) {
                                SendOrderType.NORMAL.type->"${seconds}秒后继续听单"
                                SendOrderType.RELAY.type->"${seconds}秒后继续服务连环派订单"
                                else->"${seconds}秒后继续听单"
                            }
                        }
                    }
                })
    }

    private fun gotoOrderOperation(orderNo: String) {
        JumpUtil.gotoPath("/order/operation", bundle = bundleOf("ORDER_NO_EXTRA" to orderNo))
    }

    /**
     * Adds an increase suffix for positive amounts and a deduction suffix for negative ones. For
     * example, 5.00 gives the title plus the increase suffix. All shown callers skip zero amounts,
     * so the plain-title branch isn't reached from them.
     */
    private fun appendAdjustmentSuffix(title: String, totalAfter: BigDecimal): String {
        return when {
            totalAfter.compareTo(BigDecimal.ZERO) > 0 -> {
                "$title" + "增加"
            }
            totalAfter.compareTo(BigDecimal.ZERO) < 0 -> {
                "$title" + "扣减"
            }
            else -> {
                title
            }
        }
    }

    /**
     * Adds the distance fee's adjustment row and then its refund row to the given list. The
     * start-fare, time and long-distance helpers below follow the same pattern, so the rows appear
     * in the same order in either layout.
     */
    private fun addDistanceFeeItems(data: BillDetail, layout: LinearLayout) {
        data.distanceFee?.let {
            it.alteredPrice?.let { m ->
                if (data.hasRefunded() && m.compareTo(BigDecimal.ZERO) != 0) {
                    layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                        bind(appendAdjustmentSuffix("里程费", m), m.formatMoneyWithSign(true))
                    })
                }
            }
        }

        data.distanceFee?.let {
            it.refundedPrice?.let { m ->
                if (data.hasRefunded() && m.compareTo(BigDecimal.ZERO) != 0) {
                    layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                        bind("里程费退款", m.formatMoneyWithSign(true))
                    })
                }
            }
        }
    }

    private fun addTimeFeeItems(data: BillDetail, layout: LinearLayout) {
        data.timeFee?.let {
            it.alteredPrice?.let { m ->
                if (data.hasRefunded() && m.compareTo(BigDecimal.ZERO) != 0) {
                    layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                        bind(appendAdjustmentSuffix("时长费", m), m.formatMoneyWithSign(true))
                    })
                }
            }
        }
        data.timeFee?.let {
            it.refundedPrice?.let { m ->
                if (data.hasRefunded() && m.compareTo(BigDecimal.ZERO) != 0) {
                    layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                        bind("时长费退款", m.formatMoneyWithSign(true))
                    })
                }
            }
        }
    }

    private fun addStartFareItems(data: BillDetail, layout: LinearLayout) {
        data.startFare?.let {
            it.alteredPrice?.let { m ->
                if (data.hasRefunded() && m.compareTo(BigDecimal.ZERO) != 0) {
                    layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                        bind(appendAdjustmentSuffix("起步价", m), m.formatMoneyWithSign(true))
                    })
                }
            }
        }
        data.startFare?.let {
            it.refundedPrice?.let { m ->
                if (data.hasRefunded() && m.compareTo(BigDecimal.ZERO) != 0) {
                    layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                        bind("起步价退款", m.formatMoneyWithSign(true))
                    })
                }
            }
        }
    }

    private fun addLongDistanceFeeItems(data: BillDetail, layout: LinearLayout) {
        data.longDistanceFee?.let {
            it.alteredPrice?.let { m ->
                if (data.hasRefunded() && m.compareTo(BigDecimal.ZERO) != 0) {
                    layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                        bind(appendAdjustmentSuffix("远途费", m), m.formatMoneyWithSign(true))
                    })
                }
            }
        }

        data.longDistanceFee?.let {
            it.refundedPrice?.let { m ->
                if (data.hasRefunded() && m.compareTo(BigDecimal.ZERO) != 0) {
                    layout.addView(BillItemLayout(this, textColor = R.color.FF7E33).apply {
                        bind("远途费退款", m.formatMoneyWithSign(true))
                    })
                }
            }
        }
    }

    companion object {
        /**
         * Writes the same extra keys that dealIntent reads. Either id may be null, and a null
         * relay id makes the page a normal order.
         */
        fun start(activity: Activity, orderId: String?, relayOrderId: String?) {
            val intent = Intent(activity, CompleteActivity::class.java).apply {
                putExtra("order_id", orderId)
                putExtra("relay_order_id", relayOrderId)
            }
            activity.startActivity(intent)
        }
    }
}
