/*
 * Shows must-read posts from FeedsCache.postMustRead on top of BasePostFragment. Requests go out
 * through RequestUtility.sendMustReadRequest. For request types 493 and 494, cacheModified
 * receives the finished transaction and posts messages to mHandler, and handleUI then rebuilds the
 * list on the handler's side. isReqSend keeps page loads from overlapping, and isGotEmpty records
 * an empty reply so an empty cache does not trigger endless re-requests. getInstance hands out one
 * shared instance.
 */
package com.ms.engage.ui

import android.os.Message
import android.util.Log
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class MustReadFragment : BasePostFragment() {

    /**
     * what 2 carries the request type in arg1 and 3 or 4 in arg2. Both outcomes call
     * setListData(true), and showList true keeps it from sending a new request and hides the
     * progress bar. The view check skips this once the view is gone, and msg!! throws on a null
     * message.
     */
    override fun handleUI(msg: Message?) {
        msg!!.let {
            when (msg.what) {
                2 -> {
                    // must-read request types
                    when (msg.arg1) {
                        493, 494 -> {

                            // 3: success, 4: failure
                            if (msg.arg2 == 3) {
                                if (view != null) {
                                    setListData(true)
                                }
                            } else if (msg.arg2 == 4) {
                                if (view != null) {
                                    setListData(true)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the fragment has no activity and the response otherwise. For types 493 and
     * 494 it clears isReqSend so onLoadMore can page again, and it posts the UI work to mHandler
     * instead of touching views here.
     */
    override fun cacheModified(mTransaction: MTransaction?): MResponse? {
        activity?.let {
            mTransaction!!.let {
                val mResponse = it.mResponse
                val requestType = it.requestType
                if (!mResponse.isHandled) {
                    if (mResponse.isError) {
                        val error = mResponse.errorString
                        when (requestType) {
                            493, 494 -> {
                                // Error text made only of characters up to a space, such as "  ",
                                // trims to empty and is not posted. Any other text goes out as a
                                // what -1 message.
                                if (error != null && error.trim { char -> char <= ' ' }.isNotEmpty()) {
                                    val message = mHandler.obtainMessage(-1, 0, 0, error)
                                    mHandler.sendMessage(message)
                                }
                                isReqSend = false
                                val message = mHandler.obtainMessage(2, requestType, 4)
                                mHandler.sendMessage(message)
                            }
                        }
                    } else {
                        when (requestType) {
                            493, 494 -> {
                                // extraInfo travels as the message object, but handleUI does not
                                // read it.
                                var message = mHandler.obtainMessage(2, requestType, 3, mTransaction.extraInfo)
                                mHandler.sendMessage(message)
                                if (mTransaction.mResponse.response["data"] != null) {
                                    val responseHashmap = mTransaction.mResponse.response["data"] as HashMap<*, *>?
                                    if (responseHashmap != null) {
                                        // An empty FEED_LIST sets isGotEmpty, which stops
                                        // setListData from requesting again while the cache is
                                        // still empty. A non-empty list clears it.
                                        if (responseHashmap["FEED_LIST"] != null) {
                                            val feedsList = responseHashmap["FEED_LIST"] as ArrayList<*>?
                                            isGotEmpty = feedsList?.isEmpty() == true
                                        }
                                    }
                                }
                                isReqSend = false
                            }
                        }
                    }
                }
                return mResponse
            }
        }
        return null
    }

    /**
     * Copies the must-read cache into feedsList. A request goes out only when the list is empty,
     * showList is false and the last reply was not empty. For example, a first open with nothing
     * cached shows the progress bar and calls sendRequest. Otherwise the list is built, and unless
     * the cache was already parsed or the screen came from a post notification, a pull-refresh
     * starts to fetch fresh data.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (FeedsCache.postMustRead.size > 0)
            feedsList.addAll(FeedsCache.postMustRead)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (feedsList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            if (!FeedsCache.isMustReadPostParse && !Cache.isFromPostNotification) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun onRefresh() {
        sendRequest()
    }

    /**
     * The offset is the current cache size: with 20 posts cached, the next page starts at 20.
     * isReqSend blocks overlapping loads and is cleared when the response arrives.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            RequestUtility.sendMustReadRequest(this, FeedsCache.postMustRead.size)
            isReqSend = true
        }
    }

    /**
     * Offset 0 asks for the first page, so a refresh starts over. isReqSend then blocks onLoadMore
     * until the reply arrives.
     */
    override fun sendRequest() {
        RequestUtility.sendMustReadRequest(this, 0)
        isReqSend = true
    }

    companion object {
        // Log tag
        const val TAG = "MustReadFragment"
        /**
         * The instance is created on first use and kept in the companion, so getInstance returns
         * the same fragment every time.
         */
        var instanceObject: MustReadFragment? = null

        fun getInstance(): MustReadFragment {
            if (instanceObject == null) {
                instanceObject = MustReadFragment()
            }
            return instanceObject as MustReadFragment
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d("MustReadFragment", "onResume")
    }

}
