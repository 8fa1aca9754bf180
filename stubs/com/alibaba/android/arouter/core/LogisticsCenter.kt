// Stand-in for ARouter's LogisticsCenter: the route table, read from the @Route annotations of the
// activities that the app's manifest declares.
package com.alibaba.android.arouter.core

import android.content.Context
import android.content.pm.PackageManager
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route

object LogisticsCenter {
    private val routes = HashMap<String, Class<*>>()

    fun init(context: Context) {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        synchronized(routes) {
            routes.clear()
            info.activities.orEmpty().forEach { activity ->
                val clazz = try {
                    Class.forName(activity.name)
                } catch (e: ClassNotFoundException) {
                    return@forEach
                }
                clazz.getAnnotation(Route::class.java)?.let { routes[it.path] = clazz }
            }
        }
    }

    /** Fills the postcard's destination; throws when no route matches its path. */
    fun completion(postcard: Postcard) {
        postcard.destination = synchronized(routes) { routes[postcard.path] }
            ?: throw NoRouteFoundException("There is no route matched the path [${postcard.path}]")
    }
}

class NoRouteFoundException(message: String) : RuntimeException(message)
