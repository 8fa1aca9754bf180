package com.bralevex.library

import android.util.SparseArray
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorrenor.module.personmodule.R
import com.torsavio.module.basecommon.response.wallet.BillConfig

/**
 * The grid of one bill config's transaction types; the chosen ones are kept as position to type
 * id. The array handed in is copied, so the caller's stays as it was until it takes the selection.
 */
class BillConfigTypeAdapter : BaseQuickAdapter<BillConfig.ConfigType, BaseViewHolder>(R.layout.item_bill_config_type) {

    private var selectedArray: SparseArray<Int>? = null

    fun setSelectedArray(selected: SparseArray<Int>?) {
        selectedArray = selected?.clone()
    }

    fun getSelectedArray(): SparseArray<Int>? = selectedArray

    // A tap chooses the type, a second tap drops it.
    fun selectItem(position: Int, item: BillConfig.ConfigType) {
        val selected = selectedArray ?: SparseArray<Int>().also { selectedArray = it }
        if (selected.indexOfKey(position) >= 0) selected.remove(position) else selected.put(position, item.type)
        notifyItemChanged(position)
    }

    fun resetSelection() {
        selectedArray?.clear()
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: BillConfig.ConfigType) {
        val selected = selectedArray?.indexOfKey(holder.layoutPosition)?.let { it >= 0 } ?: false
        holder.setText(R.id.tv_type_name, item.name)
        holder.setTextColorRes(R.id.tv_type_name, if (selected) R.color.white else R.color.home_text_black)
        holder.setBackgroundResource(R.id.tv_type_name, if (selected) R.color.colorPrimary else R.color.home_page_bg)
    }
}
