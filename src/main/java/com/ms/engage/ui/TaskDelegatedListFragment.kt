/*
 * Shows tasks the user delegated, either across all work or for one project when projectID is set,
 * with each page kept in TaskCache. updateUI decides between requesting page one and rebuilding
 * from cache, using TaskCache's delegated sent flags. sendRequest maps the page and scope to one
 * of four request types, resets the cache list on page one and sets the sent flag. When the reply
 * arrives, cacheModified sends mHandler a what=1 message carrying the request type, and handleUI
 * rebuilds the list from delegatedTaskList or project slot 8.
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

class TaskDelegatedListFragment : BaseTaskFragment() {

    /**
     * Opens the link stored as the row's String tag after trimming it; nothing happens when the
     * tag is empty.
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
     * Project scope reads slot 8 of projectTempTaskList; without a project it reads
     * delegatedTaskList. Page one is sent only while the scope's flag is unset.
     */
    internal override fun updateUI() {
        val isRequestSent: Boolean = if (projectID.isEmpty()) {
            TaskCache.isDelegatedTaskRequestSent
        } else {
            TaskCache.isDelegatedProjectTaskRequestSent
        }

        if (!isRequestSent) {
            sendRequest(1, false, Constants.TASK_PAGE_LIMIT)
        } else {
            buildTaskList(if (projectID.isEmpty()) TaskCache.delegatedTaskList else TaskCache.projectTempTaskList[8])
        }
    }

    /**
     * Only acts when the base class has not handled the response; the posted message carries 4 in
     * arg2 for an error and 3 for success.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        val requestType = transaction.requestType
        if (!response.isHandled) {
            if (response.isError) {
                val msg = mHandler.obtainMessage(1, transaction.requestType, 4)
                mHandler.sendMessage(msg)
                // These are the four delegated-task request types; only these are marked handled
                // on error.
                if (requestType == 152
                    || requestType == 153
                    || requestType == 156
                    || requestType == 160
                ) {
                    response.isHandled = true
                }
            } else {
                val msg = mHandler.obtainMessage(1, transaction.requestType, 3)
                mHandler.sendMessage(msg)

                // The task count comes from data.task when it is a list. For example, 10 tasks
                // give gotZeroTasks false and 3 give true; with no data the count is 0.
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
                // Resets the fragment's own request flag; TaskCache.isDelegatedTaskRequestSent and
                // its project counterpart remain set.
                isRequestSent = false
            }
        }

        return response
    }

    override val bucket: String
        get() = "Tasks_as_creator"

    /**
     * The refresh spinner is stopped before the message is checked, so errors stop it too.
     */
    override fun handleUI(message: Message) {
        view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setRefreshing(false)

        when (message.what) {
            1 -> when (message.arg1) {
                152, 153, 156, 160 -> {
                    if (view != null) {
                        buildTaskList(if (projectID.isEmpty()) TaskCache.delegatedTaskList else TaskCache.projectTempTaskList[8])
                    }
                }
            }
        }
    }

    /**
     * Types are 152 for user page one, 156 for project page one, 153 for later user pages and 160
     * for later project pages. Project requests go through RequestUtility with projectID and need
     * instance to be non-null.
     */
    internal override fun sendRequest(pageNo: Int, isFromRefresh: Boolean, limit: Int) {
        val requestType: Int
        if (pageNo == 1) {
            if (!isFromRefresh) {
                requireView().findViewById<ProgressBar>(R.id.progressloader).visibility = View.VISIBLE
            }

            if (projectID.isEmpty()) {
                TaskCache.initVector(TaskCache.delegatedTaskList)
                requestType = 152
            } else {
                TaskCache.clearProjectTaskBucket(8)
                requestType = 156
            }
        } else {
            requestType = if (projectID.isEmpty()) 153 else 160
        }

        if (projectID.isEmpty()) {
            sendTaskRequest(requestType, "Tasks_as_creator", pageNo, limit)
            TaskCache.isDelegatedTaskRequestSent = true
        } else {
            RequestUtility.sendAdvancedProjectTaskRequest(instance!!.get(), requestType, "Tasks_as_creator", pageNo, projectID, limit)
            TaskCache.isDelegatedProjectTaskRequestSent = true
        }
    }

    /**
     * Re-reads via updateUI, then onRefresh reloads, with the spinner shown first.
     */
    override fun sortList() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setRefreshing(true)
        updateUI()
        onRefresh()
    }

    companion object {

        const val TAG = "TaskDelegatedListFragment"
    }
}
