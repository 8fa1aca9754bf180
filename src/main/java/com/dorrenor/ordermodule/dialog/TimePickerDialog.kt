/*
 * A DialogFragment that wraps an AlertDialog holding a DatePicker above a TimePicker. create
 * stores showTime in the arguments, and onCreateDialog reads it back from there. Confirming
 * formats the chosen moment and hands the string to the setOnTimeSelected listener. The
 * setOnDismiss listener runs after every dismissal, whether from confirm, cancel or a tap outside.
 */
package com.dorrenor.ordermodule.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Picks a day, and with showTime also the hour and minute; confirming hands on "yyyy-MM-dd HH:mm"
 * ("yyyy-MM-dd" without the time).
 */
class TimePickerDialog : DialogFragment() {
    private var onTimeSelected: ((String) -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null

    fun setOnTimeSelected(listener: (String) -> Unit) {
        onTimeSelected = listener
    }

    fun setOnDismiss(listener: () -> Unit) {
        onDismiss = listener
    }

    fun show(fm: FragmentManager) = show(fm, TAG)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if no arguments were set, as happens when the constructor is
        // called directly instead of create.
        val showTime = requireArguments().getBoolean(KEY_SHOW_TIME)
        val datePicker = DatePicker(requireContext())
        val timePicker = TimePicker(requireContext()).apply {
            // The 24-hour view keeps the hour in 0 to 23, which matches HH in the pattern.
            setIs24HourView(true)
            // When hidden it is still read: its hour and minute go into the Calendar, and the
            // date-only pattern drops them.
            visibility = if (showTime) View.VISIBLE else View.GONE
        }
        val content = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(datePicker)
            addView(timePicker)
        }
        return AlertDialog.Builder(requireContext())
            .setView(content)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                val time = Calendar.getInstance().apply {
                    // Clearing removes the seconds and milliseconds carried over from the current
                    // time.
                    clear()
                    set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.hour, timePicker.minute)
                }
                // For example, hour 9 and minute 5 end in 09:05, because HH and mm pad to two
                // digits.
                val pattern = if (showTime) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd"
                // With no listener set, confirming only closes the dialog.
                onTimeSelected?.invoke(SimpleDateFormat(pattern, Locale.getDefault()).format(time.time))
            }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }

    companion object {
        private const val TAG = "TimePickerDialog"
        private const val KEY_SHOW_TIME = "show_time"

        /**
         * Gives a date-only picker unless showTime is true.
         */
        fun create(showTime: Boolean = false) = TimePickerDialog().apply { arguments = bundleOf(KEY_SHOW_TIME to showTime) }
    }
}
