/*
 * Shows the "all greetings" feed from FeedsCache.allGreetring and pages it through
 * RequestUtility.sendAllGreetingRequest while the parent's selFilter is 0. sendRequest and
 * onLoadMore send requests and set isReqSend. When a response arrives, cacheModified posts message
 * 2 to the parent's handler, with the request type in arg1 and 3 (success) or 4 (error) in arg2.
 * handleUI gets that message and calls setListData(true), which refills the list from the cache.
 * isReqSend is cleared only on the success path, and isGotEmpty is set when a page comes back with
 * no feeds.
 */
package com.ms.engage.ui.feed.greeting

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

class AllGreetingFeedFragment : BaseGreetingFeedFragment() {
    companion object {
        const val TAG: String = "AllPostFragment"

        private var instance: AllGreetingFeedFragment? = null

        /**
         * Builds and stores a new fragment on every call, so earlier instances are not reused.
         */
        fun getInstance(): AllGreetingFeedFragment {
            instance = AllGreetingFeedFragment()
            return instance!!
        }
    }

    override fun setListData(showList: Boolean) {
        // The list is cleared before the early return, so a detached fragment ends up with empty
        // feedData.
        feedData.clear()
        if (parentActivity == null || view == null) return
        if (parentActivity!!.selFilter == 0) {
            if (FeedsCache.allGreetring.size > 0)
                feedData.addAll(FeedsCache.allGreetring)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // An empty list that is not being forced open keeps the progress bar visible and falls
        // through to sendRequest to fetch the first page.
        if (feedData.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // A pending forced refresh is used up once: the flag is cleared and the spinner shown
            // before the request below.
            if (Cache.greetingsForceRefresh && !Cache.isFromPostNotification) {
                Cache.greetingsForceRefresh = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            } else return
        }
        // Reached only on an empty first load or a forced refresh; a normal rebuild returns above
        // without a request.
        sendRequest()
    }

    override fun cacheModified(transaction: MTransaction): MResponse? {
        // Returns null while the fragment has no view, so the response is not marked as handled
        // here.
        if (view == null) return null
        val mResponse: MResponse = transaction.mResponse
        val type: Int = transaction.requestType
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                // Request types handled by this fragment
                when (type) {
                    499, 500, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511 -> {
                        if (mResponse.errorString != null) {
                            // The trim drops every character at or below space, so an error string
                            // made only of whitespace or control characters posts no message.
                            if (!mResponse.errorString.isNullOrEmpty() && mResponse.errorString.trim { it <= ' ' }
                                    .isNotEmpty()
                            ) {
                                parentActivity?.mHandler?.sendMessage(
                                    parentActivity?.mHandler!!.obtainMessage(-1, 0, 0, mResponse.errorString)
                                )
                            }
                        }
                        // arg2 4 marks a failed response
                        parentActivity?.mHandler?.sendMessage(
                            parentActivity?.mHandler!!.obtainMessage(2, type, 4)
                        )
                        return mResponse
                    }
                }
            } else {
                when (type) {
                    499, 500, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511 -> {
                        // arg2 3 marks a successful response
                        parentActivity?.mHandler?.sendMessage(
                            parentActivity?.mHandler!!.obtainMessage(
                                2, type, 3,
                                transaction.extraInfo
                            )
                        )
                        // Only these response types carry a page of feeds to check for emptiness.
                        if ((
                                (type == 500)
                                        || (type == 503)
                                        || (type == 505)
                                        || (type == 507)
                                        || (type == 509)
                                        || (type == 511)
                                )
                            && (transaction.mResponse.response["data"] != null)
                        ) {
                            // isGotEmpty becomes true only when FEED_LIST is present and has 0
                            // entries. For example, 0 entries sets it true and 15 entries sets it
                            // false; a missing FEED_LIST leaves it unchanged.
                            if (((transaction.mResponse.response["data"]) as HashMap<*, *>)["FEED_LIST"] != null) isGotEmpty =
                                (((transaction.mResponse.response["data"]) as HashMap<*, *>)["FEED_LIST"] as ArrayList<*>).size == 0
                        }
                        isReqSend = false
                        return mResponse
                    }
                }
            }
            // Response types not listed above go to the base class.
            super.cacheModified(transaction)
        }
        return mResponse
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    override fun onRefresh() {
        // The base refresh runs first, then the first page is requested again from offset 0.
        super.onRefresh()
        sendRequest()
    }

    override fun sendRequest() {
        // With any filter other than 0, no request is sent and isReqSend is left unchanged.
        if (parentActivity!!.selFilter == 0) {
            RequestUtility.sendAllGreetingRequest(parentActivity, 0)
            isReqSend = true
        }
    }

    override fun onLoadMore() {
        // Blocks a second page request while one is in flight.
        if (isReqSend == false) {
            if (parentActivity!!.selFilter == 0) {
                // The next page starts after the cached items. For example, 20 cached greetings
                // request from offset 20.
                val start: Int = FeedsCache.allGreetring.size
                RequestUtility.sendAllGreetingRequest(parentActivity, start)
            }
            // Set even when no request was sent because selFilter is not 0.
            isReqSend = true
        }
    }

    override fun handleUI(msg: Message) {
        when (msg.what) {
            2 -> {
                when (msg.arg1) {
                    499, 500, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511 -> {
                        val type = msg.arg2
                        // Both outcomes, 3 (success) and 4 (error), rebuild the list. Passing true
                        // hides the progress bar even if the cache is still empty.
                        if ((type == 3) || (type == 4)) {
                            if (view == null) return
                            setListData(true)
                            return
                        }
                    }
                }
                super.handleUI(msg)
            }

            else -> super.handleUI(msg)
        }
    }
}
