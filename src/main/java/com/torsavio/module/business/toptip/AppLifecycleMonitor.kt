/*
 * Counts started activities to tell when the whole app leaves or returns to the foreground, and
 * posts each change on EventBus. Only the started and stopped callbacks do any work. The first
 * move to the foreground after register posts nothing, because wentToBackground is still false at
 * that point.
 */
package com.torsavio.module.business.toptip

import android.app.Activity
import android.app.Application
import android.os.Bundle
import org.greenrobot.eventbus.EventBus

/**
 * Posts a [FrontBackstageEvent] each time the app moves between the background and the
 * foreground after its first start.
 */
object AppLifecycleMonitor : Application.ActivityLifecycleCallbacks {
    class FrontBackstageEvent(val isFront: Boolean)

    private var startedCount = 0
    private var wentToBackground = false

    fun register(application: Application) {
        // Unregistering first stops a second register call from adding the callbacks twice, which
        // would count every start twice. The count and flag also reset here.
        application.unregisterActivityLifecycleCallbacks(this)
        startedCount = 0
        wentToBackground = false
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        // Posts only on the step from 0 to 1. Moving from screen A to screen B starts B before A
        // stops, so the count goes 1, 2, 1 and no event is posted.
        if (startedCount++ == 0 && wentToBackground) {
            EventBus.getDefault().post(FrontBackstageEvent(true))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The check keeps the count from going negative when a stop arrives for an activity that
        // started before register.
        if (startedCount > 0 && --startedCount == 0) {
            wentToBackground = true
            EventBus.getDefault().post(FrontBackstageEvent(false))
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
