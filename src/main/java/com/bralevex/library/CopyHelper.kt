package com.bralevex.library

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.bralevex.library.baselibrary.base.BaseApplication

/**
 * Puts a text on the clipboard.
 */
object CopyHelper {

    fun copy(text: String) {
        val clipboard = BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
