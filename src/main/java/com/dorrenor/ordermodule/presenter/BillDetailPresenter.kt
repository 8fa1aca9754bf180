package com.dorrenor.ordermodule.presenter

import androidx.lifecycle.LifecycleOwner
import com.torsavio.module.basecommon.LxApi
import com.dorrenor.ordermodule.contract.BillDetailView
import com.dorrenor.widget.toast.ToastUtil
import com.bralevex.library.baselibrary.http.LxHttpUtil

/**
 * Loads one order's bill for a [BillDetailView]; the send type and relay order id are handed back
 * with it unchanged.
 */
class BillDetailPresenter(private val api: LxApi) {

    /**
     * A bill comes to showBillDetail; a failed request or an empty bill shows the message and
     * closes the screen.
     */
    fun loadBill(orderId: String, owner: LifecycleOwner, view: BillDetailView, type: Int, relayOrderId: String? = null) {
        LxHttpUtil.exec(api.getBillDetail(orderId), owner, true,
            { data ->
                if (data != null) {
                    view.showBillDetail(data, type, relayOrderId)
                } else {
                    ToastUtil.show("未获取到账单")
                    view.finishPage()
                }
            },
            {
                ToastUtil.show(it.msg ?: "未获取到账单")
                view.finishPage()
            },
            {
                ToastUtil.show(it.msg ?: "未获取到账单")
                view.finishPage()
            })
    }
}
