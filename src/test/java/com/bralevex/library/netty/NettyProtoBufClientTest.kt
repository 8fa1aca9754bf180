/*
 * Connects a NettyProtoBufClient to a local TcpServer that knows driver "42" with token "t9". The
 * auth content follows the pattern "B1@token@uid". Callbacks push strings or results into a
 * blocking queue, and next waits up to five seconds for each one, returning null on timeout. A
 * wrong token produces authError and leaves the client disconnected. A message sent with
 * confirmation reports true once the server acknowledges it, and after unBind a send reports
 * false.
 */
package com.bralevex.library.netty

import com.bralevex.library.netty.data.NettyMsgEntity
import com.bralevex.library.netty.protobuf.NettyProtoBufClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.TcpServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NettyProtoBufClientTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The server is started while the test instance is created, so each test gets its own server;
     * stop shuts it down afterwards.
     */
    private val server = TcpServer().apply { addDriver("42", "t9"); start() }
    private val events = LinkedBlockingQueue<Any>()

    private fun client(auth: String) = NettyProtoBufClient.Builder().setAuthContent(auth)
        .setHost("127.0.0.1", server.port).setHeartbeatInterval(5).build().apply {
            bind(context) {
                bindSuccess { events.add("bound") }
                authError { events.add("authError") }
                messageReceived { events.add(it) }
            }
        }

    private fun next() = events.poll(5, TimeUnit.SECONDS)

    @After
    fun stop() = server.stop()

    @Test
    fun aWrongTokenIsAnAuthError() {
        val client = client("B1@bad@42")
        assertEquals("authError", next())
        assertFalse(client.isConnected())
    }

    @Test
    fun aConfirmMessageSucceedsOnTheServersAck() {
        val client = client("B1@t9@42")
        assertEquals("bound", next())
        // The second argument asks for confirmation, so onResult reports true only after the
        // server's acknowledgement, and the server has recorded the body by then.
        client.sendMsg(NettyMsgEntity(type = 1, body = "loc"), true) { onResult { ok, _ -> events.add(ok) } }
        assertEquals(true, next())
        assertEquals("loc", server.reports.single().body)
        client.unBind(context)
        // After unBind, the send cannot go out, and its callback reports false.
        client.sendMsg(NettyMsgEntity(type = 1, body = "loc"), false) { onResult { ok, _ -> events.add(ok) } }
        assertEquals(false, next())
    }
}
