/*
 * Shows the approvals list of direct messages by copying FeedsCache.approvalsDirectMessagesList
 * into the base fragment's feedsList. sendRequest asks for request type 521 and onRefresh for 522.
 * cacheModified receives the results of both and posts a what=2 message to mHandler, with arg2 set
 * to 3 on success or 4 on error. handleUI turns that message into setListData(true). Other request
 * types and messages go on to BaseDmFragment.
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

class ApprovalsDmFragment : BaseDmFragment() {
    /**
     * Returns null when there is no activity and returns at once for a response already marked
     * handled. For 521 or 522, an error first posts any non-blank error string as a what=-1
     * message and then posts the 2/reqType/4 message. A success posts 2/reqType/3 with extraInfo.
     * Neither path reaches super.cacheModified.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null) return null
        val response = transaction!!.mResponse
        val reqType = transaction.requestType
        if (response.isHandled) return response
        if (response.isError) {
            val errMessage = response.errorString
            if (reqType == 521 || reqType == 522) {
                if(errMessage != null && errMessage.trim { it <= ' ' }.isNotEmpty()) {
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            -1, 0, 0,
                            errMessage
                        )
                    )
                }
                val msg = mHandler.obtainMessage(2, reqType, 4)
                mHandler.sendMessage(msg)
                return response
            }
            super.cacheModified(transaction)
        } else {
            if (reqType == 521 || reqType == 522) {
                var msg = mHandler.obtainMessage(
                    2,
                    reqType,
                    3,
                    transaction.extraInfo
                )
                mHandler.sendMessage(msg)
                // setGotEmpty changes only when data holds a FEED_LIST. For example, a FEED_LIST
                // of size 0 calls setGotEmpty(true), and one with 12 entries calls
                // setGotEmpty(false).
                if (transaction.mResponse.response["data"] != null && transaction.mResponse.response["data"] != null) {
                    val data = transaction.mResponse.response["data"] as HashMap<*, *>?
                    if (data!!["FEED_LIST"] != null) {
                        val list = data["FEED_LIST"] as ArrayList<*>?
                        setGotEmpty(list!!.size == 0)
                    }
                }
                isReqSend = false
                return response
            }
            super.cacheModified(transaction)
        }
        return response
    }

    /**
     * Only a what=2 message with arg1 521 or 522 and arg2 3 or 4 is handled here. It redraws with
     * showList true, so an empty result shows the empty view and does not start another request.
     */
    override fun handleUI(message: Message) {
        if(message.what == 2){
            if(message.arg1 == 521 || message.arg1 == 522){
                if((message.arg2 == 3) || (message.arg2 == 4)){
                    setListData(true)
                    return
                }
            }
        }
        super.handleUI(message)
    }


    /**
     * Rebuilds feedsList from the cached approvals and stops the swipe spinner. If the list is
     * empty and showList is false, it shows the progress bar and sends request 521. Otherwise it
     * builds the list. If the cache is not yet parsed and fromNotificationFlag is set, it also
     * turns the spinner on and starts a 522 refresh.
     */
    override fun setListData(showList: Boolean) {
        val feedsList = this.feedsList
        feedsList!!.clear()
        val list = FeedsCache.approvalsDirectMessagesList

        if (list.isNotEmpty())
            feedsList.addAll(list)
        (view!!.findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
        if (feedsList.isEmpty() && !showList) {
            view!!.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            if (!FeedsCache.isActionItemDirectMessagesParsed && fromNotificationFlag) {
                (view!!.findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun onRefresh() {
        RequestUtility.sendDMWatchedFeedRequest(this, context, 522)
    }

    override fun sendRequest() {
        RequestUtility.sendDMWatchedFeedRequest(this, context, 521)
    }

    override fun setEmptyViewText() {
        (view!!.findViewById<View>(R.id.emptyLabel) as TextView).setText(R.string.empty_approval_list_msg)
    }

    companion object {
        lateinit var instanceObject : ApprovalsDmFragment
        /**
         * Each call creates a new fragment and overwrites instanceObject, which is lateinit.
         * Reading instanceObject before the first call therefore throws.
         */
        fun getInstance(): ApprovalsDmFragment {
            instanceObject = ApprovalsDmFragment()
            return instanceObject
        }
        const val TAG = "PinnedDmFragment"
    }
}
