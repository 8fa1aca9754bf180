/*
 * Implements a slide-to-confirm control. A full-width slider, inflated into this frame, is dragged
 * right through a ViewDragHelper while onDraw paints a gradient over the strip it uncovers. The
 * helper's callback clamps the slider between 0 and the measured width, and on release settles it
 * at the right edge or back at 0, animating through computeScroll. onLayout keeps the slider's
 * current offset, and slideCompleted blocks dragging until resetSlide clears it.
 */
package com.dorrenor.widget.slide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dorrenor.widget.R
import androidx.core.math.MathUtils
import androidx.customview.widget.ViewDragHelper

/**
 * 向右滑动确认的控件，滑过阈值后回调 onSlideComplete
 */
class SlideRightView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // 滑动阈值比例
    private var thresholdRatio = 0.7f

    // 渐变颜色（滑过区域）
    private var slideStartColor = Color.parseColor("#00FFFFFF")
    private var slideEndColor = Color.parseColor("#96FFFFFF")

    // 滑动文字
    private var slideText = "滑动以确认"

    // 滑动图标
    private var slideIcon: Drawable? = null

    // 主视图的引用
    private lateinit var slideContentView: View
    private lateinit var slideTextView: TextView
    private lateinit var rightTextView: TextView
    private lateinit var iconView: ImageView

    private var viewWidth = 0
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1.0f, SlideDragCallback())
    var onSlideComplete: (() -> Unit)? = null
    private var slideCompleted = false

    init {
        // 获取自定义属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideRightView)
        thresholdRatio = typedArray.getFloat(R.styleable.SlideRightView_thresholdRatio, 0.7f)
        slideStartColor = typedArray.getColor(R.styleable.SlideRightView_slideStartColor, slideStartColor)
        slideEndColor = typedArray.getColor(R.styleable.SlideRightView_slideEndColor, slideEndColor)
        slideText = typedArray.getString(R.styleable.SlideRightView_slideText) ?: slideText
        slideIcon = typedArray.getDrawable(R.styleable.SlideRightView_slideIcon)
        typedArray.recycle()
        // A FrameLayout without a background skips onDraw, which draws the slide gradient.
        setWillNotDraw(false)
        initViews()
    }

    private fun initViews() {
        // 滑块容器
        val itemView = inflate(context, R.layout.slide_right_child, this)
        slideContentView = itemView.findViewById(R.id.slideContent)
        slideTextView = itemView.findViewById(R.id.tvSlideText)
        rightTextView = itemView.findViewById(R.id.tvRight)
        iconView = itemView.findViewById(R.id.ivSlideIcon)
        // 初始化内容
        slideTextView.text = slideText
        iconView.setImageDrawable(slideIcon)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This is both the slider width and the drag range. At left 0 the slider covers the
        // control, and at left viewWidth it sits fully past the right edge.
        viewWidth = measuredWidth
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // A relayout keeps the slider where it was dragged or settled, so a completed slide stays
        // at the right edge until resetSlide.
        val slideLeft = slideContentView.left
        super.onLayout(changed, l, t, r, b)
        // 布局滑块内容
        slideContentView.layout(slideLeft, 0, slideLeft + viewWidth, measuredHeight)
    }

    override fun computeScroll() {
        // Advances animations started by smoothSlideViewTo or settleCapturedViewAt. invalidate
        // schedules the next call until settling ends.
        if (dragHelper.continueSettling(true)) {
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        drawSlideBackground(canvas)
        super.onDraw(canvas)
    }

    // 自定义渐变背景
    private fun drawSlideBackground(canvas: Canvas) {
        // The gradient fills the uncovered strip from 0 to the slider's left edge. At 0 the rect
        // is empty.
        val slideOffset = slideContentView.left.toFloat()
        val paint = Paint().apply {
            shader = LinearGradient(
                0F, 0F, slideOffset, 0F, slideStartColor, slideEndColor, Shader.TileMode.MIRROR
            )
        }

        canvas.drawRect(0F, 0F, slideOffset, height.toFloat(), paint)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 未完成滑动时交给dragHelper处理
        if (!slideCompleted) {
            dragHelper.processTouchEvent(event)
        }
        // Always consumes the event so the gesture keeps reaching this view, even while a
        // completed slide ignores it.
        return true
    }

    // 设置滑动文字并重置滑块
    fun setContentText(text: String?) {
        text?.let { slideTextView.text = it }
        // Resets even when text is null, which keeps the old text.
        resetSlide()
    }

    // 设置右侧文字，为空时隐藏
    fun setRightText(txt: CharSequence?) {
        if (!TextUtils.isEmpty(txt)) {
            rightTextView.text = txt
            rightTextView.visibility = View.VISIBLE
        } else {
            rightTextView.text = ""
            rightTextView.visibility = View.GONE
        }
    }

    // 重置滑动状态
    fun resetSlide() {
        slideCompleted = false
        // 滑块滑回起点
        dragHelper.smoothSlideViewTo(slideContentView, 0, 0)
        // Starts the computeScroll loop that animates the slider back to 0.
        invalidate()
    }

    // 清除右侧文字
    fun clearRightText() {
        setRightText("")
    }

    private inner class SlideDragCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Only the inflated slideContent view is ever captured.
            return child == slideContentView
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return MathUtils.clamp(left, 0, viewWidth)
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            invalidate() // 触发重绘
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // Example: width 1000 and ratio 0.7 give 700. A release at 701 settles at 1000 and
            // completes; a release at 700 or less returns to 0.
            val threshold = (viewWidth * thresholdRatio).toInt()
            if (releasedChild.left > threshold) {
                // 滑过阈值，滑动到右侧
                dragHelper.settleCapturedViewAt(viewWidth, 0)
                slideCompleted = true
                // Fires as settling starts, before the slider reaches the edge. The flag set just
                // before this keeps later touches from dragging it.
                onSlideComplete?.invoke()
            } else {
                // 滑到左侧
                dragHelper.settleCapturedViewAt(0, 0)
            }
            invalidate()
        }
    }
}
