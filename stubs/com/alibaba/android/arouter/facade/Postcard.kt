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

    fun with(bundle: Bundle?): Postcard = apply { bundle?.let { extras.putAll(it) } }

    fun withFlags(flag: Int): Postcard = apply { flags = flag }

    fun addFlags(flag: Int): Postcard = apply { flags = flags or flag }

    fun navigation(context: Context? = null, callback: NavigationCallback? = null): Any? =
        ARouter.getInstance().navigation(context, this, callback)
}
