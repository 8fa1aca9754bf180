/*
 * Inflates CustomToolbar with toolbarColorMode set to 1 in its attribute set, and checks that the
 * title and menu texts take the dark colours defined in resources.
 */
package com.dorrenor.widget.toolbar

import android.app.Activity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorrenor.widget.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomToolbarTest {

    @Test
    fun lightModeFromXmlKeepsItsDarkText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.toolbarColorMode, "1").build()
        val toolbar = CustomToolbar(activity, attrs)

        // Colours are compared as resolved ints, so the resource value and the view's current
        // colour must match exactly.
        assertEquals(ContextCompat.getColor(activity, R.color.text_black2), toolbar.findViewById<TextView>(R.id.tv_title).currentTextColor)
        assertEquals(ContextCompat.getColor(activity, R.color.text_indigo2), toolbar.findViewById<TextView>(R.id.tv_menu).currentTextColor)
    }
}
