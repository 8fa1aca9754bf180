/*
 * Shows the splash layout for one second, then routes to /app/home with the launch intent's extras
 * and finishes.
 */
package com.torsavio.module.business.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.torsavio.module.business.R

/**
 * The launcher: shows the splash, then hands on to the home screen with its own extras.
 */
@Route(path = "/app/splash")
class SplashActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The delayed jump runs on the main looper. onDestroy clears it, so a splash closed early
        // never opens the home screen.
        handler.postDelayed({
            JumpUtil.gotoPath("/app/home", this, bundle = intent.extras)
            finish()
        }, SPLASH_MILLIS)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val SPLASH_MILLIS = 1000L
    }
}
