package com.torsavio.module.basecommon.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Components by name, each handed the lifecycle events of the owner this container observes; a
 * removed component gets no further events.
 */
class LifeCycleComponentContainer<T : DefaultLifecycleObserver> : DefaultLifecycleObserver {
    private val components = LinkedHashMap<String, T>()

    fun put(key: String, component: T) {
        components[key] = component
    }

    fun putAll(map: Map<String, T>) {
        components.putAll(map)
    }

    fun remove(key: String): T? = components.remove(key)

    // A copy is walked, so a component may add or remove others while handling an event.
    private fun each(block: (T) -> Unit) = components.values.toList().forEach(block)

    override fun onCreate(owner: LifecycleOwner) = each { it.onCreate(owner) }

    override fun onStart(owner: LifecycleOwner) = each { it.onStart(owner) }

    override fun onResume(owner: LifecycleOwner) = each { it.onResume(owner) }

    override fun onPause(owner: LifecycleOwner) = each { it.onPause(owner) }

    override fun onStop(owner: LifecycleOwner) = each { it.onStop(owner) }

    override fun onDestroy(owner: LifecycleOwner) = each { it.onDestroy(owner) }
}
