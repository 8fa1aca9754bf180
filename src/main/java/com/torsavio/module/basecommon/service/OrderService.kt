/*
 * Builds the order module's dialogs as plain AlertDialogs and clears per-order flags kept in
 * shared preferences. Each builder returns the dialog without showing it, so the caller must show
 * it. None of the dialogs can be cancelled by back or an outside touch, so the driver has to press
 * a button. Button presses report the driver's choice through the given lambdas. The new-order
 * dialog instead navigates to the order screen and passes the order number.
 */
package com.torsavio.module.basecommon.service

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.util.storage.SPUtil
import com.torsavio.module.basecommon.R
import com.torsavio.module.basecommon.response.order.OrderEntity

/**
 * The order module's dialogs and its per-order local state.
 */
object OrderService : IOrderService {

    /**
     * A null order still builds the dialog: both addresses become empty strings and the
     * order-number extra is null.
     */
    override fun createOrderDialog(activity: Activity, order: OrderEntity?): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.str_new_order_title)
            .setMessage(activity.getString(R.string.str_order_route, order?.startAddr.orEmpty(), order?.endAddr.orEmpty()))
            .setCancelable(false)
            .setPositiveButton(R.string.str_go_to_order) { _, _ ->
                val bundle = Bundle().apply { putString("ORDER_NO_EXTRA", order?.orderNo) }
                // The order number travels under the key ORDER_NO_EXTRA, so the screen at this
                // path must read the same key.
                JumpUtil.gotoPath("/order/operation", activity, bundle = bundle)
            }
            .create()

    /**
     * Refuse has no listener and only closes the dialog; only accept calls onAccept.
     */
    override fun createDispatchDialog(activity: Activity, onAccept: () -> Unit): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.str_dispatch_order_title)
            .setMessage(R.string.str_dispatch_order_content)
            .setCancelable(false)
            .setNegativeButton(R.string.str_order_refuse, null)
            .setPositiveButton(R.string.str_order_accept) { _, _ -> onAccept() }
            .create()

    /**
     * Each button reports once: cancel calls cb(false) and keep calls cb(true). The dialog closes
     * itself after either press.
     */
    override fun createRelayOrderDialog(activity: Activity, order: OrderEntity?, cb: (success: Boolean) -> Unit): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.str_relay_order_title)
            .setMessage(activity.getString(R.string.str_order_route, order?.startAddr.orEmpty(), order?.endAddr.orEmpty()))
            .setCancelable(false)
            .setNegativeButton(R.string.str_relay_order_cancel) { _, _ -> cb(false) }
            .setPositiveButton(R.string.str_relay_order_keep) { _, _ -> cb(true) }
            .create()

    /**
     * Returns the dialog without showing it. The value is never null here, although the type
     * allows null.
     */
    override fun showOrderServiceDialog(activity: Activity, onResult: (agreed: Boolean) -> Unit): Dialog? =
        AlertDialog.Builder(activity)
            .setTitle(R.string.str_mixed_scheduling_title)
            .setMessage(R.string.str_mixed_scheduling_content)
            .setCancelable(false)
            .setNegativeButton(R.string.str_mixed_scheduling_refuse) { _, _ -> onResult(false) }
            .setPositiveButton(R.string.str_mixed_scheduling_agree) { _, _ -> onResult(true) }
            .create()

    /** Forgets what was kept for [orderNo] on the device once its bill is sent. */
    fun clearOrder(orderNo: String) {
        // The arrival flag is removed whatever order number is passed in. The cancel-dialog flag
        // below is removed only when it was stored for this order, so another order's flag
        // survives.
        SPUtil.remove("ARRIVE_START")
        if (SPUtil.getString("SHOW_CANCEL_DIALOG") == orderNo) SPUtil.remove("SHOW_CANCEL_DIALOG")
    }
}
