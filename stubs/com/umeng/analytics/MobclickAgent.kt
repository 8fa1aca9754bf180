// Stand-in for the Umeng analytics SDK (not served): events go to the log instead of Umeng's servers.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.i("MobclickAgent", "event $eventId from ${context.packageName}")
    }
}
