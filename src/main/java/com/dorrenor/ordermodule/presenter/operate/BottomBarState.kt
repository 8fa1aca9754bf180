package com.dorrenor.ordermodule.presenter.operate

/**
 * 底部滑动按钮的文字及是否可滑动
 */
data class BottomBarState(val text: String?, val enabled: Boolean)
