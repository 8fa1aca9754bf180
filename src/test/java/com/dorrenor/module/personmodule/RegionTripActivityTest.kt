/*
 * Opens the region explanation screen and checks its toolbar title and that the explanation string
 * resource appears as the text of some TextView in its content.
 */
package com.dorrenor.module.personmodule

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RegionTripActivityTest {

    /**
     * Lists a view and all its descendants depth-first, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun showsTheExplanationOfTheRegions() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(RegionTripActivity::class.java, Intent(app, RegionTripActivity::class.java)).setup().get()
        assertEquals("顺路区域说明", activity.mToolbar!!.title)
        val texts = views(activity.findViewById(android.R.id.content)).filterIsInstance<TextView>().map { it.text.toString() }
        // Matches the resource text itself, so a change to its wording does not break the test.
        assertTrue(app.getString(R.string.str_region_trip_explanation) in texts)
    }
}
