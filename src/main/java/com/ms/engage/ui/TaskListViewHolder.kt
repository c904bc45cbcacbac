/*
 * Holds the views of one task row and fills them from an AdvancedTask. The container gets the
 * supplied listener once at construction, while bindData sets the title, hides the notes, colors
 * the profile image by priority and installs a row click handler on each bind. openTaskDetails
 * marks the activity and launches AdvancedTaskDetails through taskDetailsReq, passing the task id.
 */
package com.ms.engage.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.AdvancedTask
import com.ms.engage.Cache.TaskCache
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.Utility

class TaskListViewHolder(itemView: View, internal var listener: View.OnClickListener, internal var parentActivity: TaskListNewScreen, private val taskDetailsReq: ActivityResultLauncher<Intent>) : RecyclerView.ViewHolder(itemView) {
    private val context: Context = itemView.context
    private var titleView: TextView? = itemView.findViewById(R.id.task_title)
    private var profileImage: ImageView = itemView.findViewById(R.id.task_profile_img)
    private var notesView: TextView = itemView.findViewById(R.id.notes_txt)
    /**
     * Looked up as a LinearLayout but kept as a View, since only its click listener is set.
     */
    private var container: View = itemView.findViewById<LinearLayout>(R.id.task_container)

    init {
        container.setOnClickListener(listener)
    }

    /**
     * Title HTML is converted and then linkified. The notes view is always hidden here.
     */
    fun bindData(viewModel: AdvancedTask) {
        val title: String = viewModel.title
        titleView!!.text = KUtility.fromHtml(title)
        Utility.linkifyTextView(titleView, parentActivity, false, false, true, true)

        notesView.visibility = View.GONE

        // taskPriorityList maps a priority id to a list whose index 1 holds the color string. With
        // no id or an empty entry, the color for the "none" priority is used.
        val mPriorityID: String? = viewModel.priorityID
        var priorityColor: String?
        val mTasksPriority = if (mPriorityID != null) TaskCache.taskPriorityList[mPriorityID] else null
        if (mTasksPriority != null && mTasksPriority.count() > 0) {
            priorityColor = mTasksPriority[1]
        } else {
            priorityColor = TaskCache.getTaskPriorityColor(context.getString(R.string.str_none))
        }

        // Color.parseColor throws IllegalArgumentException if the color string cannot be parsed.
        profileImage.setBackgroundColor(Color.parseColor(priorityColor))

        // Opens the task details screen for this task
        itemView.setOnClickListener(DialogListClickDispatcher(this, viewModel, 2))
    }

    companion object {
        /** Request code for opening task details */
        const val TASK_DETAILS_REQUEST = 1

        @JvmStatic
        fun openTaskDetails(holder: TaskListViewHolder, viewModel: AdvancedTask, view: View) = with(holder) {
            val id: String = viewModel.id
            parentActivity.makeActivityPerfromed()
            val intent = Intent(parentActivity, AdvancedTaskDetails::class.java)
            intent.putExtra("task_id", "" + id)
            taskDetailsReq.launch(intent)
        }
    }
}
