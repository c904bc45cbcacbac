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

class CompletedTodoFragment : BaseTodoFragment() {
    override fun sendRequest() {
        // Set before the call so the next setListData pass shows the cache instead of sending
        // another request.
        isReqSend = true
        RequestUtility.getCompletedTodoList(isHardRefresh, parentActivity)
    }

    override fun setListData(showList: Boolean) {
        if (view != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
        teamData.clear()
        val listValues: ArrayList<ToDoModel> = ToDosCache.getCompletedTodoList()
        // This reduces to !isReqSend. The request branch runs on the first pass even when the
        // cache already has entries, and every later pass shows whatever the cache holds,
        // including an empty list.
        if (listValues.isEmpty() && !isReqSend || !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            teamData.clear()
            teamData.addAll(listValues)
            buildListView()

        }
    }

    override fun updateEmptyViewText() {
        val txtView: TextView = requireView().findViewById(R.id.emptyView)
        val format: String = getString(R.string.str_format_no_available)
        txtView.text = String.format(format, getString(R.string.completed) + " " + ConfigurationCache.ToDoSingularName)    }

    override fun onLoadMore() {

    }

    companion object {

        const val TAG = "AllPostFragment"
        var instanceObj: CompletedTodoFragment? = null

        fun getInstance(): CompletedTodoFragment {
            instanceObj = CompletedTodoFragment()
            return instanceObj as CompletedTodoFragment
        }
    }

}
