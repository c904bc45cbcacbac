/*
 * Shows the announcements list from FeedsCache.postAnnouncement and loads it with RequestUtility
 * requests 491 (first page from offset 0) and 492 (next pages from the count already cached).
 * Answered transactions arrive in cacheModified, which clears isReqSend, notes an empty page in
 * isGotEmpty, sets FeedsCache.isAnnouncementPostParse on success and posts a what-2 message.
 * handleUI turns that message into setListData(true). setListData either starts the first request
 * for an empty cache or shows the cache, refreshing it while the announcement parse flag is still
 * false.
 */
package com.ms.engage.ui

import android.os.Message
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/** Announcements tab of the post list; first page 491, later pages 492. Works like MustReadFragment. */
class AnnounceFragment : BasePostFragment() {

    override fun handleUI(msg: Message?) {
        // Matches only the messages cacheModified posts: arg1 491 or 492, arg2 3 (success) or 4
        // (error); without a view nothing is rebuilt.
        if (msg != null && msg.what == 2 && (msg.arg1 == 491 || msg.arg1 == 492) && (msg.arg2 == 3 || msg.arg2 == 4)) {
            if (view != null) setListData(true)
        }
    }

    override fun cacheModified(mTransaction: MTransaction?): MResponse? {
        if (activity == null || mTransaction == null) return null
        val mResponse = mTransaction.mResponse
        val requestType = mTransaction.requestType
        // Other request types and answers already handled are returned unchanged so other
        // listeners can see them; null comes back only when detached or without a transaction.
        if (mResponse.isHandled || (requestType != 491 && requestType != 492)) return mResponse
        if (mResponse.isError) {
            val error = mResponse.errorString
            // A blank or whitespace-only error string shows no error message; the failure still
            // triggers the what-2 rebuild below.
            if (error != null && error.trim { it <= ' ' }.isNotEmpty())
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, error))
            isReqSend = false
            mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 4))
        } else {
            FeedsCache.isAnnouncementPostParse = true
            val data = mResponse.response["data"] as HashMap<*, *>?
            if (data != null && data["FEED_LIST"] != null)
                // Set only when the answer carries FEED_LIST; an empty one marks the end so an
                // empty list is not requested again.
                isGotEmpty = (data["FEED_LIST"] as ArrayList<*>?)?.isEmpty() == true
            isReqSend = false
            mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 3, mTransaction.extraInfo))
        }
        return mResponse
    }

    override fun setListData(showList: Boolean) {
        feedsList.clear()
        feedsList.addAll(FeedsCache.postAnnouncement)
        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        refresh.isRefreshing = false
        // With an empty cache, showList false and no empty answer seen, the spinner appears and
        // page one is requested.
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // Cached announcements are listed and then refreshed from offset 0, except when the
            // screen came from a post notification.
            if (!FeedsCache.isAnnouncementPostParse && !Cache.isFromPostNotification) {
                refresh.isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun onRefresh() {
        sendRequest()
    }

    override fun onLoadMore() {
        if (!isReqSend) {
            // Next page starts at the cached count, e.g. 15 cached announcements ask from 15;
            // isReqSend prevents overlapping loads.
            RequestUtility.sendAnnouncementPostRequest(this, FeedsCache.postAnnouncement.size)
            isReqSend = true
        }
    }

    override fun sendRequest() {
        RequestUtility.sendAnnouncementPostRequest(this, 0)
        isReqSend = true
    }

    companion object {
        const val TAG = "AnnounceFragment"
        var instanceObject: AnnounceFragment? = null

        @JvmStatic
        fun getInstance(): AnnounceFragment {
            // Lazily creates one shared instance; later calls return that same object.
            if (instanceObject == null) instanceObject = AnnounceFragment()
            return instanceObject as AnnounceFragment
        }
    }
}
