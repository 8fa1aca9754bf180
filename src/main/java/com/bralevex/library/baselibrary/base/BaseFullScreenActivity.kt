package com.bralevex.library.baselibrary.base

import android.os.Bundle
import android.view.View

/**
 * The template laid out under a transparent status bar.
 */
abstract class BaseFullScreenActivity : SkioActivity() {

    override fun isGradientStatusBar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
