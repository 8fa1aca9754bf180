/*
 * Opens the system dialog that asks to exempt this package from battery optimisation, and finishes
 * once that dialog reports back or when no activity can handle the request.
 */
package com.torsavio.module.business.ui.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.bralevex.library.log.LogUtil

/**
 * Asks the system to exempt the app from battery optimisation, then closes.
 */
class CheckIgnoreBatteryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity skips the request, because the dialog started before is still
        // pending and reports to onActivityResult.
        if (savedInstanceState != null) return
        val request = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName"))
        try {
            startActivityForResult(request, REQUEST_IGNORE_BATTERY)
        } catch (e: ActivityNotFoundException) {
            LogUtil.e(e)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IGNORE_BATTERY) finish()
    }

    companion object {
        private const val REQUEST_IGNORE_BATTERY = 1

        fun start(context: Context) {
            val intent = Intent(context, CheckIgnoreBatteryActivity::class.java)
            // Starting an activity from a context that is not an Activity, such as a service,
            // needs a new task.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
