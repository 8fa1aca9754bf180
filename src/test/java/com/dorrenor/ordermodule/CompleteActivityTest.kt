/*
 * Checks what the completion screen does after a bill is sent: it loads and shows the bill, counts
 * down, then either resumes order taking or goes on to a relay order. The test class registers
 * itself on the default EventBus before each test and records every MainAction and
 * OrderCancelHandledEvent posted, and the tests compare these records. release() unregisters it
 * and tears down the one screen that open() built.
 */
package com.dorrenor.ordermodule

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import com.torsavio.module.basecommon.event.MainAction
import com.torsavio.module.basecommon.event.OrderCancelHandledEvent
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.backend.BackendState
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class CompleteActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val actions = mutableListOf<MainAction.Action>()
    private val handled = mutableListOf<OrderCancelHandledEvent>()
    /**
     * Set by open(); release() pauses, stops and destroys it after each test.
     */
    private var screen: ActivityController<CompleteActivity>? = null

    @Subscribe
    fun onMainAction(action: MainAction) {
        actions.add(action.action)
    }

    @Subscribe
    fun onCancelHandled(event: OrderCancelHandledEvent) {
        handled.add(event)
    }

    @Before
    fun listen() = EventBus.getDefault().register(this)

    @After
    fun release() {
        EventBus.getDefault().unregister(this)
        screen?.pause()?.stop()?.destroy()
    }

    /** A finished 12.8 km trip with 15 元 high-speed and 5.5 元 parking fees, the platform keeping 20 %. */
    private fun finishedOrder(no: String) = BackendApp.backend.state.run {
        deductRate = BigDecimal(20)
        // Distance is given in metres as text. Of the four fee entries, given in cents, the screen
        // lists three rows.
        addOrder(BackendState.Order(no, BackendApp.driver.uid, BackendState.ORDER_FINISHED, distance = "12800").apply {
            extraFees = listOf(1500L, 0L, 550L, 0L)
        })
    }

    /** The screen as OrderOperationPresenter opens it after the bill is sent. */
    private fun open(orderId: String, relayOrderId: String?): CompleteActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CompleteActivity.start(host, orderId, relayOrderId)
        // start() only records an intent on the host, so building the screen from that intent
        // tests exactly what start() puts in it.
        return Robolectric.buildActivity(CompleteActivity::class.java, shadowOf(host).nextStartedActivity).setup()
            .also { screen = it }.get()
    }

    /**
     * Collects the non-empty texts of all TextViews under a view, in layout order.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() })

    private fun CompleteActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun started(): Intent = waitFor { shadowOf(app).nextStartedActivity }

    @Test
    fun theBillIsShownThenOrderTakingResumesAfterTheCountdown() {
        finishedOrder("C-1")
        val activity = open("C-1", null)

        // (10 start fare + 9.8 km * 2) * 80 % + 15 + 5.5
        waitFor { activity.text(R.id.tv_total_fee).takeIf { it == "44.18" } }
        assertEquals("里程费(12.8公里)", activity.text(R.id.distanceFee_title))
        assertEquals(listOf("高速费", "15.00元", "路桥费", "0.00元", "停车费", "5.50元"), texts(activity.findViewById(R.id.free_layout)))
        assertEquals("20%", activity.text(R.id.deduct_rate_tv))

        // Waits for the countdown to post its action; by then the continue label reads 0 seconds.
        waitFor { actions.firstOrNull() }
        assertEquals(listOf(MainAction.Action.ACTION_START_DIRECTLY), actions)
        assertEquals("0秒后继续听单", activity.text(R.id.tv_continue))
        // Resuming returns to the main screen as well as posting ACTION_START_DIRECTLY.
        assertEquals("com.torsavio.module.business.ui.activity.MainActivity", started().component?.className)
    }

    @Test
    fun stopEndsOrderTaking() {
        finishedOrder("C-2")
        val activity = open("C-2", null)
        waitFor { activity.text(R.id.tv_total_fee).takeIf { it == "44.18" } }

        activity.findViewById<View>(R.id.tv_stop).performClick()

        // Stopping posts ACTION_STOP alone, with no start action.
        assertEquals(listOf(MainAction.Action.ACTION_STOP), actions)
        assertEquals("com.torsavio.module.business.ui.activity.MainActivity", started().component?.className)
    }

    @Test
    fun aRelayOrderGoesOnToThatOrderAndCannotStop() {
        finishedOrder("C-3")
        val activity = open("C-3", "R-3")
        waitFor { activity.text(R.id.tv_total_fee).takeIf { it == "44.18" } }
        // With a relay order waiting, stopping is disabled.
        assertFalse(activity.findViewById<View>(R.id.tv_stop).isEnabled)

        activity.findViewById<View>(R.id.tv_continue).performClick()

        val next = started()
        assertEquals(OrderOperationActivity::class.java.name, next.component?.className)
        assertEquals("R-3", next.getStringExtra("ORDER_NO_EXTRA"))
        // Going on to the relay order posts no MainAction.
        assertTrue(actions.isEmpty())
    }

    @Test
    fun aCancelWhileShownIsConsumedHereAndTheDriverGoesHome() {
        finishedOrder("C-4")
        val activity = open("C-4", "R-4")
        waitFor { activity.text(R.id.tv_total_fee).takeIf { it == "44.18" } }

        val cancel = OrderCancelledEvent("R-4", "乘客取消", BackendState.ORDER_CANCELLED)
        EventBus.getDefault().post(cancel)

        // These checks follow post() at once, so the screen must mark the cancel consumed and post
        // its handled event while the event is being delivered.
        assertTrue(cancel.consumed)
        assertEquals(1, handled.size)
        // R-4 is the relay order, so its cancel sends the driver home instead of on to that order.
        assertEquals("com.torsavio.module.business.ui.activity.MainActivity", started().component?.className)
    }

    @Test
    fun aBillThatCannotBeHadClosesTheScreen() {
        val activity = open("UNKNOWN", null)

        // No order UNKNOWN was seeded, so the bill cannot be loaded; the screen finishes and no
        // action is posted.
        waitFor { activity.isFinishing.takeIf { it } }
        assertTrue(actions.isEmpty())
    }
}
