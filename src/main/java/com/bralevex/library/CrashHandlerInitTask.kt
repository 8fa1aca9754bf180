package com.bralevex.library

import com.bralevex.library.baselibrary.crash.CrashUtil
import com.bralevex.library.baselibrary.init.Task

class CrashHandlerInitTask : Task() {
    override fun run() {
        CrashUtil.init(context)
    }
}
