package com.ms.engage.ui.todos

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.ui.ToDoModel
import com.ms.engage.utils.RequestUtility

class PendingTodoFragment : BaseTodoFragment() {

    override fun sendRequest() {
        // Marking the request as sent first means a cache that is still empty afterwards is shown
        // as an empty list instead of triggering another request.
        isReqSend = true
        RequestUtility.getPendingTodoList(isHardRefresh,parentActivity)
    }

    override fun setListData(showList: Boolean) {
        if (view != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
        teamData.clear()
        val listValues: ArrayList<ToDoModel> = ToDosCache.getPendingToDosList()
        if (listValues.isEmpty() && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility =
                View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            teamData.addAll(listValues)
            buildListView()
        }


    }

    override fun updateEmptyViewText() {
        val txtView: TextView = requireView().findViewById(R.id.emptyView)
        val format: String = getString(R.string.str_format_no_available)
        // Puts the pending label and the configured singular to-do name into the shared no-items
        // format string.
        txtView.text = String.format(format, getString(R.string.pending) + " " + ConfigurationCache.ToDoSingularName)
    }

    override fun onLoadMore() {

    }
    companion object {
        const val TAG = "AllPostFragment"
        var instanceObj: PendingTodoFragment? = null

        fun getInstance(): PendingTodoFragment {
            instanceObj = PendingTodoFragment()
            return instanceObj as PendingTodoFragment
        }
    }
}
