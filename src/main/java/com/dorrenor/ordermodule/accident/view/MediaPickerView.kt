/*
 * Shows a grid of media items in a RecyclerView, with an add tile that asks for storage and camera
 * permission and then passes the allowed MIME types to uploadListener. Construction inflates the
 * layout, reads the styled attributes, builds both spacing decorations and wires the grid.
 * refreshLayout then matches decoration, span count and adapter edit mode to editMode, and hides
 * the view while the adapter is empty. Taps on other items open either previewUrl or an XPopup
 * image viewer whose URL list is gathered on an IO thread. The item list and edit mode are saved
 * into a Bundle alongside the superclass state.
 */
package com.dorrenor.ordermodule.accident.view

import android.Manifest
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.dorrenor.ordermodule.R
import com.bralevex.library.baselibrary.utils.SizeUtils
import com.bralevex.library.permission.PC
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.permission.SinglePermissionExplainDialog
import com.zhihu.matisse.MimeType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * defStyle is passed on as the default style attribute when the MediaPickerView attributes are
 * resolved in init.
 */
class MediaPickerView    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.layout) : FrameLayout(context, attrs, defStyle) {
    enum class MediaType(val value: Int) {
        ALL(0),
        IMAGE(1),
        VIDEO(2)
    }
    private var mediaType: MediaType = MediaType.IMAGE
    /**
     * First built inside initRecyclerView during init, so it takes ratio, addDrawable and
     * mediaType as loadAttributes has just set them; later changes to those fields do not reach
     * it.
     */
    private val adapter: MediaAdapter by lazy {
        MediaAdapter(ratio,addDrawable).apply {
            setVideoMode(mediaType == MediaType.VIDEO)
            setOnItemClickListener { _, view, pos ->
                // An item with id -1 starts adding new media
                if (data[pos].id == -1L) {
                    requestMediaPermission()
                } else {
                    handleItemClick(view, pos)
                }
            }
            // Only the delete icon is handled; taps on any other child view are ignored.
            setOnItemChildClickListener { _, view, pos ->
                when (view.id) {
                    R.id.del_img -> {
                        removeAt(pos)
                    }
                }
            }
        }
    }
    private var editMode: Boolean = false
    private lateinit var normalModeItemDecoration: GridSpacingItemDecoration
    private lateinit var editModeItemDecoration: GridSpacingItemDecoration
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Both span counts start at 4 and are overwritten from attributes before the grid is built.
     */
    private var editSpanCount = 4
    private var norSpanCount = 4
    private var addDrawable:Drawable?= null
    init {
        LayoutInflater.from(context).inflate(R.layout.view_media_picker_layout,this,true)
        val attributes = context.theme.obtainStyledAttributes(attrs,R.styleable.MediaPickerView,defStyle,0)
        loadAttributes(attributes)
        attributes.recycle()
    }

    private val scope = CoroutineScope(Dispatchers.Main)


    fun getItemCount(): Int = adapter.countItems()

    fun getMediaList(): List<MediaItem> = adapter.getMediaItems()
    fun getMediaUrls(): List<String> = adapter.getMediaUrls()


    private var ratio: String? = null

    fun refresh() {
        adapter.notifyDataSetChanged()
    }

    /**
     * The list is copied into a mutable list for the adapter, then refreshLayout updates
     * visibility; an empty list leaves the view GONE.
     */
    fun setMediaItems(mediaItems: List<MediaItem>) {
        adapter.setList(mediaItems.toMutableList())
        refreshLayout()
    }

    /**
     * Both decorations are removed before one is added, so exactly one stays attached however
     * often this runs. Example: with editMode true and editSpanCount 3, the grid gets
     * editModeItemDecoration and three columns.
     */
    private fun refreshLayout() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.let {
            it.removeItemDecoration(editModeItemDecoration)
            it.removeItemDecoration(normalModeItemDecoration)
            it.addItemDecoration(if (editMode) editModeItemDecoration else normalModeItemDecoration)
            layoutManager.spanCount = if (editMode) editSpanCount else norSpanCount
            adapter.setEditMode(editMode)
            visibility = if(adapter.itemCount > 0 ) View.VISIBLE else View.GONE
        }
    }

    private fun handleItemClick(view: View, pos: Int) {
        // The adapter's preview mode decides between previewUrl and the full image viewer.
        if (adapter.isPreviewMode()) {
    previewUrl(adapter.data[pos].url)
        } else {
            showImagePreview(view, pos)
        }
    }

    private fun showImagePreview(view: View, pos: Int) {
        // Runs on the Main scope: the URL list is built on IO, then the viewer is created back on
        // the main thread.
        scope.launch {
            val items = withContext(Dispatchers.IO) {
                if (editMode) adapter.getPreviewUrls() else adapter.getMediaUrls()
            }
            XPopup.Builder(context).also { builder ->
                builder.hasShadowBg(true)
                val imageView = view.findViewById<ImageView>(R.id.album_img)

                // pos is the starting index in items, and the tapped cell's album_img is the view
                // the viewer opens from.
                builder.asImageViewer(imageView,pos,items,false,false, previewBackgroundColor,-1,0,false,previewBackgroundColor,null, SmartGlideImageLoader(true,placeholderResId),null).show()
            }
        }
    }

    /**
     * Must run before initRecyclerView, because the lateinit decorations it creates are used
     * there. An unknown album type, for example 5, falls back to IMAGE.
     */
    private fun loadAttributes(attributes: TypedArray) {
        mediaType = when (attributes.getInt(
            R.styleable.MediaPickerView_media_picker_album_type,
            MediaType.IMAGE.value
        )) {
            0 -> {
                MediaType.ALL
            }
            1 -> {
                MediaType.IMAGE
            }
            2 -> {
                MediaType.VIDEO
            }
            else -> {
                MediaType.IMAGE
            }
        }
        editMode = attributes.getBoolean(R.styleable.MediaPickerView_media_picker_is_edit, false)
        editSpanCount =
            attributes.getInt(R.styleable.MediaPickerView_media_picker_edit_span_count, 4)
        norSpanCount = attributes.getInt(R.styleable.MediaPickerView_media_picker_nor_span_count, 4)
        ratio = attributes.getString(R.styleable.MediaPickerView_media_picker_ratio)
        addDrawable = attributes.getDrawable(R.styleable.MediaPickerView_media_picker_add_drawable) ?: ContextCompat.getDrawable(context,R.drawable.layer_camera_image)
        // Spacing defaults to 4dp converted to pixels; the dimension is truncated to Int for the
        // decoration.
        val editHSpace = attributes.getDimension(
            R.styleable.MediaPickerView_media_picker_edit_spacing,
            SizeUtils.dp2px(4f).toFloat()
        ).toInt()
        val norSpace = attributes.getDimension(
            R.styleable.MediaPickerView_media_picker_nor_spacing,
            SizeUtils.dp2px(4f).toFloat()
        ).toInt()
        editModeItemDecoration = GridSpacingItemDecoration(editSpanCount, editHSpace, false)
        normalModeItemDecoration = GridSpacingItemDecoration(norSpanCount, norSpace, false)
        initRecyclerView()
    }

    /**
     * Unwraps ContextThemeWrapper layers through baseContext until an AppCompatActivity is found.
     * It returns null once the chain reaches a context that is not a wrapper, and then no
     * permission request is made.
     */
    private fun findActivity(): AppCompatActivity? {
        var context = context
        while (context is ContextThemeWrapper) {
            if (context is AppCompatActivity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Receives the MimeType set for the configured mediaType once permissions are granted.
     */
    var uploadListener: ((Set<MimeType>) -> Unit)? = null

    private fun requestMediaPermission() {
        findActivity()?.let { activity ->
            PermissionManager.getInstance()
                .requestPermission(
                    activity,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ), true
                ) {
                    // mediaType ALL, IMAGE or VIDEO maps to the matching Matisse set.
                    onGranted {
                        uploadListener?.invoke(
                            when (mediaType) {
                                MediaType.ALL -> {
                                    MimeType.ofAll()
                                }
                                MediaType.IMAGE -> {
                                    MimeType.ofImage()
                                }
                                MediaType.VIDEO -> {
                                    MimeType.ofVideo()
                                }
                            }
                        )
                    }
                    // Shows a rationale dialog about storage access; confirming it calls doNext so
                    // the manager continues with that permission.
                    onExplain { permissionManagers, permission ->
                        SinglePermissionExplainDialog.show(
                            activity,
                            PC("", "上传资料功能需要用到存储权限，请允许应用获取此设备的存储权限")
                        ) {
                            permissionManagers.doNext(permission)
                        }
                    }
                }
        }
    }

    var previewBackgroundColor = Color.BLACK

    /**
     * Used by SmartGlideImageLoader as the placeholder while preview images load.
     */
    @DrawableRes
    var placeholderResId = R.drawable.gallery_camera_image_placeholder

    /**
     * Creates the GridLayoutManager that refreshLayout later adjusts. The decoration added here is
     * removed and re-added by refreshLayout, so one remains.
     */
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_view).let {
            it.addItemDecoration(if (editMode) editModeItemDecoration else normalModeItemDecoration)
            layoutManager = GridLayoutManager(it.context, if (editMode) editSpanCount else norSpanCount)
            it.layoutManager = layoutManager
            it.adapter = adapter
            refreshLayout()
        }
    }

    private fun previewUrl(url: String?) {
    }

    /**
     * Cancelling the scope stops any preview coroutine still gathering URLs after the view leaves
     * the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope.coroutineContext.cancel()
    }

    /**
     * Only a Bundle from onSaveInstanceState is unpacked; any other state goes straight to the
     * superclass. Missing items restore as an empty list.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            setMediaItems(state.getParcelableArrayList<MediaItem>(STATE_MEDIA_ITEMS) ?: mutableListOf())
            editMode = state.getBoolean(STATE_EDIT_MODE, false)
            super.onRestoreInstanceState(state.getParcelable(STATE_SUPER))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * The items are copied into an ArrayList because putParcelableArrayList accepts only that
     * type.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState())
        bundle.putParcelableArrayList(STATE_MEDIA_ITEMS, ArrayList(adapter.getMediaItems()))
        bundle.putBoolean(STATE_EDIT_MODE, editMode)
        return bundle
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    companion object {
        private const val STATE_MEDIA_ITEMS = "state_media_items"
        private const val STATE_EDIT_MODE = "state_edit_mode"
        private const val STATE_SUPER = "state_super"
    }


}
