package com.bralevex.library

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.bralevex.library.baselibrary.init.Task
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.bralevex.library.util.storage.SPUtil
import com.talrivan.driver.modules
import com.torsavio.module.business.toptip.AppLifecycleMonitor
import org.koin.android.ext.android.startKoin

class GlobalInitTask : Task() {
    override fun run() {
        val app = context as Application
        SPUtil.init(app)
        app.startKoin(app, modules)
        ARouter.init(app)
        ActivityLifecycleManager.register(app)
        AppLifecycleMonitor.register(app)
    }
}
