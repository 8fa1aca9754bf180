package com.bralevex.library

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorrenor.module.personmodule.R
import com.torsavio.module.basecommon.response.driver.RegionsRes

/**
 * 顺路区域列表，已选的区域以主色显示
 */
class RegionAdapter : BaseQuickAdapter<RegionsRes, BaseViewHolder>(R.layout.item_region) {

    val selectedRegions: List<RegionsRes>
        get() = data.filter { it.chosenFlag != 0 }

    override fun convert(holder: BaseViewHolder, item: RegionsRes) {
        val chosen = item.chosenFlag != 0
        holder.setText(R.id.tv_region_name, item.fenceName)
        holder.setBackgroundColor(R.id.tv_region_name, ContextCompat.getColor(context, if (chosen) R.color.colorPrimary else R.color.home_white))
        holder.setTextColor(R.id.tv_region_name, ContextCompat.getColor(context, if (chosen) R.color.home_white else R.color.home_text_black))
    }
}
