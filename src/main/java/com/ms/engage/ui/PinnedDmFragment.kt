/*
 * Lists pinned direct messages by copying FeedsCache.pinnedDirectMessagesList into the inherited
 * feedsList. sendRequest and onRefresh call RequestUtility.sendDMWatchedFeedRequest with codes 337
 * and 338. cacheModified turns each reply into a handler message with what 2, arg1 set to the
 * request code and arg2 set to 3 for success or 4 for error, and handleUI answers those messages
 * with setListData(true). At each step, request codes this class does not own are passed to the
 * base class.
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

class PinnedDmFragment : BaseDmFragment() {

    override fun sendRequest() {
        RequestUtility.sendDMWatchedFeedRequest(this, context, 337)
    }

    override fun onRefresh() {
        RequestUtility.sendDMWatchedFeedRequest(this, context, 338)
    }

    override fun cacheModified(transaction: MTransaction?): MResponse? {
        // Returns null once the fragment is detached from its activity, before the transaction is
        // read.
        activity ?: return null
        val msg = transaction!!.mResponse
        val requestCode = transaction.requestType
        // A response already marked handled is returned unchanged and no message is posted.
        if (msg.isHandled) return msg
        if (msg.isError) {
            val errorText = msg.errorString
            when (requestCode) {
                337, 338 -> {
                    // Show the server's error text only when it is not blank
                    if (errorText != null && errorText.trim { it <= ' ' }.length > 0) {
                        // Message what -1 carries the error text; handleUI has no case for -1
                        // here, so it reaches super.handleUI.
                        val m = mHandler.obtainMessage(-1, 0, 0, errorText)
                        mHandler.sendMessage(m)
                    }
                    // arg2 4 marks the failure, yet handleUI still rebuilds the list from the
                    // cache and stops the refresh spinner.
                    val mHandler = mHandler.obtainMessage(2, requestCode, 4)
                    this.mHandler.sendMessage(mHandler)
                }

                else -> super.cacheModified(transaction)
            }
            return msg
        }
        when (requestCode) {
            337, 338 -> {
                val mHandler = mHandler.obtainMessage(2, requestCode, 3, transaction.extraInfo)
                this.mHandler.sendMessage(mHandler)
                // An empty FEED_LIST records that the server has no pinned messages; a missing
                // data or FEED_LIST key leaves the flag as it was.
                if (transaction.mResponse.response["data"] != null) {
                    if (transaction.mResponse.response.get("data") != null) {
                        val data = transaction.mResponse.response.get("data") as HashMap<*, *>
                        if (data["FEED_LIST"] != null) {
                            val listData = data["FEED_LIST"] as ArrayList<*>
                            this.setGotEmpty(listData.isEmpty())
                        }
                    }
                }
                this.isReqSend = false
            }

            else -> super.cacheModified(transaction)
        }
        return msg
    }

    override fun handleUI(msg: Message) {
        when (msg.what) {
            2 -> {
                val reqType = msg.arg1
                if (reqType != 337 && reqType != 338) {
                    super.handleUI(msg)
                    return
                }
                val calledType = msg.arg2
                if (calledType == 3 || calledType == 4) {
                    // Passing true means an empty cache after a reply goes to buildListView
                    // instead of sending another request.
                    setListData(true)
                } else {
                    super.handleUI(msg)
                }
            }

            else -> super.handleUI(msg)
        }
    }

    override fun setListData(existingData: Boolean) {
        feedsList.clear()
        if (FeedsCache.pinnedDirectMessagesList.size > 0) {
            feedsList.addAll(FeedsCache.pinnedDirectMessagesList)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // Only a call with existingData false and an empty cache fetches. For example, a first
        // display with no cached pins shows the progress bar and sends code 337.
        if (feedsList.isEmpty() && !existingData) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // When opened from a notification while the cache is not yet marked parsed, the cached
            // list is shown first and a refresh with code 338 runs behind the spinner.
            if (!FeedsCache.isPinnedDirectMessagesParsed && fromNotificationFlag) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyLabel).setText(R.string.empty_pinned_list_msg)
    }

    companion object {
        const val TAG = "PinnedDmFragment"
        lateinit var instanceObject: PinnedDmFragment
        /**
         * Each read builds a new fragment and stores it in instanceObject, replacing any earlier
         * one.
         */
        val instance: PinnedDmFragment
            get() {
                instanceObject = PinnedDmFragment()
                return instanceObject
            }
    }
}
