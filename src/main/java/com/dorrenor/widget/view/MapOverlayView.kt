/*
 * View that draws a location bitmap at its origin and an overlay bitmap centered horizontally
 * below it, with a 5dp gap. Measuring sizes the view to that content plus padding, and never lets
 * it go smaller than the content. Setting mBitmapOverlayRes decodes a new overlay and triggers a
 * relayout and redraw. Both bitmaps are recycled on detach, and onAttachedToWindow decodes them
 * again when it finds them recycled.
 */
package com.dorrenor.widget.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.dorrenor.widget.R
import com.bralevex.library.dp2px

class MapOverlayView @JvmOverloads constructor(
    mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseSubView(mContext, attrs, defStyleAttr) {

    /**
     * Vertical gap in pixels between the two bitmaps; it is counted in the content height.
     */
    private var spacing = context.dp2px(5f)
    /**
     * Resource id of the overlay image; onAttachedToWindow also uses it to decode the overlay
     * again.
     */
    var mBitmapOverlayRes: Int? = null
        set(value) {
            field = value
            // A null id keeps the previous bitmap; only a non-null id decodes, relayouts and redraws.
            if (field != null) {
                overlayBitmap = BitmapFactory.decodeResource(resources, field!!)
                requestLayout()
                invalidate()
            }

        }
    private var locationBitmap: Bitmap? = null
    private var overlayBitmap: Bitmap? = null
    private var paint: Paint? = null

    private fun getContentWidth(): Int {
        // Only the location bitmap's width counts, so an overlay that is wider than it is not
        // included.
        return (locationBitmap?.width ?: 0) +
                paddingStart + paddingEnd
    }

    private fun getContentHeight(): Int {
        // A 60x80 location bitmap, 15px spacing and a 20px-high overlay with no padding give 115.
        return (locationBitmap?.height ?: 0) + spacing +
                (overlayBitmap?.height ?: 0) + paddingTop + paddingBottom
    }

    private fun initPaint() {
        paint = Paint()
        paint?.isAntiAlias = true
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        // Only an opaque drawable gets RGB_565; any transparency needs the alpha channel of
        // ARGB_8888.
        val config = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(w, h, config)
        val canvas = Canvas(bitmap)
        // The drawable is drawn at its intrinsic size, filling the whole bitmap.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return bitmap
    }
    /**
     * Called from the base constructor; it creates the paint, decodes the location image and
     * renders the overlay drawable into a bitmap.
     */
    override fun initAttrs(context: Context, attrs: AttributeSet?) {
        initPaint()
        locationBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_location_starting_point)
        overlayBitmap = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.shape_blue_location)!!)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        when (widthMode) {
            // AT_MOST uses the content size even when it exceeds the parent's limit.
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> {
                mWidth = getContentWidth().toFloat()
            }
            MeasureSpec.EXACTLY -> {
                // EXACTLY takes the larger of the spec and the content: an exact 50px width with
                // 60px of content gives 60.
                mWidth = Math.max(widthSize, getContentWidth()).toFloat()
            }
        }
        when (heightMode) {
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> {
                mHeight = getContentHeight().toFloat()
            }
            MeasureSpec.EXACTLY -> {
                mHeight = Math.max(heightSize, getContentHeight()).toFloat()
            }
        }
        // These values also update mWidth and mHeight, which onSizeChanged overwrites once the
        // size is known.
        setMeasuredDimension(mWidth.toInt(), mHeight.toInt())
    }

    // The bitmaps recycled at detach are decoded again when the view comes back.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (locationBitmap?.isRecycled == true) {
            initAttrs(context, null)
            mBitmapOverlayRes?.let { overlayBitmap = BitmapFactory.decodeResource(resources, it) }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Recycling frees the pixel memory. The bitmaps must not be drawn again until
        // onAttachedToWindow replaces them.
        locationBitmap?.recycle()
        overlayBitmap?.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        locationBitmap?.let { canvas?.drawBitmap(it, 0f, 0f, paint) }
        // The overlay's x is (location width minus overlay width) divided by 2 in integer math, so
        // 60 and 20 give 20. Its y is the location height plus spacing. Padding is not applied
        // when drawing.
        overlayBitmap?.let { canvas?.drawBitmap(it, ((locationBitmap!!.width - overlayBitmap!!.width) / 2).toFloat(),
            (locationBitmap!!.height + spacing).toFloat(), paint) }
    }
}
