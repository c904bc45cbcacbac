/*
 * Shows the review history of a post in a list with pull-to-refresh. onViewCreated reads postID
 * and fromShareScreen from the arguments, shows a progress bar and asks the host activity, through
 * RequestUtility, to fetch the history. setData is later called from outside with the result; it
 * stops the refresh spinner, hides the progress bar and attaches a new adapter. Arguments must be
 * set before the view is created, since requireArguments throws otherwise.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.model.PostReviewHistory
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import java.util.ArrayList

class ReviewPostHistoryFragment : Fragment() {
    var postID: String = ""
    var fromShareScreen: Boolean = false

    companion object {
        const val TAG: String = "ReviewPostHistoryFragment"
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        postID = requireArguments().getString("postID", "")
        fromShareScreen = requireArguments().getBoolean("fromShareScreen", false)
        setSwipeRefreshLayout()
        requireView().findViewById<EmptyRecyclerView>(R.id.list).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<EmptyRecyclerView>(R.id.list)
            .setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))
        requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
        loadPostHistory()
    }

    private fun setSwipeRefreshLayout() {
        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById(R.id.swipeRefreshLayoutPostHistory),
            requireContext()
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPostHistory)
            .setOnRefreshListener { loadPostHistory() }
    }

    private fun loadPostHistory() {
        // An empty id is sent as "-1", and the field keeps that value for later refreshes.
        if (postID == "") postID = "-1"
        // The flag picks the cast: ShareScreen when opened from sharing, otherwise
        // NewReaderPostDetailActivity; any other host makes the cast throw ClassCastException.
        val baseActivity: EngageBaseActivity = when {
            fromShareScreen -> activity as ShareScreen
            else -> activity as NewReaderPostDetailActivity
        }
        RequestUtility.getPostReviewHistory(baseActivity, postID)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.post_review_history, container, false)
    }

    /**
     * Must run while the view exists, since requireView throws otherwise; an empty list shows the
     * empty view set in onViewCreated.
     */
    fun setData(listData: ArrayList<PostReviewHistory>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPostHistory).isRefreshing =
            false
        requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
        requireView().findViewById<EmptyRecyclerView>(R.id.list).adapter =
            PostReviewHistoryAdapter(requireContext(), listData)
    }
}
