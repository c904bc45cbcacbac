package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.datetimepicker.ClickActionListener
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.lang.ref.WeakReference
import java.util.Vector

class NewReaderPostDetailActivity : ProjectBaseActivity(),
    SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener, IUpdateFeedCountListener, OnComposeActionTouch, OnExpandableItemClickListner,
    OnLoadMoreListener {
    private var downloadRegistered = false
    var mUploadMessageArray: ValueCallback<Array<Uri>>? = null
    var mCameraMsg: String? = null
    var notLoadWebView = false
    var isSpeechTouched = false

    var isSignatureFailedToLoad = false
    private var isCommentsReloadRequested = false
    internal var deleteDialog: AppCompatDialog? = null
    private var commentsLoaded = false

    var alertDialogBuilder: Dialog? = null
    protected lateinit var instance: WeakReference<NewReaderPostDetailActivity>
    lateinit var mPost: Post
    private var isDataLoaded = false
    protected var headerView: View? = null
    private var relativePopupWindow: RelativePopupWindow? = null
    var headerBar: MAToolBar? = null
    private var isCommentsEnabled = false
    private var inReviewMode = false

    private var feedId: String = ""

    private var projectId5: String = ""
    var headerBarName: String = ""
    var voiceUrl: String = ""
    var commentsList: Vector<Comment> = Vector()
    internal var bottomSheetMenu: BottomSheetMenu? = BottomSheetMenu()
    internal var menuItemClick: View.OnClickListener = ClickActionListener(this, 5)

    val feed: Feed?
        get() {
            // If the main cache lacks the feed, the temporary comment feed store is used, so
            // callers still get a feed opened from a comment.
            var feed = FeedsCache.getInstance().getFeed(feedId)
            if (feed == null && FeedsCache.tempCommentFeed.getElement(feedId) != null) {
                feed = FeedsCache.tempCommentFeed.getElement(feedId) as Feed
            }
            return feed
        }

    fun getCommentReactionMemberList(comment: Comment, type: String) {
        // Both shared lists are cleared so the reaction list screen starts empty for this comment.
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val intent = Intent(instance.get(), ListMemberReactionListView::class.java)
        intent.putExtra("feedId", feedId)
        intent.putExtra("commentId", comment.id)
        intent.putExtra("type", type)
        intent.putExtra("from", 1)
        // Counts go in the fixed order like, superlike, haha, yay, wow, sad; the receiving screen
        // reads them by position.
        val reactionCount = ArrayList<String>()
        reactionCount.add(comment.likeCount.toString())
        reactionCount.add(comment.superlikeCount.toString())
        reactionCount.add(comment.hahaCount.toString())
        reactionCount.add(comment.yayCount.toString())
        reactionCount.add(comment.wowCount.toString())
        reactionCount.add(comment.sadCount.toString())
        intent.putExtra("reactionCount", reactionCount)
        intent.putExtra("inital_reaction_type", type)
        isActivityPerformed = true
        startActivityForResult(intent, 4)
    }

    fun handleAddReactionForDMReply(comment: Comment, v: View) {
        relativePopupWindow = UiUtility.showAddaReactionDialog(comment,
            this
        ) { commentId, selectedReaction ->
            this@NewReaderPostDetailActivity.onReactionSelected(
                commentId,
                selectedReaction
            )
        }
        // A tap while the popup is showing dismisses it; otherwise it opens anchored to the tapped
        // view.
        if (relativePopupWindow != null && relativePopupWindow!!.isShowing) {
            relativePopupWindow!!.dismiss()
        } else {
            relativePopupWindow!!.showOnAnchor(v, 1, 3, true)
        }
    }

    fun handleEditComment(comment: Comment) {
        val editCommentIntent = Intent(instance.get(), ShareScreen::class.java)
        editCommentIntent.putExtra("shareValue", 218)
        editCommentIntent.putExtra("feedId", feedId)
        editCommentIntent.putExtra("commentId", comment.id)
        // A parent ID of "-1" marks a top-level comment, so only replies carry parentCommentId.
        if (!comment.parentID.equals("-1", ignoreCase = true)) editCommentIntent.putExtra(
            "parentCommentId",
            comment.parentID
        )
        editCommentIntent.putExtra("data", comment.message)
        editCommentIntent.putExtra("fromReader", true)
        editCommentIntent.putExtra("isComment", true)
        editCommentIntent.putExtra("projectId", projectId5)
        isActivityPerformed = true
        startActivity(editCommentIntent)
    }

    override fun hideComposeBtn() {
        // Alpha 0 hides the button but keeps it in the layout and still able to receive touches.
        findViewById<View>(R.id.compose_btn).alpha = 0f
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results that return data are handled here; results without an Intent only decide whether
        // to close or reload the screen.
        if (intent != null) {
            if (requestCode == 2001 &&
                resultCode == RESULT_OK
            ) {
                val likeCount = intent.getIntExtra("like_count", 0)
                // A zero like count is treated as no update and keeps the current value.
                if (likeCount != 0) mPost.likeCount = likeCount
                updateAckState()
            } else if (requestCode == 2002 &&
                resultCode == RESULT_OK &&
                intent.extras != null &&
                intent.extras!!.containsKey("comment_count")
            ) {
                val commentCount = intent.getIntExtra("comment_count", 0)
                // The post may not be loaded yet when this result arrives, so it is checked before
                // writing.
                if (::mPost.isInitialized) {
                    mPost.commentCount = commentCount
                    updatePinIcon()
                }
                // Clearing this makes the next load fetch the post again.
                isDataLoaded = false
            } else if (requestCode == 2003 &&
                resultCode == RESULT_OK
            ) {
                val viewCount = intent.getIntExtra("view_count", 0)
                // The returned count only signals a change; the view count and icon are refreshed
                // from the post.
                if (viewCount != 0) updateViewCountAndGovIcon()
            } else if (requestCode == 2004 &&
                resultCode == RESULT_OK
            ) {
                val commentCount = intent.getIntExtra("ack_count", 0)
                if (commentCount != 0) showAckCount(commentCount)
            } else if (requestCode == 2234) {
                // Result of the web view's file chooser
                if (mUploadMessageArray == null) {
                    return
                }
                if (resultCode == RESULT_OK) {
                    try {
                        var results: Array<Uri>? = null
                        // No data and no clip data means the camera was used, so the captured path
                        // is returned, or null if none was set.
                        if (intent.dataString == null && intent.clipData == null) {
                            if (mCameraMsg != null) {
                                results = arrayOf(Uri.parse(mCameraMsg!!))
                            }
                            mUploadMessageArray!!.onReceiveValue(results)
                        } else {
                            // A single selected item takes priority over a multi-select clip list.
                            if (intent.dataString != null) {
                                results = arrayOf(Uri.parse(intent.dataString!!))
                            } else if (intent.clipData != null) {
                                val count = intent.clipData!!.itemCount
                                // Each placeholder entry is replaced by the matching clip item URI
                                // in the loop below.
                                results = Array(count) { Uri.parse("$count") }
                                for (i in 0 until count) {
                                    results[i] = intent.clipData!!.getItemAt(i).uri
                                }
                            }
                            mUploadMessageArray!!.onReceiveValue(results)
                        }
                    } catch (e: Exception) {
                    }
                    try {
                        mUploadMessageArray = null
                    } catch (e: Exception) {
                        MAToast.makeText(applicationContext, "$e", Toast.LENGTH_LONG)
                    }
                } else {
                    // On cancel the WebView still needs an answer; a null value completes the
                    // callback so the chooser can be opened again.
                    if (mUploadMessageArray != null) {
                        mUploadMessageArray!!.onReceiveValue(null)
                        mUploadMessageArray = null
                    }
                }
            }
        } else {
            // Request 2005 closes the screen whatever the result code; 2235 and 1 close it only on
            // success.
            if (requestCode == 2235 && resultCode == RESULT_OK
                || requestCode == 1 && resultCode == RESULT_OK
                || requestCode == 2005
            ) {
                isActivityPerformed = true
                finish()
            } else if (requestCode == 1010) {
                // Result 2020 closes the screen; any other result reloads the page.
                if (resultCode == 2020) {
                    isActivityPerformed = true
                    finish()
                } else {
                    isDataLoaded = true
                    loadPage()
                }
            }
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        // Back first leaves review mode and restores the normal post layout; only a second back
        // leaves the screen.
        if (inReviewMode) {
            inReviewMode = false
            hide(findViewById(R.id.review_container))
            show(findViewById(R.id.review_btn_layout))
            show(findViewById(R.id.collapsing_toolbar))
            // The post info row and review title are restored only when comments are enabled.
            if (isCommentsEnabled) {
                show(findViewById(R.id.review_post_info))
            }
            show(findViewById(R.id.must_read_layout))
            show(findViewById(R.id.title_layout))
            show(findViewById(R.id.user_profile))
            show(findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout))
            // Pull-to-refresh is turned back on when review mode is left.
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
            if (isCommentsEnabled) {
                headerBar!!.setActivityName(
                    String.format(getString(R.string.str_post_review), ConfigurationCache.PostSingularName),
                    instance.get(), true
                )
            } else {
                headerBar!!.setActivityName("", instance.get(), true)
            }
            setupToolbarActions()
        } else {
            isActivityPerformed = true
            super.onBackPressed()
        }
    }

    override fun onChildClick(reply: Any, type: Int, viewClicked: View?) {
        val comment = reply as Comment
        if (type == R.id.comment_like_txt) {
            handleAddReactionForDMReply(comment, viewClicked!!)
        } else if (type == R.id.comment_edit_txt) {
            handleEditComment(comment)
        } else if (type == R.id.comment_delete_txt) {
            showDeleteDialogParent(comment)
        } else if (type == R.id.comment_flag_txt) {
            // Flagging is offered only once the feed has at least one loaded comment.
            val feed = feed
            if (feed?.comments != null && feed.comments.size > 0) {
                UiUtility.handleFlagThisContent(instance.get(), "3", comment, feedId, instance.get())
            }
        }
    }

    override fun onLoadMore() {
        if (!commentsLoaded) {
            run {
                // Page size is 20. Example: 20 comments gives page 2, while 25 gives 25/20+1 = 2,
                // then 3 because the last page was partial.
                var pageIndex = commentsList.size / 20 + 1
                if (commentsList.size % 20 != 0) {
                    pageIndex = pageIndex + 1
                }
                RequestUtility.sendOlderCommentsRequest(instance.get(), feedId, 131, pageIndex)
            }
            // Later calls send no request while this flag stays true, so repeated scroll events
            // cannot queue duplicate page requests.
            commentsLoaded = true
        }
    }

    override fun onMoreClick() {
        val appsRelatedShareActions = Utility.getAppsRelatedShareActions(instance.get(), "Company", true)
        val activity: Activity? = instance.get()
        val optionsList = appsRelatedShareActions?.toList()
        val dialog = Utility.openComposeDialog(activity, ArrayList(optionsList!!))
        dialog!!.show()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Home goes through the back handling so it leaves review mode the same way.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onParentClick(reply: Any?, type: Int, viewClicked: View?) {
        val comment = reply as Comment
        if (type == R.id.comment_like_txt) {
            handleAddReactionForDMReply(comment, viewClicked!!)
        } else if (type == R.id.comment_edit_txt) {
            handleEditComment(comment)
        } else if (type == R.id.comment_delete_txt) {
            // Top-level comments use a different delete dialog than replies, which use
            // showDeleteDialogParent.
            showDeleteDialog(comment)
        } else if (type == R.id.comment_reply_txt) {
            val replyComment = Intent(instance.get(), ShareScreen::class.java)
            replyComment.putExtra("shareValue", 207)
            replyComment.putExtra("feedId", feedId)
            replyComment.putExtra("commentId", comment.id)
            replyComment.putExtra("data", "")
            replyComment.putExtra("projectId", projectId5)
            isActivityPerformed = true
            startActivity(replyComment)
        } else if (type == R.id.comment_flag_txt) {
            val feed = feed
            if (feed?.comments != null && feed.comments.size > 0) {
                UiUtility.handleFlagThisContent(instance.get(), "3", comment, feedId, instance.get())
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The feed count listener is registered in onResume and removed here, so updates arrive
        // only while the screen is in front.
        unRegisterFeedCountListener()
    }

    override fun onRefresh() {
        if (Utility.isNetworkAvailable(applicationContext)) {
            // Once the WebView has loaded a URL, the refresh also reloads comments.
            if (findViewById<WebView>(R.id.postWebView).url != null) {
                isCommentsReloadRequested = true
            } else if (::mPost.isInitialized) {
                if (!mPost.isAckRequired || mPost.isAcknowledge) {
                }
            }
            requestPost()
        } else findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    override fun onResume() {
        super.onResume()
        registerFeedCountListener(instance.get())
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var webView: WebView? = null
        private var webTitle: String = ""
    }
}
