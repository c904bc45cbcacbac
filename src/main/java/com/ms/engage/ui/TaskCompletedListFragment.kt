/*
 * Shows completed tasks, either the user's own (when projectID is empty) or one project's, and
 * loads them page by page into TaskCache. updateUI either requests page one or rebuilds straight
 * from the cache, depending on whether TaskCache's sent flag for the current scope is already set.
 * sendRequest picks the request type from the page number and scope, and on page one it empties
 * the matching cache list before sending. cacheModified reacts to the reply by sending mHandler a
 * what=1 message with the request type in arg1. handleUI then rebuilds the list from the same
 * cache list for the four completed-task request types.
 */
package com.ms.engage.ui

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.TaskCache
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.LinkifyWithMangoApps
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class TaskCompletedListFragment : BaseTaskFragment() {

    /**
     * The tag must be a String holding a link; it is trimmed of spaces and control characters and
     * opened as an ACTION_VIEW intent through LinkifyWithMangoApps. An empty tag does nothing.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.task_container) {
            val tagValue = v.tag as String
            if (tagValue.isNotEmpty()) {
                val uri = Uri.parse(tagValue.trim { it <= ' ' })
                val intent = Intent(Intent.ACTION_VIEW, uri)
                LinkifyWithMangoApps(parentActivity, intent).handleLinkifyText()
            }
        }
    }

    /**
     * Once a request has been sent for this scope, the flag stays set, so later calls only rebuild
     * from the cache: completedTaskList for the user, or slot 9 of projectTempTaskList for a
     * project.
     */
    internal override fun updateUI() {
        val isRequestSent: Boolean = if (projectID.isEmpty()) {
            TaskCache.isCompletedTaskRequestSent
        } else {
            TaskCache.isCompletedProjectTaskRequestSent
        }

        if (!isRequestSent) {
            sendRequest(1, false, Constants.TASK_PAGE_LIMIT)
        } else {
            buildTaskList(if (projectID.isEmpty()) TaskCache.completedTaskList else TaskCache.projectTempTaskList[9])
        }
    }

    /**
     * Runs only if the base class left the response unhandled. arg2 of the posted message is 4 on
     * error and 3 on success.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        val requestType = transaction.requestType
        if (!response.isHandled) {
            if (response.isError) {
                val msg = mHandler.obtainMessage(1, transaction.requestType, 4)
                mHandler.sendMessage(msg)
                // On error, only the four completed-task types are marked handled; any other type
                // stays unhandled.
                if (requestType == 141
                    || requestType == 147
                    || requestType == 155
                    || requestType == 159
                ) {
                    response.isHandled = true
                }
            } else {
                val msg = mHandler.obtainMessage(1, transaction.requestType, 3)
                mHandler.sendMessage(msg)

                // For example, a page whose data.task list has 7 entries sets gotZeroTasks to
                // true, while 10 or more set it to false. A missing "data" or "task" entry, or a
                // non-list value, counts as 0.
                var taskSize = 0
                val returnObj = transaction.mResponse.response.get("data")
                if (returnObj != null) {
                    val mainObj = (returnObj as HashMap<*, *>)["task"]
                    if (mainObj != null) {
                        if (mainObj is ArrayList<*>)
                            taskSize = mainObj.size
                    }
                }

                gotZeroTasks = taskSize < 10
                response.isHandled = true
                // This clears the inherited isRequestSent, not the TaskCache flags, so updateUI
                // keeps reading from the cache.
                isRequestSent = false
            }
        }

        return response
    }

    override val bucket: String
        get() = "Completed_Tasks"

    /**
     * Stops the pull-to-refresh spinner for every message. The view check skips rebuilding when
     * the fragment has no view.
     */
    override fun handleUI(message: Message) {
        view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setRefreshing(false)

        when (message.what) {
            1 -> when (message.arg1) {
                141, 147, 155, 159 -> {
                    if (view != null) {
                        buildTaskList(if (projectID.isEmpty()) TaskCache.completedTaskList else TaskCache.projectTempTaskList[9])
                    }
                }
            }
        }
    }

    /**
     * Page one uses type 141 for the user and 155 for a project, and later pages use 147 and 159.
     * The progress loader shows only on a non-refresh page one. instance must be non-null in
     * project scope.
     */
    override fun sendRequest(pageNo: Int, isFromRefresh: Boolean, limit: Int) {
        val requestType: Int
        if (pageNo == 1) {
            if (!isFromRefresh) {
                requireView().findViewById<ProgressBar>(R.id.progressloader).visibility = View.VISIBLE
            }

            if (projectID.isEmpty()) {
                TaskCache.initVector(TaskCache.completedTaskList)
                requestType = 141
            } else {
                TaskCache.clearProjectTaskBucket(9)
                requestType = 155
            }
        } else {
            requestType = if (projectID.isEmpty()) 147 else 159
        }
        if (projectID.isEmpty()) {
            sendTaskRequest(requestType, "Completed_Tasks", pageNo, limit)
            TaskCache.isCompletedTaskRequestSent = true
        } else {
            RequestUtility.sendAdvancedProjectTaskRequest(instance!!.get(), requestType, "Completed_Tasks", pageNo, projectID, limit)
            TaskCache.isCompletedProjectTaskRequestSent = true
        }
    }

    /**
     * Shows the spinner, then calls updateUI and onRefresh in that order.
     */
    override fun sortList() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setRefreshing(true)
        updateUI()
        onRefresh()
    }

    companion object {

        const val TAG = "TaskCompletedListFragment"

    }
}
