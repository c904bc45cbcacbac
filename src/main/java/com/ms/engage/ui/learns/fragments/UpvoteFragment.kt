/*
 * Shows who upvoted an answer or a review, chosen by the isAnswer argument. onViewCreated reads
 * answerID, reviewID and isAnswer from the arguments and sets the matching empty-list message.
 * onResume then calls setListData(false), which copies Cache.upvoteList into userData. If that
 * copy is empty and no response has arrived, it shows the progress bar and calls sendRequest,
 * which asks once for the answer or review vote list, guarded by isReqSend. After a response,
 * setListData(true) draws the list and reports its size to the host activity.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.ShareUser
import com.ms.engage.ui.OnReactionListLoadedListener
import com.ms.engage.ui.learns.adapters.UpvoteDownvoteAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import ms.imfusion.comm.ICacheModifiedListener

class UpvoteFragment : Fragment() {

    /**
     * Holds the host activity if it implements OnReactionListLoadedListener; it is told the list
     * size after each draw.
     */
    private var reactionListener: OnReactionListLoadedListener? = null
    var userData: ArrayList<ShareUser> = ArrayList()
    private var adapter: UpvoteDownvoteAdapter? = null
    /**
     * Decides both the empty-list text and which vote list is requested; false means review.
     */
    private var isAnswer = false
    private var answerId: String? = null
    private var reviewId: String? = null

    /**
     * True while a vote-list request is pending.
     */
    var isReqSend = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).setEmptyView(requireView().findViewById<TextView>(R.id.tvEmptyText))
        // A null activity gives null here, but an activity that does not implement the interface
        // throws.
        reactionListener = activity as OnReactionListLoadedListener?
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progressBar))
        val bundle = arguments
        if (bundle != null) {
            // A missing key leaves its id null, and sendRequest uses only the id that matches
            // isAnswer.
            if (bundle.containsKey("answerID"))
                answerId = bundle.getString("answerID")
            if (bundle.containsKey("reviewID"))
                reviewId = bundle.getString("reviewID")
            // getBoolean returns false when the key is missing, so without it the fragment shows
            // reviews.
            isAnswer = bundle.getBoolean("isAnswer")
        }
        if (isAnswer)
            requireView().findViewById<TextView>(R.id.tvEmptyText).text = getString(R.string.str_answer_not_upvoted)
        else
            requireView().findViewById<TextView>(R.id.tvEmptyText).text = getString(R.string.str_review_not_upvoted)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_acknowledge_users, container, false)
    }

    override fun onResume() {
        super.onResume()
        setListData(false)
    }

    /**
     * A true fromReq marks a call made after a response, which clears the request guard.
     */
    fun setListData(fromReq:Boolean) {
        if(view!=null) {
            if(fromReq) {
                // The guard is reset only while the view exists.
                isReqSend = false
            }
            userData.clear()
            val list = Cache.upvoteList
            if (list.isNotEmpty())
                userData.addAll(list)
            // Nothing cached yet and not a response: fetch from the server first
            if (userData.isNotEmpty() || fromReq) {
                // Reached with cached users, or after any response even an empty one, so an empty
                // result stops here instead of requesting again.
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (adapter == null) {
                    // The adapter shares userData, so later clear and addAll calls plus
                    // notifyDataSetChanged update it in place; context!! throws if the fragment is
                    // detached.
                    adapter = UpvoteDownvoteAdapter(context!!, userData)
                    requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).adapter = adapter
                } else {
                    if (requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).adapter !== adapter)
                        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).adapter = adapter
                    adapter!!.notifyDataSetChanged()
                }
                // Reports the current count; the first argument is always 0 here.
                reactionListener?.onReactionListloaded(0, userData.size)
            } else {
                // The cache is empty and no response has arrived yet.
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                sendRequest()
            }
        }
    }

    fun sendRequest(){
        // A second call before the response arrives sends nothing.
        if(!isReqSend) {
            if (isAnswer)
                // Passes 1 and the number of users already loaded; with an empty list that count
                // is 0.
                RequestUtility.getAnswerVoteList(
                    activity as ICacheModifiedListener,
                    answerId,
                    1,
                    userData.size
                )
            else
                RequestUtility.getReviewVoteList(
                    activity as ICacheModifiedListener,
                    reviewId,
                    1,
                    userData.size
                )
            // Set after either request, so the guard covers both kinds.
            isReqSend = true
        }
    }

    companion object {
        const val TAG = "ReviewUpvoteFragment"
    }
}
