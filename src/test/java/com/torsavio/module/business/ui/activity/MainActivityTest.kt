/*
 * Exercises MainActivity against the backend state held by BackendApp. It covers today's summary
 * and the latest message, their refresh on return and on a six-minute interval, how the amount and
 * hours are formatted, the tool grid's column count, double back to exit, and the once-a-day
 * overlay prompt. Screens are built through home(), which records each controller so release can
 * wind down MainPresenter's IO executor before destroying them. Values filled in by background
 * work are awaited with the shared waitFor, used here as polling a block until it gives non-null
 * and returning that value.
 */
package com.torsavio.module.business.ui.activity

import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevex.library.util.concurrent.GlobalExecutor
import com.bralevex.library.util.storage.SPUtil
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import com.torsavio.module.basecommon.extens.formatSmartTime
import com.torsavio.module.basecommon.response.driver.TodaySummary
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.adapter.ToolsAdapter
import com.torsavio.module.business.ui.dialog.GrantPermissionDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendState
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class MainActivityTest {
    /**
     * Getters, so each use reads the state and driver BackendApp holds at that moment.
     */
    private val state get() = BackendApp.backend.state
    private val driver get() = BackendApp.driver
    /**
     * One fixed time for the orders, messages and online periods a test adds; summary() instead
     * asks with the current time.
     */
    private val now = System.currentTimeMillis()

    private val homes = mutableListOf<ActivityController<MainActivity>>()

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().also { homes.add(it) }

    /** Each home screen registers on the app-wide EventBus from a background task: let those end, then release it as the app does. */
    @After
    fun release() {
        GlobalExecutor.getIOExecutor("MainPresenter").run { shutdown(); awaitTermination(10, TimeUnit.SECONDS) }
        homes.forEach { it.pause().stop().destroy() }
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text

    /**
     * Adds a finished order for the current driver at the test's time, with the amount parsed
     * exactly from a decimal string.
     */
    private fun finished(no: String, amount: String) =
        state.addOrder(BackendState.Order(no, driver.uid, BackendState.ORDER_FINISHED, BigDecimal(amount), now))

    /** What the stand-in computes now, as the screen rounds it (one decimal, half up). */
    private fun summary() = state.todaySummary(driver, System.currentTimeMillis()).let { (count, amount, hours) ->
        Triple(count.toString(), amount.setScale(1, BigDecimal.ROUND_HALF_UP).toString(), hours.setScale(1, BigDecimal.ROUND_HALF_UP).toString())
    }

    @Test
    fun homeShowsTodaysSummaryAndTheLatestMessageAndRefreshesThemOnReturn() {
        finished("LX1", "28.50")
        finished("LX2", "41.34")
        state.addOrder(BackendState.Order("LX3", driver.uid, BackendState.ORDER_CANCELLED, BigDecimal("9.00"), now))
        // An online period from 90 to 30 minutes ago, one hour in total.
        driver.onlinePeriods.add(now - 5_400_000L to now - 1_800_000L)
        state.addMessage("您的账户已通过年度审核", now - 86_400_000L, read = true)
        // The newest message, ten minutes old and unread; the other is a day old and already read.
        val latest = state.addMessage("本周末高峰时段奖励已开启", now - 600_000L)
        val controller = home()
        val activity = controller.get()

        val (count, amount, time) = summary()
        // Waits for the count to match, then reads the amount and time without waiting, so they
        // must be set by then.
        waitFor { activity.text(R.id.tv_today_order_count).toString().takeIf { it == count } }
        assertEquals(amount, activity.text(R.id.tv_today_order_amount).toString())
        assertEquals(time, activity.text(R.id.tv_today_order_time).toString())
        waitFor { activity.text(R.id.tv_message_content).toString().takeIf { it == latest.content } }
        assertEquals(formatSmartTime(latest.date), activity.text(R.id.tv_message_time).toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_icon_red_tip).visibility)

        // back on the home screen after the driver read the message and finished another order
        latest.read = true
        finished("LX4", "10.00")
        // Takes the screen through stop and restart, as on coming back to it; the new order and
        // the read message must show through this return.
        controller.pause().stop().restart().start().resume()
        val (count2, amount2) = summary()
        waitFor { activity.text(R.id.tv_today_order_count).toString().takeIf { it == count2 } }
        assertEquals(amount2, activity.text(R.id.tv_today_order_amount).toString())
        waitFor { activity.findViewById<View>(R.id.iv_icon_red_tip).takeIf { it.visibility == View.GONE } }
    }

    @Test
    fun theSummaryRefreshesEverySixMinutesAlsoAfterAPause() {
        // Rx work on the computation scheduler, such as a default interval, runs only when
        // advanceTimeBy moves this clock.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val controller = home()
            val activity = controller.get()
            // Adds one finished order per call, named after the expected count, then ticks six
            // minutes at a time until the count shows it.
            fun sixMinutesLater(count: String) {
                finished("LX$count", "10.00")
                // the interval is scheduled from an IO thread: tick until it has fired
                waitFor { clock.advanceTimeBy(6, TimeUnit.MINUTES); activity.text(R.id.tv_today_order_count).toString().takeIf { it == count } }
            }
            waitFor { activity.text(R.id.tv_today_order_count).toString().takeIf { it == "0" } }
            sixMinutesLater("1")
            // paused under a dialog-like screen and resumed, never stopped
            controller.pause().resume()
            sixMinutesLater("2")
        } finally {
            // Restores the default schedulers even when an assertion fails, so later tests get
            // real time.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun anAmountRoundingToZeroShowsPlainZeroAndTheTimeIsSplitAtItsDot() {
        // 0.04 rounds to 0.0, which the screen must show as a plain 0 with no size spans.
        finished("LX1", "0.04")
        driver.onlinePeriods.add(now - 4_500_000L to now)
        val activity = home().get()

        waitFor { activity.text(R.id.tv_today_order_count).toString().takeIf { it == "1" } }
        val amount = activity.text(R.id.tv_today_order_amount)
        assertEquals("0", amount.toString())
        assertFalse(amount is Spanned && amount.getSpans(0, amount.length, AbsoluteSizeSpan::class.java).isNotEmpty())

        val time = activity.text(R.id.tv_today_order_time) as Spanned
        assertEquals(summary().third, time.toString())
        // Index just past the dot: for a text such as 1.3 this is 2, so "1." should carry 30sp and
        // "3" should carry 20sp.
        val dot = time.indexOf('.') + 1
        val sizes = time.getSpans(0, time.length, AbsoluteSizeSpan::class.java).associate { (time.getSpanStart(it) to time.getSpanEnd(it)) to it.size }
        // Converts sp to pixels with the screen's metrics, truncated to an Int, to compare with
        // each span's size.
        val sp = { v: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, activity.resources.displayMetrics).toInt() }
        assertEquals(mapOf((0 to dot) to sp(30f), (dot to time.length) to sp(20f)), sizes)
    }

    @Test
    fun aSummaryWithoutAmountOrTimeShowsZero() {
        val activity = home().get()
        // Feeds the screen directly with a summary whose amount and time are null.
        activity.showTodaySummary(TodaySummary(0, null, null))
        assertEquals("0", activity.text(R.id.tv_today_order_amount).toString())
        assertEquals("0.0", activity.text(R.id.tv_today_order_time).toString())
    }

    @Test
    fun moreThanThreeToolsGiveFourColumnsElseThree() {
        fun columns(): Pair<Int, List<String?>> {
            // Each call builds a new home screen, so the grid reflects the tools the state holds
            // at that moment.
            val grid = home().get().findViewById<RecyclerView>(R.id.rv_tools)
            val adapter = waitFor { (grid.adapter as? ToolsAdapter)?.takeIf { it.data.isNotEmpty() } }
            return (grid.layoutManager as GridLayoutManager).spanCount to adapter.data.map { it.title }
        }
        val titles = listOf("司机学堂", "积分商城", "违章查询", "加油优惠")
        // Three tools, each linked to a path on the local backend and given its index as the last
        // argument.
        titles.take(3).forEachIndexed { i, t -> state.tools.add(BackendState.Tool(t, "", "${BackendApp.backend.url}t$i", i)) }
        assertEquals(3 to titles.take(3), columns())
        state.tools.add(BackendState.Tool(titles[3], "", "${BackendApp.backend.url}t3", 3))
        assertEquals(4 to titles, columns())
    }

    @Test
    fun backTwiceWithinTwoSecondsExitsLaterItWarnsAgain() {
        val activity = home().get()
        val warning = activity.getString(R.string.str_finish_if_press_again)

        activity.onBackPressed()
        assertEquals(warning, ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // Waits in real time past the two-second window, so the next press warns again instead of
        // exiting.
        Thread.sleep(2100)
        ShadowToast.reset()
        activity.onBackPressed()
        assertEquals(warning, ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theOverlayPromptShowsAtMostOnceADayWhileTheOverlayIsNotAllowed() {
        fun prompts(): Int {
            home()
            ShadowLooper.idleMainLooper()
            // Shown dialogs pile up over the test, so this count is cumulative across home
            // screens.
            return ShadowDialog.getShownDialogs().count { it is GrantPermissionDialog }
        }
        ShadowSettings.setCanDrawOverlays(false)
        assertEquals(1, prompts())
        // A second home screen on the same day adds no prompt.
        assertEquals(1, prompts())
        // Moving the stored prompt date back a day allows one more prompt.
        SPUtil.putLong("WINDOW_TIP_DATE", now - 86_400_000L)
        assertEquals(2, prompts())
        SPUtil.putLong("WINDOW_TIP_DATE", now - 86_400_000L)
        ShadowSettings.setCanDrawOverlays(true)
        // With overlays allowed, no prompt shows, even with an old date.
        assertEquals(2, prompts())
    }
}
