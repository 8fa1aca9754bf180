/*
 * Drags SlideRightView across its full width with synthetic touch events. The test then checks the
 * completion callback, the content's position after a relayout, and the drawn pixels. Native
 * graphics mode makes drawing into the bitmap produce real pixel values.
 */
package com.dorrenor.widget.slide

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.dorrenor.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SlideRightViewTest {

    @Test
    fun aCompletedSlideStaysAtTheRightOverARelayoutAndTheSlidAreaIsDrawn() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val slide = SlideRightView(activity)
        // 300 by 100 px, so touches at y 50 run through its middle.
        val root = FrameLayout(activity).apply { addView(slide, 300, 100) }
        activity.setContentView(root)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        var completed = 0
        slide.onSlideComplete = { completed++ }
        // Down at x 10, moves to 150 and then 290, up at 290: a drag to within 10 px of the right
        // edge.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 290f, MotionEvent.ACTION_UP to 290f)
            .forEach { (action, x) -> slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50f, 0)) }
        // the order screen shows the price once the step is done
        slide.setRightText("12.00")
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

        assertEquals(1, completed)
        // After the text change has relaid the view, the content still sits at least 280 px from
        // the left.
        assertTrue(slide.findViewById<View>(R.id.slideContent).left >= 280)
        val bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A pixel at x 200, inside the slid area, that is not fully transparent shows the area was
        // drawn.
        assertTrue(Color.alpha(bitmap.getPixel(200, 50)) > 0)
    }
}
