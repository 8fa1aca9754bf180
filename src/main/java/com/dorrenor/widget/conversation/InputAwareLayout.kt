package com.dorrenor.widget.conversation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * The chat's root: besides the keyboard it knows the input attached below the text box
 * (currentInput), which takes the keyboard's place.
 */
class InputAwareLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    KeyboardAwareLinearLayout(context, attrs) {

    var currentInput: View? = null
        private set

    fun show(editText: EditText, input: View) {
        hideSoftKeyboard(editText)
        currentInput?.visibility = View.GONE
        input.visibility = View.VISIBLE
        currentInput = input
    }

    /** There is no animation, so the input goes at once whether instant or not. */
    fun hideAttachedInput(instant: Boolean) {
        currentInput?.visibility = View.GONE
        currentInput = null
    }

    fun showSoftKeyboard(editText: EditText) {
        editText.requestFocus()
        inputMethodManager().showSoftInput(editText, 0)
    }

    fun hideSoftKeyboard(editText: EditText) {
        inputMethodManager().hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun inputMethodManager() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
