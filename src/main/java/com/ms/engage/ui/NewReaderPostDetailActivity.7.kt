package com.ms.engage.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.amazonaws.handlers.AsyncHandler
import com.amazonaws.services.translate.AmazonTranslateAsyncClient
import com.amazonaws.services.translate.model.TranslateTextRequest
import com.amazonaws.services.translate.model.TranslateTextResult
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MATeamsCache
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
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.ArrayList

class NewReaderPostDetailActivity : ProjectBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener, IUpdateFeedCountListener, OnComposeActionTouch,
    OnExpandableItemClickListner, OnLoadMoreListener {
    private var allCommentsLoaded = false
    private var downloadId: Long = 0
    private var notLoadWebView = false
    private var signatureFailedToLoad = false
    private var mainPopupWindow: PopupWindow? = null
    private var actionPopup: PopupWindow? = null
    private var deleteDialog: AppCompatDialog? = null
    private var postLink: String? = null
    private var postType = 0
    lateinit var post: Post
    private var isDataLoaded = false
    private var relativePopupWindow: RelativePopupWindow? = null
    private var toolBar: MAToolBar? = null
    private var isFromLink = false
    private var isCommentSectionShown = false
    private var commentsDisabled = false
    private var forCommentEntry = false
    private var displayedContent = ""
    private var feedId = ""
    private var postId = ""
    private var projectId5 = ""
    private var headerBarName = ""
    private var voiceUrl = ""
    private var clickListener: View.OnClickListener = ClickActionListener(this, 5)
    override fun onClick(clickedView: View?) {
        when (clickedView!!.id) {
            // These branches read post directly. As a lateinit property, it throws if it is read
            // before it is assigned.
            R.id.like_btn -> {
                // The count and liked flag change locally as soon as the request is sent, without
                // waiting for its result. With no network the tap changes nothing.
                if (Utility.isNetworkAvailable(getInstance().get())) {
                    RequestUtility.sendPostFeedLikeRequest(feedId, getInstance().get())
                    post.likeCount++
                    post.isLiked = true
                    setupToolbarActions()
                }
            }
            R.id.comment_btn -> openShareScreen()
            R.id.share_btn -> sharePost()
            R.id.comment_count -> {
                val intent = Intent(getInstance().get(), PostCommentListView::class.java)
                intent.putExtra("canComment", post.canComment)
                intent.putExtra("commentCount", post.commentCount)
                intent.putExtra("feedId", feedId)
                // Types other than 4 pass an empty creator image and name rather than leaving the
                // extras out.
                if (postType != 4) {
                    intent.putExtra("creatorImageURL", "")
                    intent.putExtra("creatorName", "")
                }
                intent.putExtra("postType", postType)
                intent.putExtra("title", headerBarName)
                intent.putExtra("isPostRefreshed", isDataLoaded)
                intent.putExtra("projectId", projectId5)
                isActivityPerformed = true
                // Each launched screen has its own request code (2002 comments, 2003 viewers, 2004
                // acknowledgements) so their results can be told apart. isActivityPerformed is set
                // just before each launch.
                startActivityForResult(intent, 2002)
            }
            R.id.post_info -> {
                val anchorview = findViewById<View>(R.id.post_info)

                // Display content info window
                actionPopup = null
                val infoDialog = Dialog(this)
                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                infoDialog.setContentView(R.layout.post_info)
                infoDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                infoDialog.setCanceledOnTouchOutside(true)
                val wmlp = infoDialog.window!!
                    .attributes
                // With BOTTOM|END gravity, x and y are offsets from the bottom-right corner. An
                // anchor 120 px high gives y = 100. A 56 px bottom navigation bar raises that to
                // 156.
                wmlp.gravity = Gravity.BOTTOM or Gravity.END
                wmlp.x = 20
                wmlp.y = anchorview.height - 20
                if (isBottomNavigationOn) {
                    if (findViewById<View?>(R.id.bottomNavigation) != null) {
                        val bottomNavHeight = findViewById<View>(R.id.bottomNavigation).height
                        wmlp.y = anchorview.height - 20 + bottomNavHeight
                    }
                }
                infoDialog.setOnDismissListener(DialogDismissListener)
                infoDialog.show()
            }
            R.id.app_header_logo -> onBackPressed()
            R.id.more_menu -> toggleDrawerLayoutNew()
            R.id.activity_title -> {
                // Only type 3 posts open the hierarchy popup. Any other type hides the title's
                // down icon and does nothing else.
                if (postType != 3) {
                    toolBar!!.hideDownIcon()
                    return
                }
                val inflater: LayoutInflater = this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val ll: View = inflater.inflate(R.layout.intranet_subpages_list, null, false)
                ll.findViewById<View>(R.id.arrow_up).hide()
                val notificationsList: View = ll.findViewById(R.id.notifications_list_container)
                notificationsList.startAnimation(
                    AnimationUtils.loadAnimation(applicationContext, R.anim.slide_from_top)
                )
                // Walks up the uiParentId chain and collects every cached ancestor, nearest parent
                // first. The post itself is never added. The loop stops only when a parent id is
                // missing from masterPostList, so the chain must end at a key that isn't cached.
                var tempWiki = Cache.masterPostList[postId]
                val wikiList = ArrayList<Post>()
                // If the current post isn't cached, no popup is shown, even though the layout was
                // already inflated and its animation started.
                if (tempWiki == null) return
                while (true) {
                    tempWiki = Cache.masterPostList[tempWiki!!.uiParentId]
                    if (tempWiki != null) wikiList.add(tempWiki) else break
                }
                // No cached ancestors means the post sits at the top. The root is restored and
                // looked up under key "0". If it is still absent, the list stays empty.
                if (wikiList.size == 0) {
                    Utility.restoreRootWiki(getInstance().get())
                    val rootWiki = Cache.masterPostList["0"]
                    if (rootWiki != null) {
                        wikiList.add(rootWiki)
                    }
                }
                // Reversed so the root comes first and the direct parent last. For a page C under
                // B under A, the loop collects [B, A] and the adapter gets [A, B].
                wikiList.reverse()
                val project = MATeamsCache.getProject(projectId5)
                // This local value shadows the field. An int "type" extra in the launch intent
                // overrides it for the adapter only; the field keeps its value.
                var postType = this.postType
                val extras = intent.extras
                if (extras != null) {
                    if (extras.containsKey("type")) {
                        postType = extras.getInt("type")
                    }
                }
                val adapter = WikiHierarchyAdapter(wikiList, project, postType)
                val listView = ll.findViewById<ListView>(R.id.subpages_list_id)
                listView.adapter = adapter
                listView.onItemClickListener =
                    AdapterView.OnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
                        onWikiItemClick(
                            this@NewReaderPostDetailActivity,
                            adapter,
                            parent,
                            view,
                            position,
                            id
                        )
                    }
                val intranetPagesLayout = ll.findViewById<View>(R.id.intranet_pages_layout)
                intranetPagesLayout.setOnTouchListener(
                    MultiTouchListener2(
                        this@NewReaderPostDetailActivity,
                        1
                    )
                )
                val params = notificationsList.layoutParams as RelativeLayout.LayoutParams
                // From API 25 up, the list is pushed down by the header bar height. Below that it
                // starts at the top edge.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    params.setMargins(
                        0,
                        this.resources
                            .getDimension(R.dimen.headerbar_height).toInt(),
                        0,
                        0
                    )
                } else {
                    params.setMargins(0, 0, 0, 0)
                }
                notificationsList.layoutParams = params
                // Focusable, so the popup takes key and back events until dismissed.
                actionPopup = PopupWindow(
                    ll,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    true
                )
                actionPopup!!.isOutsideTouchable = true
                actionPopup!!.setBackgroundDrawable(null)
                ll.findViewById<View>(R.id.intranet_pages_layout)
                    .setOnClickListener(getInstance().get())
                if (toolBar != null) UiUtility.showPopupWindowWithPointer(
                    baseIntsance.get(), actionPopup, ll, toolBar!!.toolbar,
                    this.resources
                        .getDimension(R.dimen.notification_popup_xoffset).toInt(),
                    this.resources
                        .getDimension(R.dimen.notification_popup_xoffset).toInt()
                )
                toolBar!!.setDownSelectedIcon(getInstance().get())
                // Dismissing the popup hands cleanup to dismissActionPopup with this activity.
                actionPopup!!.setOnDismissListener { dismissActionPopup(this@NewReaderPostDetailActivity) }
                actionPopup!!.isTouchable = true
            }
            R.id.view_count -> {
                // && binds tighter than ||. Alert posts always open the acknowledgement list.
                // Acknowledgement-required posts open it only on servers that fail
                // isServerVersion15_6; all others fall through to the viewer list below.
                if (::post.isInitialized && (post.isAlertPost || post.isAckRequired && !Utility.isServerVersion15_6(
                        getInstance().get()
                    ))
                ) {
                    val acknowledgeIntent =
                        Intent(getInstance().get(), AlertAcknowledgedActivity::class.java)
                    acknowledgeIntent.putExtra("postID", postId)
                    acknowledgeIntent.putExtra("projectID", projectId5)
                    acknowledgeIntent.putExtra("postType", postType)
                    acknowledgeIntent.putExtra("isAlertPost", post.isAlertPost)
                    isActivityPerformed = true
                    startActivityForResult(acknowledgeIntent, 2004)
                    return
                }

                val users = Intent(getInstance().get(), WikiUserViewList::class.java)
                if (::post.isInitialized && post.type == 3) {
                    users.putExtra("wikiID", post.id)
                }
                // The extra key depends on post type. Types 3, 0 and 2 send "wikiID", and 0 and 2
                // also set "fromPost". Every other type sends "newsID". If post is uninitialized,
                // neither an id nor a count is sent.
                if (::post.isInitialized && post.type == 3) users.putExtra(
                    "wikiID",
                    post.id
                ) else if (::post.isInitialized && (post.type == 0 || post.type == 2)) {
                    users.putExtra("wikiID", post.id)
                    users.putExtra("fromPost", true)
                } else if (::post.isInitialized) {
                    users.putExtra("newsID", post.id)
                }
                // The view count is passed as a String, not an Int.
                if (::post.isInitialized) users.putExtra("totalCount", "" + post.viewsCount)
                isActivityPerformed = true
                startActivityForResult(users, 2003)
            }
            R.id.notificationIcon -> openChatOrNotifications()
            // The tag tells a comment's reaction row (tag is a Comment) from the post's own
            // reactions. Post reactions are listed by post.assocFeedID. The same rule applies to
            // each reaction branch below.
            R.id.reaction_like_img, R.id.reaction_count_total -> if (clickedView.tag is Comment) getCommentReactionMemberList(
                clickedView.tag as Comment, "Like"
            ) else openReactionList(
                post.assocFeedID,
                "Like", post
            )
            R.id.reaction_superlike_img -> if (clickedView.tag is Comment) getCommentReactionMemberList(
                clickedView.tag as Comment, "SuperLike"
            ) else openReactionList(
                post.assocFeedID,
                "SuperLike", post
            )
            R.id.reaction_haha_img -> if (clickedView.tag is Comment) getCommentReactionMemberList(
                clickedView.tag as Comment,
                "Haha"
            ) else openReactionList(
                post.assocFeedID,
                "Haha", post
            )
            R.id.reaction_yay_img -> if (clickedView.tag is Comment) getCommentReactionMemberList(
                clickedView.tag as Comment,
                "Yay"
            ) else openReactionList(
                post.assocFeedID,
                "Yay", post
            )
            R.id.reaction_wow_img -> if (clickedView.tag is Comment) getCommentReactionMemberList(
                clickedView.tag as Comment,
                "Wow"
            ) else openReactionList(
                post.assocFeedID,
                "Wow", post
            )
            R.id.reaction_sad_img -> if (clickedView.tag is Comment) getCommentReactionMemberList(
                clickedView.tag as Comment,
                "Sad"
            ) else openReactionList(
                post.assocFeedID,
                "Sad", post
            )
            R.id.reaction_like_action -> handleLikeClick(clickedView, "Like")
            R.id.reaction_superlike_action -> handleLikeClick(clickedView, "SuperLike")
            R.id.reaction_haha_action -> handleLikeClick(clickedView, "Haha")
            R.id.reaction_yay_action -> handleLikeClick(clickedView, "Yay")
            R.id.reaction_wow_action -> handleLikeClick(clickedView, "Wow")
            R.id.reaction_sad_action -> handleLikeClick(clickedView, "Sad")
            // The signout yes/no ids serve as the delete confirmation buttons. The progress dialog
            // is shown before the delete request, and post.type == 3 selects the wiki form of the
            // request.
            R.id.signout_yes_btn_id -> {
                dismissDialog()
                ProgressDialogHandler.show(
                    getInstance().get(),
                    getString(R.string.processing_str), true, false, "DIALOG"
                )
                RequestUtility.sendDeletePost(
                    getInstance().get(), post.id, getInstance().get(),
                    post.type == 3, feedId, projectId5
                )
            }
            R.id.signout_no_btn_id -> dismissDialog()
            R.id.ackPostBtn -> acknowledgePost()
            R.id.pinItIcon -> {
                // The pin icon is refreshed right after the request is sent, not when it
                // completes.
                RequestUtility.sendPinWikiRequest(getInstance().get(), post, getInstance().get())
                updatePinIcon()
            }
            R.id.image_action_btn -> {
                // For this button the tag holds a view id, and that id chooses the action.
                when (clickedView.tag) {
                    R.id.shareIcon -> sharePost()
                    R.id.more_option_menu -> {
                        val bottomMenus = ArrayList<Int>()
                        if (::post.isInitialized && post.type == 3) {
                            UiUtility.getBottomMenus(bottomMenus, post, getInstance().get(), true, 0)
                            if (Utility.isServerVersion15_5(getInstance().get())) {
                                if (post.pdfAccess) bottomMenus.add(R.string.str_export_as_pdf)
                            }
                        } else if (::post.isInitialized) {
                            // Per the existing comment, a post with comments disabled is treated
                            // as a draft and gets the draft menu. Everything else gets the
                            // published-post menu.
                            if (commentsDisabled) {
                                // draft post
                                if (!post.isArchived && Utility.isServerVersion15_2(getInstance().get())) {
                                    if (!post.isModerationApplied) bottomMenus.add(R.string.str_edit)
                                }
                                if (post.canDelete) {
                                    bottomMenus.add(R.string.delete_draft_close)
                                }
                                // Non-moderated, non-alert drafts get publish, send for review and
                                // review history. Alert drafts get publish only. Moderated
                                // non-alert drafts get neither.
                                if (!post.isModerationApplied && !post.isAlertPost) {
                                    bottomMenus.add(R.string.str_publish_post)
                                    // Send for review
                                    bottomMenus.add(R.string.str_send_for_review)
                                    bottomMenus.add(R.string.str_review_history)
                                } else if (post.isAlertPost) {
                                    bottomMenus.add(R.string.str_publish_post)
                                }
                            } else {
                                bottomMenus.add(R.string.str_get_link)
                                if (post.canEdit) {
                                    if (!post.isArchived && Utility.isServerVersion13_2(
                                            getInstance().get()
                                        )
                                    ) {
                                        if (!post.isModerationApplied) bottomMenus.add(R.string.str_edit)
                                    }
                                }
                                if (Utility.isServerVersion14_4(getInstance().get())) {
                                    if (post.canDelete) {
                                        // Archive and unarchive appear only when all three hold:
                                        // server 14.4 or later, canDelete, and the new144features
                                        // flag.
                                        if (resources.getBoolean(R.bool.new144features)) {
                                            if (post.isArchived) {
                                                bottomMenus.add(R.string.str_dm_unarchive_conversation)
                                            } else {
                                                bottomMenus.add(R.string.str_dm_archive_conversation)
                                            }
                                        }
                                    }
                                }
                                if (post.canDelete) bottomMenus.add(R.string.str_delete)
                                if (Utility.isServerVersion15_2(getInstance().get())) {
                                    // Flagging needs server 15.2 or later, content moderation set
                                    // to "FLAGGED", and isAsiaWatson off.
                                    if (ConfigurationCache.contentModerationValue == "FLAGGED") {
                                        if (!resources.getBoolean(R.bool.isAsiaWatson)) {
                                            bottomMenus.add(R.string.str_flag_this_post)
                                        }
                                    }
                                }
                                if (Utility.isServerVersion15_5(getInstance().get())) bottomMenus.add(
                                    R.string.str_export_as_pdf
                                )
                            }
                        }
                        // A type 3 post can end up with no items, and then no popup is shown.
                        if (bottomMenus.toIntArray().isNotEmpty()) {
                            mainPopupWindow = UiUtility.showMoreOptionsAsPopup(
                                bottomMenus.toIntArray(), getInstance().get(),
                                MoreOptionClickListener(), getString(R.string.str_mark_everything_as_read)
                            )
                            // The vertical offset is half the header bar plus the arrow padding.
                            // With a 56 px header and 8 px padding it is 28 + 8 = 36.
                            mainPopupWindow!!.showAtLocation(
                                clickedView, Gravity.TOP or Gravity.END, resources.getDimension(R.dimen.arrow_padding)
                                    .toInt(),
                                (resources.getDimension(R.dimen.headerbar_height) / 2).toInt()
                                        + resources.getDimension(R.dimen.arrow_padding).toInt()
                            )
                        }
                    }
                }
            }
            // Toggles between original and translated text. The content is rebuilt and the ack
            // section redrawn before the title is updated in either direction.
            R.id.trans_layout -> if (post.isShowingTranslatedlText) {
                post.isShowingTranslatedlText = false
                findViewById<TextView>(R.id.translation_txt).setText(R.string.str_see_translation)
                displayedContent = buildTranslationUrl(false)
                appendDraftType()
                showAckUi() // Show ack part
                (findViewById<View>(R.id.progressBar) as RelativeLayout).show()
                headerBarName = post.name
                updateTitle()
            } else {
                displayedContent = buildTranslationUrl(true)
                appendDraftType()
                (findViewById<View>(R.id.progressBar) as RelativeLayout).show()
                showAckUi() // Show ack part
                // A title translated earlier is reused as is, so no translation request is made.
                if (post.postTitleTranslatedText != null && post.postTitleTranslatedText.isNotEmpty()) {
                    // Show translated text directly
                    post.isShowingTranslatedlText = true
                    (clickedView.findViewById<View>(R.id.translation_txt) as TextView)
                        .setText(R.string.str_see_original)
                    headerBarName = post.postTitleTranslatedText
                    updateTitle()
                } else {
                    clickedView.findViewById<View>(R.id.translation_action_progress).visibility =
                        View.VISIBLE
                    val translationInfo =
                        Utility.getTranslationInfo(getInstance().get())
                    // A new Amazon Translate client is built on every tap from the stored
                    // translation info.
                    val translate = AmazonTranslateAsyncClient(translationInfo)
                    val request = TranslateTextRequest()
                        .withText(post.name)
                        .withSourceLanguageCode(post.postTitleLocale)
                        .withTargetLanguageCode(postLink)
                    Log.d("AWS Translate", "sourcelang:" + request.sourceLanguageCode)
                    Log.d("AWS Translate", "targetlang:" + request.targetLanguageCode)
                    // The SDK calls back off the calling thread. Both outcomes are therefore
                    // posted to mHandler after 500 ms instead of touching views inside the
                    // callback.
                    translate.translateTextAsync(
                        request,
                        object : AsyncHandler<TranslateTextRequest?, TranslateTextResult> {
                            override fun onError(e: Exception) {
                                Log.e(
                                    "AWS Translate",
                                    "Error occurred in translating the text: " + e.localizedMessage
                                )
                                // On failure the spinner is left for the error dialog path to
                                // handle, and isShowingTranslatedlText is left unchanged.
                                mHandler.postDelayed(
                                    { showErrorDialogMessage(clickedView) },
                                    500
                                )
                            }

                            override fun onSuccess(
                                translateTextRequest: TranslateTextRequest?,
                                translateTextResult: TranslateTextResult
                            ) {
                                Log.w("AWS Translate", "Translated Text success ")
                                mHandler.postDelayed(
                                    TranslationApplyRunnable(
                                        this@NewReaderPostDetailActivity,
                                        translateTextResult,
                                        clickedView
                                    ), 500
                                )
                            }
                        })
                }
            }
            // Both review actions open the share screen, which is told which button was pressed.
            R.id.request_changes, R.id.review_complete -> launchShareScreen(clickedView.id)
            else -> super.onClick(clickedView)
        }
    }

    companion object {
        /**
         * Held in the companion, so it is shared by every instance and outlives any single
         * activity.
         */
        private var sharedBitmap: Bitmap? = null
    }
}
