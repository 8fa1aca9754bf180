/*
 * Forwards resume, pause and destroy from an observed lifecycle to the map control; create, start
 * and stop keep the default empty handling.
 */
package com.torsavio.module.basecommon.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.torsavio.library.map.base.BaseMapControl

/**
 * 地图随页面的生命周期恢复、暂停和销毁
 */
class MapViewLifeCycle(private val mapControl: BaseMapControl?) : DefaultLifecycleObserver {

    /**
     * A null map control turns every callback into a no-op.
     */
    override fun onResume(owner: LifecycleOwner) {
        mapControl?.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        mapControl?.onPause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mapControl?.onDestroy()
    }
}
