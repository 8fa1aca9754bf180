package com.torsavio.module.business.presenters

import android.app.Activity
import com.bralevex.library.SystemMessageFragment
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.event.UnreadMsgUpdateEvent
import com.torsavio.module.basecommon.response.driver.MessageListResponse
import org.greenrobot.eventbus.EventBus

/**
 * Loads the system messages page by page and opens the "skip" and "action" codes of a message.
 */
class MessagePresenter(private val api: LxApi) {
    private var page = 1

    /** A refresh loads page 1; otherwise the page after the last one loaded. */
    fun loadMessages(fragment: SystemMessageFragment, isRefresh: Boolean) {
        val target = if (isRefresh) 1 else page + 1
        LxHttpUtil.exec(api.getMessageList(target, PAGE_SIZE), fragment, false,
            success = {
                val response = it ?: MessageListResponse()
                page = target
                when {
                    isRefresh -> fragment.onFirstPageLoaded(response)
                    response.list.isNullOrEmpty() -> fragment.onLoadMoreEnd()
                    else -> fragment.onNextPageLoaded(response)
                }
            },
            failure = { fragment.showError(it.msg.orEmpty(), isRefresh) },
            exception = { fragment.showError(it.msg.orEmpty(), isRefresh) })
    }

    /** The list has been seen: the home screen refreshes its unread tips. */
    fun fetchUnread(fragment: SystemMessageFragment) {
        EventBus.getDefault().post(UnreadMsgUpdateEvent())
    }

    /** A "skip" message names its target by key and id ("key:id"). */
    fun routeSkip(key: String, skipId: String, activity: Activity) {
        SystemMessageFragment.routeByKey(key, skipId, activity)
    }

    /** An "action" message asks for the list to be loaded again. */
    fun dispatchAction(fragment: SystemMessageFragment) {
        loadMessages(fragment, true)
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
