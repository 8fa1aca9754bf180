/*
 * Ties a subscriber's EventBus registration to a lifecycle: it registers on create and unregisters
 * on destroy.
 */
package com.dorrenor.ordermodule.lifecycle

import androidx.lifecycle.LifecycleOwner
import com.torsavio.module.basecommon.lifecycle.DefaultLifeCycleComponent
import org.greenrobot.eventbus.EventBus

/**
 * Registers the subscriber's @Subscribe handlers with EventBus from create to destroy.
 */
class EventBusComponent(private val subscriber: Any) : DefaultLifeCycleComponent() {

    override fun onCreate(owner: LifecycleOwner) {
        // The check avoids the exception EventBus throws when a subscriber that is already
        // registered registers again.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(subscriber)
    }
}
