/*
 * Checks the withdrawal detail screen against withdrawals seeded in BackendApp's backend state.
 * The screen is reached either by tapping a withdrawal message in MessagesActivity or by an intent
 * carrying withdrawNo. Its step texts and its button are asserted for each withdrawal status.
 */
package com.dorrenor.module.personmodule

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralevex.library.RouteCodes
import com.bralevex.library.util.base.DateUtils
import com.talrivan.driver.BackendApp
import com.talrivan.driver.waitFor
import com.torsavio.module.business.ui.activity.MessagesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.BackendState
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class WithdrawDetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val now = System.currentTimeMillis()

    /**
     * Amount 12345 shows as "123.45元". Each withdrawal is applied a minute ago and handled now,
     * and it carries a fail reason whatever its status; only the failed case expects that reason
     * on screen.
     */
    private fun withdrawal(no: String, status: Int) = BackendState.Withdrawal(no, BackendApp.driver.uid, 12345, now - 60_000, status)
        .apply { handleTime = now; failReason = "银行卡已注销" }.also { BackendApp.backend.state.withdrawals += it }

    private fun WithdrawDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aWithdrawalMessageOpensItsDetailAtTheBanksStep() {
        withdrawal("WD1", 2)
        // The message's appCode routes to the withdraw detail and skipId names the withdrawal, so
        // tapping it opens WD1.
        BackendApp.backend.state.addMessage("您的提现正在处理", now, appCode = RouteCodes.withdrawDetail().first, skipId = "WD1")
        val messages = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()
        val list = messages.findViewById<RecyclerView>(com.torsavio.module.business.R.id.recyclerView)
        waitFor { list.findViewHolderForAdapterPosition(0) }.itemView.performClick()

        val opened = waitFor { shadowOf(app).nextStartedActivity }
        val detail = Robolectric.buildActivity(WithdrawDetailActivity::class.java, opened).setup().get()
        waitFor { detail.text(R.id.tv_withdraw_amount).takeIf { it == "123.45元" } }
        // Formats the handle time with the same DateUtils call, so the expected text matches in
        // any time zone.
        assertEquals("银行处理中 ${DateUtils.toString("MM-dd HH:mm", Date(now))}", detail.text(R.id.tv_step_handle))
        assertEquals("等待到账", detail.text(R.id.tv_step_result))
        // No show_button extra was passed, and the button is expected to be hidden.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btn_done).visibility)
    }

    @Test
    fun aFailedWithdrawalShowsWhyAndItsButtonClosesTheScreen() {
        withdrawal("WD2", 4)
        // Status 4 with show_button true. The expected result text joins the fail label with the
        // failReason.
        val intent = Intent(app, WithdrawDetailActivity::class.java).putExtra("withdrawNo", "WD2").putExtra("show_button", true)
        val detail = Robolectric.buildActivity(WithdrawDetailActivity::class.java, intent).setup().get()
        waitFor { detail.text(R.id.tv_step_result).takeIf { it == "提现失败：银行卡已注销" } }
        detail.findViewById<View>(R.id.btn_done).performClick()
        assertEquals(true, detail.isFinishing)
    }
}
