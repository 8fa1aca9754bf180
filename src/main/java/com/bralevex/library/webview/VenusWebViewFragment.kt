/*
 * Shows a VenusWebView under a toolbar with back and close buttons, a title and a load progress
 * bar. onCreateView inflates rootView and wires the buttons and a WebChromeClient, so every public
 * method must be called after that, or the lateinit rootView throws. The host activity calls
 * setToolbarColor and loadUrl, and hands back presses to goBack. A title passed to loadUrl takes
 * priority; otherwise the page's own title is shown when loading completes.
 */
package com.bralevex.library.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.bralevex.library.SystemBarUtils
import com.bralevex.library.webview.bridge.VenusJsBridgeHandler
import com.bralevex.library.webview.view.VenusWebView

@Keep
class VenusWebViewFragment : Fragment() {

    companion object {
        fun newInstance() = VenusWebViewFragment()
    }

    lateinit var rootView: View

    /**
     * Set only by loadUrl with a non-null title; while it stays null, onProgressChanged shows the
     * page title instead.
     */
    private var title: String? = null

    private fun initWebView() {
        // Goes through the activity so the same history-first back handling applies.
        rootView.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            activity?.onBackPressed()
        }

        rootView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            activity?.finish()
        }

        rootView.findViewById<VenusWebView>(R.id.webview).webChromeClient = object : WebChromeClient() {
            override fun getDefaultVideoPoster(): Bitmap {
                var defaultVideoPoster = super.getDefaultVideoPoster()
                // Falls back to a blank 48 by 48 bitmap when the base implementation returns none,
                // since the override's return type is non-null.
                if (defaultVideoPoster == null) {
                    defaultVideoPoster = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
                }
                return defaultVideoPoster

            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Example: at 40 the bar shows 40 and stays visible; at 100 it hides and the title
                // and close button are updated.
                if (newProgress < 100) {
                    rootView.findViewById<ProgressBar>(R.id.webview_progressbar).apply {
                        progress = newProgress
                        visibility = View.VISIBLE
                    }
                } else {
                    rootView.findViewById<ProgressBar>(R.id.webview_progressbar).apply {
                        visibility = View.GONE
                    }
                    if (title == null) {
                        view?.title?.let {
                            rootView.findViewById<TextView>(R.id.tv_title).text = it
                        }
                    }

                    // The close button appears only when there is history to go back through; with
                    // none, back already leaves the page.
                    if (rootView.findViewById<VenusWebView>(R.id.webview).canGoBack()){
                        rootView.findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                    }else{
                        rootView.findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                    }
                }
            }
        }
    }

    fun addBridgeHandler(venusJsBridgeHandler: VenusJsBridgeHandler) {
        rootView.findViewById<VenusWebView>(R.id.webview).addBridgeHandler(venusJsBridgeHandler)
    }

    /**
     * Returns whether it navigated within the WebView, letting the caller fall back to default
     * back behavior on false.
     */
    fun goBack(): Boolean {
        if (rootView.findViewById<VenusWebView>(R.id.webview).canGoBack()) {
            rootView.findViewById<VenusWebView>(R.id.webview).goBack()
            return true
        }

        return false
    }

    fun loadUrl(url: String, title: String? = null) {
        rootView.findViewById<VenusWebView>(R.id.webview).loadUrl(url)
        if (title != null) {
            this.title = title
            rootView.findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.venus_web_view_fragment, container, false)
        initWebView()
        return rootView
    }

    @SuppressLint("NewApi")
    fun setToolbarColor(
        toolbarColor: Int, textColor: Int, menuColor: Int, navigationBarColor: Int
    ) {
        rootView.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(toolbarColor)
        rootView.findViewById<TextView>(R.id.tv_title).setTextColor(textColor)
        rootView.findViewById<ImageView>(R.id.iv_close).setColorFilter(menuColor)
        rootView.findViewById<ImageView>(R.id.iv_back).setColorFilter(menuColor)

        // Needs the fragment to be attached to an activity, otherwise the !! throws.
        SystemBarUtils.setBarColors(activity!!, toolbarColor, navigationBarColor)
    }

    /**
     * Looks the view up in rootView, so it is usable only after onCreateView.
     */
    fun webView(): VenusWebView {
        return rootView.findViewById(R.id.webview)
    }

}
