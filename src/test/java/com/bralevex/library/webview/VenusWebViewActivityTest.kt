/*
 * Checks under Robolectric that the web view screen, started with a URL and a title in its intent,
 * still shows that title after the activity is recreated.
 */
package com.bralevex.library.webview

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VenusWebViewActivityTest {

    @Test
    fun aRecreatedScreenShowsItsPageAgain() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VenusWebViewActivity::class.java)
            .putExtra(BundleParamsBuilder.URL, "https://example.com/").putExtra(BundleParamsBuilder.TITLE, "活动")
        val controller = Robolectric.buildActivity(VenusWebViewActivity::class.java, intent).setup()
        // recreate() destroys the activity and builds a new one from the same intent and saved
        // state, so get() then returns the new instance.
        controller.recreate()
        assertEquals("活动", controller.get().findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
