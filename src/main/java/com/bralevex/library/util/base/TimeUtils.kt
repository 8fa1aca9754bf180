package com.bralevex.library.util.base

import java.util.Calendar
import java.util.Date

object TimeUtils {
    fun date2Millis(date: Date): Long = date.time

    /** Whether millis falls on the current calendar day in the device's time zone. */
    fun isToday(millis: Long): Boolean {
        val day = Calendar.getInstance().apply { timeInMillis = millis }
        val today = Calendar.getInstance()
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
            day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
    }
}
