/*
 * Lists pinned posts held in FeedsCache.postPinned, requested through
 * RequestUtility.sendPinnedPostRequest with an offset. sendRequest and onRefresh use offset 0, and
 * onLoadMore uses the cached count. cacheModified handles replies with request types 489 and 490:
 * it records whether FEED_LIST came back empty and posts a what 2 message whose arg2 is 3 on
 * success or 4 on error. handleUI answers that message with setListData(true). The shared
 * isReqSend flag keeps onLoadMore from sending while a request is pending.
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

class PinnedPostFragment : BasePostFragment() {

    override fun sendRequest() {
        RequestUtility.sendPinnedPostRequest(this, 0)
        // While isReqSend is true, onLoadMore sends no further page. cacheModified resets it when
        // the response arrives.
        isReqSend = true
    }

    override fun onLoadMore() {
        if (!isReqSend) {
            // The offset is the number of posts already cached, so each page starts after the last
            // stored post.
            RequestUtility.sendPinnedPostRequest(this, FeedsCache.postPinned.size)
            isReqSend = true
        }
    }

    override fun setListData(existingData: Boolean) {
        feedsList.clear()
        if (FeedsCache.postPinned.size > 0) feedsList.addAll(FeedsCache.postPinned)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // With existingData true, as after every reply, an empty cache is built as the list
        // instead of being requested again.
        if (feedsList.isEmpty() && !existingData && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // Until FeedsCache.isPinnedPostParse is set, each build of the list also starts a
            // refresh, unless the screen was opened from a post notification.
            if (!FeedsCache.isPinnedPostParse && !Cache.isFromPostNotification) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun cacheModified(transaction: MTransaction?): MResponse? {
        activity ?: return null
        val msg = transaction!!.mResponse
        val requestCode = transaction.requestType
        if (msg.isHandled) return msg
        if (msg.isError) {
            val errorText = msg.errorString
            // Multiplying by 100 maps types 489 and 490 to 48900 and 49000; any other type is
            // returned with no message posted and no call to super.
            when (requestCode * 100) {
                48900, 49000 -> {
                    // Show the server's error text only when it is not blank
                    if (errorText != null && errorText.trim { it <= ' ' }.length > 0) {
                        val m = mHandler.obtainMessage(-1, 0, 0, errorText)
                        mHandler.sendMessage(m)
                    }
                    // Reset on error too, so onLoadMore can request the page again after a
                    // failure.
                    isReqSend = false
                    val mHandler = mHandler.obtainMessage(2, requestCode, 4)
                    this.mHandler.sendMessage(mHandler)
                }
            }
            return msg
        }
        when (requestCode * 100) {
            48900, 49000 -> {
                val mHandler = mHandler.obtainMessage(2, requestCode, 3, transaction.extraInfo)
                this.mHandler.sendMessage(mHandler)
                if (transaction.mResponse.response["data"] != null) {
                    if (transaction.mResponse.response.get("data") != null) {
                        val data = transaction.mResponse.response.get("data") as HashMap<*, *>
                        if (data["FEED_LIST"] != null) {
                            val listData = data["FEED_LIST"] as ArrayList<*>
                            // isGotEmpty stops setListData from requesting again when the server
                            // returned no pinned posts; a reply without data or FEED_LIST leaves
                            // it unchanged.
                            this.isGotEmpty = listData.isEmpty()
                        }
                    }
                }
                this.isReqSend = false
            }
        }
        return msg
    }

    override fun handleUI(msg: Message?) {
        // Only what 2 messages for types 489 and 490 are acted on. All others, including the -1
        // error text message, are dropped here without calling super.
        if (msg!!.what == 2) {
            val reqType = msg.arg1
            if (reqType == 489 || reqType == 490) {
                val calledType = msg.arg2
                // The view check matters because setListData calls requireView, which throws when
                // the fragment has no view.
                if ((calledType == 3 || calledType == 4) && view != null) {
                    setListData(true)
                }
            }
        }
    }

    override fun onRefresh() {
        sendRequest()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    companion object {
        const val TAG = "PinnedPostFragment"
        var instanceObject: PinnedPostFragment? = null
        val instance: PinnedPostFragment
            get() {
                // Created on the first read, and the same fragment is returned on later reads
                // while instanceObject stays set.
                if (instanceObject == null) {
                    instanceObject = PinnedPostFragment()
                }
                return instanceObject as PinnedPostFragment
            }
    }
}
