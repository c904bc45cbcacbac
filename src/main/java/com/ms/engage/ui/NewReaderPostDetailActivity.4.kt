package com.ms.engage.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ms.engage.Cache.Attachment
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.PostPageBaseModel
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.datetimepicker.ClickActionListener
import com.ms.engage.model.CompanyInfoModel
import com.ms.engage.ui.wikis.WikiListView
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BottomNavigationBehavior
import com.ms.engage.widget.ChatCustomEditText
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.model.MModel
import java.util.Locale

open class NewReaderPostDetailActivity : ProjectBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener, IUpdateFeedCountListener, OnComposeActionTouch,
    OnExpandableItemClickListner, OnLoadMoreListener {

    // When set, the signature layout is not shown
    private var signatureFailedToLoad = false

    private var actionPopup: PopupWindow? = null

    private var alertDialog: Dialog? = null

    private var postType = 0

    lateinit var mPost: Post

    private var cookieManager: CookieManager? = null

    private var isDataLoaded = false

    private var headerView: View? = null

    private var relativePopupWindow: RelativePopupWindow? = null

    private var attachments: ArrayList<Attachment>? = null

    private var isFirstMarginApplied = false

    private var toolBar: MAToolBar? = null

    private var forCommentEntry = false

    /**
     * Set by showReviewFragment once the review fragment takes over the screen.
     */
    private var inReviewMode = false

    /**
     * Toggle for the voice button: when true, the next touch starts listening.
     */
    private var speechTouched = false

    private var postId = ""

    private var projectId = ""

    private var headerBarName = ""

    private var onClickListener: View.OnClickListener = ClickActionListener(this, 5)

    companion object {
        @JvmStatic
        fun showReviewFragment(parent: NewReaderPostDetailActivity, view: View?) {
            parent.inReviewMode = true
            parent.findViewById<FrameLayout>(R.id.review_container).show()
            parent.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).show()
            parent.findViewById<CardView>(R.id.review_post_info).hide()
            parent.findViewById<LinearLayout>(R.id.must_read_layout).hide()
            parent.findViewById<RelativeLayout>(R.id.title_layout).hide()
            parent.findViewById<RelativeLayout>(R.id.user_profile).hide()
            parent.findViewById<RelativeLayout>(R.id.review_btn_layout).hide()
            (parent.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)).setEnabled(false)
            // The summary string is formatted twice: first with the post singular name, then the
            // result with the post label.
            parent.toolBar!!.setActivityName(
                String.format(
                    parent.getString(R.string.str_post_summary)
                        .format(ConfigurationCache.PostSingularName),
                    ConfigurationCache.PostLable
                ),
                parent.getInstance().get() as AppCompatActivity?,
                true
            )
            parent.toolBar!!.removeAllActionTextViews()
            val reviewFragment: Fragment? = ReviewPostFragment()
            val bundle = Bundle()
            // An empty postId is not passed, so the fragment gets no "postID" key.
            if (parent.postId.length > 0) bundle.putString("postID", parent.postId)

            reviewFragment!!.setArguments(bundle)
            // Remove a previously attached review fragment before adding a new one
            val attachedFragment: Fragment? =
                parent.getSupportFragmentManager().findFragmentByTag("ReviewPostFragment")
            // The old fragment with the same tag is removed first, so replace never leaves two
            // review fragments under one tag.
            if (attachedFragment != null) parent.getSupportFragmentManager().beginTransaction()
                .remove(attachedFragment).commit()
            // A fragment commit after the activity state is saved throws, so the exception is only
            // logged.
            try {
                parent.getSupportFragmentManager().beginTransaction().replace(
                    R.id.review_container,
                    reviewFragment,
                    "ReviewPostFragment"
                ).commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun handleSpeechTouch(
            parent: NewReaderPostDetailActivity, companyFeedVoiceButton: TextAwesome,
            speech: SpeechRecognizer, speechIntent: Intent,
            v: View?, event: MotionEvent?
        ): Boolean {
            // Each touch toggles listening. speechTouched starts false, so the first touch calls
            // stopListening and the second calls startListening. Returns false so the touch is not
            // consumed; returns true after only a permission request.
            if (PermissionUtil.checkAudioPermission(parent.getInstance().get() as Context?)) {
                val msg: String
                if (parent.speechTouched) {
                    companyFeedVoiceButton.setTextColor(
                        ContextCompat.getColor(
                            (parent.getInstance().get() as Context?)!!, R.color.alert_red
                        )
                    )
                    speech.startListening(speechIntent)
                    msg = "speech start"
                    parent.speechTouched = false
                } else {
                    speech.stopListening()
                    msg = "speech stop"
                    parent.speechTouched = true
                }
                Log.v("@@", msg)
                return false
            } else if (parent.parent == null) PermissionUtil.askAudioPermission(
                parent.getInstance().get() as BaseActivity?
            )
            else PermissionUtil.askAudioPermission(
                parent.parent as BaseActivity
            )
            return true
        }

        @JvmStatic
        fun onArchiveConfirm(parent: NewReaderPostDetailActivity, d: DialogInterface, which: Int) {
            ProgressDialogHandler.show(
                parent.getInstance().get() as FragmentActivity?, parent.getString(
                    R.string.processing_str
                ), true, false, "DIALOG"
            )
            // The current isArchived flag is sent as is, and the progress dialog stays up until
            // the request answers.
            RequestUtility.makePostArchiveUnarchiveRequest(
                parent.getInstance().get() as ICacheModifiedListener?,
                parent.mPost.id, parent.mPost.isArchived
            )
            d.dismiss()
        }

        /**
         * Shows governance details dialog when user taps on governance.
         */
        @JvmStatic
        fun onGovernanceClick(parent: NewReaderPostDetailActivity, v: View?) {
            val post: Post = parent.mPost
            // Type 2 is named as a post, and any other type as a wiki. The name is lowercased with
            // the device locale.
            val postType = if (post.type == 2) ConfigurationCache.PostSingularName
            else ConfigurationCache.WikiSingularName

            KUtility.showGovernanceDialog(
                (parent.getInstance().get() as Context?)!!,
                post.governanceModel, postType.lowercase(Locale.getDefault()), post.govEnabled
            )
        }

        /**
         * Triggered when user checks or un-check the acknowledgement checkbox
         *
         */
        @JvmStatic
        fun onAcknowledgeCheckedChanged(
            parent: NewReaderPostDetailActivity,
            buttonView: CompoundButton?,
            isChecked: Boolean,
        ) {
            // Submit is enabled only while the box is checked.
            parent.findViewById<TextView>(R.id.ackSubmit).setEnabled(isChecked)
            val signTv = parent.findViewById<LinearLayout>(R.id.signatureLayout)
            // The signature is shown only when the user has one and it loaded.
            if (ConfigurationCache.userSignature != null && !parent.signatureFailedToLoad) signTv.visibility =
                if (isChecked) View.VISIBLE else View.GONE
        }

        // Shows the acknowledge submit bar only while the keyboard is hidden
        @JvmStatic
        fun updateAckSubmitVisibility(parent: NewReaderPostDetailActivity) {
            // The global scroll flag follows the keyboard, so the bottom bar does not move while
            // typing.
            BottomNavigationBehavior.scrollDisable =
                KUtility.keyboardShown(parent.findViewById<ChatCustomEditText>(R.id.message_edit_text).getRootView())

            // The post may not be loaded yet when the keyboard changes, so mPost is checked with
            // isInitialized before use.
            if (parent::mPost.isInitialized && Utility.isServerVersion15_6(parent.getInstance().get() as Context?)) {
                val post: Post = parent.mPost
                if (!post.isAcknowledge && parent.findViewById<ChatCustomEditText>(R.id.message_edit_text).isFocused() && !parent.forCommentEntry) {
                    // Post types 3 and 1 never show the acknowledge submit bar.
                    if (post.type != 3 && post.type != 1) parent.findViewById<RelativeLayout>(
                        R.id.ackSubmitLayout
                    ).visibility = if (BottomNavigationBehavior.scrollDisable) View.GONE
                    else View.VISIBLE
                }
            }
        }

        @JvmStatic
        fun onUnarchiveConfirm(
            parent: NewReaderPostDetailActivity,
            d: DialogInterface,
            which: Int
        ) {
            ProgressDialogHandler.show(
                parent.getInstance().get() as FragmentActivity?, parent.getString(
                    R.string.processing_str
                ), true, false, "DIALOG"
            )
            // This is the same request as onArchiveConfirm and also sends the current isArchived
            // flag.
            RequestUtility.makePostArchiveUnarchiveRequest(
                parent.getInstance().get() as ICacheModifiedListener?, parent.mPost.id,
                parent.mPost.isArchived
            )
            d.dismiss()
        }

        @JvmStatic
        fun onDeleteCommentConfirm2(
            parent: NewReaderPostDetailActivity,
            selComment: Comment,
            v: View?
        ) {
            parent.sendDeleteFeedComment(selComment)
            // The comment delete request is sent before the confirm dialog closes.
            if (parent.alertDialog != null) parent.alertDialog!!.dismiss()
        }

        @JvmStatic
        fun onWikiItemClick(
            parent: NewReaderPostDetailActivity,
            adapter: WikiHierarchyAdapter,
            view: AdapterView<*>?,
            baseView: View?,
            position: Int,
            id: Long
        ) {
            val bundle: Bundle? = parent.getIntent().getExtras()

            // With a "feed_id" extra, the wiki list opens for the chosen item. Otherwise the
            // chosen id is returned to the caller as RESULT_OK. Both paths finish this activity.
            if (bundle != null && bundle.containsKey("feed_id")) {
                val intent =
                    Intent(parent.getInstance().get() as Context?, WikiListView::class.java)
                intent.putExtra("id", (adapter.getItem(position) as MModel).id)
                intent.putExtra("action", "Wikis")
                intent.putExtra("type", 3)
                intent.putExtra("showHeader", true)
                intent.putExtra("isSubWiki", true)
                intent.putExtra("WikiName", adapter.getItem(position).name)
                // This marks the activity as leaving on purpose before it finishes or starts
                // another screen.
                parent.isActivityPerformed = true
                parent.startActivity(intent)
            } else {
                parent.postId = (adapter.getItem(position) as MModel).id
                val `in` = Intent()
                `in`.putExtra("wikiID", parent.postId)
                parent.setResult(Activity.RESULT_OK, `in`)
                parent.isActivityPerformed = true
            }
            parent.finish()
            parent.actionPopup!!.dismiss()
        }

        @JvmStatic
        fun showBottomNavigation(parent: NewReaderPostDetailActivity, view: View?) {
            ((parent.findViewById<BottomNavigationView>(R.id.bottomNav).layoutParams as CoordinatorLayout.LayoutParams).getBehavior() as BottomNavigationBehavior).showBottomNavigationView(
                parent.findViewById<BottomNavigationView>(R.id.bottomNav)
            )
            parent.openShareScreen()
        }

        @JvmStatic
        fun onPopupTouchDismiss(
            parent: NewReaderPostDetailActivity,
            v: View?,
            ev: MotionEvent?
        ): Boolean {
            // The reference is cleared after dismissing. Returning false lets the touch reach the
            // views below.
            parent.actionPopup!!.dismiss()
            parent.actionPopup = null
            return false
        }
    }

    // Sends a like or undo-like request for the tapped reaction
    private fun handleLikeClick(view: View, likeAction: String) {
        val map = view.tag as HashMap<*, *>

        var post: PostPageBaseModel? = null
        var companyPage: CompanyInfoModel? = null
        var likeType: String? = null
        // An empty tag map leaves likeType null, and neither equals check matches, so no request
        // is sent. When both "page" and "post" are present, the page wins.
        if (map.isNotEmpty()) {
            if (map["post"] != null) post =
                map["post"] as PostPageBaseModel
            if (map["page"] != null) companyPage =
                map["page"] as CompanyInfoModel
            likeType = map["type"] as String
        }

        // dismiss popup first

        if (relativePopupWindow != null) relativePopupWindow!!.dismiss()

        // hit request

        if (likeType.equals(
                "do",
                ignoreCase = true
            )
        ) {
            if (companyPage != null) RequestUtility.sendLikeWikiRequest(
                companyPage,
                this.getInstance().get() as ICacheModifiedListener?,
                likeAction
            )
            else if (post != null) RequestUtility.sendLikeWikiRequest(
                post, this.getInstance().get() as ICacheModifiedListener?,
                likeAction
            )
        } else if (likeType.equals(
                "undo",
                ignoreCase = true
            )
        ) {
            if (companyPage != null) RequestUtility.sendUndoLikeWikiRequest(
                companyPage,
                this.getInstance().get() as ICacheModifiedListener?,
                likeAction
            )
            else if (post != null) RequestUtility.sendUndoLikeWikiRequest(
                post, this.getInstance().get() as ICacheModifiedListener?,
                likeAction
            )
        }


        // update the icon views
        if (companyPage == null && post != null) updateReactionViews()
    }
}
