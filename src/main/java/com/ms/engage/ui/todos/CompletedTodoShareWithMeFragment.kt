package com.ms.engage.ui.todos

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class CompletedTodoShareWithMeFragment : BaseTodoFragment() {
    override fun sendRequest() {
        // Set first so a later setListData pass displays the list, even an empty one, rather than
        // requesting again.
        isReqSend=true
        RequestUtility.getCompletedTodoListOther(parentActivity, ToDosCache.selectedUserId)
    }

    override fun setListData(showList: Boolean) {
        if (view != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        }
        val listValues = ToDosCache.completedToDosOther
        if (listValues.isEmpty() && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).setVisibility(View.VISIBLE)
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).setVisibility(View.GONE)
            // teamData is cleared only here, so it keeps its old entries while the first request
            // is pending.
            teamData.clear()
            teamData.addAll(listValues)
            buildListView()
        }
    }

    override fun updateEmptyViewText() {
        val txtView: TextView = requireView().findViewById(R.id.emptyView)
        val format: String = getString(R.string.str_format_no_available)
        txtView.text = java.lang.String.format(format, getString(R.string.completed) + " " + ConfigurationCache.ToDoSingularName)    }

    override fun onLoadMore() {

    }

    companion object {
        const val TAG: String = "CompletedTodoShareWithMeFragment"
        var instanceObj: CompletedTodoShareWithMeFragment? = null

        /**
         * Each call makes a new fragment and overwrites instanceObj with it.
         */
        fun getInstance():CompletedTodoShareWithMeFragment {
            instanceObj= CompletedTodoShareWithMeFragment()
            return instanceObj as CompletedTodoShareWithMeFragment
        }
    }


}
