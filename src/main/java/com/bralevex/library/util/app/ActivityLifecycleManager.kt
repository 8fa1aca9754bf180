package com.bralevex.library.util.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Stack

/**
 * Keeps the stack of live activities and whether the app is in the foreground, fed by the
 * lifecycle callbacks registered at start.
 */
object ActivityLifecycleManager : Application.ActivityLifecycleCallbacks {
    /** Live activities, the newest on top. */
    @JvmField
    val activityStack = Stack<Activity>()
    private var resumedActivity: Activity? = null
    private var startedCount = 0

    /** A new process starts with no activities. */
    fun register(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
        activityStack.clear()
        resumedActivity = null
        startedCount = 0
        application.registerActivityLifecycleCallbacks(this)
    }

    @JvmStatic
    fun getActivityStack(): Stack<Activity> = activityStack

    /** The resumed activity, or null while none is (the app in the background). */
    fun getForegroundActivity(): Activity? = resumedActivity

    /** The newest live activity, also while the app is in the background (the floating window's taps). */
    fun currentActivity(): Activity? = activityStack.lastOrNull()

    fun isForeground(): Boolean = startedCount > 0

    fun clearStackExcept(keep: List<Class<*>>) {
        finishWhere { it.javaClass !in keep }
    }

    fun clearStackExceptStr(keepSimpleNames: List<String>) {
        finishWhere { it.javaClass.simpleName !in keepSimpleNames }
    }

    private fun finishWhere(predicate: (Activity) -> Boolean) {
        activityStack.filter(predicate).forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityStack.push(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumedActivity === activity) resumedActivity = null
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        activityStack.remove(activity)
        if (resumedActivity === activity) resumedActivity = null
    }
}
