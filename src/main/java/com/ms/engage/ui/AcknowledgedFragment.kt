/*
 * Lists the users who acknowledged a post, fetched in pages through RequestUtility.getAckList and
 * read back from Cache.alertAcknowledgedList. setListData(false) runs on resume: if the cache is
 * empty, it shows the progress bar and requests the first page. setListData(true) clears the
 * in-flight flag and redraws; an empty result then goes to the empty-text view instead of starting
 * another request. onLoadMore asks for a further page, and isReqSend allows only one outstanding
 * request. The hosting activity is cast to both OnReactionListLoadedListener and
 * ICacheModifiedListener, so it must implement both.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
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
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

import java.util.ArrayList

import ms.imfusion.comm.ICacheModifiedListener

class AcknowledgedFragment : Fragment(), OnLoadMoreListener {
    /**
     * Created on the first non-empty fill and reused afterward; it holds userData itself, so
     * clearing and refilling that list and then notifying updates it.
     */
    private var adapter: AlertAcknowledgedAdapter? = null
    private var listener: OnReactionListLoadedListener? = null
    var postId: String? = null
    var ackType: String? = null
    /**
     * When true, a refresh hides the adapter's load-more footer.
     */
    var isGotZero = false
    /**
     * Set when a request is sent and cleared only by setListData(true).
     */
    var isReqSend = false
    /**
     * Rebuilt from the cache on every setListData call.
     */
    var userData = ArrayList<ShareUser>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_acknowledge_users, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList)
            .addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList)
            .setEmptyView(requireView().findViewById<TextView>(R.id.tvEmptyText))
        // The nullable cast accepts a null activity but throws if the activity lacks the
        // interface.
        listener = activity as OnReactionListLoadedListener?
        postId = arguments?.getString("postId")
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setListData(fromReq: Boolean) {
        if (fromReq) {
            isReqSend = false
        }
        // isReqSend is reset before this early return, so a response that arrives after the view
        // is gone still unblocks later requests.
        if (view == null) return
        userData.clear()
        val lAckRequests = Cache.alertAcknowledgedList
        if (!lAckRequests.isEmpty()) userData.addAll(lAckRequests)
        // An empty result after a request hides the progress bar rather than requesting again,
        // which would otherwise loop.
        if (userData.isEmpty() && !fromReq) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.GONE
            if (adapter == null) {
                adapter = AlertAcknowledgedAdapter(requireContext(), userData, this)
                // On the first fill, the footer shows only for a full page: 50 rows show it, 30
                // rows do not.
                adapter!!.isFooter = userData.size >= 50
                requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList)
                    .setAdapter(adapter)
            } else {
                adapter!!.isFooter = !isGotZero
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setListData(false)
    }

    override fun onLoadMore() {
        if (view != null && !isReqSend) {
            // Traced: 50 rows give 50, so the request asks for 51; 120 rows (120 % 50 = 20) give
            // 121, so it asks for 122; 100 rows give 100, so it asks for 101.
            val currentPage =
                if (userData.size > 50 && userData.size % 50 > 0) userData.size + 1 else userData.size
            RequestUtility.getAckList(
                activity as ICacheModifiedListener,
                postId,
                "ack",
                currentPage + 1
            )
            isReqSend = true
        }
    }

    fun sendRequest() {
        // The current row count is passed as the page value, which is 0 on a first load.
        if (isVisible && !isReqSend) {
            RequestUtility.getAckList(
                activity as ICacheModifiedListener,
                postId,
                "ack",
                userData.size
            )
            isReqSend = true
        }
    }

    companion object {
        const val TAG = "AcknowledgedFragment"
    }
}
