// Stand-in for ARouter's Postcard: a route path with the extras and flags of one navigation.
package com.alibaba.android.arouter.facade

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter

class Postcard(val path: String) {
    lateinit var destination: Class<*>
    var extras = Bundle()
        private set
    var flags = 0
        private set

    /**
     * Merges the bundle into the extras, whereas ARouter's Postcard replaces its bundle with any
     * non-null one.
     */
    fun with(bundle: Bundle?): Postcard = apply { bundle?.let { extras.putAll(it) } }

    fun withString(key: String, value: String?): Postcard = apply { extras.putString(key, value) }

    fun withBoolean(key: String, value: Boolean): Postcard = apply { extras.putBoolean(key, value) }

    fun withLong(key: String, value: Long): Postcard = apply { extras.putLong(key, value) }

    fun withFlags(flag: Int): Postcard = apply { flags = flag }

    fun addFlags(flag: Int): Postcard = apply { flags = flags or flag }

    fun navigation(context: Context? = null, callback: NavigationCallback? = null): Any? =
        ARouter.getInstance().navigation(context, this, callback)
}
