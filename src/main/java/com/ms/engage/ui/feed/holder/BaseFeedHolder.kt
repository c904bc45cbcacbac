/*
 * Binds one feed item into a recycler row. onBind reads a Feed and fills these parts of the row:
 * sender avatar, title, read/unread swipe actions, watch state, reaction summary, like and comment
 * buttons, GIF, attachments, hashtags, link preview and, when the feed's view property asks for
 * it, one preview comment. The holder keeps little state of its own: a reaction-margin flag, the
 * user's locale and a prebuilt continue-reading suffix. Everything else goes into view tags (a
 * position, a Feed, a sender id or a map) that the shared click listeners read back. Truncation
 * with the continue-reading suffix runs at once when the TextView already has a layout, and
 * otherwise in a posted runnable. Companion functions take a holder and position as arguments:
 * they route long presses to the hosting activity, toggle translated text through the async
 * translate client and refresh the row with notifyItemChanged, and open profiles or GIFs.
 */
package com.ms.engage.ui.feed.holder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Animatable
import android.os.Build
import android.os.Handler
import android.text.Layout
import android.text.Spannable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.handlers.AsyncHandler
import com.amazonaws.services.translate.AmazonTranslateAsyncClient
import com.amazonaws.services.translate.model.TranslateTextRequest
import com.amazonaws.services.translate.model.TranslateTextResult
import com.chinalwb.are.android.inner.Html
import com.chinalwb.are.render.AreTagHandler
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.DispatchClickListener
import com.ms.engage.ui.ListItemActionClickListener
import com.ms.engage.ui.CategoryFeedClickListener
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.feed.BaseFeedListActivity
import com.ms.engage.ui.feed.questions.QuestionsActivity
import com.ms.engage.ui.feed.recognition.RecognitionListView
import com.ms.engage.ui.feed.team.ProjectWallScreen
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.CustomWebView
import com.ms.engage.widget.EllipsizeTextView
import com.ms.engage.widget.PressEffectHelper
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

import kotlin.jvm.internal.Ref

/**
 * Row holder for feed lists whose onBind subclasses may override. The constructor arguments supply
 * the listeners, handler, recycler view and activity that every bind step reuses. activity must be
 * a BaseActivity, because onBind casts it when asking UiUtility.showMoreView for the more-actions
 * menu. isProjectWall selects the ProjectWallScreen cast in dispatchLongClick and openProfile.
 */
open class BaseFeedHolder(
    itemView: View,
    val context: Context,
    val isProjectWall: Boolean,
    val clickListener: View.OnClickListener,
    var longClickListener: View.OnLongClickListener,
    val handler: Handler,
    val recyclerView: SwipeMenuRecyclerView,
    val activity: Activity,
    val contextMenuListener: View.OnCreateContextMenuListener
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Cleared before the first setReactionCount of a bind and set by that method, so that only the
     * first visible reaction icon gets a zero left margin. Every later icon gets a negative margin
     * so that the icons overlap.
     */
    private var reactionMarginApplied: Boolean = false
    /**
     * Target language for translation requests. It is read once in init from preferences. The
     * toggle functions may shorten it to "en" or "zh" and store the shortened value, which later
     * requests from this holder then reuse.
     */
    private var userLocale: String = ""
    /**
     * Space-prefixed, formatted continue-reading label that is appended after truncated feed or
     * comment text. It is built once per holder and inserted into an HTML string before fromHtml
     * parses it.
     */
    private var continueReadingText: String = ""

    init {
        // The unread indicator gets the theme colour once when the holder is created, not on every
        // bind.
        val shadowImg = itemView.findViewById<TextView>(R.id.unread_img)
        MAThemeUtil.setViewBackgroundThemeColor(shadowImg)
        continueReadingText = " ${
            UiUtility.formatContinueReading(
                context.getString(R.string.str_continue_reading), ContextCompat.getColor(
                    context,
                    R.color.black_dark
                )
            )
        }"
        // Falls back to the default_lang resource when no user_locale entry is stored.
        userLocale = SettingPreferencesUtility.get(context)
            .getString("user_locale", context.getString(R.string.default_lang))!!
        // The context-menu listener is set once on the whole item view, so rebinding never needs
        // to set it again.
        itemView.setOnCreateContextMenuListener(contextMenuListener)
    }

    /**
     * Rebuilds every part of the row from feed. Because the holder is recycled, each branch must
     * set or reset views that a previous feed may have changed. Near the end, the comment-preview
     * code returns early for restricted project feeds, which leaves in place the highlight colours
     * set earlier in this method.
     */
    open fun onBind(feed: Feed) {
        // The adapter position is read once and stored in view tags, so that the click handlers
        // can find this feed again.
        val position = getPosition()

        val feedImg = itemView.findViewById<SimpleDraweeView>(R.id.feed_profile_img)

        bindProfileImage(feed, null, feedImg)
        var title = feed.title
        // Favourite and wall feeds show feedHeaderTitle instead of title, except for categories 9,
        // 13 and 21, which keep feed.title.
        if (feed.feedType != null && (feed.feedType == "FAV" || feed.feedType == "WAL") && feed.intCategory != 9 && feed.intCategory != 13 && feed.intCategory != 21) {
            title = feed.feedHeaderTitle
        }
        setTitleText(itemView.findViewById<View>(R.id.feed_sender) as TextView, feed, title)
        // This runs after setTitleText, which turns link clicks on through
        // setFeedCommentTitleText. The final state for the header title is therefore not
        // link-clickable.
        itemView.findViewById<TextView>(R.id.feed_sender).setLinksClickable(false)

        val feedLayout = itemView.findViewById<View>(R.id.smContentView)
        // The long-click listener is given this holder and the position. The tap listener reads
        // the position tag set just below.
        feedLayout.setOnLongClickListener(FeedLongClickListener(this, position))
        feedLayout.setOnClickListener(clickListener)
        feedLayout.setTag(position)
        // The swipe action mirrors the unread state. Unseen feeds show the unread dot and a
        // mark-as-read action; seen feeds hide the dot and offer mark-as-unread in a different
        // colour. Both branches set the background, text and icon, so a recycled row never keeps
        // the wrong one.
        if (feed.isUnseen) {
            itemView.findViewById<TextView>(R.id.unread_img).show()
            itemView.findViewById<RelativeLayout>(R.id.mark_as_read).show()
            itemView.findViewById<RelativeLayout>(R.id.mark_as_read)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.file_action_more_color))
            itemView.findViewById<TextView>(R.id.mark_as_read_text)
                .setText(context.getString(R.string.str_mark_as_read))
            itemView.findViewById<ImageView>(R.id.mark_as_read_img)
                .setImageResource(R.drawable.feed_read_icon)
        } else {
            itemView.findViewById<TextView>(R.id.unread_img).hide()
            itemView.findViewById<RelativeLayout>(R.id.mark_as_read).show()
            itemView.findViewById<RelativeLayout>(R.id.mark_as_read)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.mark_as_unread_color))
            itemView.findViewById<TextView>(R.id.mark_as_read_text)
                .setText(context.getString(R.string.str_mark_as_unread))
            itemView.findViewById<ImageView>(R.id.mark_as_read_img)
                .setImageResource(R.drawable.feed_unread_icon)
        }
        // The swipe buttons get the bare position as their tag, because no option list is passed.
        setupClickTag(itemView.findViewById<RelativeLayout>(R.id.mark_as_read), position, null, null)

        // The copy-link button appears only when mLink is non-null and non-empty. The hide in the
        // else branch matters because a recycled row may have shown the button for an earlier
        // feed.
        if (feed.mLink != null && feed.mLink.isNotEmpty()) {
            setupClickTag(
                itemView.findViewById<RelativeLayout>(R.id.copy_link),
                position,
                null,
                null
            )
        } else
            itemView.findViewById<RelativeLayout>(R.id.copy_link).hide()

        setupClickTag(itemView.findViewById<RelativeLayout>(R.id.pin_it), position, null, null)

        // Watched feeds switch the pin icon to the "fas" font and show the unwatch label.
        // Unwatched feeds call init() on the icon view and show the watch label.
        if (feed.isWatched) {
            itemView.findViewById<TextAwesome>(R.id.pin_icon_view)
                .setFont("fas")
            itemView.findViewById<TextView>(R.id.pin_it_label).setText(R.string.str_dm_unwatch_it)
        } else {
            itemView.findViewById<TextAwesome>(R.id.pin_icon_view)
                .init()
            itemView.findViewById<TextView>(R.id.pin_it_label).setText(R.string.str_watch)
        }

        // showMoreView returns a SparseArray with three slots. Slot 0 is a Boolean that says
        // whether the more-action button is shown. Slots 1 and 2 hold the option id list and the
        // link list, which setupClickTag packs into a map tag.
        val result: SparseArray<Any> = UiUtility.showMoreView(
            feed,
            itemView.findViewById<View>(R.id.wall_feed_layout),
            activity as BaseActivity
        )
        if (result.get(0) as Boolean) {
            setupClickTag(
                itemView.findViewById<RelativeLayout>(R.id.more_action),
                position,
                result.get(1) as ArrayList<Int>?,
                result.get(2) as List<String>?
            )
        } else
            itemView.findViewById<RelativeLayout>(R.id.more_action).hide()

        // Feed time: the comment argument is null, so setTimeText uses the feed's createdAt,
        // platform and edited flag.
        setTimeText(itemView.findViewById<TextView>(R.id.feed_time), feed, null)

        // Restricted project feeds show the networkUser badge and give the reaction, action,
        // comment and container areas highlight backgrounds. Other feeds hide the badge and reset
        // all four areas to translucent_100, so a recycled row loses any earlier highlight.
        if (isRestrictedProjectFeed(feed)) {
            itemView.findViewById<CardView>(R.id.networkUser).show()
            itemView
                .findViewById<RelativeLayout>(R.id.feed_status_reaction_layout)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.feed_color_highlight
                    )
                )
            itemView
                .findViewById<RelativeLayout>(R.id.feed_action_layout)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.feed_color_highlight
                    )
                )
            itemView
                .findViewById<LinearLayout>(R.id.comment_view_layout)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.feed_comment_color_highlight
                    )
                )
            itemView.findViewById<View>(R.id.feedContainer)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.feed_comment_color_highlight))

        } else {
            itemView.findViewById<CardView>(R.id.networkUser).hide()
            itemView
                .findViewById<RelativeLayout>(R.id.feed_status_reaction_layout)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.translucent_100
                    )
                )
            itemView
                .findViewById<RelativeLayout>(R.id.feed_action_layout)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.translucent_100
                    )
                )
            itemView
                .findViewById<LinearLayout>(R.id.comment_view_layout)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.translucent_100
                    )
                )
            itemView.findViewById<View>(R.id.feedContainer)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.translucent_100))

        }

        // Reaction summary strip. It is made visible first, and each category branch then hides
        // parts of it. Categories 3 and 6 keep the divider but never show reaction icons. Category
        // 22 hides the whole strip. Category 4 and acknowledged feeds hide icons and divider, and
        // also the strip itself when likeCount is 0.
        val feedStatusReactionLayout = itemView.findViewById<RelativeLayout>(R.id.feed_status_reaction_layout)
        val category = feed.intCategory
        feedStatusReactionLayout.show()
        if (category == 3 || category == 6) {
            feedStatusReactionLayout.findViewById<View>(R.id.feed_reaction_layout).setVisibility(View.GONE)
            feedStatusReactionLayout.findViewById<View>(R.id.divider_feed_reaction)
                .setVisibility(View.VISIBLE)

        } else if (category == 22) {
            feedStatusReactionLayout.setVisibility(View.GONE)

        } else if (category == 4 || feed.isAcked) {
            if (feed.likeCount == 0) {
                feedStatusReactionLayout.setVisibility(View.GONE)
            }
            feedStatusReactionLayout.findViewById<View>(R.id.feed_reaction_layout).setVisibility(View.GONE)
            feedStatusReactionLayout.findViewById<View>(R.id.divider_feed_reaction)
                .setVisibility(View.GONE)

        } else if (feed.likeCount != 0 || feed.superlikeCount != 0 || feed.hahaCount != 0 || feed.yayCount != 0 || feed.wowCount != 0 || feed.sadCount != 0) {
            // Reset before the first setReactionCount call. The first non-zero count, in the fixed
            // order like, superlike, haha, wow, yay, sad, gets margin 0. Example: like 0, haha 2,
            // sad 1 gives like hidden, haha at margin 0 and sad at margin -20.
            reactionMarginApplied = false

            feedStatusReactionLayout.findViewById<View>(R.id.feed_reaction_layout).setVisibility(View.VISIBLE)
            feedStatusReactionLayout.findViewById<View>(R.id.divider_feed_reaction)
                .setVisibility(View.VISIBLE)

            setReactionCount(
                feed.likeCount,
                feedStatusReactionLayout.findViewById(R.id.reaction_like_img),
                feed
            )
            setReactionCount(
                feed.superlikeCount,
                feedStatusReactionLayout.findViewById(R.id.reaction_superlike_img),
                feed
            )
            setReactionCount(
                feed.hahaCount,
                feedStatusReactionLayout.findViewById(R.id.reaction_haha_img),
                feed
            )
            setReactionCount(
                feed.wowCount,
                feedStatusReactionLayout.findViewById(R.id.reaction_wow_img),
                feed
            )
            setReactionCount(
                feed.yayCount,
                feedStatusReactionLayout.findViewById(R.id.reaction_yay_img),
                feed
            )
            setReactionCount(
                feed.sadCount,
                feedStatusReactionLayout.findViewById(R.id.reaction_sad_img),
                feed
            )
            // Sum of all six counts, formatted by formatTotalCount. The text view carries the feed
            // as its tag so that the shared click listener can identify the feed.
            var totalCount =
                (feed.likeCount + feed.superlikeCount + feed.sadCount + feed.wowCount + feed.yayCount + feed.hahaCount)

            feedStatusReactionLayout
                .findViewById<TextView>(R.id.reaction_count_total)
                .also {
                    it.setTag(feed)
                    it.setOnClickListener(clickListener)
                    it.text = Utility.formatTotalCount(totalCount)
                }
        } else {
            // No reactions: icons and divider are hidden. The strip itself stays only when there
            // are comments, and for categories 19 and 20 only when the feed is a test quiz.
            feedStatusReactionLayout.findViewById<View>(R.id.feed_reaction_layout).setVisibility(View.GONE)
            feedStatusReactionLayout.findViewById<View>(R.id.divider_feed_reaction)
                .setVisibility(View.GONE)
            if (feed.commentCount == 0) {
                feedStatusReactionLayout.setVisibility(View.GONE)
            } else if (category == 19 || category == 20) {
                if (!Utility.isTestQuiz(feed)) {
                    feedStatusReactionLayout.setVisibility(View.GONE)
                }
            }
        }

        // Runs after all the branches above. Whenever comments exist it shows the divider again,
        // overriding a GONE set by category 4, acknowledged or no-reaction feeds. For categories
        // 19 and 20 only test quizzes get the divider.
        if (feed.commentCount != 0) {
            if (category == 19 || category == 20) {
                if (Utility.isTestQuiz(feed)) {
                    feedStatusReactionLayout.findViewById<View>(R.id.divider_feed_reaction)
                        .setVisibility(View.VISIBLE)
                }
            } else {
                feedStatusReactionLayout.findViewById<View>(R.id.divider_feed_reaction)
                    .setVisibility(View.VISIBLE)
            }
        }

        // The like, comment and comment-count controls each apply their own category and guest
        // rules; see the methods below.
        setLikeTextView(
            itemView.findViewById(R.id.like_layout),
            itemView.findViewById<TextAwesome>(R.id.like_txt),
            feed,
            position
        )
        setCommentTextView(itemView.findViewById(R.id.comment_layout), feed, position)

        setCommentImageAndCount(
            itemView.findViewById(R.id.comment_count_layout),
            itemView.findViewById<EllipsizeTextView>(R.id.comment_txt_count),
            itemView.findViewById(R.id.comments_img),
            feed
        )

        // Watch button. It carries the position tag, is rotated 45 degrees with the theme colour
        // when watched, and is rotated back to 0 with black text otherwise.
        val pinItBtn =
            itemView.findViewById<LinearLayout>(R.id.pin_it_btn_parent_layout)
                .findViewById<TextAwesome>(R.id.pin_it_btn_parent)
        pinItBtn.tag = position

        if (feed.isWatched) {
            pinItBtn.setRotation(45f)
            MAThemeUtil.setTextViewThemeColor(pinItBtn)
        } else {
            pinItBtn.setRotation(0f)
            pinItBtn.setTextColor(ContextCompat.getColor(context, R.color.black_dark))
        }
        pinItBtn.setOnClickListener(clickListener)
        PressEffectHelper.attach(pinItBtn)

        // The feed-level GIF uses only the first URL in gifList; see bindGif.
        val gifImg = itemView.findViewById<SimpleDraweeView>(R.id.gifImage)
        val gifLayout = itemView.findViewById<RelativeLayout>(R.id.gif_layout)
        bindGif(gifImg, gifLayout, feed.gifList)

        // Feed attachments: the comment argument is null, so the feed's own list and the category
        // 8 rule apply.
        itemView.findViewById<RelativeLayout>(R.id.attachments_layout)
            .also { bindAttachments(it, feed, null) }

        val layout = itemView.findViewById<ChipGroup>(R.id.hashtags_layout)

        // Hashtag chips are shown only when isHashTag is set; KUtility fills the ChipGroup from
        // feed.hashTags. Otherwise the group is GONE, so chips from a recycled row are not shown.
        if (feed.isHashTag) {
            layout.show()
            val hastags: ArrayList<HashtagModel> = feed.hashTags
            KUtility.updateTagsToLayout(layout, context, hastags, false)
        } else {
            layout.visibility = View.GONE
        }

        // A link preview is built from the full message only when the feed has neither attachments
        // nor GIFs; otherwise the preview view is hidden.
        if (feed.attachments.isEmpty() && feed.gifList.isEmpty()) {
            KUtility.showLinkPreview(feed.fullFeedMessage,
                itemView.findViewById<LinearLayout>(R.id.linkPreview)
            )
        } else {
            itemView.findViewById<LinearLayout>(R.id.linkPreview).hide()
        }

        val comments = feed.comments
        // A comment preview needs both the view-property flag and at least one loaded comment.
        // This condition also guarantees that a comment is chosen below.
        val showCommentView = feed.viewProperty.showCommentView && comments != null && comments.isNotEmpty()
        if (showCommentView) {
            val commentView = itemView.findViewById<LinearLayout>(R.id.comment_view_layout)
            commentView.show()
            var commentNode: Comment? = null
            if (feed.comments.size != 0) {
                // Choosing the preview comment. Category 14 keeps the first comment if it is the
                // accepted answer. Otherwise, and for all other categories, the last comment is
                // used unless commentsOrder is NTO (ignoring case), in which case the first is
                // used. Example: three comments, order not NTO, first not accepted: the result is
                // comments[2].
                if (category == 14) {
                    commentNode = feed.comments.get(0)
                    if (!commentNode.isAcceptedAnswer) {
                        if (!Engage.commentsOrder.equals("NTO", ignoreCase = true)) {
                            commentNode =
                                (feed.comments.get(feed.comments.size - 1) as Comment)
                        } else {
                            commentNode = feed.comments.get(0)
                        }
                    }
                } else {
                    if (!Engage.commentsOrder.equals("NTO", ignoreCase = true)) {
                        commentNode = (feed.comments.get(feed.comments.size - 1) as Comment)
                    } else {
                        commentNode = feed.comments.get(0)
                    }
                }
            }

            // If the chosen comment has replies, the preview shows its last reply instead.
            if (commentNode != null && commentNode.childCommentList != null && commentNode.childCommentList!!.size > 0) commentNode =
                (commentNode.childCommentList.get(commentNode.childCommentList.size - 1) as Comment)

            setFeedCommentTitleText(
                itemView.findViewById<View>(R.id.commentTitle) as TextView,
                if (commentNode != null) commentNode.titleForFeed else ""
            )
            setTimeText(itemView.findViewById<View>(R.id.commentTime) as TextView, feed, commentNode)
            // Non-null here because showCommentView required a non-empty list and every branch
            // above picks one of its elements.
            val comment = commentNode!!

            val feedCommentText = itemView.findViewById<TextView>(R.id.feed_comment_txt)
            val webLayout: LinearLayout =
                itemView.findViewById<LinearLayout>(R.id.integration_comment_layout)
            val webLoadingIndicator = itemView.findViewById<ProgressBar>(R.id.web_feed_loading_indicator)
            val feedWebView = itemView.findViewById<CustomWebView>(R.id.feed_web_view)
            feedCommentText.show()
            feedCommentText.setMaxLines(comment.viewProperty.maxLineCountToShow)
            // The comment body depends on the content type. HTML loads msgContentUrl in the web
            // view and shows a spinner. RICH renders the decoded HTML into the text view. Anything
            // else shows integration key/value rows when extraPropertiesMap has entries, and
            // otherwise the plain message or its translation.
            if (comment.msgContentType == "HTML") {
                webLayout.hide()
                webLoadingIndicator.show()
                feedWebView.hide()
                feedCommentText.visibility = View.GONE
                feedWebView.loadUrl(comment.msgContentUrl)
                // The load listener is given the spinner and the web view so it can switch between
                // them once loading reports back.
                feedWebView.setFeedWebListener(
                    FeedWebLoadListener(
                        webLoadingIndicator,
                        feedWebView
                    )
                )
            } else if (comment.msgContentType == "RICH") {
                webLayout.hide()
                webLoadingIndicator.hide()
                feedWebView.hide()
                feedCommentText.show()
                feedCommentText.setText(
                    KUtility.fromHtml(
                        Utility.decodeTags(comment.fullMessage)
                    )
                )
                // RICH comment links are not made clickable, whereas setFeedCommentText on the
                // plain path turns link clicks on.
                feedCommentText.setLinksClickable(false)
            } else {
                webLoadingIndicator.hide()
                feedWebView.hide()

                if (comment.extraPropertiesMap != null && !comment.extraPropertiesMap!!.isEmpty()) {
                    feedCommentText.hide()
                    webLayout.show()
                    // fromComment true selects the comment-specific HTML handling in
                    // setDataForIntegrationItem.
                    setDataForIntegrationItem(comment.extraPropertiesMap!!, webLayout, true)
                } else {
                    webLayout.hide()
                    feedCommentText.show()
                    var feedMsg = comment.fullMessage
                    // Translated text replaces the original only while the translated state is on
                    // and a non-empty translation is stored; otherwise fullMessage is kept.
                    if (comment.isShowingTranslatedlText) {
                        if (comment.commentTranslatedText != null && comment.commentTranslatedText!!.length > 0) {
                            feedMsg = comment.commentTranslatedText
                        } else {
                            feedMsg = comment.fullMessage
                        }
                    }
                    setFeedCommentText(feedCommentText, feedMsg)
                    // Category 16 with a subCategory other than R (ignoring case) also fills
                    // feed_txt with the feed header message, parsed by the ARE Html parser and
                    // linkified. The ?. skips layouts that have no such view.
                    if (feed.intCategory == 16 && feed.subCategory != null && !feed.subCategory.equals("R", ignoreCase = true)) {
                        itemView.findViewById<TextView>(R.id.feed_txt)?.also {
                            it.show()
                            Html.sContext = context
                            it.text = Html.noTrailingwhiteLines(
                                Utility.linkifyHtml(
                                    Html.fromHtml(
                                        Utility.decodeTags(feed.feedHeaderMessage),
                                        1,
                                        null,
                                        AreTagHandler()
                                    ), 15
                                )
                            )
                        }
                    }
                }
            }

            val commentAttachmentLayout =
                itemView.findViewById<RelativeLayout>(R.id.commentAttachmentLayout)

            // Comment attachments: bindAttachments counts the comment's list here, not the feed's.
            bindAttachments(commentAttachmentLayout, feed, comment)

            bindProfileImage(
                feed,
                comment,
                commentView.findViewById(R.id.profile_img) as SimpleDraweeView
            )

            // Runs after the body text is set, because truncation measures the TextView's current
            // layout and text.
            setContinueReading(feedCommentText, comment, feed)

            val gifCommentImg = itemView.findViewById<SimpleDraweeView>(R.id.gifImageComment)
            val gifCommentLayout = itemView.findViewById<RelativeLayout>(R.id.gif_layout_Comment)
            bindGif(gifCommentImg, gifCommentLayout, comment.gifList)

            val transLayout = itemView.findViewById<LinearLayout>(R.id.comment_translation_layout)
            // The translation row appears only for comments flagged showTranslatedText. Its
            // progress spinner is always reset to GONE here, which is how a finished or failed
            // translation request hides the spinner after notifyItemChanged. The label shows the
            // opposite of the current state.
            if (comment.showTranslatedText) {
                transLayout.show()
                transLayout.findViewById<View>(R.id.comment_translation_action_progress)
                    .setVisibility(View.GONE)

                if (comment.isShowingTranslatedlText) {
                    transLayout.findViewById<TextView>(R.id.comment_translation_txt)
                        .setText(R.string.str_see_original)
                } else {
                    transLayout.findViewById<TextView>(R.id.comment_translation_txt)
                        .setText(R.string.str_see_translation)
                }
                // The click passes this holder and the bind-time position, so the async result
                // refreshes this row.
                transLayout.setOnClickListener { toggleCommentTranslation(comment, this, position, transLayout, it) }

            } else {
                transLayout.visibility = View.GONE
            }

            val strComment = comment.fullMessage
            // The comment link preview follows the feed's rule: no attachments, no GIFs, and
            // additionally a non-null message.
            if (comment.attachments.isEmpty() && comment.gifList.isEmpty() && strComment != null) {
                KUtility.showLinkPreview(
                    strComment,
                    itemView.findViewById<LinearLayout>(R.id.commentLinkPreview)
                )
            } else {
                itemView.findViewById<LinearLayout>(R.id.commentLinkPreview).hide()
            }

            // Restricted project feeds return here, keeping the highlight colours set earlier. The
            // remaining lines set card colours for rows that show a comment preview.
            if (isRestrictedProjectFeed(feed)) return
            itemView.findViewById<CardView>(R.id.feed_layout)
                .setCardBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.chat_system_msg_bg_color
                    )
                )
            itemView.findViewById<LinearLayout>(R.id.comment_view_layout)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.chat_system_msg_bg_color
                    )
                )
            itemView.findViewById<RelativeLayout>(R.id.feed_action_layout)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.cardWhite))
            itemView.findViewById<RelativeLayout>(R.id.feed_status_reaction_layout)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.cardWhite))

        } else {
            // No comment preview: the comment area is hidden. As above, restricted project feeds
            // keep their highlight colours and skip the card colours below.
            itemView.findViewById<LinearLayout>(R.id.comment_view_layout).hide()
            if (isRestrictedProjectFeed(feed)) return
            itemView
                .findViewById<CardView>(R.id.feed_layout)
                .setCardBackgroundColor(ContextCompat.getColor(context, R.color.cardWhite))
            itemView
                .findViewById<RelativeLayout>(R.id.feed_action_layout)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.chat_system_msg_bg_color))
            itemView
                .findViewById<LinearLayout>(R.id.comment_view_layout)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.chat_system_msg_bg_color
                    )
                )
            itemView.findViewById<RelativeLayout>(R.id.feed_status_reaction_layout)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.chat_system_msg_bg_color
                    )
                )
        }
    }

    /**
     * Strips anchor tags from a title, but only when it contains senderId/, recipientId/ or
     * projectId/. The link text between the tags is kept. Each pass cuts out the first opening tag
     * from "<a href" up to the next ">", removes every other copy of that exact tag and every
     * "</a>", then searches again. Example: "<a href=\"u/senderId/5\">Ann</a> posted" becomes "Ann
     * posted".
     */
    fun removeLinksFromTitle(title: String): String {
        var result = title
        val isContainInternal = result.contains("senderId/") || result.contains("recipientId/") || result.contains("projectId/")
        if (isContainInternal) {
            var aOpenTagPosition = result.indexOf("<a href")
            while (aOpenTagPosition != -1) {
                val aCloseTagPosition = result.indexOf(">", aOpenTagPosition) + 1
                try {
                    val aOpenAndCloseTag = result.substring(aOpenTagPosition, aCloseTagPosition)
                    var tempTitle = result.replace(aOpenAndCloseTag, "")
                    tempTitle = tempTitle.replace("</a>", "")
                    result = tempTitle
                    aOpenTagPosition = result.indexOf("<a href")
                } catch (e: Exception) {
                    break
                }
            }
        }
        return result
    }

    /**
     * Fills the comment-count row. The row is hidden for category 22, and for categories 19 and 20
     * unless the feed is a test quiz. Category 6 shows the user's vote text instead of a count.
     * Other categories show "N" plus the one-comment or comments string, or for category 14 the
     * response or responses string.
     */
    fun setCommentImageAndCount(
        rlCommentView: LinearLayout,
        tvCommentCount: TextView,
        completeCommentImage: ImageView,
        activeObject: Any
    ) {
        var feed = activeObject as Feed

        val category = feed.intCategory

        if (category == 22 ||
            (category == 19 || category == 20) &&
            !Utility.isTestQuiz(feed)) {
            rlCommentView.visibility = View.GONE
            return
        }

        // Reset the recycled text before the count is worked out.
        tvCommentCount.setText(0.toString())
        var commentCount = feed.commentCount

        // A commentCount of 0 falls back to the loaded list. A single comment counts only if its
        // id is non-negative; any other list size is used as is. Example: count 0 and one comment
        // with id -1 keeps the count at 0 and hides the row for non-6 categories.
        if (commentCount == 0) {
            if (feed.comments.size == 1) {
                if (feed.comments.get(0).id.toLong() >= 0) {
                    commentCount = feed.comments.size
                }
            } else {
                commentCount = feed.comments.size
            }
        }

        val yourVote: CharSequence? = feed.yourVote
        val yourVoteLabel = " " + context.getString(R.string.your_vote_txt)
        var showVote = false
        // Category 6 shows the row even with no comments, with the comment icon hidden and the
        // vote text shown instead.
        if (commentCount <= 0) {
            if (category != 6) {
                rlCommentView.visibility = View.GONE
            } else {
                rlCommentView.show()
                completeCommentImage.visibility = View.GONE
                showVote = true
            }
        } else {
            rlCommentView.show()
            if (category == 6) {
                completeCommentImage.visibility = View.GONE
                showVote = true
            } else {
                completeCommentImage.show()
                var commmentCount: String
                // Singular only when the count is exactly 1. Example: 3 in category 14 gives "3 "
                // plus the responses string.
                if (category == 14) {
                    commmentCount =
                        (commentCount.toString() + " " + if (commentCount == 1) context.getString(
                            R.string.str_response
                        ) else context.getString(R.string.str_responses))
                } else {
                    commmentCount =
                        (commentCount.toString() + " " + if (commentCount == 1) context.getString(
                            R.string.one_comment_str
                        ) else context.getString(R.string.comments_str))
                }
                tvCommentCount.setText(commmentCount)
                tvCommentCount.show()
                tvCommentCount.isClickable = false
            }
        }

        if (showVote) {
            // The vote text is built as HTML: a grey "your vote" label followed by UiUtility's
            // vote label, or by the not-voted string when yourVote is null or empty.
            var voteString =
                "<font color='" + Constants.COLOR_GREY + "'>" + yourVoteLabel + "</font> "
            if (yourVote != null && yourVote.length > 0) {
                voteString += UiUtility.getVoteLabel(feed, false)
            } else {
                voteString += context.getString(R.string.not_voted_txt)
            }
            tvCommentCount.setText(KUtility.fromHtml(voteString))
            tvCommentCount.show()
        }

        var onClickListener: View.OnClickListener? = null
        // The click is wired only outside category 6. Guests get it only when the feed has no
        // convId, or when its project is cached and not read-only for guests. Otherwise the
        // listener is cleared, which stops taps from a recycled row reaching this feed.
        if (category != 6) {
            PressEffectHelper.attach(rlCommentView)
            rlCommentView.setTag(feed)

            if (Engage.isGuestUser) {
                val convId = feed.convId
                if (convId == null || (MATeamsCache.getProject(convId) != null && !MATeamsCache.getProject(
                        convId
                    ).isReadOnlyAccessForGuest)
                ) {
                    onClickListener = clickListener
                }
            } else {
                onClickListener = clickListener
            }
            rlCommentView.setOnClickListener(onClickListener)
            rlCommentView.setTag(feed)
        } else {
            // Category 6 removes the press effect and clears the listener, since onClickListener
            // is still null at this point.
            PressEffectHelper.remove(rlCommentView)
            rlCommentView.setOnClickListener(onClickListener)
        }
    }

    /**
     * The comment button is INVISIBLE, keeping its space, for category 6 or when comments are
     * disabled. Otherwise it carries the feed as its default tag and the position under the
     * comment_txt key, and the same guest rule as the comment-count row decides whether the click
     * listener is set.
     */
    fun setCommentTextView(tvEdit: LinearLayout, activeObject: Any, pos: Int) {
        val feed = activeObject as Feed
        if (feed.intCategory == 6 || !feed.areCommentsEnabled) {
            tvEdit.setVisibility(View.INVISIBLE)
        } else {
            tvEdit.show()
            tvEdit.setTag(feed)
            tvEdit.setTag(R.id.comment_txt, pos)
            PressEffectHelper.attach(tvEdit)

            if (Engage.isGuestUser) {
                val convId = feed.convId
                if (convId != null && (MATeamsCache.getProject(convId) == null || MATeamsCache.getProject(
                        convId
                    ).isReadOnlyAccessForGuest)
                ) {
                    tvEdit.setOnClickListener(null)
                } else {
                    tvEdit.setOnClickListener(clickListener)
                }
            } else tvEdit.setOnClickListener(clickListener)
        }
    }

    /**
     * Truncates the comment body (when comment is non-null) or the feed body to a line limit,
     * appends the continue-reading suffix, then linkifies. If the TextView has no layout yet, the
     * work is posted to run after layout and this call returns at once; the posted apply function
     * then does its own linkify.
     */
    fun setContinueReading(feedsText: TextView, comment: Comment?, feed: Feed) {
        // Holds the TextView for the posted runnable. It is filled only when the view's position
        // tag is 0, and the apply functions read it only when position is 0.
        val tempView = Ref.ObjectRef<TextView?>()

        // The tag is set first so that the 0 check below reads this bind's position.
        feedsText.setTag(position)

        val layout = feedsText.getLayout()

        val isContainsHashTag: Boolean

        if (comment != null) {
            if (null == layout) {
                if (feedsText.getTag() as Int == 0) tempView.element = feedsText
                feedsText.post(object : Runnable {
                    override fun run() {
                        applyCommentContinueReading(tempView, feedsText, comment)
                    }
                })
                return
            }

            feedsText.setMaxLines(comment.viewProperty.maxLineCountToShow)
            var lineCount = comment.viewProperty.maxLineCountToShow
            // The cut point is the end of the last allowed line. With a limit of 4, lineCount
            // becomes 3, and getLineEnd(3) gives the character offset where the fourth line ends.
            if (layout.lineCount >= lineCount) {

                --lineCount
                val lineEndIndex = layout.getLineEnd(lineCount)

                val text = feedsText.getText().toString()

                val textLength = text.length

                val addContinueReading =
                    comment.fullMessage.length > lineEndIndex
                if (addContinueReading) {
                    var currentText: String = ""
                    if (lineEndIndex > textLength
                    ) currentText =
                        comment.fullMessage.substring(0, lineEndIndex - 20)
                    else currentText = comment.fullMessage.substring(0, lineEndIndex)
                    // The text is rebuilt from HTML with the suffix and set as SPANNABLE, so that
                    // linkifyAndStyleText can cast it to Spannable and bold the suffix.
                    feedsText.setText(
                        KUtility.fromHtml("$currentText $continueReadingText"),
                        TextView.BufferType.SPANNABLE
                    )
                    feedsText.setLinksClickable(false)
                }
            }
            isContainsHashTag = comment.isContainsHashTag
        } else {
            if (null == layout) {
                if (feedsText.getTag() as Int == 0) tempView.element = feedsText
                feedsText.post(object : Runnable {
                    override fun run() {
                        applyFeedContinueReading(tempView, feedsText, feed)
                    }
                })
                return
            }
            // The feed-body limit is the view-property count when the feed has no comments, and a
            // fixed 5 lines otherwise, so rows that show a comment preview stay shorter.
            var tempCount = feed.viewProperty.maxLineCountToShow
            if (feed.comments.isEmpty()) {
                feedsText.setMaxLines(feed.viewProperty.maxLineCountToShow)
            } else {
                tempCount = 5
                feedsText.setMaxLines(tempCount)
            }
            if (layout.lineCount >= tempCount) {
                tempCount--
                val lineEndIndex = layout.getLineEnd(tempCount)

                val text = feedsText.getText().toString()

                val textLength = text.length

                val addContinueReading =
                    feed.fullFeedMessage.length > lineEndIndex
                if (addContinueReading) {
                    var feedMsg: String = ""
                    if (lineEndIndex > textLength) feedMsg = feed.fullFeedMessage.substring(
                        0, lineEndIndex - 20
                    )
                    else feedMsg = feed.fullFeedMessage.substring(0, lineEndIndex)
                    feedsText.setText(
                        KUtility.fromHtml("$feedMsg $continueReadingText"),
                        TextView.BufferType.SPANNABLE
                    )
                    feedsText.setLinksClickable(false)
                }
            }
            isContainsHashTag = feed.isHashTag
        }

        // Linkify runs whether or not the text was truncated, using the hashtag flag of the
        // comment or of the feed.
        linkifyAndStyleText(feedsText, isContainsHashTag)
    }

    /**
     * Posted counterpart of the feed branch of setContinueReading, run once the TextView has been
     * laid out. At position 0 it uses the view kept in tempView. If the layout is still null, only
     * the line limit and linkify are applied.
     */
    private fun applyFeedContinueReading(
        tempView: Ref.ObjectRef<TextView?>,
        feedsText: TextView,
        feed: Feed
    ) {
        val feedText: TextView? = if (position == 0) tempView.element else feedsText
        val layout = feedText!!.getLayout()

        var tempCount = feed.viewProperty.maxLineCountToShow
        if (feed.comments.isEmpty()) {
            feedText!!.setMaxLines(feed.viewProperty.maxLineCountToShow)
        } else {
            tempCount = 5
            feedText!!.setMaxLines(tempCount)
        }

        if (layout != null && layout.lineCount >= tempCount) {
            tempCount--
            val lineEndIndex = layout.getLineEnd(tempCount)

            val text = feedText!!.getText().toString()

            val textLength = text.length

            val addContinueReading =
                feed.fullFeedMessage.length > lineEndIndex
            if (addContinueReading) {
                var feedMsg: String = ""
                if (lineEndIndex > textLength) feedMsg = feed.fullFeedMessage.substring(
                    0, lineEndIndex - 20
                )
                else feedMsg = feed.fullFeedMessage.substring(0, lineEndIndex)
                feedText!!.setText(
                    KUtility.fromHtml("$feedMsg $continueReadingText"),
                    TextView.BufferType.SPANNABLE
                )
                feedText!!.setLinksClickable(false)
            }
        }
        linkifyAndStyleText(feedText, feed.isHashTag)
    }

    /**
     * Replaces the layout's children with one inflated key/value row per map entry. Keys and
     * values are limited to two lines with an end ellipsis, and values are HTML-rendered,
     * linkified and made tappable through LinkMovementMethod. For comments on API levels below N,
     * the ARE Html parser with AreTagHandler is used instead of KUtility.fromHtml.
     */
    @SuppressLint("InflateParams")
    fun setDataForIntegrationItem(
        propertiesMap: HashMap<String, String>,
        integrationLayout: LinearLayout,
        fromComment: Boolean
    ) {
        // Cleared first so that a recycled layout does not keep rows from an earlier bind.
        integrationLayout.removeAllViews()
        var index = 0
        for (entry in propertiesMap.entries) {
            // Row ids run 1, 2, 3 in map iteration order. A HashMap gives no fixed order, so rows
            // may not appear in insertion order.
            index++
            val item: View =
                LayoutInflater.from(context).inflate(R.layout.integration_feed_item, null)
            (item.findViewById<View>(R.id.int_feed_key) as TextView).maxLines = 2
            (item.findViewById<View>(R.id.int_feed_key) as TextView).ellipsize = TextUtils.TruncateAt.END
            (item.findViewById<View>(R.id.int_feed_key) as TextView).text =
                KUtility.fromHtml(entry.key.toString())
            (item.findViewById<View>(R.id.int_feed_value) as TextView).maxLines = 2
            (item.findViewById<View>(R.id.int_feed_value) as TextView).ellipsize = TextUtils.TruncateAt.END
            val valueText: CharSequence
            if (fromComment) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Html.sContext = context
                    valueText = Html.noTrailingwhiteLines(
                        Utility.linkifyHtml(
                            Html.fromHtml(
                                Utility.decodeTags(entry.value.toString()),
                                1,
                                null,
                                AreTagHandler()
                            ), 15
                        )
                    )
                } else {
                    valueText = Utility.linkifyHtml(
                        KUtility.fromHtml(entry.value.toString()),
                        15
                    )
                }
            } else valueText =
                Utility.linkifyHtml(
                    KUtility.fromHtml(entry.value.toString()),
                    15
                )
            (item.findViewById<View>(R.id.int_feed_value) as TextView).setText(
                valueText
            )
            (item.findViewById<View>(R.id.int_feed_value) as TextView).setMovementMethod(
                LinkMovementMethod.getInstance()
            )
            item.setId(index)
            // KUtility.handTrackerMention receives the entry and the value view after the text and
            // movement method are set on it.
            KUtility.handTrackerMention(entry, (item.findViewById<View>(R.id.int_feed_value) as TextView), context)
            integrationLayout.addView(item)
        }
    }

    /**
     * Feed-level version of the comment translation row in onBind. The row is visible only when
     * showTranslatedText is set, its progress spinner is hidden, and the label reads see-original
     * while translated text is shown and see-translation otherwise. Taps go to
     * CategoryFeedClickListener with this holder, pos and the layout.
     */
    fun setTranslationLayout(feed: Feed, transLayout: LinearLayout, pos: Int) {
        if (feed.showTranslatedText) {
            transLayout.setVisibility(View.VISIBLE)
            transLayout.findViewById<View>(R.id.translation_action_progress)
                .setVisibility(View.GONE)

            if (feed.isShowingTranslatedlText) {
                transLayout.findViewById<TextView>(R.id.translation_txt)
                    .setText(R.string.str_see_original)

            } else {
                transLayout.findViewById<TextView>(R.id.translation_txt)
                    .setText(R.string.str_see_translation)

            }
            transLayout.setOnClickListener(CategoryFeedClickListener(feed, this, pos, transLayout, 1))
        } else {
            transLayout.setVisibility(View.GONE)
        }
    }


    /**
     * When linkifyTextView returns true and the text ends with a space plus the continue-reading
     * string, that string is bolded from just after the space to the end. Example: text "abc" + "
     * " + suffix gives a span starting at index 4. indexOf finds the first occurrence, so an
     * earlier copy of the same words would start the span there.
     */
    private fun linkifyAndStyleText(feedsText: TextView, isContainsHashTag: Boolean) {
        if (Utility.linkifyTextView(feedsText, context, false, true, isContainsHashTag)) {
            val text = feedsText.getText().toString()
            if (text.endsWith(" " + context.resources.getString(R.string.str_continue_reading))) {
                (feedsText.getText() as Spannable).setSpan(
                    StyleSpan(Typeface.BOLD),
                    text.indexOf(
                        " " + context.resources.getString(R.string.str_continue_reading)
                    ) + 1,
                    (feedsText.getText() as Spannable).length,
                    0
                )
            }
        }
    }

    /**
     * Plain-path comment body: the HTML is converted by KUtility.fromHtml and links stay
     * clickable. setContinueReading may later replace this text with a truncated version.
     */
    fun setFeedCommentText(feedCommentText: TextView, strComment: String) {
        val message = KUtility.fromHtml(strComment)
        feedCommentText.text = message
        feedCommentText.setLinksClickable(true)
    }

    /**
     * Posted counterpart of the comment branch of setContinueReading. The limit is
     * maxLineCountToShow, and the cut comes at getLineEnd(limit - 1), with the same 20-character
     * adjustment when the offset is past the displayed length. Linkify always runs at the end,
     * even when the layout is still null.
     */
    private fun applyCommentContinueReading(
        tempView: Ref.ObjectRef<TextView?>,
        feedsText: TextView?,
        comment: Comment
    ) {
        val feedsText: TextView? = if (position == 0) tempView.element else feedsText
        val layout: Layout? = feedsText!!.getLayout()
        val lineCount = comment.viewProperty.maxLineCountToShow
        feedsText!!.setMaxLines(lineCount)

        if (null != layout && layout.lineCount >= lineCount) {
            val lineEndIndex = layout.getLineEnd(lineCount - 1)
            val text = feedsText!!.getText().toString()
            val textLength = text.length
            val addContinueReading =
                comment.fullMessage.length > lineEndIndex
            if (addContinueReading) {
                var currentText: String = ""
                if (lineEndIndex > textLength
                ) currentText = comment.fullMessage.substring(0, lineEndIndex - 20)
                else currentText = comment.fullMessage.substring(0, lineEndIndex)
                feedsText!!.setText(
                    KUtility.fromHtml(
                        "$currentText $continueReadingText"
                    ), TextView.BufferType.SPANNABLE
                )
                feedsText!!.setLinksClickable(false)
            }
        }
        linkifyAndStyleText(feedsText!!, comment.isContainsHashTag)
    }

    /**
     * Sets the title with underlines removed. LinkMovementMethod makes its link spans respond to
     * taps, which onBind then turns off again for the header title.
     */
    fun setFeedCommentTitleText(feedCommentTitle: TextView, title: String) {
        feedCommentTitle.setText(UiUtility.removeUnderlines(title))
        feedCommentTitle.setLinksClickable(true)
        feedCommentTitle.setMovementMethod(LinkMovementMethod.getInstance())
    }

    /**
     * Guests on a feed with a convId lose both tap and long press when the project is not cached
     * or is read-only for guests. Everyone else gets the shared tap listener and the holder's
     * long-click listener. The feed tag is set before the early return, so it is present either
     * way.
     */
    fun setLikeAndAddReactionListener(likeLayout: LinearLayout, feed: Feed) {
        likeLayout.setTag(feed)
        if (Engage.isGuestUser) {
            val convId = feed.convId
            if (convId != null && (MATeamsCache.getProject(convId) == null || MATeamsCache.getProject(
                    convId
                ).isReadOnlyAccessForGuest)
            ) {
                likeLayout.setOnClickListener(null)
                likeLayout.setOnLongClickListener(null)
                return
            }
        }
        likeLayout.setOnClickListener(clickListener)
        likeLayout.setOnLongClickListener(longClickListener)
    }

    // set text for Like view which will either contain Like or Liked
    fun setLikeTextView(likeLayout: LinearLayout, tvLike: TextView, activeObject: Any, pos: Int) {
        val feed = activeObject as Feed
        val category = feed.intCategory
        // The position is stored under the like_txt key on the icon view, separately from the
        // layout's feed tag.
        tvLike.setTag(R.id.like_txt, pos)
        // Category 6 shows the poll icon only when there are comments and the user has not voted
        // yet; otherwise the layout is GONE and the method returns.
        if (category == 6) {
            if (feed.commentCount == 0) {
                likeLayout.visibility = View.GONE
                return
            }
            val yourVote: CharSequence? = feed.yourVote
            if (yourVote != null && yourVote.length > 0) {
                likeLayout.visibility = View.GONE
                return
            }
            likeLayout.show()
            likeLayout.tag = feed
            tvLike.text = context.getString(R.string.far_fa_poll_people)
            tvLike.setTextColor(ContextCompat.getColor(context, R.color.black_dark))
            likeLayout.setOnClickListener(clickListener)
        } else if (category == 3) {
            likeLayout.visibility = View.GONE
            return
        } else if (category == 22) {
            // Category 22 uses INVISIBLE rather than GONE, so the like slot keeps its space in the
            // action bar.
            likeLayout.setVisibility(View.INVISIBLE)
            return
        } else if (category == 4 || feed.isAcked) {
            // Category 4 and acknowledged feeds show the user-check icon only until the feed is
            // liked, then hide the layout.
            if (feed.isLiked) {
                likeLayout.visibility = View.GONE
                return  // Don't show like option
            } else {
                likeLayout.show()
                tvLike.text = context.getString(R.string.far_fa_user_check)
                tvLike.setTextColor(ContextCompat.getColor(context, R.color.black_dark))
                setLikeAndAddReactionListener(likeLayout, feed)
            }
        } else {
            // Default case: a thumbs-up icon, tinted with the theme colour when liked and black
            // otherwise.
            likeLayout.show()
            (likeLayout.findViewById<View>(R.id.like_txt) as TextView).text =
                context.getString(R.string.far_fa_thumbs_up)
            tvLike.setTextColor(
                if (feed.isLiked
                ) MAThemeUtil.getThemeColor(context) else ContextCompat.getColor(
                    context,
                    R.color.black_dark
                )
            )
            setLikeAndAddReactionListener(likeLayout, feed)
        }

        // Reached only by branches that show the layout; each early return skips the press effect.
        PressEffectHelper.attach(likeLayout)
    }

    /**
     * Shows a reaction icon when its count is positive and tags it with the feed for the click
     * listener. The first shown icon in a bind gets margin 0 and later ones a -20 left margin,
     * using reactionMarginApplied. The layout params are changed in place and set again so that
     * the margin takes effect. Zero or negative counts hide the icon.
     */
    fun setReactionCount(count: Int, imageView: View, feed: Feed) {
        if (count > 0) {
            val layParams = imageView.layoutParams as LinearLayout.LayoutParams
            if (!reactionMarginApplied) {
                layParams.setMargins(0, 0, 0, 0)
                reactionMarginApplied = true
            } else layParams.setMargins(-20, 0, 0, 0)
            imageView.tag = feed
            imageView.show()
            imageView.setOnClickListener(clickListener)
            imageView.layoutParams = layParams
        } else {
            imageView.visibility = View.GONE
        }
    }

    /**
     * Uses the comment's createdAt and platform when a comment is given, and the feed's otherwise.
     * Example: formatted time T, platform text P and edited set give T + P + " . " + the edited
     * string. An empty platform text adds nothing.
     */
    fun setTimeText(feedTimeText: TextView, activeObject: Any, comment: Comment?) {
        val feed = activeObject as Feed
        feedTimeText.show()
        var time: Long = 0
        val platformText =
            if (comment == null) {
                time = feed.createdAt.toLong()
                Utility.getPlatform(context, feed.platform)
            } else {
                time = comment.createdAt.toLong()
                Utility.getPlatform(context, comment.platform)
            }
        var text = TimeUtility.formatTime(time)
        if (platformText.length > 0) text += platformText
        if (null == comment) {
            if (feed.isEdited) text += " . " + context.getString(R.string.str_edited)
        } else if (comment.isEdited) text += " . " + context.getString(R.string.str_edited)
        feedTimeText.text = text
    }

    fun setTitleText(titleTextView: TextView, feed: Feed, title: String) {
        // Whitespace-only titles hide the view. Feeds with platform E and feedType GRP also hide
        // it, whatever the title.
        if (!title.trim { it <= ' ' }.isEmpty()) {
            titleTextView.show()
            if (feed.platform == "E" && feed.feedType == "GRP") {
                titleTextView.visibility = View.GONE
            } else {
                setFeedCommentTitleText(titleTextView, title.trim { it <= ' ' })
            }
        } else {
            titleTextView.visibility = View.GONE
        }
    }

    /**
     * True only for feedType GRP (ignoring case) with a non-blank prjFeedVisibility other than
     * DEFAULT. Examples: GRP with visibility "X" gives true; GRP with "default" gives false; any
     * other feedType gives false.
     */
    private fun isRestrictedProjectFeed(feed: Feed): Boolean {
        return feed.feedType != null && feed.feedType.trim { it <= ' ' }.length > 0
                && feed.feedType.equals("GRP", ignoreCase = true)
                && feed.prjFeedVisibility != null && feed.prjFeedVisibility
            .trim { it <= ' ' }.length > 0 && !"DEFAULT".equals(
            feed.prjFeedVisibility, ignoreCase = true
        )
    }

    /**
     * Hides the GIF area when the list is null, empty or has an empty first URL. Otherwise it
     * loads the first URL with autoplay and a placeholder, and resizes the view from both
     * intermediate and final image info. The old controller is passed to the builder so Fresco can
     * reuse it for the recycled view.
     */
    private fun bindGif(imgView: SimpleDraweeView, gifLayout: View, gifList: ArrayList<String>?) {
        if (gifList == null || gifList.isEmpty() || gifList.get(0).isEmpty()) {
            gifLayout.visibility = View.GONE
            return
        }

        gifLayout.show()
        imgView.getHierarchy().setPlaceholderImage(R.drawable.placeholder_5)

        val controllerListener = object : BaseControllerListener<ImageInfo?>() {
            override fun onFinalImageSet(
                id: String,
                imageInfo: ImageInfo?,
                animatable: Animatable?
            ) {
                Log.i("DraweeUpdate", "Image is fully loaded!")
                updateViewSize(imgView, imageInfo)
            }

            override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {
                super.onIntermediateImageSet(id, imageInfo)
                updateViewSize(imgView, imageInfo)
            }
        }

        val drawController: AbstractDraweeController<*, *> = Fresco.newDraweeControllerBuilder()
            .setImageRequest(ImageRequest.fromUri(gifList.get(0)))
            .setOldController(imgView.getController())
            .setAutoPlayAnimations(true)
            .setControllerListener(controllerListener)
            .build()


        imgView.setController(drawController)
        // The tap listener receives this holder and the whole gifList.
        imgView.setOnClickListener(
            ListItemActionClickListener(
                this,
                gifList,
                3
            )
        )
    }

    /**
     * Shared by the feed area (comment null) and the comment-preview area. Category 8 hides the
     * feed's own attachments. Feeds that require an acknowledgement not yet given hide attachments
     * in both areas unless Utility.isServerVersion15_6 returns true.
     */
    private fun bindAttachments(attachmentsLayout: RelativeLayout, feed: Feed, comment: Comment?) {

        val attachmentsContainer: RelativeLayout = attachmentsLayout

        if (feed.intCategory == 8 && comment == null) {
            attachmentsContainer.visibility = View.GONE
            return
        }

        if (feed.isAckRequired && !feed.isAcknowledge && !Utility.isServerVersion15_6(context)) {
            attachmentsContainer.visibility = View.GONE
            return
        }

        // The count comes from the comment when it has a list, and otherwise from the feed. A
        // comment with null attachments falls back to the feed's count.
        val attachmentSize = comment?.attachments?.size ?: feed.attachments.size

        if (attachmentSize <= 0) {
            attachmentsContainer.visibility = View.GONE
        } else {
            attachmentsContainer.show()
            Utility.filterAttachments(
                attachmentsContainer,
                if (comment != null) comment else feed,
                activity,
                handler,
                if (comment != null) feed.id else feed.id,
                recyclerView
            )
        }
    }

    /**
     * The avatar uses the comment's sender when a comment is given, and the feed's sender
     * otherwise. Unknown senders are added to the colleague cache as a minimal EngageUser, so
     * later binds find them. The placeholder is a name-based drawable, built from the sender name
     * for category 18 and from the colleague otherwise. The real image loads only when the
     * colleague has no default photo and a URL exists; otherwise an empty URI is set.
     */
    private fun bindProfileImage(feed: Feed, comment: Comment?, feedImg: SimpleDraweeView) {
        val fromUserId: String
        val senderName: String
        val senderImgUrl: String?
        if (comment != null) {
            fromUserId = comment.fromUserId
            senderName = comment.senderName
            senderImgUrl = comment.senderImgURL
        } else {
            fromUserId = feed.fromUserId
            senderName = feed.name ?: ""
            senderImgUrl = feed.imgUrl
        }

        // The sender id tag is read back by openProfile to choose which profile to open.
        feedImg.setTag(fromUserId)
        PressEffectHelper.attach(feedImg)
        feedImg.setOnClickListener(DispatchClickListener(feedImg, this, feed, 2))

        var colleague = MAColleaguesCache.getColleague(fromUserId)
        if (colleague == null) {
            colleague = EngageUser(fromUserId, senderName)
            colleague.presence = 1
            colleague.presenceStr = ""
            colleague.userType = ""
            colleague.imageUrl = senderImgUrl
            colleague.profileImage = null
            MAColleaguesCache.addColleaguetoMasterAll(colleague)
            // hasDefaultPhoto is worked out from the URL set just above, after the user has been
            // added to the cache.
            colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl)
        }

        feedImg.show()

        // Photo shape 2 turns on circular rounding, but only when the hierarchy already has
        // rounding params.
        if (Utility.getPhotoShape(context) == 2) {
            val roundingParams = feedImg.hierarchy.roundingParams
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true)
                feedImg.hierarchy.roundingParams = roundingParams
            }
        }

        val senderDefaultImage: TextDrawable = if (feed.intCategory == 18)
            Cache.getDefaultDrawableFromMessageSenderName(context, senderName)
        else Cache.getDefaultDrawableFromUserName(context, colleague)

        feedImg.getHierarchy().setPlaceholderImage(senderDefaultImage)
        if (!colleague.hasDefaultPhoto && senderImgUrl != null) {
            // Spaces are encoded as %20 before the URL is handed to the image loader.
            feedImg.setImageURI(senderImgUrl.replace(" ".toRegex(), "%20"))
        } else {
            feedImg.setImageURI("")
        }
    }

    /**
     * The aspect ratio is width divided by height as a float; for example 480x240 gives 2.0. The
     * height is set to WRAP_CONTENT so the drawee derives its height from its width and that
     * ratio. Null image info leaves the view unchanged.
     */
    fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            val aspectRatio = imageInfo.width / imageInfo.height.toFloat()
            draweeView.setAspectRatio(aspectRatio)
            val lp = draweeView.layoutParams
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * Shows the view and sets the tag that clickListener reads. With a null optionList the tag is
     * the bare position; otherwise it is a map with keys pos, optionList and feedLink.
     */
    private fun setupClickTag(view: View, position: Int?, optionList: ArrayList<Int>?, feedLink: List<String>?) {

        view.show()
        if (optionList == null) {
            view.tag = position
        } else {
            val holder: HashMap<String, Any?> = HashMap<String, Any?>()
            holder.put("pos", position)
            holder.put("optionList", optionList)
            holder.put("feedLink", feedLink)
            view.tag = holder
        }

        view.setOnClickListener(clickListener)
    }

    companion object {

        /**
         * Routes a long press to the host activity's onLongRecyclerItem. BaseFeedListActivity is
         * checked first, then the project wall (chosen by the isProjectWall flag and a cast),
         * colleague profile, questions and recognition screens. Any other host gets no call.
         * Always returns false, so the event is not reported as consumed.
         */
        @JvmStatic
        fun dispatchLongClick(holder: BaseFeedHolder, position: Int, view: View): Boolean {
            when (holder.activity) {
                is BaseFeedListActivity -> holder.activity.onLongRecyclerItem(view, position)
                else -> {
                    when {
                        holder.isProjectWall ->
                            (holder.activity as ProjectWallScreen).onLongRecyclerItem(view, position)
                        holder.activity is ColleagueProfileView ->
                            holder.activity.onLongRecyclerItem(view, position)
                        holder.activity is QuestionsActivity ->
                            holder.activity.onLongRecyclerItem(view, position)
                        holder.activity is RecognitionListView ->
                            holder.activity.onLongRecyclerItem(view, position)
                    }
                }
            }
            return false
        }

        /**
         * Switches a comment between original and translated text. If a translation is already
         * stored, it only sets the flag and rebinds. Otherwise it shows the spinner, normalises
         * the locale and sends the message, with each <br> turned into a newline, to the async
         * translate client. On success the callback stores the text, sets the flag and rebinds; on
         * error it only rebinds, and onBind then hides the spinner. Turning translation off just
         * clears the flag and rebinds.
         */
        @JvmStatic
        fun toggleCommentTranslation(comment: Comment, holder: BaseFeedHolder, position: Int, transLayout: LinearLayout, view: View) {

            if (!comment.isShowingTranslatedlText) {
                if (comment.commentTranslatedText != null && comment.commentTranslatedText!!.length > 0) {
                    comment.isShowingTranslatedlText = true
                    holder.recyclerView.adapter?.notifyItemChanged(position)
                } else {
                    transLayout.findViewById<View>(R.id.comment_translation_action_progress).visibility = View.VISIBLE
                    // Any locale starting with "en" becomes "en", and locales starting with the
                    // simplified-Chinese constant become "zh". The shortened value is stored back
                    // on the holder.
                    if (holder.userLocale.startsWith("en")) {
                        holder.userLocale = "en"
                    } else if (holder.userLocale.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
                        holder.userLocale = "zh"
                    }
                    // A new client is built for each request from Utility.getTranslationInfo. The
                    // source language is the comment's stored locale, and the target is the
                    // normalised user locale.
                    val translateClient = AmazonTranslateAsyncClient(Utility.getTranslationInfo(holder.context))
                    val request = TranslateTextRequest().withText(comment.fullMessage.replace("<br>".toRegex(), "\n")).withSourceLanguageCode(comment.commentMsgLocale).withTargetLanguageCode(holder.userLocale)
                    Log.d("AWS Translate", "sourcelang:" + request.sourceLanguageCode)
                    Log.d("AWS Translate", "targetlang:" + request.targetLanguageCode)
                    // The async client calls these methods from its own executor thread, so the
                    // adapter refresh is posted through handler.
                    translateClient.translateTextAsync(request, object : AsyncHandler<TranslateTextRequest, TranslateTextResult> {
                        override fun onError(exception: Exception) {
                            holder.handler.post { holder.recyclerView.adapter?.notifyItemChanged(position) }
                        }

                        override fun onSuccess(request: TranslateTextRequest, result: TranslateTextResult) {
                            comment.commentTranslatedText = result.translatedText
                            comment.isShowingTranslatedlText = true
                            holder.handler.post { holder.recyclerView.adapter?.notifyItemChanged(position) }
                        }
                    })
                }
            } else {
                comment.isShowingTranslatedlText = false
                holder.recyclerView.adapter?.notifyItemChanged(position)
            }
        }

        /**
         * Feed version of toggleCommentTranslation. It uses feedTranslatedText, feedMsgLocale,
         * fullFeedMessage and the translation_action_progress spinner, with the same locale
         * normalisation and rebind on success or error.
         */
        @JvmStatic
        fun toggleFeedTranslation(feed: Feed, holder: BaseFeedHolder, position: Int, transLayout: LinearLayout, view: View) {

            if (!feed.isShowingTranslatedlText) {
                if (feed.feedTranslatedText != null && feed.feedTranslatedText!!.length > 0) {
                    feed.isShowingTranslatedlText = true
                    holder.recyclerView.adapter?.notifyItemChanged(position)
                } else {
                    transLayout.findViewById<View>(R.id.translation_action_progress).visibility = View.VISIBLE
                    if (holder.userLocale.startsWith("en")) {
                        holder.userLocale = "en"
                    } else if (holder.userLocale.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
                        holder.userLocale = "zh"
                    }
                    val translateClient = AmazonTranslateAsyncClient(Utility.getTranslationInfo(holder.context))
                    val request = TranslateTextRequest().withText(feed.fullFeedMessage.replace("<br>".toRegex(), "\n")).withSourceLanguageCode(feed.feedMsgLocale).withTargetLanguageCode(holder.userLocale)
                    Log.d("AWS Translate", "sourcelang:" + request.sourceLanguageCode)
                    Log.d("AWS Translate", "targetlang:" + request.targetLanguageCode)
                    translateClient.translateTextAsync(request, object : AsyncHandler<TranslateTextRequest, TranslateTextResult> {
                        override fun onError(exception: Exception) {
                            holder.handler.post { holder.recyclerView.adapter?.notifyItemChanged(position) }
                        }

                        override fun onSuccess(request: TranslateTextRequest, result: TranslateTextResult) {
                            feed.feedTranslatedText = result.translatedText
                            feed.isShowingTranslatedlText = true
                            holder.handler.post { holder.recyclerView.adapter?.notifyItemChanged(position) }
                        }
                    })
                }
            } else {
                feed.isShowingTranslatedlText = false
                holder.recyclerView.adapter?.notifyItemChanged(position)
            }
        }

        /**
         * Opens a profile for the id stored in the avatar tag by bindProfileImage. Nothing happens
         * for an empty tag or for category 18. The user's own id opens SelfProfileView and any
         * other id opens ColleagueProfileView; guests get no intent. Before the activity starts,
         * the host is marked as having performed an action. A colleague profile also refreshes its
         * wall tab, and a project wall goes through makeActivityPerfromed.
         */
        @JvmStatic
        fun openProfile(feedProfileImg: SimpleDraweeView, holder: BaseFeedHolder, feed: Feed, view: View) {
            if (feedProfileImg.getTag().toString().length > 0) {
                val felixId = feedProfileImg.getTag().toString()
                if (feed.intCategory != 18) {
                    // buildColleaguesActionList runs before the guest check, so it also runs for
                    // guests, who then get no intent.
                    Cache.getInstance().buildColleaguesActionList(holder.context)
                    var profileIntent: Intent? = null
                    if (felixId == Engage.felixId) {
                        if (!Engage.isGuestUser) profileIntent =
                            Intent(holder.context, SelfProfileView::class.java)
                    } else {
                        if (!Engage.isGuestUser) profileIntent = Intent(holder.context, ColleagueProfileView::class.java)
                    }
                    if (profileIntent != null) {
                        profileIntent.putExtra("felixId", felixId)
                        profileIntent.putExtra("following", "")
                        profileIntent.putExtra("currentTabNumber", 1)
                        if (holder.context is ColleagueProfileView) {
                            holder.context.isActivityPerformed = true
                            holder.context.updateWallTabDetails()
                        } else if (holder.isProjectWall) {
                            (holder.context as ProjectWallScreen).makeActivityPerfromed()
                        } else if (holder.context is BaseActivity)
                            holder.context.isActivityPerformed = true
                        holder.context.startActivity(profileIntent)
                    }
                }
            }
        }

        /**
         * Opens only the first URL of gifList.
         */
        @JvmStatic
        fun openGifView(holder: BaseFeedHolder, gifList: ArrayList<String>, view: View) {
            Utility.openGIFView(holder.context, gifList.get(0))
        }
    }
}
