package com.dorrenor.ordermodule.contract

import com.torsavio.module.basecommon.response.order.BillDetail

/**
 * A screen showing one order's bill.
 */
interface BillDetailView {
    fun showBillDetail(data: BillDetail, type: Int, relayOrderId: String?)

    /** The bill could not be had: the screen closes. */
    fun finishPage()
}
