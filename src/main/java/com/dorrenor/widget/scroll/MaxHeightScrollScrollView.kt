/*
 * Limits a ScrollView's height to a pixel cap taken from the maxHeight attribute and enforced in
 * onMeasure. After each size change, if the first child is a TextView, the cap is replaced by the
 * height of five of its lines, worked out from its measured height and line count, and a relayout
 * is posted so the new cap takes effect.
 */
package com.dorrenor.widget.scroll

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.widget.ScrollView
import android.widget.TextView
import com.dorrenor.widget.R
import com.bralevex.library.dp2px
import kotlin.math.ceil

/**
 * ScrollView，maxHeight 可由 app:maxHeight 指定，
 * 首个子视图为 TextView 时按其行高重新计算为五行的高度
 */
class MaxHeightScrollScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * Cap in pixels. It stays -1 (uncapped) until the attribute or onSizeChanged sets a positive
     * value.
     */
    var maxHeight = -1
        private set

    init {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollScrollView)
        // getLayoutDimension returns pixels, or the negative match_parent/wrap_content constants,
        // which onMeasure treats as no cap, the same as the -1 default.
        maxHeight = typedArray.getLayoutDimension(R.styleable.MaxHeightScrollScrollView_maxHeight, maxHeight)
        typedArray.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (childCount > 0) {
            val textView = getChildAt(0)
            if (textView is TextView) {
                // 获取TextView的行数
                val lineCount = textView.lineCount
                // Line height comes from a fixed 14dp paint, not from the TextView's own text
                // size.
                val paint = TextPaint().apply { textSize = context.dp2px(14F).toFloat() }
                val fontMetrics: Paint.FontMetrics = paint.fontMetrics
                val lineHeight = ceil(fontMetrics.descent - fontMetrics.ascent).toFloat()
                // 按每行高度（包含行距）计算五行的高度
                val fontHeight = ((textView.measuredHeight - lineCount * lineHeight) / lineCount + lineHeight) * 5
                // Example: measuredHeight 300, 5 lines and lineHeight 50 give ((300 - 250) / 5 +
                // 50) * 5 = 300.
                maxHeight = fontHeight.toInt()
                // The new cap applies from the next measure; a request made during layout is lost.
                post { requestLayout() }
            }
        }
    }

    // Caps the height at maxHeight where the parent would allow more; -1 leaves it uncapped.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        // An UNSPECIFIED spec, or a larger offer (EXACTLY 800 with cap 300), becomes AT_MOST 300,
        // so shorter content still wraps smaller. An EXACTLY spec under the cap is kept.
        if (maxHeight > 0 && (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(heightSpec) > maxHeight)) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
