/*
 * Receives push messages from the EventBus and routes each one by its numeric type. The body is
 * parsed with a Moshi adapter, and the result becomes speech, dialogs, notifications, TCP status
 * replies or a typed event posted again on the bus. register must run before any message can
 * arrive, and onMsgReceived then handles every message on the main thread. Order pushes go through
 * dispatchOrder or handleNewOrder, which read the driver's work status and current order from
 * DriverSessionCache. dialogShowing and acceptedOrderNos are shared between these paths, so
 * dispatch dialogs show one at a time and once per order number until a new order is accepted.
 */
package com.bralevex.library

import android.media.MediaPlayer
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.torsavio.module.basecommon.config.ConfigHelper
import com.torsavio.module.basecommon.entity.PushMsgEntity
import com.torsavio.module.basecommon.entity.UpdatePassengerPhoneEntityJsonAdapter
import com.torsavio.module.basecommon.event.ConversationMsgEventJsonAdapter
import com.torsavio.module.basecommon.event.ModifyDestinationEventJsonAdapter
import com.torsavio.module.basecommon.event.OrderCancelEvent
import com.torsavio.module.basecommon.event.OrderCancelledEventJsonAdapter
import com.torsavio.module.basecommon.event.OrderStatusEvent
import com.torsavio.module.basecommon.event.PushRefreshEvent
import com.torsavio.module.basecommon.event.RelayOrderCancelledEvent
import com.torsavio.module.basecommon.event.RelayOrderEventJsonAdapter
import com.torsavio.module.basecommon.event.StorageEventJsonAdapter
import com.torsavio.module.basecommon.event.WalletReceivedEvent
import com.torsavio.module.basecommon.extens.formatDistance
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.response.order.OrderEntityJsonAdapter
import com.torsavio.module.basecommon.service.IOrderService
import com.torsavio.module.basecommon.tcp.NettyMsgFactory
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.business.R
import com.torsavio.module.business.model.entity.HotFixEntity
import com.torsavio.module.business.model.entity.HotFixEntityJsonAdapter
import com.torsavio.module.business.model.entity.TokenExpiredEntityJsonAdapter
import com.torsavio.module.business.ui.window.SuspendWindowManager
import com.dorrenor.widget.toast.ToastUtil
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.event.TokenExpiredEvent
import com.bralevex.library.baselibrary.utils.RouterUtil
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.bralevex.library.util.json.MoshiFactory
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * As an object, this single instance is both the EventBus subscriber and the holder of dialog
 * state for the whole process.
 */
object PushMsgManager {

    private val TAG = "PushMsgManager"

    fun register() {
        // EventBus throws if the same subscriber is registered twice, so repeated calls to
        // register are harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun unregister() = EventBus.getDefault().unregister(this)


    private fun handleHotFix(entity: HotFixEntity?) {

    }

    /**
     * True from show until the dispatch dialog is dismissed; while it is true,
     * showOrderAcceptDialog shows no second dialog.
     */
    private var dialogShowing = false
    /**
     * Null until the first dispatch dialog is shown, then holds every order number that already
     * got a dialog; handleNewOrder clears it but never sets it back to null.
     */
    private var acceptedOrderNos: MutableSet<String>? = null
    /**
     * Called from dispatchOrder when a dispatched order can neither be answered nor shown; logs
     * the current work status together with the raw push body.
     */
    private fun logDispatchFailure(entity: PushMsgEntity) {
        val 敏感信息 = buildString {
            append("司机状态: ")
            append(DriverSessionCache.getInstance().getWorkStatus())
            append("\n\r")
            append("body: ")
            append(entity.body)
            append("\n\r")
        }
        Log.i(TAG, "===派单失败====${敏感信息}")
    }

    /**
     * Speaks before parsing, so the announcement plays even if the body yields no order; without
     * an activity on the stack nothing more happens.
     */
    private fun handleRelayOrderAccepted(entity: PushMsgEntity) {
        SpeechManager.speak("您有一个连环派订单已接单，请您关注后续行程", scene = Scene.Push, 30)
        val order = OrderEntityJsonAdapter(MoshiFactory.build()).fromJson(entity.body)
        val activity = ActivityLifecycleManager.getActivityStack().peek()
        if (activity != null) {
            var dialog = ServiceLocator.getInstance()
                    .getService(IOrderService::class.java)
                    .createRelayOrderDialog(activity, order) { success ->
                        if (!success) {
                            // Only a failed result acts, and only when the order parsed;
                            // OrderCancelEvent is posted only when orderNo is non-null, but the
                            // toast and speech run either way.
                            order?.let {
                                postEvent(it.orderNo?.let { orderNo -> OrderCancelEvent(orderNo) })
                                ToastUtil.show("连环派订单已取消")
                                SpeechManager.speak("连环派订单已取消", scene = Scene.Push, 30)
                            }
                        }
                    }
            // The subscriber already runs on the main thread, so runOnUiThread shows the dialog at
            // once here.
            activity.runOnUiThread {
                dialog.show()
            }
        }
    }

    /**
     * Nothing is sent for a null entity, and a null orderNo yields no message; the log line still
     * prints before that check.
     */
    private fun sendOrderStatus(entity: OrderEntity?, code: Int) {
        entity?.let {
            val msg = it.orderNo?.let { orderNo ->
                NettyMsgFactory.createOrderStatusMsg(orderNo, code)
            }
            Log.e(TAG, "C -> S : $msg")
            msg?.let {
                TcpUtil.instance.sendMessage(it)
            }
            // 105 is the response sent while already serving an order
            if (code == 105) {
                // The event is skipped when orderNo is null, because postEvent drops null.
                postEvent(it.orderNo?.let { orderNo -> OrderStatusEvent(true, orderNo, it.time) })
            }
        }
    }

    /**
     * With an activity on top, shows the order dialog; otherwise content becomes a system
     * notification instead.
     */
    private fun showOrderDialog(order: OrderEntity?, content: String) {
        val activity = ActivityLifecycleManager.getActivityStack().peek()
        if (activity != null) {
            val dialog = ServiceLocator
                    .getInstance()
                    .getService(IOrderService::class.java)
                    .createOrderDialog(activity, order)
            dialog.setOnDismissListener {
                // Compares the top activity's class with the destination routed at
                // "/order/operation" and finishes it only on a match, so other screens stay open
                // after dismissal.
                val className = activity.javaClass.canonicalName
                val canonicalName = RouterUtil.getPostcard("/order/operation").destination.canonicalName
                if (className == canonicalName) {
                    activity.finish()
                }
            }
            dialog.show()
        } else {
            order?.let {
                OrderNotificationHelper.notifyNewOrder(it, content)
            }
        }
    }


    /**
     * jumpIndoor is true only for type -111. ONLINE drivers reply 104 at once, without a dialog.
     * ON_SERVICE drivers reply 105 only for -111 when the current order's status is 3; a -101 push
     * is logged, and -111 with any other status does nothing. Any other status shows the accept
     * dialog in the foreground and otherwise logs. For example, ON_SERVICE with -111 and current
     * status 3 sends the 105 message and posts OrderStatusEvent.
     */
    private fun dispatchOrder(entity: PushMsgEntity, jumpIndoor: Boolean=false) {
        val order = OrderEntityJsonAdapter(MoshiFactory.build()).fromJson(entity.body)
        when (DriverSessionCache.getInstance().getWorkStatus()) {
            UserEntity.WorkStatus.ONLINE -> {
                sendOrderStatus(order, 104)
            }
            UserEntity.WorkStatus.ON_SERVICE -> {
                if(jumpIndoor) {
                    val currentOrder = DriverSessionCache.getInstance().order
                    if(currentOrder?.orderStatus == 3) {
                        sendOrderStatus(order, 105)
                    }
                } else {
                    logDispatchFailure(entity)
                }
            }
            else -> {
                if (ActivityLifecycleManager.isForeground()) {
                    showOrderAcceptDialog(order)
                } else {
                    logDispatchFailure(entity)
                }
            }
        }
    }

    private fun showOrderAcceptDialog(entity: OrderEntity?) {
        val activity = ActivityLifecycleManager.getActivityStack().peek()
        if (activity != null) {
            // skip orders already shown and only one dialog at a time
            if (acceptedOrderNos?.contains(entity?.orderNo) != true && !dialogShowing) {
                if (acceptedOrderNos == null) {
                    acceptedOrderNos = mutableSetOf()
                }
                entity?.orderNo?.let {
                    acceptedOrderNos?.add(it)
                }
                val dialog = ServiceLocator.getInstance()
                        .getService(IOrderService::class.java).createDispatchDialog(activity) {
                            // Confirming in the dialog replies 104 for this order over TCP.
                            sendOrderStatus(entity, 104)
                        }
                // The dismiss listener is attached before show so it is in place for every
                // dismissal; the flag is then set after show.
                dialog.setOnDismissListener { dialogShowing = false }
                dialog.show()
                dialogShowing = true
            }
        }
    }

    /**
     * Drops null, so callers can pass the result of a failed parse or a missing orderNo directly.
     */
    private fun postEvent(any: Any?) {
        any?.let {
            EventBus.getDefault().post(it)
        }
    }

    private fun handleNewOrder(entity: PushMsgEntity) {
        val order = OrderEntityJsonAdapter(MoshiFactory.build()).fromJson(entity.body)
        order?.let { newOrder ->
            var driverNo = newOrder.driverNo
            // Orders assigned to another driver uid are ignored.
            if (driverNo != DriverSessionCache.getInstance().getUser().uid) {
                return
            }

            val currentOrder = DriverSessionCache.getInstance().order

            // A push for the order already held in the cache is ignored, so it is not accepted or
            // announced twice.
            if (currentOrder != null && currentOrder.orderNo == newOrder.orderNo) {
                return
            }

            // Accepting stores the order in the cache before the status refresh and the
            // announcement, which both rely on the new state.
            DriverSessionCache.getInstance().acceptOrder(newOrder)

            SuspendWindowManager.refreshStatus()

            // Clearing the set lets later dispatch pushes show dialogs again, even for order
            // numbers seen before.
            acceptedOrderNos?.clear()

            val appName = BaseApplication.appContext.getString(R.string.app_name)

            var distance = formatDistance(newOrder.distance)

            val isServiceFeeIncluded = newOrder.containsServiceFee()

            // The speech is the app name followed by placeholder_new_order, filled with five
            // arguments in order: a fixed-price label or empty, then a commission note or the
            // distance text, then the start address, the end address, and a service-fee note or
            // empty.
            val combinedSpeakText = buildString {
                append(appName)
                append(
                    BaseApplication.appContext.getString(
                        R.string.placeholder_new_order,
                        if (newOrder.isOneTimePrice) "一口价" else "",
                        if (newOrder.isDeduct) "此次订单免佣金" else {
                            buildString {
                                append("")
                                // The distance gets a prefix only when non-empty; otherwise the
                                // empty distance is appended as it is.
                                append(if(!TextUtils.isEmpty(distance)) "距您$distance" else distance)
                            }
                        },
                        newOrder.startAddr,
                        newOrder.endAddr,
                        if (isServiceFeeIncluded) "本单包含节假日服务费，" else ""
                    )
                )
            }
            SpeechManager.speak(combinedSpeakText, scene = Scene.Push, 30)
            // Visible or foreground apps get the dialog; otherwise a notification is posted with
            // the same text and onWindowTapped is called.
            if (AppVisibilityUtil.isAppVisible(BaseApplication.appContext)) {
                showOrderDialog(newOrder, combinedSpeakText)
            } else if (ActivityLifecycleManager.isForeground()) {
                showOrderDialog(newOrder, combinedSpeakText)
            } else {
                OrderNotificationHelper.notifyNewOrder(newOrder, combinedSpeakText)
                SuspendWindowManager.onWindowTapped(BaseApplication.appContext)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgReceived(event: PushMsgEntity) {
        // Every incoming push is logged in full as JSON; types not matched below fall through the
        // when and are ignored.
        Log.e(TAG, "S -> C : \n" + Gson().toJson(event))
        when (event.type) {

            // hot fix
            -999 -> {
                val fix = HotFixEntityJsonAdapter(MoshiFactory.build()).fromJson(event.body)
                handleHotFix(fix)
            }

            // new order
            -102 -> {
                // Any failure while parsing or announcing a new order is logged and swallowed, so it
                // never escapes the main-thread subscriber.
                try {
                    handleNewOrder(event)
                } catch (e: Exception) {
                    Log.e(TAG, "new order", e)
                }

            }
            // dispatched order
            -101 -> {
                dispatchOrder(event)
            }
            // dispatched order while serving another one
            -111 -> {
                dispatchOrder(event, true)
            }
            // token expired
            -105 -> {
                val item = TokenExpiredEntityJsonAdapter(MoshiFactory.build()).fromJson(event.body)
                // Expiry is posted only when the pushed token equals the current user's token, so
                // pushes for an older session do nothing.
                if (item != null && item.token == DriverSessionCache.getInstance().getUser().token) {
                    postEvent(TokenExpiredEvent(true, item.msg))
                }
            }
            // refresh
            -103 -> {
                postEvent(PushRefreshEvent())
            }

            // order cancelled
            -104 -> {
                val cancelEntity = OrderCancelledEventJsonAdapter(MoshiFactory.build()).fromJson(event.body)
                postEvent(cancelEntity)
            }

            // wallet received
            -106 -> {
                // The completion listener stops and releases the player after the sound ends; the
                // wallet event is posted without waiting for it.
                val mediaPlayer =
                    MediaPlayer.create(
                        BaseApplication.appContext,
                        R.raw.audio_wallet_received
                    )

                mediaPlayer.start()

                mediaPlayer.setOnCompletionListener { mp ->
                    mp.stop()
                    mp.release()
                }
                postEvent(WalletReceivedEvent())
            }

            // relay order
            -112 -> {
                val parseObj = RelayOrderEventJsonAdapter(MoshiFactory.build()).fromJson(event.body)
                postEvent(parseObj)
            }

            // relay order accepted
            -116 -> {
                handleRelayOrderAccepted(event)
            }

            // relay order cancelled
            -117 -> {
                ToastUtil.show("连环派订单已取消")
                SpeechManager.speak("连环派订单已取消", scene = Scene.Push, 30)
                postEvent(OrderEntityJsonAdapter(MoshiFactory.build()).fromJson(event.body)?.orderNo?.let { RelayOrderCancelledEvent(it) })
            }

            // passenger conversation
            -115 -> {
                val msgEvent = ConversationMsgEventJsonAdapter(MoshiFactory.build()).fromJson(event.body)
                // A notification is raised only for msgType 1 with non-null content, but the
                // parsed event is posted for every type.
                msgEvent?.content?.let {
                    if (msgEvent.msgType == 1) {
                        OrderNotificationHelper.notifyConversation(it)
                    }
                }
                postEvent(msgEvent)
            }
            // destination modified
            -114 -> {
                // This local event shadows the parameter. A notification needs both title and
                // content non-empty, while the voice text is spoken whenever it is non-null.
                val event = ModifyDestinationEventJsonAdapter(MoshiFactory.build()).fromJson(event.body)
                if (event != null) {
                    if (!TextUtils.isEmpty(event.title) && !TextUtils.isEmpty(event.content)) {
                        OrderNotificationHelper.notifyDestinationModified(event.title, event.content)
                    }
                    var content = event?.voiceText
                    content?.let {
                        SpeechManager.speak(content, scene = Scene.Push, 30)
                    }
                }
                postEvent(event)
            }
            // passenger phone updated
            -113 -> {
                val entity = UpdatePassengerPhoneEntityJsonAdapter(MoshiFactory.build()).fromJson(event.body)
                postEvent(entity);
            }
            // storage policy changed
            -118 -> {
                // The work runs on the IO dispatcher, away from the main thread. A null entity or
                // any cloudType other than "tencent" stores 0. The bucket name is cleared before
                // ConfigHelper.updateSts runs.
                val entity = StorageEventJsonAdapter(MoshiFactory.build()).fromJson(event.body)
                GlobalScope.launch(Dispatchers.IO) {
                    TcpUtil.instance.reparseContent(BaseApplication.appContext)
                    LocalDataCleaner.getInstance().clean()
                    CommonCacheModel.getInstance().apply {
                        val commonConfig = getCommonConfig()
                        commonConfig.cloudType =
                            if (entity?.cloudType == "tencent") 1 else 0
                        saveCommonConfig(commonConfig)
                    }
                    EnvConfigManager.ossBucketName = ""
                    ConfigHelper.updateSts()
                }
            }
        }
    }

}
