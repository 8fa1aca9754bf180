/*
 * Hosts VenusWebViewFragment in R.id.container and loads the r_url extra there under the r_title
 * extra, with black and white toolbar colours. When interface_name is given, a
 * VenusJsBridgeHandler of that name is added on the fragment's web view. Back first tries the
 * page's own history, and open builds the intent with a url and title for a caller.
 */
package com.torsavio.module.business.webview

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.webview.R
import com.bralevex.library.webview.VenusWebViewFragment
import com.bralevex.library.webview.bridge.VenusJsBridgeHandler

/**
 * The /app/webview page: r_url shown in VenusWebViewFragment under r_title, with the JS bridge
 * named by interface_name.
 */
@Route(path = "/app/webview")
class WebViewActivity : AppCompatActivity() {

    private lateinit var webViewFragment: VenusWebViewFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.venus_web_view_activity)
        if (savedInstanceState == null) {
            // Only the first creation adds the fragment; after recreation the fragment manager
            // restores it.
            supportFragmentManager.beginTransaction().replace(R.id.container, VenusWebViewFragment.newInstance()).commit()
        }
    }

    /** The fragment's view exists once the activity has started: the page loads here, once. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        webViewFragment = supportFragmentManager.findFragmentById(R.id.container) as VenusWebViewFragment
        // Without a URL the activity finishes and nothing else is set up. webViewFragment is
        // already assigned by then, so onBackPressed can still use it.
        val url = intent.getStringExtra(KEY_URL) ?: return finish()
        webViewFragment.setToolbarColor(Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE)
        intent.getStringExtra(KEY_INTERFACE_NAME)?.let {
            webViewFragment.addBridgeHandler(VenusJsBridgeHandler(this, webViewFragment.webView(), it))
        }
        webViewFragment.loadUrl(url, intent.getStringExtra(KEY_TITLE))
    }

    override fun onBackPressed() {
        // When goBack returns true the activity stays open; otherwise the default back handling
        // runs.
        if (webViewFragment.goBack()) return
        super.onBackPressed()
    }

    companion object {
        const val KEY_URL = "r_url"
        const val KEY_TITLE = "r_title"
        const val KEY_INTERFACE_NAME = "interface_name"

        /** With forResult the page is opened for requestCode's result. */
        fun open(activity: Activity, url: String, title: String?, forResult: Boolean, requestCode: Int) {
            val intent = Intent(activity, WebViewActivity::class.java)
                .putExtra(KEY_URL, url)
                .putExtra(KEY_TITLE, title)
            // requestCode is used only when forResult is true.
            if (forResult) activity.startActivityForResult(intent, requestCode) else activity.startActivity(intent)
        }
    }
}
