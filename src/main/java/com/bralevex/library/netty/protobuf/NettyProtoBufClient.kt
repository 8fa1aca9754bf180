/*
 * Keeps one long-lived TCP link to host:port and exchanges protobuf NettyMsg frames, each with a
 * varint32 length prefix. bind stores the callbacks and starts connect. Once the socket is up, an
 * AUTH frame carrying authContent goes out, and only the server's AUTH_OK sets bound, which
 * sendMsg requires through isConnected. A message that needs confirmation parks its result
 * callback in pending under its id until an ACK with that id, or the 10-second timeout, removes
 * it. Each channel's Handler sends heartbeats when writes go idle, closes the link when reads go
 * idle, and turns a channel's closing into state and callback updates.
 */
package com.bralevex.library.netty.protobuf

import android.content.Context
import com.bralevex.library.log.LogUtil
import com.bralevex.library.netty.callback.NettyBindCallback
import com.bralevex.library.netty.callback.NettyMsgSendCallback
import com.bralevex.library.netty.data.NettyMsgEntity
import com.bralevex.library.netty.protobuf.NettyMsgProto.NettyMsg
import com.bralevex.library.netty.protobuf.NettyMsgProto.NettyMsg.Kind
import com.torsavio.module.basecommon.tcp.ConnectionHolder
import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.protobuf.ProtobufDecoder
import io.netty.handler.codec.protobuf.ProtobufEncoder
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender
import io.netty.handler.logging.LogLevel
import io.netty.handler.logging.LoggingHandler
import io.netty.handler.timeout.IdleState
import io.netty.handler.timeout.IdleStateEvent
import io.netty.handler.timeout.IdleStateHandler
import io.netty.util.concurrent.DefaultThreadFactory
import java.nio.channels.ClosedChannelException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicLong

/**
 * TCP长连接客户端(Netty + protobuf, schema: src/main/proto/netty_msg.proto).
 * 连接后发送鉴权内容, 写空闲时发心跳, 三个心跳周期收不到任何数据视为断开;
 * confirm 的消息等服务端 ack.
 */
class NettyProtoBufClient private constructor(
    private val debug: Boolean,
    private val authContent: String,
    private val host: String,
    private val port: Int,
    private val heartbeatInterval: Int
) {

    /**
     * Collects the constructor arguments. Every setter returns the same Builder so calls can
     * chain, and values left unset keep the defaults below.
     */
    class Builder {
        private var debug = false
        private var authContent = ""
        private var host = ""
        private var port = 0
        private var heartbeatInterval = 5

        fun enableDebug(debug: Boolean) = apply { this.debug = debug }

        fun setAuthContent(content: String) = apply { authContent = content }

        fun setHost(host: String, port: Int) = apply {
            this.host = host
            this.port = port
        }

        //心跳间隔, 秒
        fun setHeartbeatInterval(seconds: Int) = apply { heartbeatInterval = seconds }

        /**
         * Each build makes a separate client with its own ids, pending map and channel.
         */
        fun build() = NettyProtoBufClient(debug, authContent, host, port, heartbeatInterval)
    }

    companion object {
        private const val TAG = "NettyClient"
        /**
         * Seconds a confirmed message waits for its ACK before its callback gets false with a
         * TimeoutException.
         */
        private const val ACK_TIMEOUT_SECONDS = 10L

        // one daemon event loop shared by all clients
        private val group by lazy { NioEventLoopGroup(1, DefaultThreadFactory("netty-client", true)) }
    }

    /**
     * Replaced on each bind. The connect listener and the Handler read it only when events arrive,
     * so events after a rebind go to the newest callbacks.
     */
    private var callback = NettyBindCallback()

    /**
     * Set only when a connect succeeds and no unBind came first, and cleared by channelInactive.
     * It is volatile because the event loop writes it while callers of sendMsg or reconnect may
     * read it on other threads.
     */
    @Volatile
    private var channel: Channel? = null

    /**
     * True only from AUTH_OK until that channel closes or unBind runs.
     */
    @Volatile
    private var bound = false

    /**
     * Once unBind sets this, it stays set: reconnect does nothing and a connect still in flight
     * closes its channel.
     */
    @Volatile
    private var released = false

    /**
     * Supplies ids for messages sent with id 0; the first generated id is 1.
     */
    private val nextId = AtomicLong()
    /**
     * Result callbacks of sent messages waiting for an ACK, keyed by message id. The ACK branch
     * and the timeout task both try to remove an entry, and whichever removes it delivers the
     * result.
     */
    private val pending = ConcurrentHashMap<Long, NettyMsgSendCallback>()

    /**
     * Builds the callbacks from the block, for example bind(ctx) { bindSuccess { } ;
     * messageReceived { } }, and then starts a connection attempt.
     */
    fun bind(context: Context, block: NettyBindCallback.() -> Unit) {
        callback = NettyBindCallback().apply(block)
        connect()
    }

    /**
     * Returns at once; the listener at the end settles the outcome on the event loop.
     */
    private fun connect() {
        Bootstrap().group(group)
            .channel(NioSocketChannel::class.java)
            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10_000)
            .handler(object : ChannelInitializer<SocketChannel>() {
                // Runs for each new channel, so every connection gets a fresh Handler whose authed
                // starts false.
                override fun initChannel(ch: SocketChannel) {
                    if (debug) ch.pipeline().addLast(LoggingHandler(LogLevel.INFO))
                    // Inbound bytes pass the idle handler, the frame decoder and the protobuf
                    // decoder before reaching Handler. Outbound NettyMsg objects are encoded and
                    // then length-prefixed. With heartbeatInterval 5, a writer-idle event fires
                    // after 5 s without writes and a reader-idle event after 15 s without reads.
                    ch.pipeline().addLast(
                        IdleStateHandler(heartbeatInterval * 3, heartbeatInterval, 0),
                        ProtobufVarint32FrameDecoder(),
                        ProtobufDecoder(NettyMsg.getDefaultInstance()),
                        ProtobufVarint32LengthFieldPrepender(),
                        ProtobufEncoder(),
                        Handler()
                    )
                }
            })
            .connect(host, port)
            .addListener(ChannelFutureListener { future ->
                when {
                    // A connect that is refused or exceeds the 10 000 ms limit only reports
                    // onBindFail; nothing here retries.
                    !future.isSuccess -> {
                        LogUtil.e(TAG, "connect $host:$port fail: ${future.cause()}")
                        callback.onBindFail()
                    }
                    // unBind ran while the connect was in progress, so the new link is closed
                    // instead of being stored.
                    released -> future.channel().close()
                    else -> {
                        // The channel is stored before authentication, so sendAck can already
                        // write, while isConnected stays false until AUTH_OK.
                        channel = future.channel()
                        future.channel().writeAndFlush(frame(Kind.AUTH).setBody(authContent).build())
                    }
                }
            })
    }

    /**
     * Starts a frame stamped with the current time; callers add the id or body and then build it.
     */
    private fun frame(kind: Kind) = NettyMsg.newBuilder().setKind(kind).setTime(System.currentTimeMillis())

    /**
     * result is told false at once when not connected and false if the write fails. For a message
     * without an ack it gets true once the write succeeds. For a message with an ack it gets true
     * when the ACK arrives, or false when the timeout fires.
     */
    fun sendMsg(msg: NettyMsgEntity, confirm: Boolean, function: (NettyMsgSendCallback.() -> Unit)?) {
        val result = NettyMsgSendCallback().apply { function?.invoke(this) }
        val ch = channel
        if (ch == null || !isConnected()) {
            result.deliver(false, ClosedChannelException())
            return
        }
        // A caller-set id is kept so the server's ACK can be matched against it. Id 0 means the
        // next generated id is used (1, then 2, and so on).
        val id = if (msg.id != 0L) msg.id else nextId.incrementAndGet()
        // Either the argument or the entity's own flag can ask for an ACK, and the outgoing
        // confirm field carries the combined choice.
        val needAck = confirm || msg.confirm
        if (needAck) {
            // The entry is registered before the write, so an ACK that comes back quickly still
            // finds it.
            pending[id] = result
            // The timeout removes the entry only if the ACK has not already done so. If the ACK
            // came first, remove returns null and nothing is delivered.
            ch.eventLoop().schedule({
                pending.remove(id)?.deliver(false, TimeoutException("no ack for $id"))
            }, ACK_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        }
        // A null body is sent as an empty string because protobuf string setters reject null.
        val frame = NettyMsg.newBuilder().setKind(Kind.MESSAGE).setId(id).setType(msg.type)
            .setBody(msg.body ?: "").setTime(msg.time).setConfirm(needAck).build()
        ch.writeAndFlush(frame).addListener { future ->
            if (!future.isSuccess) {
                // Drops the waiting entry so the later timeout finds nothing and the failure is
                // reported only here.
                pending.remove(id)
                result.deliver(false, future.cause())
            } else if (!needAck) {
                result.deliver(true)
            }
        }
    }

    /**
     * Confirms a received message by its id. It needs only a stored channel, not a finished
     * authentication, and the callback gets the write's outcome and cause, which is null on
     * success.
     */
    fun sendAck(id: Long, function: NettyMsgSendCallback.() -> Unit) {
        val result = NettyMsgSendCallback().apply(function)
        val ch = channel
        if (ch == null) {
            result.deliver(false, ClosedChannelException())
            return
        }
        ch.writeAndFlush(frame(Kind.ACK).setId(id).build()).addListener { future ->
            result.deliver(future.isSuccess, future.cause())
        }
    }

    /**
     * 断开并以同样的鉴权内容重新连接
     */
    fun reconnect(context: Context) {
        // After unBind, the client cannot connect again.
        if (released) return
        // The old channel's inactive event checks channel identity, so if it arrives after connect
        // has stored a new channel, it leaves the new one in place.
        channel?.close()
        connect()
    }

    /**
     * The client is marked released before the close, so a connect still in flight drops its
     * channel. Pending ACK callbacks are left to their timeouts.
     */
    fun unBind(context: Context) {
        released = true
        bound = false
        channel?.close()
    }

    /**
     * False before AUTH_OK, after the channel closes, and after unBind.
     */
    fun isConnected(): Boolean = bound && channel?.isActive == true

    /**
     * One instance exists per channel, and its methods run on that channel's event loop.
     */
    private inner class Handler : SimpleChannelInboundHandler<NettyMsg>() {

        /**
         * Records whether this connection reached AUTH_OK, so only a link that authenticated
         * reports DISCONNECTED and onClose when it closes.
         */
        private var authed = false

        override fun channelRead0(ctx: ChannelHandlerContext, msg: NettyMsg) {
            when (msg.kind) {
                Kind.AUTH_OK -> {
                    authed = true
                    // bound is what allows sendMsg to send.
                    bound = true
                    ConnectionHolder.instance.statusChanged(ConnectionHolder.CONNECTED)
                    callback.onBindSuccess()
                }
                // onAuthError runs before the close. Since authed stays false, the close does not
                // also call onClose.
                Kind.AUTH_FAIL -> {
                    callback.onAuthError()
                    ctx.close()
                }
                // An ACK for an id that has already timed out, or was never registered, finds no
                // entry and is ignored.
                Kind.ACK -> pending.remove(msg.id)?.deliver(true)
                // Every server message is handed over with its id and confirm flag; sending the
                // ack with sendAck is left to the receiver.
                Kind.MESSAGE -> callback.onMessageReceived(
                    NettyMsgEntity(msg.type, msg.body, msg.time, msg.confirm, msg.id)
                )
                else -> {
                    // heartbeat echo: reading it is enough to keep the link alive
                }
            }
        }

        override fun userEventTriggered(ctx: ChannelHandlerContext, evt: Any) {
            // Events other than idle events continue down the pipeline.
            if (evt !is IdleStateEvent) {
                super.userEventTriggered(ctx, evt)
            } else if (evt.state() == IdleState.WRITER_IDLE) {
                // Only writer idleness sends a heartbeat, so a link that is busy sending sends
                // none.
                ctx.writeAndFlush(frame(Kind.HEARTBEAT).build())
            } else if (evt.state() == IdleState.READER_IDLE) {
                LogUtil.e(TAG, "no data for ${heartbeatInterval * 3}s, close")
                // The close leads to channelInactive, which clears the state and notifies the
                // callbacks.
                ctx.close()
            }
        }

        override fun channelInactive(ctx: ChannelHandlerContext) {
            // Only the current channel is cleared, so a channel already replaced by reconnect
            // cannot wipe out its successor.
            if (channel === ctx.channel()) {
                channel = null
                bound = false
            }
            if (authed) {
                ConnectionHolder.instance.statusChanged(ConnectionHolder.DISCONNECTED)
                callback.onClose()
            }
        }

        /**
         * Any pipeline error closes the link, which then goes through channelInactive.
         */
        override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
            LogUtil.e(TAG, "exceptionCaught: $cause")
            ctx.close()
        }
    }
}
