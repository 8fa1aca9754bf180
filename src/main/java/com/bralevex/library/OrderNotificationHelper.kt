package com.bralevex.library

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bralevex.library.baselibrary.base.BaseApplication
import com.torsavio.module.basecommon.R
import com.torsavio.module.basecommon.response.order.OrderEntity

/**
 * System notifications for what reaches the driver while the app is hidden: a new order, a
 * passenger's message, a changed destination. A tap brings the app back; they are cleared when it
 * returns to the foreground.
 */
object OrderNotificationHelper {
    private const val CHANNEL_ID = "order"
    private const val ID_NEW_ORDER = 1
    private const val ID_CONVERSATION = 2
    private const val ID_DESTINATION = 3

    fun notifyNewOrder(order: OrderEntity, text: String) {
        notify(ID_NEW_ORDER, order.orderNo, BaseApplication.getAppContext().getString(R.string.str_notify_new_order), text)
    }

    fun notifyConversation(text: String) {
        notify(ID_CONVERSATION, null, BaseApplication.getAppContext().getString(R.string.str_notify_conversation), text)
    }

    fun notifyDestinationModified(title: String?, content: String?) {
        notify(ID_DESTINATION, null, title, content)
    }

    fun cancelAll() {
        NotificationManagerCompat.from(BaseApplication.getAppContext()).cancelAll()
    }

    private fun notify(id: Int, tag: String?, title: String?, text: String?) {
        val context = BaseApplication.getAppContext()
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(context.getString(R.string.str_notify_channel_order)).build()
        )
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setContentIntent(launch?.let { PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_IMMUTABLE) })
            .build()
        manager.notify(tag, id, notification)
    }
}
