/*
 * Tests TcpUtil against a TcpServer that knows driver 42 with token t9. Before each test, bind
 * points SPUtil at the server's host and port, saves a matching user session, subscribes this
 * class to EventBus and binds, waiting until the link is connected; stop undoes this in reverse.
 * Pushes the client posts as PushMsgEntity land in the pushes queue, which the tests poll with
 * timeouts.
 */
package com.torsavio.module.basecommon.tcp

import com.talrivan.driver.waitUntil
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.util.storage.SPUtil
import com.torsavio.module.basecommon.entity.PushMsgEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.TcpServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TcpUtilTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a fresh instance for each test, so each test gets its own server.
     */
    private val server = TcpServer().apply { addDriver("42", "t9") }
    /**
     * A blocking queue, because onPush runs on whichever thread posts the event while the test
     * thread polls with a timeout.
     */
    private val pushes = LinkedBlockingQueue<PushMsgEntity>()

    @Subscribe
    fun onPush(msg: PushMsgEntity) {
        pushes.add(msg)
    }

    @Before
    fun bind() {
        SPUtil.putString(EnvConfigManager.KEY_TCP_HOST, "127.0.0.1")
        // The port returned by start is stored before bindTcp, so the connection targets this
        // server.
        SPUtil.putInt(EnvConfigManager.KEY_TCP_PORT, server.start())
        // The uid and token match the ones added to the server, so the bind can authenticate.
        DriverSessionCache.getInstance().saveUser(
            UserEntity(uid = "42", token = "t9", driverStatus = UserEntity.DriverStatus.NORMAL.state), false
        )
        EventBus.getDefault().register(this)
        TcpUtil.instance.bindTcp(context)
        waitUntil { TcpUtil.instance.isConnected() }
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(this)
        TcpUtil.instance.disconnect(context)
        server.stop()
    }

    @Test
    fun bindsWithTheSessionsAuthAndPostsAPush() {
        server.push(-103, "{}")
        val msg = pushes.poll(5, TimeUnit.SECONDS)!!
        assertEquals(-103, msg.type)
        assertEquals("{}", msg.body)
        // A push sent without confirm gets no ack.
        assertTrue(server.acks.isEmpty())
    }

    @Test
    fun aConfirmPushIsAckedAndPosted() {
        val id = server.push(-102, "{\"orderNo\":\"A1\"}", confirm = true)
        assertEquals(-102, pushes.poll(5, TimeUnit.SECONDS)!!.type)
        // The ack list must hold exactly the one id that push returned.
        waitUntil { server.acks == listOf(id) }
    }

    @Test
    fun bindingAgainReplacesTheLinkSoAPushArrivesOnce() {
        TcpUtil.instance.bindTcp(context)
        // boundClients() == 1 shows that the second bind replaced the first link rather than
        // adding another.
        waitUntil { TcpUtil.instance.isConnected() && server.boundClients() == 1 }
        server.push(-103, "{}")
        assertEquals(-103, pushes.poll(5, TimeUnit.SECONDS)!!.type)
        // A second poll that finds nothing within one second shows the push was delivered only
        // once.
        assertEquals(null, pushes.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun anOnlineFixReachesTheStandIn() {
        // goOnline runs first so that the report carries ONLINE as its workStatus.
        DriverSessionCache.getInstance().goOnline()
        TcpUtil.instance.reportLocation(VenusLocation().apply { latitude = 30.5; longitude = 114.3 })
        waitUntil { server.reports.isNotEmpty() }
        // single fails if more than one report arrived.
        val report = server.reports.single()
        assertEquals(NettyMsgFactory.TYPE_LOCATION, report.type)
        val body = JSONObject(report.body)
        assertEquals(UserEntity.WorkStatus.ONLINE.state, body.getInt("workStatus"))
        assertEquals(30.5, body.getDouble("lat"), 0.0)
        assertEquals("42", report.uid)
    }
}
