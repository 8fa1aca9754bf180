/*
 * Binds SystemMessage rows: the content, a time formatted by formatSmartTime and an unread dot.
 * LoadMoreModule gives the adapter paging, and a tap hands the row's appCode and skipId to
 * SystemMessageFragment.route.
 */
package com.torsavio.module.business.ui.adapter

import android.app.Activity
import android.view.View
import com.bralevex.library.SystemMessageFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavio.module.basecommon.extens.formatSmartTime
import com.torsavio.module.basecommon.response.driver.SystemMessage
import com.torsavio.module.business.R

/**
 * System-message rows with paging; a tap opens the message's app code.
 */
class MessageListAdapter : BaseQuickAdapter<SystemMessage, BaseViewHolder>(R.layout.item_system_message), LoadMoreModule {

    init {
        setOnItemClickListener { _, view, position ->
            val item = getItem(position)
            // The context is cast with as?, so a view that is not inside an Activity passes null
            // to route.
            SystemMessageFragment.route(item.appCode, item.skipId, view.context as? Activity)
        }
    }

    override fun convert(holder: BaseViewHolder, item: SystemMessage) {
        holder.setText(R.id.tv_message_content, item.msgContent)
        // A message without msgDate gets null text instead of a formatted time.
        holder.setText(R.id.tv_message_time, item.msgDate?.let { formatSmartTime(it) })
        holder.getView<View>(R.id.iv_unread).visibility = if (item.isRead) View.GONE else View.VISIBLE
    }
}
