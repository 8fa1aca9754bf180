/*
 * Checks two withdraw dialogs shown over a bare activity. One is the confirm dialog, built with an
 * amount, today's remaining count and a listener. The other is the error dialog, given a message.
 */
package com.dorrenor.module.personmodule.view

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dorrenor.module.personmodule.R
import com.dorrenor.widget.dialog.base.BaseDialog
import com.talrivan.driver.BackendApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class WithdrawDialogTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun BaseDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theWithdrawDialogShowsTheAmountAndTodaysCountAndHandsTheAmountOnOnConfirm() {
        val confirmed = mutableListOf<String?>()
        val dialog = WithdrawDialog.Builder(activity).withAmount("200.00").withCount(2).withListener(object : WithdrawDialog.OnConfirmListener {
            override fun onConfirm(amount: String?, dialog: BaseDialog) {
                confirmed.add(amount)
            }
        }).build()
        dialog.show()
        // withCount(2) fills the remaining count into the warning text.
        assertEquals("今日还剩2次，本次提现", dialog.text(R.id.tv_withdraw_warning))
        assertEquals("200.00", dialog.text(R.id.tv_withdraw_amount))

        dialog.findViewById<View>(R.id.ll_positive).performClick()
        assertEquals(listOf("200.00"), confirmed)
        // The listener never dismisses, so the dialog closes itself after handing the amount on.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theErrorDialogShowsItsMessageUntilItsButtonIsPressed() {
        // setMessage is called before show(), and the text is still there once the dialog is
        // shown.
        val dialog = WithdrawErrorDialog(activity).apply { setMessage("今日提现次数已用完") }
        dialog.show()
        assertEquals("今日提现次数已用完", dialog.text(R.id.tv_withdraw_warning))
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.ll_positive).performClick()
        assertFalse(dialog.isShowing)
    }
}
