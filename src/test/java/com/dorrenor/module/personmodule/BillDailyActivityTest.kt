/*
 * Drives the daily bill screen against the backend state held by BackendApp. Orders are seeded
 * into that state, the home screen's today amount is tapped, and BillDailyActivity is built from
 * the intent that tap starts. The screen's totals and bill list are checked, then a date picked in
 * its dialog reloads them for that day. Every controller built is kept in screens so release() can
 * tear them all down.
 */
package com.dorrenor.module.personmodule

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralevex.library.BillAdapter
import com.bralevex.library.util.concurrent.GlobalExecutor
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import com.torsavio.module.business.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendState
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class BillDailyActivityTest {
    /**
     * A getter, not a stored value, so each use reads whatever state BackendApp holds at that
     * moment.
     */
    private val state get() = BackendApp.backend.state
    private val screens = mutableListOf<ActivityController<*>>()

    @After
    fun release() {
        // Shuts the executor down and waits up to 10 seconds for its queued tasks, then destroys
        // the screens newest first, the reverse of the order they were built in.
        GlobalExecutor.getIOExecutor("MainPresenter").run { shutdown(); awaitTermination(10, TimeUnit.SECONDS) }
        screens.asReversed().forEach { it.pause().stop().destroy() }
    }

    /**
     * Adds a finished order for the test driver. A paid one gets paidAmount set to the total that
     * state.bill computes for it; an unpaid one keeps whatever the Order constructor gives.
     */
    private fun finished(no: String, amount: String, at: Long, paid: Boolean) =
        state.addOrder(BackendState.Order(no, BackendApp.driver.uid, BackendState.ORDER_FINISHED, BigDecimal(amount), at).apply {
            if (paid) paidAmount = state.bill(this).total
        })

    private fun BillDailyActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Pairs each bill's sourceNo with its funds, which the assertions expect in cents as text,
     * e.g. 28.50 shows as "2850".
     */
    private fun BillDailyActivity.bills() =
        (findViewById<RecyclerView>(R.id.bill_recycler).adapter as BillAdapter).data.map { it.sourceNo to it.funds }

    /**
     * Flattens a view tree depth-first, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun theHomeAmountOpensTheDaysBillsAndAnotherDayCanBePicked() {
        val now = System.currentTimeMillis()
        // Noon of the previous calendar day, so B0 falls on that day whatever the current time.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1); set(Calendar.HOUR_OF_DAY, 12) }
        finished("B1", "28.50", now, paid = true)
        finished("B2", "41.34", now, paid = false)
        finished("B0", "12.00", yesterday.timeInMillis, paid = true)
        // A cancelled order for today that must not count: the expected result is 2 orders and
        // 28.50 + 41.34 = 69.84.
        state.addOrder(BackendState.Order("B3", BackendApp.driver.uid, BackendState.ORDER_CANCELLED, BigDecimal("9.00"), now))
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens.add(it) }.get()

        home.findViewById<View>(com.torsavio.module.business.R.id.tv_today_order_amount).performClick()
        // Robolectric only records the started intent, so it is polled for and the screen is built
        // from it by hand.
        val opened = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        val activity = Robolectric.buildActivity(BillDailyActivity::class.java, opened).setup().also { screens.add(it) }.get()

        waitFor { activity.text(R.id.count_tv).takeIf { it == "共2单" } }
        assertEquals("69.84", activity.text(R.id.tv_bill_amount))
        assertEquals("28.50", activity.text(R.id.income_tv))
        assertEquals("41.34", activity.text(R.id.unpay_tv))
        assertEquals(listOf("B1" to "2850", "B2" to "4134"), activity.bills())

        activity.findViewById<View>(R.id.tv_select_month).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val views = views(dialog.findViewById(android.R.id.content))
        // single() fails the test unless the dialog holds exactly one DatePicker; the same holds
        // for the Button clicked below.
        views.filterIsInstance<DatePicker>().single()
            .updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
        views.filterIsInstance<Button>().single().performClick()

        assertEquals(SimpleDateFormat("M月d日").format(yesterday.time), activity.text(R.id.tv_select_month))
        waitFor { activity.text(R.id.count_tv).takeIf { it == "共1单" } }
        assertEquals("12.00", activity.text(R.id.tv_bill_amount))
        // B0 was paid, so nothing is left unpaid for that day.
        assertEquals("0.00", activity.text(R.id.unpay_tv))
        assertEquals(listOf("B0" to "1200"), activity.bills())
    }
}
