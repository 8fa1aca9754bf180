/*
 * Inflates the chat input row and keeps its text box, quick-reply button, send button and
 * quick-reply list in step with the root InputAwareLayout, which shows either the keyboard or that
 * list. setup has to run first: until it stores the root, the toggle returns at once and collapse
 * only notifies the state listener. Typed or tapped text reaches the caller only through the send
 * listener, while the state listener hears expand and collapse. onKeyboardShown and
 * onKeyboardHidden are not registered with the root here, so the owner of the root calls them.
 */
package com.dorrenor.widget.conversation

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dorrenor.widget.R

/**
 * 聊天输入区：输入框、常用语、发送。常用语面板附在输入框下方，与键盘互相替换；点一条常用语即发送。
 * 停用时输入框清空，以停用原因为提示
 */
class ConversationInputPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val editText: EditText
    private val quickReplyButton: TextView
    private val sendButton: TextView
    private val quickReplyLayout: LinearLayout
    /**
     * Null until setup; every use goes through ?. or an early return.
     */
    private var rootLayout: InputAwareLayout? = null
    private var onSend: ((String) -> Unit)? = null
    private var stateListener: OnConversationInputPanelStateChangeListener? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.conversation_input_panel, this, true)
        editText = findViewById(R.id.et_conversation_input)
        quickReplyButton = findViewById(R.id.tv_quick_reply)
        sendButton = findViewById(R.id.tv_send)
        quickReplyLayout = findViewById(R.id.ll_quick_replies)
        sendButton.setOnClickListener {
            // The box is cleared even when blank text was not sent, e.g. three spaces are dropped.
            send(editText.text.toString())
            editText.setText("")
        }
        quickReplyButton.setOnClickListener { toggleQuickReplies() }
    }

    fun setup(fragment: Fragment, root: InputAwareLayout) {
        rootLayout = root
        // the window shrinks above the keyboard, so the root's layout sees it come and go
        fragment.requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    fun setOnSendListener(listener: (String) -> Unit) {
        onSend = listener
    }

    /** The quick replies live in the extension panel, so their button shows only with both. */
    fun setInputOptions(showExtension: Boolean, showQuickReply: Boolean) {
        quickReplyButton.visibility = if (showExtension && showQuickReply) VISIBLE else GONE
    }

    fun setQuickReplies(replies: List<String>) {
        // Clearing first makes each call replace the list rather than append to it; an empty list
        // leaves it empty.
        quickReplyLayout.removeAllViews()
        // 12dp in pixels, e.g. 24 on a density of 2.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        replies.forEach { reply ->
            quickReplyLayout.addView(TextView(context).apply {
                text = reply
                setTextColor(ContextCompat.getColor(context, R.color.conversation_text))
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    // Sends, then collapses, which hides the keyboard and the list and reports a
                    // collapse.
                    send(reply)
                    collapse()
                }
            })
        }
    }

    fun setInputText(text: String) {
        editText.setText(text)
        // Puts the cursor after the new text.
        editText.setSelection(text.length)
        editText.requestFocus()
    }

    fun setOnConversationInputPanelStateChangeListener(listener: OnConversationInputPanelStateChangeListener) {
        stateListener = listener
    }

    /** The keyboard takes the place of the quick replies. */
    fun onKeyboardShown() {
        // Hides the list so the two never show at once.
        rootLayout?.hideAttachedInput(true)
        stateListener?.onInputPanelExpanded()
    }

    fun onKeyboardHidden() {
        // A keyboard that hid because the list took its place is not a collapse, so one is
        // reported only when no attached input is showing.
        if (rootLayout?.currentInput == null) stateListener?.onInputPanelCollapsed()
    }

    fun enableInput() {
        setInputEnabled(true)
        editText.hint = context.getString(R.string.str_conversation_input_hint)
    }

    fun disableInput(hint: String) {
        collapse()
        // Clearing the text lets the new hint show, since a hint appears only in an empty box.
        editText.setText("")
        setInputEnabled(false)
        editText.hint = hint
    }

    fun collapse() {
        rootLayout?.hideSoftKeyboard(editText)
        rootLayout?.hideAttachedInput(true)
        stateListener?.onInputPanelCollapsed()
    }

    private fun setInputEnabled(enabled: Boolean) {
        listOf(editText, quickReplyButton, sendButton).forEach {
            it.isEnabled = enabled
            // Disabled controls are dimmed to 40% opacity.
            it.alpha = if (enabled) 1f else 0.4f
        }
    }

    private fun toggleQuickReplies() {
        val root = rootLayout ?: return
        // Identity check: the list is open only if it is the root's current input.
        if (root.currentInput === quickReplyLayout) {
            root.hideAttachedInput(true)
            // Closing the list hands its place back to the keyboard.
            root.showSoftKeyboard(editText)
        } else {
            // show hides the keyboard and any other attached input before showing the list.
            root.show(editText, quickReplyLayout)
            stateListener?.onInputPanelExpanded()
        }
    }

    private fun send(text: String) {
        // Blank text, or no listener set, sends nothing.
        if (text.isNotBlank()) onSend?.invoke(text)
    }

    interface OnConversationInputPanelStateChangeListener {
        fun onInputPanelCollapsed()

        fun onInputPanelExpanded()
    }
}
