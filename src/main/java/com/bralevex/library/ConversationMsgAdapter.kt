package com.bralevex.library

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorrenor.ordermodule.R
import com.torsavio.module.basecommon.response.order.OrderImList

/**
 * 订单聊天的消息行：乘客的在左、司机的在右；撤回的消息只留一行提示，司机自己撤回的在还能输入时可重新编辑
 */
class ConversationMsgAdapter(private val viewModel: OrderImViewModel) :
    BaseQuickAdapter<OrderImList, BaseViewHolder>(R.layout.order_conversation_msg_item) {

    init {
        addChildClickViewIds(R.id.reeditTextView)
        addChildLongClickViewIds(R.id.receivedTextView, R.id.sentTextView)
    }

    override fun convert(holder: BaseViewHolder, item: OrderImList) {
        val revoked = item.msgRevokeTimestamp != null
        val sent = item.isSentByDriver()
        holder.setText(R.id.receivedTextView, item.msgContent).setGone(R.id.receivedTextView, revoked || sent)
        holder.setText(R.id.sentTextView, item.msgContent).setGone(R.id.sentTextView, revoked || !sent)
        holder.setGone(R.id.revokedLayout, !revoked)
        holder.setText(R.id.revokedTextView, if (sent) R.string.str_conversation_self_revoked else R.string.str_conversation_other_revoked)
        holder.setGone(R.id.reeditTextView, !sent || !viewModel.imDetail.enableInput())
    }
}
