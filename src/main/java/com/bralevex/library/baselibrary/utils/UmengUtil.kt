package com.bralevex.library.baselibrary.utils

import androidx.annotation.StringRes
import com.bralevex.library.baselibrary.base.BaseApplication
import com.umeng.analytics.MobclickAgent

/**
 * Sends an analytics event whose id is kept in a string resource.
 */
object UmengUtil {
    fun stat(@StringRes eventId: Int) {
        val context = BaseApplication.getAppContext()
        MobclickAgent.onEvent(context, context.getString(eventId))
    }
}
