/*
 * Appends one timestamped line per call. @Synchronized keeps lines from different threads from
 * interleaving in the file.
 */
package com.bralevex.library.location.common.util

import com.bralevex.library.baselibrary.base.BaseApplication
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Appends lines to the location log file (files/location.log), kept under [MAX_BYTES].
 */
object LogUtil {
    private const val MAX_BYTES = 512 * 1024L

    @Synchronized
    fun write(msg: String) {
        val file = File(BaseApplication.getAppContext().filesDir, "location.log")
        // The file is deleted whole rather than trimmed once it passes 512 KiB, so the size check
        // comes before the append, and the file can end up to one line above the limit.
        if (file.length() > MAX_BYTES) file.delete()
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        file.appendText("$time $msg\n")
    }
}
