/*
 * A plain Dialog with a DatePicker above a confirm button. Confirming builds a Date for the chosen
 * day, passes it to the listener from setOnDateSelectListener and then dismisses; with no listener
 * set it only closes.
 */
package com.dorrenor.module.personmodule.view

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import com.dorrenor.module.personmodule.R
import java.util.Calendar
import java.util.Date

/**
 * Picks one day for the daily bill screen; the confirm button hands the day on and closes it.
 */
class DailyTimePickerDialog(context: Context) : Dialog(context) {

    private var onDateSelect: ((Date?) -> Unit)? = null

    private val datePicker = DatePicker(context)

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(datePicker)
            addView(Button(context).apply {
                setText(R.string.confirm)
                setOnClickListener {
                    val day = Calendar.getInstance().apply {
                        // Clearing drops the current time of day, so the Date falls at local
                        // midnight of the picked day.
                        clear()
                        set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
                    }
                    onDateSelect?.invoke(day.time)
                    dismiss()
                }
            })
        })
    }

    fun setOnDateSelectListener(listener: (Date?) -> Unit) {
        onDateSelect = listener
    }
}
