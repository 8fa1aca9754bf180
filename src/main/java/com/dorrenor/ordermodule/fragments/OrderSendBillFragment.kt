/*
 * The send-bill page. The order flow calls updateOrderDetail, which asks OrderSendBillPresenter
 * for the bill only when the order number changes. showBillDetail stores and shows the formatted
 * driver total. The host then reads getDriverTotal and getRequest to send the bill with the fees
 * typed in. A bill is fetched only when the host is a BaseKoinActivity.
 */
package com.dorrenor.ordermodule.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.extens.formatMoney
import com.torsavio.module.basecommon.request.SendBillRequest
import com.torsavio.module.basecommon.response.order.BillDetail
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.contract.IOrderFragment
import com.dorrenor.ordermodule.presenter.operate.OrderSendBillPresenter

/**
 * 发送账单页：显示司机收入，司机填写高速费、路桥费、停车费和其他费用（元）
 */
class OrderSendBillFragment : Fragment(), IOrderFragment {

    private var orderDetail: OrderDetail? = null
    private var driverTotal: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.order_send_bill_fragment, container, false)

    /** The fare is fetched once for each order the page gets, not again on each reload of it. */
    override fun updateOrderDetail(detail: OrderDetail) {
        // The first call counts as a new order because orderDetail is still null, unless
        // detail.orderNo is null as well.
        val sameOrder = detail.orderNo == orderDetail?.orderNo
        // Stored before the early return, so getRequest always uses the newest detail.
        orderDetail = detail
        if (sameOrder) return
        // Outside a BaseKoinActivity no bill is fetched, though the detail is still kept.
        val api = (activity as? BaseKoinActivity)?.api ?: return
        OrderSendBillPresenter.getBillDetail(detail.orderNo, this, api)
    }

    fun showBillDetail(data: BillDetail) {
        driverTotal = data.driverTotalAmount?.formatMoney()
        // If the view is gone the text is not set, but driverTotal is still kept for
        // getDriverTotal.
        view?.findViewById<TextView>(R.id.tv_driver_total)?.text = driverTotal
    }

    /** 司机收入（元），账单未加载时为 null */
    fun getDriverTotal(): String? = driverTotal

    /** 填写的附加费用（元），页面未创建时为 null */
    fun getRequest(): SendBillRequest? {
        val root = view ?: return null
        // Fields are passed as typed, empty strings included; nothing is parsed or checked here.
        fun fare(id: Int) = root.findViewById<EditText>(id).text.toString()
        return SendBillRequest(
            orderDetail?.orderNo,
            fare(R.id.et_high_speed_fare),
            fare(R.id.et_road_fare),
            fare(R.id.et_parking_fare),
            fare(R.id.et_other_fare)
        )
    }

    companion object {
        fun newInstance() = OrderSendBillFragment()
    }
}
