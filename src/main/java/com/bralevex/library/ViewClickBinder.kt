package com.bralevex.library

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorrenor.widget.toast.ToastUtil

object ViewClickBinder {

    /**
     * Opens the dialler on [phone]; without a number nothing happens.
     */
    fun callPhone(activity: Activity, phone: String?) {
        if (phone.isNullOrEmpty()) return
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    fun showToast(context: Context, msg: String) = ToastUtil.show(msg)
}
