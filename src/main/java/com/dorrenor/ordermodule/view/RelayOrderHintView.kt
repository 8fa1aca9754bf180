package com.dorrenor.ordermodule.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.presenter.operate.RelayOrderViewControl

/**
 * The relay-order strip on the order map: the seconds left on the left, a cancel button on the
 * right. Hidden until a relay countdown starts.
 */
class RelayOrderHintView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs), RelayOrderViewControl.RelayOrderView {

    private val countdownView: TextView
    private val cancelView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val density = resources.displayMetrics.density
        val padding = (12 * density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        setBackgroundColor(ContextCompat.getColor(context, R.color.order_map_relay_bg))
        countdownView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(ContextCompat.getColor(context, R.color.order_map_relay_text))
        }
        cancelView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(ContextCompat.getColor(context, R.color.order_map_relay_text))
            setBackgroundColor(ContextCompat.getColor(context, R.color.order_map_relay_cancel_bg))
            setPadding(padding, padding / 3, padding, padding / 3)
            text = context.getString(R.string.str_relay_order_cancel)
        }
        addView(countdownView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(cancelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        visibility = GONE
    }

    override fun setCountdownText(countdown: Long) {
        countdownView.text = context.getString(R.string.str_relay_order_countdown, countdown)
    }

    override fun setOnClickCancel(listener: () -> Unit) {
        cancelView.setOnClickListener { listener() }
    }

    override fun visibility(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }
}
