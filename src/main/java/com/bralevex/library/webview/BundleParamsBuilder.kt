/*
 * Collects web page parameters into a Bundle through chained calls, skipping null values so the
 * reading side falls back to its own defaults.
 */
package com.bralevex.library.webview

import android.os.Bundle

/**
 * Bundle生成器（目的是方便我们填充网页页面的参数）
 */
class BundleParamsBuilder {
    private val mBundle = Bundle()

    /**
     * 添加字符串参数
     */
    fun putString(key: String, value: String?): BundleParamsBuilder {
        // Example: putInt(TOOL_BAR_COLOR, null) leaves the key out, and VenusWebViewActivity then
        // uses Color.BLACK.
        if (value != null) {
            mBundle.putString(key, value)
        }
        return this
    }

    /**
     * 添加整数参数
     */
    fun putInt(key: String, value: Int?): BundleParamsBuilder {
        if (value != null) {
            mBundle.putInt(key, value)
        }
        return this
    }

    /**
     * 生成Bundle
     */
    fun build(): Bundle {
        // Returns the same Bundle every time, so puts made after build still change it.
        return mBundle
    }

    /**
     * 参数名定义
     */
    companion object {
        const val URL = "url"
        const val TITLE = "title"
        const val MESSAGE_NO = "messageNo"
        const val INTERFACE_NAME = "interfaceName"
        const val DATA = "data"
        const val TOOL_BAR_COLOR = "toolbarColor"
        const val MENU_COLOR = "menuColor"
        const val TITLE_COLOR = "titleColor"
        const val NAVIGATION_BAR_COLOR = "navigationBarColor"
    }
}
