package com.dorrenor.ordermodule

import androidx.fragment.app.FragmentActivity

/**
 * 订单详情
 */
class OrderDetailActivity : FragmentActivity()
