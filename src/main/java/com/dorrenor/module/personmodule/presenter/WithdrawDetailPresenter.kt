/*
 * Loads one withdrawal record by its number and hands the result straight to the activity. Both
 * error paths show the error's msg as a warning toast. The presenter keeps no state, so each call
 * is independent.
 */
package com.dorrenor.module.personmodule.presenter

import com.torsavio.module.basecommon.LxApi
import com.dorrenor.module.personmodule.WithdrawDetailActivity
import com.dorrenor.widget.toast.ToastUtil
import com.bralevex.library.baselibrary.http.exec

class WithdrawDetailPresenter internal constructor(private val api: LxApi) {

    fun loadWithdrawDetail(activity: WithdrawDetailActivity, withdrawNo: String) {
        exec(this.api.withdrawInfo(withdrawNo), activity, true,
            success = {
                activity.showWithdrawInfo(it)
            },
            error = { ToastUtil.show(it.msg, ToastUtil.TYPE_WARNING) } ,codeError = {  ToastUtil.show(it.msg, ToastUtil.TYPE_WARNING) })

    }
}
