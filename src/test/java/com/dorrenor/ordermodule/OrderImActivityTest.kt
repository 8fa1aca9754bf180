/*
 * Robolectric tests drive the order chat screen against the in-process backend state reached
 * through BackendApp. Each test seeds an order and its messages in that state. It then opens the
 * chat either through the /order/im route or from the map page's message icon, and reads back what
 * the message list shows. Helpers turn each bound row into a short marker string, so a whole
 * conversation is checked with one assertEquals. Only the pushed-message test binds TCP and
 * registers for pushes, and it undoes both in its finally block.
 */
package com.dorrenor.ordermodule

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.PushMsgManager
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.location.common.entity.VenusLocation
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import com.talrivan.driver.waitUntil
import com.torsavio.module.basecommon.tcp.TcpUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendState

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class OrderImActivityTest {
    /**
     * A getter rather than a stored value, so each access returns the application Robolectric
     * built for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val state get() = BackendApp.backend.state

    @After
    fun endTheSession() {
        // The session cache is a singleton that outlives a test, so the held order and cached
        // location are cleared here and the next test starts without them.
        DriverSessionCache.getInstance().clearOrder()
        DriverSessionCache.getInstance().location = null
    }

    /**
     * Seeds a backend order for the signed-in driver with fixed pickup and drop-off coordinates
     * and provider P-1; status defaults to 3, the value the in-trip tests here also use.
     */
    private fun order(orderNo: String, status: Int = 3) = state.addOrder(BackendState.Order(orderNo, BackendApp.driver.uid, status,
        startLat = 31.23, startLon = 121.47, endLat = 31.19, endLon = 121.32, providerNo = "P-1"))

    /** The chat screen of [intent], once its conversation is listed. */
    private fun showChat(intent: Intent, rows: Int): OrderImActivity {
        // setup() takes the activity through create, start, resume and visible; waitUntil then
        // holds until the adapter reports the expected row count, because the conversation fills
        // in after the screen is up.
        val chat = Robolectric.buildActivity(OrderImActivity::class.java, intent).setup().get()
        waitUntil { chat.list()?.adapter?.itemCount == rows }
        return chat
    }

    /** The chat as OrderPresenter.openIm opens it: route /order/im with the order number. */
    private fun openChat(orderNo: String, rows: Int): OrderImActivity {
        // Robolectric records the intent the route starts instead of launching it, so
        // nextStartedActivity hands it back for building the chat screen.
        JumpUtil.gotoPath("/order/im", extras = mapOf("orderNo" to orderNo))
        return showChat(shadowOf(app).nextStartedActivity, rows)
    }

    private fun OrderImActivity.list() = findViewById<RecyclerView?>(R.id.msgRecyclerView)

    /** Each shown row: "<" a received message, ">" a sent one, "x" a revoked one (with "+" its re-edit link). */
    private fun OrderImActivity.rows(): List<String> = waitFor {
        // The block returns null while any position lacks a bound view holder, so waitFor keeps
        // polling until every row has a view.
        val list = list()!!
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)?.itemView ?: return@waitFor null }
            .map { row ->
                fun shown(id: Int) = row.findViewById<TextView?>(id)?.takeIf { it.isShown }?.text?.toString()
                // The first shown text view decides the marker: a received "hi" gives "<hi", a
                // sent "ok" gives ">ok", and a revoked row gives "x" plus its revoked text,
                // followed by "+" when the re-edit link is shown.
                shown(R.id.receivedTextView)?.let { "<$it" } ?: shown(R.id.sentTextView)?.let { ">$it" }
                    ?: ("x" + shown(R.id.revokedTextView) + (shown(R.id.reeditTextView)?.let { "+" } ?: ""))
            }
    }

    private fun OrderImActivity.row(position: Int, id: Int): View {
        // rows() is called only for its wait: it returns once every row has a holder, which the
        // non-null assertion below relies on.
        rows()
        return list()!!.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    private fun OrderImActivity.input() = findViewById<EditText>(R.id.et_conversation_input)

    /**
     * The copy and revoke items are searched from the window's decor view and polled until they
     * exist after the long press.
     */
    private fun OrderImActivity.popupItem(id: Int) = waitFor { (window.decorView as ViewGroup).findViewById<View?>(id) }

    @Test
    fun theChatOpensFromTheOrderScreenOnTheStoredConversationAndAPushedMessageJoinsIt() {
        val order = order("O-700")
        state.addChat(order, false, "师傅我在北门")
        state.addChat(order, true, "好的，马上到")
        // The pushed message reaches the screen only over a connected TCP link with PushMsgManager
        // registered, so both happen before the chat opens.
        TcpUtil.instance.bindTcp(app)
        waitUntil { TcpUtil.instance.isConnected() }
        PushMsgManager.register()
        try {
            // A cached location and the record permission are set before the order screen opens,
            // as the order screen tests do before every open.
            DriverSessionCache.getInstance().location = VenusLocation().apply { latitude = 31.2; longitude = 121.4 }
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
            JumpUtil.gotoPath("/order/operation", bundle = Bundle().apply { putString("ORDER_NO_EXTRA", order.orderNo) })
            val operation = Robolectric.buildActivity(OrderOperationActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            val map = waitFor { operation.supportFragmentManager.findFragmentByTag("OrderMapFragment")?.view }
            // The icon is polled until visible, so the click lands only after the map page has
            // bound the order.
            waitFor { map.findViewById<View>(R.id.iv_message).takeIf { it.visibility == View.VISIBLE } }.performClick()

            val chat = showChat(shadowOf(app).nextStartedActivity, 2)
            assertEquals(listOf("<师傅我在北门", ">好的，马上到"), chat.rows())
            // Opening the chat resets the order's unread count on the backend to 0.
            assertEquals(0, order.unreadChat)

            // only the newer message is fetched and added
            state.addChat(order, false, "我穿红色外套")
            // The message is stored on the backend before push type -115 is sent, so the fetch
            // that follows the push finds it.
            BackendApp.tcp.push(-115, """{"orderNo":"O-700","msgType":1,"content":"我穿红色外套"}""")
            waitUntil { chat.list()!!.adapter!!.itemCount == 3 }
            assertEquals(listOf("<师傅我在北门", ">好的，马上到", "<我穿红色外套"), chat.rows())
        } finally {
            PushMsgManager.unregister()
            TcpUtil.instance.disconnect(app)
        }
    }

    @Test
    fun aTypedMessageAndAQuickReplyAreSentAndListedAndBackClosesTheRepliesFirst() {
        val order = order("O-701")
        val chat = openChat(order.orderNo, 0)

        chat.input().setText("我在路边了")
        chat.findViewById<View>(R.id.tv_send).performClick()
        waitUntil { chat.list()!!.adapter!!.itemCount == 1 }
        // Sending clears the input field.
        assertEquals("", chat.input().text.toString())

        chat.findViewById<View>(R.id.tv_quick_reply).performClick()
        val replies = chat.findViewById<ViewGroup>(R.id.ll_quick_replies)
        // The quick-reply panel holds six entries; tapping the one at index 1 sends its text at
        // once.
        assertEquals(6, replies.childCount)
        replies.getChildAt(1).performClick()
        waitUntil { chat.list()!!.adapter!!.itemCount == 2 }
        assertEquals(listOf(">我在路边了", ">您好，我马上过来，请稍等"), chat.rows())
        // Both texts must reach the backend as driver messages, in the order they were sent.
        assertEquals(listOf("我在路边了", "您好，我马上过来，请稍等"), order.chat.filter { it.fromDriver }.map { it.content })
        assertFalse(replies.isShown)

        chat.findViewById<View>(R.id.tv_quick_reply).performClick()
        // While the replies panel is open, the first back press only hides it, and the second one
        // finishes the activity.
        chat.onBackPressed()
        assertFalse(replies.isShown)
        assertFalse(chat.isFinishing)
        chat.onBackPressed()
        assertTrue(chat.isFinishing)
    }

    @Test
    fun aLongPressCopiesOrRevokesOwnMessagesOnlyAndARevokedOneCanBeEditedAgain() {
        val order = order("O-702")
        state.addChat(order, false, "请到北门")
        val mine = state.addChat(order, true, "收到")
        val chat = openChat(order.orderNo, 2)

        chat.row(0, R.id.receivedTextView).performLongClick()
        chat.popupItem(R.id.tv_copy).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Copy also works on the passenger's message: the clipboard's first item then holds its
        // text.
        assertEquals("请到北门", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // the passenger's message stays
        chat.row(0, R.id.receivedTextView).performLongClick()
        chat.popupItem(R.id.tv_return).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "只能撤回自己发送的消息" } }
        // Revoking someone else's message is refused with a toast and leaves revokedAt null on the
        // backend.
        assertEquals(null, order.chat[0].revokedAt)

        chat.row(1, R.id.sentTextView).performLongClick()
        chat.popupItem(R.id.tv_return).performClick()
        // The own message at row 1 turns into the self-revoked notice with its re-edit link, and
        // the backend records a revoke time.
        waitUntil { chat.rows()[1] == "x" + chat.getString(R.string.str_conversation_self_revoked) + "+" }
        assertTrue(mine.revokedAt != null)
        chat.row(1, R.id.reeditTextView).performClick()
        // Tapping the re-edit link puts the revoked text back into the input.
        assertEquals("收到", chat.input().text.toString())
    }

    @Test
    fun afterTheTripEndsTheInputIsLockedWithItsNotice() {
        // A finished order locks the input, send and quick-reply controls and replaces the hint
        // with the ended-trip notice.
        val order = order("O-703", BackendState.ORDER_FINISHED)
        state.addChat(order, false, "谢谢师傅")
        val chat = openChat(order.orderNo, 1)

        assertFalse(chat.input().isEnabled)
        assertEquals("行程已结束，无法联系乘客", chat.input().hint.toString())
        assertFalse(chat.findViewById<View>(R.id.tv_send).isEnabled)
        assertFalse(chat.findViewById<View>(R.id.tv_quick_reply).isEnabled)
    }
}
