/*
 * Lists posts for a hashtag on top of BaseHashTagFeedFragment. Requests go through
 * RequestUtility.sendHashTagsRequest with the activity's fromTagId and an offset. Responses for
 * request types 609 and 610 are caught in cacheModified and posted to the parent activity's
 * handler as what 2, with arg2 3 on success or 4 on error. handleUI then redraws from
 * FeedsCache.hashTagsFeeds. Other request types and messages go to the base class, and isReqSend
 * keeps load-more from overlapping an active request.
 */
package com.ms.engage.ui.hashtag.fragment

import android.os.Message
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.ui.hashtag.HashTagsActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class HashTagFeedFragment : BaseHashTagFeedFragment() {

    /**
     * Returns null once the view is gone, so no UI message is posted; responses already marked
     * handled are passed back untouched.
     */
    override fun cacheModified(transaction: MTransaction): MResponse? {
        if (view == null) {
            return null
        }
        val mResponse = transaction.mResponse
        val requestType = transaction.requestType
        if (mResponse.isHandled) {
            return mResponse
        } else if (mResponse.isError) {
            val errorString = mResponse.errorString
            if (requestType == 609 || requestType == 610) {
                if (errorString != null) {
                    // Trimming every char up to a space drops blank or control-only text, so such
                    // an error posts no what -1 message.
                    val trim = errorString.trim { it <= ' ' }
                    if (trim.length > 0) {
                        val message = parentActivity?.handler!!.obtainMessage(-1, 0, 0, errorString)
                        parentActivity?.handler?.sendMessage(message)
                    }
                }
                parentActivity?.handler?.sendMessage(parentActivity!!.handler.obtainMessage(2, requestType, 4)) ?: return mResponse
                return mResponse
            }
            // Errors for other request types are left to the base class and then fall through to
            // the final return.
            super.cacheModified(transaction)
        } else {
            if (requestType == 609 || requestType == 610) {
                if (parentActivity?.handler != null) {
                    parentActivity!!.handler.sendMessage(parentActivity!!.handler.obtainMessage(2, requestType, 3, transaction.extraInfo))
                }
                // Cleared here on success; on error the flag is reset in handleUI after the
                // redraw.
                isReqSend = false
                return mResponse
            }
            super.cacheModified(transaction)
            return mResponse
        }
        return mResponse
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    override fun handleUI(message: Message) {

        if (message.what == 2) {
            val arg1 = message.arg1
            if (arg1 == 609 || arg1 == 610) {
                val arg2 = message.arg2
                if (arg2 == 3) {
                    if (view != null) {
                        setListData(true)
                    }
                } else if (arg2 == 4) {
                    // On an error for 609 the cached feed is emptied before redrawing, while for
                    // 610 existing items are kept.
                    if (609 == arg1) {
                        FeedsCache.hashTagsFeeds.clear()
                    }
                    if (view != null) {
                        setListData(true)
                    }
                } else {
                    super.handleUI(message)
                }
                // Reset for every arg2 under these two types, so a failed page still allows the
                // next load-more.
                isReqSend = false
            } else {
                super.handleUI(message)
            }
        } else {
            super.handleUI(message)
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        sendRequest()
    }

    /**
     * The offset is the cached item count: with 20 feeds cached the next page starts at 20, and no
     * request is sent while one is pending.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            RequestUtility.sendHashTagsRequest(parentActivity!!.iCacheListener, (activity as HashTagsActivity).fromTagId, FeedsCache.hashTagsFeeds.size)
            isReqSend = true
        }
    }

    /**
     * Offset 0 reloads from the start; it runs even if a request is already in flight.
     */
    override fun sendRequest() {
        RequestUtility.sendHashTagsRequest(parentActivity!!.iCacheListener, (activity as HashTagsActivity).fromTagId, 0)
        isReqSend = true
    }

    /**
     * Rebuilds feedData from the cache; with showList false and no data it shows the spinner and
     * fetches, otherwise it shows the list.
     */
    override fun setListData(showList: Boolean) {
        feedData?.clear()
        if (parentActivity != null && view != null) {
            if (FeedsCache.hashTagsFeeds.size > 0) {
                feedData?.addAll(FeedsCache.hashTagsFeeds)
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            if (feedData.isNullOrEmpty() && !showList) {
                requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
                sendRequest()
            } else {
                requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.emptyViewText).hide()
                requireView().findViewById<View>(R.id.emptyView).hide()
                requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList).setEmptyView(requireView().findViewById<View>(R.id.emptyView))
                buildListView()

                // The force-refresh flag is consumed at most once per set, and is skipped after
                // opening from a post notification or when offline.
                if (Cache.hashtagsForceRefresh && !Cache.isFromPostNotification && Utility.isNetworkAvailable(context)) {
                    Cache.hashtagsForceRefresh = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    sendRequest()
                }
            }
        }
        // The empty-list text depends on whether fromTagId is null or empty.
        requireView().findViewById<TextView>(R.id.emptyText).text = getString(if ((activity as HashTagsActivity).fromTagId.isNullOrEmpty()) R.string.str_hashtag_empty_str1 else R.string.empty_feed_list_msg)
    }

    companion object {

        const val TAG = "HashTagFeedFragment"

        /**
         * getInstance always creates a new fragment and overwrites this reference, so each call
         * returns a fresh instance.
         */
        private var instance: HashTagFeedFragment? = null

        fun getInstance(): HashTagFeedFragment {
            instance = HashTagFeedFragment()
            return instance!!
        }
    }
}
