package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Intent
import android.os.Message
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.PostPageBaseModel
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.model.PostReviewHistory
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Vector

class NewReaderPostDetailActivity : ProjectBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener, IUpdateFeedCountListener, OnComposeActionTouch, OnExpandableItemClickListner, OnLoadMoreListener {
    lateinit var post: Post
    private var feedId: String = ""
    private var headerBarName: String = ""
    private var comment: String = ""
    private var postType: String? = null
    private var isUserReact: Boolean = false

    private var toolBar: MAToolBar? = null

    private var bottomSheetMenu: BottomSheetMenu? = BottomSheetMenu()

    private var comments: Vector<Comment> = Vector()
    private var commentAdapter: CommentListExpandableRecyclerAdapter? = null
    private var allCommentsLoaded = false
    override fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                when (message.arg1) {
                    4 -> when (message.arg2) {
                        6 -> {
                            val map = message.obj as HashMap<*, *>
                            val errString = if (map["errString"] != null) "" + map["errString"] else null
                            map["feed"]
                            updateCommentVisibility()
                            if (errString != null) {
                                // trim with it <= ' ' also strips control characters, so a blank
                                // or whitespace-only error shows no toast.
                                if (errString.trim { it <= ' ' }.length > 0) {
                                    MAToast.makeText(
                                        getInstance().get(),
                                        errString,
                                        Toast.LENGTH_SHORT
                                    )
                                }
                            }
                        }

                        343 -> {
                            // The ackFailure label lets return@ackFailure skip the toast and the
                            // UI reset below, while the checkbox line after this block still runs,
                            // so the ack box is unchecked on every failure path.
                            run ackFailure@{
                                message.obj?.let { obj ->
                                    val errorResponse = obj as HashMap<*, *>
                                    val msg = errorResponse["message"] as String
                                    val status = errorResponse["status"] as String
                                    // For an already-acknowledged post, refresh the post and leave
                                    // without the error toast or the swipe and progress reset.
                                    if (status.equals("POST_ALREADY_ACKNOWLEDGED", true)) {
                                        onRefresh()
                                        post.isAcknowledge = false
                                        return@ackFailure
                                    }
                                    MAToast.makeText(this, msg, Toast.LENGTH_SHORT)
                                }
                                updateCommentVisibility()
                                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                                    .isEnabled = true
                                findViewById<View>(R.id.progressBar).hide()
                            }
                            findViewById<AppCompatCheckBox>(R.id.ackMsg).isChecked = false
                        }

                        567 -> {
                            if (message.obj != null && message.obj.toString().isNotEmpty()) {
                                MAToast.makeText(
                                    getInstance().get(),
                                    message.obj.toString(),
                                    Toast.LENGTH_SHORT
                                )
                            }
                        }

                        131 -> {
                            if (message.obj != null && message.obj.toString().isNotEmpty()) {
                                MAToast.makeText(
                                    getInstance().get(),
                                    message.obj.toString(),
                                    Toast.LENGTH_SHORT
                                )
                            }
                            // A failed 131 request hides the comment input area after showing any
                            // message.
                            findViewById<RelativeLayout>(R.id.commentLayout).hide()
                        }

                        else -> {
                            val errorString = message.obj as String?
                            if (errorString != null) {
                                // Blank or whitespace-only error text shows no toast.
                                if (errorString.trim { it <= ' ' }.length > 0) MAToast.makeText(
                                    this@NewReaderPostDetailActivity,
                                    errorString,
                                    Toast.LENGTH_SHORT
                                )
                            }
                            when (message.arg2) {
                                // For these request codes a failure closes the screen, unless it
                                // was opened from a custom landing.
                                315, 314, 681, 327 -> {
                                    findViewById<RelativeLayout>(R.id.progressBar).hide()
                                    if (!fromCustomLanding) {
                                        isActivityPerformed = true
                                        finish()
                                    }
                                }
                            }
                        }
                    }

                    3 -> when (message.arg2) {
                        315, 316, 314, 681, 327, 69, 343 -> {
                            if (message.obj != null && message.obj is Post) {
                                // Only code 343 with a Post restarts the screen. The other codes
                                // in this group replace the post and rebuild the page.
                                if (message.arg2 == 343) {
                                    // Reload the screen with the same intent once the post is acknowledged
                                    MAToast.makeText(
                                        this@NewReaderPostDetailActivity,
                                        getString(R.string.str_ack_received),
                                        Toast.LENGTH_SHORT
                                    )
                                    // The intent is read before finish() so the same extras reopen
                                    // this screen, and isActivityPerformed is set before
                                    // startActivity.
                                    val intent = intent
                                    finish()
                                    isActivityPerformed = true
                                    startActivity(intent)
                                    // Returning here leaves the whole handler, so the swipe
                                    // spinner reset at the end of this branch and the notification
                                    // cancel below are both skipped.
                                    return
                                }
                                post = message.obj as Post
                                headerBarName = post.name

                                if (post.assocFeedID != null) {
                                    feedId = post.assocFeedID
                                }

                                // Merge the cached draft with the loaded post
                                val masterPostDraftMap = Cache.masterPostDraftList
                                // A cached draft for this post id is merged with the loaded post
                                // before the URL and draft type are built from it.
                                if (masterPostDraftMap.containsKey(post.id)) {
                                    val draft = masterPostDraftMap[post.id]
                                    draft!!.merge(post)
                                }

                                buildPostUrl()
                                appendDraftType()
                            }
                            // The web view, comment visibility and notification cleanup run even
                            // when obj is not a Post, using whatever post and feedId are already
                            // set.
                            val webView: WebView = findViewById(R.id.postWebView)
                            webView.show()
                            findViewById<RelativeLayout>(R.id.progressBar).hide()
                            setupWebView()
                            updateCommentVisibility()
                            // The notification posted under the dynamic_dashboard layout id is
                            // cancelled, then cached notifications for this feed are removed.
                            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                            notificationManager.cancel(R.layout.dynamic_dashboard)
                            // When the post has no assocFeedID, feedId keeps its earlier value,
                            // which may still be the empty string it starts with.
                            Cache.removeNotificationFromCache(notificationManager, feedId)
                        }

                        391 -> {
                            val obj = message.obj
                            if (obj != null && obj is PostPageBaseModel) {
                                post = obj as Post
                                headerBarName = post.name
                                if (post.assocFeedID != null) {
                                    feedId = post.assocFeedID
                                }
                                updateBottomViews()
                                updateAckState()
                                updatePinIcon()
                            }
                        }

                        393 -> {
                            val obj = message.obj
                            if (obj != null) {
                                val map = obj as HashMap<*, *>
                                if (map["message"] != null) {
                                    MAToast.makeText(getInstance().get(), map["message"] as String, Toast.LENGTH_LONG)
                                }
                                if (map["id"] != null && map["title"] != null) {
                                    // Opens another instance of this screen for a "W" post, with
                                    // request code 10001.
                                    val intent = Intent(getInstance().get(), NewReaderPostDetailActivity::class.java)
                                    intent.putExtra("id", "" + map["id"])
                                    intent.putExtra("post_type", "W")
                                    intent.putExtra("headertitle", "" + map["title"])
                                    intent.putExtra("showHeaderBar", true)
                                    startActivityForResult(intent, 10001)
                                    overridePendingTransition(R.anim.slide_in_to_top_fast, 0)
                                }
                            }
                        }

                        387 -> {
                            isActivityPerformed = true
                            // Result 10002 is set before finish() so the caller can react to it.
                            setResult(10002)
                            finish()
                        }

                        136 -> syncAssociatedFeed()
                        8 -> {
                            // toolBar must be set by the time code 8 arrives. Unlike the other
                            // calls, this one is not null-safe.
                            toolBar!!.hideProgressLoaderInUI()
                            // Cleared here and read by -131 to decide whether to hide the loading
                            // row.
                            allCommentsLoaded = false
                            updateCommentLayout()
                        }

                        // With a feed, comments becomes the feed's own Vector rather than a copy.
                        // Without one, the current vector is cleared, refilled from
                        // Cache.tempCommentList, and its size is used as the count.
                        9, 667 -> {
                            val feed = getFeed()
                            val mentionedProfileIDAV: Vector<Comment>
                            val count: Int
                            if (feed != null) {
                                mentionedProfileIDAV = feed.comments
                                comments = mentionedProfileIDAV
                                count = feed.commentCount
                            } else {
                                comments.clear()
                                comments.addAll(Cache.tempCommentList)
                                mentionedProfileIDAV = comments
                                count = mentionedProfileIDAV.size
                            }
                            // post is lateinit, so this needs a post to have been loaded first.
                            // The -129 branch checks isInitialized instead.
                            post.commentCount = count
                            setupCommentList()
                        }

                        131 -> updateCommentLayout()

                        655, 656 -> {
                            if (message.obj != null) {
                                MAToast.makeText(getInstance().get(), message.obj.toString(), Toast.LENGTH_LONG)
                            }
                            // 655 marks the post archived and 656 clears it.
                            post.isArchived = message.arg2 == 655
                            updatePinIcon()
                            updatePostTags()
                        }

                        567 -> {
                            isActivityPerformed = true
                            finish()
                        }

                        679 -> {
                            val postReviewHistoryFragment =
                                supportFragmentManager.findFragmentByTag("ReviewPostHistoryFragment")
                            if (postReviewHistoryFragment is ReviewPostHistoryFragment) {
                                // Data is passed only when the review history fragment is found by
                                // its tag and its view exists.
                                if (postReviewHistoryFragment.view != null) {
                                    postReviewHistoryFragment.setData(message.obj as ArrayList<PostReviewHistory>)
                                }
                            }
                        }

                        367 -> {
                            if (message.obj != null && message.obj.toString().isNotEmpty()) {
                                MAToast.makeText(
                                    getInstance().get(),
                                    "" + message.obj,
                                    Toast.LENGTH_SHORT
                                )
                            }
                            isActivityPerformed = true
                            finish()
                        }

                        else -> super.handleUI(message)
                    }

                    else -> when (message.arg2) {
                        655, 656 -> {
                            if (message.obj != null) {
                                MAToast.makeText(
                                    getInstance().get(),
                                    message.obj.toString(), Toast.LENGTH_LONG
                                )
                            }
                        }

                        else -> super.handleUI(message)
                    }
                }
                // Every what == 1 result stops the pull-to-refresh spinner, except the 343
                // restart, which returns before this point.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }

            2 -> when (message.arg1) {
                -149 -> {}

                -131 -> {
                    // Once all comments are loaded, the loading row is dropped: the footer for
                    // "NTO" order, the header otherwise.
                    if (allCommentsLoaded) {
                        if (Engage.commentsOrder.equals("NTO", ignoreCase = true)) {
                            commentAdapter?.setFooter(false)
                        } else {
                            commentAdapter?.setHeader(false)
                        }
                        commentAdapter?.notifyDataSetChanged()
                    }
                }

                -129 -> {
                    updatePinIcon()
                    if (this::post.isInitialized) {
                        headerBarName = post.name
                        updateTitle()
                    }
                    // "3" identifies which progress dialog to dismiss.
                    ProgressDialogHandler.dismiss(getInstance().get(), "3")
                }

                4, 8, 403 -> {
                    toolBar?.hideProgressLoaderInUI()
                    setupCommentList()
                }

                123, 219 -> {
                    commentAdapter?.notifyDataSetChanged()
                }

                340, 537 -> {
                    // Calling onRefresh() directly does not show the SwipeRefreshLayout indicator,
                    // so it is turned on here first.
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    onRefresh()
                }

                else -> super.handleUI(message)
            }

            else -> {}
        }
    }

    companion object {
        /**
         * One WebView reference shared by all instances of this activity. Lint's static-field
         * check is suppressed for it.
         */
        @SuppressLint("StaticFieldLeak")
        private var webView: WebView? = null
    }
}
