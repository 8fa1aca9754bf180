// Stand-in for ARouter's launcher: builds postcards and starts the activity of a route.
package com.alibaba.android.arouter.launcher

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.core.NoRouteFoundException
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback

class ARouter private constructor() {

    fun build(path: String) = Postcard(path)

    /**
     * Unlike ARouter, this stub runs no interceptors, so onInterrupt is never called. It also
     * shows the no-route toast regardless of debug mode.
     */
    fun navigation(context: Context?, postcard: Postcard, callback: NavigationCallback?): Any? {
        val current = context ?: application
        try {
            LogisticsCenter.completion(postcard)
        } catch (e: NoRouteFoundException) {
            Log.w(TAG, e.message.toString())
            Toast.makeText(current, "There's no route matched!\n Path = [${postcard.path}]", Toast.LENGTH_LONG).show()
            callback?.onLost(postcard)
            return null
        }
        callback?.onFound(postcard)
        val intent = Intent(current, postcard.destination).putExtras(postcard.extras)
        intent.flags = postcard.flags
        if (current !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        current.startActivity(intent)
        callback?.onArrival(postcard)
        return null
    }

    companion object {
        private const val TAG = "ARouter::"
        private val instance = ARouter()
        private lateinit var application: Application

        @JvmStatic
        fun init(application: Application) {
            this.application = application
            LogisticsCenter.init(application)
        }

        @JvmStatic
        fun getInstance() = instance
    }
}
