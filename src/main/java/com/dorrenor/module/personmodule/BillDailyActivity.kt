/*
 * Shows one day's bills and their totals. initData builds the presenter and loads the current day;
 * the presenter is handed this activity and reports back through showBillSummary or showError.
 * showBillSummary fills the count and amount labels and replaces the adapter's list. Choosing a
 * date in the dialog relabels the date view and reloads that day, and tapping a bill opens the
 * wallet detail route.
 */
package com.dorrenor.module.personmodule

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.extens.setClickDelay
import com.torsavio.module.basecommon.response.wallet.BillDate
import com.dorrenor.module.personmodule.presenter.BillPresenter
import com.dorrenor.module.personmodule.view.DailyTimePickerDialog
import com.dorrenor.widget.toast.ToastUtil
import com.bralevex.library.BillAdapter
import com.bralevex.library.ServiceLocator
import com.bralevex.library.click
import com.bralevex.library.util.base.ConvertHelper
import com.bralevex.library.util.base.DateUtils
import java.util.Date

@Route(path = "/person/billdaily")
class BillDailyActivity  : BaseKoinActivity(){

    private val datePickerDialog: DailyTimePickerDialog by lazy {
        DailyTimePickerDialog(this).apply {
            setOnDateSelectListener { date ->
                date?.let {
                    // Uses the same "M月d日" pattern that initView uses for the starting label, so
                    // the label looks the same before and after a pick.
                    this@BillDailyActivity.findViewById<TextView?>(R.id.tv_select_month)?.text = DateUtils.toString("M月d日", it)
                    // The presenter receives a zero-padded yyyy-MM-dd string, which is a different
                    // form from the label above.
                    val dataTime = DateUtils.get("yyyy-MM-dd").format(it)
                    fetchBills(dataTime)
                }
            }
            setOnDismissListener {
                this@BillDailyActivity.findViewById<TextView>(R.id.tv_select_month).setClickDelay();
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bill_daily_list_activity
    }

    private val billAdapter by lazy { BillAdapter().apply {
         // Reads the bill from the adapter's current data, which the latest showBillSummary
         // replaced.
         setOnItemClickListener{adapter,view,position ->
            val bill = data[position]
            // A bill with status -1 passes sourceNo and isUnPay true. Any other status, including
            // null, passes transactionsNo and isUnPay false.
            ServiceLocator.get()
                .build("/person/walletdetail")
                .withString("ID", if (bill.status != -1) bill.transactionsNo else bill.sourceNo)
                .withBoolean("is_income", BillPresenter.isNonNegativeLong(bill.funds))
                .withBoolean("isUnPay",  bill.status != null && bill.status == -1)
                .navigation()
        }
    } }


    private fun showDatePicker() {
        datePickerDialog.show();
    }

    private var presenter: BillPresenter? = null


    /**
     * The default argument is evaluated on each call, so a call with no argument always asks for
     * the day of that call.
     */
    fun fetchBills(date: String = DateUtils.get("yyyy-MM-dd").format(Date())) {
        // Does nothing while presenter is null, so no load happens before initData has run.
        presenter?.loadDailyBills(date, this)
    }

    fun showError(errMsg: String) {
        ToastUtil.show(errMsg)
    }

    fun showBillSummary(data: BillDate) {
        //显示总金额+单数
        findViewById<TextView>(R.id.count_tv).text = "共${data.count ?: 0}单"
        findViewById<TextView>(R.id.tv_bill_amount).text = ConvertHelper.fen2yuan(data.moneyTotal, false)
        findViewById<TextView>(R.id.income_tv).text = ConvertHelper.fen2yuan(data.incomeMoney, false)
        findViewById<TextView>(R.id.unpay_tv).text = ConvertHelper.fen2yuan(data.unpayMoney, false)

        //显示账单列表
        billAdapter.setNewInstance(data.list)
    }

    override fun getNavigationIcon(): Int? {
        return R.drawable.ic_white_back
    }

    override fun getNavigationListener(): () -> Unit {
       return { finish() }
    }

    override fun getBarTitle(): String = "数据看板"

    override fun initData(savedInstanceState: Bundle?) {
        // The presenter must be assigned before fetchBills, or the call below would be skipped.
        presenter = BillPresenter(getRepository())
        fetchBills()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_select_month).run {
            text = DateUtils.get("M月d日").format(Date());
        }

        findViewById<RecyclerView>(R.id.bill_recycler).run {
            adapter = billAdapter
        }
    }

    override fun registerListener() {
        // A click opens the date dialog and then calls setClickDelay on the same view, as the
        // dialog's dismiss listener also does.
        findViewById<TextView>(R.id.tv_select_month)?.run { click {
            showDatePicker()
            this@BillDailyActivity.findViewById<TextView>(R.id.tv_select_month).setClickDelay();
        }  }
    }

}
