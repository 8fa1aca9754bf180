/*
 * Drives the bill screens: it fetches bill configuration, paged bill lists and per-day bill
 * summaries through the injected api and exec, then pushes the results into the given activity or
 * fragment. Paging state lives in pageNum, which loadBillList resets on refresh and advances after
 * each non-empty page. Refresh and load-more calls therefore share one cursor on the same
 * presenter instance.
 */
package com.dorrenor.module.personmodule.presenter

import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.request.BillListRequest
import com.dorrenor.module.personmodule.BillDailyActivity
import com.dorrenor.module.personmodule.WalletListActivity
import com.bralevex.library.BillListFragment
import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.http.exec
import com.bralevex.library.util.base.TimeUtils
import java.util.Date

class BillPresenter internal constructor(private val api: LxApi) {

    companion object {
        /**
         * Returns true for null (read as "0") and for any parsed value of zero or more, so "-5"
         * gives false; a string that fails to parse is caught and also ends in true.
         */
        fun isNonNegativeLong(s: String?): Boolean {
            try {
                val value = (s ?: "0").toLong()
                return value >= 0
            } catch (e: Exception) {
            }

            return true
        }
    }

    /**
     * Next page to request; starts at 1 and is changed only by loadBillList.
     */
    private var pageNum = 1
    /**
     * Page size sent with every list request; a returned page shorter than this is taken as the
     * end of the data.
     */
    private val pageSize = 3

    /**
     * Saves any non-null config in the session cache on every call, but hands it to the activity
     * only when load is true; all errors are ignored.
     */
    fun loadBillConfig(activity: WalletListActivity, load: Boolean = false) {
        exec(this.api.billConfig, activity, load, success = {
            if (it != null) {
                DriverSessionCache.getInstance().saveBillConfig(it)
                if (load) {
                    activity.applyBillConfig(it)
                }
            }
        }, error = {}, codeError = {})
    }

    fun loadBillList(
        type: Int,
        types: Array<Int>?,
        startDate: Date,
        endDate: Date,
        isRefresh: Boolean,
        fragment: BillListFragment
    ) {
        // A refresh always restarts from the first page, while load-more keeps the current
        // pageNum.
        if (isRefresh)
            pageNum = 1

        exec(
            api.getBillList(
                BillListRequest(
                    pageNum,
                    pageSize,
                    types,
                    TimeUtils.date2Millis(startDate),
                    TimeUtils.date2Millis(endDate),
                    type
                )
            ), fragment, success = {billListEntity->
                if (null != billListEntity) {
                    fragment.showMonthlyBill(billListEntity)
                    if (null != billListEntity.list && billListEntity.list!!.isNotEmpty()) {
                        // The cursor moves only when rows came back, so after an empty page the
                        // same page number is requested next time.
                        pageNum++
                    }
                    if (isRefresh) {
                        fragment.replaceData(billListEntity.list)
                    } else {
                        fragment.appendData(billListEntity.list)
                    }
                    // Stop loading more on an empty or short page, or once the last page is reached
                    if (!isRefresh && (null == billListEntity.list || billListEntity.list!!.isEmpty())) {
                        fragment.endLoadMore()
                    } else if (pageSize > (billListEntity.list?.size ?: 0) && 1 <= (billListEntity.list?.size ?: 0)) {
                        fragment.endLoadMore()
                    }
                    // The server-reported last page also ends paging, so endLoadMore may run more
                    // than once for one response.
                    if (billListEntity.pageNum == billListEntity.totalPageCnt) {
                        fragment.endLoadMore()
                    }
                    if (isRefresh && (null == billListEntity.list || billListEntity.list!!.isEmpty())) {
                        // An empty first page shows the placeholder message rather than an empty
                        // list.
                        fragment.showError("暂无数据", isRefresh)
                    }
                } else {
                    // A null body ends paging without touching the shown data.
                    fragment.endLoadMore()
                }
            }, error = {it->fragment.showError(it.msg?:"暂无数据", isRefresh)},codeError ={it-> fragment.showError(it.msg?:"暂无数据", isRefresh) })
    }

    /**
     * Shows the daily summary for the given day string, or the placeholder message on null data or
     * on either error path, using the error's msg when it is present.
     */
    fun loadDailyBills(dayDate: String, activity: BillDailyActivity) {
        exec(
            api.getBillListByDaily(dayDate),
            activity,
            success = { data ->
            if (null != data) {
                activity.showBillSummary(data)
            } else {
                activity.showError("暂无数据")
            }
        }, error = { info->activity.showError(info.msg ?: "暂无数据") },
            codeError ={it-> activity.showError(it.msg ?: "暂无数据") })
    }


}
