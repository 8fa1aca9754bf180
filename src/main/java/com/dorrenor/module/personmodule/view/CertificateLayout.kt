/*
 * Builds a vertical block for one certificate: a title line from photo.title, then a three-column
 * grid of its items' images loaded through GlideProvider. The grid's adapter is filled once in
 * init. setOnItemClickListener forwards taps and returns the layout so calls can be chained.
 */
package com.dorrenor.module.personmodule.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorrenor.module.personmodule.R
import com.dorrenor.widget.glide.GlideProvider
import com.torsavio.module.basecommon.response.driver.DriversPhoto

/**
 * 一种证件：标题及其照片（三列）
 */
class CertificateLayout(context: Context, photo: DriversPhoto.Photo) : LinearLayout(context) {

    private val adapter = object : BaseQuickAdapter<DriversPhoto.Item, BaseViewHolder>(R.layout.item_certificate_photo) {
        override fun convert(holder: BaseViewHolder, item: DriversPhoto.Item) {
            // Only items with a url start an image load.
            item.url?.let { GlideProvider.loadImage(holder.getView<ImageView>(R.id.iv_photo), it) }
        }
    }

    init {
        orientation = VERTICAL
        // These paddings are raw pixels, not dp.
        setPadding(32, 24, 32, 24)
        addView(TextView(context).apply {
            text = photo.title
            setTextColor(ContextCompat.getColor(context, R.color.home_text_black))
        })
        addView(RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 3)
            // The label is needed because inside apply, a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@CertificateLayout.adapter
        })
        // A null item list gives an empty grid; the list is copied into the mutable list that
        // setNewInstance takes.
        adapter.setNewInstance(photo.items.orEmpty().toMutableList())
    }

    fun setOnItemClickListener(listener: (adapter: BaseQuickAdapter<DriversPhoto.Item, *>, view: View, position: Int) -> Unit): CertificateLayout {
        // The caller gets this adapter, typed to DriversPhoto.Item, so it can look up the tapped
        // item by position.
        adapter.setOnItemClickListener { _, view, position -> listener(adapter, view, position) }
        return this
    }
}
