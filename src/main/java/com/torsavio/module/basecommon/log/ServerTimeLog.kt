package com.torsavio.module.basecommon.log

/** 定位时间与服务器时间相差超过 1 秒时写入的日志 */
data class ServerTimeLog(val timerConfig: String, val locationTime: Long)
