package com.bralevex.library.webview.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bralevex.library.webview.bridge.VenusJsBridgeHandler

/**
 * The app's WebView: pages open inside it, with JavaScript and the bridges added by name.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class VenusWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }

    fun addBridgeHandler(handler: VenusJsBridgeHandler) {
        addJavascriptInterface(handler, handler.bridgeName)
    }
}
