// Stand-in for Android-PickerView's WheelView (not served): five rows of an adapter's items around the
// selected one; a drag moves the selection by whole rows, a tap selects the row tapped, and the listener
// is told the new index when the finger lifts.
package com.contrarywind.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import kotlin.math.abs
import kotlin.math.roundToInt

class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var adapter: WheelAdapter<*>? = null
    private var listener: OnItemSelectedListener? = null
    private var cyclic = false
    private var current = 0
    private var downY = 0f
    private val rowHeight = 40 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 16 * resources.displayMetrics.scaledDensity
    }

    fun setCyclic(cyclic: Boolean) {
        this.cyclic = cyclic
    }

    fun setAdapter(adapter: WheelAdapter<*>) {
        this.adapter = adapter
        invalidate()
    }

    fun setCurrentItem(index: Int) {
        current = index
        invalidate()
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    private fun indexAt(offset: Int): Int? {
        val count = adapter?.getItemsCount() ?: 0
        if (count == 0) return null
        val index = current + offset
        return if (cyclic) Math.floorMod(index, count) else index.takeIf { it in 0 until count }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), (rowHeight * 5).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val centre = height / 2f
        paint.color = Color.LTGRAY
        canvas.drawLine(0f, centre - rowHeight / 2, width.toFloat(), centre - rowHeight / 2, paint)
        canvas.drawLine(0f, centre + rowHeight / 2, width.toFloat(), centre + rowHeight / 2, paint)
        for (offset in -2..2) {
            val index = indexAt(offset) ?: continue
            paint.color = if (offset == 0) Color.BLACK else Color.GRAY
            val baseline = centre + offset * rowHeight - (paint.ascent() + paint.descent()) / 2
            canvas.drawText(adapter?.getItem(index).toString(), width / 2f, baseline, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downY = event.y
            MotionEvent.ACTION_UP -> {
                val dragged = downY - event.y
                val rows = if (abs(dragged) > ViewConfiguration.get(context).scaledTouchSlop) dragged / rowHeight
                else (event.y - height / 2f) / rowHeight
                // The selection jumps at once to the rounded row and the listener is told as the
                // finger lifts; the library's WheelView instead scrolls on with fling inertia and
                // reports once the wheel settles.
                val index = indexAt(rows.roundToInt()) ?: indexAt(0)?.let {
                    if (rows > 0) adapter!!.getItemsCount() - 1 else 0
                } ?: return true
                current = index
                invalidate()
                listener?.onItemSelected(index)
            }
        }
        return true
    }
}
