/*
 * Shows the fare breakdown of one order. The order id arrives in the intent extra written by
 * start; initData builds a BillDetailPresenter and asks it to load the bill, and the results come
 * back through the BillDetailView callbacks showBillDetail or finishPage. showBillDetail fills the
 * fixed views and picks one of two fare layouts from a ViewStub, based on whether the order has a
 * one-time price. It then appends BillItemLayout rows for each fee and for each non-zero
 * adjustment or refund. The four private add...Items helpers follow one pattern and serve both
 * layouts, and onResume hands the activity to a shared RelayOrderViewControl instance.
 */
package com.dorrenor.ordermodule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.constant.Constant
import com.torsavio.module.basecommon.extens.formatMoney
import com.torsavio.module.basecommon.extens.formatMoneyWithSign
import com.torsavio.module.basecommon.response.order.BillDetail
import com.dorrenor.ordermodule.contract.BillDetailView
import com.dorrenor.ordermodule.presenter.BillDetailPresenter
import com.dorrenor.ordermodule.presenter.operate.RelayOrderViewControl
import com.dorrenor.ordermodule.view.BillItemLayout
import com.bralevex.library.util.base.ConvertHelper
import java.math.BigDecimal
import java.math.RoundingMode

class BillDetailActivity : BaseKoinActivity(), BillDetailView {
    /**
     * Created in initData, not at construction, because it needs getRepository() from the base
     * activity; it stays null until then.
     */
    private var presenter: BillDetailPresenter? = null
    /**
     * Set by dealIntent from the "orderid" extra; it may stay null, and initData then sends an
     * empty string to the presenter.
     */
    private var orderId: String? = null

    /**
     * Obtained once per activity from getInstance(), and given this activity again on every
     * onResume.
     */
    private val relayOrderControl = RelayOrderViewControl.getInstance()
    companion object {
        // The extra key "orderid" must match the key read in dealIntent, or the bill is requested
        // with an empty id.
        fun start(activity: Activity?, orderId: String?) {
            val intent = Intent(activity, BillDetailActivity::class.java)
            intent.putExtra("orderid", orderId)
            activity?.startActivity(intent)
        }

        /**
         * Appends "增加" for a positive amount or "扣减" for a negative one.
         */
        private fun appendAdjustmentWord(label: String, amount: BigDecimal): String {
            // A zero amount takes the else branch and returns the label unchanged. The < and >
            // operators go through BigDecimal.compareTo, so scale is ignored: -0.50 gets the
            // deduction word and 0.00 gets nothing.
            var title = label
            when {
                BigDecimal.ZERO < amount -> title += "增加"
                BigDecimal.ZERO > amount -> title += "扣减"
                else -> {
                }
            }
            return title
        }
    }

    override fun dealIntent(intent: Intent) {
        // getStringExtra returns null when the extra is absent, so orderId stays nullable.
        orderId = intent.getStringExtra("orderid")
    }

    override fun getBarTitle(): String {
        return getString(R.string.str_fare_detail)
    }

    override fun isBarDarkMode(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bill_detail
    }

    override fun initView() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Made here because getRepository() comes from the base activity. The presenter is then
        // asked to load the bill for the current orderId.
        presenter = BillDetailPresenter(getRepository())
        // The activity is passed twice, which matches the presenter's parameter list. The last
        // argument fixes the send-order type to NORMAL for this screen.
        presenter?.loadBill(
            orderId ?: "",
            this,
            this,
            Constant.SendOrderType.NORMAL.getType()
        )
    }

    override fun registerListener() {
    }

    override fun getNavigationIcon(): Int? {
        return R.drawable.ic_white_back
    }

    override fun getNavigationListener(): () -> Unit {
        // The toolbar back icon simply closes the page, the same as finishPage.
        return {
            finish()
        }
    }

    override fun statusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.colorPrimary)
    }

    /**
     * Called through the BillDetailView contract so the presenter can close the screen.
     */
    override fun finishPage() {
        finish()
    }

    /**
     * Builds the whole bill in one pass by adding views, so a second call on the same activity
     * would stack rows again. The ViewStub lookup also fails after the first inflate, because
     * inflating replaces the stub in the hierarchy.
     */
    override fun showBillDetail(data: BillDetail, sendOrderType: Int, relayOrderNo: String?) {
        val operatedTag = findViewById<TextView>(R.id.operated_tag)
        // The elvis binds tighter than ==, so this reads (operatedType ?: 0) == 0: a null or zero
        // type hides the tag.
        operatedTag.visibility = if (data.operatedType ?: 0 == 0) View.GONE else View.VISIBLE
        // The tag text is changed only when the server sends a label; otherwise the layout's
        // default text stays.
        data.operatedTypeShow?.let {
            operatedTag.text = it
        }
        findViewById<TextView>(R.id.tv_total_fee)?.apply {
            // A zero total is shown as a bare "0" rather than "0.00". Any other value, for example
            // 12.5, is shown as formatMoney returns it.
            text = if (ConvertHelper.formatMoney(data.driverTotalAmount) == "0.00") "0" else ConvertHelper.formatMoney(data.driverTotalAmount)
        }

        findViewById<TextView>(R.id.tv_spend_total).text = "实际行程总里程${data.spendTotal}公里"

        // The layout resource must be set before inflate. A one-time-price order gets the
        // fixed-price layout with a single cap-price block; every other order gets the real-time
        // layout with one block per fee.
        findViewById<ViewStub>(R.id.view_stub).layoutResource =
            if (data.isOneTimePrice) R.layout.order_type_fixed_price
            else R.layout.order_type_real_time
        findViewById<ViewStub>(R.id.view_stub).inflate()
        // In the fixed-price layout, all adjustment and refund rows of the four fee categories
        // collect under the one cap-price hint list, in start, distance, time, long-distance
        // order.
        if (data.isOneTimePrice) {
            with(data) {
                findViewById<Group>(R.id.capPrice_group).visibility =
                    if (orderCapFee == null) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.capPrice_price).text = orderCapFee?.formatMoney(true).toString()
                findViewById<LinearLayout>(R.id.capPrice_hint).let { layout ->
                    addStartFareItems(data, layout)
                    addDistanceFeeItems(data, layout)
                    addTimeFeeItems(data, layout)
                    addLongDistanceFeeItems(data, layout)
                }
            }
        } else {
            // A fee block is filled only when its object exists. Its group is hidden when price is
            // null, even though the shown amount comes from invariablePrice.
            data.startFare?.let { fare ->
                findViewById<Group>(R.id.startFare_group).visibility =
                    if (fare.price == null) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.startFare_price).text = fare.invariablePrice?.formatMoney(true)
                findViewById<LinearLayout>(R.id.startFare_hint).let { layout ->
                    layout.addView(BillItemLayout(this).apply {
                        setItem(fare.startFareShow, null)
                    })
                    addStartFareItems(data, layout)
                }

            }
            data.distanceFee?.let { fare ->
                findViewById<Group>(R.id.distanceFee_group).visibility =
                    if (fare.price == null) View.GONE else View.VISIBLE
                // stripTrailingZeros plus toPlainString turns 12.50 into "12.5" and 10.0 into
                // "10", avoiding exponent notation; a null distance shows "0".
                findViewById<TextView>(R.id.distanceFee_title).text = "里程费(${
                    fare.spendTotal?.stripTrailingZeros()?.toPlainString() ?: "0"
                }公里)"
                findViewById<TextView>(R.id.distanceFee_price).text = fare.invariablePrice?.formatMoney(true)
                fare.startMile?.let {
                    findViewById<LinearLayout>(R.id.distanceFee_hint).addView(
                        BillItemLayout(
                            this
                        ).apply {
                            // The start mileage is rounded to one decimal with HALF_UP, so 3.25
                            // shows as 3.3; this row carries no amount.
                            setItem(
                                "起步里程${it.setScale(
                                    1,
                                    RoundingMode.HALF_UP
                                )}公里",
                                null
                            )
                        })
                }
                fare.spendDetail?.let {
                    // A billed distance of zero or less gets no row. The positive row repeats the
                    // block's invariablePrice as its amount.
                    if (it > BigDecimal.ZERO) {
                        findViewById<LinearLayout>(R.id.distanceFee_hint).addView(
                            BillItemLayout(
                                this
                            ).apply {
                                setItem(
                                    "计费里程${it.setScale(
                                        1,
                                        RoundingMode.HALF_UP
                                    )}公里",
                                    data.distanceFee!!.invariablePrice?.formatMoney(true)
                                )
                            })
                    }
                }
                // The adjustment and refund rows go last, after the start and billed mileage rows.
                findViewById<LinearLayout>(R.id.distanceFee_hint).let { layout ->
                    addDistanceFeeItems(data, layout)
                }
            }
            data.timeFee?.let { fare ->
                findViewById<Group>(R.id.timeFee_group).visibility =
                    if (fare.price == null) View.GONE else View.VISIBLE
                // Same title rule as the distance block, in minutes: 15.0 becomes "15".
                findViewById<TextView>(R.id.timeFee_title).text = "时长费(${
                    fare.spendTotal?.stripTrailingZeros()?.toPlainString() ?: "0"
                }分钟)"
                findViewById<TextView>(R.id.timeFee_price).text = fare.invariablePrice?.formatMoney(true)
                // Same one-decimal HALF_UP rounding as the start mileage row.
                fare.startMinute?.let {
                    findViewById<LinearLayout>(R.id.timeFee_hint).addView(
                        BillItemLayout(
                            this
                        ).apply {
                            setItem(
                                "起步时长${it.setScale(1, RoundingMode.HALF_UP)}分钟",
                                null
                            )
                        })
                }
                fare.spendDetail?.let {
                    // As with distance, only a positive billed duration adds a row with the
                    // block's price.
                    if (it > BigDecimal.ZERO) {
                        findViewById<LinearLayout>(R.id.timeFee_hint).addView(
                            BillItemLayout(
                                this
                            ).apply {
                                setItem(
                                    "计费时长${it.setScale(1, RoundingMode.HALF_UP)}分钟",
                                    data.timeFee!!.invariablePrice?.formatMoney(true)
                                )
                            })
                    }
                }
                findViewById<LinearLayout>(R.id.timeFee_hint).let { layout ->
                    addTimeFeeItems(data, layout)
                }
            }
            data.longDistanceFee?.let { fare ->
                findViewById<Group>(R.id.longDistanceFee_group).visibility =
                    if (fare.price == null) View.GONE else View.VISIBLE
                // The long-distance title shows the long-distance mileage, not spendTotal, with
                // the same trailing-zero rule.
                findViewById<TextView>(R.id.longDistanceFee_title).text =
                    "远途费(${fare.longDistanceMileage?.stripTrailingZeros()
                        ?.toPlainString() ?: "0"}公里)"
                findViewById<TextView>(R.id.longDistanceFee_price).text = fare.invariablePrice?.formatMoney(true)
                // Unlike the other blocks, the description row here is added only when
                // invariablePrice is present, and it carries that amount.
                fare.invariablePrice?.let { adjustPrice ->
                    findViewById<LinearLayout>(R.id.longDistanceFee_hint).addView(
                        BillItemLayout(
                            this
                        ).apply {
                            setItem(
                                data.longDistanceFee!!.longDistanceFareShow,
                                adjustPrice.formatMoney(true)
                            )
                        })
                }
                findViewById<LinearLayout>(R.id.longDistanceFee_hint).let { layout ->
                    addLongDistanceFeeItems(data, layout)
                }
            }
        }
        // This line only shows or hides the extra-fee section; its rows are added below whatever
        // the flag is.
        findViewById<LinearLayout>(R.id.free_info_layout).visibility =
            if (data.isShowCommissionFree) View.VISIBLE else View.GONE
        // Extra fees are appended to free_layout in a fixed order: highway, road and bridge,
        // parking, service. Each base fee row is followed by its own adjustment and refund rows.
        data.highSpeedFare?.let { fare ->
            findViewById<LinearLayout>(R.id.free_layout).addView(
                BillItemLayout(
                    this
                ).apply {
                    setItem("高速费", fare.formatMoney(true))
                })
        }
        data.alteredHighSpeedFare?.let {
            // An adjustment row needs a refunded order and a non-zero amount. compareTo is used
            // because BigDecimal.equals also compares scale, so 0.00 equals ZERO only by
            // compareTo.
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                findViewById<LinearLayout>(R.id.free_layout).addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        // The word is chosen by sign: +5 gets the increase word and shows with a
                        // plus sign; -5 gets the deduction word.
                        setItem(appendAdjustmentWord("高速费", it), it.formatMoneyWithSign(true))
                    })
            }
        }
        data.refundedHighSpeedFare?.let {
            // Refund rows follow the same refunded and non-zero rule, and also use the orange
            // bottom line that marks changed amounts.
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                findViewById<LinearLayout>(R.id.free_layout).addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem("高速费退款", it.formatMoneyWithSign(true))
                    })
            }
        }
        // Base fee rows such as this one are added whenever the value is present, even when it is
        // zero.
        data.roadFare?.let { fare ->
            findViewById<LinearLayout>(R.id.free_layout).addView(
                BillItemLayout(
                    this
                ).apply {
                    setItem("路桥费", fare.formatMoney(true))
                })
        }
        data.alteredRoadFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                findViewById<LinearLayout>(R.id.free_layout).addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem(appendAdjustmentWord("路桥费", it), it.formatMoneyWithSign(true))
                    })
            }
        }
        data.refundedRoadFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                findViewById<LinearLayout>(R.id.free_layout).addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem("路桥费退款", it.formatMoneyWithSign(true))
                    })
            }
        }
        data.parkingFare?.let { fare ->
            findViewById<LinearLayout>(R.id.free_layout).addView(
                BillItemLayout(
                    this
                ).apply {
                    setItem("停车费", fare.formatMoney(true))
                })
        }
        data.alteredParkingFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                findViewById<LinearLayout>(R.id.free_layout).addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem(appendAdjustmentWord("停车费", it), it.formatMoneyWithSign(true))
                    })
            }
        }
        data.refundedParkingFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                findViewById<LinearLayout>(R.id.free_layout).addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem("停车费退款", it.formatMoneyWithSign(true))
                    })
            }
        }
        data.serviceFare?.let { fare ->
            if (fare.compareTo(BigDecimal.ZERO) != 0) {
                findViewById<LinearLayout>(R.id.free_layout).addView(
                    BillItemLayout(
                        this
                    ).apply {
                        setItem(data.serviceFeeName, fare.formatMoney(true))
                    })
            }
        }
        data.alteredServiceFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                findViewById<LinearLayout>(R.id.free_layout).addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem(
                            appendAdjustmentWord(data.serviceFeeName, it),
                            it.formatMoneyWithSign(true)
                        )
                    })
            }
        }
        data.refundedServiceFare?.let {
            if (data.hasRefunded() && it.compareTo(BigDecimal.ZERO) != 0) {
                findViewById<LinearLayout>(R.id.free_layout).addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        // The refund label is the server's service fee name with the refund suffix
                        // appended.
                        setItem("${data.serviceFeeName}退款", it.formatMoneyWithSign(true))
                    })
            }
        }
        // Each total below is written only when present, so a null leaves the layout's default
        // text in place.
        if (data.totalAmount != null) {
            findViewById<TextView>(R.id.tv_client)?.text =
                data.totalAmount?.formatMoney(true)
        }
        if (data.driverTotalAmount != null) {
            findViewById<TextView>(R.id.driver_total_tv).text =
                data.driverTotalAmount?.formatMoney(true)
        }

        if (data.surchargeFee != null) {
            findViewById<TextView>(R.id.surchargeFee_price).text =
                data.surchargeFee?.formatMoney(true)
        }

        if (data.deductRate != null) {
            // The rate is printed as it arrives with a percent sign: a value of 20 shows as "20%",
            // and no scaling is applied.
            findViewById<TextView>(R.id.deduct_rate_tv).text = "${data.deductRate}%"
        }

        // 一口价标签
        findViewById<View>(R.id.layout_oneprice).visibility =
            if (data.isOneTimePrice) View.VISIBLE else View.GONE
    }

    /**
     * Adds up to two rows for the start fare: an adjustment row, then a refund row. Each needs the
     * amount, a refunded order and a non-zero value, so an unrefunded order adds nothing.
     */
    private fun addStartFareItems(data: BillDetail, layout: LinearLayout) {
        data.startFare?.let {
            val alteredPrice = it.alteredPrice
            // The alteredPrice is read into a local so the smart cast to non-null holds for the
            // checks and the formatting.
            if (alteredPrice != null && data.hasRefunded() && alteredPrice.compareTo(BigDecimal.ZERO) != 0) {
                layout.addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem(appendAdjustmentWord("起步价", alteredPrice), alteredPrice.formatMoneyWithSign(true))
                    })
            }
        }
        // A second let keeps the refund row independent of the adjustment row; either can appear
        // alone.
        data.startFare?.let {
            val refundedPrice = it.refundedPrice
            if (refundedPrice != null && data.hasRefunded() && refundedPrice.compareTo(BigDecimal.ZERO) != 0) {
                layout.addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem("起步价退款", refundedPrice.formatMoneyWithSign(true))
                    })
            }
        }
    }

    /**
     * Same two-row pattern as addStartFareItems for the distance fee. In the real-time layout it
     * runs after the start and billed mileage rows.
     */
    private fun addDistanceFeeItems(data: BillDetail, layout: LinearLayout) {
        data.distanceFee?.let {
            val alteredPrice = it.alteredPrice
            if (alteredPrice != null && data.hasRefunded() && alteredPrice.compareTo(BigDecimal.ZERO) != 0) {
                layout.addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem(appendAdjustmentWord("里程费", alteredPrice), alteredPrice.formatMoneyWithSign(true))
                    })
            }
        }
        data.distanceFee?.let {
            val refundedPrice = it.refundedPrice
            if (refundedPrice != null && data.hasRefunded() && refundedPrice.compareTo(BigDecimal.ZERO) != 0) {
                layout.addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem("里程费退款", refundedPrice.formatMoneyWithSign(true))
                    })
            }
        }
    }

    /**
     * Same adjustment-then-refund pattern for the time fee, writing into whichever hint list the
     * caller passes.
     */
    private fun addTimeFeeItems(data: BillDetail, layout: LinearLayout) {
        data.timeFee?.let {
            val alteredPrice = it.alteredPrice
            if (alteredPrice != null && data.hasRefunded() && alteredPrice.compareTo(BigDecimal.ZERO) != 0) {
                layout.addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem(appendAdjustmentWord("时长费", alteredPrice), alteredPrice.formatMoneyWithSign(true))
                    })
            }
        }
        data.timeFee?.let {
            val refundedPrice = it.refundedPrice
            if (refundedPrice != null && data.hasRefunded() && refundedPrice.compareTo(BigDecimal.ZERO) != 0) {
                layout.addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem("时长费退款", refundedPrice.formatMoneyWithSign(true))
                    })
            }
        }
    }

    /**
     * Same pattern for the long-distance fee. In the real-time layout these rows follow the
     * description row added in showBillDetail.
     */
    private fun addLongDistanceFeeItems(data: BillDetail, layout: LinearLayout) {
        data.longDistanceFee?.let {
            val alteredPrice = it.alteredPrice
            if (alteredPrice != null && data.hasRefunded() && alteredPrice.compareTo(BigDecimal.ZERO) != 0) {
                layout.addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem(appendAdjustmentWord("远途费", alteredPrice), alteredPrice.formatMoneyWithSign(true))
                    })
            }
        }
        data.longDistanceFee?.let {
            val refundedPrice = it.refundedPrice
            if (refundedPrice != null && data.hasRefunded() && refundedPrice.compareTo(BigDecimal.ZERO) != 0) {
                layout.addView(
                    BillItemLayout(
                        this,
                        bottomLineColor = R.color.FF7E33
                    ).apply {
                        setItem("远途费退款", refundedPrice.formatMoneyWithSign(true))
                    })
            }
        }
    }

    /**
     * Registration runs on every resume, including returns from other screens, so the shared
     * control is always given this instance again.
     */
    override fun onResume() {
        super.onResume()
        relayOrderControl.setActivity(this)
    }

}
