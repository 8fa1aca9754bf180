/*
 * Runs the chat screen for one order. Messages come from the activity-scoped OrderImViewModel and
 * are shown in a RecyclerView, and new text is sent from ConversationInputPanel. onViewCreated
 * calls initView first, which wires the panel, the keyboard listeners, the adapter and the enabled
 * state, and then loads the full list. loadMessages either appends what follows the last shown
 * message or replaces the whole list, then scrolls to the end. A successful send and a
 * ConversationMsgEvent both call loadMessages, and long-pressing a message offers copy and revoke.
 */
package com.dorrenor.ordermodule.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.XPopupUtils
import com.torsavio.module.basecommon.base.BaseKoinFragment
import com.torsavio.module.basecommon.event.ConversationMsgEvent
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.lifecycle.EventBusComponent
import com.dorrenor.ordermodule.view.BubbleAttachPopup
import com.dorrenor.widget.conversation.ConversationInputPanel
import com.dorrenor.widget.conversation.InputAwareLayout
import com.dorrenor.widget.conversation.KeyboardAwareLinearLayout
import com.bralevex.library.CopyHelper
import com.bralevex.library.ConversationMsgAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener
import com.bralevex.library.OrderImViewModel
import com.bralevex.library.http.extens.getStringExtra
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConversationFrag : BaseKoinFragment() {

    /**
     * Scoped to the host activity, so fetching, sending, revoking and the adapter all share one
     * view model instance with the activity.
     */
    private val conversationViewModel: OrderImViewModel by activityViewModels()

    /**
     * Read once, on first use. That first use is the initial fetch started from onViewCreated.
     */
    private val orderNo: String by lazy {
        getStringExtra("orderNo")
    }


    //消息适配器
    private val messageAdapter: ConversationMsgAdapter by lazy {
        // Being lazy, one adapter and its data live for the whole fragment instance, so a
        // recreated view is given the same adapter with the rows already loaded.
        val adapter = ConversationMsgAdapter(conversationViewModel)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when(view.id) {
                    R.id.reeditTextView ->  {
                        // Puts the tapped message's text back into the input box. A null
                        // msgContent clears the box instead.
                        val msgContent = adapter.data[position].msgContent
                        requireView().findViewById<ConversationInputPanel>(R.id.inputPanel).setInputText(msgContent ?: "")
                    }
                    else -> {}
                }
            }
        })
        adapter.setOnItemChildLongClickListener(object : OnItemChildLongClickListener {
            override fun onItemChildLongClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {

                // The item is captured when the popup opens; the revoke callback finds its row in
                // the list shown then, which a reload may have replaced.
                val data = adapter.data[position]
                // Anchored to the long-pressed view and lifted 8dp. Because it is destroyed on
                // dismiss, each long press builds a fresh popup.
                XPopup.Builder(adapter.context).isDestroyOnDismiss(true).isCenterHorizontal(true)
                    .atView(view)
                    .isCenterHorizontal(true)
                    .hasShadowBg(false)
                    .offsetY(XPopupUtils.dp2px(adapter.context, -8f))
                    .asCustom(
                        BubbleAttachPopup(requireContext(), false).
                        apply {
                            setOnCopyClickListener {
                                CopyHelper.copy(data.msgContent ?: "")
                            }

                            setOnReturnClickListener {
                                // On success, only this message's row is stamped with the local
                                // time and redrawn, with no reload from the server.
                                conversationViewModel.revokeMsg(data.messageId ?: "", call = {
                                    val row = adapter.data.indexOfFirst { it.messageId == data.messageId }
                                    if (row >= 0) {
                                        adapter.data[row].msgRevokeTimestamp = System.currentTimeMillis()
                                        adapter.notifyItemChanged(row)
                                    }
                                }, {

                                })
                            }
                        }.setBubbleBgColor(ContextCompat.getColor(requireContext(), R.color.common_color_75_000000))
                            .setArrowWidth(XPopupUtils.dp2px(adapter.context, 8f))
                            .setArrowHeight(XPopupUtils.dp2px(adapter.context, 4f))
                            .setArrowRadius(XPopupUtils.dp2px(adapter.context, 2f))
                    ).show()

                // Returning true consumes the long press, so no normal click follows it.
                return true
            }

        })

        adapter
    }


    private fun initView() {

        // Observes the fragment's lifecycle rather than the view's. onReceiveMessage below is the
        // @Subscribe method for ConversationMsgEvent.
        lifecycle.addObserver(EventBusComponent(this))
        //初始化输入框架
        requireView().findViewById<ConversationInputPanel>(R.id.inputPanel).
            setup(this, requireView().findViewById(R.id.rootLinearLayout))
        requireView().findViewById<ConversationInputPanel>(R.id.inputPanel)?.apply {

            setOnSendListener {
                // On success, loadMessages(true) fetches only the messages after the last shown id
                // and appends them. A failed send is ignored.
                conversationViewModel.sendMsg(it, call = {
                    //发送消息之后刷新一次
                    loadMessages(true)
                }, {

                })
            }
        }
        this.requireView().findViewById<ConversationInputPanel>(R.id.inputPanel)!!.setInputOptions(showExtension = true, showQuickReply = true)


        // The fixed quick-reply texts are handed to the panel, in this order.
        ArrayList<String>().apply {
            add("您好，上车点准确吗，我会按照导航过来接您")
            add("您好，我马上过来，请稍等")
            add("好的，我知道了")
            add("您好，我已到达您的上车位置")
            add("您好，路上有点堵，感谢您的耐心等候")
            add("您好，我正快马加鞭赶过去，请您在温度舒适、安全地方等候。")
        }.run {
            requireView().findViewById<ConversationInputPanel>(R.id.inputPanel).setQuickReplies(this)
        }
        requireView().findViewById<ConversationInputPanel>(R.id.inputPanel).setOnConversationInputPanelStateChangeListener(object :
            ConversationInputPanel.OnConversationInputPanelStateChangeListener {
            override fun onInputPanelCollapsed() {


            }

            override fun onInputPanelExpanded() {
                // Jumps to the newest row when the panel opens. The size check avoids asking for
                // position -1 on an empty list.
                if (messageAdapter.data.size > 0) {
                    requireView().findViewById<RecyclerView>(R.id.msgRecyclerView).scrollToPosition(messageAdapter.data.size - 1)
                }

            }

        })

        requireView().findViewById<InputAwareLayout>(R.id.rootLinearLayout).addOnKeyboardHiddenListener(object :
            KeyboardAwareLinearLayout.OnKeyboardHiddenListener {
            override fun onKeyboardHidden() {
                requireView().findViewById<ConversationInputPanel>(R.id.inputPanel).onKeyboardHidden()
            }

        })

        requireView().findViewById<InputAwareLayout>(R.id.rootLinearLayout).addOnKeyboardShownListener(object :
            KeyboardAwareLinearLayout.OnKeyboardShownListener {
            override fun onKeyboardShown() {
                // The panel is told first, then the list scrolls smoothly. The guard checks
                // data.size but the target uses itemCount, which on BaseQuickAdapter also counts
                // any header or footer rows.
                requireView().findViewById<ConversationInputPanel>(R.id.inputPanel).onKeyboardShown()
                if (messageAdapter.data.size > 0) {
                    requireView().findViewById<RecyclerView>(R.id.msgRecyclerView).apply {
                        smoothScrollToPosition(messageAdapter.itemCount - 1)
                    }
                }
            }

        })

        requireView().findViewById<RecyclerView>(R.id.msgRecyclerView).setLayoutManager(LinearLayoutManager(context))
        requireView().findViewById<RecyclerView>(R.id.msgRecyclerView).setAdapter(messageAdapter)

        // imDetail decides whether typing is allowed. When it is not, the panel is disabled and
        // shows the fixed message.
        if (conversationViewModel.imDetail.enableInput()) {
            requireView().findViewById<ConversationInputPanel>(R.id.inputPanel).enableInput()
        } else {
            requireView().findViewById<ConversationInputPanel>(R.id.inputPanel).disableInput("行程已结束，无法联系乘客")
        }
    }

    /**
     * Worked example: three rows, the last with id "m3", and isLoadMore true gives a fetch with
     * messageId "m3", and the result is appended. Passing false or null, or having an empty list,
     * leaves lastId null, so the list is fetched and replaced.
     */
    private fun loadMessages(isLoadMore: Boolean?) {

        val data = messageAdapter.data
        var lastId: String? = null
        if (isLoadMore == true) {
            if (data.size > 0) {
                lastId = data.get(data.size - 1).messageId
            }
        }

        // The append-or-replace choice depends on lastId, not on isLoadMore. If the last row's
        // messageId is null or empty, a load-more request still replaces the whole list.
        conversationViewModel.fetchImList(orderNo, messageId = lastId, call = {
            if (!TextUtils.isEmpty(lastId)) {
                messageAdapter.addData(it)
            } else {
                messageAdapter.setNewInstance(it.toMutableList())
            }

            if (messageAdapter.data.size > 0) {
                // Runs after both the append and the replace, so the newest message ends up in
                // view.
                requireView().findViewById<RecyclerView>(R.id.msgRecyclerView).scrollToPosition(messageAdapter.data.size - 1)
            }
        }, {
        })
    }

    private fun loadInitialMessages() {
        loadMessages(false)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflated without a parent, so layout_ attributes on the layout's root are not resolved
        // against the container.
        return inflater.inflate(R.layout.order_conversation_fragment, null)
    }


    /**
     * Delivered on the main thread, so the adapter and RecyclerView can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(event: ConversationMsgEvent) {

        val type = event.msgType
        //加载新消息
        loadMessages(if (type != null) type == 1 else false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The adapter is attached and the input state set before the first fetch fills the list.
        initView()
        loadInitialMessages()
    }

    fun resetInputPanel() {
        // Re-enables input unconditionally, without checking imDetail the way initView does.
        requireView().findViewById<ConversationInputPanel>(R.id.inputPanel).enableInput()

    }


    fun onBackPressed(): Boolean {

        // If an attached input such as the panel is open, it is hidden and the panel collapsed,
        // and true reports that the back press was handled. Otherwise it returns false for the
        // caller to handle. The view?. check makes it return false when no view exists.
        return if (view?.findViewById<InputAwareLayout>(R.id.rootLinearLayout) != null &&
            requireView().findViewById<InputAwareLayout>(R.id.rootLinearLayout).currentInput != null) {
            requireView().findViewById<InputAwareLayout>(R.id.rootLinearLayout).hideAttachedInput(true)
            requireView().findViewById<ConversationInputPanel>(R.id.inputPanel).collapse()
            true
        } else false
    }

}
