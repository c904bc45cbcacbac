package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.PostPageBaseModel
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Vector

open class NewReaderPostDetailActivity : ProjectBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener, IUpdateFeedCountListener, OnComposeActionTouch,
    OnExpandableItemClickListner, OnLoadMoreListener {

    private var postType: Int = 0
    private var comments: Vector<Comment> = Vector()

    /**
     * These fields are shared by every instance of the activity and outlive each one.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var webView: WebView? = null
        private var sharedBitmap: Bitmap? = null
        private var webTitle: String = ""
    }

    lateinit var mPost: Post
    private var commentAdapter: CommentListExpandableRecyclerAdapter? = null
    private var fromComment = false
    private var deleteDialog: AppCompatDialog? = null
    private var isFirstMarginApplied = false
    private var commentsDisabled = false
    private var isCommentSectionShown: Boolean = false
    private var isTranslated = false
    private var isPostEdited = false
    private var isPostDeleted = false
    private var toolBar: MAToolBar? = null
    private var displayedContent: String = ""
    private var feedId: String = ""
    private var postId: String = ""
    private var voiceUrl: String = ""
    private var extraParams: String = ""
    private var commentDraft: String = ""

    /**
     * Nothing runs until mPost is set, and nothing runs for postType 4. The refresh is posted 200
     * ms later, so it runs after the current work finishes.
     */
    private fun updateAckState() {
        if (::mPost.isInitialized && postType != 4) {
            mHandler.postDelayed({ onRefresh() }, 200)

            // Alert posts and posts needing acknowledgement show the ack count in place of the
            // view count and governance icon.
            if (mPost.isAlertPost || mPost.isAckRequired) {
                showAckCount(mPost.ackCount)
            } else {
                updateViewCountAndGovIcon()
            }
        }
    }

    /**
     * This also overwrites displayedContent through buildPostUrl. Example: with extraParams "a=1",
     * the result is ".../posts/42?a=1&show_translation=true", and with no extraParams it is
     * ".../posts/42?show_translation=true".
     */
    private fun buildTranslationUrl(showTranslation: Boolean): String {
        val baseUrl = buildPostUrl()
        val separator = if (baseUrl.contains("?")) "&" else "?"
        return "$baseUrl${separator}show_translation=$showTranslation"
    }

    private fun updateViewCountAndGovIcon() {
        //Set Views layout
        if ((!::mPost.isInitialized || mPost.viewsCount == 0 || !mPost.canShowViewCount || !ConfigurationCache.postViewCountVisibility) && mPost.type != 1 && mPost.type != 3) {
            hideReactionLayouts()
        } else {
            // Returning here also skips the governance icon setup below, so with comments disabled
            // the icon keeps its previous state.
            if (commentsDisabled) return
            if (resources.getBoolean(R.bool.isYard4App) && (mPost.type == 0 || mPost.type == 2)) {
                if (mPost.canSeeViewMembers) {
                    findViewById<LinearLayout>(R.id.view_layout).show()
                    findViewById<TextView>(R.id.view_count).setOnClickListener(instance.get())
                    // Exactly one view uses the singular string. Any other count is formatted into
                    // the plural string.
                    findViewById<TextView>(R.id.view_count).text = if (mPost.viewsCount == 1) getString(R.string.view_count) else String.format(getString(R.string.views_count), "" + mPost.viewsCount)
                } else {
                    hideReactionLayouts()
                }
            } else {
                findViewById<LinearLayout>(R.id.view_layout).show()
                // Posts of type 0 or 2 without the view-count link setting stay grey and get no
                // click listener. All other cases are clickable and use the home text color.
                if ((mPost.type == 0 || mPost.type == 2) && !ConfigurationCache.isPostViewCountLinkConfig) MAThemeUtil.setTextViewColor(
                    findViewById(R.id.view_count),
                    ContextCompat.getColor(findViewById<TextView>(R.id.view_count).context, R.color.grey_about)
                )
                else {
                    findViewById<TextView>(R.id.view_count).setOnClickListener(
                        instance.get()
                    )
                    MAThemeUtil.setTextViewColor(
                        findViewById(R.id.view_count),
                        ContextCompat.getColor(findViewById<TextView>(R.id.view_count).context, R.color.home_text_color)
                    )
                }
                findViewById<TextView>(R.id.view_count).text = if (mPost.viewsCount == 1) getString(R.string.view_count) else String.format(getString(R.string.views_count), "" + mPost.viewsCount)
            }
        }

        //Set Governance Icon
        if (KUtility.isGovernanceOrArchivedEnabled(
                instance.get()!!,
                mPost.governanceModel,
                mPost.govEnabled,
                mPost.isArchived
            )
        ) {
            findViewById<LinearLayout>(R.id.view_layout).show()
            findViewById<TextAwesome>(R.id.govIcon).show()
            KUtility.setGovernanceIconColor(
                instance.get()!!,
                findViewById(R.id.govIcon), mPost.governanceModel.govStatus
            )
            findViewById<TextAwesome>(R.id.govIcon).setOnClickListener {

                // Navigate to Governance settings page
                val p: PostPageBaseModel =
                    Cache.postPageBaseModel
                val intent =
                    Intent(instance.get(), GovernanceSettingsActivity::class.java)
                intent.putExtra("isFromPfPg", true)
                intent.putExtra("postid", p.feedId)
                intent.putExtra("post", p)
                isActivityPerformed = true
                startActivityForResult(intent, WebEngageController.GOVERNANCE_CHANGE_REQUEST)
            }
        } else findViewById<TextAwesome>(R.id.govIcon).hide()
    }

    /**
     * This assigns displayedContent as a side effect, which drops any draft type appended earlier.
     */
    private fun buildPostUrl(): String {
        // Only post types 1 and 3 map to the wikis path. Every other value, including 0, maps to
        // posts.
        val contentType = if (postType != 3 && postType != 1) "posts" else "wikis"
        val queryParams = if (extraParams.isNotEmpty()) "?$extraParams" else ""
        displayedContent = "https://${Engage.domain}.${Engage.url}/mobile/$contentType/${postId}$queryParams"
        return displayedContent
    }

    private fun setupCommentList() {
        if (commentsDisabled) {
            findViewById<RelativeLayout>(R.id.commentLayout).hide()
            return
        }
        // An empty comment list hides the whole comment section.
        if (!comments.isEmpty()) {
            findViewById<EmptyRecyclerView>(R.id.commentList).setLayoutManager(
                LinearLayoutManager(instance.get())
            )
            findViewById<EmptyRecyclerView>(R.id.commentList).setLayoutManager(
                LinearLayoutManager(this)
            )
            findViewById<RelativeLayout>(R.id.commentLayout).show()
            findViewById<TextView>(R.id.commentCountTxt).text = String.format(
                getString(R.string.str_all_comments),
                mPost.commentCount
            )
            commentAdapter = CommentListExpandableRecyclerAdapter(
                instance.get(), instance.get(), instance.get(),
                R.layout.feed_comment_item, comments, mHandler, true, instance.get()
            )
            commentAdapter!!.setFeedId(feedId)
            commentAdapter!!.setCanComment(mPost.canComment)
            commentAdapter!!.setShowReactionsLayout(true)
            findViewById<EmptyRecyclerView>(R.id.commentList).setAdapter(
                commentAdapter
            )
            findViewById<EmptyRecyclerView>(R.id.commentList).setCacheManager(
                commentAdapter
            )
            setFooter(comments.size)
            // The scroll is posted so it runs after the list has been laid out. The flag is then
            // cleared, so it scrolls only once.
            if (fromComment) {
                findViewById<NestedScrollView>(R.id.scrollView).post {
                    findViewById<NestedScrollView>(R.id.scrollView)
                        .fullScroll(View.FOCUS_DOWN)
                }
                fromComment = false
            }
        } else {
            findViewById<RelativeLayout>(R.id.commentLayout).hide()
        }
    }

    private fun appendDraftType() {
        // With comments enabled, mPost is needed to read isScheduled, so an uninitialised post
        // leaves the URL unchanged.
        if (!commentsDisabled && !::mPost.isInitialized) return
        if (commentsDisabled || mPost.isScheduled) {
            // The check keeps repeated calls from appending the draft type twice. Example:
            // ".../posts/42" becomes ".../posts/42?type=draft", and ".../posts/42?a=1" becomes
            // ".../posts/42?a=1&type=draft".
            if (!displayedContent.contains("type=draft")) {
                displayedContent += if (displayedContent.contains("?")) "&type=draft" else "?type=draft"
            }
        }
    }

    private fun showDeleteDialog() {
        deleteDialog = UiUtility.getDialogBox(
            instance.get() as Activity?,
            null,
            getString(R.string.str_delete),
            (getString(R.string.delete_alert_are_you_sure_you) + " " +
                    getString(R.string.str_post_as) + " ?")
        )
        // The yes button sends action 0 to PostDetailClickListener, and the no button sends action
        // 2 to MultiActionClickListener.
        deleteDialog!!.findViewById<View>(R.id.signout_yes_btn_id)!!
            .setOnClickListener(PostDetailClickListener(this, 0))
        deleteDialog!!.findViewById<View>(R.id.signout_no_btn_id)!!
            .setOnClickListener(MultiActionClickListener(this, 2))

        val themeColor = MAThemeUtil.getThemeColor(this)
        deleteDialog!!.findViewById<AppCompatButton>(R.id.signout_no_btn_id)
            ?.setTextColor(themeColor)

        deleteDialog!!.findViewById<AppCompatButton>(R.id.signout_yes_btn_id)
            ?.setTextColor(themeColor)
        deleteDialog!!.show()
    }

    private fun dismissDialog() {
        Utility.hideKeyboard(instance.get() as Activity?)
        if (deleteDialog != null) deleteDialog!!.dismiss()
    }

    private fun openReactionList(feedId: String, type: String, model: PostPageBaseModel) {
        // Both shared like lists are emptied before the reaction list screen opens.
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val intent = Intent(instance.get(), ListMemberReactionListView::class.java)
        intent.putExtra("feedId", feedId)
        intent.putExtra("type", type)
        intent.putExtra("from", 1)
        // Counts are sent in a fixed order: like, superlike, haha, yay, wow, sad.
        val reactionCount = ArrayList<String>()
        reactionCount.add(model.likeCount.toString())
        reactionCount.add(model.superlikeCount.toString())
        reactionCount.add(model.hahaCount.toString())
        reactionCount.add(model.yayCount.toString())
        reactionCount.add(model.wowCount.toString())
        reactionCount.add(model.sadCount.toString())
        intent.putExtra("reactionCount", reactionCount)
        intent.putExtra("inital_reaction_type", "Like")
        isActivityPerformed = true
        startActivityForResult(intent, 2001)
    }

    private fun openShareDocument(post: Post?) {
        val intent = Intent(instance.get(), ShareDocumentLink::class.java)
        intent.putExtra("fromWiki", true)
        intent.putExtra("wiki_name", post?.name)
        intent.putExtra("docLink", post?.mLink)
        isActivityPerformed = true
        startActivity(intent)
    }
}
