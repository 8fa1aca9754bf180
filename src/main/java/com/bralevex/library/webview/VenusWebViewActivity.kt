/*
 * Hosts a VenusWebViewFragment and configures it from the launching Intent: toolbar, title, menu
 * and navigation bar colors, then the URL and optional title. The fragment is found or created in
 * onCreate, and the Intent is applied in onStart, once the fragment's view exists. Back presses
 * walk the page history before closing the activity.
 */
package com.bralevex.library.webview

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity

@Keep
class VenusWebViewActivity : AppCompatActivity() {

    private lateinit var venusWebViewFragment: VenusWebViewFragment

    private fun initView(intent: Intent) {
        intent.run {
            val url = getStringExtra(BundleParamsBuilder.URL)
            val title = getStringExtra(BundleParamsBuilder.TITLE)
            val toolbarColor =
                getIntExtra(BundleParamsBuilder.TOOL_BAR_COLOR, Color.BLACK)
            val titleColor = getIntExtra(BundleParamsBuilder.TITLE_COLOR, Color.WHITE)
            val menuColor = getIntExtra(BundleParamsBuilder.MENU_COLOR, Color.WHITE)
            val navigationBarColor =
                getIntExtra(BundleParamsBuilder.NAVIGATION_BAR_COLOR, Color.WHITE)
            setToolbarColor(toolbarColor, titleColor, menuColor, navigationBarColor)
            // Without a URL extra there is nothing to show, so the activity finishes.
            url?.let { url ->
                loadUrl(url, title)
            } ?: finish()
        }
    }

    private fun loadUrl(url: String, title: String? = null) {
        venusWebViewFragment.loadUrl(url, title)
    }

    private fun setToolbarColor(
        toolbarColor: Int, textColor: Int, menuColor: Int, navigationBarColor: Int
    ) {
        venusWebViewFragment.setToolbarColor(toolbarColor, textColor, menuColor, navigationBarColor)
    }

    /**
     * goBack returns true when it consumed the press by navigating back in the page history.
     */
    override fun onBackPressed() {
        if (venusWebViewFragment.goBack()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.venus_web_view_activity)
        // A recreated activity takes back the fragment restored with its saved state.
        venusWebViewFragment = supportFragmentManager.findFragmentById(R.id.container) as? VenusWebViewFragment
            ?: VenusWebViewFragment.newInstance()
        // Only a fresh launch adds the fragment; after recreation the fragment manager has already
        // restored it into the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, venusWebViewFragment)
                .commit()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the activity loads the URL again and reapplies the
        // colors.
        val intent = intent
        initView(intent)
    }
}
