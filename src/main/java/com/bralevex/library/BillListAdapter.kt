package com.bralevex.library

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorrenor.module.personmodule.R
import com.torsavio.module.basecommon.response.wallet.BillDaily

/**
 * The paged rows of one bill type.
 */
class BillListAdapter : BaseQuickAdapter<BillDaily, BaseViewHolder>(R.layout.item_bill), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: BillDaily) {}
}
