package com.dorrenor.ordermodule.view

import android.content.Context
import android.view.View
import com.dorrenor.ordermodule.R
import com.lxj.xpopup.core.BubbleAttachPopupView

/**
 * 聊天消息长按的气泡菜单：复制、撤回（hideReturn 时只有复制）；点选后关闭
 */
class BubbleAttachPopup(context: Context, private val hideReturn: Boolean) : BubbleAttachPopupView(context) {
    private var onCopyClick: (() -> Unit)? = null
    private var onReturnClick: (() -> Unit)? = null

    fun setOnCopyClickListener(listener: () -> Unit) {
        onCopyClick = listener
    }

    fun setOnReturnClickListener(listener: () -> Unit) {
        onReturnClick = listener
    }

    override fun getImplLayoutId(): Int = R.layout.order_bubble_attach_popup

    override fun onCreate() {
        findViewById<View>(R.id.tv_copy).setOnClickListener {
            dismiss()
            onCopyClick?.invoke()
        }
        val returnView = findViewById<View>(R.id.tv_return)
        returnView.visibility = if (hideReturn) View.GONE else View.VISIBLE
        returnView.setOnClickListener {
            dismiss()
            onReturnClick?.invoke()
        }
    }
}
