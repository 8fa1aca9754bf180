/*
 * Drives a SplashActivity through its lifecycle under Robolectric and checks that
 * ActivityLifecycleManager follows it. The checks cover the foreground state, the foreground and
 * current activity, the activity stack, and the FrontBackstageEvent posts this test receives
 * through EventBus.
 */
package com.bralevex.library

import com.bralevex.library.util.app.ActivityLifecycleManager
import com.torsavio.module.business.toptip.AppLifecycleMonitor
import com.torsavio.module.business.ui.activity.SplashActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityLifecycleManagerTest {
    /**
     * Holds isFront from each FrontBackstageEvent, in the order they were posted.
     */
    private val events = mutableListOf<Boolean>()

    @Subscribe
    fun onFrontBackstage(event: AppLifecycleMonitor.FrontBackstageEvent) {
        events.add(event.isFront)
    }

    @Test
    fun foregroundStateFollowsTheActivities() {
        EventBus.getDefault().register(this)
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(ActivityLifecycleManager.isForeground())
        assertSame(activity, ActivityLifecycleManager.getForegroundActivity())
        assertSame(activity, ActivityLifecycleManager.activityStack.peek())

        // Once stopped, the app is in the background: there is no foreground activity, yet the
        // activity stays current.
        controller.pause().stop()
        assertFalse(ActivityLifecycleManager.isForeground())
        assertNull(ActivityLifecycleManager.getForegroundActivity())
        assertSame(activity, ActivityLifecycleManager.currentActivity())
        controller.start().resume()
        // Setup adds nothing to the list here; the stop and the restart give exactly false, then
        // true.
        assertEquals(listOf(false, true), events)

        controller.pause().stop().destroy()
        // Destroying the last activity empties the stack.
        assertTrue(ActivityLifecycleManager.getActivityStack().isEmpty())
        EventBus.getDefault().unregister(this)
    }
}
