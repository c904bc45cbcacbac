package com.ms.engage.ui.todos

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class PendingTodoShareWithMeFragment : BaseTodoFragment() {

    override fun sendRequest() {
        isReqSend=true
        RequestUtility.getPendingToDoListOther(parentActivity, ToDosCache.selectedUserId)
    }
    override fun setListData(showList: Boolean) {
        if (view != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        }
        // Cleared before the branch, so the list holds nothing while the progress view is up.
        teamData.clear()
        val listValues = ToDosCache.pendingToDosOther
        // Only one request is sent per fragment instance: once isReqSend is true, an empty cache
        // is displayed as it is.
        if (listValues.isEmpty() && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).setVisibility(View.VISIBLE)
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).setVisibility(View.GONE)
            teamData.addAll(listValues)
            buildListView()
        }
    }

    override fun updateEmptyViewText() {
        val txtView: TextView = requireView().findViewById(R.id.emptyView)
        val format: String = getString(R.string.str_format_no_available)
        txtView.text = java.lang.String.format(format, getString(R.string.pending) + " " + ConfigurationCache.ToDoSingularName)    }

    override fun onLoadMore() {

    }
    companion object {
        const val TAG: String = "PendingTodoShareWithMeFragment"
        var instanceObj: PendingTodoShareWithMeFragment? = null

        /**
         * Returns a new fragment each time and keeps it in instanceObj, replacing any earlier one.
         */
        fun getInstance():PendingTodoShareWithMeFragment {
            instanceObj= PendingTodoShareWithMeFragment()
            return instanceObj as PendingTodoShareWithMeFragment
        }
    }
}
