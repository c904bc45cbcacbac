/*
 * Lists draft direct messages from FeedsCache.draftDirectMessagesList on top of BaseDmFragment. A
 * load uses request type 462 and a refresh uses 464. cacheModified turns each reply into a handler
 * message with what 2, the type in arg1 and 3 for success or 4 for error in arg2. handleUI then
 * reloads the list from the cache, and other types go to the base class.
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

class DraftDmFragment : BaseDmFragment() {
    override fun sendRequest() {
        // 462 and 464 go through the same watched-feed call and are handled alike on reply.
        RequestUtility.sendDMWatchedFeedRequest(this@DraftDmFragment, context, 462)
    }

    // Get the feeds from Server.
    override fun onRefresh() {
        RequestUtility.sendDMWatchedFeedRequest(this@DraftDmFragment, context, 464)
    }

    override fun setListData(_showIndicator: Boolean) {
        feedsList.clear()
        if (FeedsCache.draftDirectMessagesList.size > 0) {
            feedsList.addAll(FeedsCache.draftDirectMessagesList)
        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // An empty list without _showIndicator triggers a request; replies call this with true, so
        // an empty result shows the empty list instead of requesting again.
        if (feedsList.isEmpty() && !_showIndicator) {
            view!!.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // If the drafts are not yet parsed and the screen came from a notification, a refresh
            // starts with the spinner on.
            if (!FeedsCache.isDraftDirectMessagesParsed) {
                if (fromNotificationFlag) {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    onRefresh()
                }
            }
        }

    }

    override fun handleUI(msg: Message) {
        when (msg.what) {
            2 -> when (msg.arg1) {
                462, 464 -> if (msg.arg2 == 3 || msg.arg2 == 4) {
                    setListData(true)
                } else {
                    super.handleUI(msg)
                }
                else -> {
                    super.handleUI(msg)
                    return
                }
            }
            else -> {
                super.handleUI(msg)
                return
            }
        }
    }

    override fun setEmptyViewText() {
        view!!.findViewById<TextView>(R.id.emptyLabel).setText(R.string.no_draft_messages)
    }

    override fun cacheModified(transaction: MTransaction?): MResponse? {
        // Returns null when no activity is attached, so nothing is posted.
        if (activity != null) {
            val response = transaction!!.mResponse
            val reqType = transaction.requestType
            if (response.isHandled) {
                return response
            }
            if (response.isError) {
                val errorString = response.errorString
                if (reqType == 462 || reqType == 464) {
                    // A blank or missing error string posts no text message, but the status
                    // message with 4 is still sent.
                    if (errorString != null && errorString.trim { it <= ' ' }.isNotEmpty()) {
                        val message = mHandler.obtainMessage(-1, 0, 0, errorString)
                        mHandler.sendMessage(message)
                    }
                    val message = mHandler.obtainMessage(2, reqType, 4)
                    mHandler.sendMessage(message)
                    return response
                }
            } else {
                if (reqType == 462 || reqType == 464) {
                    val message = mHandler.obtainMessage(2, reqType, 3, transaction.extraInfo)
                    mHandler.sendMessage(message)

                    // An empty FEED_LIST in the reply data is reported through setGotEmpty.
                    if (transaction.mResponse.response["data"] != null) {
                        val dataTags = transaction.mResponse.response["data"] as HashMap<*, *>
                        if (dataTags["FEED_LIST"] != null) {
                            val feedData = transaction.mResponse.response["data"] as HashMap<*, *>
                            val arrayList = feedData["FEED_LIST"] as ArrayList<*>
                            setGotEmpty(arrayList.size == 0)
                        }
                    }
                    isReqSend = false
                    return response
                }
            }
            super.cacheModified(transaction)
            return response
        }
        return null
    }

    companion object {
        const val TAG = "DraftDmFragment"
        lateinit var instanceObject: DraftDmFragment
        /**
         * Each read creates a new fragment and stores it in instanceObject, so two reads give two
         * different instances.
         */
        val instance: DraftDmFragment
            get() {
                instanceObject = DraftDmFragment()
                return instanceObject
            }
    }
}
