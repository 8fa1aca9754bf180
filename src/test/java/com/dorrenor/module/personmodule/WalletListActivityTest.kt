/*
 * Checks the wallet screen's income list against orders and wallet bills seeded in BackendApp's
 * backend state. Each bill type has a fragment tagged bill_<type>, and its RecyclerView adapter
 * holds the loaded rows. The month income and expense labels are read from the activity. A type
 * picked in the filter popup narrows the lists and the month income.
 */
package com.dorrenor.module.personmodule

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralevex.library.BillListAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.dorrenor.module.personmodule.view.BillFilterPopup
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.BackendState
import java.math.BigDecimal
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class WalletListActivityTest {
    private val state get() = BackendApp.backend.state
    private val uid get() = BackendApp.driver.uid

    /**
     * Waits until the fragment for that type exists and has a view, and its list has a
     * BillListAdapter.
     */
    private fun WalletListActivity.list(type: Int) = waitFor {
        supportFragmentManager.findFragmentByTag("bill_$type")?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? BillListAdapter
    }

    private fun WalletListActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theIncomeListShowsThisMonthsBillsPagesAndNarrowsToTheTypesChosenInTheFilter() {
        val now = System.currentTimeMillis()
        // Day 1 of this month minus one day gives the last day of last month, so R0 is outside the
        // current month.
        val lastMonth = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.DAY_OF_MONTH, -1) }.timeInMillis
        state.addOrder(BackendState.Order("W1", uid, BackendState.ORDER_FINISHED, BigDecimal("30.00"), now - 4000))
        state.addOrder(BackendState.Order("W2", uid, BackendState.ORDER_FINISHED, BigDecimal("20.00"), now - 3000))
        state.walletBills += listOf(
            BackendState.WalletBill("R1", uid, 2, 500, now - 2000), BackendState.WalletBill("R2", uid, 2, 800, now - 1000),
            BackendState.WalletBill("P1", uid, 12, -300, now - 500), BackendState.WalletBill("R0", uid, 2, 900, lastMonth)
        )
        val activity = Robolectric.buildActivity(WalletListActivity::class.java).setup().get()

        val income = activity.list(1)
        // The tab tagged with the Int 1, which selects the income list.
        activity.findViewById<View>(R.id.ll_bill_types).findViewWithTag<TextView>(1).performClick()
        // three a page, latest first (the list loads the next page when its end shows); last month's bill and the expense stay out
        waitFor { income.loadMoreModule.loadMoreStatus.takeIf { it == LoadMoreStatus.End } }
        // Latest first by time: R2, R1, then the two orders, listed under their order numbers with
        // a T in front. Income is 8.00 + 5.00 + 20.00 + 30.00 = 63.00.
        assertEquals(listOf("R2", "R1", "TW2", "TW1"), income.data.map { it.transactionsNo })
        assertEquals("收入 63.00", activity.text(R.id.tv_month_income))
        assertEquals("支出 0.00", activity.text(R.id.tv_month_expend))

        activity.findViewById<TextView>(R.id.tv_filter).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as BillFilterPopup
        val types = popup.contentView.findViewById<RecyclerView>(R.id.rv_income_filter)
        // 订单收入, 奖励
        waitFor { types.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        popup.contentView.findViewById<View>(R.id.btn_confirm).performClick()

        waitFor { income.data.takeIf { it.size == 2 } }
        assertEquals(listOf("R2", "R1"), income.data.map { it.transactionsNo })
        // Only the two wallet bills pass the filter, so the month income drops to 5.00 + 8.00 =
        // 13.00.
        assertEquals("收入 13.00", activity.text(R.id.tv_month_income))
        // the other lists take the filter too
        assertEquals(listOf("R2", "R1"), waitFor { activity.list(0).data.takeIf { it.size == 2 } }.map { it.transactionsNo })
    }
}
