/*
 * Keeps one Netty protobuf connection for the logged-in driver and routes traffic through it.
 * bindTcp builds the client from the configured host, port and a login-derived auth string, then
 * registers callbacks. Those callbacks log state changes, post EventBus events, refresh user info
 * on auth errors and forward server pushes. reportLocation picks a message type from the driver's
 * work status and sends it through sendMsg. sendMsg, isConnected, reparseContent and disconnect
 * all act on whichever client is stored, and skip the client call when none is.
 */
package com.torsavio.module.basecommon.tcp

import android.content.Context
import androidx.annotation.Keep
import com.torsavio.module.basecommon.entity.PushMsgEntity
import com.torsavio.module.basecommon.event.TcpConnectedEvent
import com.torsavio.module.basecommon.log.LogMessage
import com.torsavio.module.basecommon.service.GetUserInfoIntentService
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.config.ParamConfig
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.log.LogUtil
import com.bralevex.library.netty.callback.NettyMsgSendCallback
import com.bralevex.library.netty.data.NettyMsgEntity
import com.bralevex.library.netty.protobuf.NettyProtoBufClient
import com.bralevex.venus.logserver.LogServer
import org.greenrobot.eventbus.EventBus

/**
 * @Description: TCP链接工具类
 */
class TcpUtil private constructor() {


    @Keep
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the first access from any thread creates the
         * single instance and later accesses reuse it.
         */
        private val instanceLazy = lazy { TcpUtil() }
        val instance: TcpUtil
            get() = instanceLazy.value
    }

    /**
     * Null until a logged-in bindTcp runs, and null again after disconnect.
     */
    private var client: NettyProtoBufClient? = null

    private var tag = "TCP"

    // One listener for every bind, so reconnects do not pile up listeners.
    private val connectionListener = object : ConnectionListener {
        override fun onStatusChanged(status: Int) {

        }
    }


    /**
     * Only type, body and time are copied into the PushMsgEntity that subscribers on the default
     * EventBus receive.
     */
    private fun postPushMsg(msgEntity: NettyMsgEntity) {
        EventBus.getDefault().post(PushMsgEntity(msgEntity.type, msgEntity.body, msgEntity.time))
    }

    fun bindTcp(context: Context) {

        // When logged out, this returns before unbinding, so any existing client stays as it was.
        if (!DriverSessionCache.getInstance().isLogin()) {
            return
        }
        val host = EnvConfigManager.getTcpHost()
        val port = EnvConfigManager.getTcpPort()
        val uid = DriverSessionCache.getInstance().getUser().uid
        val token = DriverSessionCache.getInstance().getUser().token
        val brandNumber = ParamConfig.getBrandNo()
        // Fields are joined with '@' in the order brand, token, uid; for example brand B1, token
        // tk and uid 42 give "B1@tk@42".
        val authContent = "$brandNumber@$token@$uid"

        // Each call unbinds the previous client, then builds a new one and stores it in the field.
        // sendMsg, isConnected and disconnect all act on the last one stored.
        client?.unBind(context)
        // Debug logging is off and the heartbeat interval is set to 5. Auth content, host and port
        // are fixed at build time, so a new token needs a new bindTcp call.
        client = NettyProtoBufClient.Builder()
            .enableDebug(false)//是否开启日志打印
            .setAuthContent(authContent)
            .setHost(host, port)
            .setHeartbeatInterval(5)//心跳发送间隔
            .build()

        client?.also { newClient ->
            newClient.bind(context) {
                bindSuccess {
                    LogUtil.i(tag, "bindSuccess")
                    LogServer.log(LogMessage(tag, "---TCP连接成功---"))
                    EventBus.getDefault().post(TcpConnectedEvent())
                    ConnectionHolder.instance.addListener(connectionListener)

                }
                bindFail {
                    LogUtil.i(tag, "bindFail")
                    LogServer.log(LogMessage(tag, "---TCP连接失败---"))
                }
                authError {
                    LogUtil.i(tag, "authError")
                    //刷新用户信息
                    GetUserInfoIntentService.refresh()
                    LogServer.log(LogMessage(tag, "---TCP鉴权失败---"))
                }
                messageReceived { message ->
                    //收到服务器推送的消息
                    LogUtil.i(tag, "onMessageReceived:", message)
                    // Messages that need confirmation are posted only after the ack reports
                    // success, so a failed ack means the push is not forwarded. Other messages are
                    // posted at once without an ack.
                    if (message.confirm) {
                        client?.sendAck(message.id) {
                            onResult { success, _ ->
                                if (success) {
                                    postPushMsg(message)
                                }
                            }
                        }
                    } else {
                        postPushMsg(message)
                    }
                }
                close {
                    //连接断开会调用此方法
                    LogUtil.i(tag, "close")
                    LogServer.log(LogMessage(tag, "---TCP断开连接---"))
                }
            }
        }

        LogUtil.i(tag, "bind tcp uid: ", uid)
    }

    /**
     * 上报地址位
     */
    fun reportLocation(locationEntity: VenusLocation) {
        // Three guards each end the call without sending anything: reporting disabled, user not
        // logged in, or driver status other than NORMAL.
        if (!DriverSessionCache.getInstance().enabled) {
            return
        }
        val context = BaseApplication.getAppContext()
        val user = DriverSessionCache.getInstance().getUser()
        if (DriverSessionCache.getInstance().isLogin()) {
            if (user.driverStatus != UserEntity.DriverStatus.NORMAL.state) {
                return
            }

            when (DriverSessionCache.getInstance().getWorkStatus()) {
                UserEntity.WorkStatus.ON_SERVICE -> {
                    val serviceOrder = DriverSessionCache.getInstance().order
                    // With no current order nothing is sent, and orders with status 9 or 0 are
                    // skipped as well.
                    if (serviceOrder != null) {
                        if (serviceOrder.orderStatus == 9 || serviceOrder.orderStatus == 0) {
                            return
                        }

                        val msg = NettyMsgFactory.createOnService(context, serviceOrder, user, locationEntity)
                        sendMsg(msg) {
                            onResult { success, _ ->
                                if (success) {
                                    LogUtil.i(tag, "send success --> $msg")
                                } else {
                                    // Only the on-service branch writes send failures to LogServer
                                    // and rebinds when the client is not connected. The offline
                                    // and online branches just log locally.
                                    LogUtil.i(tag, "send fail --> $msg")
                                    LogServer.log(LogMessage(tag, "TCP服务中点位上报失败了,tcp是否连接:${isConnected()}: $msg"))
                                    //上报失败且未连接时重新绑定
                                    if (!isConnected()) bindTcp(context)
                                }
                            }
                        }
                    }

                }
                UserEntity.WorkStatus.OFFLINE -> {
                    val msg = NettyMsgFactory.createOffline(context, user, locationEntity)
                    sendMsg(msg) {
                        onResult { success, _ ->
                            if (success) {
                                LogUtil.i(tag, "send success --> $msg")
                            } else {
                                LogUtil.i(tag, "send fail --> $msg")
                            }
                        }
                    }
                }
                UserEntity.WorkStatus.ONLINE -> {
                    val msg = NettyMsgFactory.createOnline(context, user, locationEntity)
                    sendMsg(msg) {
                        onResult { success, _ ->
                            if (success) {
                                LogUtil.i(tag, "send success --> $msg")
                            } else {
                                LogUtil.i(tag, "send fail --> $msg")
                            }
                        }
                    }
                }
                // Unknown statuses only log an error, and any other status falls through to the
                // empty else, so no location is sent for them.
                UserEntity.WorkStatus.UNKNOWN_PASSIVE, UserEntity.WorkStatus.UNKNOWN_INITIATIVE -> {
                    LogUtil.e("司机状态未知，TCP 暂停上传位置信息")
                }
                else -> {
                }
            }
        }
    }


    /**
     * After this call, isConnected returns false and sendMsg skips the client until bindTcp runs
     * again.
     */
    fun disconnect(context: Context) {
        client?.unBind(context)
        client = null

        LogServer.log(LogMessage(tag, "客户端页面销毁，TCP主动断开连接 --> "))
    }

    fun sendMsg(msgEntity: NettyMsgEntity, function: NettyMsgSendCallback.() -> Unit) {
        // When no client is stored, the callback is never invoked, but the message body is still
        // written to LogServer below.
        client?.sendMsg(msgEntity, false, function)

        LogServer.log(LogMessage(tag, "TCP发送的消息体: $msgEntity"))

    }

    fun reparseContent(context: Context) {
        // Does nothing when no client is stored. Unlike bindTcp, it neither checks login nor
        // builds a new client.
        client?.reconnect(context)
    }

    //判断远程服务是否是连接成功的，还是连接断开了
    fun isConnected(): Boolean = client?.isConnected() ?: false

    /**
     * A send that only logs the result locally. A failure here neither rebinds nor writes to
     * LogServer.
     */
    fun sendMessage(msgEntity: NettyMsgEntity) {
        sendMsg(msgEntity) {
            onResult { success, _ ->
                if (success) {
                    LogUtil.i(tag, "send success --> $msgEntity")
                } else {
                    LogUtil.i(tag, "send fail --> $msgEntity")
                }
            }
        }

    }

}
