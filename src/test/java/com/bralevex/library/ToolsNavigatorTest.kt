/*
 * Checks how ToolsNavigator.open routes a tool by its app code, under BackendApp. The first code
 * from RouteCodes.web() starts WebViewActivity with the link. The first code from
 * RouteCodes.splashUrl() starts SplashActivity with the link passed unchanged in "r_url". openTool
 * opens the tool from a fresh AppCompatActivity and returns the intent it started.
 */
package com.bralevex.library

import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talrivan.driver.BackendApp
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.SplashActivity
import com.torsavio.module.business.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BackendApp::class)
class ToolsNavigatorTest {

    private fun openTool(appCode: Int, skipId: String) =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().let {
            ToolsNavigator.open(appCode, skipId, it)
            shadowOf(it).nextStartedActivity
        }

    @Test
    fun aWebToolOpensItsLinkInTheWebPage() {
        val intent = openTool(RouteCodes.web().first, "https://tools.test/exam")
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)

        // The test adds the "r_title" extra itself, then checks that the page loads the link into
        // its WebView and shows that title in tv_title.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent.putExtra("r_title", "考试")).setup().get()
        assertEquals("https://tools.test/exam", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals("考试", page.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun anotherCodeGoesThroughTheMessageRouting() {
        val intent = openTool(RouteCodes.splashUrl().first, "lx://mall?lx_router_code=7")
        assertEquals(SplashActivity::class.java.name, intent.component?.className)
        assertEquals("lx://mall?lx_router_code=7", intent.getStringExtra("r_url"))
    }
}
