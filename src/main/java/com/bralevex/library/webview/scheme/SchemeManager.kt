package com.bralevex.library.webview.scheme

/**
 * The scheme and host of the app's own links inside web pages.
 */
object SchemeManager {
    var scheme: String = ""
    var host: String = ""
}
