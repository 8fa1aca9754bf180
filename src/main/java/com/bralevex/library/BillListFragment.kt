/*
 * Shows a paged list of daily bills for one bill type inside a WalletListActivity, with
 * pull-to-refresh and load-more. The type comes from the arguments set in newInstance.
 * onViewCreated then builds the list and adapter before initData creates the BillPresenter and
 * starts the first reload. fetchBills collects the date range and type filters from the host
 * activity and passes them to the presenter together with this fragment. Results come back through
 * the public appendData, replaceData, showError, endLoadMore and showMonthlyBill methods. While a
 * refresh or a load-more is running, the other one is switched off, and setLoadingState(false)
 * switches both back on.
 */
package com.bralevex.library

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.torsavio.module.basecommon.base.BaseKoinFragment
import com.torsavio.module.basecommon.extens.dpToPx
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.torsavio.module.basecommon.response.wallet.BillDaily
import com.torsavio.module.basecommon.response.wallet.BillMonthly
import com.dorrenor.module.personmodule.R
import com.dorrenor.module.personmodule.WalletListActivity
import com.dorrenor.module.personmodule.presenter.BillPresenter
import com.dorrenor.widget.viewgroup.LoadMoreFooterView

import java.util.ArrayList
import java.util.Date

class BillListFragment : BaseKoinFragment() {

    private var presenter: BillPresenter? = null
    /**
     * Read from the "BILL_TYPE" argument in onCreateView and passed unchanged to the presenter and
     * to the activity's showMonthlyBill.
     */
    private var billType = 0 // 记录当前账单类型

    companion object {
        /**
         * onCreateView reads this key through requireArguments, so a fragment built without this
         * factory throws there.
         */
        fun newInstance(billType: Int): BillListFragment {
            val fragment = BillListFragment()
            val args = Bundle()
            args.putInt("BILL_TYPE", billType)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in setupAdapter during onViewCreated; appendData, replaceData, showError,
     * endLoadMore and setLoadingState(false) use it, so calling them before the view exists
     * throws.
     */
    private lateinit var mAdapter: BillListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        billType = requireArguments().getInt("BILL_TYPE")
        return inflater.inflate(R.layout.fragment_bill_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initView must come first so the adapter exists before reload can deliver results into
        // it.
        initView()
        initData()
    }

    private fun initView() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply { 
            layoutManager = LinearLayoutManager(this@BillListFragment.context) 
        }
        setupAdapter()
    }
    
    private fun setupAdapter() {
        mAdapter = BillListAdapter()
        mAdapter.loadMoreModule.loadMoreView = LoadMoreFooterView()
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                reload()
                // Turning off load-more during a refresh keeps the two requests from overlapping;
                // setLoadingState(false) turns it back on once a result or error arrives.
                mAdapter.loadMoreModule.isEnableLoadMore = false
            }
        })

        // 加载更多监听
        mAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadMore()
                // Mirrors the refresh listener: pull-to-refresh stays off until
                // setLoadingState(false) re-enables it.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = false
            }
        })

        // 空数据视图
        val viewEmpty = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null)
        (viewEmpty?.findViewById<TextView>(R.id.tv_empty)?.layoutParams as LinearLayout.LayoutParams?)?.apply {
            // Lifts the empty-state text by 100dp; the same params object is edited and then set
            // again on the view.
            bottomMargin = 100f.dpToPx()
        }.let { viewEmpty?.findViewById<TextView>(R.id.tv_empty)?.layoutParams = it }
        mAdapter.setEmptyView(viewEmpty)
        
        // 绑定适配器
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
    }

    private fun loadMore() {
        // 加载更多
        fetchBills(false)
    }

    private fun initData() {
        presenter = BillPresenter(getKoinScope())
        setLoadingState(true)
        reload()
    }

    private fun reload() {
        fetchBills(true)
    }

    /**
     * Joins the values of the first filter and then the second, each in SparseArray key order,
     * keeping duplicates and turning null values into 0. For example, first {3→7} and second {1→2,
     * 5→9} give [7, 2, 9]. Missing filters add nothing.
     */
    private fun getTypeIds(): Array<Int> {
        var ret = mutableListOf<Int>()
        // 通过 SparseArray 添加
        val firstFilter: SparseArray<Int>? = (activity as WalletListActivity?)?.getFirstTypeFilter()
        val secondFilter: SparseArray<Int>? = (activity as WalletListActivity?)?.getSecondTypeFilter()

        if (firstFilter != null) {
            for (i in 0 until firstFilter.size()) {
                val typeId = firstFilter.valueAt(i)
                ret.add(typeId ?: 0)
            }
        }
        if (secondFilter != null) {
            for (i in 0 until secondFilter.size()) {
                val typeId = secondFilter.valueAt(i)
                ret.add(typeId ?: 0)
            }
        }
        return ret.toTypedArray()
    }

    /**
     * Load-more result: rows are appended to the end, and the page is marked complete even when
     * data is null.
     */
    fun appendData(data: List<BillDaily>?) {
        setLoadingState(false)
        data?.let { mAdapter.addData(it)}
        mAdapter.loadMoreModule.loadMoreComplete()
    }

    /**
     * Refresh result: the list scrolls to the top and is then replaced; null data leaves the list
     * as it is but still clears the loading state.
     */
    fun replaceData(data: List<BillDaily>?) {
        setLoadingState(false)
        data?.let { 
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
            mAdapter.setList(it)
        }
    }

    /**
     * 抓取账单
     * @param isRefresh 是否刷新
     */
    fun fetchBills(isRefresh: Boolean) {
        // Only a refresh shows the spinner; load-more uses the adapter footer. Missing dates
        // default to the current time.
        if (isRefresh) setLoadingState(true)
        val startDate = (activity as? WalletListActivity)?.getSelectedStartDate() ?: Date()
        val endDate = (activity as? WalletListActivity)?.getSelectedEndDate() ?: Date()
        val typeIds = getTypeIds()
        presenter?.loadBillList(billType, typeIds, startDate, endDate, isRefresh, this)
    }

    /**
     * true only starts the spinner; false re-enables both refresh and load-more and hides the
     * spinner after 500 ms.
     */
    private fun setLoadingState(isRefresh: Boolean) {
        if (isRefresh) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        } else {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = true
            mAdapter.loadMoreModule.isEnableLoadMore = true
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.apply {
                postDelayed({isRefreshing = false}, 500)
            }
        }
    }

    fun showError(errMsg: String, isRefresh: Boolean) {
        setLoadingState(false) // 隐藏 SwipeRefreshLayout
        // A failed refresh empties the list so the empty view shows errMsg; a failed load-more
        // leaves the rows and marks the footer failed.
        if (isRefresh) {
            // 显示 emptyView
            mAdapter.setNewInstance(ArrayList())
            mAdapter.emptyLayout?.findViewById<TextView>(R.id.tv_empty)?.text = errMsg
        } else {
            mAdapter.loadMoreModule.loadMoreFail()
        }
    }

    fun endLoadMore() {
        // 停止加载更多
        setLoadingState(false)
        // Tells the adapter there are no further pages, so load-more stops firing.
        mAdapter.loadMoreModule.loadMoreEnd()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Forwards the summary, tagged with this fragment's billType, to the host activity.
     */
    fun showMonthlyBill(billMonthly: BillMonthly) {
        (activity as WalletListActivity).showMonthlyBill(billType, billMonthly)
    }

}
