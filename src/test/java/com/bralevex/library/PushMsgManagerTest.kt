/*
 * Tests PushMsgManager end to end against a local TcpServer. The server pushes typed JSON messages
 * over the connection that TcpUtil opens, and the test checks the dialogs, speech, session changes
 * and EventBus events that result, along with the order-status replies the app sends back. bind
 * connects as driver 42, sets up the activity, initialises RpcImplManager, registers the manager
 * and subscribes this test to EventBus. stop undoes these steps in reverse order. Pushes are
 * handled asynchronously, so pushAndWait closes each push with a -103 refresh and waits for its
 * event, which relies on pushes being handled in the order they were sent.
 */
package com.bralevex.library

import com.talrivan.driver.waitUntil
import android.app.AlertDialog
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.appcompat.app.AppCompatActivity
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.rpc.RpcImplManager
import com.bralevex.library.util.storage.SPUtil
import com.dorrenor.ordermodule.OrderOperationActivity
import com.torsavio.module.basecommon.event.OrderStatusEvent
import com.torsavio.module.basecommon.event.PushRefreshEvent
import com.torsavio.module.basecommon.event.WalletReceivedEvent
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.service.GlobalEventService
import com.torsavio.module.basecommon.tcp.NettyMsgFactory
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.business.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import standin.backend.TcpServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PushMsgManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TcpServer().apply { addDriver("42", "t9") }
    private val session = DriverSessionCache.getInstance()
    /**
     * Filled by the three subscriber methods below; pushAndWait clears it, so it only holds events
     * from the latest push.
     */
    private val events = mutableListOf<Any>()
    /**
     * The controller is only built here; bind calls setup after the TCP connection is up.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)

    @Subscribe fun on(e: PushRefreshEvent) = events.add(e)
    @Subscribe fun on(e: OrderStatusEvent) = events.add(e)
    @Subscribe fun on(e: WalletReceivedEvent) = events.add(e)

    @Before
    fun bind() {
        SPUtil.putString(EnvConfigManager.KEY_TCP_HOST, "127.0.0.1")
        SPUtil.putInt(EnvConfigManager.KEY_TCP_PORT, server.start())
        session.saveUser(UserEntity(uid = "42", token = "t9", driverStatus = UserEntity.DriverStatus.NORMAL.state), false)
        TcpUtil.instance.bindTcp(app)
        // The manager is registered only after the connection exists, so the first push is not
        // sent before anything is listening.
        waitUntil { TcpUtil.instance.isConnected() }
        activity.setup()
        RpcImplManager.init(app)
        PushMsgManager.register()
        EventBus.getDefault().register(this)
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(this)
        PushMsgManager.unregister()
        TcpUtil.instance.disconnect(app)
        server.stop()
    }

    /** Pushes [type], then a refresh: once the refresh has arrived, the push before it has been handled. */
    private fun pushAndWait(type: Int, body: String) {
        events.clear()
        server.push(type, body)
        server.push(-103, "{}")
        waitUntil { events.any { it is PushRefreshEvent } }
    }

    /**
     * driverNo defaults to "42", the logged-in driver's uid; any other value makes the order
     * belong to someone else.
     */
    private fun order(no: String, driverNo: String = "42") =
        """{"orderNo":"$no","driverNo":"$driverNo","startAddr":"人民广场","endAddr":"虹桥火车站","distance":"800"}"""

    /**
     * Picks the order-status messages the app sent back and turns each into an (orderNo, code)
     * pair, in the order the server received them.
     */
    private fun replies() = server.reports.filter { it.type == NettyMsgFactory.TYPE_ORDER_STATUS }
        .map { JSONObject(it.body).let { b -> b.getString("orderNo") to b.getInt("code") } }

    @Test
    fun aNewOrderFromTheStandInIsSpokenAndShownInTheOrderDialog() {
        session.goOnline()
        // An order addressed to driver 43 must not open a dialog for driver 42.
        pushAndWait(-102, order("N9", driverNo = "43"))
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())

        server.push(-102, order("N1"), confirm = true)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("N1", session.order!!.orderNo)
        assertEquals(UserEntity.WorkStatus.ON_SERVICE, session.getWorkStatus())
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Simulates the engine finishing initialisation, after which the queued announcement is
        // spoken.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        val spoken = tts.spokenTextList.single()
        // The spoken text starts with the app name and includes a route phrase built from
        // startAddr and endAddr.
        assertTrue(spoken, spoken.startsWith(app.getString(R.string.app_name)) && "从人民广场出发，前往虹桥火车站" in spoken)

        // the same order pushed again is not announced twice
        pushAndWait(-102, order("N1"))
        assertEquals(1, tts.spokenTextList.size)

        // accepting opens the order screen on that order; the dismiss listener leaves this screen open
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity.get()).nextStartedActivity
        assertEquals(OrderOperationActivity::class.java.name, started.component!!.className)
        assertEquals("N1", started.getStringExtra("ORDER_NO_EXTRA"))
        assertFalse(activity.get().isFinishing)
    }

    @Test
    fun dispatchedOrdersAreAnsweredAsTheWorkStatusSays() {
        session.goOnline()
        // While online with no current order, a -101 dispatch is answered with code 104.
        pushAndWait(-101, order("D1"))
        waitUntil { replies() == listOf("D1" to 104) }

        // With order C1 accepted, a D2 dispatch gets no reply (checked at the end), while a -111
        // for D3 posts a start OrderStatusEvent and is answered with 105.
        session.acceptOrder(OrderEntity(orderNo = "C1", orderStatus = 3))
        pushAndWait(-101, order("D2"))
        pushAndWait(-111, order("D3"))
        assertTrue(events.any { it is OrderStatusEvent && it.orderNo == "D3" && it.isStart })
        waitUntil { replies() == listOf("D1" to 104, "D3" to 105) }

        // While offline, D4 shows a dialog instead of an immediate reply, and only pressing its
        // positive button sends 104.
        session.goOffline()
        pushAndWait(-101, order("D4"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil { replies().last() == ("D4" to 104) }

        // Once the activity is paused and stopped, D5 opens no new dialog (the latest dialog is
        // still D4's) and gets no reply.
        activity.pause().stop()
        pushAndWait(-101, order("D5"))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() === dialog)
        assertFalse(replies().any { it.first == "D5" || it.first == "D2" })
    }

    @Test
    fun tokenWalletAndStoragePushes() {
        // GlobalEventService is subscribed only for the token pushes, so its handling of them runs
        // during this part.
        EventBus.getDefault().register(GlobalEventService)
        // A push carrying "t8", which is not the session token "t9", leaves the driver logged in.
        pushAndWait(-105, """{"token":"t8","msg":"old"}""")
        assertTrue(session.isLogin())
        // A push carrying the current token logs the driver out and shows its msg as a toast.
        pushAndWait(-105, """{"token":"t9","msg":"登录已失效"}""")
        EventBus.getDefault().unregister(GlobalEventService)
        assertFalse(session.isLogin())
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast())

        // The shadow MediaPlayer needs media info for this resource URI in order to play the
        // wallet sound; MediaInfo(150, 0) gives it a 150 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.audio_wallet_received}"),
            ShadowMediaPlayer.MediaInfo(150, 0)
        )
        pushAndWait(-106, "{}")
        assertTrue(events.any { it is WalletReceivedEvent })

        // A cached file and an old bucket name are set up so the test can check that a -118 switch
        // to "tencent" deletes the file, clears the name and sets cloudType to 1.
        val cached = File(app.cacheDir, "old-provider.bin").apply { writeText("x") }
        EnvConfigManager.ossBucketName = "old-bucket"
        pushAndWait(-118, """{"cloudType":"tencent"}""")
        waitUntil { CommonCacheModel.getInstance().getCommonConfig().cloudType == 1 && EnvConfigManager.ossBucketName.isEmpty() }
        assertFalse(cached.exists())
    }
}
