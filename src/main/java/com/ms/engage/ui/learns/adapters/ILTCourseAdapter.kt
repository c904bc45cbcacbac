/*
 * Lists the sessions of an instructor-led course and sets the state of each row's enroll button.
 * Binding hides the date line unless both dates are present, hides the location and instructor
 * lines when they are empty, and labels the details link and join button with the configured
 * session label. A completed session gets no button. An enrolled one gets a cancel button, and any
 * other gets a join button. The companion's onSessionClick and onUnenrollClick report to the
 * optional listener with isEnroll true or false; a null listener makes them do nothing.
 */
package com.ms.engage.ui.learns.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.ILTSessionModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.ActionClickDispatcher
import com.ms.engage.ui.DispatchClickListener4
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

/**
 * The sessions of an instructor-led course: title, dates, place and instructors, with a button
 * that enrolls in the session or cancels the enrollment. The list is the fragment's own, so a
 * refill and notifyDataSetChanged show the new sessions.
 */
class ILTCourseAdapter(
    private val activity: CourseDetailsActivity,
    learnModel: LearnModel,
    private val sessions: ArrayList<ILTSessionModel>,
    private val listener: EnrollSessionClickListener?
) : RecyclerView.Adapter<ILTCourseAdapter.SessionHolder>() {

    class SessionHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = sessions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SessionHolder(LayoutInflater.from(activity).inflate(R.layout.ilt_session_item, parent, false))

    override fun onBindViewHolder(holder: SessionHolder, position: Int) {
        val model = sessions[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.sessionTitle).text = model.iltSessionTitle
        val date = view.findViewById<TextView>(R.id.sessionDate)
        // Both dates must be present and hold whole numbers, since each is parsed with toLong
        // before formatting; the line reads "start - end" inside the session-date string.
        if (model.iltStartDate.isNotEmpty() && model.iltEndDate.isNotEmpty()) {
            date.text = activity.getString(R.string.str_session_date).format(
                TimeUtility.formatTimeOfByUserDate(model.iltStartDate.toLong()) + " - " +
                        TimeUtility.formatTimeOfByUserDate(model.iltEndDate.toLong()))
            date.show()
        } else date.hide()
        val location = view.findViewById<TextView>(R.id.sessionLocation)
        if (model.iltSessionLocation.isNotEmpty()) {
            location.text = activity.getString(R.string.str_location).format(model.iltSessionLocation)
            location.show()
        } else location.hide()
        val by = view.findViewById<TextView>(R.id.sessionBy)
        // Instructor names are joined with ", ", so two instructors show as "A, B".
        if (model.iltSessionByUserModel.isNotEmpty()) {
            by.text = model.iltSessionByUserModel.joinToString(", ") { it.name }
            by.show()
        } else by.hide()
        val details = view.findViewById<TextView>(R.id.sessionDetails)
        // The details link is labelled with the server-configured singular name for a session
        // rather than a fixed word.
        details.text = activity.getString(R.string.str_session_details).format(ConfigurationCache.lmsSessionLabelSingular)
        details.setOnClickListener { activity.onSessionDetailsClicked(model, it) }

        val button = view.findViewById<Button>(R.id.enrollButton)
        // Completed is checked first, so a finished session never offers cancel or join even if it
        // is also marked enrolled.
        when {
            // A session of a finished course can no longer be changed.
            model.isSessionCompleted -> button.hide()
            model.isSessionEnrolled -> {
                button.text = activity.getString(R.string.str_cancel_enroll)
                button.setOnClickListener(DispatchClickListener4(this, model, 4))
                button.show()
            }
            else -> {
                // Shows, for example, "Join Session" when the configured singular label is
                // "Session".
                button.text = activity.getString(R.string.str_join) + " " + ConfigurationCache.lmsSessionLabelSingular
                button.setOnClickListener(ActionClickDispatcher(this, model, 3))
                button.show()
            }
        }
    }

    companion object {
        @JvmStatic
        fun onSessionClick(adapter: ILTCourseAdapter, model: ILTSessionModel, view: View) {
            // Reports an enrollment request; the listener decides what to send.
            adapter.listener?.enrolledSession(model, true)
        }

        @JvmStatic
        fun onUnenrollClick(adapter: ILTCourseAdapter, model: ILTSessionModel, view: View) {
            // Same path as onSessionClick but with isEnroll false, meaning leave the session.
            adapter.listener?.enrolledSession(model, false)
        }
    }
}
