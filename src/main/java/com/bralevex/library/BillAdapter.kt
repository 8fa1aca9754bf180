package com.bralevex.library

import com.bralevex.library.util.base.ConvertHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorrenor.module.personmodule.R
import com.torsavio.module.basecommon.response.wallet.Bill

/**
 * The rows of one day's bills: the order number and the amount in 元.
 */
class BillAdapter : BaseQuickAdapter<Bill, BaseViewHolder>(R.layout.item_bill) {

    override fun convert(holder: BaseViewHolder, item: Bill) {
        holder.setText(R.id.tv_bill_no, item.sourceNo)
        holder.setText(R.id.tv_bill_funds, ConvertHelper.fen2yuan(item.funds?.toLongOrNull(), false))
    }
}
