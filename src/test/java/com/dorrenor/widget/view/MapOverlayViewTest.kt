/*
 * Attaches, detaches and reattaches MapOverlayView, then draws it into a 200 by 200 bitmap with
 * native graphics. The test passes as long as drawing throws nothing.
 */
package com.dorrenor.widget.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.FrameLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapOverlayViewTest {

    @Test
    fun aViewAttachedAgainStillDraws() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        val overlay = MapOverlayView(activity)
        activity.setContentView(root)
        root.addView(overlay)
        root.removeView(overlay)
        // Reattaching runs the attach path a second time, after the detach.
        root.addView(overlay)

        overlay.draw(Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)))
    }
}
