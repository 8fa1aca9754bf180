/*
 * Sets up the application process. On creation it installs a global RxJava error handler, gives
 * WebView its own data directory in secondary processes, then runs the startup tasks through
 * TaskDispatcher. These steps run in that order, after the base class's onCreate. onCreate does
 * not return until the dispatcher's await returns.
 */
package com.talrivan.driver

import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.bralevex.library.AssistorInitTask
import com.bralevex.library.CrashHandlerInitTask
import com.bralevex.library.FastImInitTask
import com.bralevex.library.GlobalInitTask
import com.bralevex.library.MarsClientInitTask
import com.bralevex.library.OnlineLogInitTask
import com.bralevex.library.RemoteConfigInitTask
import io.reactivex.plugins.RxJavaPlugins
import com.bralevex.library.UmengInitTask
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.init.TaskDispatcher
import com.bralevex.library.baselibrary.init.utils.DispatcherLog
import com.bralevex.library.log.LogUtil
import com.bralevex.library.util.app.AppHelper

open class MarsApplication : BaseApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Replacing the default handler means errors RxJava cannot deliver are only logged,
        // instead of being rethrown and crashing the process.
        RxJavaPlugins.setErrorHandler {
            LogUtil.e("onRxJavaErrorHandler ---->: $it")
        }
        initWebViewDataSuffix()
        initTaskDispatcher()
    }

    private fun initWebViewDataSuffix() {
        val processName: String = AppHelper.getProcessName()//获取进程名
        val mainProcess: Boolean = AppHelper.isMainProcess(this, processName)//判断是否是主进程
        // Android 9 and later does not let several processes share one WebView data directory, so
        // the process name as suffix keeps each directory separate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !mainProcess) {//安卓9.0及以上的非主进程单独设置WebView数据目录后缀
            WebView.setDataDirectorySuffix(processName)
        }
    }

    private fun initTaskDispatcher() {
        DispatcherLog.setDebug(false)//不输出任务启动时序
        // init runs with the application before the instance is created, so the dispatcher has the
        // context before any task is added.
        TaskDispatcher.init(this)
        val dispatcher = TaskDispatcher.createInstance()
            .addTask(CrashHandlerInitTask())
            .addTask(UmengInitTask())
            .addTask(GlobalInitTask())
            .addTask(MarsClientInitTask())
            .addTask(FastImInitTask())
            .addTask(OnlineLogInitTask())
            .addTask(RemoteConfigInitTask())
            .addTask(AssistorInitTask())
        dispatcher.start()
        dispatcher.await()
    }
}
