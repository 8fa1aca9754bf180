package com.bralevex.library

import com.bralevex.library.util.base.ConvertHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorrenor.module.personmodule.R
import com.torsavio.module.basecommon.response.wallet.BillDaily

/**
 * The paged rows of one bill type: the transaction type and the amount in 元.
 */
class BillListAdapter : BaseQuickAdapter<BillDaily, BaseViewHolder>(R.layout.item_bill), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: BillDaily) {
        holder.setText(R.id.tv_bill_no, item.typeName)
        holder.setText(R.id.tv_bill_funds, ConvertHelper.fen2yuan(item.funds?.toLongOrNull(), false))
    }
}
