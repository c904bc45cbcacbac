/*
 * Shows the pending-tasks bucket, either for the user or for one project, and loads it page by
 * page from the server into TaskCache. updateUI sends the first request only when the per-scope
 * "sent" flag is false, and otherwise rebuilds the list from the cache. When a response arrives,
 * cacheModified posts a message to mHandler, and handleUI then rebuilds the list from the same
 * cache list that sendRequest cleared. An empty projectID chooses the user scope in every branch.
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

open class TaskPendingListFragment : BaseTaskFragment() {

    override fun onClick(v: View) {
        if(v.id == R.id.task_container) {
            // The task row keeps a link string in its tag, and an empty string means there is
            // nothing to open.
            val link = v.tag as String
            if (link.isNotEmpty()) {
                val uri = Uri.parse(link.trim { it <= ' ' })
                val linkIntent = Intent(Intent.ACTION_VIEW, uri)
                val linkifyTextWithMangoApps =
                    LinkifyWithMangoApps(parentActivity, linkIntent)
                linkifyTextWithMangoApps.handleLinkifyText()
            }
        }
    }

    override fun updateUI() {
        // The "sent" flag is kept per scope, so opening the project view does not reuse the state
        // of the user list.
        if (if (projectID.isEmpty()) !TaskCache.isPendingTaskRequestSent else !TaskCache.isPendingProjectTaskRequestSent)
            sendRequest(1, false, Constants.TASK_PAGE_LIMIT)
        else
            buildTaskList(if(projectID.isEmpty()) TaskCache.currentTaskList else TaskCache.projectTempTaskList[7])
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val mResponse = super.cacheModified(transaction)
        val requestType = transaction.requestType
        // Responses that the base class has already handled are passed back unchanged.
        if (!mResponse.isHandled) {
            // arg2 of the UI message: 4 = failure, 3 = success
            if (mResponse.isError) {
                val message: Message = mHandler.obtainMessage(1, transaction.requestType, 4)
                mHandler.sendMessage(message)
                // On error, only the four request types this fragment sends are marked handled;
                // other types stay open for other listeners.
                if(requestType == 142
                    || requestType == 148
                    || requestType == 154
                    || requestType == 158) {
                    mResponse.isHandled = true
                }
            } else {
                val message: Message = mHandler.obtainMessage(1, transaction.requestType, 3)
                mHandler.sendMessage(message)
                val response = transaction.mResponse.response
                val data = response["data"] as HashMap<*, *>?
                val size: Int = if(data?.get("task") is ArrayList<*>) (data["task"] as ArrayList<*>).size else 0
                // A page of fewer than 10 tasks is treated as the last one; for example, 7 tasks
                // sets gotZeroTasks to true.
                gotZeroTasks = size < 10
                mResponse.isHandled = true
                // Clears the in-flight flag so the next page can be requested.
                isRequestSent = false
            }
        }
        return mResponse
    }

    override fun handleUI(message: Message) {
        val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout?>(R.id.mSwipeRefreshLayout)
        if(swipeRefreshLayout != null)
            // The pull-to-refresh spinner stops for every message, even ones that cause no
            // rebuild.
            swipeRefreshLayout.isRefreshing = false
        val requestType  = message.arg1
        when (message.what) {
            1 -> {
                // arg2 is not checked, so the list is rebuilt after both success and failure, and
                // is skipped once the view is gone.
                if ((requestType == 142
                            || requestType == 148
                            || requestType == 154
                            || requestType == 158) && view != null
                ) {
                    buildTaskList(if(projectID.isEmpty()) TaskCache.currentTaskList else TaskCache.projectTempTaskList[7])
                }
            }
        }
    }

    override val bucket: String
        get() = "Pending_Tasks"

    companion object {
        const val TAG : String = "TaskPendingListFragment"
    }

    override fun sortList() {
        // Turns the refresh indicator on before reloading; handleUI turns it off when the reply
        // arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
        updateUI()
        onRefresh()
    }

    override fun sendRequest(pageNo: Int, isFromRefresh: Boolean, limit : Int) {
        // Page 1 empties the cached list before the request, so stale rows are not shown together
        // with fresh ones; later pages keep what is cached and use the follow-up request types.
        val requestType: Int = if (pageNo == 1) {
            if (!isFromRefresh) {
                // A pull-to-refresh already shows its own spinner, so the full-screen loader is
                // shown only for other first-page loads.
                val progress = requireView().findViewById<ProgressBar>(R.id.progressloader)
                progress.visibility = View.VISIBLE
            }
            if (projectID.isEmpty()) {
                TaskCache.initVector(TaskCache.currentTaskList)
                142
            } else {
                TaskCache.clearProjectTaskBucket(7)
                154
            }
        } else {
            if (projectID.isEmpty())
                148
            else
                158
        }
        if (projectID.isEmpty()) {
            sendTaskRequest(requestType, "Pending_Tasks", pageNo, limit)
            // Set right after sending, so that a later updateUI rebuilds from the cache instead of
            // sending again.
            TaskCache.isPendingTaskRequestSent = true
        } else {
            RequestUtility.sendAdvancedProjectTaskRequest(instance!!.get(), requestType, "Pending_Tasks", pageNo, projectID, limit)
            TaskCache.isPendingProjectTaskRequestSent = true
        }
    }

}
