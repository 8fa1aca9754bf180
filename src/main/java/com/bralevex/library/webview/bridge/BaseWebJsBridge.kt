/*
 * Routes a named call from page script to a method on a newly built handler object, found by
 * reflection. Each call constructs a new instance of the given class from this bridge's activity,
 * web view and bridge name. It then looks the method up on the class's first implemented interface
 * and picks the overload by whether the JSON parameters hold any key. Any failure, including bad
 * JSON or a missing method or constructor, is only printed.
 */
package com.bralevex.library.webview.bridge

import android.app.Activity

import com.bralevex.library.webview.view.VenusWebView

import org.json.JSONObject

open class BaseWebJsBridge(activity: Activity, webView: VenusWebView, bridgeName: String) :
    VenusJsBridgeHandler(activity, webView, bridgeName) {

    fun exeCallHandler(name: String, params: String, clazz: Class<*>) {
        try {
            // Only the first interface the class declares is searched, so the target method must
            // be declared there.
            val inter = clazz.interfaces[0]
            val json = JSONObject(params)
            val bridge =
                clazz.getDeclaredConstructor(Activity::class.java, VenusWebView::class.java, String::class.java)
                    .newInstance(activity, webView, bridgeName)
            if (json.keys().hasNext()) {
                val method = inter.getMethod(name, String::class.java)
                method.invoke(bridge, params)
            } else {
                val method = inter.getMethod(name)
                method.invoke(bridge)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun exeCallHandler(name: String, params: String?, call: String?, clazz: Class<*>) {
        try {
            val inter = clazz.interfaces[0]
            val json = JSONObject(params)
            val bridge = clazz.getDeclaredConstructor(Activity::class.java, VenusWebView::class.java, String::class.java)
                .newInstance(activity, webView, bridgeName)
            // With keys, the (params, callback) overload gets both strings; with an empty object
            // such as "{}", the one-argument overload gets only the callback.
            if (json.keys().hasNext()) {
                val method = inter.getMethod(name, String::class.java, String::class.java)
                method.invoke(bridge, params, call)
            } else {
                val method = inter.getMethod(name, String::class.java)
                method.invoke(bridge, call)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
