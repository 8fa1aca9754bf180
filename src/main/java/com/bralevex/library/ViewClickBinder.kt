package com.bralevex.library

import android.app.Activity
import android.content.Intent
import android.net.Uri

object ViewClickBinder {

    /**
     * Opens the dialler on [phone]; without a number nothing happens.
     */
    fun callPhone(activity: Activity, phone: String?) {
        if (phone.isNullOrEmpty()) return
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }
}
