// Stand-in for the dispatch server's TCP side: a Netty server on loopback speaking the app's netty_msg.proto.
package standin.backend

import com.bralevex.library.netty.protobuf.NettyMsgProto.NettyMsg
import com.bralevex.library.netty.protobuf.NettyMsgProto.NettyMsg.Kind
import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.protobuf.ProtobufDecoder
import io.netty.handler.codec.protobuf.ProtobufEncoder
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender
import io.netty.util.concurrent.DefaultThreadFactory
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Accepts the auth content `brandNo@token@uid` of a driver it knows (addDriver), echoes heartbeats,
 * stores every message the app sends (location and order-status reports) and acks those marked
 * confirm, records the app's acks, and pushes messages to the bound clients on push().
 */
class TcpServer {

    /** One message sent by the app, as received. */
    data class Report(val uid: String, val id: Long, val type: Int, val body: String, val time: Long)

    private val drivers = ConcurrentHashMap<String, String>()
    private val clients = ConcurrentHashMap<Channel, String>()
    private val nextId = AtomicLong(1000)
    private val group = NioEventLoopGroup(1, DefaultThreadFactory("standin-tcp", true))
    private var serverChannel: Channel? = null

    val reports = CopyOnWriteArrayList<Report>()
    val acks = CopyOnWriteArrayList<Long>()
    val heartbeats = AtomicInteger()
    var port = 0
        private set

    fun addDriver(uid: String, token: String) {
        drivers[uid] = token
    }

    /** Listens on loopback at a free port and returns it. */
    fun start(): Int {
        val ch = ServerBootstrap().group(group)
            .channel(NioServerSocketChannel::class.java)
            .childHandler(object : ChannelInitializer<SocketChannel>() {
                override fun initChannel(ch: SocketChannel) {
                    ch.pipeline().addLast(
                        ProtobufVarint32FrameDecoder(),
                        ProtobufDecoder(NettyMsg.getDefaultInstance()),
                        ProtobufVarint32LengthFieldPrepender(),
                        ProtobufEncoder(),
                        Handler()
                    )
                }
            })
            .bind(InetAddress.getLoopbackAddress(), 0).sync().channel()
        serverChannel = ch
        port = (ch.localAddress() as InetSocketAddress).port
        return port
    }

    fun stop() {
        serverChannel?.close()?.sync()
        clients.keys.forEach { it.close() }
        group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS)
    }

    /** Sends a message to every bound client; returns its id (acked by the app when confirm). */
    fun push(type: Int, body: String, confirm: Boolean = false): Long {
        val id = nextId.incrementAndGet()
        val msg = NettyMsg.newBuilder().setKind(Kind.MESSAGE).setId(id).setType(type).setBody(body)
            .setTime(System.currentTimeMillis()).setConfirm(confirm).build()
        clients.keys.forEach { it.writeAndFlush(msg) }
        return id
    }

    fun boundClients(): Int = clients.size

    private fun reply(kind: Kind, id: Long = 0) =
        NettyMsg.newBuilder().setKind(kind).setId(id).setTime(System.currentTimeMillis()).build()

    private inner class Handler : SimpleChannelInboundHandler<NettyMsg>() {

        override fun channelRead0(ctx: ChannelHandlerContext, msg: NettyMsg) {
            val ch = ctx.channel()
            if (msg.kind == Kind.AUTH) {
                val parts = msg.body.split("@")
                if (parts.size == 3 && parts[0].isNotEmpty() && parts[1].isNotEmpty() && drivers[parts[2]] == parts[1]) {
                    clients[ch] = parts[2]
                    ctx.writeAndFlush(reply(Kind.AUTH_OK))
                } else {
                    ctx.writeAndFlush(reply(Kind.AUTH_FAIL)).addListener(ChannelFutureListener.CLOSE)
                }
                return
            }
            val uid = clients[ch] ?: run {
                ctx.close()
                return
            }
            when (msg.kind) {
                Kind.HEARTBEAT -> {
                    heartbeats.incrementAndGet()
                    ctx.writeAndFlush(reply(Kind.HEARTBEAT))
                }
                Kind.ACK -> acks.add(msg.id)
                Kind.MESSAGE -> {
                    reports.add(Report(uid, msg.id, msg.type, msg.body, msg.time))
                    if (msg.confirm) ctx.writeAndFlush(reply(Kind.ACK, msg.id))
                }
                else -> {}
            }
        }

        override fun channelInactive(ctx: ChannelHandlerContext) {
            clients.remove(ctx.channel())
        }

        override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
            ctx.close()
        }
    }
}
