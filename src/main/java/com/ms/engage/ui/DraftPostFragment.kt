/*
 * Shows the user's draft posts in a paged list built from Cache.draftPost. Requests go out through
 * RequestUtility with an offset, and cacheModified receives their transactions, merges returned
 * posts into Cache.masterPostDraftList and posts messages to mHandler. handleUI then rebuilds the
 * list or ends the loading state. isReqSend blocks a second page request while one is open, and
 * isGotEmpty records a reply with no posts so an empty list does not keep requesting.
 */
package com.ms.engage.ui

import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class DraftPostFragment : BasePost1Fragment() {

    override fun cacheModified(transaction: MTransaction?): MResponse? {

        // With no attached activity, the transaction is left alone and null is returned.
        if (activity != null) {
            val mResponse = transaction!!.mResponse
            val requestType = transaction.requestType
            val errorString = mResponse.errorString

            // Only unhandled responses for request types 540 and 541 are acted on; all others are
            // returned unchanged.
            if (!mResponse.isHandled) {
                if (mResponse.isError) {
                    if (requestType == 540
                        || requestType == 541
                    ) {
                        // The -1 message is posted only when the error text has non-whitespace
                        // characters, but the what-2 message with arg2 4 always follows, so
                        // loading ends even without text.
                        if (errorString != null && errorString.trim { it <= ' ' }.length > 0) {
                            val errorMsg: Message = mHandler.obtainMessage(-1, 0, 0, errorString)
                            mHandler.sendMessage(errorMsg)
                        }
                        val message = mHandler.obtainMessage(2, requestType, 4)
                        mHandler.sendMessage(message)
                        isReqSend = false
                    }
                } else {
                    if (requestType == 540
                        || requestType == 541
                    ) {
                        // The success message carries extraInfo as obj and is sent only after the
                        // merge below.
                        val message = mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo)
                        val respData = mResponse.response["data"] as HashMap<*, *>
                        val pinnedPostListTemp = respData["posts"] as ArrayList<Post>

                        if (!pinnedPostListTemp.isEmpty()) {
                            // A post whose id is already stored is merged into the stored object,
                            // which keeps that instance; a new id is inserted.
                            for (post in pinnedPostListTemp) {
                                if (Cache.masterPostDraftList.containsKey(post.id)) {
                                    val masterPost = Cache.masterPostDraftList[post.id]
                                    masterPost!!.merge(post)
                                } else {
                                    Cache.masterPostDraftList[post.id] = post
                                }
                            }
                        }
                        mHandler.sendMessage(message)
                        // A reply with an empty posts list sets isGotEmpty, so a later
                        // setListData(false) on an empty list does not send another request.
                        if (transaction.mResponse.response["data"] != null) {
                            if ((transaction.mResponse.response["data"] as HashMap<*, *>)["posts"] != null) {
                                isGotEmpty =
                                    ((transaction.mResponse.response["data"] as HashMap<*, *>)["posts"] as java.util.ArrayList<*>).size == 0
                            }
                        }
                        isReqSend = false
                    }

                }
            }
            return mResponse
        }
        return null
    }

    override fun handleUI(msg: Message?) {
        if (msg!!.what == 2) {
            when (msg.arg1) {
                540, 541 -> {
                    when (msg.arg2) {
                        // Success (3) rebuilds with flag true and error (4) shows the current list,
                        // so an empty list is shown without another request.
                        3 -> if (view != null) {
                            setListData(true)
                        }

                        4 -> if (view != null) {
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                            view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE
                            buildListView()
                        }
                    }
                }
            }
        }
    }

    override fun onLoadMore() {
        // The offset is the number of drafts already cached: with 20 cached drafts, skip is 20.
        // Nothing is sent while a request is pending.
        if (!isReqSend) {
            val skip = Cache.draftPost.size
            RequestUtility.sendDraftPostRequest(this@DraftPostFragment, skip)
            isReqSend = true
        }
    }

    override fun onRefresh() {
        sendRequest()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    override fun sendRequest() {
        // Starts from offset 0 and marks a request as pending, which blocks onLoadMore until
        // cacheModified clears the flag.
        RequestUtility.sendDraftPostRequest(this@DraftPostFragment, 0)
        isReqSend = true
    }

    override fun setListData(flag: Boolean) {

        feedsList.clear()
        if (Cache.draftPost.size > 0) {
            feedsList.addAll(Cache.draftPost)
        }

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        // An empty list with flag false and no earlier empty reply shows the spinner and loads the
        // first page instead of building the list.
        if ((feedsList.isEmpty()) && !flag && !isGotEmpty) {
            view!!.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            view!!.findViewById<View>(R.id.progressBar).visibility = View.GONE

            buildListView()

            // After building from cache, a refresh runs unless the drafts were already parsed or
            // the screen was opened from a post notification.
            if (!Cache.isDraftPostParse && !Cache.isFromPostNotification) {
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun updateEmptyText() {
        view!!.findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_draft_post_empty_msg)
        view!!.findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.post_draft_empty)
    }

    companion object {
        var instanceObject: DraftPostFragment? = null
        const val TAG = "PinnedPostFragment"

        val instance: DraftPostFragment
            get() {
                // Lazily creates one fragment, holds it in instanceObject and returns that same
                // fragment on every later call.
                if (instanceObject == null) {
                    instanceObject = DraftPostFragment()
                }
                return instanceObject as DraftPostFragment
            }
    }
}
