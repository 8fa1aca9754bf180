package com.bralevex.library

import com.bralevex.library.baselibrary.init.Task
import com.bralevex.venus.logserver.LogServer

class OnlineLogInitTask : Task() {
    override fun run() {
        LogServer.init(context)
    }
}
