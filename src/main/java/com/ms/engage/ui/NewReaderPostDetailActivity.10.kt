package com.ms.engage.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.datetimepicker.ClickActionListener
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.ChatCustomEditText
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Vector

open class NewReaderPostDetailActivity : ProjectBaseActivity(),
    SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener,
    IUpdateFeedCountListener,
    OnComposeActionTouch,
    OnExpandableItemClickListner,
    OnLoadMoreListener {

    companion object {
        /**
         * Held in the companion object, so every instance of this screen shares one value.
         */
        private var webTitle: String = ""
    }

    private var mainPopupWindow: PopupWindow? = null
    private var actionPopup: PopupWindow? = null
    private var deleteDialog: AppCompatDialog? = null
    private var commentsLoaded = false
    private var postType: Int = 0
    lateinit var post: Post
    private var isFirstMarginApplied = false
    private var toolBar: MAToolBar? = null
    var isCommentSectionShown = false
    private var commentsDisabled = false
    private var inReviewMode = false
    private var feedId = ""
    private var projectId = ""
    var voiceUrl = ""
    private var comments = Vector<Comment>()
    private var clickListener: View.OnClickListener = ClickActionListener(this, 5)

    private fun updateReactionViews() {
        findViewById<TextAwesome>(R.id.like_txt).setOnLongClickListener(
            PostDetailLongClickListener(this)
        )
        findViewById<TextAwesome>(R.id.like_txt).setOnClickListener(
            ActivityClickListener(this, 5)
        )
        // Reactions are laid out only for a loaded post with an associated feed; with comments
        // disabled this returns before touching dividers, counts or ack/view rows.
        if (this::post.isInitialized && post.assocFeedID != null) {
            if (commentsDisabled) {
                return
            }
            findViewById<View>(R.id.divider1).show()
            findViewById<View>(R.id.divider2).show()
            findViewById<View>(R.id.divider3).show()
            findViewById<RelativeLayout>(R.id.likeCommentPodcastLayout).show()
            findViewById<RelativeLayout>(R.id.reactionViewCount).show()
            // With every reaction count at zero the summary row is hidden and the like icon goes
            // back to black, so a post whose reactions were all removed shows no stale state.
            if (post.likeCount == 0
                && post.superlikeCount == 0
                && post.hahaCount == 0
                && post.yayCount == 0
                && post.wowCount == 0
                && post.sadCount == 0
            ) {
                (findViewById<LinearLayout>(R.id.reaction_layout)).hide()
                (findViewById<TextAwesome>(R.id.like_txt)).setTextColor(ContextCompat.getColor(instance.get()!!, R.color.black))
            } else {
                // Cleared on each refresh that shows reactions, so the margin flag never carries
                // over from an earlier layout pass.
                isFirstMarginApplied = false
                (findViewById<LinearLayout>(R.id.reaction_layout)).show()
                if (post.assocFeedID == null) {
                    (findViewById<LinearLayout>(R.id.reaction_layout)).hide()
                }
                if (post.isLiked) {
                    MAThemeUtil.setThemColorTextSelector(findViewById<TextAwesome>(R.id.like_txt))
                } else {
                    findViewById<TextAwesome>(R.id.like_txt).setTextColor(
                        ContextCompat.getColor(
                            instance.get()!!, R.color.black
                        )
                    )
                }
                // Total of all six reaction types, e.g. 3 likes, 1 haha and 2 sad give "6".
                val totalCount = post.likeCount + post.superlikeCount +
                        post.sadCount + post.wowCount +
                        post.yayCount + post.hahaCount
                if (totalCount > 0) {
                    setupActionView(
                        post.likeCount,
                        findViewById<ImageView>(R.id.reaction_like_img)
                    )
                    setupActionView(
                        post.superlikeCount,
                        findViewById<ImageView>(R.id.reaction_superlike_img)
                    )
                    setupActionView(
                        post.hahaCount,
                        findViewById<ImageView>(R.id.reaction_haha_img)
                    )
                    setupActionView(
                        post.yayCount,
                        findViewById<ImageView>(R.id.reaction_yay_img)
                    )
                    setupActionView(
                        post.wowCount,
                        findViewById<ImageView>(R.id.reaction_wow_img)
                    )
                    setupActionView(
                        post.sadCount,
                        findViewById<ImageView>(R.id.reaction_sad_img)
                    )
                    MAThemeUtil.setTextViewColor(
                        findViewById<TextView>(R.id.reaction_count_total),
                        ContextCompat.getColor(
                            findViewById<TextView>(R.id.reaction_count_total).context,
                            R.color.home_text_color
                        )
                    )
                    findViewById<TextView>(R.id.reaction_count_total).setText(
                        "$totalCount"
                    )
                    findViewById<TextView>(R.id.reaction_count_total).setOnClickListener(
                        instance.get() as View.OnClickListener?
                    )
                } else {
                    (findViewById<LinearLayout>(R.id.reaction_layout)).hide()
                }
            }
            // Alert and acknowledgement posts show the acknowledgement count in place of the view
            // count.
            if (post.isAlertPost || post.isAckRequired) {
                showAckCount(post.ackCount)
            } else {
                updateViewCountAndGovIcon()
            }
        }
    }

    private fun updatePinIcon() {
        // For post type 4 the pin icon is left untouched, neither shown nor wired.
        if (postType != 4) {
            findViewById<TextAwesome>(R.id.pinItIcon).setOnClickListener(
                instance.get() as View.OnClickListener?
            )
            findViewById<TextAwesome>(R.id.pinItIcon).show()
            if (this::post.isInitialized && post.isPinned) {
                MAThemeUtil.setTextViewThemeColor(findViewById<TextAwesome>(R.id.pinItIcon))
                // Both branches set rotation, because a refresh after unpinning must undo the
                // 45-degree tilt.
                findViewById<TextAwesome>(R.id.pinItIcon).rotation = 45.0f
            } else {
                findViewById<TextAwesome>(R.id.pinItIcon).setTextColor(
                    ContextCompat.getColor(instance.get()!!, R.color.black_dark)
                )
                findViewById<TextAwesome>(R.id.pinItIcon).rotation = 0.0f
            }
        }
    }

    private fun sharePost() {
        // With no loaded post or no link, an empty text is shared.
        val link = if (this::post.isInitialized && post.mLink != null) post.mLink else ""
        isActivityPerformed = true
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, link)
        val shareIntent = Intent.createChooser(
            sendIntent,
            resources.getString(R.string.str_share)
        )
        startActivity(shareIntent)
    }

    private fun openShareScreen() {
        val intent = Intent(instance.get(), ShareScreen::class.java)
        intent.putExtra("shareValue", 207)
        intent.putExtra("feedId", if (feedId.isNotEmpty()) feedId else "")
        intent.putExtra("fromReader", true)
        intent.putExtra("projectId", projectId)
        // Draft text in the compose box is moved to the share screen, trimmed, and the box cleared
        // so the draft is not left behind. Assumes the field's text is non-null.
        if ((findViewById<ChatCustomEditText>(R.id.message_edit_text)).text!!.isNotEmpty()) {
            intent.putExtra(
                "data",
                (findViewById<ChatCustomEditText>(R.id.message_edit_text)).text.toString().trim()
            )
            (findViewById<ChatCustomEditText>(R.id.message_edit_text)).setText("")
        }
        isActivityPerformed = true
        // The result comes back through onActivityResult with request code 2002.
        startActivityForResult(intent, 2002)
    }

    private fun showAckCount(ackCount: Int) {
        // Acknowledgement count is shown for alert posts, or for posts requiring acknowledgement on 14.4+ servers
        if (this::post.isInitialized && ackCount != 0 && (post.isAlertPost
                    || post.isAckRequired && Utility.isServerVersion14_4(instance.get()))
            && ConfigurationCache.postViewCountVisibility
            && !Utility.isServerVersion15_6(instance.get())
        ) {
            // In the isYard4App build, users who cannot see acknowledging members get no reaction
            // rows at all.
            if (resources.getBoolean(R.bool.isYard4App)) {
                if (!post.canSeeAckMembers) {
                    hideReactionLayouts()
                    return
                }
            }
            findViewById<LinearLayout>(R.id.view_layout).show()
            findViewById<TextView>(R.id.view_count).setOnClickListener(
                instance.get() as View.OnClickListener?
            )
            findViewById<TextView>(R.id.view_count).text = String.format(
                getString(R.string.str_has_Acknowlege), "$ackCount"
            )
            MAThemeUtil.setTextViewColor(
                findViewById<TextView>(R.id.view_count),
                ContextCompat.getColor(
                    findViewById<TextView>(R.id.view_count).context,
                    R.color.home_text_color
                )
            )
        } else {
            // On servers from 14.4 up to, but not including, 15.6, a post without a visible ack
            // count hides the reaction rows; other servers fall back to the view count.
            if (Utility.isServerVersion14_4(instance.get())
                && !Utility.isServerVersion15_6(instance.get())
            ) {
                hideReactionLayouts()
            } else {
                updateViewCountAndGovIcon()
            }
        }
    }

    private fun setupToolbarActions() {
        // In review mode the toolbar is left exactly as it is.
        if (!inReviewMode) {
            // Cleared first so repeated calls never stack duplicate buttons.
            toolBar!!.removeAllActionViews()
            // Podcast and overflow buttons are hidden while the comment section is open; the
            // overflow menu also needs a loaded post.
            if (voiceUrl.length > 0 && !isCommentSectionShown) {
                toolBar!!.setTextAwesomeButtonAction(
                    R.id.podcastIcon,
                    R.string.fal_fa_headphones_alt,
                    MultiActionViewClickListener(this, 8)
                )
            }
            if (this::post.isInitialized && !isCommentSectionShown) {
                toolBar!!.setTextAwesomeButtonAction(
                    R.id.more_option_menu,
                    R.string.far_fa_ellipsis_v,
                    instance.get() as View.OnClickListener?
                )
            }
        }
    }
}
