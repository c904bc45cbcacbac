package com.ms.engage.ui

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.chip.Chip
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.Post
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.communication.PushService
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Vector

open class NewReaderPostDetailActivity : ProjectBaseActivity(),
    SwipeRefreshLayout.OnRefreshListener, ReactionView.SelectedReactionListener,
    IUpdateFeedCountListener, OnComposeActionTouch, OnExpandableItemClickListner,
    OnLoadMoreListener {

    private var toolBar: MAToolBar? = null
    lateinit var post: Post

    private var comments = Vector<Comment>()

    private var feedId = ""
    private var postId = ""
    private var headerBarName = ""
    private var commentDraft = ""
    private var postType: Int = 0
    private var actionPopup: PopupWindow? = null
    private var isDataLoaded = false
    private var isCommentsEnabled = false
    private var mainPopupWindow: PopupWindow? = null
    private var isLoading = false
    private var isCommentsReloadRequested = false

    private var signatureFailedToLoad = false
    private var speechTouched = false
    private var notLoadWebView = false
    private var cameraMessage: String? = null
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private var allCommentsLoaded = false

    private var isFirstMarginApplied = false
    private var downloadId: Long = 0


    private fun launchShareScreen(id: Int) {

        val intent = Intent(instance.get(), ShareScreen::class.java)
        val extraReviewData = when (id) {
            R.string.str_send_for_review -> {
                // The review link carries the post id as Base64 without padding. For example, "42"
                // becomes "NDI". It is appended after the domain and url taken from Engage.
                val link = "https://" + Engage.domain + '.' + Engage.url + "/mlink/rp/" + Base64.encodeToString(postId.toByteArray(), Base64.NO_PADDING)
                val msg = String.format(getString(R.string.str_review_msg), link)
                intent.putExtra("isDraftPost", true)
                intent.putExtra("postId", postId)
                intent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages))
                intent.putExtra("isDirectMessage", true)
                intent.putExtra("data", msg)
                val msgss = String.format(getString(R.string.str_request_to_review_post), headerBarName)
                intent.putExtra("subject", msgss)
                // This value goes into the "extraReviewData" extra and decides below whether a
                // result is expected.
                3
            }
            else -> {
                val extraReviewData = when (id) {
                    R.id.review_complete -> {
                        intent.putExtra("data", getString(R.string.str_looks_good))
                        2
                    }
                    else -> {
                        intent.putExtra("data", "")
                        1
                    }
                }
                intent.putExtra("feedId", this.commentDraft)
                intent.putExtra("shareValue", 224)
                extraReviewData
            }
        }
        intent.putExtra("extraReviewData", extraReviewData)
        isActivityPerformed = true
        // Only the send-for-review case (3) starts without a result. Looks-good (2) and the
        // default (1) both return under request code 2235.
        if (extraReviewData != 3) startActivityForResult(intent, 2235) else startActivity(intent)
    }


    private fun fetchPostData() {
        if (PushService.isRunning) {
            // Request code depends on the post type and on the review mode
            val key = when (postType) {
                2 -> if (isCommentsEnabled) {
                    681
                } else {
                    314
                }

                3 -> 315
                else -> 314
            }
            // Review mode sends commentDraft along with the post id. Otherwise a plain post
            // request is sent with the same key.
            if (isCommentsEnabled)
                RequestUtility.getPostReviewSettingsRequest(this, this, key, postId, commentDraft)
            else
                RequestUtility.sendWikiPostRequest(instance.get(), instance.get(), key, postId)
        } else {
            // With no push service running, no request is sent. The isLoading flag records that a
            // load is still pending.
            isLoading = true
        }
    }

    private fun updateBottomViews() {
        val separatorView = findViewById<View>(R.id.separator_view)
        separatorView.show()
        // Until the post has loaded, the comment bar stays visible. It is hidden only when a
        // loaded post disallows comments.
        if (this::post.isInitialized) {
            if (!post.canComment) {
                findViewById<View>(R.id.commentBottomLayout).hide()
            } else {
                findViewById<View>(R.id.commentBottomLayout).show()
            }
        } else {
            findViewById<View>(R.id.commentBottomLayout).show()
        }
        // Type 4 posts get no reactions here, and their tag chips are hidden too.
        if (postType != 4) updateReactionViews()

        val separatorView3 = findViewById<View>(R.id.separator_view3)
        separatorView3.hide()
    }


    private fun acknowledgePost() {
        // The acknowledge controls are hidden before the request goes out, so it cannot be sent
        // twice from this layout.
        findViewById<RelativeLayout>(R.id.progressBar).show()
        findViewById<LinearLayout>(R.id.ackPostLayout).hide()
        RequestUtility.sendAckPostRequest(instance.get(), instance.get(), postId, Engage.felixId)
    }

    private fun requestPost() {
        // This key choice must stay in step with the one in fetchPostData, since both send the
        // same requests.
        val key = when (postType) {
            2 -> if (isCommentsEnabled) {
                681
            } else {
                314
            }

            3 -> 315
            else -> 314
        }
        // isDataLoaded is set before the request is sent, not when its response arrives.
        isDataLoaded = true
        Log.d("PostDetails", "sendPostRrq$isLoading")
        if (isCommentsEnabled)
            RequestUtility.getPostReviewSettingsRequest(this, this, key, postId, commentDraft)
        else
            RequestUtility.sendWikiPostRequest(this, this, key, postId)
    }

    private fun updateCommentLayout() {
        if (this::post.isInitialized) {
            // With no comments, or no associated feed, there is nothing to fetch, so the section
            // is hidden and no request is made.
            if (post.commentCount <= 0 || post.assocFeedID == null) {
                findViewById<RelativeLayout>(R.id.commentLayout).hide()
                return
            }
            findViewById<RelativeLayout>(R.id.commentLayout).show()
            // A fetch happens on first display, when no comments are held and not all have been
            // loaded, or when a reload was asked for.
            if ((comments.isEmpty() && !allCommentsLoaded) || isCommentsReloadRequested) {
                // Request the comments from the server
                findViewById<RelativeLayout>(R.id.commentLayout).hide()
                findViewById<RelativeLayout>(R.id.commentProgressBar).show()
                RequestUtility.sendOlderCommentsRequest(instance.get(), feedId, 131, 1)
                // The flag is cleared as soon as the request goes out, so each reload request
                // triggers one fetch.
                isCommentsReloadRequested = false
            } else {
                findViewById<RelativeLayout>(R.id.commentLayout).show()
                findViewById<RelativeLayout>(R.id.commentProgressBar).hide()
                setupCommentList()
            }
        } else {
            findViewById<RelativeLayout>(R.id.commentLayout).hide()
        }
    }

    private fun updatePostTags() {
        val feed = getFeed()
        if (this::post.isInitialized) {
            // Any failure while setting chips is only printed. The chips keep whatever state they
            // had.
            try {
                if (postType != 4) {
                    if (post.isAnnouncement || post.isCompanyAnnouncement) {
                        findViewById<Chip>(R.id.announcement_txt).show()
                        MAThemeUtil.setViewBackgroundColor(findViewById<Chip>(R.id.announcement_txt), resources.getColor(R.color.name_blue))
                    } else {
                        findViewById<Chip>(R.id.announcement_txt).hide()
                    }
                    if (post.isCompanyMustRead || post.isDepartmentMustRead) {
                        findViewById<Chip>(R.id.mustread_txt).show()
                    } else {
                        findViewById<Chip>(R.id.mustread_txt).hide()
                    }
                    if (post.isAlertPost) {
                        findViewById<Chip>(R.id.post_alert_txt).show()
                    } else {
                        findViewById<Chip>(R.id.post_alert_txt).hide()
                    }
                } else {
                    findViewById<Chip>(R.id.announcement_txt).hide()
                    findViewById<Chip>(R.id.mustread_txt).hide()
                    findViewById<Chip>(R.id.post_alert_txt).hide()
                }
                // The archive chip can show only when isServerVersion15_7 is false. Otherwise it
                // is always hidden.
                if (!Utility.isServerVersion15_7(instance.get()))
                    if (post.isArchived) findViewById<Chip>(R.id.archive_view).show() else findViewById<Chip>(R.id.archive_view).hide()
                else findViewById<Chip>(R.id.archive_view).hide()
                findViewById<LinearLayout>(R.id.must_read_layout).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Before the post loads, tags come from the feed entry, if there is one. The archive
            // chip is left untouched on this path.
            feed?.let {
                if (it.isAnnouncement || it.isCompanyAnnouncement) {
                    findViewById<Chip>(R.id.announcement_txt).show()
                    MAThemeUtil.setViewBackgroundColor(findViewById<Chip>(R.id.announcement_txt), resources.getColor(R.color.name_blue))
                } else {
                    findViewById<Chip>(R.id.announcement_txt).hide()
                }
                if (it.isCompanyMustRead || it.isDepartmentMustRead) {
                    findViewById<Chip>(R.id.mustread_txt).show()
                } else {
                    findViewById<Chip>(R.id.mustread_txt).hide()
                }
                if (it.isAlertPost) {
                    findViewById<Chip>(R.id.post_alert_txt).show()
                } else {
                    findViewById<Chip>(R.id.post_alert_txt).hide()
                }
                findViewById<LinearLayout>(R.id.must_read_layout).show()
            }
        }
    }


    private fun setupActionView(margin: Int, button: View) {
        // The margin value only acts as a switch. Any positive value shows the button, and zero or
        // less hides it.
        if (margin > 0) {
            val params = button.layoutParams as LinearLayout.LayoutParams
            // Only the first shown action view has no negative left margin
            if (!isFirstMarginApplied) {
                params.setMargins(0, 0, 0, 0)
                isFirstMarginApplied = true
            } else {
                // Every shown button after the first is shifted 20 px left. The flag is never
                // cleared here, so only one button per activity gets the zero margin.
                params.setMargins(-20, 0, 0, 0)
            }
            button.show()
            button.setOnClickListener(instance.get())
            button.layoutParams = params
        } else {
            button.hide()
        }
    }

}
