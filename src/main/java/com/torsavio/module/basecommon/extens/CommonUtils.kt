/*
 * Shared helpers for formatting values, finding calendar boundaries and handling nulls in UI code.
 * The time display picks one of three module-level date formats by checking the timestamp against
 * today's midnight and then the current year. Distance text from a String goes through the
 * BigDecimal overload, which reuses the meter-to-kilometer rounding. The calendar helpers set the
 * 12-hour fields last, so Calendar takes the hour from them. Other helpers animate compound
 * drawable levels, build address and coordinate strings, read battery level and resolve colors
 * through the application context.
 */
package com.torsavio.module.basecommon.extens

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.BatteryManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.torsavio.library.map.entity.LatLon
import com.bralevex.library.ViewClickBinder
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.location.common.entity.VenusLocation
import java.math.BigDecimal
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 格式化的字符串不包括 月份时间
 */
private val timeFormat: DateFormat = SimpleDateFormat("HH:mm")

/**
 * Used by formatSmartTime for times in the current year but before today.
 */
private val monthDayTimeFormat: DateFormat = SimpleDateFormat("MM/dd HH:mm")

/**
 * Used by formatSmartTime for times outside the current year.
 */
private val yearDayTimeFormat: DateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")

/**公里和米的换算*/
fun metersToKilometers(meter:BigDecimal?):BigDecimal{
    // Dividing by 1000 always ends, so divide needs no scale here; 1234 gives 1.234 then 1.2, 1250
    // gives 1.3 by HALF_UP, and null gives ZERO.
    return meter?.divide(1000.toBigDecimal())?.setScale(1, BigDecimal.ROUND_HALF_UP)?:BigDecimal.ZERO
}

/**
 * Returns midnight on the first day of this date's month, in the default time zone.
 */
fun Date.getMonthStart(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMinimum(Calendar.DAY_OF_MONTH)
    calendar[Calendar.AM_PM] = calendar.getActualMinimum(Calendar.AM_PM)
    calendar[Calendar.HOUR] = calendar.getActualMinimum(Calendar.HOUR)
    calendar[Calendar.MINUTE] = calendar.getActualMinimum(Calendar.MINUTE)
    calendar[Calendar.SECOND] = calendar.getActualMinimum(Calendar.SECOND)
    calendar[Calendar.MILLISECOND] = calendar.getActualMinimum(Calendar.MILLISECOND)
    return calendar.time
}

/**
 * Returns 23:59:59.999 on the last day of the month, because PM with hour 11 is the largest
 * 12-hour time.
 */
fun Date.getMonthEnd(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    calendar[Calendar.AM_PM] = calendar.getActualMaximum(Calendar.AM_PM)
    calendar[Calendar.HOUR] = calendar.getActualMaximum(Calendar.HOUR)
    calendar[Calendar.MINUTE] = calendar.getActualMaximum(Calendar.MINUTE)
    calendar[Calendar.SECOND] = calendar.getActualMaximum(Calendar.SECOND)
    calendar[Calendar.MILLISECOND] = calendar.getActualMaximum(Calendar.MILLISECOND)
    return calendar.time
}

/**
 * Keeps the date and resets the time to 00:00:00.000.
 */
fun Date.getDayStart(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar[Calendar.AM_PM] = calendar.getActualMinimum(Calendar.AM_PM)
    calendar[Calendar.HOUR] = calendar.getActualMinimum(Calendar.HOUR)
    calendar[Calendar.MINUTE] = calendar.getActualMinimum(Calendar.MINUTE)
    calendar[Calendar.SECOND] = calendar.getActualMinimum(Calendar.SECOND)
    calendar[Calendar.MILLISECOND] = calendar.getActualMinimum(Calendar.MILLISECOND)
    return calendar.time
}

/**
 * Keeps the date and sets the time to 23:59:59.999.
 */
fun Date.getDayEnd(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar[Calendar.AM_PM] = calendar.getActualMaximum(Calendar.AM_PM)
    calendar[Calendar.HOUR] = calendar.getActualMaximum(Calendar.HOUR)
    calendar[Calendar.MINUTE] = calendar.getActualMaximum(Calendar.MINUTE)
    calendar[Calendar.SECOND] = calendar.getActualMaximum(Calendar.SECOND)
    calendar[Calendar.MILLISECOND] = calendar.getActualMaximum(Calendar.MILLISECOND)
    return calendar.time
}

/**阿拉伯数字 转换为 中文数字*/
fun String.toChineseDigits(): String {
    // Each character is mapped on its own, so "2024" becomes "二零二四", non-digits such as "." pass
    // through, and empty input gives empty output.
    val stringBuilder = StringBuilder()
    for (index in indices) {
        val currentNumber = substring(index, index + 1)
        val result = when (currentNumber) {
            "0" -> "零"
            "1" -> "一"
            "2" -> "二"
            "3" -> "三"
            "4" -> "四"
            "5" -> "五"
            "6" -> "六"
            "7" -> "七"
            "8" -> "八"
            "9" -> "九"
            else -> currentNumber
        }
        stringBuilder.append(result)
    }
    return stringBuilder.toString()
}


fun formatDistance(distance: BigDecimal?): String {
    if (distance != null){
        // Below 500 the value is cut to whole meters, so 499.9 shows "499米"; from 500 it is
        // kilometers with one decimal, so 500 shows "0.5公里".
        if (distance < 500.toBigDecimal()){
            return "${distance.toInt()}米"
        }else{
            return "${metersToKilometers(distance)}公里"
        }
    }
    return ""
}

fun formatDistance(distance: String?): String {
    // BigDecimal(String) throws NumberFormatException when the text is not a number.
    return  if (distance != null) formatDistance(BigDecimal(distance)) else ""
}

fun formatSmartTime(timestamp: Long): String {
    return when {
        // Any time at or after today's midnight, future times included, shows only hour and
        // minute.
        timestamp >= getTodayStartMillis() -> {
            timeFormat.format(Date(timestamp))
        }
        isSameYear(
            timestamp
        ) -> {
            monthDayTimeFormat.format(Date(timestamp))
        }
        else -> {
            yearDayTimeFormat.format(Date(timestamp))
        }
    }
}

fun formatMonthDayTime(timestamp: Long): String {
    // Builds a new formatter on each call with the same pattern as monthDayTimeFormat.
    return SimpleDateFormat("MM/dd HH:mm").format(Date(timestamp))
}

fun Fragment.getNonNullContext(): Context {
    // Falls back to the application context while the fragment has no host context.
    return context ?: BaseApplication.appContext
}

fun VenusLocation.toAddressString(): String{
    val toAddressBuilder = StringBuilder()
    toAddressBuilder.append(district ?: "")
    toAddressBuilder.append(town ?: "")
    // append returns the builder, so the run block runs only when aoiName is null; an empty
    // aoiName still replaces the street.
    aoiName?.let {
        toAddressBuilder.append(it)
    }?: run {
        toAddressBuilder.append(street ?: "")
        toAddressBuilder.append(streetNum ?: "")
    }
    return toAddressBuilder.toString()
}

fun getTodayStartMillis(): Long {
    val cal = Calendar.getInstance()
    // Midnight of the current day in the default time zone, the cut-off for the "today" format.
    cal[Calendar.HOUR_OF_DAY] = 0
    cal[Calendar.SECOND] = 0
    cal[Calendar.MINUTE] = 0
    cal[Calendar.MILLISECOND] = 0
    return cal.timeInMillis
}

fun isSameYear(timestamp: Long): Boolean {
    val cal = Calendar.getInstance()
    val year = cal.get(Calendar.YEAR)
    // The same Calendar is reused: the current year is read before the timestamp overwrites its
    // time.
    cal.timeInMillis = timestamp
    val anotherYear = cal.get(Calendar.YEAR)
    return year == anotherYear
}


fun TextView.startCompoundDrawablesAnimation(
    duration: Long = 300L,
    onStart: (() -> Unit)? = null,
    onEnd: (() -> Unit)? = null){
    // onEnd runs once the last running drawable animation has finished
    var runningCount = 0
    // Holds the four drawables in start, top, end, bottom order; null slots are skipped and not
    // counted.
    val drawables =  compoundDrawables
    drawables.forEach { drawable ->
        if (drawable != null) {
            runningCount ++
            val oldLevel = drawable.level
            // Toggles the level: a drawable at 10000 goes to 0, any other level, such as 3000,
            // goes to 10000.
            val newLevel = if (drawable.level == 10000) 0 else 10000
            ObjectAnimator.ofInt(drawable, "level", oldLevel, newLevel).run {
                this.duration = duration
                addListener(object : AnimatorListenerAdapter() {
                    // Runs once for every animated drawable, not once per call.
                    override fun onAnimationStart(animation: Animator) {
                        onStart?.invoke()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // A cancelled animator also reaches onAnimationEnd, so it still counts
                        // down; with no drawables neither callback runs.
                        runningCount --
                        if (runningCount == 0){
                            onEnd?.invoke()
                        }
                    }
                })

                start()
            }
        }
    }
}

fun Context.getBatteryCapacity():Int{
    val manager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
    // Reads the battery charge as a percentage from BatteryManager.
    return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
}


inline fun <reified A : Any, reified B : Any> ifBothNonNullElse(
    a: A?, b: B?, both: (A, B) -> Unit, noinline orElse: (() -> Unit)? = null
) {
    if (a != null && b != null) {
        both(a, b)
    } else {
        // orElse is noinline because it is nullable, and it runs when either value is null.
        orElse?.invoke()
    }
}

inline fun <reified A : Any> ifNonNull(
    a: A?, nonNull: (A) -> Unit, noinline orElse: (() -> Unit)? = null
) {
    if (a != null) {
        nonNull(a)
    } else {
        orElse?.invoke()
    }
}

inline fun <reified A : Any, reified B : Any> ifBothNonNull(a: A?, b: B?, both: (A, B) -> Unit) {
    if (a != null && b != null) {
        both(a, b)
    }
}

/**
 * Adding 0.5 rounds to the nearest pixel: 10f at density 2.75 gives 27.5 + 0.5 = 28.
 */
fun Float.dpToPx() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun VenusLocation.toLatLon(): LatLon {
    return LatLon(lat = this.latitude, lon = this.longitude)
}

fun LatLon.toLonLatString(): String {
    // Longitude comes first: lon 120.5, lat 30.25 gives "120.5,30.25".
    return "$lon,$lat"
}

fun getAppColor(id:Int): Int {
    // Resolves the color against the application context's theme, not an activity theme.
    return ContextCompat.getColor(BaseApplication.appContext,id)
}

fun String?.nullToEmpty():String{
    return this ?: ""
}

fun Activity.callSupportPhone(){
    // The phone number comes from the cached common config.
    ViewClickBinder.callPhone(this, CommonCacheModel.getInstance().getCommonConfig().supportPhone)
}

/**金钱格式化
 * @param withUnit 是否带上币种单位
 * */
fun BigDecimal.formatMoney(withUnit: Boolean = false): String {
    // DecimalFormat rounds HALF_EVEN by default, so 2.345 gives "2.34" and 2.355 gives "2.36".
    val df = if (withUnit) DecimalFormat("0.00元") else DecimalFormat("0.00")
    return df.format(this)
}

/**
 * @param withUnit 是否带上币种单位
 * */
fun BigDecimal.formatMoneyWithSign(withUnit: Boolean): String {
    val df = if (withUnit) DecimalFormat("0.00元") else DecimalFormat("0.00")
    var result = df.format(this)
    // Zero and positive amounts get "+", so 0 gives "+0.00", while negatives keep the formatter's
    // "-", as in "-1.50".
    if (this.compareTo(BigDecimal.ZERO) >= 0) {
        result = "+$result"
    }
    return result
}
