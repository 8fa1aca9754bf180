/*
 * Builds HomeBottomBar from a Robolectric attribute set that supplies middle-button texts for the
 * idle and listening states, and records which of its three callbacks each tap reaches. The tests
 * switch the work status before and after the bar is attached. They then check button visibility,
 * the middle text, touch interception and which taps are reported. The third test checks that text
 * size and colour attributes reach the child views.
 */
package com.dorrenor.widget.view

import android.app.Activity
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.dorrenor.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeBottomBarTest {

    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty list.
     */
    private val clicks = mutableListOf<String>()

    private fun bar(activity: Activity): HomeBottomBar {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.text_middle_idle, "出车")
            .addAttribute(R.attr.text_middle_listening, "听单中")
            .build()
        return HomeBottomBar(activity, attrs).apply {
            mBottomViewListener = object : HomeBottomBar.BottomViewListener {
                override fun onLeftClick() { clicks += "left" }
                override fun onMiddleClick() { clicks += "middle" }
                override fun onRightClick() { clicks += "right" }
            }
        }
    }

    private fun tapAll(bar: HomeBottomBar) {
        // performClick runs a view's click listener whatever its visibility, so the bar's own
        // state decides which taps reach the callbacks.
        listOf(R.id.btn_left, R.id.fl_work_operate, R.id.btn_right).forEach { bar.findViewById<View>(it).performClick() }
    }

    @Test
    fun workStatusSetBeforeAttachSwitchesTheButtons() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bar = bar(activity)
        // MainActivity sets the status from onResume, before the bar is on the window.
        bar.setWorkStatus(true)
        activity.setContentView(bar)
        // Idles the main looper so that work posted on attach, and any animation, finish before
        // the checks.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.btn_right).visibility)
        assertEquals("听单中", bar.findViewById<TextView>(R.id.tv_work_operate).text.toString())
        // While working, the bar does not intercept a down event, so touches reach its children.
        assertFalse(bar.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)))
        tapAll(bar)
        // The middle tap reports nothing while working.
        assertEquals(listOf("left", "right"), clicks)
    }

    @Test
    fun leavingWorkHidesTheStopButtonAfterTheAnimation() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bar = bar(activity)
        activity.setContentView(bar)
        bar.setWorkStatus(true)
        // One second of looper time lets each switch's animation end before the next step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        bar.setWorkStatus(false)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        // The button is invisible rather than gone, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, bar.findViewById<View>(R.id.btn_right).visibility)
        assertEquals("出车", bar.findViewById<TextView>(R.id.tv_work_operate).text.toString())
        tapAll(bar)
        // The tap on the hidden right button reports nothing.
        assertEquals(listOf("left", "middle"), clicks)
    }

    @Test
    fun textSizeAndColorAttributesReachTheButtons() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.textSizeMiddle, "30px")
            .addAttribute(R.attr.textColorLeft, "#ffff0000")
            .build()
        val bar = HomeBottomBar(activity, attrs)

        // A px value sets the raw pixel size, which textSize returns unchanged.
        assertEquals(30f, bar.findViewById<TextView>(R.id.tv_work_operate).textSize)
        assertEquals(Color.RED, bar.findViewById<TextView>(R.id.btn_left).currentTextColor)
        // The right button has no colour attribute, so it keeps white.
        assertEquals(Color.WHITE, bar.findViewById<TextView>(R.id.btn_right).currentTextColor)
    }
}
