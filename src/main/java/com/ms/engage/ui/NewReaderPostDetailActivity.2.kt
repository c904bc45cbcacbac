package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.text.method.LinkMovementMethod
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ms.engage.Cache.Attachment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.removeLinksUnderline
import com.ms.engage.utils.show
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.ChatCustomEditText
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.model.MUser

/**
 * Post detail screen. It also handles refresh, reactions, feed count updates, compose touches,
 * expandable comment clicks and loading more items.
 */
open class NewReaderPostDetailActivity : ProjectBaseActivity(),
    SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener,
    IUpdateFeedCountListener,
    OnComposeActionTouch,
    OnExpandableItemClickListner,
    OnLoadMoreListener {
    private var notLoadWebView = false
    private var messageId: String? = null
    private var projectId5 = ""
    lateinit var post: Post
    private var feedId = ""
    private var postLink: String? = null
    private var cookieManager: CookieManager? = null
    private var attachments: ArrayList<Attachment>? = null
    private var bottomSheetMenu: BottomSheetMenu? = BottomSheetMenu()
    private var isCommentSectionShown = false
    private var isCommentsEnabled = false
    private var commentsDisabled = false
    private var forCommentEntry = false
    private var headerBarName: String = ""
    private var toolBar: MAToolBar? = null
    private var displayedContent: String = ""
    private var allCommentsLoaded = false
    private var commentAdapter: CommentListExpandableRecyclerAdapter? = null
    private var isCommentBtnPressed = false
    private var voiceUrl: String = ""
    private var isPinned = false

    companion object {
        /**
         * Held statically, so one WebView and one bitmap are shared by every instance of this
         * activity and its subclasses.
         */
        @SuppressLint("StaticFieldLeak")
        private var webView: WebView? = null

        private var sharedBitmap: Bitmap? = null
    }


    /**
     * Rebuilds the comment, review, translation, attachment, creator and voice sections from post.
     * Most steps check that post is initialized, so a call before the post loads only fills in
     * what does not depend on it.
     */
    private fun updateCommentVisibility() {

        // An existing feedId is kept. It is only filled from post.assocFeedID when empty, and
        // stays "" if post is not yet set.
        if (feedId.isEmpty())
            feedId = if (this::post.isInitialized && post.assocFeedID != null && post.assocFeedID.isNotEmpty()) post.assocFeedID else ""

        // The comment UI needs an initialized post that allows comments and has a feed ID.
        // commentsDisabled then hides the whole engagement area, not only the input.
        if (this::post.isInitialized && post.canComment && post.assocFeedID != null) {
            if (commentsDisabled) {
                findViewById<LinearLayout>(R.id.view_layout).hide()
                findViewById<View>(R.id.divider1).hide()
                findViewById<View>(R.id.divider2).hide()
                findViewById<View>(R.id.divider3).hide()
                findViewById<RelativeLayout>(R.id.reactionViewCount).hide()
                findViewById<RelativeLayout>(R.id.likeCommentPodcastLayout).hide()
                findViewById<RelativeLayout>(R.id.commentLayout).hide()
                findViewById<BottomNavigationView>(R.id.bottomNav).hide()
                findViewById<TextAwesome>(R.id.commentBtn).hide()
            } else {
                findViewById<RelativeLayout>(R.id.commentLayout).show()
                findViewById<BottomNavigationView>(R.id.bottomNav).show()

                MAThemeUtil.setTextViewThemeColor(findViewById<TextView>(R.id.fullScreen))
                findViewById<TextView>(R.id.fullScreen).show()
                findViewById<View>(R.id.separator_view).show()
                findViewById<View>(R.id.separator_view3).show()
                MAThemeUtil.setEdittextCursorDrawable(findViewById<ChatCustomEditText>(R.id.message_edit_text))
                findViewById<ChatCustomEditText>(R.id.message_edit_text).setHint(R.string.str_write_comment)
                findViewById<ChatCustomEditText>(R.id.message_edit_text).addTextChangedListener(
                    CommentUiBottomTextWatcher(this)
                )

                findViewById<TextAwesome>(R.id.commentBtn).setOnClickListener(this)
                findViewById<TextView>(R.id.fullScreen).setOnClickListener(this)
                MAThemeUtil.setChatBtnThemeColor(instance.get()!!, findViewById<View>(R.id.send_btn_lyt))
                findViewById<TextView>(R.id.send_txt).setTextColor(
                    MAThemeUtil.getButtonTextColor(
                        instance.get()!!
                    )
                )
                findViewById<LinearLayout>(R.id.send_btn_lyt).setOnClickListener(this)

                findViewById<ChatCustomEditText>(R.id.message_edit_text).viewTreeObserver.addOnGlobalLayoutListener {
                    updateAckSubmitVisibility(
                        this@NewReaderPostDetailActivity
                    )
                }

                // One-shot flag: the keyboard opens on the first pass only, and later refreshes
                // leave focus alone.
                if (forCommentEntry) {
                    KUtility.showKeyboard(findViewById<ChatCustomEditText>(R.id.message_edit_text))
                    forCommentEntry = false
                }
            }
        } else {
            findViewById<BottomNavigationView>(R.id.bottomNav).hide()
            findViewById<TextAwesome>(R.id.commentBtn).hide()

            // Keep the bottom bar for a pending acknowledgement
            if (Utility.isServerVersion15_6(instance.get()) && this::post.isInitialized && post.isAckRequired
                && !post.isAcknowledge
            )
                findViewById<BottomNavigationView>(R.id.bottomNav).show()
        }

        // For BottomNav review UI
        if (isCommentSectionShown || isCommentsEnabled) {
            if (isCommentsEnabled) {
                findViewById<TextView>(R.id.postSummaryLabel).text =
                    String.format(getString(R.string.str_post_summary), ConfigurationCache.PostSingularName)
                findViewById<BottomNavigationView>(R.id.bottomNav).show()
                findViewById<RelativeLayout>(R.id.review_btn_layout).show()
                MAThemeUtil.setViewBackgroundThemeColor(findViewById<AppCompatButton>(R.id.review_complete))
                findViewById<Button>(R.id.request_changes).setOnClickListener(instance.get())
                findViewById<AppCompatButton>(R.id.review_complete).setOnClickListener(instance.get())
                findViewById<CardView>(R.id.review_post_info).show()
                findViewById<CardView>(R.id.review_post_info).setOnClickListener(DispatchClickListener3(this, 4))
                // toolBar must be set before a review-mode refresh, or this throws.
                toolBar!!.setActivityName(String.format(getString(R.string.str_post_review), ConfigurationCache.PostSingularName), instance.get(), true)
            } else {
                findViewById<BottomNavigationView>(R.id.bottomNav).hide()
            }
        } else {
            if (!commentsDisabled) {
                updateBottomViews()
                updateAckState()
                updatePinIcon()
            } else {
                findViewById<BottomNavigationView>(R.id.bottomNav).hide()
            }
        }

        // The translation bar only applies to post types 2 and 0. Other types leave trans_layout
        // as it is.
        if (this::post.isInitialized && (post.type == 2 || post.type == 0)) {
            if (post.showTranslatedText) {
                findViewById<View>(R.id.trans_layout).visibility = View.VISIBLE
                if (post.postTitleTranslatedText != null && post.postTitleTranslatedText.isNotEmpty()) {
                    post.isShowingTranslatedlText = true
                    headerBarName = post.postTitleTranslatedText
                    updateTitle()
                }
                // postLink is reused here to hold a language code. Any "en" locale becomes "en"
                // (e.g. "en_US" -> "en"), and simplified Chinese becomes "zh". Other locales pass
                // through unchanged.
                postLink = SettingPreferencesUtility.get(instance.get()!!)
                    .getString("user_locale", getString(R.string.default_lang))
                if (postLink!!.startsWith("en")) {
                    postLink = "en"
                } else if (postLink!!.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
                    postLink = "zh"
                }

                // The label offers the opposite of what is shown: "see original" while the
                // translation is displayed, and the URL is built to match.
                val urlString: String = if (post.isShowingTranslatedlText) {
                    findViewById<View>(R.id.trans_layout).findViewById<TextView>(R.id.translation_txt).setText(R.string.str_see_original)
                    buildTranslationUrl(true)
                } else {
                    findViewById<View>(R.id.trans_layout).findViewById<TextView>(R.id.translation_txt).setText(R.string.str_see_translation)
                    buildTranslationUrl(false)
                }

                displayedContent = urlString
                appendDraftType()
                findViewById<View>(R.id.trans_layout).findViewById<TextAwesome>(R.id.translation_icon).setTextColor(
                    ContextCompat.getColor(
                        instance.get()!!,
                        R.color.home_text_color
                    )
                )
                findViewById<View>(R.id.trans_layout).findViewById<TextView>(R.id.translation_txt).setTextColor(
                    ContextCompat.getColor(
                        instance.get()!!,
                        R.color.home_text_color
                    )
                )
                MAThemeUtil.setProgressBarColor(findViewById<View>(R.id.trans_layout).findViewById<ProgressBar>(R.id.translation_action_progress))
                findViewById<View>(R.id.trans_layout).setOnClickListener(instance.get())
            } else {
                findViewById<View>(R.id.trans_layout).visibility = View.GONE
            }
        }


        if (this::post.isInitialized) {
            attachments = post.attachments
        }

        if (attachments.isNullOrEmpty()) {
            findViewById<TextView>(R.id.attachmentTxt).hide()
            findViewById<RecyclerView>(R.id.attachmentList).hide()
        } else {
            // Set before the adapter is created, so the attachment list sees this post's project.
            Cache.tempProjectID = projectId5
            findViewById<TextView>(R.id.attachmentTxt).show()
            findViewById<RecyclerView>(R.id.attachmentList).show()
            findViewById<RecyclerView>(R.id.attachmentList).layoutManager = LinearLayoutManager(instance.get()!!)
            findViewById<RecyclerView>(R.id.attachmentList).adapter = PostAttachmentAdapter(
                instance.get(),
                attachments,
                mHandler,
                if (post.assocFeedID != null && post.assocFeedID.isNotEmpty()) post.assocFeedID else ""
            )
        }

        updatePostTags()

        updateTitle()
        var creatorName = ""
        var createdAt = ""
        var creatorID = ""
        var creatorImgUrl = ""
        // These locals shadow the voiceUrl field. The field only changes at the assignment further
        // down.
        var voiceUrl = ""
        var isVoiceEnabled = false
        var isAckRequired = false
        var isAcknowledge = false

        if (this::post.isInitialized) {
            if (post.type == 2 || post.type == 0) {
                // For types other than 2 and 0 these stay empty or false. That means no timestamp
                // and no avatar for those types.
                voiceUrl = post.voiceUrl
                isVoiceEnabled = post.isVoiceEnabled
                isAckRequired = post.isAckRequired
                isAcknowledge = post.isAcknowledge
                if (post.creatorID != null) {
                    var profile: MUser? = null
                    // The colleague cache is preferred for the display name, but the image URL
                    // always comes from the post. The post's own values are the fallback.
                    profile = MAColleaguesCache.getColleague(post.creatorID)
                    if (profile != null) {
                        creatorName = profile.name ?: ""
                        creatorImgUrl = post.creatorImgUrl
                    } else {
                        creatorName = post.creatorName ?: ""
                        creatorImgUrl = post.creatorImgUrl ?: ""
                    }
                    creatorID = post.creatorID ?: ""
                }
                createdAt = post.createdAt
                // On newer servers a real update time replaces the creation time. "0" is treated
                // as no update.
                if (Utility.isServerVersion15_5(instance.get()) && post.updatedAt != null && post.updatedAt != "0") {
                    createdAt = post.updatedAt
                }
            }

            val postTitle: String = KUtility.formatPostTitle(
                post.creatorName, post.teamName, post.creatorID, post.conversation_id.toString(), post.assocFeedID, post.isInMultipleTeams,
                String.format("%06X", ContextCompat.getColor(instance.get()!!, R.color.theme_color) and 0xffffff),
                Constants.COLOR_BLACK
            )

            findViewById<TextView>(R.id.created_by).text =
                KUtility.fromHtml(postTitle)
            removeLinksUnderline(findViewById<TextView>(R.id.created_by))

            // Creator and team links stay inert for drafts and scheduled posts.
            findViewById<TextView>(R.id.created_by).setLinksClickable(!(post.isDraft || post.isScheduled))

            findViewById<TextView>(R.id.created_by).setLinkTextColor(
                MAThemeUtil.getThemeColor(
                    instance.get()!!
                )
            )
            findViewById<TextView>(R.id.created_by).movementMethod = LinkMovementMethod.getInstance()

            // createdAt must be a numeric millisecond string here. toLong() throws on anything
            // else, and empty values are skipped.
            if (createdAt.isNotEmpty()) {
                findViewById<TextView>(R.id.created_at).text = TimeUtility.formatTime(createdAt.toLong())
            }

            // The avatar block runs only when a creator image URL is known, and the voice URL is
            // assigned inside it.
            if (creatorImgUrl.isNotEmpty()) {
                findViewById<RelativeLayout>(R.id.user_profile).show()

                findViewById<SimpleDraweeView>(R.id.profile_img).show()
                val user: EngageUser = EngageUser(creatorID, creatorName)
                user.presence = 1
                user.presenceStr = ""
                user.userType = ""
                user.imageUrl = creatorImgUrl
                user.profileImage = null
                MAColleaguesCache.addColleaguetoMasterAll(user)
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl)
                // Photo shape setting 2 makes the avatar circular. This only applies when the
                // hierarchy already has rounding params.
                if (Utility.getPhotoShape(instance.get()) == 2) {
                    val roundedParam: RoundingParams? = findViewById<SimpleDraweeView>(R.id.profile_img).hierarchy.roundingParams
                    if (roundedParam != null) {
                        roundedParam.setRoundAsCircle(true)
                        findViewById<SimpleDraweeView>(R.id.profile_img).hierarchy.roundingParams = roundedParam
                    }
                }

                // The name-based placeholder shows until the image loads, or stays in place when
                // no image is set.
                findViewById<SimpleDraweeView>(R.id.profile_img).hierarchy.setPlaceholderImage(
                    Cache.getDefaultDrawableFromSenderName(instance.get(), creatorName, UiUtility.dpToPx(instance.get(), 50.0f))
                )

                if (!user.hasDefaultPhoto) {
                    // Spaces are percent-encoded for the image request. For example, "a b.png"
                    // becomes "a%20b.png".
                    creatorImgUrl = creatorImgUrl.replace(" ".toRegex(), "%20")
                    findViewById<SimpleDraweeView>(R.id.profile_img).setImageURI(creatorImgUrl)
                } else findViewById<SimpleDraweeView>(R.id.profile_img).setImageURI("")

                findViewById<SimpleDraweeView>(R.id.profile_img).setOnClickListener { v: View? ->
                    val intent = Intent(this, ProfileFragmentActivity::class.java)
                    intent.putExtra(Constants.KEY, creatorID)
                    intent.putExtra(Constants.Type, 1)
                    intent.putExtra(Constants.DATE, "1")
                    startActivity(intent)
                }

                // Voice playback is exposed only when voice is enabled and no acknowledgement is
                // pending.
                if (isVoiceEnabled && (!isAckRequired || isAcknowledge)) {
                    this.voiceUrl = voiceUrl
                }
            }
        }

        updateVoiceLayout()
        syncAssociatedFeed()

        // One-shot flag: a single refresh skips the ack and comment layout updates, then normal
        // behaviour resumes.
        if (notLoadWebView) {
            notLoadWebView = false
        } else {
            showAckUi()

            updateCommentLayout()
        }
    }

}
