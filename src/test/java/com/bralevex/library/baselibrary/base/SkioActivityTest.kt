/*
 * Checks the onCreate sequence of SkioActivity through the Screen subclass. It builds the toolbar
 * from getBarTitle, getNavigationIcon and getNavigationListener. It then calls dealIntent,
 * initView, initData and registerListener in that order, and each call is recorded in calls.
 * BarlessScreen returns null from getToolbar, and the test checks that no toolbar views are added
 * while all four steps still run.
 */
package com.bralevex.library.baselibrary.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorrenor.widget.R
import com.dorrenor.widget.toolbar.CustomToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkioActivityTest {

    open class Screen : SkioActivity() {
        val calls = mutableListOf<String>()
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate, so it is already in force when the base
            // class inflates the toolbar and the content.
            setTheme(com.talrivan.driver.R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
        override fun getLayoutId() = R.layout.slide_right_child
        override fun getBarTitle(): String = "账单"
        override fun getNavigationIcon(): Int? = R.drawable.shape_red_tip
        override fun getNavigationListener(): (() -> Unit)? = { calls += "back" }
        override fun dealIntent(intent: Intent) { calls += "dealIntent" }
        override fun initView() { calls += "initView" }
        override fun initData(savedInstanceState: Bundle?) { calls += "initData" }
        override fun registerListener() { calls += "registerListener" }
    }

    class BarlessScreen : Screen() {
        override fun getToolbar(): CustomToolbar? = null
    }

    @Test
    fun onCreateBuildsTheToolbarThenRunsTheStepsInOrder() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()

        assertEquals(listOf("dealIntent", "initView", "initData", "registerListener"), screen.calls)
        val toolbar = screen.mToolbar!!
        assertEquals("账单", toolbar.findViewById<TextView>(R.id.tv_title).text.toString())
        val navigation = toolbar.findViewById<ImageView>(R.id.iv_navigation_icon)
        // Compares the resource id the navigation drawable was created from, because drawables
        // themselves cannot be compared by equality.
        assertEquals(R.drawable.shape_red_tip, shadowOfImage(navigation))
        navigation.performClick()
        assertEquals("back", screen.calls.last())
        // The content layout from getLayoutId is attached and visible beneath the toolbar.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.slideContent).visibility)
    }

    @Test
    fun aScreenWithoutToolbarShowsOnlyItsContent() {
        val screen = Robolectric.buildActivity(BarlessScreen::class.java).setup().get()

        assertNull(screen.mToolbar)
        // No toolbar title view exists anywhere in the view tree.
        assertNull(screen.findViewById<View>(R.id.tv_title))
        assertEquals(listOf("dealIntent", "initView", "initData", "registerListener"), screen.calls)
    }

    private fun shadowOfImage(view: ImageView): Int =
        org.robolectric.Shadows.shadowOf(view.drawable).createdFromResId
}
