/*
 * Turns a Calendar instant into display text: dates near now get Android's relative day wording
 * with the weekday, and others get an absolute English date in Engage.dateFormat.
 */
package com.ms.engage.utils

import android.text.format.DateUtils

import com.ms.engage.Engage

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RelativeWeekday(private val mCalendar: Calendar) {
    override fun toString(): String {
        val now = Calendar.getInstance(TimeUtility.getTimeZoneObject())
        // The difference is taken as an absolute value, so past and future dates less than 2 units
        // away both use the relative form.
        return if (Math.abs(TimeUtility.dateDifference(mCalendar.timeInMillis, now.timeInMillis)) < 2) {
            DateUtils.getRelativeTimeSpanString(mCalendar.timeInMillis,
                now.timeInMillis, DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_SHOW_WEEKDAY).toString()
        } else {
            val sdf = SimpleDateFormat(Engage.dateFormat, Locale.ENGLISH)
            sdf.format(mCalendar.timeInMillis)
        }

    }
}
