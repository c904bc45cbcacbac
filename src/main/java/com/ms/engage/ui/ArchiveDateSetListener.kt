/*
 * Passes the date chosen in the slide date-time picker, which may be null, on to the blog settings
 * fragment as its archive date.
 */
package com.ms.engage.ui

import com.ms.engage.datetimepicker.SlideDateTimeListener
import java.util.Date

class ArchiveDateSetListener(private val fragment: BlogSettingFragment) : SlideDateTimeListener() {
	override fun onDateTimeSet(date: Date?) {
		fragment.setArchiveDate(date)
	}
}
