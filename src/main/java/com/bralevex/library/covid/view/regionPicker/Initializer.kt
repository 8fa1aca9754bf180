/*
 * Skips work when RegionDataSource already reports ready. Otherwise it reads the bundled JSON on a
 * tagged IO executor, parses it as one JSONArray and passes that to RegionDataSource.
 */
package com.bralevex.library.covid.view.regionPicker

import android.content.Context
import com.dorrenor.widget.R
import com.bralevex.library.RegionDataSource
import com.bralevex.library.log.LogUtil
import com.bralevex.library.util.concurrent.GlobalExecutor
import org.json.JSONArray

/**
 * Loads the region tree that ships with the app (raw/regions.json) into RegionDataSource, once, off the
 * main thread.
 */
object Initializer {
    private const val TAG = "RegionInitializer"

    fun init(context: Context) {
        if (RegionDataSource.isReady()) return
        // The resources come from the application context, so the background task holds no
        // activity.
        val resources = context.applicationContext.resources
        GlobalExecutor.getIOExecutor(TAG).execute {
            try {
                val json = resources.openRawResource(R.raw.regions).bufferedReader().use { it.readText() }
                RegionDataSource.load(JSONArray(json))
            } catch (e: Exception) {
                LogUtil.e(TAG, "load regions: ${e.message}")
            }
        }
    }
}
