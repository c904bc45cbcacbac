/*
 * Direct-message inbox on top of BaseDmFragment. For the two direct-message request types,
 * cacheModified posts message 2 to mHandler, with the request type in arg1 and 3 on success or 4
 * on error in arg2. handleUI answers both by reloading from FeedsCache.directMessagesList through
 * setListData. Other requests and messages go to the superclass.
 */
package com.ms.engage.ui

import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class InboxDmFragment : BaseDmFragment() {
    /**
     * Returns null when the fragment is detached, and the response unchanged if it is already
     * handled; mTransaction must be non-null once attached.
     */
    override fun cacheModified(mTransaction: MTransaction?): MResponse? {
        if ((activity) != null) {
            val mFeedResponse = mTransaction!!.mResponse
            val mTransactionId = mTransaction.requestType
            if (mFeedResponse.isHandled) {
                return mFeedResponse
            }
            if (mFeedResponse.isError) {
                val errorMessage = mFeedResponse.errorString
                // direct message list requests
                if ((mTransactionId == 41) || (mTransactionId == 49)) {
                    var msg = ""
                    if (errorMessage != null) {
                        msg = errorMessage
                    }
                    // A null or blank error posts no -1 message, but status 4 is still sent so the
                    // list reloads.
                    if (msg.trim { it <= ' ' }.isNotEmpty()) {
                        val message = mHandler.obtainMessage(-1, msg)
                        mHandler.sendMessage(message)
                    }
                    val message = mHandler.obtainMessage(2, mTransactionId, 4)
                    mHandler.sendMessage(message)
                    return mFeedResponse
                }
            } else {
                if ((mTransactionId == 41) || (mTransactionId == 49)) {
                    var message = mHandler.obtainMessage(
                        2, mTransactionId,
                        3, mTransaction.extraInfo
                    )
                    mHandler.sendMessage(message)
                    if (mTransaction.mResponse.response.get("data") != null && mTransaction.mResponse.response!!
                            .get("data") != null
                    ) {
                        val dataMap = mTransaction.mResponse.response!!.get("data") as HashMap<*, *>?
                        if (dataMap!!.get("FEED_LIST") != null) {
                            val tempList = (mTransaction.mResponse.response.get("data") as HashMap<*, *>?)!!
                                .get("FEED_LIST") as ArrayList<*>?
                            setGotEmpty(tempList!!.size == 0)
                        }
                    }
                    // Only the success path clears isReqSend; the error path returns without
                    // changing it.
                    isReqSend = false
                    return mFeedResponse
                }
            }
            super.cacheModified(mTransaction)
            return mFeedResponse
        }
        return null
    }
    override fun handleUI(message: Message) {
        when (message.what) {
            2 -> {
                when (message.arg1) {
                    // Any other arg2 for these request types is dropped rather than passed to
                    // super.
                    41, 49 -> {
                        when (message.arg2) {
                            3, 4 -> {
                                setListData(true)
                            }
                        }
                    }
                    else -> super.handleUI(message)
                }
            }
            else -> super.handleUI(message)
        }
    }
    /**
     * With status false and an empty cache it shows the progress bar and sends the first request;
     * otherwise it builds the list, which may be empty. Example: a status-4 reply with nothing
     * cached calls setListData(true) and shows an empty list instead of requesting again.
     */
    override fun setListData(status: Boolean) {
        feedsList.clear()
        if (FeedsCache.directMessagesList.size > 0) {
            feedsList.addAll(FeedsCache.directMessagesList)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
            false
        if (feedsList.isEmpty() && !status) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // When opened from a notification before direct messages are parsed, the cached list
            // shows at once and a refresh starts with the spinner on.
            if (!FeedsCache.directMessagesParsed && fromNotificationFlag) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    true
                onRefresh()
            }
        }
    }
    override fun sendRequest() {
        RequestUtility.getDirectMessageRequest(this)
    }
    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyLabel)
            .setText(R.string.empty_direct_msg)
    }
    override fun onRefresh() {
        RequestUtility.refreshDirectMessageRequest(this)
    }
    companion object {
        lateinit var instanceObject: InboxDmFragment
        /**
         * Each call replaces instanceObject with a new fragment; reading instanceObject before the
         * first call throws, because it is lateinit.
         */
        fun getInstance(): InboxDmFragment {
            instanceObject = InboxDmFragment()
            return instanceObject
        }
        const val TAG = "InboxDmFragment"
    }
}
