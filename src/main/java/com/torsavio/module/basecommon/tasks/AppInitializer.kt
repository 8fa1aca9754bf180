package com.torsavio.module.basecommon.tasks

import android.content.Context
import com.bralevex.library.location.tencent.TLocationManager

/**
 * Starts, once a process, the SDKs that wait until the driver works: the location SDK on the
 * application context, before the first location request.
 */
object AppInitializer {
    @Volatile
    private var initialized = false

    fun initAll(context: Context) {
        if (initialized) return
        initialized = true
        TLocationManager.getInstance(context.applicationContext)
    }

    /** The map screens' SDKs: the map view needs no context of its own, the driver's position comes from the location SDK. */
    fun initMapContext(context: Context) {
        TLocationManager.getInstance(context.applicationContext)
    }
}
