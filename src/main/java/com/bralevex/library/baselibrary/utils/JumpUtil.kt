/*
 * Builds an ARouter postcard for a path, adds the bundle, then the extras, then each flag, and
 * navigates with the given context.
 */
package com.bralevex.library.baselibrary.utils

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Navigation by route path.
 */
object JumpUtil {

    fun gotoPath(
        path: String,
        context: Context? = null,
        flags: List<Int>? = null,
        extras: Map<String, Any?>? = null,
        bundle: Bundle? = null
    ) {
        val postcard = ARouter.getInstance().build(path).with(bundle)
        // bundleOf stores each value by its runtime type and throws for a type a Bundle cannot
        // hold.
        extras?.let { postcard.with(bundleOf(*it.toList().toTypedArray())) }
        flags?.forEach { postcard.addFlags(it) }
        postcard.navigation(context)
    }

    fun gotoMainActivity() = gotoPath("/app/home")

    /**
     * The web screen reads its URL under the key r_url.
     */
    fun gotoWebview(url: String) = gotoPath("/app/webview", extras = mapOf("r_url" to url))
}
