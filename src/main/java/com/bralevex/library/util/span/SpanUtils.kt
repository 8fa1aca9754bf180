package com.bralevex.library.util.span

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

/**
 * Builds styled text: each setter styles the text appended last.
 */
class SpanUtils(private val context: Context) {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    /** Size in sp when isSp, else in px. */
    fun setFontSize(size: Int, isSp: Boolean): SpanUtils {
        val px = if (isSp) (size * context.resources.displayMetrics.scaledDensity).toInt() else size
        return span(AbsoluteSizeSpan(px))
    }

    fun setForegroundColor(color: Int): SpanUtils = span(ForegroundColorSpan(color))

    fun setClickSpan(span: ClickableSpan): SpanUtils = span(span)

    fun create(): SpannableStringBuilder = builder

    private fun span(what: Any): SpanUtils {
        builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
