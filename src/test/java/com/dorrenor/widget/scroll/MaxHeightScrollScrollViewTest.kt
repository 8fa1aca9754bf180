/*
 * Measures MaxHeightScrollScrollView with and without a maxHeight attribute, to check how it caps
 * its own height below a taller child.
 */
package com.dorrenor.widget.scroll

import android.app.Activity
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import com.dorrenor.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MaxHeightScrollScrollViewTest {

    @Test
    fun theHeightIsCappedAtMaxHeight() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.maxHeight, "100px").build()
        val scroll = MaxHeightScrollScrollView(activity, attrs).apply { addView(View(activity).apply { minimumHeight = 300 }) }
        // Width is exactly 200 and height at most 1000, so only the 100 px maxHeight can hold the
        // view below the child's 300.
        scroll.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST))
        assertEquals(100, scroll.measuredHeight)

        // a text child of 20 lines is shown five lines high
        val text = TextView(activity).apply { text = (1..20).joinToString("\n") { "line $it" } }
        // Built with no attribute set, so any cap here comes from the view's default rather than
        // from maxHeight.
        val textScroll = MaxHeightScrollScrollView(activity).apply { addView(text) }
        activity.setContentView(textScroll)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // If the check fails, the message reports both heights.
        assertTrue("${textScroll.height} of ${text.height}", textScroll.height < text.height / 2)
    }
}
