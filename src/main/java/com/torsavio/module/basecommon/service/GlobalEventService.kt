package com.torsavio.module.basecommon.service

import com.bralevex.library.DriverSessionCache
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.event.TokenExpiredEvent
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.module.basecommon.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * App-wide events, subscribed while the home screen lives.
 */
object GlobalEventService {

    /** The session is over: the driver's data is dropped and every screen closes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun tokenExpired(event: TokenExpiredEvent) {
        DriverSessionCache.getInstance().clearOrder()
        DriverSessionCache.getInstance().resetUserData()
        ToastUtil.show(event.msg ?: BaseApplication.getAppContext().getString(R.string.str_login_expired))
        ActivityLifecycleManager.clearStackExcept(emptyList())
    }
}
