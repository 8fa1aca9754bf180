package com.torsavio.module.basecommon.service

import android.app.Activity
import android.app.Dialog
import com.torsavio.module.basecommon.response.order.OrderEntity

/**
 * The order dialogs that pushes and the home screen open, looked up through ServiceLocator.
 */
interface IOrderService {
    /** The new order just taken; going on opens the order screen. */
    fun createOrderDialog(activity: Activity, order: OrderEntity?): Dialog

    /** A dispatched order offered to the driver; [onAccept] runs when it is taken. */
    fun createDispatchDialog(activity: Activity, onAccept: () -> Unit): Dialog

    /** A relay order taken during the current trip; [cb] tells whether the driver keeps it. */
    fun createRelayOrderDialog(activity: Activity, order: OrderEntity?, cb: (success: Boolean) -> Unit): Dialog

    /** The mixed-scheduling agreement; [onResult] tells whether the driver agreed. */
    fun showOrderServiceDialog(activity: Activity, onResult: (agreed: Boolean) -> Unit): Dialog?
}
