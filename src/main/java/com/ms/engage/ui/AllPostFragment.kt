/*
 * Shows the all-posts list from FeedsCache.postAll and keeps it filled through RequestUtility
 * requests 486 (first page, offset 0) and 487 (further pages, offset = posts already cached).
 * cacheModified receives each answered transaction, updates isReqSend, isGotEmpty and
 * FeedsCache.isAllPostParse, and posts a what-2 message carrying the request type and outcome.
 * handleUI matches that message and rebuilds through setListData(true). setListData requests the
 * first page when nothing is cached, and otherwise shows the cache and refreshes it until a
 * successful answer sets the parse flag.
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

/** All posts tab of the post list; first page 486, later pages 487. Works like MustReadFragment. */
class AllPostFragment : BasePostFragment() {

    override fun handleUI(msg: Message?) {
        // arg1 is the request type and arg2 is 3 for success or 4 for error, as cacheModified
        // posts them; both outcomes rebuild the list, but only while the fragment still has a
        // view.
        if (msg != null && msg.what == 2 && (msg.arg1 == 486 || msg.arg1 == 487) && (msg.arg2 == 3 || msg.arg2 == 4)) {
            if (view != null) setListData(true)
        }
    }

    override fun cacheModified(mTransaction: MTransaction?): MResponse? {
        if (activity == null || mTransaction == null) return null
        val mResponse = mTransaction.mResponse
        val requestType = mTransaction.requestType
        // A detached fragment or missing transaction gives null; answers already handled or for
        // other request types go back untouched.
        if (mResponse.isHandled || (requestType != 486 && requestType != 487)) return mResponse
        if (mResponse.isError) {
            isReqSend = false
            val error = mResponse.errorString
            // The trim drops spaces and control characters, so an error made only of whitespace
            // posts no message and only the list rebuild follows.
            if (error != null && error.trim { it <= ' ' }.isNotEmpty())
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, error))
            mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 4))
        } else {
            FeedsCache.isAllPostParse = true
            val data = mResponse.response["data"] as HashMap<*, *>?
            if (data != null && data["FEED_LIST"] != null)
                // An empty FEED_LIST sets isGotEmpty, which stops setListData from re-requesting
                // an empty list; a page without FEED_LIST leaves the flag as it was.
                isGotEmpty = (data["FEED_LIST"] as ArrayList<*>?)?.isEmpty() == true
            isReqSend = false
            mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 3, mTransaction.extraInfo))
        }
        return mResponse
    }

    override fun setListData(showList: Boolean) {
        feedsList.clear()
        feedsList.addAll(FeedsCache.postAll)
        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        refresh.isRefreshing = false
        // Only a call with showList false, an empty cache and no empty answer yet shows the
        // spinner and requests; calls after an answer pass true.
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // Cached posts are shown first and then reloaded from offset 0, unless the screen was
            // opened from a post notification.
            if (!FeedsCache.isAllPostParse && !Cache.isFromPostNotification) {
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
            // The offset is the cached count, e.g. 20 cached posts ask from 20; isReqSend blocks a
            // second load until cacheModified clears it.
            RequestUtility.sendAllPostRequest(this, FeedsCache.postAll.size)
            isReqSend = true
        }
    }

    override fun sendRequest() {
        RequestUtility.sendAllPostRequest(this, 0)
        isReqSend = true
    }

    companion object {
        const val TAG = "AllPostFragment"
        var instanceObject: AllPostFragment? = null

        @JvmStatic
        fun getInstance(): AllPostFragment {
            // Creates the shared instance on the first call and returns that same object on every
            // later call.
            if (instanceObject == null) instanceObject = AllPostFragment()
            return instanceObject as AllPostFragment
        }
    }
}
