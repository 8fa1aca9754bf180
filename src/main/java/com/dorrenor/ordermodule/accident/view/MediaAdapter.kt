/*
 * Backs a media picker grid of MediaItem. setEditMode keeps a single trailing add cell (id -1), so
 * getMediaItems and the lists built from it filter that id out. convert sizes each cell by ratio
 * and decodes the item's file into a downsampled bitmap, with a placeholder as fallback. The
 * delete button is a child click view for the caller to handle.
 */
package com.dorrenor.ordermodule.accident.view

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorrenor.ordermodule.R
import java.io.File

/**
 * The media grid: each item's image in cells of [ratio] (width:height, default square); in edit mode
 * every item has a delete button and the "add" cell (id -1, [addDrawable]) comes last.
 */
class MediaAdapter(private val ratio: String?, private val addDrawable: Drawable?) :
    BaseQuickAdapter<MediaItem, BaseViewHolder>(R.layout.item_media_picker) {
    private var videoMode = false
    private var editMode = false

    init {
        // Registers del_img so taps on it reach the child click listener instead of the item
        // click.
        addChildClickViewIds(R.id.del_img)
    }

    fun setVideoMode(videoMode: Boolean) {
        this.videoMode = videoMode
    }

    fun isPreviewMode(): Boolean = videoMode

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        // Dropping any add cell before adding one keeps exactly one at the end, even if edit mode
        // is set twice.
        data.removeAll { it.id == ADD_ID }
        if (editMode) data.add(DefaultMediaItem(id = ADD_ID))
        notifyDataSetChanged()
    }

    fun getMediaItems(): List<MediaItem> = data.filter { it.id != ADD_ID }

    fun countItems(): Int = getMediaItems().size

    /**
     * Prefers the url and falls back to the path, giving an empty string if both are null;
     * getPreviewUrls prefers the path instead.
     */
    fun getMediaUrls(): List<String> = getMediaItems().map { it.url ?: it.path.orEmpty() }

    fun getPreviewUrls(): List<Any> = getMediaItems().map { it.path ?: it.url.orEmpty() }

    override fun convert(holder: BaseViewHolder, item: MediaItem) {
        val image = holder.getView<ImageView>(R.id.album_img)
        (image.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = ratio ?: "1:1"
        if (item.id == ADD_ID) {
            image.setImageDrawable(addDrawable)
        } else {
            // A file that is no image (a video) shows the placeholder.
            val bitmap = runCatching {
                // inSampleSize 4 decodes a quarter of the width and height. A url that is not a
                // readable local file throws here and ends up with the placeholder.
                File(item.path ?: item.url.orEmpty()).inputStream().use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = 4 }) }
            }.getOrNull()
            if (bitmap != null) image.setImageBitmap(bitmap) else image.setImageResource(R.drawable.gallery_camera_image_placeholder)
        }
        // The delete button is hidden outside edit mode and on the add cell.
        holder.setGone(R.id.del_img, !editMode || item.id == ADD_ID)
    }

    private companion object {
        const val ADD_ID = -1L
    }
}
