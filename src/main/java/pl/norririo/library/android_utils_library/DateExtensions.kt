/*
 * Date helpers: a fixed text form for storing dates, a leap-year test and a same-day check against
 * the device clock.
 */
package pl.norririo.library.android_utils_library

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/** The database's date-time form: it sorts as text, so SQL ranges compare correctly. */
fun Date.toDefaultString(format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)): String =
    format.format(this)

/**
 * Only this calendar's YEAR is used, so a year divisible by 400 gives true and one divisible by
 * 100 but not 400 gives false.
 */
fun Calendar.isLeapYear(): Boolean = GregorianCalendar().isLeapYear(get(Calendar.YEAR))

val Date.isToday: Boolean
    get() {
        // Both calendars use the default time zone, so "today" follows the device's zone.
        val day = Calendar.getInstance().apply { time = this@isToday }
        val today = Calendar.getInstance()
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
            day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
    }
