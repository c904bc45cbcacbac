/*
 * Shows the user's scheduled posts: it builds its list from Cache.schedulePost, fetches pages
 * through RequestUtility and refreshes when the server answers. Server responses of request type
 * 545 or 546 arrive in cacheModified, which merges the returned posts into
 * Cache.masterPostDraftList and posts a message to mHandler. That message has what 2, arg1 set to
 * the request type, and arg2 set to 3 on success or 4 on error. handleUI reads it and calls
 * setListData(true). The isReqSend flag links these steps: sending a request sets it, and handling
 * a response clears it, so only one page request runs at a time.
 */
package com.ms.engage.ui

import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class SchedulePostFragment : BasePost1Fragment() {
    /**
     * Replaces the generic empty-state text and image with ones for scheduled posts.
     */
    override fun updateEmptyText() {
        (requireView().findViewById<View>(R.id.offline_empty_text_view) as TextView).text =
            getString(R.string.str_schedule_post_empty_msg)
        (requireView().findViewById<View>(R.id.offline_empty_img_view) as ImageView).setImageResource(R.drawable.scheduled_post_empty)
    }

    public override fun sendRequest() {
        // Offset 0 asks for the list from the start. isReqSend stays true until a 545/546
        // response clears it, which blocks onLoadMore meanwhile.
        RequestUtility.sendSchedulePostRequest(this, 0)
        isReqSend = true
    }

    /**
     * Rebuilds feedsList from the cache each time, so it never appends. The list is built when
     * there are posts, when the caller forces it, or when the last response was empty. Example: on
     * first open with an empty cache, showList false and isGotEmpty false, the spinner shows and
     * page 0 is requested. If the answer has zero posts, isGotEmpty becomes true, and handleUI's
     * setListData(true) builds the empty list.
     */
    override fun setListData(showList: Boolean) {
        feedsList.clear()
        if (Cache.schedulePost.size > 0) {
            feedsList.addAll(Cache.schedulePost)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (!feedsList.isEmpty() || showList || isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // An already-shown list also triggers a background refresh when the cache has not been
            // marked as parsed and the screen was not reached from a post notification.
            if (!Cache.isSchedulePostParse && !Cache.isFromPostNotification) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        }
    }

    /**
     * The offset is the number of posts already cached: with 20 cached posts, the next page starts
     * at 20. Calls made while a request is still pending are ignored.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            RequestUtility.sendSchedulePostRequest(this, Cache.schedulePost.size)
            isReqSend = true
        }
    }

    public override fun onRefresh() {
        sendRequest()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    /**
     * Returns null when the fragment is detached; otherwise it returns the response it received.
     * Responses already marked as handled, and request types other than 545 and 546, go through
     * without changes.
     */
    public override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null) return null
        val response = transaction!!.mResponse
        val requestType = transaction.requestType
        if (!response.isHandled) {
            if (!response.isError) {
                if (requestType == 545 || requestType == 546) {
                    val msg =
                        mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo)
                    val responseData = transaction.mResponse.response["data"] as HashMap<*, *>
                    val postList: ArrayList<Post>? = responseData["posts"] as ArrayList<Post>?

                    if (postList != null && !postList.isEmpty()) {
                        // Posts whose id is already known are merged into the existing entry, so
                        // other holders of that object see the update; new ids are inserted.
                        for (post in postList) {
                            if (Cache.masterPostDraftList.containsKey(post.id)) {
                                val postDraft = Cache.masterPostDraftList[post.id]
                                postDraft!!.merge(post)
                            } else {
                                Cache.masterPostDraftList[post.id] = post
                            }
                        }
                    }
                    mHandler.sendMessage(msg)

                    // isGotEmpty becomes true only when a posts list is present and has zero
                    // elements. A response with no posts key keeps the previous value.
                    if (transaction.mResponse.response["data"] != null) {
                        if (transaction.mResponse.response["data"] != null && (transaction.mResponse.response["data"] as HashMap<*, *>)["posts"]
                            != null
                        ) {
                            isGotEmpty = ((transaction.mResponse.response["data"] as HashMap<*, *>)["posts"] as ArrayList<*>).size == 0
                        }
                    }
                    // Cleared here so that onLoadMore can ask for the next page.
                    isReqSend = false
                }
            } else {
                val errBuff = response.errorString
                if (requestType == 545 || requestType == 546) {
                    // the server message is shown only when it holds more than whitespace
                    if (errBuff != null && errBuff.trim().length > 0) {
                        val toastMessage =
                            mHandler.obtainMessage(-1, 0, Toast.LENGTH_SHORT, errBuff)
                        mHandler.sendMessage(toastMessage)
                    }

                    isReqSend = false
                    // Code 4 marks failure. handleUI still rebuilds from the cache, which removes
                    // the spinner even though nothing new arrived.
                    val msg =
                        mHandler.obtainMessage(
                            2,
                            requestType,
                            4
                        )
                    mHandler.sendMessage(msg)
                }
            }
        }
        return response
    }

    public override fun handleUI(msg: Message?) {
        when (msg!!.what) {
            2 -> {
                val requestType = msg.arg1
                if (requestType == 545 || requestType == 546) {
                    when (msg.arg2) {
                        3 -> {
                            // The view check skips the rebuild if the response arrives after the
                            // view has been destroyed; the same holds for code 4 below.
                            if (view != null) setListData(true)
                        }

                        4 -> {
                            if (view != null) {
                                setListData(true)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val TAG: String = "SchedulePostFragment"

        /**
         * getInstance creates this object on its first call and returns that same object on every
         * call after it.
         */
        var instanceObject: SchedulePostFragment? = null

        fun getInstance(): SchedulePostFragment {
            if (instanceObject == null) {
                instanceObject = SchedulePostFragment()
            }
            return instanceObject as SchedulePostFragment
        }
    }
}
