/*
 * Opens the order chat. dealIntent stores orderNo, empty if missing. initData asks
 * OrderImViewModel for the chat detail. On success a ConversationFrag goes into fl_conversation;
 * on failure a toast shows and the screen closes. Back presses go to the fragment first.
 */
package com.dorrenor.ordermodule

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.OrderImViewModel
import com.bralevex.library.baselibrary.base.SkioActivity
import com.dorrenor.ordermodule.fragments.ConversationFrag
import com.dorrenor.widget.toast.ToastUtil

/**
 * 订单内与乘客聊天：先取聊天详情，再显示 ConversationFrag（它从本页的 intent 读 orderNo）
 */
@Route(path = "/order/im")
class OrderImActivity : SkioActivity() {
    private val viewModel by lazy { ViewModelProvider(this).get(OrderImViewModel::class.java) }
    private var orderNo = ""

    override fun getLayoutId(): Int = R.layout.activity_order_im

    override fun getBarTitle(): String = getString(R.string.str_order_im_title)

    override fun getNavigationListener(): () -> Unit = { onBackPressed() }

    override fun dealIntent(intent: Intent) {
        orderNo = intent.getStringExtra("orderNo").orEmpty()
    }

    override fun initView() {}

    override fun initData(savedInstanceState: Bundle?) {
        viewModel.fetchImDetail(orderNo, {
            // The check stops a second fragment being added when one is already there, for example
            // one restored by the fragment manager.
            if (supportFragmentManager.findFragmentById(R.id.fl_conversation) == null) {
                // This commit still goes through if the reply arrives after the activity's state
                // was saved.
                supportFragmentManager.beginTransaction().add(R.id.fl_conversation, ConversationFrag()).commitAllowingStateLoss()
            }
        }, {
            ToastUtil.show(getString(R.string.str_order_im_unavailable))
            finish()
        })
    }

    override fun registerListener() {}

    override fun onBackPressed() {
        val conversation = supportFragmentManager.findFragmentById(R.id.fl_conversation) as? ConversationFrag
        // A true result means the fragment handled the press; false, or no fragment, falls back to
        // the default back action.
        if (conversation?.onBackPressed() != true) super.onBackPressed()
    }
}
