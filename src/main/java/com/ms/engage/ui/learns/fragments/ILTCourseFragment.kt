/*
 * Shows a course's ILT sessions inside CourseDetailsActivity, reading the course from
 * Cache.learnMasterMap by the "courseId" argument and fetching sessions through
 * RequestUtility.getILTSessions when the cached list is empty. A session filter is kept in the
 * course's credits string after "::" and is parsed by updateSessionFilterState into location and
 * time request parameters. The filter icon colour and the "view all" button show whether a
 * non-default filter is active. The isRequestSend flag stops duplicate requests. It is cleared by
 * setListData(fromReq = true), by an OK result from the filter screen and by the view-all button.
 */
package com.ms.engage.ui.learns.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.ILTSessionModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.ILTSessionFilterActivity
import com.ms.engage.ui.learns.adapters.EnrollSessionClickListener
import com.ms.engage.ui.learns.adapters.ILTCourseAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.ui.feed.TypedClickListener

class ILTCourseFragment : Fragment() {
    /**
     * Handed to the adapter as-is and refilled in place, so notifyDataSetChanged is enough to show
     * new contents.
     */
    var listdata: ArrayList<ILTSessionModel> = ArrayList()
    var learnModel: LearnModel? = null
    private var courseId: String? = null
    private var adapter: ILTCourseAdapter? = null
    /**
     * True from the moment a session request is sent until something explicitly clears it; while
     * true, sendRequest does nothing.
     */
    var isRequestSend: Boolean = false
    /**
     * After parsing this is "all_sessions", "all_locations", "webinars" or
     * "location&office_location_id=<id>"; "all_sessions" is the default.
     */
    var selectedLocationString: String? = null
    /**
     * Either "upcoming_sessions" (the default) or "month&month=<value>".
     */
    var selectedTimeString: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_course_content, container, false)
    }

    /**
     * Runs on every resume, so the list is rebuilt from the cache each time the screen comes back.
     */
    override fun onResume() {
        super.onResume()
        setListData()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        courseId = arguments?.getString("courseId")

        requireView().findViewById<TextView>(R.id.emptyText).text =
            getString(R.string.no_txt) + " " + String.format(getString(R.string.str_upcoming), ConfigurationCache.lmsSessionLabelPlural)

        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).layoutManager = LinearLayoutManager(context)

        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        // The casts below expect custom_alert_button to be a StateListDrawable whose first child
        // is a GradientDrawable; any other drawable throws ClassCastException here.
        requireView().findViewById<Button>(R.id.viewAllSessionsBtn).background = ContextCompat.getDrawable(getCourseDetailsActivity(), R.drawable.custom_alert_button)
        requireView().findViewById<Button>(R.id.viewAllSessionsBtn).setTextColor(Color.WHITE)
        val stateChange: StateListDrawable = requireView().findViewById<Button>(R.id.viewAllSessionsBtn).background as StateListDrawable
        val drawableContainerState: DrawableContainer.DrawableContainerState = stateChange.constantState as DrawableContainer.DrawableContainerState
        val drawableChange: GradientDrawable = drawableContainerState.children[0] as GradientDrawable
        drawableChange.setColor(ContextCompat.getColor(getCourseDetailsActivity(), R.color.home_text_color))
    }

    fun openSessionFilter() {
        val filterIntent = Intent(requireContext(), ILTSessionFilterActivity::class.java)
        // Requires learnModel, which is loaded by setListData during onResume.
        filterIntent.putExtra("courseId", learnModel!!.id)
        filterIntent.putExtra("courseName", learnModel!!.name)

        getCourseDetailsActivity().isActivityPerformed = true
        // Launched through the host activity with request code 1000, the same code
        // onActivityResult checks.
        getCourseDetailsActivity().startActivityForResult(filterIntent, 1000)
    }

    /**
     * Resets the filter to its defaults and writes it back into the credits. For example,
     * "5::12|3" and "5" both become "5::all_sessions|upcoming_sessions".
     */
    fun onViewAllSessionsClick() {
        requireView().findViewById<Button>(R.id.viewAllSessionsBtn).hide()
        selectedLocationString = "all_sessions"
        selectedTimeString = "upcoming_sessions"
        if (learnModel!!.credits.contains("::")) {
            val credits = learnModel!!.credits.split("::")
            learnModel!!.credits = credits[0] + "::" + selectedLocationString + "|" + selectedTimeString
            // The suffix is dropped back to the bare credits only when the location matches the
            // localized "all" string and the time matches the formatted upcoming label, both
            // ignoring case.
            if (selectedLocationString.equals(getString(R.string.all), ignoreCase = true)) {
                if (selectedTimeString.equals(String.format(getString(R.string.str_upcoming), ConfigurationCache.lmsSessionLabelPlural), ignoreCase = true)) {
                    learnModel!!.credits = credits[0]
                }
            }
        } else {
            learnModel!!.credits = learnModel!!.credits + "::" + selectedLocationString + "|" + selectedTimeString
        }
        // Cleared first so that sendRequest is not blocked by an earlier request.
        isRequestSend = false
        sendRequest()
    }

    /**
     * Pass fromReq = true after a session response: it clears the request guard and stops an empty
     * result from starting another request.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isRequestSend = false
        // Does nothing before the view exists or after it is destroyed.
        if(view!=null) {
            // The course must already be in the cache, because the lines below dereference it with
            // !!.
            learnModel = Cache.learnMasterMap[courseId]

            updateSessionFilterState()

            listdata.clear()

            listdata.addAll(learnModel!!.iltSessionModelList)

            // An empty list that did not come from a response shows the progress bar and fetches
            // sessions. An empty list from a response hides the progress bar, so the empty view
            // appears instead.
            if (!listdata.isNotEmpty() && !fromReq) {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
                sendRequest()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()

                // The filter header and adapter are built once; later calls only refresh the
                // existing adapter.
                if (adapter == null) {
                    requireView().findViewById<TextView>(R.id.sessionFilterLabel).text =
                        String.format(
                            getString(R.string.str_upcoming), ConfigurationCache.lmsSessionLabelPlural)
                    requireView().findViewById<RelativeLayout>(R.id.filterHeader).visibility = View.VISIBLE
                    // Filter icon clicks go to TypedClickListener with type 2.
                    requireView().findViewById<TextAwesome>(R.id.sessionFilter).setOnClickListener(TypedClickListener(this, 2))

                    var sessionClickListener: EnrollSessionClickListener? = null
                    // Session clicks reach the host only when it is a CourseDetailsActivity;
                    // otherwise the adapter gets a null listener.
                    if (activity is CourseDetailsActivity) {
                        sessionClickListener = activity as EnrollSessionClickListener
                    }
                    adapter = ILTCourseAdapter(
                        getCourseDetailsActivity(),
                        learnModel!!,
                        listdata,
                        sessionClickListener
                    )
                    requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).adapter = adapter
                } else {
                    adapter!!.notifyDataSetChanged()
                }
            }
            // The view-all button is shown only when the location or time differs from its
            // default.
            if ((selectedLocationString != null && selectedLocationString!!.isNotEmpty() && selectedLocationString != "all_sessions")
                || (selectedTimeString != null && selectedTimeString!!.isNotEmpty() && selectedTimeString != "upcoming_sessions")) {
                requireView().findViewById<Button>(R.id.viewAllSessionsBtn).show()
                requireView().findViewById<Button>(R.id.viewAllSessionsBtn).text = getString(R.string.str_view_all) + " " +
                        ConfigurationCache.lmsSessionLabelPlural
                requireView().findViewById<Button>(R.id.viewAllSessionsBtn).setOnClickListener {
                    onViewAllSessionsClick()
                }
            } else {
                requireView().findViewById<Button>(R.id.viewAllSessionsBtn).hide()
            }
        }
    }

    private fun getCourseDetailsActivity(): CourseDetailsActivity {
        return (activity as CourseDetailsActivity)
    }

    /**
     * Example: credits "10::42|7" gives location "location&office_location_id=42" and time
     * "month&month=7". Credits "10::webinars|upcoming_sessions" keeps both values as they are.
     * Credits without "::" fall back to the defaults. The part after "::" must contain "|".
     */
    private fun updateSessionFilterState() {
        // A saved filter is kept in the credits as "<credits>::<location>|<time>"
        if (learnModel!!.credits == null || learnModel!!.credits.isEmpty()) {
            selectedLocationString = "all_sessions"
            selectedTimeString = "upcoming_sessions"
        } else if (learnModel!!.credits.contains("::")) {
            val credits: Array<String> = learnModel!!.credits.split("::").toTypedArray()
            val filterArr: Array<String> = credits[1].split("|").toTypedArray()
            selectedLocationString = if (filterArr[0] != "all_sessions"
                && filterArr[0] != "all_locations"
                && filterArr[0] != "webinars")
                "location&office_location_id=" + filterArr[0]
            else
                filterArr[0]
            selectedTimeString = if (filterArr[1] == "upcoming_sessions")
                filterArr[1]
            else
                "month&month=" + filterArr[1]
        } else {
            selectedLocationString = "all_sessions"
            selectedTimeString = "upcoming_sessions"
        }

        // The icon is highlighted with unreadCountColor while a non-default filter is active and
        // is grey otherwise.
        requireView().findViewById<TextAwesome>(R.id.sessionFilter).setTextColor(
            if ((selectedLocationString != null && selectedLocationString!!.isNotEmpty() &&
                        selectedLocationString != "all_sessions")
                || (selectedTimeString != null && selectedTimeString!!.isNotEmpty() &&
                        selectedTimeString != "upcoming_sessions"))
                ContextCompat.getColor(requireContext(), R.color.unreadCountColor)
            else
                ContextCompat.getColor(requireContext(), R.color.light_grey_message_setting)
        )
    }

    private fun sendRequest() {
        if (!isRequestSend) {
            isRequestSend = true
            // Sends the parsed filter strings as they are, so prefixed values such as
            // "month&month=7" carry their own parameter names.
            RequestUtility.getILTSessions(getCourseDetailsActivity(), courseId,
                selectedLocationString, selectedTimeString)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                updateSessionFilterState()

                // Clears the cached sessions before fetching again, so sessions from the old
                // filter are not shown with the new one.
                learnModel!!.iltSessionModelList.clear()
                isRequestSend = false
                sendRequest()
            }
        }
    }

    companion object {
        /**
         * A fixed name that callers can use as a tag for this fragment.
         */
        const val TAG = "ILTCourseFragment"
    }
}
