package com.bralevex.library

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Picks one of the options of the string array given as key_options_data, under the title
 * key_options_title; confirming hands the option on.
 */
class OptionsPickerDialog : DialogFragment() {
    private var onSelected: ((String) -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null

    fun setOnSelected(listener: (String) -> Unit) {
        onSelected = listener
    }

    fun setOnDismiss(listener: () -> Unit) {
        onDismiss = listener
    }

    fun show(fm: FragmentManager) = show(fm, TAG)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val options = resources.getStringArray(requireArguments().getInt(KEY_DATA))
        val picker = NumberPicker(requireContext()).apply {
            minValue = 0
            maxValue = options.size - 1
            displayedValues = options
            wrapSelectorWheel = false
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString(KEY_TITLE))
            .setView(picker)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> onSelected?.invoke(options[picker.value]) }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }

    companion object {
        private const val TAG = "OptionsPickerDialog"
        private const val KEY_TITLE = "key_options_title"
        private const val KEY_DATA = "key_options_data"
    }
}
