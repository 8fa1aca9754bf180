/*
 * Supplies the adapter library's load-more footer: one layout, and one child view per state, found
 * by id for the library to show or hide.
 */
package com.dorrenor.widget.viewgroup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorrenor.widget.R

/**
 * The lists' footer: loading, more on a tap, the end, or a failure to tap for a retry.
 */
class LoadMoreFooterView : BaseLoadMoreView() {

    /**
     * attachToRoot is false, so the parent only supplies layout params and the list attaches the
     * view.
     */
    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.layout_load_more_footer, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.ll_load_more_loading)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.tv_load_more_complete)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.tv_load_more_end)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.tv_load_more_fail)
}
