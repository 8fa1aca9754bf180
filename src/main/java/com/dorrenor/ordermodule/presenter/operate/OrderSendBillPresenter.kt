/*
 * Loads an order's bill detail and hands it to the fragment, re-requesting after a delay when the
 * data is null or when either other callback of the request fires. The attempt count lives in the
 * companion object, so every call and every fragment share it. It returns to zero on success, on
 * giving up, or when a delayed retry finds the fragment gone. Giving up shows an order-state
 * error, either as a toast with a jump to the main screen or as a dialog offering to call support.
 */
package com.dorrenor.ordermodule.presenter.operate

import com.torsavio.module.basecommon.LxApi
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.fragments.OrderSendBillFragment
import com.dorrenor.widget.toast.ToastUtil
import com.bralevex.library.DialogHelper
import com.bralevex.library.FragmentUtil
import com.bralevex.library.MainHandler
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.log.LogUtil
import com.bralevex.library.ViewClickBinder

/**
 * 如果没有获取到账单信息，将重试，但最多重试5次。
 */
class OrderSendBillPresenter {
    companion object {
        @Volatile
        private var retryCount: Int = 0

        private fun postFetch(
            orderId: String?,
            fragment: OrderSendBillFragment?,
            lxApi: LxApi
        ) {
            // Retries after one second, and only while the fragment is still alive; otherwise the
            // count starts again at zero for the next bill fetch.
            MainHandler.postDelayed(Runnable {
                if (fragment != null && FragmentUtil.isAlive(fragment)) {
                    getBillDetail(orderId, fragment, lxApi)
                } else {
                    retryCount = 0
                }
            }, 1000L)
        }

        fun getBillDetail(orderId: String?, fragment: OrderSendBillFragment?, lxApi: LxApi) {
            LogUtil.i(
                "OrderSendBillPresenter",
                "getBillDetail.count:",
                retryCount
            )
            // Returns without touching the count, so a count left from an earlier fetch carries
            // over.
            if (orderId.isNullOrEmpty() || fragment == null) {
                return
            }
            // The count rises before each request, so calls at counts 0 to 5 send six requests in
            // all (the first plus five retries), and the call after that lands here.
            if (retryCount >= 6) {
                retryCount = 0
                // 异常处理
                val act = fragment.activity
                // Without an activity no dialog can be shown, so the error is shown as a toast
                // built from the application context.
                if (act == null) {
                    ToastUtil.show(BaseApplication.appContext.getString(R.string.str_order_state_error), 3)
                    JumpUtil.gotoMainActivity()
                } else {
                    DialogHelper.showConfirmDialog(
                        act,
                        fragment.getString(R.string.str_order_state_error),
                        fragment.getString(R.string.str_contact_customer_service)
                    ) {
                        val supportPhone = CommonCacheModel.instance.commonConfig.supportPhone
                        if (supportPhone != null) {
                            ViewClickBinder.callPhone(act, supportPhone)
                        } else {
                            ToastUtil.show(BaseApplication.appContext.getString(R.string.support_busy))
                        }
                        // The activity closes after the dialog action, whether a call was started
                        // or only the busy toast was shown.
                        act.finish()
                    }
                }
                return
            }

            retryCount += 1
            LxHttpUtil.exec(lxApi.getBillDetail(orderId!!), null, false,
                { data ->
                    if (data != null) {
                        // Reset so the next fetch gets the full retry budget.
                        retryCount = 0
                        fragment.showBillDetail(data)
                    } else {
                        postFetch(orderId, fragment, lxApi)
                    }
                },
                {
                    postFetch(orderId, fragment, lxApi)
                },
                {
                    postFetch(orderId, fragment, lxApi)
                })
        }
    }
}
