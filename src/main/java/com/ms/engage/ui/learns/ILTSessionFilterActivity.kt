/*
 * Screen for choosing a location filter and a time filter for a course's sessions, saved by
 * rewriting the course's credits string in Cache.learnMasterMap. onCreate reads courseId from the
 * intent and builds the time options. It then restores a saved "<credits>::<locationId>|<timeId>"
 * filter or falls back to the first location and time. Dialogs let the user change either choice
 * and update the selected ids and labels. Done writes the ids back into credits and returns
 * RESULT_OK, while back and home just finish.
 */
package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.SessionLocationFilterModel
import com.ms.engage.model.SessionTimeFilterModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.FilterCategoryModel
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import com.ms.engage.datetimepicker.MultiViewClickListener
import com.ms.engage.ui.feed.ViewClickHandler

class ILTSessionFilterActivity : EngageBaseActivity() {
	var courseId: String? = null
	var isReqSend: Boolean = false
	/**
	 * Holds a locationId from Cache.sessionOfficeLocationModelArrayList, not the displayed name.
	 */
	var selectedLocationString: String? = ""
	/**
	 * Holds a timeId: "upcoming_sessions" or a "yyyy-MM-dd" date produced by buildTimeFilterList.
	 */
	var selectedTimeString: String? = ""
	var timeFilterList: ArrayList<SessionTimeFilterModel>? = null

	lateinit var headerBar: MAToolBar
	lateinit var instance: WeakReference<ILTSessionFilterActivity>
	var listData: ArrayList<FilterCategoryModel> = ArrayList()

		/**
		 * courseId must be in the extras and present in Cache.learnMasterMap, because the master
		 * is dereferenced with !! and would throw otherwise.
		 */
		override fun onCreate(savedInstanceState: Bundle?) {
			super.onCreate(savedInstanceState)
			instance = WeakReference(this)

			setContentView(R.layout.activity_ilt_session_filter)
			headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolbar))
			val intent = intent
			val bundle = intent.extras
			if (bundle != null) {
				courseId = bundle.getString("courseId")
			}
			val master = Cache.learnMasterMap[courseId]

			timeFilterList = buildTimeFilterList()

			if (master!!.credits.contains("::")) {
				// Stored credits carry the selected filter as "<credits>::<locationId>|<timeId>"
				val creditsArray = master.credits.split("::")
				// For credits "5::loc1|upcoming_sessions", splitting gives "5" and
				// "loc1|upcoming_sessions". Kotlin's split on "|" is literal, so filter becomes
				// ["loc1", "upcoming_sessions"].
				val savedFilter = creditsArray[1]
				val filter = savedFilter.split("|")
				selectedLocationString = filter[0]
				selectedTimeString = filter[1]

				// Only the label is looked up here. If no location matches the saved id, the
				// TextView keeps its layout text while selectedLocationString still holds the
				// saved id.
				for (model in Cache.sessionOfficeLocationModelArrayList) {
					if (model.locationId == selectedLocationString) {
						(findViewById<View>(R.id.selectedLocation) as TextView).text = model.locationName
						break
					}
				}

				for (model in timeFilterList!!) {
					if (model.timeId == selectedTimeString) {
						(findViewById<View>(R.id.selectedTime) as TextView).text = model.timeTitle
						break
					}
				}
			} else {
				// The defaults require at least one cached office location, since index 0 is read
				// unconditionally.
				selectedLocationString = Cache.sessionOfficeLocationModelArrayList[0].locationId
				selectedTimeString = timeFilterList!![0].timeId
				(findViewById<View>(R.id.selectedLocation) as TextView).text = Cache.sessionOfficeLocationModelArrayList[0].locationName
				(findViewById<View>(R.id.selectedTime) as TextView).text = timeFilterList!![0].timeTitle
			}

			headerBar.removeAllActionViews()
			headerBar.setActivityName(getString(R.string.str_filters), instance.get() as AppCompatActivity, true)
			// The activity is registered as the listener for the text button, so the Done tap
			// arrives in onClick with tag R.string.done.
			headerBar.setTextButtonAction(R.string.done, getString(R.string.done), instance.get() as View.OnClickListener)

			findViewById<RelativeLayout>(R.id.rlLocation).setOnClickListener(MultiViewClickListener(this, 11))
			findViewById<RelativeLayout>(R.id.rlTime).setOnClickListener(ViewClickHandler(this, 3))
		}

		fun onLocationClick(view: View) {
			showFilterDialog(getString(R.string.location_str), findViewById<TextView>(R.id.selectedLocation).text.toString(), true)
		}

		fun onTimeClick(view: View) {
			showFilterDialog(getString(R.string.time_str), findViewById<TextView>(R.id.selectedTime).text.toString(), false)
		}

		/**
		 * Both filters share one dialog builder. The flag picks which model list feeds the items
		 * and which list is passed on to the selection handler; the other list stays null.
		 */
		private fun showFilterDialog(title: String, filterText: String, isOfficeLocationFilter: Boolean) {
			val builder = AlertDialog.Builder(instance.get() as Context, R.style.AppCompatAlertDialogStyle)
			builder.setTitle(title)
			builder.setIcon(0)
			builder.setCancelable(true)
			val officeLocationFilterItems: Array<String?>
			val officeLocationModelArrayList: ArrayList<SessionLocationFilterModel>?
			val timeFilterList: ArrayList<SessionTimeFilterModel>?
			val default: Int
			if (isOfficeLocationFilter) {
				officeLocationModelArrayList = Cache.sessionOfficeLocationModelArrayList
				officeLocationFilterItems = arrayOfNulls(officeLocationModelArrayList!!.size)
				for (i in officeLocationFilterItems.indices)
					officeLocationFilterItems[i] = officeLocationModelArrayList[i].locationName
				timeFilterList = null
				// The preselected row is found by matching the shown label. A label not in the
				// list gives -1, which leaves no row checked.
				default = if (filterText.isNotEmpty()) officeLocationFilterItems.indexOf(filterText) else 0
			} else {
				// The list is rebuilt rather than reusing the field. Its labels follow the current
				// date, so they match what onCreate built unless the month changed in between.
				timeFilterList = buildTimeFilterList()
				officeLocationFilterItems = arrayOfNulls(timeFilterList.size)
				for (i in officeLocationFilterItems.indices)
					officeLocationFilterItems[i] = timeFilterList[i].timeTitle
				officeLocationModelArrayList = null
				default = if (filterText.isNotEmpty()) officeLocationFilterItems.indexOf(filterText) else 0
			}

			builder.setSingleChoiceItems(officeLocationFilterItems, default) { dialog, which -> onFilterItemSelected(isOfficeLocationFilter, officeLocationModelArrayList, timeFilterList, dialog, which) }
			val dialog = builder.create()
			UiUtility.showThemeAlertDialog(dialog, instance.get(), title)
		}

		/**
		 * which indexes the same list the dialog items were built from, so an item's position maps
		 * directly to its model.
		 */
		private fun onFilterItemSelected(isOfficeLocationFilter: Boolean, officeLocationModelArrayList: ArrayList<SessionLocationFilterModel>?, timeFilterList: ArrayList<SessionTimeFilterModel>?, dialog: DialogInterface, which: Int) {
			val locationList = findViewById<TextView>(if (isOfficeLocationFilter) R.id.selectedLocation else R.id.selectedTime)
			if (isOfficeLocationFilter) {
				selectedLocationString = officeLocationModelArrayList!![which].locationId
				locationList.text = officeLocationModelArrayList[which].locationName
			} else {
				selectedTimeString = timeFilterList!![which].timeId
				locationList.text = timeFilterList[which].timeTitle
			}
			dialog.dismiss()
		}

		/**
		 * Returns "upcoming_sessions" followed by six month entries, the current month and the
		 * next five. Each is labelled "MMM yyyy" in English, and its id is today's date moved i
		 * months ahead as "yyyy-MM-dd". Calendar.add keeps the day of month, clamping to the last
		 * day of shorter months.
		 */
		@SuppressLint("SimpleDateFormat")
		private fun buildTimeFilterList(): ArrayList<SessionTimeFilterModel> {
			val timeFilterList = ArrayList<SessionTimeFilterModel>()
			var TITLE = getString(R.string.str_upcoming)
			// The upcoming title is a format string whose placeholder is filled with the plural
			// session label from configuration.
			TITLE = java.lang.String.format(TITLE, ConfigurationCache.lmsSessionLabelPlural)
			timeFilterList.add(0, SessionTimeFilterModel("upcoming_sessions", TITLE))
			for (i in 0..5) {
				val calendarSetDate = Calendar.getInstance()
				calendarSetDate.add(Calendar.MONTH, i)
				val month = java.text.SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(calendarSetDate.time)
				val modifiedTime = SimpleDateFormat("yyyy-MM-dd").format(calendarSetDate.time)
				timeFilterList.add(SessionTimeFilterModel(modifiedTime, month))
			}
			return timeFilterList
		}

		/**
		 * Every exit path goes through here, setting isActivityPerformed before finishing.
		 */
		private fun exitScreen() {
			isActivityPerformed = true
			finish()
		}

		override fun onClick(v: View?) {
			super.onClick(v)
			if (v!!.id == R.id.action_btn) {
				if (v.tag == R.string.done) {
					val courseMaster = Cache.learnMasterMap[courseId]

					// When the credits already carry a filter, the old suffix is replaced. Credits
					// without one always get the suffix appended, even when the defaults are
					// chosen.
					if (courseMaster!!.id == courseId) {
						if (courseMaster.credits.contains("::")) {
							val creditsArray =
								courseMaster.credits.split("::")
							val credits = creditsArray[0]
							// Everything after the first "::" is dropped. Only the credits part
							// before it is kept, followed by the new ids.
							courseMaster.credits = "$credits::$selectedLocationString|$selectedTimeString"
							// "All" locations with upcoming sessions means no filter is stored
							if (selectedLocationString.equals("all_sessions", ignoreCase = true) && selectedTimeString.equals("upcoming_sessions", ignoreCase = true)) {
								courseMaster.credits = credits
							}
						} else {
							var credits = courseMaster.credits
							credits = "$credits::$selectedLocationString|$selectedTimeString"
							courseMaster.credits = credits
						}
					}
					// Only Done sets RESULT_OK; back and home finish without setting a result and
					// without touching credits.
					setResult(RESULT_OK)
					exitScreen()
				}
			}
		}

		/**
		 * Back is consumed here and ends the screen without saving. Other keys return false
		 * without calling super.
		 */
		override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitScreen()
				return true
			}
			return false
		}

		override fun onOptionsItemSelected(item: MenuItem): Boolean {
			if (item.itemId == android.R.id.home) {
				super.onOptionsItemSelected(item)
				exitScreen()
				return true
			}
			return false
		}

	companion object {
		const val TAG = "ILTSessionFilterActivity"
	}
}
