/*
 * Draws a vertical three-step progress track: three status icons at the top, middle and bottom of
 * the view, joined by four line segments down its horizontal center. setStatus picks an icon
 * bitmap and a line color for each step from STATUS, then posts a redraw. Until it is called,
 * every step shows the unknow icon and the lines fall back to unknownColor. onMeasure derives a
 * default size from the current icons, and onDraw splits the free height into four equal gaps, two
 * above and two below the middle icon.
 */
package com.dorrenor.module.personmodule.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.torsavio.module.basecommon.extens.dpToPx
import com.dorrenor.module.personmodule.R

class WithdrawStatusView : View {

    private val unitSize = 20F.dpToPx()
    private val lineWidth = 1.5F.dpToPx()
    private var paint: Paint? = null
    private var context: Context? = null
    /**
     * Per-step line colors. They stay null until setStatus runs, and in that case onDraw uses
     * unknownColor.
     */
    private var firstColor: Int? = null
    private var secondColor: Int? = null
    private var thirdColor: Int? = null
    private var unknownColor: Int? = null
    private var doneColor: Int? = null
    private var failColor: Int? = null
    /**
     * Current step icons, replaced by setStatus. onMeasure and onDraw dereference them with !!, so
     * they must stay non-null from init onward.
     */
    private var firstIcon: Bitmap? = null
    private var secondIcon: Bitmap? = null
    private var thirdIcon: Bitmap? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    /**
     * Both constructors run this, so icons and colors are ready before the first measure or draw.
     * All three icons begin as the unknow drawable.
     */
    private fun init(context: Context) {
        paint = Paint()
        this.context = context
        firstIcon = BitmapFactory.decodeResource(
            this.context!!.resources,
            com.dorrenor.module.personmodule.R.drawable.withdraw_status_unknow
        )
        secondIcon = BitmapFactory.decodeResource(
            this.context!!.resources,
            com.dorrenor.module.personmodule.R.drawable.withdraw_status_unknow
        )
        thirdIcon = BitmapFactory.decodeResource(
            this.context!!.resources,
            com.dorrenor.module.personmodule.R.drawable.withdraw_status_unknow
        )
        unknownColor = ContextCompat.getColor(context, com.dorrenor.module.personmodule.R.color.color_divider2)
        doneColor = ContextCompat.getColor(context, R.color.color_withdraw_done)
        failColor = ContextCompat.getColor(context, R.color.color_withdraw_fail)
    }

    /**
     * 设置视图的高度
     *
     * @param heightMeasureSpec heightMeasureSpec
     * @return view的高度
     */
    private fun measureHeight(defaultHeight: Int, heightMeasureSpec: Int): Int {
        var result = defaultHeight
        val specMode = MeasureSpec.getMode(heightMeasureSpec)
        val specSize = MeasureSpec.getSize(heightMeasureSpec)

        // When the parent does not fix the height, the stacked icon heights are extended by
        // vertical padding and four unitSize gaps (4 × 20dp), one for each connecting line. The
        // spec size is not consulted in these modes. EXACTLY uses the parent's size as is.
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED) {
            result += paddingTop.plus(paddingBottom).plus(unitSize * 4) + 0
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        }
        return result
    }

    /**
     * 设置视图的宽度
     *
     * @param widthMeasureSpec widthMeasureSpec
     * @return view的宽度
     */
    private fun measureWidth(defaultWidth: Int, widthMeasureSpec: Int): Int {
        var result = defaultWidth
        val specMode = MeasureSpec.getMode(widthMeasureSpec)
        val specSize = MeasureSpec.getSize(widthMeasureSpec)

        // Width follows the same rule, except that nothing but horizontal padding is added.
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED) {
            result += paddingLeft + paddingRight + 0
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        }
        return result
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The default width is the widest icon and the default height is the three icon heights
        // stacked with no gap. Both reflect whichever bitmaps setStatus last assigned.
        val defaultWidth = kotlin.math.max(
            firstIcon!!.width,
            secondIcon!!.width
        )
            .coerceAtLeast(thirdIcon!!.width)
        val defaultHeight = firstIcon!!.height + secondIcon!!.height + thirdIcon!!.height
        val measuredWidth = measureWidth(defaultWidth, widthMeasureSpec)
        val measuredHeight = measureHeight(defaultHeight, heightMeasureSpec)

        setMeasuredDimension(measuredWidth, measuredHeight)

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val measuredWidth = measuredWidth
        val measuredHeight = measuredHeight

        // Icons are drawn at x = 0, so they line up with the center line when an icon is as wide
        // as the view. The first icon sits at the top, the second is centered vertically, and the
        // third rests on the bottom edge.
        canvas.drawBitmap(firstIcon!!, 0F, 0F, paint)
        canvas.drawBitmap(secondIcon!!, 0F, (measuredHeight / 2).toFloat() - secondIcon!!.height.toFloat() / 2, paint)
        canvas.drawBitmap(
            thirdIcon!!,
            0F,
            (measuredHeight.toFloat()).minus(thirdIcon!!.height),
            paint
        )


        // The space left after the three icons is cut into four equal gaps with integer division.
        // Example: a height of 300 with 40 px icons gives (300 − 120) / 4 = 45. The segments then
        // span 40–85 and 85–130 above the middle icon at 130–170, then 170–215 and 215–260 above
        // the bottom icon at 260.
        val first2secondOffset =
            (measuredHeight - firstIcon!!.height - secondIcon!!.height - thirdIcon!!.height) / 4

        val first2ThirdOffset = firstIcon!!.height + first2secondOffset
        val thrid2secondOffset = first2ThirdOffset + first2secondOffset + secondIcon!!.height
        val secondEnd = thrid2secondOffset + first2secondOffset

        // Subtracting half the stroke width moves the line slightly left of the exact center.
        val centerX = measuredWidth.div(2).minus(lineWidth / 2)
        paint?.strokeWidth = lineWidth.toFloat()
        // The first two segments both run from the first icon to the second, so both take
        // firstColor. The third and fourth take secondColor and thirdColor.
        paint?.color = this.firstColor ?: this.unknownColor!!
        canvas.drawLine(
            centerX.toFloat(),
            firstIcon!!.height.toFloat(),
            centerX.toFloat(),
            firstIcon!!.height.toFloat() + first2secondOffset,
            paint!!
        )
        paint?.color = this.firstColor ?: this.unknownColor!!
        canvas.drawLine(
            centerX.toFloat(),
            first2ThirdOffset.toFloat(),
            centerX.toFloat(),
            first2ThirdOffset.toFloat() + first2secondOffset,
            paint!!
        )
        paint?.color = this.secondColor ?: this.unknownColor!!
        canvas.drawLine(
            centerX.toFloat(),
            thrid2secondOffset.toFloat(),
            centerX.toFloat(),
            thrid2secondOffset.toFloat() + first2secondOffset,
            paint!!
        )
        paint?.color = this.thirdColor ?: this.unknownColor!!
        canvas.drawLine(
            centerX.toFloat(),
            secondEnd.toFloat(),
            centerX.toFloat(),
            secondEnd + first2secondOffset.toFloat(),
            paint!!
        )
    }

    /**
     * setStatus maps each value to an icon and a line color: unknow to the unknow drawable and
     * unknownColor, error to the error drawable and failColor, successed to the ok drawable and
     * doneColor.
     */
    enum class STATUS {
        unknow,
        successed,
        error
    }

    /**
     * Every call decodes a fresh bitmap for each of the three steps and overwrites each step's
     * color.
     */
    fun setStatus(status1: STATUS, status2: STATUS, status3: STATUS) {
        when (status1) {
            STATUS.unknow -> {
                this.firstIcon = BitmapFactory.decodeResource(
                    this.context!!.resources,
                    com.dorrenor.module.personmodule.R.drawable.withdraw_status_unknow
                )
                this.firstColor = this.unknownColor
            }
            STATUS.error -> {
                this.firstIcon = BitmapFactory.decodeResource(
                    this.context!!.resources,
                    com.dorrenor.module.personmodule.R.drawable.withdraw_status_error
                )
                this.firstColor = this.failColor
            }
            STATUS.successed -> {
                this.firstIcon = BitmapFactory.decodeResource(
                    this.context!!.resources,
                    com.dorrenor.module.personmodule.R.drawable.withdraw_status_ok
                )
                this.firstColor = this.doneColor
            }
        }
        when (status2) {
            STATUS.unknow -> {
                this.secondIcon = BitmapFactory.decodeResource(
                    this.context!!.resources,
                    com.dorrenor.module.personmodule.R.drawable.withdraw_status_unknow
                )
                this.secondColor = this.unknownColor
            }
            STATUS.error -> {
                this.secondIcon = BitmapFactory.decodeResource(
                    this.context!!.resources,
                    com.dorrenor.module.personmodule.R.drawable.withdraw_status_error
                )
                this.secondColor = this.failColor
            }
            STATUS.successed -> {
                this.secondIcon = BitmapFactory.decodeResource(
                    this.context!!.resources,
                    com.dorrenor.module.personmodule.R.drawable.withdraw_status_ok
                )
                this.secondColor = this.doneColor
            }
        }
        when (status3) {
            STATUS.unknow -> {
                this.thirdIcon = BitmapFactory.decodeResource(
                    this.context!!.resources,
                    com.dorrenor.module.personmodule.R.drawable.withdraw_status_unknow
                )
                this.thirdColor = this.unknownColor
            }
            STATUS.error -> {
                this.thirdIcon = BitmapFactory.decodeResource(
                    this.context!!.resources,
                    com.dorrenor.module.personmodule.R.drawable.withdraw_status_error
                )
                this.thirdColor = this.failColor
            }
            STATUS.successed -> {
                this.thirdIcon = BitmapFactory.decodeResource(
                    this.context!!.resources,
                    com.dorrenor.module.personmodule.R.drawable.withdraw_status_ok
                )
                this.thirdColor = this.doneColor
            }
        }
        // postInvalidate only schedules onDraw, and it can be called off the main thread. The view
        // keeps its last measured size, so if the new bitmaps differ in size from the earlier
        // ones, the layout does not change until a later measure pass.
        postInvalidate()
    }

}
