package com.bralevex.library.recoder

/**
 * Whether the record-permission dialog is on screen, so it is not opened twice.
 */
object RecordPermissionManager {
    @Volatile
    var isShowing: Boolean = false
}
