package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.show
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.lang.ref.WeakReference
import java.util.Hashtable
import java.util.Locale
import java.util.Vector
import ms.imfusion.comm.ICacheModifiedListener

open class NewReaderPostDetailActivity : ProjectBaseActivity(),
        SwipeRefreshLayout.OnRefreshListener, ReactionView.SelectedReactionListener, IUpdateFeedCountListener,
        OnComposeActionTouch, OnExpandableItemClickListner, OnLoadMoreListener {

    private var commentDraft = ""
    private var isFromLink = false
    private var inReviewMode = false
    private var commentList: Vector<Comment> = Vector()
    private var commentAdapter: CommentListExpandableRecyclerAdapter? = null
    protected lateinit var instance: WeakReference<NewReaderPostDetailActivity>
    lateinit var post: Post
    private var relativePopupWindow: RelativePopupWindow? = null
    private var deleteDialog: AppCompatDialog? = null


    /**
     * Only acts when the screen was opened from a link and the post has a non-empty assocFeedID. A
     * cached feed that is already seen sends nothing.
     */
    private fun markAsRead() {
        if (isFromLink) {
            if (this::post.isInitialized) {
                if (post.assocFeedID != null && post.assocFeedID.isNotEmpty()) {
                    val feed = FeedsCache.getInstance().getFeed(post.assocFeedID)
                    if (feed != null) {
                        if (feed.isUnseen) {
                            val hashtable = Hashtable<String, Any>()
                            hashtable["from"] = 9
                            hashtable["isDirectMessage"] = false
                            hashtable["fromTab"] = "tab3"
                            RequestUtility.sendMarkFeedAsReadRequest(instance.get() as ICacheModifiedListener?,
                                    instance.get() as Context?, feed.id, hashtable)
                        }

                    } else {
                        // The feed is not cached yet, so its details are requested instead of a
                        // mark-as-read.
                        RequestUtility.sendGetFeedDetailsRequest(instance.get() as ICacheModifiedListener?,
                                instance.get() as Context?, post.assocFeedID, true)
                    }
                }
            }
        }


    }


    private fun applyReaction(v: View, reactionType: String) {
        // The view's tag must be a HashMap with "feed", "type" and "comment" entries.
        val tagObj = v.tag as HashMap<*, *>
        val feed = tagObj["feed"] as Feed?
        val deleteType = tagObj["type"] as String?
        val comment = tagObj["comment"] as Comment?
        relativePopupWindow!!.dismiss()
        // A null or unrecognised type sends no request, but the popup is still dismissed and the
        // list still refreshed.
        if (deleteType.equals("do", ignoreCase = true)) {
            // When both are present, a feed reaction takes precedence over a comment reaction.
            if (feed != null) {
                sendLikeFeedRequest(feed, reactionType)
            } else {
                RequestUtility.sendReactionCommentRequest(comment, instance.get() as ICacheModifiedListener?, reactionType)
            }
        } else if (deleteType.equals("undo", ignoreCase = true)) {
            if (feed != null) {
                sendUndoLikeFeedRequest(feed, reactionType)
            } else {
                RequestUtility.sendUndoReactionCommentRequest(comment, instance.get() as ICacheModifiedListener?, reactionType)
            }
        }
        if (commentAdapter != null) {
            commentAdapter!!.notifyDataSetChanged()
        }
    }

    @SuppressLint("DefaultLocale")
    private fun showDeleteDialog2() {
        deleteDialog = UiUtility.getDialogBox(instance.get() as Activity?, instance.get() as View.OnClickListener?, getString(R.string.str_delete),
                getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_wiki).lowercase(Locale.getDefault()) + "?")
        // The extra warning line is shown only when the post has children.
        if (post.children_count > 0) {
            (deleteDialog!!.findViewById<View>(R.id.message_txt2) as TextView).setText(R.string.deleted_wiki_warning)
            deleteDialog!!.findViewById<View>(R.id.message_txt2)!!.show()
        }
        deleteDialog!!.show()
    }

    override fun UIStale(requestType: Int) {
        val message: Message
        if (requestType == 8 || requestType == 323) {
            // Reload the comments, leaving out system entries
            val feed = getFeed()
            val commentTemp: MutableList<Comment>
            if (feed != null) {
                // Takes the feed's comment list. System entries are then dropped from it before it
                // is shown.
                commentList = feed.comments
                commentTemp = ArrayList()
                // System entries are collected first and removed afterwards, so the list is not
                // changed while its indices are being walked.
                for (i in commentList.indices) {
                    if (commentList[i].isSystem) {
                        commentTemp.add(commentList[i])
                    }
                }
                commentList.removeAll(commentTemp)
            } else {
                // With no feed, the list is rebuilt from Cache.tempCommentList instead.
                commentList.clear()
                commentList.addAll(Cache.tempCommentList)
            }
            message = mHandler.obtainMessage(2, 8, 8)
        } else if (requestType == 123) {
            message = mHandler.obtainMessage(2, 123, 123)
        } else if (requestType == 219) {
            message = mHandler.obtainMessage(2, 219, 219)
        } else if (requestType == 403) {
            message = mHandler.obtainMessage(2, 403, 403)
        } else if (requestType == 340 || requestType == 537 || requestType == 567 || requestType == 680) {
            // For these request types the type itself goes in arg1. Every other unlisted type
            // sends -129 in both arguments.
            message = mHandler.obtainMessage(2, requestType, -129)
        } else {
            message = mHandler.obtainMessage(2, -129, -129)
        }
        mHandler.sendMessage(message)
    }
}
