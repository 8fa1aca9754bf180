package com.torsavio.module.business.ui.activity.main

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavio.module.basecommon.response.driver.AdsResponse
import com.torsavio.module.business.R

/**
 * The home banner: the ads side by side, one a page; a tap opens the ad's link in the web page.
 */
class MainBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private val bannerAdapter = object : BaseQuickAdapter<AdsResponse.Ad, BaseViewHolder>(R.layout.item_home_banner) {
        override fun convert(holder: BaseViewHolder, item: AdsResponse.Ad) {
            holder.setText(R.id.tv_banner_title, item.title)
        }
    }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(this)
        adapter = bannerAdapter
        bannerAdapter.setOnItemClickListener { _, _, position ->
            openAd(bannerAdapter.getItem(position))
        }
    }

    fun bindData(ads: AdsResponse) {
        bannerAdapter.setList(ads.adList)
    }

    companion object {
        /** Opens the ad's link in the web page; an ad without a link opens nothing. */
        fun openAd(ad: AdsResponse.Ad) {
            val url = ad.linkUrl
            if (url.isNullOrEmpty()) return
            val bundle = Bundle().apply {
                putString("r_url", url)
                putString("r_title", ad.title)
            }
            JumpUtil.gotoPath("/app/webview", bundle = bundle)
        }
    }
}
