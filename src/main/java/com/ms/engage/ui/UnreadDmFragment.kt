/*
 * Loads and refreshes the unread direct messages and turns each finished request into handler
 * messages. cacheModified keeps only the two unread request types and passes the rest to
 * BaseDmFragment. handleUI routes their finished messages to setListData. setListData copies the
 * cached list into feedsList, then either shows the spinner and asks again, or draws the list and
 * may start a refresh.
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

/**
 * Unread tab of DirectMessagesListView: lists FeedsCache.unreadDirectMessagesList. Request 301
 * loads (and pages), 302 is a pull-to-refresh. Works like InboxDmFragment.
 */
class UnreadDmFragment : BaseDmFragment() {

    override fun sendRequest() {
        RequestUtility.getUnreadDirectMessageRequest(this)
    }

    override fun onRefresh() {
        RequestUtility.refreshUnreadDirectMessageRequest(this)
    }

    override fun cacheModified(transaction: MTransaction?): MResponse? {
        // Once the fragment is detached from its activity, the response is dropped and null is
        // returned.
        activity ?: return null
        val response = transaction!!.mResponse
        val requestType = transaction.requestType
        if (response.isHandled) return response
        if (requestType != 301 && requestType != 302) {
            super.cacheModified(transaction)
            return response
        }
        if (response.isError) {
            val error = response.errorString
            // The trim drops spaces and control characters, so an error such as "  " shows no
            // text. Message 2 with arg2 4 still follows, so the list is redrawn.
            if (error != null && error.trim { it <= ' ' }.isNotEmpty())
                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, error))
            mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 4))
        } else {
            FeedsCache.isUnreadDirectMessagesParsed = true
            val data = response.response["data"] as HashMap<*, *>?
            if (data != null && data["FEED_LIST"] != null)
                // Passes whether FEED_LIST came back empty; when there is no FEED_LIST,
                // setGotEmpty is not called.
                setGotEmpty((data["FEED_LIST"] as ArrayList<*>?)?.isEmpty() == true)
            isReqSend = false
            mHandler.sendMessage(mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo))
        }
        return response
    }

    override fun handleUI(msg: Message) {
        if (msg.what == 2 && (msg.arg1 == 301 || msg.arg1 == 302) && (msg.arg2 == 3 || msg.arg2 == 4)) {
            setListData(true)
        } else {
            super.handleUI(msg)
        }
    }

    override fun setListData(existingData: Boolean) {
        // BaseDmFragment clears feedsList here before a refreshed unread list is parsed.
        feedsList.clear()
        feedsList.addAll(FeedsCache.unreadDirectMessagesList)
        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        refresh.isRefreshing = false
        // Only a call with existingData false and no cached messages starts a request. handleUI
        // always passes true, so a response never triggers another request from here.
        if (feedsList.isEmpty() && !existingData) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // When the screen is opened from a notification before the unread list has been
            // parsed, the list just drawn comes from the cache, so a refresh starts with the
            // spinner showing.
            if (!FeedsCache.isUnreadDirectMessagesParsed && fromNotificationFlag) {
                refresh.isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyLabel).setText(R.string.empty_direct_msg)
    }

    companion object {
        const val TAG = "UnreadDmFragment"
        lateinit var instanceObject: UnreadDmFragment

        @JvmStatic
        fun getInstance(): UnreadDmFragment {
            // Each call makes a new fragment and stores it. Reading instanceObject before the
            // first call throws UninitializedPropertyAccessException.
            instanceObject = UnreadDmFragment()
            return instanceObject
        }
    }
}
