/*
 * Shows one withdrawal's amount and its three steps. dealIntent stores the withdrawNo and
 * show_button extras. initView and initData need it to have run first, since showButton starts
 * false and a null withdrawNo loads nothing. initData passes this activity and the number to
 * WithdrawDetailPresenter. showWithdrawInfo fills the amount, the step texts and the
 * WithdrawStatusView icons from one WithdrawInfo, and the status number chooses both the result
 * text and the icons.
 */
package com.dorrenor.module.personmodule

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.click
import com.bralevex.library.util.base.ConvertHelper
import com.bralevex.library.util.base.DateUtils
import com.dorrenor.module.personmodule.presenter.WithdrawDetailPresenter
import com.dorrenor.module.personmodule.view.WithdrawStatusView
import com.dorrenor.module.personmodule.view.WithdrawStatusView.STATUS
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.response.wallet.WithdrawInfo
import java.util.Date

/**
 * One withdrawal (extra withdrawNo) and its three steps: applied, handled by the bank, arrived or
 * failed. show_button shows a button that closes the screen.
 */
@Route(path = "/person/withdrawdetail")
class WithdrawDetailActivity : BaseKoinActivity() {

    /**
     * Null when the extra is missing; initData then skips the load.
     */
    private var withdrawNo: String? = null
    /**
     * Stays false unless the show_button extra is true, which keeps btn_done hidden.
     */
    private var showButton = false

    override fun dealIntent(intent: Intent) {
        withdrawNo = intent.getStringExtra("withdrawNo")
        showButton = intent.getBooleanExtra("show_button", false)
    }

    override fun getLayoutId() = R.layout.activity_withdraw_detail

    override fun getBarTitle(): String = getString(R.string.str_withdraw_detail)

    override fun getNavigationIcon(): Int? = R.drawable.ic_white_back

    override fun getNavigationListener(): () -> Unit = { finish() }

    override fun initView() {
        findViewById<View>(R.id.btn_done).visibility = if (showButton) View.VISIBLE else View.GONE
    }

    override fun initData(savedInstanceState: Bundle?) {
        withdrawNo?.let { WithdrawDetailPresenter(getRepository()).loadWithdrawDetail(this, it) }
    }

    override fun registerListener() {
        findViewById<View>(R.id.btn_done).click { finish() }
    }

    fun showWithdrawInfo(info: WithdrawInfo?) {
        // A null record leaves the screen as it was laid out.
        info ?: return
        // Turns epoch millis into month-day hour:minute, such as 03-05 14:07; a null time gives an
        // empty string, so the step label still shows.
        val time = { millis: Long? -> millis?.let { DateUtils.toString("MM-dd HH:mm", Date(it)) } ?: "" }
        // A missing status counts as 1, so only the apply step is marked done.
        val status = info.status ?: 1
        findViewById<TextView>(R.id.tv_withdraw_amount).text = ConvertHelper.fen2yuan(info.amount, true)
        findViewById<TextView>(R.id.tv_step_apply).text = getString(R.string.str_withdraw_apply, time(info.applyTime))
        findViewById<TextView>(R.id.tv_step_handle).text = getString(R.string.str_withdraw_handle, time(info.handleTime))
        // Status 3 shows the finish time, 4 shows the fail reason (empty if null), and any other
        // value shows the waiting text. The icons follow the same numbers: apply is always
        // successed, handle is successed from 2 up, and result is successed for 3, error for 4,
        // else unknow. For example, status 4 gives successed, successed, error.
        findViewById<TextView>(R.id.tv_step_result).text = when (status) {
            3 -> getString(R.string.str_withdraw_arrived, time(info.finishTime))
            4 -> getString(R.string.str_withdraw_failed, info.failReason ?: "")
            else -> getString(R.string.str_withdraw_waiting)
        }
        // status 1 审核中, 2 处理中, 3 已到账, 4 失败
        findViewById<WithdrawStatusView>(R.id.status_view).setStatus(
            STATUS.successed,
            if (status >= 2) STATUS.successed else STATUS.unknow,
            when (status) { 3 -> STATUS.successed; 4 -> STATUS.error; else -> STATUS.unknow }
        )
    }
}
