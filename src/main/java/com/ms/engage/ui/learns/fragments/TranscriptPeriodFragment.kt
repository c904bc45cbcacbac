/*
 * Lets the user choose a transcript period from four fixed choices and, for the custom one, a from
 * date and a to date. setListData rebuilds the four PeriodModel entries on each resume and hands
 * them to TranscriptPeriodAdapter through buildList. onPeriodClick stores the chosen id in
 * selectedPeriod and shows or hides the two date cards. Picked dates come back through
 * showDateDialog's listener into updateFromDate or updateToDate. Each of these keeps a display
 * string and a yyyy/MM/dd string for the server. These methods call requireView, so they must only
 * run while the view exists.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.datetimepicker.SlideDateTimeListener
import com.ms.engage.datetimepicker.SlideDateTimePicker
import com.ms.engage.ui.learns.AddTranscriptActivity
import com.ms.engage.ui.learns.adapters.TranscriptPeriodAdapter
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.ms.engage.ui.feed.setting.MultiActionClickListener
import com.ms.engage.ui.docs.ActionClickListener
import com.ms.engage.ui.docs.DocsMenuClickListener

class TranscriptPeriodFragment : Fragment() {
    var isReqSend = false
    var listData = ArrayList<PeriodModel>()
    /**
     * Starts on the id of the first list entry, the all-time period.
     */
    var selectedPeriod = "domain_all_time"
    private var periodAdapter: TranscriptPeriodAdapter? = null
    /**
     * Holds text in the display format, which showDateDialog parses back with Engage.dateFormat to
     * seed the picker.
     */
    private var fromDate = ""
    private var toDate = ""


    /**
     * These stay empty unless the custom period is chosen, and onPeriodClick clears them again for
     * any other choice.
     */
    var fromServerDateSelected = ""
    var toServerDateSelected = ""
    @SuppressLint("SimpleDateFormat")
    private fun updateFromDate(timestamp: Date?) {
        // The timestamp must be non-null, because the !! throws otherwise.
        fromDate = TimeUtility.formatDateOnlyToString(timestamp!!.time)
        // The server form is year/month/day with zero padding, so the fifth day of the third month
        // comes out as yyyy/03/05.
        fromServerDateSelected = SimpleDateFormat("yyyy/MM/dd").format(timestamp.time)
        requireView().findViewById<TextView>(R.id.fromDate).text = fromDate
    }

    @SuppressLint("SimpleDateFormat")
    private fun updateToDate(timestamp: Date?) {
        toDate = TimeUtility.formatDateOnlyToString(timestamp!!.time)
        toServerDateSelected = SimpleDateFormat("yyyy/MM/dd").format(timestamp.time)
        requireView().findViewById<TextView>(R.id.toDate).text = toDate
    }

    /**
     * The picker's initial date is parsed from the current display string, so the matching date
     * must already have been set, as onPeriodClick does for the custom period. The picker shows
     * 24-hour time when Engage.timeFormat has no " a" am/pm marker.
     */
    fun showDateDialog(showDate: Boolean, isFromDate: Boolean) {
        val fragmentManager = (activity as AddTranscriptActivity).supportFragmentManager
        SlideDateTimePicker.Builder(fragmentManager)
            .setListener(object : SlideDateTimeListener() {
                override fun onDateTimeSet(date: Date?) {
                    if (isFromDate) updateFromDate(date) else updateToDate(date)
                }
            })
            .setInitialDate(SimpleDateFormat(Engage.dateFormat, Locale.ENGLISH).parse(if (isFromDate) fromDate else toDate)!!)
            .setShowClear(false)
            .setShowDateOnly(showDate)
            .setIs24HourTime(!Engage.timeFormat.contains(" a"))
            .setLandOnTime(!showDate)
            .build()
            .show()
    }

    /**
     * Clears the list before adding entries, so repeated calls from onResume never duplicate them.
     * The custom entry must stay last, because onPeriodClick detects it by position.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isReqSend = false

        if (view != null) {
            listData.clear()
            listData.add(PeriodModel("domain_all_time", getString(R.string.str_all_time)))
            listData.add(PeriodModel("this_year", getString(R.string.str_this_year)))
            listData.add(PeriodModel("this_month", getString(R.string.str_this_month)))
            listData.add(PeriodModel("custom", getString(R.string.str_poll_choice_custom)))

            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            buildList()
        }
    }

    /**
     * The adapter is created and attached once. Later calls only notify it, since listData is the
     * same list mutated in place.
     */
    fun buildList() {
        if (periodAdapter == null) {
            periodAdapter = TranscriptPeriodAdapter(this, listData, MultiActionClickListener(this, 3))
            requireView().findViewById<EmptyRecyclerView>(R.id.periodList).adapter = periodAdapter
        } else
            periodAdapter!!.notifyDataSetChanged()
    }

    fun onPeriodClick(view: View) {
        selectedPeriod = (view.tag as PeriodModel).id
        // The last entry is the custom period, which shows the date pickers
        if (selectedPeriod == listData[listData.size - 1].id) {
            // The custom range defaults to three months before now through today. For example, the
            // 15th of month 6 gives a from date on the 15th of month 3.
            val date = Calendar.getInstance()
            date.add(Calendar.MONTH, -3)
            updateFromDate(date.time)
            requireView().findViewById<CardView>(R.id.cardLayoutFrom).setOnClickListener(ActionClickListener(this, 5))
            val today = Calendar.getInstance()
            updateToDate(today.time)
            requireView().findViewById<CardView>(R.id.cardLayoutTo).setOnClickListener(DocsMenuClickListener(this, 3))
            requireView().findViewById<CardView>(R.id.cardLayoutFrom).show()
            requireView().findViewById<CardView>(R.id.cardLayoutTo).show()
        } else {
            // Only the server strings are cleared. The display strings fromDate and toDate keep
            // their last values.
            fromServerDateSelected = ""
            toServerDateSelected = ""
            requireView().findViewById<CardView>(R.id.cardLayoutFrom).hide()
            requireView().findViewById<CardView>(R.id.cardLayoutTo).hide()
        }
    }

    data class PeriodModel(var id: String, var name: String)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.transcript_period_fragment, container, false)
    }

    /**
     * The list is refilled on every resume rather than once when the view is created.
     */
    override fun onResume() {
        super.onResume()
        setListData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager, divider and empty view are set up once for each created view, before
        // onResume fills the data.
        requireView().findViewById<EmptyRecyclerView>(R.id.periodList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.periodList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.periodList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        requireView().findViewById<TextView>(R.id.emptyText).text = getString(R.string.str_no_data_available)
    }

    companion object {
        const val TAG: String = "TranscriptPeriodFragment"
    }
}
