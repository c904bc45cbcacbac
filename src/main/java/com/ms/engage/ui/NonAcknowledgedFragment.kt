/*
 * Lists users who have not acknowledged a post, read from Cache.alertNonAcknowledgedList and paged
 * in from the server. On resume, an empty cache triggers a request. The response path calls
 * setListData(true), which clears the pending flag and builds or refreshes the adapter, with a
 * footer for loading more. After each build, the hosting activity gets the non-acknowledged count
 * through OnReactionListLoadedListener. isReqSend keeps at most one request in flight.
 */
package com.ms.engage.ui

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
import ms.imfusion.comm.ICacheModifiedListener

class NonAcknowledgedFragment : Fragment(), OnLoadMoreListener {
	var userData: ArrayList<ShareUser> = arrayListOf()
	var postId: String? = null
	private var adapter: AlertAcknowledgedAdapter? = null
	var isGotZero:Boolean = false
	var isReqSend:Boolean = false
	private var listener: OnReactionListLoadedListener? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).layoutManager = LinearLayoutManager(context)
		requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).addItemDecoration(SimpleDividerItemDecoration(context))
		requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).setEmptyView(requireView().findViewById<TextView>(R.id.tvEmptyText))
		// An activity that does not implement the listener interface makes this cast throw. A null
		// activity leaves the listener null.
		listener = activity as OnReactionListLoadedListener?
		val bundle = arguments
		postId = bundle?.getString("postId")
	}

	fun setListData(fromReq: Boolean) {
		// The pending flag is cleared before the view check, so a response that arrives after the
		// view is gone still allows new requests.
		if(fromReq) isReqSend = false
		if (view == null) return
		userData.clear()

		val msg = Cache.alertNonAcknowledgedList
		if(!msg.isNullOrEmpty()) userData.addAll(msg)
		// A result that comes from a request is never re-requested, even when it is empty, which
		// prevents a request loop.
		if (userData.isEmpty() && !fromReq) {
			requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
			sendRequest()
		} else {
			requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
			if (adapter == null) {
				adapter = AlertAcknowledgedAdapter(requireContext(), userData,this)
				// On first build, the footer appears only when at least 50 users are loaded.
				adapter!!.isFooter = userData.size >= 50
				requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).adapter = adapter
			} else {
				adapter!!.isFooter = !isGotZero
				adapter!!.notifyDataSetChanged()
			}

			// The first argument, 1, identifies this list to the listener, along with the cached
			// total count.
			if(listener!=null) listener!!.onReactionListloaded(1,Cache.nonAckCount)
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View? {
		return inflater.inflate(R.layout.fragment_acknowledge_users, container, false)
	}

	override fun onLoadMore() {
		if (view == null || isReqSend) return
		// Example trace: with 30 users the result is 31. With 100 users, 100 % 50 is 0, so the
		// result is 101. With 120 users, the extra step fires and the result is 122.
		var pageCount = userData.size
		if (userData.size > 50 && userData.size % 50 > 0) pageCount++
		pageCount++
		RequestUtility.getAckList(activity as ICacheModifiedListener, postId,"non_acked",pageCount)
		isReqSend = true
	}

	override fun onResume() {
		super.onResume()
		setListData(false)
	}

	fun sendRequest() {
		// The request is skipped while the fragment is not visible or a request is already
		// pending. The current list size is sent as the offset.
		if (!isVisible || isReqSend) return
		RequestUtility.getAckList(activity as ICacheModifiedListener, postId,"non_acked",userData.size)
		isReqSend = true
	}

	companion object {
		const val TAG = "NonAcknowledgedFragment"
	}
}
