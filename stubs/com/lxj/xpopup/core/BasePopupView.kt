// Stand-in for XPopup 2.x (not served): a popup laid over the whole activity window; a tap outside
// its content dismisses it. The content is made on the first show (again after a destroying dismiss).
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BasePopupView(context: Context) : FrameLayout(context) {
    var popupInfo: PopupInfo? = null
    private var created = false

    protected open fun getImplLayoutId(): Int = 0

    protected open fun onCreate() {}

    /** Puts the content of getImplLayoutId into the popup. */
    protected open fun initPopupContent() {
        LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
    }

    fun show(): BasePopupView {
        val activity = activityOf(context)
        if (parent != null || activity == null) return this
        if (!created) {
            initPopupContent()
            onCreate()
            created = true
        }
        setBackgroundColor(if (popupInfo?.hasShadowBg != false) SHADOW_COLOR else Color.TRANSPARENT)
        setOnClickListener { dismiss() }
        (activity.window.decorView as ViewGroup).addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return this
    }

    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
        if (popupInfo?.isDestroyOnDismiss == true) {
            removeAllViews()
            created = false
        }
    }

    private fun activityOf(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> activityOf(context.baseContext)
        else -> null
    }

    private companion object {
        const val SHADOW_COLOR = 0x7F000000
    }
}
