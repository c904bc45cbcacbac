package com.ms.engage.ui.todos

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.people.ColleaguesRecyclerAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

import java.util.Vector

import ms.imfusion.comm.ICacheModifiedListener

class ShareWithMeTodoFragment : Fragment(), OnRefreshListener, View.OnClickListener {
    private var colleagues = ArrayList<EngageUser>()
    var adapter: ColleaguesRecyclerAdapter? = null
    var isReqSend = false


    fun setListData() {
        colleagues.clear()
        colleagues.addAll(ToDosCache.shareUser)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        // A request starts only when the list is empty and neither flag is set. After that, an
        // empty list falls through to the else branch and the recycler's empty view is shown.
        if (colleagues.isEmpty() && !ToDosCache.isShareUserReqSend && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).setVisibility(View.VISIBLE)
            onRefresh()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).setVisibility(View.GONE)
            // The adapter is built once and set on the recycler. Later passes give setData a new
            // Vector copy and notify the adapter.
            if (adapter == null) {
                adapter = ColleaguesRecyclerAdapter(
                    activity, context, R.layout.colleague_item_basic, Vector(
                        colleagues
                    ), false
                )
                adapter!!.setFooter(false)
                adapter!!.setItemClick(this)
                adapter!!.isShowRightArrow(true)
                (requireView().findViewById<View>(R.id.userlist) as EmptyRecyclerView).setAdapter(adapter)
            } else {
                adapter!!.setData(Vector(colleagues))
                adapter!!.setFooter(false)
                (adapter as ColleaguesRecyclerAdapter).notifyDataSetChanged()
            }
        }
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.colleague_container) {
            // The clicked row's tag is read as an Int index into colleagues.
            val position: Int = v.tag as Int
            val openProfile = Intent(context, ToDoListActivity::class.java)
            openProfile.putExtra("userID", colleagues[position].id)
            ToDosCache.selectedUserId = colleagues[position].id
            (requireActivity() as BaseActivity).isActivityPerformed = true
            startActivity(openProfile)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.share_with_me_todo_fragment, container, false)
    }

    override fun onRefresh() {
        ToDosCache.isShareUserReqSend = true
        isReqSend = true
        // Throws ClassCastException if the host activity does not implement
        // ICacheModifiedListener.
        val imCacheModifiedListener = requireActivity() as ICacheModifiedListener
        RequestUtility.getToDoShareUserRequest(imCacheModifiedListener)
    }

    override fun onResume() {
        super.onResume()
        // Skipped when there is no view, because setListData looks up views with requireView.
        if (view != null) setListData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val swipeRefreshLayout: SwipeRefreshLayout =
            requireView().findViewById(R.id.swipeRefreshLayout)
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, context)

        UiUtility.setRecyclerDecoration(
            (requireView().findViewById<View>(R.id.userlist) as EmptyRecyclerView),
            R.id.emptyView,
            activity,
            null
        )

        (requireView().findViewById<View>(R.id.userlist) as EmptyRecyclerView).setEmptyView(
            requireView().findViewById<RelativeLayout>(
                R.id.emptyView
            )
        )
        val tTextView = requireView().findViewById<TextView>(R.id.empty_txt)
        tTextView.setText(R.string.share_todo_empty_txt)
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).setOnRefreshListener(
            this
        )
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progress))
    }

    companion object {
        const val TAG: String = "ShareWithMeTodoFragment"
        var instanceObj: ShareWithMeTodoFragment? = null

        /**
         * Creates a new fragment on each call and stores it in instanceObj.
         */
        fun getInstance(): ShareWithMeTodoFragment {
            instanceObj= ShareWithMeTodoFragment()
            return instanceObj as ShareWithMeTodoFragment
        }
    }
}
