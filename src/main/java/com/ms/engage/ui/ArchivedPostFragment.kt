/*
 * Lists archived posts from FeedsCache.postArchivedList, loading them in pages through
 * sendGetArchivedPostListRequest. isReqSend stops a second page request while one is in flight,
 * and isGotEmpty stops an empty result from being requested again. cacheModified answers request
 * types 653 and 654 by posting a what=2 message with arg2 3 or 4. handleUI turns that message into
 * setListData(true) while the view exists. Unlike the direct-message fragments, it passes nothing
 * to a superclass.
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

class ArchivedPostFragment : BasePostFragment() {
    /**
     * Returns null without an activity and returns a handled response unchanged. Otherwise the
     * response is always returned, and super.cacheModified is never called. For 653 or 654, an
     * error posts any non-blank message as what=-1, then posts 2/reqType/4 and clears isReqSend.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null) return null
        val response = transaction!!.mResponse
        val reqType = transaction.requestType
        if (response.isHandled) return response
        if (response.isError) {
            val errMessage = response.errorString
            if (reqType == 653 || reqType == 654) {
                if (errMessage != null && errMessage.trim { it <= ' ' }.isNotEmpty()) {
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            -1, 0, 0,
                            errMessage
                        )
                    )
                }
                val msg = mHandler.obtainMessage(2, reqType, 4)
                mHandler.sendMessage(msg)
                isReqSend = false
            }
        } else {
            if (reqType == 653 || reqType == 654) {
                val msg = mHandler.obtainMessage(
                    2,
                    reqType,
                    3,
                    transaction.extraInfo
                )
                mHandler.sendMessage(msg)
                // isGotEmpty follows the size of FEED_LIST when one is present. For example, an
                // empty page sets it true, which blocks the automatic resend in setListData.
                if (transaction.mResponse.response["data"] != null && transaction.mResponse.response["data"] != null) {
                    val data = transaction.mResponse.response["data"] as HashMap<*, *>?
                    if (data!!["FEED_LIST"] != null) {
                        val list = data["FEED_LIST"] as ArrayList<*>?
                        isGotEmpty = list!!.size == 0
                    }
                }
                isReqSend = false
            }
        }
        return response
    }

    /**
     * Handles only what=2, arg1 653 or 654, arg2 3 or 4, and skips the redraw when the view is
     * gone. It does not call super, so other messages are dropped.
     */
    override fun handleUI(message: Message?) {
        if (message!!.what == 2) {
            if (message.arg1 == 653 || message.arg1 == 654) {
                if ((message.arg2 == 3 && view != null) || (message.arg2 == 4 && view != null)) setListData(
                    true
                )
            }
        }
    }

    /**
     * Requests the next page using the cached size as the offset. For example, 20 cached posts
     * asks for posts from offset 20. The call is skipped while another request is pending.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            RequestUtility.sendGetArchivedPostListRequest(this, FeedsCache.postArchivedList.size)
            isReqSend = true
        }
    }

    /**
     * Reloads feedsList from the cache and stops the spinner. It sends request offset 0 only when
     * the list is empty, showList is false and isGotEmpty is false. Otherwise it builds the list.
     * It also refreshes when the archive is unparsed and the screen did not come from a post
     * notification.
     */
    override fun setListData(showList: Boolean) {
        feedsList!!.clear()
        val list = FeedsCache.postArchivedList
        if (list.isNotEmpty()) {
            feedsList!!.addAll(list)
        }
        (view!!.findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing =
            false
        if (feedsList!!.isEmpty() && !showList && !isGotEmpty) {
            view!!.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            if (!FeedsCache.isArchivedPostParse && !Cache.isFromPostNotification) {
                (view!!.findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing =
                    true
                onRefresh()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d("ArchivedPostFragment", "onResume")
    }

    /**
     * A refresh reloads from offset 0 rather than appending a page.
     */
    override fun onRefresh() {
        sendRequest()
    }

    override fun sendRequest() {
        RequestUtility.sendGetArchivedPostListRequest(this, 0)
        isReqSend = true
    }

    companion object {
        var instanceObject: ArchivedPostFragment? = null
        /**
         * Creates the fragment on first access, then returns that same object each time.
         */
        val instance: ArchivedPostFragment
            get() {
                if (instanceObject == null) {
                    instanceObject = ArchivedPostFragment()
                }
                return instanceObject!!
            }

        const val TAG = "ArchivedPostFragment"
    }
}
