package com.ms.engage.ui

import android.os.Message
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.PostPageBaseModel
import com.ms.engage.Cache.Project
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.model.CompanyInfoModel
import com.ms.engage.model.PostReviewHistory
import com.ms.engage.utils.Constants
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Vector
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

open class NewReaderPostDetailActivity : ProjectBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener, IUpdateFeedCountListener, OnComposeActionTouch,
    OnExpandableItemClickListner, OnLoadMoreListener {

    lateinit var mPost: Post
    private var postId = ""
    private var feedId = ""
    private var projectId = ""
    private var allCommentsLoaded = false
    private var commentsLoaded = false
    private var comments: Vector<Comment> = Vector<Comment>()

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = transaction.mResponse.response
        // The base class runs first, and its isHandled flag decides whether this class posts any
        // UI message at all.
        val mResponse = super.cacheModified(transaction)
        val transType = transaction.requestType
        // Hide the progress bar for every response
        val message = mHandler.obtainMessage(2,
            Constants.MSG_HIDE_PROGERSSBAR, Constants.MSG_HIDE_PROGERSSBAR)
        // Sent before the isHandled check, so the progress bar is hidden for every response, even
        // ones the base class handled or that match no branch below.
        mHandler.sendMessage(message)
        if (!mResponse.isHandled) {
            val message2: Message
            if (!mResponse.isError) {
                when (transType) {
                    // Messages with what 1 use arg1 3 for success and arg1 4 for failure, with the
                    // transaction type in arg2 so the handler can tell requests apart.
                    8, 136 -> message2 = mHandler.obtainMessage(1, 3, transType)
                    9 -> {
                        val extraInfo = transaction.extraInfo as String?
                        if (extraInfo != null) {
                            (Cache.tempCommentList as MutableCollection<Any?>).remove(extraInfo)
                        }
                        message2 = mHandler.obtainMessage(1, 3, transType)
                    }
                    69, 327 -> {
                        val requestData = transaction.extraInfo as HashMap<*, *>
                        val parent = requestData["parent"] as CompanyInfoModel
                        // These types only log the parent and post no UI message.
                        Log.d("CompanyInfo ", "server parent$parent")
                        return mResponse
                    }
                    131 -> {
                        val responseData = transaction.extraInfo as HashMap<*, *>
                        val mComments = responseData["comments"] as ArrayList<*>
                        // Comments arrive in pages of 20, so a shorter page means the last one has
                        // been reached. For example, 12 comments returned sets allCommentsLoaded,
                        // while exactly 20 leaves it false.
                        if (mComments.size < 20) {
                            allCommentsLoaded = true
                        }
                        val currentFeed = feed
                        if (currentFeed != null) {
                            // With a feed, the list is taken from the feed itself. Without one,
                            // each page is appended to the comments already held, and
                            // tempCommentList is rebuilt from that whole list.
                            comments = currentFeed.comments
                        } else {
                            comments.addAll((transaction.extraInfo as HashMap<*, *>)["comments"] as ArrayList<Comment>)
                            Cache.tempCommentList.clear()
                            Cache.tempCommentList.addAll(comments)
                        }
                        commentsLoaded = false
                        message2 = mHandler.obtainMessage(1, 3, transType)
                    }
                    314, 315, 316, 343, 681 -> message2 =
                        mHandler.obtainMessage(1, 3, transType, transaction.extraInfo)
                    367 -> {
                        var strMessage = ""
                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "3")
                        val data = transaction.mResponse.response["data"] as HashMap<*, *>?
                        if (data != null && data.containsKey("success")) {
                            val map = data["success"] as HashMap<*, *>?
                            strMessage = "${map!!["message"]}"
                        }
                        message2 = mHandler.obtainMessage(1, 3, transType, strMessage)
                    }
                    386 -> {
                        // When extraInfo is null, the method returns without posting any UI
                        // message.
                        if (transaction.extraInfo != null) {
                            // This looks up this screen's postId, not the id in extraInfo. It uses
                            // what 2 and arg1 -129 instead of the usual success codes.
                            val pageModel = Cache.masterPostList[postId]
                            message2 = mHandler.obtainMessage(2, -129, transType, pageModel)
                        } else {
                            return mResponse
                        }
                    }
                    387 -> {
                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "DIALOG")
                        message2 = mHandler.obtainMessage(1, 3, transType)
                    }
                    390, 391 -> {
                        if (transaction.extraInfo != null) {
                            val uiPostId = transaction.extraInfo as String
                            val pageModel = Cache.masterPostList[uiPostId]
                            message2 = mHandler.obtainMessage(1, 3, transType, pageModel)
                        } else {
                            return mResponse
                        }
                    }
                    393 -> {
                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "DIALOG")
                        // mPost is lateinit, and reading it before assignment throws, so it is
                        // checked first.
                        if (this::mPost.isInitialized) {
                            if (mPost.parentId != null && Cache.masterPostList[mPost.uiParentId] != null) {
                                val parent = Cache.masterPostList[mPost.uiParentId]
                                parent!!.isExplored = true
                            }
                        }
                        val mywikis = Cache.masterPostList[Constants.MY_WIKIS_ID]
                        // Requires an entry under MY_WIKIS_ID in masterPostList; the !! throws if
                        // it is absent.
                        mywikis!!.isExplored = true

                        message2 = mHandler.obtainMessage(1, 3, transType, mResponse.response["data"])
                        // Sent here and followed by a return, so the shared sendMessage at the end
                        // is skipped and the message is not posted twice.
                        mHandler.sendMessage(message2)
                        setResult(10002)
                        return mResponse
                    }
                    567 -> {
                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "DIALOG")
                        message2 = mHandler.obtainMessage(1, 3, transType)
                    }

                    655 -> {
                        val mapFeeds = FeedsCache.getMasterFeedsList()
                        // This uses mPost without an isInitialized check, so mPost must be set
                        // before this response arrives.
                        val cachedObject = mapFeeds[mPost.assocFeedID]
                        if (cachedObject != null) {
                            cachedObject.isFeedArchived = true

                            // Inserted at index 0 so the newly archived feed heads the archived
                            // list.
                            FeedsCache.postArchivedList.add(0, cachedObject)
                            // The ignore-case suffix check keeps the archived label from being
                            // appended twice. "Hello" becomes "Hello <font
                            // color='6052956'>(label)</font>", and a repeat response leaves it
                            // unchanged.
                            if (!cachedObject.fullFeedMessage.endsWith(getString(R.string.str_dm_archived_list) + ")</font>", true)) {
                                cachedObject.fullFeedMessage = cachedObject.fullFeedMessage + " <font color='6052956'>(" + EngageApp.baseAppIntsance.get()!!.getString(R.string.str_dm_archived_list) + ")</font>"
                            }
                            if (!cachedObject.feedHeaderMessage.endsWith(getString(R.string.str_dm_archived_list) + ")</font>", true)) {
                                cachedObject.feedHeaderMessage = cachedObject.feedHeaderMessage + " <font color='6052956'>(" + EngageApp.baseAppIntsance.get()!!.getString(R.string.str_dm_archived_list) + ")</font>"
                            }
                        }
                        FeedsCache.getInstance()
                            .deleteArchiveFeed(cachedObject)
                        FeedsCache.isArchivedPostParse = false
                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "DIALOG")

                        // The project's post list and the result code are updated only when this
                        // screen was opened with a project id.
                        if (projectId.length > 0) {
                            val mproject: Project? = MATeamsCache.getProject(projectId)
                            if (mproject != null) {
                                val posts = mproject.posts
                                posts?.remove(mPost)
                            }
                            setResult(10002)
                        }

                        message2 = mHandler.obtainMessage(1, 3, transType, mResponse.response["message"])
                    }

                    656 -> {
                        val mapFeeds = FeedsCache.getMasterFeedsList()
                        val cachedObject = mapFeeds[mPost.assocFeedID]

                        if (cachedObject != null) {
                            cachedObject.isFeedArchived = false
                            if (cachedObject.fullFeedMessage.endsWith(getString(R.string.str_dm_archived_list) + ")</font>", true)) {
                                // Only the "(label)" text is removed; the font tags and the
                                // leading space added on archive stay in the message. The header
                                // message is not touched here.
                                cachedObject.fullFeedMessage = cachedObject.fullFeedMessage.replace("(" + EngageApp.baseAppIntsance.get()!!.getString(R.string.str_dm_archived_list) + ")", "")
                            }
                            FeedsCache.postArchivedList.remove(cachedObject)
                        }

                        // Parse flags are cleared for the all-posts list and for each list this
                        // post belongs to.
                        FeedsCache.isAllPostParse = false

                        if (mPost.isAnnouncement) {
                            FeedsCache.isAnnouncementPostParse = false
                        }

                        if (mPost.isCompanyMustRead) {
                            FeedsCache.isMustReadPostParse = false
                        } else if (mPost.isDepartmentMustRead) {
                            FeedsCache.isMustReadPostParse = false
                        }

                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "DIALOG")
                        message2 = mHandler.obtainMessage(1, 3, transType, mResponse.response["message"])
                    }
                    667 -> {
                        val comment = transaction.extraInfo as Comment?
                        if (comment != null) {
                            Cache.tempCommentList.remove(comment)
                        }
                        message2 = mHandler.obtainMessage(1, 3, transType)
                    }
                    679 -> {
                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "DIALOG")
                        // History is posted only when data is a map. A map without "history" posts
                        // an empty list, and any other shape posts nothing.
                        if (mResponse.response["data"] != null && mResponse.response["data"] is HashMap<*, *>) {
                            var historylist = ArrayList<PostReviewHistory>()
                            val json_data = mResponse.response["data"] as HashMap<*, *>
                            if (json_data["history"] != null) {
                                val json_data1 = mResponse.response["data"] as HashMap<*, *>
                                historylist = json_data1["history"] as ArrayList<PostReviewHistory>
                            }
                            message2 = mHandler.obtainMessage(1, 3, transType, historylist)
                            mHandler.sendMessage(message2)
                        }
                        return mResponse
                    }

                    else -> return mResponse
                }
            } else {
                val error = mResponse.errorString
                when {
                    transType == 6 -> {
                        val responseData = HashMap<String, Any>()
                        if (this::mPost.isInitialized) {
                            // Posts of type 3 keep their like state on failure.
                            if (mPost.type != 3) {
                                val aObject = transaction.extraInfo
                                var assocID = ""
                                if (aObject is HashMap<*, *>) {
                                    val serverResponse = aObject as HashMap<String, Any>?
                                    var feedObject: Feed? = null
                                    var cachedObject: PostPageBaseModel? = null
                                    // An empty map leaves both objects null, so assocID stays
                                    // empty.
                                    if (!serverResponse!!.isEmpty()) {
                                        feedObject = serverResponse["feed"] as Feed?
                                        cachedObject = serverResponse["post"] as PostPageBaseModel?
                                    }
                                    if (feedObject != null) {
                                        responseData["feed"] = feedObject
                                        assocID = feedObject.feedId
                                    } else if (cachedObject?.assocFeedID != null) {
                                        assocID = cachedObject.assocFeedID
                                    }
                                } else {
                                    responseData["errString"] = error
                                    // Outside a map, extraInfo must be a String; it is taken as
                                    // the associated feed id.
                                    val error1 = transaction.extraInfo as String
                                    assocID = error1
                                }
                                // The like request failed, so undo the like on this post
                                if (feedId.length > 0 && assocID.length == 0) {
                                    --mPost.likeCount
                                    mPost.isLiked = false
                                } else if (assocID.equals(feedId, ignoreCase = true)) {
                                    --mPost.likeCount
                                    mPost.isLiked = false
                                }
                            }
                        }
                        // responseData may hold "feed", "errString" or nothing, depending on what
                        // extraInfo carried.
                        message2 = mHandler.obtainMessage(1, 4, transType, responseData)
                    }


                    transType == 343 -> message2 = mHandler.obtainMessage(1, 4, transType, response["error"])

                    transType == 393 -> {
                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "DIALOG")
                        message2 = mHandler.obtainMessage(1, 4, transType, "")
                    }

                    transType == 387 -> {
                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "DIALOG")
                        message2 = mHandler.obtainMessage(1, 4, transType, error)
                    }

                    transType == 655 -> {
                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "DIALOG")
                        message2 = mHandler.obtainMessage(1, 4, transType, mResponse.response["message"])
                    }

                    transType == 656 -> {
                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "DIALOG")
                        message2 = mHandler.obtainMessage(1, 4, transType, mResponse.response["message"])
                    }

                    transType == 567 -> {
                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "DIALOG")
                        message2 = mHandler.obtainMessage(1, 4, transType, error)
                    }

                    // Note that the 367 branch below is matched only when this condition is false.
                    transType != 391 || transType != 131 -> message2 = mHandler.obtainMessage(1, 4, transType, error)

                    transType == 367 -> {
                        ProgressDialogHandler.dismiss(getInstance().get() as FragmentActivity, "3")
                        var errorMessage: CharSequence? = error
                        if (error == null || error.length == 0) {
                            // An empty or missing error string falls back to the generic
                            // unavailable text.
                            errorMessage = getString(R.string.feed_details_unavailable)
                        }
                        val errorMsgHandler = mHandler.obtainMessage(-1, 1, 1, errorMessage)
                        mHandler.sendMessage(errorMsgHandler)

                        if (mResponse.response["status"] != null) {
                            // After the error text is shown, a FEED_FLAGGED status still posts a
                            // success message.
                            if (mResponse.response["status"] == "FEED_FLAGGED") {
                                message2 = mHandler.obtainMessage(1, 3, transType)
                            } else {
                                return mResponse
                            }
                        } else {
                            return mResponse
                        }
                    }
                    else -> return mResponse
                }
            }
            mHandler.sendMessage(message2)
        }
        return mResponse
    }
}
