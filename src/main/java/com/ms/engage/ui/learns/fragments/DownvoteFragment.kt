/*
 * Lists the users who downvoted an answer or a review, taking them from Cache.downvoteList.
 * onViewCreated sets up the list and reads from the arguments which item it is showing. Each
 * onResume calls setListData, which copies the cache into userData and then either shows the
 * spinner and requests the vote list, or renders the list and reports its size to the host through
 * OnReactionListLoadedListener. Requests are sent with the host as ICacheModifiedListener, so the
 * activity must implement both interfaces. setListData(true) clears isReqSend so that a later
 * empty cache can trigger a new request.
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

class DownvoteFragment : Fragment(){
    var userData: ArrayList<ShareUser> = ArrayList()
    private var adapter: UpvoteDownvoteAdapter? = null
    var isReqSend = false
    private var listener: OnReactionListLoadedListener? = null
    private var answerId: String? = null
    private var reviewId: String? = null
    private var isAnswer = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).setEmptyView(requireView().findViewById<TextView>(R.id.tvEmptyText))
        // A null activity yields a null listener, but a host that does not implement the interface
        // makes the cast throw.
        listener = activity as OnReactionListLoadedListener?
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progressBar))
        val bundle = arguments
        if (bundle != null) {
            // Each id is read only when its key is present and otherwise stays null; a missing
            // "isAnswer" reads as false, which selects the review path.
            if (bundle.containsKey("answerID")) {
                answerId = bundle.getString("answerID")
            }
            if (bundle.containsKey("reviewID")) {
                reviewId = bundle.getString("reviewID")
            }
            isAnswer = bundle.getBoolean("isAnswer")
        }
        // The empty-list text depends on whether an answer or a review is being shown.
        if (isAnswer){
            requireView().findViewById<TextView>(R.id.tvEmptyText).text = getString(R.string.str_answer_not_downvoted)
        }else{
            requireView().findViewById<TextView>(R.id.tvEmptyText).text = getString(R.string.str_review_not_downvoted)
        }
    }

    fun setListData(fromReq: Boolean) {
        if (view != null){
            if (fromReq) {
                isReqSend = false
            }
            // userData is rebuilt in place; the adapter was built on this same list, so
            // notifyDataSetChanged shows the new contents.
            userData.clear()
            val downvoteList = Cache.downvoteList
            if (downvoteList.isNotEmpty()) {
                userData.addAll(downvoteList)
            }
            // Example: on resume with an empty cache, the spinner shows and one request is sent. A
            // later setListData(true) renders the empty view and reports a count of 0 to the host.
            if (userData.isEmpty() && !fromReq) {
                requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
                sendRequest()
            } else {
                requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                if (adapter == null) {
                    adapter = UpvoteDownvoteAdapter(context!!,userData)
                    requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).adapter = adapter
                } else {
                    adapter!!.notifyDataSetChanged()
                }
                // Runs on every render, including when the list is empty.
                listener?.onReactionListloaded(1, userData.size)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_acknowledge_users, container, false)
    }

    override fun onResume() {
        super.onResume()
        setListData(false)
    }

    fun sendRequest() {
        if (!isReqSend) {
            if (isAnswer)
                // When called from setListData, this runs only while userData is empty, so
                // userData.size is 0 there.
                RequestUtility.getAnswerVoteList(activity as ICacheModifiedListener,answerId,0,userData.size)
            else
                RequestUtility.getReviewVoteList(activity as ICacheModifiedListener,reviewId,0,userData.size)
            // Set after the request goes out and cleared only by setListData(true), which keeps
            // later resumes from sending duplicates.
            isReqSend = true
        }
    }

    companion object {
        const val TAG = "ReviewDownvoteFragment"
    }
}
