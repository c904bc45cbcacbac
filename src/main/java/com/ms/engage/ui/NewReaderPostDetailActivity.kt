/*
 * Shows one post or wiki page. The body is a server page loaded into a WebView from a URL built
 * from the post id, and native views around it show the author, tags, reactions, view or
 * acknowledgement counts, attachments, comments, a translation toggle and an acknowledgement form.
 * onCreate reads the intent extras and any cached Post, sets up the WebView and calls init; init
 * either requests the post or renders the cached one through updateCommentVisibility, which ends
 * by loading the page through showAckSubmitUi and loadPage. Server replies arrive in cacheModified
 * and UIStale, which only turn them into mHandler messages, and handleUI then updates post,
 * comments and views. post, mPost, feedId, displayedContent and comments are shared by all these
 * paths, and instance and toolBar must be set in onCreate before any of them runs.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.Cache.Attachment
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.datetimepicker.ClickActionListener
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Vector
import android.text.method.LinkMovementMethod
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.utils.Constants
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.removeLinksUnderline
import com.ms.engage.widget.ChatCustomEditText
import com.ms.engage.widget.TextAwesome
import ms.imfusion.model.MUser
import android.app.Activity
import android.telephony.TelephonyManager
import android.util.TypedValue
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.ms.engage.service.AudioExoService
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UrlUtils
import com.ms.engage.widget.LinkifyWithMangoApps
import ms.imfusion.comm.ICacheModifiedListener
import android.content.DialogInterface
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.MotionEvent
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.ms.engage.Cache.PostPageBaseModel
import com.ms.engage.model.CompanyInfoModel
import com.ms.engage.ui.wikis.WikiListView
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.widget.BottomNavigationBehavior
import ms.imfusion.model.MModel
import java.util.Locale
import android.app.NotificationManager
import android.os.Message
import android.widget.Toast
import com.ms.engage.Engage
import com.ms.engage.model.PostReviewHistory
import com.ms.engage.widget.MAToast
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.chip.Chip
import com.ms.engage.utils.ColorConfigureUtil
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ListView
import com.amazonaws.handlers.AsyncHandler
import com.amazonaws.services.translate.AmazonTranslateAsyncClient
import com.amazonaws.services.translate.model.TranslateTextRequest
import com.amazonaws.services.translate.model.TranslateTextResult
import com.ms.engage.Cache.MATeamsCache
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.utils.CommonWebViewSettings
import com.ms.engage.utils.JsInterface
import com.ms.engage.utils.isShowing
import com.ms.engage.widget.NestedWebView
import android.util.Base64
import com.ms.engage.communication.PushService
import android.widget.ImageView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.Cache.Feed
import java.util.Hashtable
import com.ms.engage.Cache.Project
import com.ms.engage.EngageApp
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import android.view.MenuItem
import android.provider.Browser
import android.text.Editable
import android.text.TextUtils
import androidx.core.content.FileProvider
import java.io.File
import android.webkit.WebChromeClient
import androidx.core.view.isVisible

/**
 * Post detail screen that shows a single post in a WebView with swipe-to-refresh. It reads its
 * post, project and display flags from the launching intent's extras in onCreate, and also handles
 * refresh, reactions, feed count updates, compose touches, expandable comment clicks and loading
 * more items.
 */
@Suppress("DEPRECATION")
class NewReaderPostDetailActivity : ProjectBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener, IUpdateFeedCountListener, OnComposeActionTouch,
    OnExpandableItemClickListner,
    OnLoadMoreListener {

    /**
     * Reset to false by updateReactionViews before it lays out the reaction icons. setupActionView
     * then gives the first visible icon a zero left margin and every later visible icon a margin
     * of -20, so the icons overlap in a row.
     */
    private var isFirstMarginApplied = false
    private var assignedName = ""
    /**
     * Post used by the acknowledgement, view-count, comment-header and menu code. onCreate sets it
     * from Cache.getPost, or handleUI sets it from the first loaded post if it is still unset;
     * later loads replace post but leave mPost alone. Being lateinit, it throws on read before it
     * is set, which is why most readers check isInitialized first.
     */
    lateinit var mPost: Post
    /**
     * Set to true when a comment page comes back with fewer than 20 entries, and cleared again by
     * the type 8 result. setFooter and the -131 handler message read it to decide whether the
     * "load more" footer or header stays visible.
     */
    private var allCommentsLoaded = false

    /**
     * Set by fetchPostData when PushService is not running yet, so the request is deferred.
     * onServiceStartCompleted checks it, retries fetchPostData once, and clears it.
     */
    private var isLoading = false
    /**
     * Weak reference to this activity, assigned first in onCreate. Almost every request helper,
     * dialog and listener receives instance.get() as its context or callback, so nothing that uses
     * it may run before onCreate sets it.
     */
    lateinit var instance: WeakReference<NewReaderPostDetailActivity>
    /**
     * Comments shown in the list. It can be replaced by the cached feed's own comment vector, in
     * which case both refer to the same object, or filled from Cache.tempCommentList when no feed
     * is cached. onLoadMore derives the next page number from its size.
     */
    private var comments: Vector<Comment> = Vector()
    /**
     * Taken from the "isFromLink" extra. markAsRead does nothing unless it is true.
     */
    private var isPostFromLink = false
    private var bottomSheetMenu: BottomSheetMenu? = BottomSheetMenu()

    private var alertDialog: Dialog? = null

    /**
     * Rebuilt from scratch by every setupCommentList call and null until the first non-empty
     * comment list arrives. Reaction changes and handler messages 123 and 219 only ask it to
     * redraw.
     */
    private var commentAdapter: CommentListExpandableRecyclerAdapter? = null
    /**
     * Reaction picker popup. handleLongClick creates it for the post and
     * handleAddReactionForDMReply creates it for a comment. handleLikeClick, applyReaction and
     * onSelectReaction dismiss it, and the last two use !!, so they expect a picker to have been
     * shown first.
     */
    private var relativePopupWindow: RelativePopupWindow? = null
    /**
     * Copied from post.attachments in updateCommentVisibility. A null or empty list hides the
     * attachment header and list.
     */
    private var attachments: ArrayList<Attachment>? = null
    /**
     * Derived from the "post_type" extra in onCreate: "P" and "G" give 2, "W" gives 3, anything
     * else 0. It picks the "posts" or "wikis" URL path, the request key, the title placement and
     * which menu is built.
     */
    private var postType: Int = 0

    /**
     * Holds the target language code for title translation. updateCommentVisibility reads it from
     * the user_locale preference and shortens any "en…" locale to "en" and the simplified-Chinese
     * locale to "zh"; the Translate request in onClick uses it as the target language.
     */
    private var postLink: String? = null
    /**
     * Set to true by requestPost and by a 1010 result. loadPage chooses its refresh branch and
     * cache mode from it and then clears it. It is also passed to the comment list screen as
     * isPostRefreshed.
     */
    private var isDataLoaded = false
    private var headerView: View? = null
    /**
     * Guards the download receiver so downloadPost registers it only once and onDestroy
     * unregisters it only if it was registered. unregisterReceiver throws IllegalArgumentException
     * for a receiver that was never registered.
     */
    private var downloadRegistered = false
    /**
     * Id returned by DownloadManager.enqueue for the most recent PDF export. onDownloadComplete
     * ignores completion broadcasts for any other id, so only the latest export is opened.
     */
    private var downloadId: Long = 0
    private var cookieManager: CookieManager? = null

    /**
     * Built in onCreate before setupWebView and init run. updateTitle, setupToolbarActions,
     * showReviewFragment and others dereference it with !!, so they must not run before onCreate
     * reaches that point.
     */
    private var toolBar: MAToolBar? = null
    /**
     * URL the WebView loads. buildPostUrl and buildTranslationUrl rebuild it, appendDraftType may
     * add a draft parameter, and setupWebView also uses it as one of the cookie URLs.
     */
    private var displayedContent = ""

    private var snapshotNo = ""
    /**
     * Set by onRefresh when the WebView already has a page. The next updateCommentLayout then
     * requests page 1 of the comments even though some are held, and clears the flag.
     */
    private var isCommentsReloadRequested = false

    /**
     * The "more options" popup built in onClick. MoreOptionClickListener dismisses it before
     * running any chosen action.
     */
    private var mainPopupWindow: PopupWindow? = null
    /**
     * Delete confirmation for a post or wiki, created by showDeleteDialog or showDeleteWikiDialog
     * and closed by dismissDialog.
     */
    private var deleteDialog: AppCompatDialog? = null

    private var popup: PopupWindow? = null

    /**
     * Title shown in the page header or toolbar. It comes from the "headertitle" extra, the post
     * name or the translated title, and it also names the exported PDF and the review-request
     * subject.
     */
    var headerBarName = ""

    /**
     * Taken from the "isForReview" extra. It turns on reviewer mode: requests use key 681 and
     * review settings, and updateCommentVisibility shows the review buttons and summary card.
     */
    private var isCommentsEnabled = false
    /**
     * Taken from the "fromComment" extra. setupCommentList scrolls to the bottom once when it is
     * set and then clears it.
     */
    private var fromComment = false
    private var clickListener: View.OnClickListener = ClickActionListener(this, 5)

    /**
     * Taken from the "isDraftPost" extra. In draft mode the reactions, counts and comment bar stay
     * hidden, the URL gets type=draft, and the more-options menu offers draft actions.
     */
    private var commentsDisabled = false
    /**
     * Taken from the "forCommentEntry" extra. updateCommentVisibility opens the keyboard once on
     * the comment field and clears it. While it is set, updateAckSubmitVisibility leaves the
     * acknowledge bar alone.
     */
    private var forCommentEntry = false
    // When set, the signature layout is not shown
    private var signatureFailedToLoad = false

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var cameraPhotoPath: String? = null
    private var linkUrl: String? = null
    private var isPageFinished = false
    private var isEditMode = false
    private var isRefreshing = false
    private var isPostDeleted = false
    private var isPaused = false
    private var postTitle = ""
    /**
     * Id of the post or wiki from the "id" extra. It forms the page URL and is sent with the load,
     * acknowledge, discard, review and PDF requests.
     */
    private var postId = ""
    private var searchText = ""

    // Shows the acknowledgement form when the post still needs to be acknowledged,
    // otherwise loads the page and hides the form.
    private fun showAckSubmitUi() {
        // With no mPost the whole block is skipped and the page is simply loaded at the bottom.
        if (this::mPost.isInitialized) {
            findViewById<WebView>(R.id.postWebView).show()
            // Only a post that needs acknowledgement, belongs to a feed and is not yet
            // acknowledged takes the form path. Anything else loads normally.
            if (mPost.isAckRequired && mPost.assocFeedID != null && !mPost.isAcknowledge) {
                // Before server version 15.6 a separate acknowledge screen replaces the page. The
                // WebView stays hidden and nothing is loaded until ackPostBtn reaches
                // acknowledgePost through onClick.
                if (!Utility.isServerVersion15_6(instance.get())) {
                    findViewById<LinearLayout>(R.id.ackPostLayout).show()
                    findViewById<RelativeLayout>(R.id.progressBar).hide()
                    findViewById<WebView>(R.id.postWebView).hide()
                    findViewById<RelativeLayout>(R.id.ackSubmitLayout).hide()
                    findViewById<Button>(R.id.ackPostBtn).setOnClickListener(instance.get())
                    return
                }
                // From 15.6 on, the page loads and the inline submit bar with checkbox and
                // signature appears under it.
                loadPage()
                findViewById<WebView>(R.id.postWebView).show()
                if (!mPost.isAcknowledge) {
                    findViewById<RelativeLayout>(R.id.ackSubmitLayout).show()
                    findViewById<TextView>(R.id.ackTitle).setText(mPost.ackTitle)
                    findViewById<AppCompatCheckBox>(R.id.ackMsg).setText(mPost.ackMessage)
                    MAThemeUtil.setThemeSelectorBackground(findViewById<TextView>(R.id.ackSubmit))
                    // Submit is enabled only while the box is ticked and the signature image has
                    // not failed. For example, ticking the box after Fresco reported a failure
                    // leaves the button disabled.
                    findViewById<AppCompatCheckBox>(R.id.ackMsg).setOnCheckedChangeListener { _, isChecked ->
                        findViewById<TextView>(R.id.ackSubmit).isEnabled =
                            isChecked && signatureFailedToLoad.not()
                    }

                    // A null signature hides the signature row. Type "name" shows the text in its
                    // chosen font, and any other type is treated as an image URI loaded by Fresco.
                    var signature = ConfigurationCache.userSignature
                    if (signature != null) {
                        if (signature.type != "name") {
                            val simpleDraweeView = findViewById<SimpleDraweeView>(
                                R.id.ackSignature
                            )
                            simpleDraweeView.show()
                            findViewById<TextView>(R.id.signatureText).hide()
                            val listener = object : BaseControllerListener<ImageInfo>() {
                                // Fresco calls onFailure when the signature image cannot be
                                // fetched or decoded. The flag then blocks submission here, in the
                                // checkbox listener and in the companion
                                // onAcknowledgeCheckedChanged.
                                override fun onFailure(id: String?, throwable: Throwable?) {
                                    signatureFailedToLoad = true
                                }
                            }

                            val request: AbstractDraweeController<*, *> =
                                Fresco.newDraweeControllerBuilder().setUri(signature.signature).setControllerListener(listener).build()
                            simpleDraweeView.controller = request

                        } else {
                            findViewById<TextView>(R.id.signatureText).text =
                                Utility.encodeTags(signature.signature)
                            findViewById<TextView>(R.id.signatureText).typeface =
                                KUtility.getRequiredFont(signature.font, instance.get()!!)
                            findViewById<TextView>(R.id.signatureText).show()
                            findViewById<SimpleDraweeView>(R.id.ackSignature).hide()
                        }

                    } else {
                        findViewById<LinearLayout>(R.id.signatureLayout).hide()
                    }

                    // Starts disabled, so the checkbox must be ticked before the first submit.
                    findViewById<TextView>(R.id.ackSubmit).isEnabled = false
                    findViewById<TextView>(R.id.ackSubmit).setOnClickListener {
                        // The bar is hidden before the request is sent. The 343 result either
                        // relaunches the screen or reports the error and unticks the box.
                        if (signatureFailedToLoad.not()) {
                            findViewById<RelativeLayout>(R.id.ackSubmitLayout).hide()
                            acknowledgePost()
                        }
                    }
                    return
                }
                findViewById<RelativeLayout>(R.id.ackSubmitLayout).hide()
                return
            }
        }
        // Reached when mPost is unset, no acknowledgement is pending, the post has no feed, or it
        // is already acknowledged.
        loadPage()
        findViewById<RelativeLayout>(R.id.ackSubmitLayout).hide()
    }

    /**
     * Registered by downloadPost for ACTION_DOWNLOAD_COMPLETE. It matches the broadcast's id
     * against downloadId, asks DownloadManager for that download's row, and hands the local file
     * URI to openFile only when the status is successful.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("Range")
        override fun onReceive(context: Context, intent: Intent) {
            // -1 is the fallback when the broadcast carries no download id.
            val receivedDownloadId = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1
            )
            if (downloadId == receivedDownloadId) {
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                val manager = getSystemService(
                    DOWNLOAD_SERVICE
                ) as DownloadManager
                val cursor = manager.query(query)
                // An empty cursor, for example when the download entry has been removed, opens
                // nothing.
                if (cursor.moveToFirst()) {
                    val status = cursor.getInt(
                        cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    )
                    // Only completed downloads are opened.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        val fileUri = cursor.getString(
                            cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                        )
                        // The cursor is closed before openFile starts the share chooser, and the
                        // isClosed check below avoids closing it twice.
                        cursor.close()
                        openFile(fileUri)
                    }
                }
                if (!cursor.isClosed) cursor.close()
            }
        }
    }

    /**
     * Companion fields are shared by every instance of this activity and outlive each one.
     */
    companion object {

        /**
         * Request codes. The same values appear as literals in startActivityForResult calls and in
         * onActivityResult: 2001 reaction list, 2002 comments, 2003 viewers, 2004
         * acknowledgements, 2005 publish, 2234 file chooser, 2235 review.
         */
        const val ACK_COUNT_REQUEST = 2004
        const val DIALOG = "DIALOG"
        const val DIALOG_CHOICE_PROCESSING = "3"
        const val FILECHOOSER_REQUESTCODE = 2234
        const val LIKE_FEED_REQUEST = 2001
        const val PUBLISH_POST_FROM_DETAILS = 2005
        const val SEND_REVIEW = 2235
        const val SHOW_COMMENT_REQUEST = 2002
        const val TAG = "NewReaderPostDetail"
        const val VIEWS_COUNT_REQUEST = 2003

        // Events for screens that show the same post: its comment list or its engagement changed.
        @JvmField
        val commentsListChangeObservable: PublishSubject<Boolean> = PublishSubject.create()
        @JvmField
        val updateEngagementObservable: PublishSubject<NotifyEngagementData> = PublishSubject.create()

        @SuppressLint("StaticFieldLeak")
        var wv: WebView? = null
        /**
         * Favicon of the last page loaded, stored by MyChormClient.onReceivedIcon. As a companion
         * field it is shared by every instance and outlives each one.
         */
        var img: Bitmap? = null
        /**
         * Set to the post name whenever the WebView reports a page title; the page's own title is
         * not used.
         */
        var webTitle = ""

        /**
         * Closes the activity's alertDialog if one is held; with none it does nothing.
         */
        @JvmStatic
        fun dismissDialog(activity: NewReaderPostDetailActivity, v: View) {
            if (activity.alertDialog != null) {
                activity.alertDialog!!.dismiss()
            }
        }

        /**
         * Points at the post WebView of the most recent setupWebView call. onDestroy clears it
         * only if it still points at that activity's view, so a newer instance's reference
         * survives an older one's teardown.
         */
        @SuppressLint("StaticFieldLeak")
        private var webView: WebView? = null
        private var sharedBitmap: Bitmap? = null

        /**
         * Handles a reaction chosen for a comment through handleAddReactionForDMReply. It maps the
         * picker labels to request names: "HaHa" becomes "Haha" and "Super\nLike" becomes
         * "SuperLike", and the rest pass through unchanged. It puts the emoticon's actionMap into
         * a throwaway view's tag for applyReaction.
         */
        private fun onReactionSelected(activity: NewReaderPostDetailActivity, reaction: String?, emoticon: ReactionView.Emoticon?) {
            val view = View(activity.applicationContext)

            // A label outside these six sends nothing but still closes the picker below. For a
            // matched label, emoticon!! throws if no emoticon was passed.
            when (reaction) {
                "HaHa" -> {
                    view.tag = emoticon!!.actionMap
                    activity.applyReaction(view, "Haha")
                }

                "Super\nLike" -> {
                    view.tag = emoticon!!.actionMap
                    activity.applyReaction(view, "SuperLike")
                }

                "Like" -> {
                    view.tag = emoticon!!.actionMap
                    activity.applyReaction(view, "Like")
                }

                "Yay" -> {
                    view.tag = emoticon!!.actionMap
                    activity.applyReaction(view, "Yay")
                }

                "Wow" -> {
                    view.tag = emoticon!!.actionMap
                    activity.applyReaction(view, "Wow")
                }

                "Sad" -> {
                    view.tag = emoticon!!.actionMap
                    activity.applyReaction(view, "Sad")
                }
            }
            activity.relativePopupWindow!!.dismiss()
        }
        /**
         * Starts AudioExoService in the foreground with the post's voiceUrl and title. The player
         * bar is shown only when no player exists yet and the base activity is still alive.
         */
        fun onPlayAudioClick(activity: NewReaderPostDetailActivity, view: View) {
            val ringtone =
                Intent(activity.instance.get(), AudioExoService::class.java)
            ringtone.putExtra("url", activity.voiceUrl)
            ringtone.putExtra("name", activity.headerBarName)
            ContextCompat.startForegroundService(activity.instance.get()!!.baseContext, ringtone)
            if ((AudioExoService.player == null) && BaseActivity.baseIntsance.get() != null) //only if variable is yet to set
            {
                activity.showPlayerBottom()
            }
        }
        /**
         * Runs a bottom-sheet menu item chosen by the integer in view.tag, always closing the
         * sheet first. It uses post rather than mPost and returns when post is not loaded yet.
         */
        private fun onPostMenuItemClick(activity: NewReaderPostDetailActivity, view: View) {
            activity.bottomSheetMenu?.dismiss()
            if (!activity::post.isInitialized) {
                return
            }
            // The tag must be an Int or the cast throws; ids not listed below do nothing.
            val id = view.tag as Int
            val mPost = activity.post
            when (id) {
                // 102 pins, 107 moves the wiki, 105 renames, and 106 duplicates behind a progress
                // dialog tagged "DIALOG".
                102 -> RequestUtility.sendPinWikiRequest(activity.instance.get() as ICacheModifiedListener, mPost, activity.instance.get() as Context)
                101 -> {
                    // Type 3 posts are shared as documents, and item 108 uses showDeleteWikiDialog
                    // for them. Other posts copy their link and use showDeleteDialog.
                    if (mPost.type == 3) {
                        activity.openShareDocument(mPost)
                    } else {
                        if (mPost.mLink != null && mPost.mLink.isNotEmpty()) {
                            Utility.copytext(mPost.mLink, activity.instance.get() as Context)
                        }
                    }
                }
                107 -> activity.startMoveWiki(mPost)
                105 -> UiUtility.handleRenamePost(activity.instance.get() as Context, "3", mPost, activity.instance.get() as ICacheModifiedListener)
                106 -> {
                    ProgressDialogHandler.show(activity.instance.get() as FragmentActivity, activity.getString(R.string.processing_str), true, false, "DIALOG")
                    RequestUtility.sendDuplicateWiki(activity.instance.get() as ICacheModifiedListener, mPost.id, activity.instance.get() as Context)
                }
                108 -> if (mPost.type == 3) {
                    activity.showDeleteWikiDialog()
                } else {
                    activity.showDeleteDialog()
                }
            }
        }
        /**
         * Shows the "DIALOG" progress, sends the discard-draft request for postId and closes the
         * confirmation. The reply comes back through cacheModified.
         */
        @JvmStatic
        fun onDiscardDraftConfirmed(activity: NewReaderPostDetailActivity, dialog: AppCompatDialog, view: View) {
            ProgressDialogHandler.show(activity.instance.get() as FragmentActivity, activity.getString(R.string.processing_str), true, false, "DIALOG")
            RequestUtility.sendPostDiscardDraftRequest(activity.instance.get() as ICacheModifiedListener, activity.postId)
            dialog.dismiss()
        }

        /**
         * Enters review mode: it hides the post header views, shows review_container with a fresh
         * ReviewPostFragment, disables pull-to-refresh and strips the toolbar actions.
         * onBackPressed undoes all of this when inReviewMode is set.
         */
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
            parent.toolBar!!.setActivityName(
                String.format(
                    parent.getString(R.string.str_post_summary)
                        .format(ConfigurationCache.PostSingularName),
                    ConfigurationCache.PostLable
                ),
                parent.instance.get() as AppCompatActivity?,
                true
            )
            parent.toolBar!!.removeAllActionTextViews()
            val reviewFragment: Fragment? = ReviewPostFragment()
            val bundle = Bundle()
            // An empty postId leaves the fragment without a "postID" argument.
            if (parent.postId.length > 0) bundle.putString("postID", parent.postId)

            reviewFragment!!.setArguments(bundle)
            // Remove a previously attached review fragment before adding a new one
            val attachedFragment: Fragment? =
                parent.getSupportFragmentManager().findFragmentByTag("ReviewPostFragment")
            if (attachedFragment != null) parent.getSupportFragmentManager().beginTransaction()
                .remove(attachedFragment).commit()
            // commit throws IllegalStateException once the activity state has been saved; the
            // exception is caught and logged, so the review pane may simply not appear.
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
        /**
         * Toggles dictation on each touch. speechTouched true means idle, so listening starts and
         * the flag drops to false; otherwise listening stops and the flag goes back to true. It
         * returns false with permission held, so the touch is not consumed, and true after asking
         * for the microphone permission.
         */
        @JvmStatic
        fun handleSpeechTouch(
            parent: NewReaderPostDetailActivity, companyFeedVoiceButton: TextAwesome,
            speech: SpeechRecognizer, speechIntent: Intent,
            v: View?, event: MotionEvent?
        ): Boolean {
            // Without audio permission the request goes through the parent activity when this one
            // is embedded, otherwise through this activity.
            if (PermissionUtil.checkAudioPermission(parent.instance.get() as Context?)) {
                val msg: String
                if (parent.speechTouched) {
                    companyFeedVoiceButton.setTextColor(
                        ContextCompat.getColor(
                            (parent.instance.get() as Context?)!!, R.color.alert_red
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
                parent.instance.get() as BaseActivity?
            )
            else PermissionUtil.askAudioPermission(
                parent.parent as BaseActivity
            )
            return true
        }
        /**
         * Shows the "DIALOG" progress and sends the archive request with mPost's current
         * isArchived value, then closes the confirmation.
         */
        @JvmStatic
        fun onArchiveConfirm(parent: NewReaderPostDetailActivity, d: DialogInterface, which: Int) {
            ProgressDialogHandler.show(
                parent.instance.get() as FragmentActivity?, parent.getString(
                    R.string.processing_str
                ), true, false, "DIALOG"
            )
            RequestUtility.makePostArchiveUnarchiveRequest(
                parent.instance.get() as ICacheModifiedListener?,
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
            // Type 2 uses the configured post label and every other type, including 0, uses the
            // wiki label, lower-cased for the dialog.
            val postType = if (post.type == 2) ConfigurationCache.PostSingularName
            else ConfigurationCache.WikiSingularName

            KUtility.showGovernanceDialog(
                (parent.instance.get() as Context?)!!,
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
            // Unlike the listener in showAckSubmitUi, this enables submit from the checkbox alone.
            // The signature row shows only while the box is ticked and only when a signature
            // exists and did not fail to load.
            parent.findViewById<TextView>(R.id.ackSubmit).setEnabled(isChecked)
            val signTv = parent.findViewById<LinearLayout>(R.id.signatureLayout)
            if (ConfigurationCache.userSignature != null && !parent.signatureFailedToLoad) signTv.visibility =
                if (isChecked) View.VISIBLE else View.GONE
        }
        // Shows the acknowledge submit bar only while the keyboard is hidden
        @JvmStatic
        fun updateAckSubmitVisibility(parent: NewReaderPostDetailActivity) {
            // BottomNavigationBehavior.scrollDisable is a shared static flag that this sets to
            // whether the keyboard is up. The global layout listener in updateCommentVisibility
            // calls this on every layout pass, so it follows the keyboard as it opens and closes.
            BottomNavigationBehavior.scrollDisable =
                KUtility.keyboardShown(parent.findViewById<ChatCustomEditText>(R.id.message_edit_text).getRootView())

            if (parent::mPost.isInitialized && Utility.isServerVersion15_6(parent.instance.get() as Context?)) {
                val post: Post = parent.mPost
                // Acts only on 15.6+ servers, for unacknowledged posts, while the comment field
                // has focus and the screen was not opened for comment entry. Types 3 and 1 never
                // get the bar.
                if (!post.isAcknowledge && parent.findViewById<ChatCustomEditText>(R.id.message_edit_text).isFocused() && !parent.forCommentEntry) {
                    if (post.type != 3 && post.type != 1) parent.findViewById<RelativeLayout>(
                        R.id.ackSubmitLayout
                    ).visibility = if (BottomNavigationBehavior.scrollDisable) View.GONE
                    else View.VISIBLE
                }
            }
        }
        /**
         * Same request as onArchiveConfirm. The direction still follows mPost.isArchived at the
         * moment of confirmation.
         */
        @JvmStatic
        fun onUnarchiveConfirm(
            parent: NewReaderPostDetailActivity,
            d: DialogInterface,
            which: Int
        ) {
            ProgressDialogHandler.show(
                parent.instance.get() as FragmentActivity?, parent.getString(
                    R.string.processing_str
                ), true, false, "DIALOG"
            )
            RequestUtility.makePostArchiveUnarchiveRequest(
                parent.instance.get() as ICacheModifiedListener?, parent.mPost.id,
                parent.mPost.isArchived
            )
            d.dismiss()
        }
        /**
         * Sends the delete request for the comment, then closes alertDialog if one is held.
         */
        @JvmStatic
        fun onDeleteCommentConfirm2(
            parent: NewReaderPostDetailActivity,
            selComment: Comment,
            v: View?
        ) {
            parent.sendDeleteFeedComment(selComment)
            if (parent.alertDialog != null) parent.alertDialog!!.dismiss()
        }
        /**
         * Handles a tap in the wiki breadcrumb list. When the screen was opened with a "feed_id"
         * extra it opens WikiListView for the chosen ancestor; otherwise it returns that wiki's id
         * to the caller with RESULT_OK. Either way this screen finishes and the breadcrumb popup
         * closes.
         */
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

            if (bundle != null && bundle.containsKey("feed_id")) {
                val intent =
                    Intent(parent.instance.get() as Context?, WikiListView::class.java)
                intent.putExtra("id", (adapter.getItem(position) as MModel).id)
                intent.putExtra("action", "Wikis")
                intent.putExtra("type", 3)
                intent.putExtra("showHeader", true)
                intent.putExtra("isSubWiki", true)
                intent.putExtra("WikiName", adapter.getItem(position).name)
                parent.isActivityPerformed = true
                parent.startActivity(intent)
            } else {
                // postId is overwritten here only so it can be returned in the result.
                parent.postId = (adapter.getItem(position) as MModel).id
                val `in` = Intent()
                `in`.putExtra("wikiID", parent.postId)
                parent.setResult(Activity.RESULT_OK, `in`)
                parent.isActivityPerformed = true
            }
            parent.finish()
            parent.actionPopup!!.dismiss()
        }
        // Pull-to-refresh works only while the post is scrolled to its top.
        @JvmStatic
        fun updateSwipeEnabled(parent: NewReaderPostDetailActivity) {
            // The scroll listeners from setupWebView and onStart call this on every scroll change,
            // so refresh switches off as soon as the page leaves its top and always stays off in
            // review mode.
            parent.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled =
                !parent.inReviewMode && parent.findViewById<WebView>(R.id.postWebView).scrollY == 0
        }
        // Cleanup once the header drop-down closes, as DocsBaseActivity.dismissDropDown does.
        @JvmStatic
        fun dismissActionPopup(parent: NewReaderPostDetailActivity) {
            parent.toolBar?.setDownIcon()
            parent.actionPopup = null
        }
        // A tap on the like button likes the post, or takes the like back.
        @JvmStatic
        fun onPostViewClick(parent: NewReaderPostDetailActivity, view: View) {
            if (!parent::post.isInitialized) return
            // Builds the tag map handleLikeClick reads. For example, a post that is already liked
            // gets type "undo", which sends the undo-like request.
            view.tag = hashMapOf("post" to parent.post, "type" to if (parent.post.isLiked) "undo" else "do")
            parent.handleLikeClick(view, "Like")
        }
        // A long press on the like button opens the reaction picker on it.
        @JvmStatic
        fun handleLongClick(parent: NewReaderPostDetailActivity, view: View) {
            if (!parent::post.isInitialized) return
            // The picker is kept in relativePopupWindow so the reaction handlers can dismiss it
            // after a choice.
            parent.relativePopupWindow = UiUtility.showAddaReactionDialog(parent.post, parent, parent)
            parent.relativePopupWindow!!.showOnAnchor(view, 1, 3, false)
        }
        /**
         * Slides the bottom bar back into view through its CoordinatorLayout behaviour, then opens
         * the comment composer. The casts throw if bottomNav's layout params or behaviour are of
         * another type.
         */
        @JvmStatic
        fun showBottomNavigation(parent: NewReaderPostDetailActivity, view: View?) {
            ((parent.findViewById<BottomNavigationView>(R.id.bottomNav).layoutParams as CoordinatorLayout.LayoutParams).getBehavior() as BottomNavigationBehavior).showBottomNavigationView(
                parent.findViewById<BottomNavigationView>(R.id.bottomNav)
            )
            parent.openShareScreen()
        }
        /**
         * Closes the breadcrumb popup on any touch outside it and returns false so the touch is
         * not consumed.
         */
        @JvmStatic
        fun onPopupTouchDismiss(
            parent: NewReaderPostDetailActivity,
            v: View?,
            ev: MotionEvent?
        ): Boolean {
            parent.actionPopup!!.dismiss()
            parent.actionPopup = null
            return false
        }
    }

    /**
     * When true, the next updateCommentVisibility skips showAckSubmitUi and updateCommentLayout
     * once and resets the flag.
     */
    private var notLoadWebView = false
    private var messageId: String? = null
    /**
     * Project id from the "projectID" extra. It is used for the cached post lookup,
     * Cache.tempProjectID, the delete request, the breadcrumb project and the comment screens.
     */
    private var intentProjectId: String = ""
    /**
     * Latest loaded post, replaced on every post-load result and on type 391. Reactions, comments,
     * the menus and the translation toggle all read this one rather than mPost.
     */
    lateinit var post: Post
    /**
     * Feed linked to the post, from the "feed_id" extra or post.assocFeedID. It keys comment
     * requests, the feed getter, notification cleanup and the like-failure rollback.
     */
    private var feedId: String = ""
    /**
     * Taken from the "isDraft" extra. When set, the review-style bottom bar is used and
     * updateBottomViews swaps the scroll view for swipeRefresh_2.
     */
    private var isCommentSectionShown = false
    private var isCommentBtnPressed = false
    /**
     * Holds the post's audio URL only when voice is enabled and acknowledgement is either not
     * required or already given. A non-empty value adds the headphones action in
     * setupToolbarActions.
     */
    private var voiceUrl: String = ""
    private var isPinned = false
    /**
     * Rebuilds the native parts of the screen from post after each load: comment bar, review
     * buttons, translation link, attachments, tags, title, author row and toolbar. Unless
     * notLoadWebView is set, it ends by loading the page and the comments. init calls it for a
     * cached post and handleUI calls it after each load result.
     */
    private fun updateCommentVisibility() {

        // feedId is filled from the post only while it is still empty, so a "feed_id" extra keeps
        // priority.
        if (feedId.isEmpty())
            feedId = if (this::post.isInitialized && post.assocFeedID != null && post.assocFeedID.isNotEmpty()) post.assocFeedID else ""

        // The comment bar appears only when the post allows comments and has a feed; drafts hide
        // every engagement view instead.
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

                // The layout listener fires as the keyboard opens and closes, which lets
                // updateAckSubmitVisibility hide the acknowledge bar while the user types.
                findViewById<ChatCustomEditText>(R.id.message_edit_text).viewTreeObserver.addOnGlobalLayoutListener {
                    updateAckSubmitVisibility(
                        this@NewReaderPostDetailActivity
                    )
                }

                // The keyboard opens only on the first pass after launch because the flag is
                // cleared here.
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
            // Reviewer mode shows the summary label, the request-changes and review-complete
            // buttons and the post info card, and retitles the toolbar as a review.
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
                toolBar!!.setActivityName(String.format(getString(R.string.str_post_review), ConfigurationCache.PostSingularName), instance.get(), true)
            } else {
                findViewById<BottomNavigationView>(R.id.bottomNav).hide()
            }
        } else {
            // Normal view: refreshes the bottom bar, the acknowledgement or view counts and the
            // pin icon.
            if (!commentsDisabled) {
                updateBottomViews()
                // skipAckRefresh stops updateAckState from posting another onRefresh. This method
                // runs after every load, so without the flag each load would schedule a refresh
                // whose result schedules the next.
                skipAckRefresh = true
                updateAckState()
                skipAckRefresh = false
                updatePinIcon()
            } else {
                findViewById<BottomNavigationView>(R.id.bottomNav).hide()
            }
        }

        // Translation applies only to post types 2 and 0; other types leave trans_layout as it is.
        if (this::post.isInitialized && (post.type == 2 || post.type == 0)) {
            if (post.showTranslatedText) {
                findViewById<View>(R.id.trans_layout).visibility = View.VISIBLE
                if (post.postTitleTranslatedText != null && post.postTitleTranslatedText.isNotEmpty()) {
                    post.isShowingTranslatedlText = true
                    headerBarName = post.postTitleTranslatedText
                    updateTitle()
                }
                // Example: a "user_locale" of "en_US" becomes "en" and the simplified-Chinese
                // locale becomes "zh"; any other value is used whole.
                postLink = SettingPreferencesUtility.get(instance.get()!!)
                    .getString("user_locale", getString(R.string.default_lang))
                if (postLink!!.startsWith("en")) {
                    postLink = "en"
                } else if (postLink!!.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
                    postLink = "zh"
                }

                // The URL is rebuilt with show_translation=true or false, so the page opens in the
                // language currently chosen for the title.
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
            // Without a loaded post, attachments keeps whatever it held before.
            attachments = post.attachments
        }

        if (attachments.isNullOrEmpty()) {
            findViewById<TextView>(R.id.attachmentTxt).hide()
            findViewById<RecyclerView>(R.id.attachmentList).hide()
        } else {
            // Cache.tempProjectID is a global, so the last screen to set it determines its value.
            Cache.tempProjectID = intentProjectId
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
        // These stay empty for types other than 2 and 0, so the date and avatar code below skips
        // those types.
        var creatorName = ""
        var createdAt = ""
        var creatorID = ""
        var creatorImgUrl = ""
        var voiceUrl = ""
        var isVoiceEnabled = false
        var isAckRequired = false
        var isAcknowledge = false

        if (this::post.isInitialized) {
            if (post.type == 2 || post.type == 0) {
                voiceUrl = post.voiceUrl
                isVoiceEnabled = post.isVoiceEnabled
                isAckRequired = post.isAckRequired
                isAcknowledge = post.isAcknowledge
                // The colleague cache's name wins over the name on the post, but the image URL
                // always comes from the post.
                if (post.creatorID != null) {
                    var profile: MUser? = null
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
                // From server 15.5 an update time other than "0" replaces the creation time.
                if (Utility.isServerVersion15_5(instance.get()) && post.updatedAt != null && post.updatedAt != "0") {
                    createdAt = post.updatedAt
                }
            }

            // The colour is passed as six hex digits: a theme colour of 0xFF1E88E5 masked with
            // 0xffffff formats as "1E88E5".
            val postTitle: String? = KUtility.formatPostTitle(
                post.creatorName, post.teamName, post.creatorID, post.conversation_id.toString(), post.assocFeedID, post.isInMultipleTeams,
                String.format("%06X", ContextCompat.getColor(instance.get()!!, R.color.theme_color) and 0xffffff),
                Constants.COLOR_BLACK
            )

            findViewById<TextView>(R.id.created_by).text =
                KUtility.fromHtml(postTitle)
            removeLinksUnderline(findViewById<TextView>(R.id.created_by))

            // Author and team links stay inert for drafts and scheduled posts.
            findViewById<TextView>(R.id.created_by).setLinksClickable(!(post.isDraft || post.isScheduled))

            findViewById<TextView>(R.id.created_by).setLinkTextColor(
                MAThemeUtil.getThemeColor(
                    instance.get()!!
                )
            )
            findViewById<TextView>(R.id.created_by).movementMethod = LinkMovementMethod.getInstance()

            if (createdAt.isNotEmpty()) {
                // createdAt holds epoch time as a numeric string; toLong throws
                // NumberFormatException for any other text.
                findViewById<TextView>(R.id.created_at).text = TimeUtility.formatTime(createdAt.toLong())
            }

            if (creatorImgUrl.isNotEmpty()) {
                findViewById<RelativeLayout>(R.id.user_profile).show()

                findViewById<SimpleDraweeView>(R.id.profile_img).show()
                // A stub user with the post's id, name and image is added to MAColleaguesCache,
                // with hasDefaultPhoto computed from the image URL.
                val user: EngageUser = EngageUser(creatorID, creatorName)
                user.presence = 1
                user.presenceStr = ""
                user.userType = ""
                user.imageUrl = creatorImgUrl
                user.profileImage = null
                MAColleaguesCache.addColleaguetoMasterAll(user)
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl)
                // Photo shape 2 turns the avatar into a circle when the view already has rounding
                // params.
                if (Utility.getPhotoShape(instance.get()) == 2) {
                    val roundedParam: RoundingParams? = findViewById<SimpleDraweeView>(R.id.profile_img).hierarchy.roundingParams
                    if (roundedParam != null) {
                        roundedParam.setRoundAsCircle(true)
                        findViewById<SimpleDraweeView>(R.id.profile_img).hierarchy.roundingParams = roundedParam
                    }
                }

                findViewById<SimpleDraweeView>(R.id.profile_img).hierarchy.setPlaceholderImage(
                    Cache.getDefaultDrawableFromSenderName(instance.get(), creatorName, UiUtility.dpToPx(instance.get(), 50.0f))
                )

                if (!user.hasDefaultPhoto) {
                    // Spaces are encoded before loading, so "my photo.png" becomes
                    // "my%20photo.png".
                    creatorImgUrl = creatorImgUrl.replace(" ".toRegex(), "%20")
                    findViewById<SimpleDraweeView>(R.id.profile_img).setImageURI(creatorImgUrl)
                } else findViewById<SimpleDraweeView>(R.id.profile_img).setImageURI("")

                findViewById<SimpleDraweeView>(R.id.profile_img).setOnClickListener { v: View? ->
                    val intent = Intent(this, ColleagueProfileView::class.java)
                    intent.putExtra("felixId", creatorID)
                    intent.putExtra(Constants.KEY, creatorID)
                    intent.putExtra(Constants.Type, 1)
                    intent.putExtra(Constants.DATE, "1")
                    startActivity(intent)
                }

                // The voice URL is kept only when acknowledgement is not required or has been
                // given, so the audio action stays hidden until then.
                if (isVoiceEnabled && (!isAckRequired || isAcknowledge)) {
                    this.voiceUrl = voiceUrl
                }
            }
        }

        setupToolbarActions()
        markAsRead()

        // notLoadWebView is consumed here, so only one pass skips the page and comment loading.
        if (notLoadWebView) {
            notLoadWebView = false
        } else {
            showAckSubmitUi()

            updateCommentLayout()
        }
    }

    /**
     * Holds the "postReviewFeedId" extra. It is sent with review-settings requests and as the feed
     * id of the review composer.
     */
    private var commentDraft: String = ""
    /**
     * True while the review fragment is shown. It disables pull-to-refresh and toolbar actions,
     * and back exits review mode instead of closing the screen.
     */
    private var inReviewMode = false
    private var jsonAttachment = ""
    // Handles tel:, mailto: and other links opened from the post content
    private fun handleUrl(url: String): Boolean {
        // Returns false only for tel: links when no TelephonyManager is returned, letting the
        // WebView handle them. Every other path returns true, so the WebView never navigates away
        // itself.
        if (url.startsWith("tel:")) {
            if ((getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?) == null) {
                return false
            }
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            isActivityPerformed = true
            startActivity(intent)
        } else if (url.startsWith("mailto:")) {
            val email = url.substring(
                url.indexOf(":") + 1,
                if (url.indexOf("?") != -1) url.indexOf("?") else url.length
            )
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(UrlUtils.urlDecode(email)))
            // The subject and body are read from the query map; a missing key puts an empty string
            // in the intent.
            if (url.contains("subject") || url.contains("body")) {
                val urlQueryMap = Utility.getURLQueryMap(url)
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    if (urlQueryMap["subject"] != null) UrlUtils.urlDecode(urlQueryMap["subject"]) else ""
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    if (urlQueryMap["body"] != null) UrlUtils.urlDecode(urlQueryMap["body"]) else ""
                )
            }
            isActivityPerformed = true
            startActivity(intent)
        } else {
            // Any other link goes to LinkifyWithMangoApps as an ACTION_VIEW intent.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            LinkifyWithMangoApps(instance.get() as Context, intent).handleLinkifyText()
        }
        return true
    }
    /**
     * Opens ShareScreen to edit this wiki as a draft. A 1010 result without data either finishes
     * the screen on code 2020 or reloads the page.
     */
    private fun openDraftWiki(post: Post) {
        val intent = Intent(instance.get() as Context, ShareScreen::class.java)
        intent.putExtra("wikiID", post.id)
        intent.putExtra("isDraftWiki", true)
        intent.putExtra("onlyContain", true)
        intent.putExtra("FILTER_STRING", getString(R.string.create_a_wiki))
        isActivityPerformed = true
        startActivityForResult(intent, 1010)
    }
    /**
     * Puts the post into Cache.masterPostList when it is missing, because ShareScreen receives
     * only its id, then opens the draft post editor with request code 1010.
     */
    private fun openEditMode(post: Post) {
        if (Cache.masterPostList[post.id] == null) {
            val masterPostList = Cache.masterPostList
            masterPostList[post.id] = post
        }
        val intent = Intent(instance.get() as Context, ShareScreen::class.java)
        intent.putExtra("postId", post.id)
        intent.putExtra("isDraftPost", true)
        intent.putExtra("FILTER_STRING", getString(R.string.str_write_a_post))
        isActivityPerformed = true
        startActivityForResult(intent, 1010)
    }
    /**
     * Shown for posts not created from mobile, which the menu cannot edit. The title view is found
     * through the platform's "alertTitle" id, so both size changes are skipped when a view is
     * missing.
     */
    private fun showCantEditDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        alertDialogBuilder.setTitle(getString(R.string.str_edit_post))
        alertDialogBuilder.setMessage(getString(R.string.str_cant_edit_post))
        alertDialogBuilder.setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        val alertDialog = alertDialogBuilder.create()
        UiUtility.showThemeAlertDialog(alertDialog, instance.get() as Context, getString(R.string.str_edit_post))
        val titleView = alertDialog.findViewById<TextView>(resources.getIdentifier("alertTitle", "id", "android"))
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
        val messageView = alertDialog.findViewById<TextView>(android.R.id.message)
        messageView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
    }
    /**
     * Confirmation for discarding a draft: yes runs onDiscardDraftConfirmed with this dialog, and
     * no just closes it.
     */
    private fun showDeleteDraftPost() {
        val message = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.draft_str) + "?"
        val dialogBox = UiUtility.getDialogBox(
            instance.get() as Activity,
            instance.get() as View.OnClickListener,
            getString(R.string.str_delete),
            message
        )
        dialogBox.setTitle(R.string.str_delete)
        val yesButton = dialogBox.findViewById<View>(R.id.signout_yes_btn_id)!!
        yesButton.setOnClickListener { onDiscardDraftConfirmed(this, dialogBox, it) }
        val noButton = dialogBox.findViewById<View>(R.id.signout_no_btn_id)!!
        noButton.setOnClickListener { dialogBox.dismiss() }
        dialogBox.setCancelable(true)
        dialogBox.show()
    }

    /**
     * Breadcrumb popup of parent wikis. Its dismiss listener resets the toolbar arrow and sets
     * this back to null.
     */
    private var actionPopup: PopupWindow? = null
    /**
     * False while dictation is running and true while idle. The touch handler clears it on press,
     * and the recognition results and errors set it again.
     */
    private var speechTouched = false
    private var postProjectId = ""
    private var onClickListener: View.OnClickListener = ClickActionListener(this, 5)
    // Sends a like or undo-like request for the tapped reaction
    private fun handleLikeClick(view: View, likeAction: String) {
        // The tag must be a HashMap with "post" or "page" and a "type" of "do" or "undo". "page"
        // takes priority when both are present. An empty map leaves likeType null, so neither
        // branch below sends anything.
        val map = view.tag as HashMap<*, *>

        var post: PostPageBaseModel? = null
        var companyPage: CompanyInfoModel? = null
        var likeType: String? = null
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
            // A company page and a post use the same like request helper, told apart by the model
            // passed in.
            if (companyPage != null) RequestUtility.sendLikeWikiRequest(
                companyPage,
                this.instance.get() as ICacheModifiedListener?,
                likeAction
            )
            else if (post != null) RequestUtility.sendLikeWikiRequest(
                post, this.instance.get() as ICacheModifiedListener?,
                likeAction
            )
        } else if (likeType.equals(
                "undo",
                ignoreCase = true
            )
        ) {
            if (companyPage != null) RequestUtility.sendUndoLikeWikiRequest(
                companyPage,
                this.instance.get() as ICacheModifiedListener?,
                likeAction
            )
            else if (post != null) RequestUtility.sendUndoLikeWikiRequest(
                post, this.instance.get() as ICacheModifiedListener?,
                likeAction
            )
        }


        // update the icon views
        if (companyPage == null && post != null) updateReactionViews()
    }

    private var comment: String = ""
    private var isUserReact: Boolean = false
    /**
     * Runs on mHandler's thread with messages built in cacheModified, UIStale and updateCounts.
     * what 1 carries request outcomes, where arg1 4 means failure, 3 means success and arg2 is the
     * request type. what 2 carries refresh events keyed by arg1.
     */
    override fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                when (message.arg1) {
                    4 -> when (message.arg2) {
                        // A failed like (type 6) arrives after cacheModified has rolled back the
                        // like count; the comment UI is rebuilt and any error text is shown.
                        6 -> {
                            val map = message.obj as HashMap<*, *>
                            val errString = if (map["errString"] != null) "" + map["errString"] else null
                            map["feed"]
                            updateCommentVisibility()
                            if (errString != null) {
                                if (errString.trim { it <= ' ' }.length > 0) {
                                    MAToast.makeText(
                                        instance.get(),
                                        errString,
                                        Toast.LENGTH_SHORT
                                    )
                                }
                            }
                        }

                        // A failed acknowledgement. The status "POST_ALREADY_ACKNOWLEDGED" counts
                        // as success: it refreshes, marks the post acknowledged and skips the
                        // restore block. Any other error shows its message and restores the
                        // comment UI, refresh and spinner.
                        343 -> {
                            run ackFailure@{
                                message.obj?.let { obj ->
                                    val errorResponse = obj as HashMap<*, *>
                                    // The error map must hold "message" and "status" as strings; a
                                    // missing key makes the cast throw.
                                    val msg = errorResponse["message"] as String
                                    val status = errorResponse["status"] as String
                                    if (status.equals("POST_ALREADY_ACKNOWLEDGED", true)) {
                                        onRefresh()
                                        post.isAcknowledge = true
                                        return@ackFailure
                                    }
                                    MAToast.makeText(this, msg, Toast.LENGTH_SHORT)
                                }
                                updateCommentVisibility()
                                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                                    .isEnabled = true
                                findViewById<View>(R.id.progressBar).hide()
                            }
                            // The checkbox is always unticked, so submit is disabled until the
                            // user ticks it again.
                            findViewById<AppCompatCheckBox>(R.id.ackMsg).isChecked = false
                        }

                        567 -> {
                            if (message.obj != null && message.obj.toString().isNotEmpty()) {
                                MAToast.makeText(
                                    instance.get(),
                                    message.obj.toString(),
                                    Toast.LENGTH_SHORT
                                )
                            }
                        }

                        // A failed comment page (131) shows the error and hides the whole comment
                        // section.
                        131 -> {
                            if (message.obj != null && message.obj.toString().isNotEmpty()) {
                                MAToast.makeText(
                                    instance.get(),
                                    message.obj.toString(),
                                    Toast.LENGTH_SHORT
                                )
                            }
                            findViewById<RelativeLayout>(R.id.commentLayout).hide()
                        }

                        else -> {
                            // Any other failure shows its text. For the post-load types 315, 314,
                            // 681 and 327 the screen also closes, unless it is embedded in a
                            // custom landing page.
                            val errorString = message.obj as String?
                            if (errorString != null) {
                                if (errorString.trim { it <= ' ' }.length > 0) MAToast.makeText(
                                    this@NewReaderPostDetailActivity,
                                    errorString,
                                    Toast.LENGTH_SHORT
                                )
                            }
                            when (message.arg2) {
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
                        // Success for the post-load types. Type 343 means the acknowledgement was
                        // accepted, and the screen relaunches itself with the same intent so
                        // everything is rebuilt.
                        315, 316, 314, 681, 327, 69, 343 -> {
                            if (message.obj != null && message.obj is Post) {
                                if (message.arg2 == 343) {
                                    // Reload the screen with the same intent once the post is acknowledged
                                    MAToast.makeText(
                                        this@NewReaderPostDetailActivity,
                                        getString(R.string.str_ack_received),
                                        Toast.LENGTH_SHORT
                                    )
                                    // The same intent object is reused, so the fresh instance
                                    // reads identical extras.
                                    val intent = intent
                                    finish()
                                    isActivityPerformed = true
                                    startActivity(intent)
                                    return
                                }
                                // post is replaced on every load while mPost is set only once, so
                                // code reading mPost keeps the first copy.
                                post = message.obj as Post
                                if (!::mPost.isInitialized)
                                    mPost = post
                                headerBarName = post.name

                                if (post.assocFeedID != null) {
                                    feedId = post.assocFeedID
                                }

                                // Merge the cached draft with the loaded post
                                val masterPostDraftMap = Cache.masterPostDraftList
                                // A cached draft with the same id has the loaded post merged into
                                // it.
                                if (masterPostDraftMap.containsKey(post.id)) {
                                    val draft = masterPostDraftMap[post.id]
                                    draft!!.merge(post)
                                }

                                // Rebuilding the URL drops any show_translation parameter, so the
                                // reload shows the original language plus the draft parameter when
                                // needed.
                                buildPostUrl()
                                appendDraftType()
                            }
                            // This runs for every listed type even when obj is not a Post: the
                            // WebView is shown and reconfigured and the native views are rebuilt.
                            val webView: WebView = findViewById(R.id.postWebView)
                            webView.show()
                            findViewById<RelativeLayout>(R.id.progressBar).hide()
                            setupWebView()
                            updateCommentVisibility()
                            // Cancels the notification whose id is R.layout.dynamic_dashboard and
                            // drops cached notifications for this feed.
                            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                            notificationManager.cancel(R.layout.dynamic_dashboard)
                            Cache.removeNotificationFromCache(notificationManager, feedId)
                        }

                        // A refreshed model for this post updates the bottom bar, counts and pin
                        // without reloading the page.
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

                        // A map with "message" shows a long toast. A map that also has "id" and
                        // "title" opens that id as a new wiki detail screen with the header bar
                        // shown.
                        393 -> {
                            val obj = message.obj
                            if (obj != null) {
                                val map = obj as HashMap<*, *>
                                if (map["message"] != null) {
                                    MAToast.makeText(instance.get(), map["message"] as String, Toast.LENGTH_LONG)
                                }
                                if (map["id"] != null && map["title"] != null) {
                                    val intent = Intent(instance.get(), NewReaderPostDetailActivity::class.java)
                                    intent.putExtra("id", "" + map["id"])
                                    intent.putExtra("post_type", "W")
                                    intent.putExtra("headertitle", "" + map["title"])
                                    intent.putExtra("showHeaderBar", true)
                                    startActivityForResult(intent, 10001)
                                    overridePendingTransition(R.anim.slide_in_to_top_fast, 0)
                                }
                            }
                        }

                        // Result code 10002 goes back to the caller before the screen closes.
                        387 -> {
                            isActivityPerformed = true
                            setResult(10002)
                            finish()
                        }

                        136 -> markAsRead()
                        // Comment results (8) hide the toolbar loader and clear allCommentsLoaded
                        // before the comment section is rebuilt.
                        8 -> {
                            toolBar!!.hideProgressLoaderInUI()
                            allCommentsLoaded = false
                            updateCommentLayout()
                        }

                        // The count comes from the cached feed's commentCount or, without a feed,
                        // from the temp list size. For example, with no feed and three temp
                        // comments, post.commentCount becomes 3.
                        9, 667 -> {
                            val feed = this.feed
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
                            post.commentCount = count
                            setupCommentList()
                        }

                        131 -> updateCommentLayout()

                        // 655 marks the post archived and 656 unarchived; the pin and tag chips
                        // are then redrawn.
                        655, 656 -> {
                            if (message.obj != null) {
                                MAToast.makeText(instance.get(), message.obj.toString(), Toast.LENGTH_LONG)
                            }
                            post.isArchived = message.arg2 == 655
                            updatePinIcon()
                            updatePostTags()
                        }

                        567 -> {
                            isActivityPerformed = true
                            finish()
                        }

                        // History arrives only once the ReviewPostHistoryFragment has a view;
                        // otherwise the data is dropped.
                        679 -> {
                            val postReviewHistoryFragment =
                                supportFragmentManager.findFragmentByTag("ReviewPostHistoryFragment")
                            if (postReviewHistoryFragment is ReviewPostHistoryFragment) {
                                if (postReviewHistoryFragment.view != null) {
                                    postReviewHistoryFragment.setData(message.obj as ArrayList<PostReviewHistory>)
                                }
                            }
                        }

                        // Shows the returned text and closes the screen.
                        367 -> {
                            if (message.obj != null && message.obj.toString().isNotEmpty()) {
                                MAToast.makeText(
                                    instance.get(),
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
                        // For any other arg1, archive outcomes only show their message.
                        655, 656 -> {
                            if (message.obj != null) {
                                MAToast.makeText(
                                    instance.get(),
                                    message.obj.toString(), Toast.LENGTH_LONG
                                )
                            }
                        }

                        else -> super.handleUI(message)
                    }
                }
                // Every what 1 message ends by stopping the pull-to-refresh spinner.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }

            // what 2 messages come from UIStale, cacheModified and updateCounts, and most of them
            // redraw parts of the screen without a new load.
            2 -> when (message.arg1) {
                -149 -> {}

                -131 -> {
                    // With every comment loaded, the "load more" row goes away: for comment order
                    // "NTO" it sits in the footer, otherwise in the header.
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
                    // The generic stale signal redraws the pin and title and dismisses the
                    // progress dialog tagged "3".
                    updatePinIcon()
                    if (this::post.isInitialized) {
                        headerBarName = post.name
                        updateTitle()
                    }
                    ProgressDialogHandler.dismiss(instance.get(), "3")
                }

                // Comment changes rebuild the list; UIStale sends 8 here after reloading
                // commentList.
                4, 8, 403 -> {
                    toolBar?.hideProgressLoaderInUI()
                    setupCommentList()
                }

                123, 219 -> {
                    commentAdapter?.notifyDataSetChanged()
                }

                // UIStale puts 340 and 537 in arg1; both refresh the post with the spinner
                // showing.
                340, 537 -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    onRefresh()
                }

                else -> super.handleUI(message)
            }

            else -> {}
        }
    }

    private var mPost_id: String = ""
    private var editMode = false
    // Layout setup of the activity: hides and shows views, applies theme colours,
    // and runs the post-loading branch. It also wires up speech-to-text on a button.
    fun init() {
        // The scroll view stays hidden and the spinner visible until
        // MyChormClient.onProgressChanged reports page progress.
        hide(findViewById<NestedScrollView>(R.id.scrollView))
        show(findViewById<RelativeLayout>(R.id.progressBar))

        val resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            getResources().getDimensionPixelSize(resourceId)
        }

        updateTitle(true)

        MAThemeUtil.setThemeSelectorBackground(findViewById<Button>(R.id.ackPostBtn))
        MAThemeUtil.setProgressBarColor(findViewById<ProgressBar>(R.id.progressBarLayout))

        ColorConfigureUtil.announcementPostColor(findViewById<Chip>(R.id.announcement_txt))
        ColorConfigureUtil.mustReadPostColor(findViewById<Chip>(R.id.mustread_txt))
        ColorConfigureUtil.alertPostColor(findViewById<Chip>(R.id.post_alert_txt))

        // Without a cached post or with an empty description, the post is requested from the
        // server. Otherwise the cached copy is drawn at once and then refreshed: explored wikis
        // get a wiki info request, unexplored wikis and type 2 posts a full refresh, and type 0
        // posts nothing further.
        if (!::mPost.isInitialized || mPost.description == null || mPost.description.isEmpty()) {
            show(findViewById<RelativeLayout>(R.id.progressBar))
            fetchPostData()
        } else {
            hide(findViewById<TextView>(R.id.postTitle))
            buildPostUrl()
            updateCommentVisibility()
            if (postType == 3 && mPost.isExplored) {
                RequestUtility.sendWikiInfoRequest(instance.get() as ICacheModifiedListener?, mPost, instance.get())
            } else if (postType == 3 && !mPost.isExplored) {
                onRefresh()

            } else if (postType == 2) {
                onRefresh()
                editMode = true
            }
        }


        val speechToText = findViewById<TextAwesome>(R.id.speechToText)
        speechToText.visibility = View.VISIBLE
        speechToText.typeface =
            ResourcesCompat.getFont(instance.get()!!, R.font.fa_solid_900)
        // The recognizer is kept in speechRecognizer so onDestroy can release it.
        val mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this@NewReaderPostDetailActivity)
        speechRecognizer = mSpeechRecognizer
        val  mSpeechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        mSpeechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())

        mSpeechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle) {
                Log.v("@@", "onReadyForSpeech")
            }

            override fun onBeginningOfSpeech() {
                // The keyboard is hidden once speech begins so it doesn't cover the field.
                Utility.hideKeyboard(instance.get() as Activity?)
                Log.v("@@", "onBeginningOfSpeech")
            }

            override fun onRmsChanged(rmsdB: Float) {
                Log.v("@@", "onRmsChanged")
            }

            override fun onBufferReceived(buffer: ByteArray) {
                Log.v("@@", "onBufferReceived")
            }

            override fun onEndOfSpeech() {
                Log.v("@@", "onEndOfSpeech")
            }

            // Any recognition error resets the icon colour and marks dictation idle, so the next
            // touch starts listening again.
            override fun onError(errorCode: Int) {
                speechToText.setTextColor(
                    ContextCompat.getColor(
                        instance.get()!!,
                        R.color.header_gray
                    )
                )
                speechTouched = true
                Log.v("@@", "onError")
            }

            override fun onResults(results: Bundle) {
                speechToText.setTextColor(
                    ContextCompat.getColor(
                        instance.get()!!,
                        R.color.header_gray
                    )
                )
                val data = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                // Append the first recognised phrase to the message being composed
                val text = findViewById<ChatCustomEditText>(R.id.message_edit_text).text!!
                // The best match at index 0 is appended after a space, so "Hello" plus a result
                // "world" becomes "Hello world", and the cursor then moves to the end.
                text.append(" ").append(data!![0])
                findViewById<ChatCustomEditText>(R.id.message_edit_text).setText(text)
                findViewById<ChatCustomEditText>(R.id.message_edit_text).setSelection(
                    findViewById<ChatCustomEditText>(
                        R.id.message_edit_text
                    ).text!!.length
                )
                mSpeechRecognizer.stopListening()
                speechTouched = true
                Log.v("@@", "onResults")
            }

            override fun onPartialResults(partialResults: Bundle) {
                Log.v("@@", "onPartialResults")
            }

            override fun onEvent(eventType: Int, params: Bundle) {
                Log.v("@@", "onEvent")
            }
        })
        // Press and hold: a press colours the icon and starts listening and is consumed, a release
        // stops listening, and other actions return false.
        speechToText.setOnTouchListener(View.OnTouchListener { arg0, event ->

            //to check the action performed by user
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // on press start listening and dictating
                    speechToText.setTextColor(
                        ContextCompat.getColor(
                            instance.get()!!,
                            R.color.accent
                        )
                    )
                    speechTouched = false
                    mSpeechRecognizer.startListening(mSpeechRecognizerIntent)
                    return@OnTouchListener true
                }

                MotionEvent.ACTION_UP ->                    // on release stop listening
                    mSpeechRecognizer.stopListening()

                else -> return@OnTouchListener false
            }
            true

        })
    }

    /**
     * Click handler for every view that registers this activity. It branches on the view id, and
     * ids it does not list go to the base class.
     */
    override fun onClick(clickedView: View?) {
        when (clickedView!!.id) {
            // The like is counted locally before the server answers. If the request fails,
            // cacheModified's type 6 branch decrements likeCount and clears isLiked.
            R.id.like_btn -> {
                if (Utility.isNetworkAvailable(instance.get())) {
                    RequestUtility.sendPostFeedLikeRequest(feedId, instance.get())
                    post.likeCount++
                    post.isLiked = true
                    setupToolbarActions()
                }
            }
            R.id.comment_btn -> openShareScreen()
            R.id.share_btn -> sharePost()
            // Opens the full comment list with request code 2002; a result carrying
            // "comment_count" updates mPost.commentCount.
            R.id.comment_count -> {
                val intent = Intent(instance.get(), PostCommentListView::class.java)
                intent.putExtra("canComment", post.canComment)
                intent.putExtra("commentCount", post.commentCount)
                intent.putExtra("feedId", feedId)
                if (postType != 4) {
                    intent.putExtra("creatorImageURL", "")
                    intent.putExtra("creatorName", "")
                }
                intent.putExtra("postType", postType)
                intent.putExtra("title", headerBarName)
                intent.putExtra("isPostRefreshed", isDataLoaded)
                intent.putExtra("projectId", intentProjectId)
                isActivityPerformed = true
                startActivityForResult(intent, 2002)
            }
            // Info dialog anchored to the bottom-end corner, 20 px from the edge and raised by the
            // anchor height minus 20. With the bottom navigation on, its height is added: an
            // anchor of 120 and a bar of 56 give y = 156.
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
                wmlp.gravity = Gravity.BOTTOM or Gravity.END
                wmlp.x = 20
                wmlp.y = anchorview.height - 20
                if (isBottomNavigationOn) {
                    if (findViewById<View?>(R.id.bottomNavigation) != null) {
                        val bottomNavHeight = findViewById<View>(R.id.bottomNavigation).height
                        wmlp.y = anchorview.height - 20 + bottomNavHeight
                    }
                }
                infoDialog.setOnDismissListener(DialogDismissListener.INSTANCE)
                infoDialog.show()
            }
            R.id.app_header_logo -> onBackPressed()
            R.id.more_menu -> toggleDrawerLayoutNew()
            // For wikis the title opens a breadcrumb popup of ancestor wikis; for any other type
            // it only hides the down arrow.
            R.id.activity_title -> {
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
                // Walks uiParentId upwards through Cache.masterPostList until a lookup misses.
                // Example: for C under B under A the list is [B, A], reversed below to [A, B]. If
                // the current wiki itself is not cached, nothing opens.
                var tempWiki = Cache.masterPostList[postId]
                val wikiList = ArrayList<Post>()
                if (tempWiki == null) return
                while (true) {
                    tempWiki = Cache.masterPostList[tempWiki!!.uiParentId]
                    if (tempWiki != null) wikiList.add(tempWiki) else break
                }
                if (wikiList.size == 0) {
                    Utility.restoreRootWiki(instance.get())
                    val rootWiki = Cache.masterPostList["0"]
                    if (rootWiki != null) {
                        wikiList.add(rootWiki)
                    }
                }
                // With no cached ancestors the root wiki stored under "0" is shown after
                // restoreRootWiki.
                wikiList.reverse()
                val project = MATeamsCache.getProject(intentProjectId)
                var postType = this.postType
                // A "type" extra replaces postType when building the hierarchy adapter.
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
                // Only from API 25 is the list pushed down by the header bar height; earlier
                // versions get no margin.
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
                actionPopup = PopupWindow(
                    ll,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    true
                )
                actionPopup!!.isOutsideTouchable = true
                actionPopup!!.setBackgroundDrawable(null)
                ll.findViewById<View>(R.id.intranet_pages_layout)
                    .setOnClickListener(instance.get())
                if (toolBar != null) UiUtility.showPopupWindowWithPointer(
                    baseIntsance.get(), actionPopup, ll, toolBar!!.toolbar,
                    this.resources
                        .getDimension(R.dimen.notification_popup_xoffset).toInt(),
                    this.resources
                        .getDimension(R.dimen.notification_popup_xoffset).toInt()
                )
                toolBar!!.setDownSelectedIcon(instance.get())
                // Dismissing restores the down arrow and clears actionPopup through
                // dismissActionPopup.
                actionPopup!!.setOnDismissListener { dismissActionPopup(this@NewReaderPostDetailActivity) }
                actionPopup!!.isTouchable = true
            }
            // Alert posts, and posts needing acknowledgement on servers before 15.6, open the
            // acknowledged-members screen with code 2004; everything else opens the viewers list
            // with code 2003.
            R.id.view_count -> {
                if (::post.isInitialized && (post.isAlertPost || post.isAckRequired && !Utility.isServerVersion15_6(
                        instance.get()
                    ))
                ) {
                    val acknowledgeIntent =
                        Intent(instance.get(), AlertAcknowledgedActivity::class.java)
                    acknowledgeIntent.putExtra("postID", postId)
                    acknowledgeIntent.putExtra("projectID", intentProjectId)
                    acknowledgeIntent.putExtra("postType", postType)
                    acknowledgeIntent.putExtra("isAlertPost", post.isAlertPost)
                    isActivityPerformed = true
                    startActivityForResult(acknowledgeIntent, 2004)
                    return
                }

                // Types 3, 0 and 2 pass their id as "wikiID", posts also set "fromPost", and any
                // other type passes "newsID".
                val users = Intent(instance.get(), WikiUserViewList::class.java)
                if (::post.isInitialized && post.type == 3) {
                    users.putExtra("wikiID", post.id)
                }
                if (::post.isInitialized && post.type == 3) users.putExtra(
                    "wikiID",
                    post.id
                ) else if (::post.isInitialized && (post.type == 0 || post.type == 2)) {
                    users.putExtra("wikiID", post.id)
                    users.putExtra("fromPost", true)
                } else if (::post.isInitialized) {
                    users.putExtra("newsID", post.id)
                }
                if (::post.isInitialized) users.putExtra("totalCount", "" + post.viewsCount)
                isActivityPerformed = true
                startActivityForResult(users, 2003)
            }
            R.id.notificationIcon -> openChatOrNotifications()
            // A reaction icon tagged with a Comment lists that comment's reactors; otherwise the
            // post's reactors are listed with the post's counts.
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
            // Reaction actions from the picker send like or undo-like requests through
            // handleLikeClick under the named reaction.
            R.id.reaction_like_action -> handleLikeClick(clickedView, "Like")
            R.id.reaction_superlike_action -> handleLikeClick(clickedView, "SuperLike")
            R.id.reaction_haha_action -> handleLikeClick(clickedView, "Haha")
            R.id.reaction_yay_action -> handleLikeClick(clickedView, "Yay")
            R.id.reaction_wow_action -> handleLikeClick(clickedView, "Wow")
            R.id.reaction_sad_action -> handleLikeClick(clickedView, "Sad")
            // Confirms deleting the post or wiki: the dialog closes, "DIALOG" progress appears and
            // the delete is sent, flagged as a wiki for type 3, together with the feed and project
            // ids.
            R.id.signout_yes_btn_id -> {
                dismissDialog()
                ProgressDialogHandler.show(
                    instance.get(),
                    getString(R.string.processing_str), true, false, "DIALOG"
                )
                RequestUtility.sendDeletePost(
                    instance.get(), post.id, instance.get(),
                    post.type == 3, feedId, intentProjectId
                )
            }
            R.id.signout_no_btn_id -> dismissDialog()
            R.id.ackPostBtn -> acknowledgePost()
            // The icon is redrawn straight away from post.isPinned; later results call
            // updatePinIcon again.
            R.id.pinItIcon -> {
                RequestUtility.sendPinWikiRequest(instance.get(), post, instance.get())
                updatePinIcon()
            }
            // Toolbar actions share this view id and are told apart by the action id stored in the
            // tag.
            R.id.image_action_btn -> {
                when (clickedView.tag) {
                    R.id.shareIcon -> sharePost()
                    R.id.more_option_menu -> {
                        val bottomMenus = ArrayList<Int>()
                        // Wiki menus come from UiUtility.getBottomMenus, with "Export as PDF"
                        // added on 15.5+ servers when pdfAccess is set.
                        if (::post.isInitialized && post.type == 3) {
                            UiUtility.getBottomMenus(bottomMenus, post, instance.get(), true, 0)
                            if (Utility.isServerVersion15_5(instance.get())) {
                                if (post.pdfAccess) bottomMenus.add(R.string.str_export_as_pdf)
                            }
                        } else if (::post.isInitialized) {
                            // Draft menu: edit on 15.2+ for unarchived posts without moderation,
                            // discard when deletable, and publish, send for review and review
                            // history when neither moderated nor an alert. Alert drafts only get
                            // publish.
                            if (commentsDisabled) {
                                // draft post
                                if (!post.isArchived && Utility.isServerVersion15_2(instance.get())) {
                                    if (!post.isModerationApplied) bottomMenus.add(R.string.str_edit)
                                }
                                if (post.canDelete) {
                                    bottomMenus.add(R.string.delete_draft_close)
                                }
                                if (!post.isModerationApplied && !post.isAlertPost) {
                                    bottomMenus.add(R.string.str_publish_post)
                                    // Send for review
                                    bottomMenus.add(R.string.str_send_for_review)
                                    bottomMenus.add(R.string.str_review_history)
                                } else if (post.isAlertPost) {
                                    bottomMenus.add(R.string.str_publish_post)
                                }
                            } else {
                                // Published post menu. Example: a deletable, editable, unarchived
                                // post on a 15.5 server with new144features gives Get link, Edit,
                                // Archive, Delete and Export as PDF, plus Flag when the moderation
                                // value is "FLAGGED" and the build is not isAsiaWatson.
                                bottomMenus.add(R.string.str_get_link)
                                if (post.canEdit) {
                                    if (!post.isArchived && Utility.isServerVersion13_2(
                                            instance.get()
                                        )
                                    ) {
                                        if (!post.isModerationApplied) bottomMenus.add(R.string.str_edit)
                                    }
                                }
                                if (Utility.isServerVersion14_4(instance.get())) {
                                    if (post.canDelete) {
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
                                if (Utility.isServerVersion15_2(instance.get())) {
                                    if (ConfigurationCache.contentModerationValue == "FLAGGED") {
                                        if (!resources.getBoolean(R.bool.isAsiaWatson)) {
                                            bottomMenus.add(R.string.str_flag_this_post)
                                        }
                                    }
                                }
                                if (Utility.isServerVersion15_5(instance.get())) bottomMenus.add(
                                    R.string.str_export_as_pdf
                                )
                            }
                        }
                        // The popup opens only when at least one item was added, pinned to the top
                        // end and shifted down by half the header height plus the arrow padding.
                        if (bottomMenus.toIntArray().isNotEmpty()) {
                            mainPopupWindow = UiUtility.showMoreOptionsAsPopup(
                                bottomMenus.toIntArray(), instance.get(),
                                MoreOptionClickListener(), getString(R.string.str_mark_everything_as_read)
                            )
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
            // Toggles between the original and the translated page. Switching back restores the
            // original URL and title. Switching to the translation loads the translated URL and
            // uses the cached translated title when there is one, otherwise it translates the
            // title with Amazon Translate.
            R.id.trans_layout -> if (post.isShowingTranslatedlText) {
                post.isShowingTranslatedlText = false
                findViewById<TextView>(R.id.translation_txt).setText(R.string.str_see_translation)
                displayedContent = buildTranslationUrl(false)
                appendDraftType()
                // showAckSubmitUi is what reloads the WebView with the new displayedContent,
                // unless the acknowledge form replaces the page.
                showAckSubmitUi() // Show ack part
                (findViewById<View>(R.id.progressBar) as RelativeLayout).show()
                headerBarName = post.name
                updateTitle()
            } else {
                displayedContent = buildTranslationUrl(true)
                appendDraftType()
                (findViewById<View>(R.id.progressBar) as RelativeLayout).show()
                showAckSubmitUi() // Show ack part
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
                    // The client is built from Utility.getTranslationInfo, and the request
                    // translates post.name from postTitleLocale into the code held in postLink.
                    val translationInfo =
                        Utility.getTranslationInfo(instance.get())
                    val translate = AmazonTranslateAsyncClient(translationInfo)
                    val request = TranslateTextRequest()
                        .withText(post.name)
                        .withSourceLanguageCode(post.postTitleLocale)
                        .withTargetLanguageCode(postLink)
                    Log.d("AWS Translate", "sourcelang:" + request.sourceLanguageCode)
                    Log.d("AWS Translate", "targetlang:" + request.targetLanguageCode)
                    translate.translateTextAsync(
                        request,
                        object : AsyncHandler<TranslateTextRequest?, TranslateTextResult> {
                            // On failure the spinner hides and an error dialog appears 500 ms
                            // later through mHandler, so the dialog is shown from the handler's
                            // thread rather than the callback's.
                            override fun onError(e: Exception) {
                                Log.e(
                                    "AWS Translate",
                                    "Error occurred in translating the text: " + e.localizedMessage
                                )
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
                                // On success TranslationApplyRunnable runs on mHandler 500 ms
                                // later with the result and the tapped view.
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
            // Both review buttons go to launchShareScreen, which tells them apart by view id.
            R.id.request_changes, R.id.review_complete -> launchShareScreen(clickedView.id)
            else -> super.onClick(clickedView)
        }
    }

    private var extraParams: String = ""
    /**
     * Order matters: instance first, then the extras and cached post, the layout, refresh
     * listener, toolbar, setupWebView and finally init, which relies on toolBar and on the WebView
     * being configured.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        readIntent()
        val bundle = intent.extras
        val managerStyle = ConfigurationCache.fontAwesomeIconStyle
        if (bundle != null) {
            if (bundle.containsKey("id"))
                postId = bundle.getString("id", null)
            if (bundle.containsKey("isTemp")) {
                bundle.getBoolean("isTemp")
            }

            if (bundle.containsKey("extraParams")) {
                extraParams = bundle.getString("extraParams", "")
            }
            if (bundle.containsKey("isDraftPost")) {
                commentsDisabled = bundle.getBoolean("isDraftPost", false)
            }

            if (bundle.containsKey("isFromLink")) {
                isPostFromLink = bundle.getBoolean("isFromLink", false)
            }
            if (bundle.containsKey("isDraft")) {
                isCommentSectionShown = bundle.getBoolean("isDraft", false)
            }
            if (bundle.containsKey("isForReview")) {
                isCommentsEnabled = bundle.getBoolean("isForReview", false)
            }
            if (bundle.containsKey("postReviewFeedId")) {
                commentDraft = bundle.getString("postReviewFeedId", "")
            }
            if (bundle.containsKey("forCommentEntry")) {
                forCommentEntry = bundle.getBoolean("forCommentEntry", false)
            }
            if (bundle.containsKey("fromComment")) {
                fromComment = bundle.getBoolean("fromComment", false)
            }

            intentProjectId = bundle.getString("projectID", "")
            bundle.getBoolean("hasSubpage")
            val tempType = bundle.getString("post_type", "P")
            // Example: "W" gives 3, "P" and "G" give 2, and any other letter gives 0.
            postType = when (tempType) {
                "P" ->
                    2
                "G" ->
                    2
                "W" ->
                    3
                else -> 0
            }
            // The cached post for this id, type and project, if any, becomes mPost without a
            // network request.
            val post = Cache.getPost(
                postId,
                postType,
                intentProjectId
            )
            if (post != null)
                mPost = post as Post
            // A cached feed overrides the acknowledgement state, but only when both the post and
            // the feed require it, and it overrides the view count when non-zero.
            if (::mPost.isInitialized && mPost.assocFeedID != null) {
                val feed = FeedsCache.getInstance().getFeed(mPost.assocFeedID)
                feed?.let {
                    if (mPost.isAckRequired && it.isAckRequired) {
                        mPost.isAcknowledge = it.isAcknowledge
                    }
                    if (it.totalViewCount != 0)
                        mPost.viewsCount = it.totalViewCount
                }

            }

            var title = ""
            post?.let {
                title = it.name
            }

            // The "headertitle" extra wins; a missing or empty one falls back to the cached post's
            // name, or "" when no post is cached.
            headerBarName = bundle.getString("headertitle", title)
            if (headerBarName.isEmpty()) {
                headerBarName = title
            }
            // A missing "feed_id" leaves feedId empty until updateCommentVisibility fills it from
            // the post.
            feedId = bundle.getString("feed_id", "")
        }
        // Inside a custom landing page the layout goes into the menu drawer with the compose
        // button and bottom navigation shown; otherwise it is the plain content view with both
        // hidden.
        if (fromCustomLanding) {
            super.setMenuDrawer(R.layout.activity_post_wiki_view)
            val bottomNav = findViewById<BottomNavigationView>(R.id.bottomNav)
            bottomNav.show()

            findViewById<View>(R.id.bottom_navigation)?.show()

            findViewById<View>(R.id.compose_btn).show()
        } else {
            super.setContentView(R.layout.activity_post_wiki_view)
            findViewById<View>(R.id.compose_btn).hide()
            findViewById<View>(R.id.bottom_navigation)?.hide()
        }



        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(
            instance.get() as SwipeRefreshLayout.OnRefreshListener?
        )
        UiUtility.setSwipeRefreshLayoutColor(
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout),
            instance.get() as Context?
        )

        toolBar = MAToolBar(
            instance.get() as AppCompatActivity?,
            findViewById(R.id.toolBar)
        )
        toolBar!!.setActivityName(
            "",
            instance.get() as AppCompatActivity?, true
        )
        // setupWebView must run before init, since init can load the page straight away for a
        // cached post.
        setupWebView()
        init()
    }
    /**
     * The view-count row always hides. The reaction divider and count row hide only when the
     * reaction row is not showing either.
     */
    private fun hideReactionLayouts() {
        val viewLayout = findViewById<LinearLayout>(R.id.view_layout)
        viewLayout.hide()

        val reactionLayout = findViewById<LinearLayout>(R.id.reaction_layout)
        // isShowing here is the extension imported from the utils package, applied to the reaction
        // row.
        if (!reactionLayout.isShowing) {
            findViewById<View>(R.id.divider1).hide()
            findViewById<RelativeLayout>(R.id.reactionViewCount).hide()
        }
    }
    /**
     * Configures the post WebView: a client that sends every link tap to handleUrl, MyChormClient,
     * shared settings, the "JSOUT" JavaScript bridge, session cookies, a scroll listener for
     * pull-to-refresh and a download listener. It runs in onCreate and again after each post load.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupWebView() {
        findViewById<NestedWebView>(R.id.pageWebView).hide()
        findViewById<WebView>(R.id.postWebView).show()
        findViewById<WebView>(R.id.postWebView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d("NewReaderPostDetail", "onPageFinished url ::" + url)
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Each link tap stops loading, closes the screen when it was opened from the menu
                // drawer, and hands the URL to handleUrl; returning true keeps the WebView from
                // navigating.
                view!!.stopLoading()
                if (intent != null && intent.hasExtra("from_menu_drawer")) {
                    isActivityPerformed = true
                    finish()
                }
                val url = request!!.url.toString()
                return handleUrl(
                    url
                )

            }

            // Older overload taking the URL as a string, with the same behaviour for API levels
            // that call it.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                view!!.stopLoading()
                if (intent != null && intent.hasExtra("from_menu_drawer")) {
                    isActivityPerformed = true
                    finish()
                }

                return handleUrl(
                    url!!
                )
            }
        }
        findViewById<WebView>(R.id.postWebView).webChromeClient = MyChormClient()

        findViewById<WebView>(R.id.postWebView).settings.let { webSettings ->
            CommonWebViewSettings.setWebViewSettings(webSettings, instance.get()!!)
            webSettings.databasePath = applicationContext.getDir("database", MODE_PRIVATE).path

        }
        // JsInterface receives the mediaAction calls from the script injected in
        // onProgressChanged.
        findViewById<WebView>(R.id.postWebView).addJavascriptInterface(
            JsInterface(
                this
            ), "JSOUT"
        )
        webView = findViewById<WebView>(R.id.postWebView)
        CookieManager.getInstance()
        cookieManager = CookieManager.getInstance()
        cookieManager!!.setAcceptCookie(true)

        // When a session cookie exists, it is set for the page URL, for Engage.url and for the
        // https root of the tenant domain, then flushed to storage.
        Utility.getCookie()?.let {
            cookieManager!!.setCookie(displayedContent, it)
            cookieManager!!.setCookie(Engage.url, it + "  Domain=" + Engage.url)
            cookieManager!!.setCookie("https://" + Engage.domain + "." + Engage.url + "/", it)
            CookieManager.getInstance().flush()
        }
        cookieManager!!.setAcceptThirdPartyCookies(findViewById<WebView>(R.id.postWebView), true)


        // Keeps pull-to-refresh in step with the WebView's scroll position through
        // updateSwipeEnabled.
        findViewById<WebView>(R.id.postWebView).viewTreeObserver.addOnScrollChangedListener {
            updateSwipeEnabled(this)
        }

        // File links in the page are passed to WebDownloadListener rather than opened in the
        // WebView.
        findViewById<WebView>(R.id.postWebView).setDownloadListener(
            WebDownloadListener(
                this
            )
        )
    }
    /**
     * First load (isDataLoaded false): adds the draft parameter and loads. The cache mode is
     * LOAD_CACHE_ELSE_NETWORK online, LOAD_DEFAULT online when the isAndrewsApp flag is set, and
     * LOAD_CACHE_ONLY offline.
     */
    private fun loadPage() {
        if (!isDataLoaded) {
            appendDraftType()
            findViewById<WebView>(R.id.postWebView).loadUrl(displayedContent)
            if (Utility.isNetworkAvailable(instance.get() as Context)) {
                val appName = this.resources.getBoolean(R.bool.isAndrewsApp)
                findViewById<WebView>(R.id.postWebView).settings.cacheMode =
                    if (!appName) WebSettings.LOAD_CACHE_ELSE_NETWORK else WebSettings.LOAD_DEFAULT
            } else {
                findViewById<WebView>(R.id.postWebView).settings.cacheMode =
                    WebSettings.LOAD_CACHE_ONLY;
            }
        } else {
            // Refresh load: fresh content online, cache first offline.
            if (Utility.isNetworkAvailable(instance.get() as Context)) {
                findViewById<WebView>(R.id.postWebView).settings.cacheMode =
                    WebSettings.LOAD_DEFAULT

            } else {
                findViewById<WebView>(R.id.postWebView).settings.cacheMode =
                    WebSettings.LOAD_CACHE_ELSE_NETWORK;
            }
            findViewById<WebView>(R.id.postWebView).loadUrl(displayedContent)
            // Cleared so the next loadPage takes the first-load branch unless a refresh sets it
            // again.
            isDataLoaded = false
        }
        Log.d("NewReaderPostDetail", "pageurl $displayedContent")

    }
    /**
     * model!! throws when no model is passed; the move screen returns through request code 40001.
     */
    private fun startMoveWiki(model: PostPageBaseModel?) {
        val intent = Intent(this, MoveWiki::class.java)
        intent.putExtra("wikiID", model!!.id)
        isActivityPerformed = true
        startActivityForResult(intent, 40001)
    }
    override fun onDestroy() {
        super.onDestroy()
        speechRecognizer?.destroy()
        // The companion reference is cleared only if it still points at this activity's WebView.
        if (webView === findViewById<WebView>(R.id.postWebView)) webView = null
        // activeNotifications exists from API 23, so on older versions the WebView is not
        // destroyed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val mNotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            var isNotificationAlreadyPresent = false
            // The web view is kept while the notification with id -2021 is still shown
            for (notification in mNotificationManager.activeNotifications) {
                if (notification.id == -2021) {
                    isNotificationAlreadyPresent = true
                    break
                }
            }

            if (!isNotificationAlreadyPresent) {
                findViewById<WebView>(R.id.postWebView)?.destroy()

            }

        }
        // Unregisters the receiver only if downloadPost registered it.
        if (downloadRegistered) {
            unregisterReceiver(onDownloadComplete)
        }
    }
    override fun onItemClick(aView: AdapterView<*>, clickView: View, position: Int, id: Long) {
        // Clicks in the options list belong to the base class.
        if (aView.id == R.id.options_list_id) {
            super.onItemClick(aView, clickView, position, id)
            return
        }

        toolBar!!.setDownIcon()
        Intent(
            instance.get() as Context?,
            NewReaderPostDetailActivity::class.java
        )
        throw NullPointerException()

    }
    enum class CommentType {
        COMMENT_SECTION_SELECTED,
        CREATE_COMMENT_SECTION_SELECTED;

    }

    private var cameraMessage: String? = null
    /**
     * Opens ShareScreen for one of three review actions. "Send for review" builds a direct message
     * with a review link and subject (value 3) and starts without expecting a result. "Review
     * complete" prefills the looks-good text (2). Any other id, such as request changes, starts
     * empty (1).
     */
    private fun launchShareScreen(id: Int) {

        val intent = Intent(instance.get(), ShareScreen::class.java)
        // The value computed here is sent as "extraReviewData" and also decides how the screen is
        // started.
        val extraReviewData = when (id) {
            R.string.str_send_for_review -> {
                // The link ends with postId encoded as Base64 with padding stripped, under the
                // tenant's /mlink/rp/ path.
                val link = "https://" + Engage.domain + '.' + Engage.url + "/mlink/rp/" + Base64.encodeToString(postId.toByteArray(), Base64.NO_PADDING)
                val msg = String.format(getString(R.string.str_review_msg), link)
                intent.putExtra("isDraftPost", true)
                intent.putExtra("postId", postId)
                intent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages))
                intent.putExtra("isDirectMessage", true)
                intent.putExtra("data", msg)
                val msgss = String.format(getString(R.string.str_request_to_review_post), headerBarName)
                intent.putExtra("subject", msgss)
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
                // Review replies post to the review feed held in commentDraft, with share value
                // 224.
                intent.putExtra("feedId", this.commentDraft)
                intent.putExtra("shareValue", 224)
                extraReviewData
            }
        }
        intent.putExtra("extraReviewData", extraReviewData)
        isActivityPerformed = true
        // Only values 1 and 2 expect a 2235 result; a RESULT_OK without data then closes this
        // screen.
        if (extraReviewData != 3) startActivityForResult(intent, 2235) else startActivity(intent)
    }
    /**
     * Requests the post only when the push service is running. Otherwise isLoading defers it until
     * onServiceStartCompleted.
     */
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
            // Reviewer mode fetches review settings with commentDraft; otherwise the plain post or
            // wiki request is sent.
            if (isCommentsEnabled)
                RequestUtility.getPostReviewSettingsRequest(this, this, key, postId, commentDraft)
            else
                RequestUtility.sendWikiPostRequest(instance.get(), instance.get(), key, postId)
        } else {
            isLoading = true
        }
    }
    /**
     * Hides the spinner and post_container and shows the bottom bar. In normal or draft view the
     * scroll view is shown and an engagement update may go out. In the review-with-comments view
     * swipeRefresh_2 replaces it and comment-list observers may be notified.
     */
    private fun updateBottomViews(){

        findViewById<RelativeLayout>(R.id.progressBar).hide()
        findViewById<BottomNavigationView>(R.id.bottomNav).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.post_container).run {
            this.hide()
            if(!isCommentSectionShown || commentsDisabled) {
                findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_2).visibility = View.GONE
                postEngagementUpdate()
            }else{
                findViewById<NestedScrollView>(R.id.scrollView).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_2).visibility = View.VISIBLE
                // count is the counter postEngagementUpdate also uses. Here a pending count fires
                // commentsListChangeObservable once and resets it.
                if(count>0){
                    commentsListChangeObservable.onNext(true)
                    findViewById<BottomNavigationView>(R.id.bottomNav).visibility = View.VISIBLE
                    count = 0
                }
            }
        }


    }
    /**
     * Shows the spinner, hides the old-style acknowledge form and sends the acknowledgement for
     * postId as the current user. The result comes back as type 343.
     */
    private fun acknowledgePost() {
        findViewById<RelativeLayout>(R.id.progressBar).show()
        findViewById<LinearLayout>(R.id.ackPostLayout).hide()
        RequestUtility.sendAckPostRequest(instance.get(), instance.get(), postId, Engage.felixId)
    }
    /**
     * Same key choice as fetchPostData but without the service check. It also sets isDataLoaded,
     * so the following loadPage uses the refresh branch.
     */
    private fun requestPost() {
        val key = when (postType) {
            2 -> if (isCommentsEnabled) {
                681
            } else {
                314
            }

            3 -> 315
            else -> 314
        }
        isDataLoaded = true
        Log.d("PostDetails", "sendPostRrq$isLoading")
        if (isCommentsEnabled)
            RequestUtility.getPostReviewSettingsRequest(this, this, key, postId, commentDraft)
        else
            RequestUtility.sendWikiPostRequest(this, this, key, postId)
    }
    /**
     * Hides the section for posts without comments or without a feed. It requests page 1 (type
     * 131) behind a spinner when nothing is loaded yet or a reload was asked for, and otherwise
     * draws the held comments.
     */
    private fun updateCommentLayout() {
        if (this::post.isInitialized) {
            if (post.commentCount <= 0 || post.assocFeedID == null) {
                findViewById<RelativeLayout>(R.id.commentLayout).hide()
                return
            }
            findViewById<RelativeLayout>(R.id.commentLayout).show()
            // Example: after a pull-to-refresh, isCommentsReloadRequested forces a fresh page 1
            // even though 20 comments are already held.
            if ((comments.isEmpty() && !allCommentsLoaded) || isCommentsReloadRequested) {
                // Request the comments from the server
                findViewById<RelativeLayout>(R.id.commentLayout).hide()
                findViewById<RelativeLayout>(R.id.commentProgressBar).show()
                RequestUtility.sendOlderCommentsRequest(instance.get(), feedId, 131, 1)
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
    /**
     * Shows the announcement, must-read and alert chips from the post, or from the cached feed
     * when the post is not loaded yet. Exceptions thrown by the chip updates are caught and
     * logged.
     */
    private fun updatePostTags() {
        val feed = this.feed
        if (this::post.isInitialized) {
            try {
                // postType never holds 4 from onCreate's mapping, so this branch shows chips for
                // every type set there.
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
                // The archive chip is shown only before server 15.7 and only for archived posts.
                if (!Utility.isServerVersion15_7(instance.get()))
                    if (post.isArchived) findViewById<Chip>(R.id.archive_view).show() else findViewById<Chip>(R.id.archive_view).hide()
                else findViewById<Chip>(R.id.archive_view).hide()
                findViewById<LinearLayout>(R.id.must_read_layout).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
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
    /**
     * A zero count hides the icon. A positive count shows it, makes it clickable and sets its
     * margin. Example: like 3, super-like 0 and haha 1 give like a margin of 0, hide super-like
     * and give haha -20.
     */
    private fun setupActionView(margin: Int, button: View) {
        if (margin > 0) {
            val params = button.layoutParams as LinearLayout.LayoutParams
            // Only the first shown action view has no negative left margin
            if (!isFirstMarginApplied) {
                params.setMargins(0, 0, 0, 0)
                isFirstMarginApplied = true
            } else {
                params.setMargins(-20, 0, 0, 0)
            }
            button.show()
            button.setOnClickListener(instance.get())
            button.layoutParams = params
        } else {
            button.hide()
        }
    }

    private var commentsLoaded = false
    /**
     * Wires the like button and redraws the reaction summary. Drafts and posts without a feed stop
     * after the listeners; the rest then show either the acknowledgement count or the view count
     * and governance icon.
     */
    private fun updateReactionViews() {
        findViewById<TextAwesome>(R.id.like_txt).setOnLongClickListener(
            PostDetailLongClickListener(this)
        )
        findViewById<TextAwesome>(R.id.like_txt).setOnClickListener(
            ActivityClickListener(this, 5)
        )
        if (this::post.isInitialized && post.assocFeedID != null) {
            if (commentsDisabled) {
                return
            }
            findViewById<View>(R.id.divider1).show()
            findViewById<View>(R.id.divider2).show()
            findViewById<View>(R.id.divider3).show()
            findViewById<RelativeLayout>(R.id.likeCommentPodcastLayout).show()
            findViewById<RelativeLayout>(R.id.reactionViewCount).show()
            // With no reactions at all the row hides and the like icon turns black.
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
                // Reset before the icons are laid out so the first visible icon gets no overlap
                // margin.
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
                // Example: 2 likes, 1 wow and nothing else give a total of 3, shown next to the
                // like and wow icons.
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
            // Alert posts and posts needing acknowledgement show the acknowledgement count instead
            // of views.
            if (post.isAlertPost || post.isAckRequired) {
                showAckCount(post.ackCount)
            } else {
                updateViewCountAndGovIcon()
            }
        }
    }
    /**
     * Shows the pin for every type other than 4. A pinned post gets the theme colour and a 45°
     * tilt, an unpinned one dark grey and no tilt.
     */
    private fun updatePinIcon() {
        if (postType != 4) {
            findViewById<TextAwesome>(R.id.pinItIcon).setOnClickListener(
                instance.get() as View.OnClickListener?
            )
            findViewById<TextAwesome>(R.id.pinItIcon).show()
            if (this::post.isInitialized && post.isPinned) {
                MAThemeUtil.setTextViewThemeColor(findViewById<TextAwesome>(R.id.pinItIcon))
                findViewById<TextAwesome>(R.id.pinItIcon).rotation = 45.0f
            } else {
                findViewById<TextAwesome>(R.id.pinItIcon).setTextColor(
                    ContextCompat.getColor(instance.get()!!, R.color.black_dark)
                )
                findViewById<TextAwesome>(R.id.pinItIcon).rotation = 0.0f
            }
        }
    }
    /**
     * Shares the post link as plain text through the system chooser; a post without a link shares
     * an empty string.
     */
    private fun sharePost() {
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
    /**
     * Opens the comment composer (share value 207) with request code 2002. Any text typed in the
     * bottom field moves into the composer and the field is cleared.
     */
    private fun openShareScreen() {
        val intent = Intent(instance.get(), ShareScreen::class.java)
        intent.putExtra("shareValue", 207)
        intent.putExtra("feedId", if (feedId.isNotEmpty()) feedId else "")
        intent.putExtra("fromReader", true)
        intent.putExtra("projectId", postProjectId)
        if ((findViewById<ChatCustomEditText>(R.id.message_edit_text)).text!!.isNotEmpty()) {
            intent.putExtra(
                "data",
                (findViewById<ChatCustomEditText>(R.id.message_edit_text)).text.toString().trim()
            )
            (findViewById<ChatCustomEditText>(R.id.message_edit_text)).setText("")
        }
        isActivityPerformed = true
        startActivityForResult(intent, 2002)
    }
    private fun showAckCount(ackCount: Int) {
        // Acknowledgement count is shown for alert posts, or for posts requiring acknowledgement on 14.4+ servers
        if (this::post.isInitialized && ackCount != 0 && (post.isAlertPost
                    || post.isAckRequired && Utility.isServerVersion14_4(instance.get()))
            && ConfigurationCache.postViewCountVisibility
            && !Utility.isServerVersion15_6(instance.get())
        ) {
            // On isYard4App builds, users without canSeeAckMembers see no count.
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
            // On servers from 14.4 up to 15.5 a hidden count hides the row; otherwise the view
            // count takes its place.
            if (Utility.isServerVersion14_4(instance.get())
                && !Utility.isServerVersion15_6(instance.get())
            ) {
                hideReactionLayouts()
            } else {
                updateViewCountAndGovIcon()
            }
        }
    }
    /**
     * Rebuilds the toolbar actions from scratch, except in review mode. The headphones action
     * appears when voiceUrl is set, and the more-options action once the post is loaded; both are
     * left out while the review comment section is shown.
     */
    private fun setupToolbarActions() {
        if (!inReviewMode) {
            toolBar!!.removeAllActionViews()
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

    private var isTranslated = false
    private var isPostEdited = false
    /**
     * Set to true only around the updateAckState call in updateCommentVisibility.
     */
    private var skipAckRefresh = false
    /**
     * Kept so onStop can remove the listener that onStart added.
     */
    private var swipeScrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    /**
     * Created in init and destroyed in onDestroy.
     */
    private var speechRecognizer: SpeechRecognizer? = null
    /**
     * Nothing runs until mPost is set, and nothing runs for postType 4. Unless called from
     * updateCommentVisibility, the refresh is posted 200 ms later, so it runs after the current
     * work finishes.
     */
    private fun updateAckState() {
        if (::mPost.isInitialized && postType != 4) {
            if (!skipAckRefresh) mHandler.postDelayed({ onRefresh() }, 200)

            // Alert posts and posts needing acknowledgement show the acknowledgement count; others
            // show views and the governance icon.
            if (mPost.isAlertPost || mPost.isAckRequired) {
                showAckCount(mPost.ackCount)
            } else {
                updateViewCountAndGovIcon()
            }
        }
    }
    /**
     * Rebuilds the base URL, which also resets displayedContent, and adds the flag with the right
     * separator. Example: ".../mobile/posts/7" gives ".../mobile/posts/7?show_translation=true",
     * and with extraParams "a=1" it gives "...?a=1&show_translation=true".
     */
    private fun buildTranslationUrl(showTranslation: Boolean): String {
        val baseUrl = buildPostUrl()
        val separator = if (baseUrl.contains("?")) "&" else "?"
        return "$baseUrl${separator}show_translation=$showTranslation"
    }
    /**
     * Draws the view count and governance icon from mPost and hides the row when mPost is missing.
     */
    private fun updateViewCountAndGovIcon() {
        if (!::mPost.isInitialized) {
            hideReactionLayouts()
            return
        }
        //Set Views layout
        if ((!::mPost.isInitialized || mPost.viewsCount == 0 || !mPost.canShowViewCount || !ConfigurationCache.postViewCountVisibility) && mPost.type != 1 && mPost.type != 3) {
            // The view row hides when the count is zero, viewing is not allowed or view counts are
            // configured off, but types 1 and 3 still show it.
            hideReactionLayouts()
        } else {
            if (commentsDisabled) return
            // On isYard4App builds, posts show the count only to users with canSeeViewMembers, as
            // a tappable link.
            if (resources.getBoolean(R.bool.isYard4App) && (mPost.type == 0 || mPost.type == 2)) {
                if (mPost.canSeeViewMembers) {
                    findViewById<LinearLayout>(R.id.view_layout).show()
                    findViewById<TextView>(R.id.view_count).setOnClickListener(instance.get())
                    findViewById<TextView>(R.id.view_count).text = if (mPost.viewsCount == 1) getString(R.string.view_count) else String.format(getString(R.string.views_count), "" + mPost.viewsCount)
                } else {
                    hideReactionLayouts()
                }
            } else {
                findViewById<LinearLayout>(R.id.view_layout).show()
                // When the view-count link is not configured, a post's count is grey and cannot be
                // tapped; otherwise it gets a click listener and normal text colour.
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
                // Exactly one view uses the singular string; any other count is formatted into the
                // plural string.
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
            // Governance settings open with Cache.postPageBaseModel, a shared global, not with
            // mPost.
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
     * Builds and stores the page URL. Example: postType 3, postId "7" and no extraParams give the
     * path "/mobile/wikis/7" on the tenant host; any other type uses "posts", and extraParams
     * become the query string.
     */
    private fun buildPostUrl(): String {
        val contentType = if (postType != 3 && postType != 1) "posts" else "wikis"
        val queryParams = if (extraParams.isNotEmpty()) "?$extraParams" else ""
        displayedContent = "https://${Engage.domain}.${Engage.url}/mobile/$contentType/${postId}$queryParams"
        return displayedContent
    }
    /**
     * Draft mode hides comments. A non-empty list gets a new adapter configured with feedId,
     * comment permission and reactions; an empty list hides the section.
     */
    private fun setupCommentList() {
        if (commentsDisabled) {
            findViewById<RelativeLayout>(R.id.commentLayout).hide()
            return
        }
        // The header count uses mPost.commentCount, not the number of comments held, so it can be
        // larger than the list.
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
            // setFooter decides whether a "load more" row follows the comments held.
            setFooter(comments.size)
            // Scrolls to the bottom once after layout when the screen was opened from a comment.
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
    /**
     * Returns when the screen is neither a draft nor has mPost. Drafts and scheduled posts get
     * type=draft once: ".../posts/7" becomes ".../posts/7?type=draft", and a URL that already has
     * a query gets "&type=draft". A second call changes nothing.
     */
    private fun appendDraftType() {
        if (!commentsDisabled && !::mPost.isInitialized) return
        if (commentsDisabled || mPost.isScheduled) {
            if (!displayedContent.contains("type=draft")) {
                displayedContent += if (displayedContent.contains("?")) "&type=draft" else "?type=draft"
            }
        }
    }
    /**
     * Builds the post delete confirmation; a post deleted from here reaches its request through
     * PostDetailClickListener.
     */
    private fun showDeleteDialog() {
        deleteDialog = UiUtility.getDialogBox(
            instance.get() as Activity?,
            null,
            getString(R.string.str_delete),
            (getString(R.string.delete_alert_are_you_sure_you) + " " +
                    getString(R.string.str_post_as) + " ?")
        )
        // The yes button sends action 0 to PostDetailClickListener, and the no button sends action
        // 2 to MultiActionClickListener3.
        deleteDialog!!.findViewById<View>(R.id.signout_yes_btn_id)!!
            .setOnClickListener(PostDetailClickListener(this, 0))
        deleteDialog!!.findViewById<View>(R.id.signout_no_btn_id)!!
            .setOnClickListener(MultiActionClickListener3(this, 2))

        // Both buttons are drawn in the theme colour.
        val themeColor = MAThemeUtil.getThemeColor(this)
        deleteDialog!!.findViewById<AppCompatButton>(R.id.signout_no_btn_id)
            ?.setTextColor(themeColor)

        deleteDialog!!.findViewById<AppCompatButton>(R.id.signout_yes_btn_id)
            ?.setTextColor(themeColor)
        deleteDialog!!.show()
    }
    /**
     * Hides the keyboard before closing the delete dialog.
     */
    private fun dismissDialog() {
        Utility.hideKeyboard(instance.get() as Activity?)
        if (deleteDialog != null) deleteDialog!!.dismiss()
    }
    /**
     * Clears the shared like lists and opens the reactor list for the feed with code 2001. The
     * counts go in a fixed order: like, super-like, haha, yay, wow, sad. The first tab is always
     * "Like", whatever type was tapped.
     */
    private fun openReactionList(feedId: String, type: String, model: PostPageBaseModel) {
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val intent = Intent(instance.get(), ListMemberReactionListView::class.java)
        intent.putExtra("feedId", feedId)
        intent.putExtra("type", type)
        intent.putExtra("from", 1)
        // The receiving screen reads this list by position, so the order must match the reaction
        // tabs.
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
    /**
     * Opens the document share screen for a wiki with its name and link.
     */
    private fun openShareDocument(post: Post?) {
        val intent = Intent(instance.get(), ShareDocumentLink::class.java)
        intent.putExtra("fromWiki", true)
        intent.putExtra("wiki_name", post?.name)
        intent.putExtra("docLink", post?.mLink)
        isActivityPerformed = true
        startActivity(intent)
    }

    /**
     * Filled by UIStale. When a feed is cached it refers to that feed's own comment vector, so
     * removing system comments from it also removes them from the feed.
     */
    private var commentList: Vector<Comment> = Vector()
    /**
     * Only for posts opened from a link. An unseen cached feed is marked read; without a cached
     * feed its details are requested instead.
     */
    private fun markAsRead() {
        if (isPostFromLink) {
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
                        // Feed details are fetched for the associated feed id when nothing is
                        // cached yet.
                        RequestUtility.sendGetFeedDetailsRequest(instance.get() as ICacheModifiedListener?,
                                instance.get() as Context?, post.assocFeedID, true)
                    }
                }
            }
        }


    }
    /**
     * Applies a reaction chosen for a comment. The tag map from the emoticon carries "feed",
     * "comment" and a "type" of "do" or "undo". A feed sends the feed request, otherwise the
     * comment request, and the comment list redraws afterwards.
     */
    private fun applyReaction(v: View, reactionType: String) {
        val tagObj = v.tag as HashMap<*, *>
        val feed = tagObj["feed"] as Feed?
        val deleteType = tagObj["type"] as String?
        val comment = tagObj["comment"] as Comment?
        relativePopupWindow!!.dismiss()
        if (deleteType.equals("do", ignoreCase = true)) {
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
        // Redrawing before the reply arrives only refreshes what the adapter already holds.
        if (commentAdapter != null) {
            commentAdapter!!.notifyDataSetChanged()
        }
    }
    @SuppressLint("DefaultLocale")
    // A failed translation hides the spinner and tells the user.
    private fun showErrorDialogMessage(view: View) {
        view.findViewById<View>(R.id.translation_action_progress).visibility = View.GONE
        AlertDialog.Builder(this).setTitle(R.string.error_dialog_title).setMessage(R.string.error_txt)
            .setPositiveButton(R.string.ok) { d, _ -> d.dismiss() }.show()
    }
    // Archiving and unarchiving ask first; the confirmed request sends the post's current state.
    private fun handleArchivePost() {
        AlertDialog.Builder(this).setTitle(R.string.str_dm_archive_conversation)
            .setMessage(R.string.str_sure_go_head)
            .setPositiveButton(R.string.yes_txt) { d, which -> onArchiveConfirm(this, d, which) }
            .setNegativeButton(R.string.no_txt) { d, _ -> d.dismiss() }
            .show()
    }
    /**
     * Same confirmation as archiving, titled for unarchiving; its yes button is handled by
     * HashTagDialogClickListener.
     */
    private fun handleUnArchivePost() {
        AlertDialog.Builder(this).setTitle(R.string.str_dm_unarchive_conversation)
            .setMessage(R.string.str_sure_go_head)
            .setPositiveButton(R.string.yes_txt, HashTagDialogClickListener(this, 0))
            .setNegativeButton(R.string.no_txt) { d, _ -> d.dismiss() }
            .show()
    }
    /**
     * Shows ReviewPostHistoryFragment in review_container. Its data arrives later as type 679 and
     * reaches the fragment through setData.
     */
    private fun attacheReviewPostHistoryFragment() {
        val fragment = ReviewPostHistoryFragment()
        fragment.arguments = Bundle().apply { putString("postID", postId) }
        findViewById<FrameLayout>(R.id.review_container).show()
        supportFragmentManager.beginTransaction()
            .replace(R.id.review_container, fragment, "ReviewPostHistoryFragment").commit()
    }
    // Exports the post as a PDF through DownloadManager; onDownloadComplete opens the file.
    private fun downloadPost() {
        if (!Utility.isNetworkAvailable(instance.get())) return
        if (!PermissionUtil.checkStoragePermission(instance.get())) {
            PermissionUtil.askStorageStatePermission(instance.get() as BaseActivity)
            return
        }
        // Builds the export URL from Constants.JSON_GET_URL as
        // "v2/posts/<postId>/generate_pdf.pdf".
        val url = Constants.JSON_GET_URL + "v2/posts/" + postId + "/generate_pdf.pdf"
        val request = DownloadManager.Request(Uri.parse(url))
        // The WebView's cookies for that URL go into the request header, since DownloadManager
        // does not share the WebView's cookie store.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
        request.setMimeType("application/pdf")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The file goes to the public Downloads folder, named by URLUtil.guessFileName from a
        // disposition built with headerBarName.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            URLUtil.guessFileName(url, "attachment; filename=\"$headerBarName.pdf\"", "application/pdf")
        )
        // The completion receiver is registered once per activity and unregistered in onDestroy.
        if (!downloadRegistered) {
            registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            downloadRegistered = true
        }
        // The id is kept so onDownloadComplete opens only this download.
        downloadId = (getSystemService(DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
    /**
     * Delete confirmation for a wiki with this activity as click listener; its yes button reaches
     * the signout_yes_btn_id branch of onClick.
     */
    private fun showDeleteWikiDialog() {
        deleteDialog = UiUtility.getDialogBox(instance.get() as Activity?, instance.get() as View.OnClickListener?, getString(R.string.str_delete),
                getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_wiki).lowercase(Locale.getDefault()) + "?")
        // A wiki with children gets the extra warning line.
        if (post.children_count > 0) {
            (deleteDialog!!.findViewById<View>(R.id.message_txt2) as TextView).setText(R.string.deleted_wiki_warning)
            deleteDialog!!.findViewById<View>(R.id.message_txt2)!!.show()
        }
        deleteDialog!!.show()
    }
    /**
     * Turns stale-data signals into what 2 messages for handleUI. Comment signals (8 or 323) first
     * reload commentList without system entries; the others forward their code.
     */
    override fun UIStale(requestType: Int) {
        val message: Message
        // With no cached feed, commentList is refilled from Cache.tempCommentList.
        if (requestType == 8 || requestType == 323) {
            // Reload the comments, leaving out system entries
            val feed = this.feed
            val commentTemp: MutableList<Comment>
            if (feed != null) {
                commentList = feed.comments
                commentTemp = ArrayList()
                for (i in commentList.indices) {
                    if (commentList[i].isSystem) {
                        commentTemp.add(commentList[i])
                    }
                }
                commentList.removeAll(commentTemp)
            } else {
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
            // For these codes arg1 carries the request type, so 340 and 537 reach the refresh
            // branch of handleUI.
            message = mHandler.obtainMessage(2, requestType, -129)
        } else {
            message = mHandler.obtainMessage(2, -129, -129)
        }
        mHandler.sendMessage(message)
    }

    /**
     * Called for each finished request. The base class sees the result first, and only results it
     * leaves unhandled are turned into what 1 messages: arg1 3 for success, 4 for failure, arg2
     * the request type. Some types return without sending a message.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = transaction.mResponse.response
        val mResponse = super.cacheModified(transaction)
        val transType = transaction.requestType
        // Hide the progress bar for every response
        val message = mHandler.obtainMessage(2,
            Constants.MSG_HIDE_PROGERSSBAR, Constants.MSG_HIDE_PROGERSSBAR)
        mHandler.sendMessage(message)
        // A handled response skips all UI messages except the progress-bar one above.
        if (!mResponse.isHandled) {
            val resultMessage: Message
            if (!mResponse.isError) {
                when (transType) {
                    // Comment results (8) and mark-as-read (136) carry no payload.
                    8, 136 -> resultMessage = mHandler.obtainMessage(1, 3, transType)
                    // A type 9 result removes the extraInfo value from the temp comment list
                    // before the list redraws.
                    9 -> {
                        val extraInfo = transaction.extraInfo as String?
                        if (extraInfo != null) {
                            (Cache.tempCommentList as MutableCollection<Any?>).remove(extraInfo)
                        }
                        resultMessage = mHandler.obtainMessage(1, 3, transType)
                    }
                    69, 327 -> {
                        val requestData = transaction.extraInfo as HashMap<*, *>
                        val parent = requestData["parent"] as CompanyInfoModel
                        Log.d("CompanyInfo ", "server parent$parent")
                        return mResponse
                    }
                    // A comment page. Fewer than 20 entries means it was the last page: a page of
                    // 12 sets allCommentsLoaded.
                    131 -> {
                        val responseData = transaction.extraInfo as HashMap<*, *>
                        val mComments = responseData["comments"] as ArrayList<*>
                        if (mComments.size < 20) {
                            allCommentsLoaded = true
                        }
                        // With a cached feed the list is the feed's comments; otherwise the page
                        // is appended and mirrored into Cache.tempCommentList.
                        val currentFeed = feed
                        if (currentFeed != null) {
                            comments = currentFeed.comments
                        } else {
                            comments.addAll((transaction.extraInfo as HashMap<*, *>)["comments"] as ArrayList<Comment>)
                            Cache.tempCommentList.clear()
                            Cache.tempCommentList.addAll(comments)
                        }
                        commentsLoaded = false
                        resultMessage = mHandler.obtainMessage(1, 3, transType)
                    }
                    // Post loads and acknowledgements pass the loaded object in obj for handleUI.
                    314, 315, 316, 343, 681 -> resultMessage =
                        mHandler.obtainMessage(1, 3, transType, transaction.extraInfo)
                    // Dismisses progress "3" and passes data.success.message to handleUI, which
                    // toasts it and closes the screen.
                    367 -> {
                        var strMessage = ""
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "3")
                        val data = transaction.mResponse.response["data"] as HashMap<*, *>?
                        if (data != null && data.containsKey("success")) {
                            val map = data["success"] as HashMap<*, *>?
                            strMessage = "${map!!["message"]}"
                        }
                        resultMessage = mHandler.obtainMessage(1, 3, transType, strMessage)
                    }
                    // A refreshed model for this post goes to the -129 branch, which redraws the
                    // pin and title.
                    386 -> {
                        if (transaction.extraInfo != null) {
                            val pageModel = Cache.masterPostList[postId]
                            resultMessage = mHandler.obtainMessage(2, -129, transType, pageModel)
                        } else {
                            return mResponse
                        }
                    }
                    387 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "DIALOG")
                        resultMessage = mHandler.obtainMessage(1, 3, transType)
                    }
                    // extraInfo holds the id of the refreshed post; without it no message is sent.
                    390, 391 -> {
                        if (transaction.extraInfo != null) {
                            val uiPostId = transaction.extraInfo as String
                            val pageModel = Cache.masterPostList[uiPostId]
                            resultMessage = mHandler.obtainMessage(1, 3, transType, pageModel)
                        } else {
                            return mResponse
                        }
                    }
                    // Marks the parent wiki and the My Wikis entry as explored. mywikis!! throws
                    // if that entry is missing from Cache.masterPostList.
                    393 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "DIALOG")
                        if (this::mPost.isInitialized) {
                            if (mPost.parentId != null && Cache.masterPostList[mPost.uiParentId] != null) {
                                val parent = Cache.masterPostList[mPost.uiParentId]
                                parent!!.isExplored = true
                            }
                        }
                        val mywikis = Cache.masterPostList[Constants.MY_WIKIS_ID]
                        mywikis!!.isExplored = true

                        resultMessage = mHandler.obtainMessage(1, 3, transType, mResponse.response["data"])
                        mHandler.sendMessage(resultMessage)
                        // Result code 10002 is set so the caller gets it once this screen
                        // finishes.
                        setResult(10002)
                        return mResponse
                    }
                    567 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "DIALOG")
                        resultMessage = mHandler.obtainMessage(1, 3, transType)
                    }

                    // Archived. The cached feed is flagged, put at the front of postArchivedList,
                    // labelled with the archived suffix in both message texts and removed from the
                    // active list. With a project id, the post also leaves that project's list and
                    // the caller gets 10002.
                    655 -> {
                        val mapFeeds = FeedsCache.getMasterFeedsList()
                        val cachedObject = mapFeeds[mPost.assocFeedID]
                        if (cachedObject != null) {
                            cachedObject.isFeedArchived = true

                            FeedsCache.postArchivedList.add(0, cachedObject)
                            // The endsWith check keeps the suffix from being added twice when
                            // archive results repeat.
                            if (!cachedObject.fullFeedMessage.endsWith(getString(R.string.str_dm_archived_list) + ")</font>", true)) {
                                cachedObject.fullFeedMessage = cachedObject.fullFeedMessage + " <font color='6052956'>(" + EngageApp.baseAppIntsance.get()!!.getString(R.string.str_dm_archived_list) + ")</font>"
                            }
                            if (!cachedObject.feedHeaderMessage.endsWith(getString(R.string.str_dm_archived_list) + ")</font>", true)) {
                                cachedObject.feedHeaderMessage = cachedObject.feedHeaderMessage + " <font color='6052956'>(" + EngageApp.baseAppIntsance.get()!!.getString(R.string.str_dm_archived_list) + ")</font>"
                            }
                        }
                        FeedsCache.getInstance()
                            .deleteArchiveFeed(cachedObject)
                        FeedsCache.isArchivedPostParse = false
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "DIALOG")

                        if (postProjectId.length > 0) {
                            val mproject: Project? = MATeamsCache.getProject(postProjectId)
                            if (mproject != null) {
                                val posts = mproject.posts
                                posts?.remove(mPost)
                            }
                            setResult(10002)
                        }

                        resultMessage = mHandler.obtainMessage(1, 3, transType, mResponse.response["message"])
                    }

                    // Unarchived. The cached feed loses its flag, the label is stripped from
                    // fullFeedMessage and it leaves the archived list; the parse flags are cleared
                    // so the post lists are parsed again.
                    656 -> {
                        val mapFeeds = FeedsCache.getMasterFeedsList()
                        val cachedObject = mapFeeds[mPost.assocFeedID]

                        if (cachedObject != null) {
                            cachedObject.isFeedArchived = false
                            if (cachedObject.fullFeedMessage.endsWith(getString(R.string.str_dm_archived_list) + ")</font>", true)) {
                                cachedObject.fullFeedMessage = cachedObject.fullFeedMessage.replace("(" + EngageApp.baseAppIntsance.get()!!.getString(R.string.str_dm_archived_list) + ")", "")
                            }
                            FeedsCache.postArchivedList.remove(cachedObject)
                        }

                        FeedsCache.isAllPostParse = false

                        if (mPost.isAnnouncement) {
                            FeedsCache.isAnnouncementPostParse = false
                        }

                        if (mPost.isCompanyMustRead) {
                            FeedsCache.isMustReadPostParse = false
                        } else if (mPost.isDepartmentMustRead) {
                            FeedsCache.isMustReadPostParse = false
                        }

                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "DIALOG")
                        resultMessage = mHandler.obtainMessage(1, 3, transType, mResponse.response["message"])
                    }
                    // Removes the Comment carried in extraInfo from the temp list before handleUI
                    // recounts.
                    667 -> {
                        val comment = transaction.extraInfo as Comment?
                        if (comment != null) {
                            Cache.tempCommentList.remove(comment)
                        }
                        resultMessage = mHandler.obtainMessage(1, 3, transType)
                    }
                    // The review history list goes straight to handleUI; when the data is missing
                    // nothing is sent.
                    679 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "DIALOG")
                        if (mResponse.response["data"] != null && mResponse.response["data"] is HashMap<*, *>) {
                            var historylist = ArrayList<PostReviewHistory>()
                            val json_data = mResponse.response["data"] as HashMap<*, *>
                            if (json_data["history"] != null) {
                                val json_data1 = mResponse.response["data"] as HashMap<*, *>
                                historylist = json_data1["history"] as ArrayList<PostReviewHistory>
                            }
                            resultMessage = mHandler.obtainMessage(1, 3, transType, historylist)
                            mHandler.sendMessage(resultMessage)
                        }
                        return mResponse
                    }

                    else -> return mResponse
                }
            } else {
                // Failures. Each listed type dismisses its progress dialog and forwards the error
                // text or server message to handleUI with arg1 4.
                val error = mResponse.errorString
                when {
                    // A failed like on a post that is not a wiki. The feed id is taken from the
                    // returned feed or post in a map, or from a plain string extraInfo, and it
                    // decides whether the local like is undone.
                    transType == 6 -> {
                        val responseData = HashMap<String, Any>()
                        if (this::mPost.isInitialized) {
                            if (mPost.type != 3) {
                                val aObject = transaction.extraInfo
                                var assocID = ""
                                if (aObject is HashMap<*, *>) {
                                    val serverResponse = aObject as HashMap<String, Any>?
                                    var feedObject: Feed? = null
                                    var cachedObject: PostPageBaseModel? = null
                                    if (!serverResponse!!.isEmpty()) {
                                        feedObject = serverResponse["feed"] as Feed?
                                        cachedObject = serverResponse["post"] as PostPageBaseModel?
                                    }
                                    if (feedObject != null) {
                                        responseData["feed"] = feedObject
                                        assocID = feedObject.feedId
                                    } else if (cachedObject?.assocFeedID != null) {
                                        assocID = cachedObject.assocFeedID
                                    }
                                } else {
                                    responseData["errString"] = error
                                    assocID = transaction.extraInfo as String
                                }
                                // The like request failed, so undo the like on this post
                                if (feedId.length > 0 && assocID.length == 0) {
                                    // Example: with feedId "F1" and a failed request for "F1",
                                    // likeCount drops from 5 to 4 and isLiked becomes false.
                                    --mPost.likeCount
                                    mPost.isLiked = false
                                } else if (assocID.equals(feedId, ignoreCase = true)) {
                                    --mPost.likeCount
                                    mPost.isLiked = false
                                }
                            }
                        }
                        resultMessage = mHandler.obtainMessage(1, 4, transType, responseData)
                    }


                    // The "error" map carries the message and status that handleUI's
                    // acknowledgement-failure branch reads.
                    transType == 343 -> resultMessage = mHandler.obtainMessage(1, 4, transType, response["error"])

                    // Errors for type 393 send an empty text, so no toast appears.
                    transType == 393 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "DIALOG")
                        resultMessage = mHandler.obtainMessage(1, 4, transType, "")
                    }

                    transType == 387 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "DIALOG")
                        resultMessage = mHandler.obtainMessage(1, 4, transType, error)
                    }

                    transType == 655 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "DIALOG")
                        resultMessage = mHandler.obtainMessage(1, 4, transType, mResponse.response["message"])
                    }

                    transType == 656 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "DIALOG")
                        resultMessage = mHandler.obtainMessage(1, 4, transType, mResponse.response["message"])
                    }

                    transType == 567 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "DIALOG")
                        resultMessage = mHandler.obtainMessage(1, 4, transType, error)
                    }

                    (transType != 391 || transType != 131) && transType != 367 -> resultMessage = mHandler.obtainMessage(1, 4, transType, error)

                    transType == 367 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "3")
                        var errorMessage: CharSequence? = error
                        if (error == null || error.length == 0) {
                            errorMessage = getString(R.string.feed_details_unavailable)
                        }
                        val errorMsgHandler = mHandler.obtainMessage(-1, 1, 1, errorMessage)
                        mHandler.sendMessage(errorMsgHandler)

                        if (mResponse.response["status"] != null) {
                            if (mResponse.response["status"] == "FEED_FLAGGED") {
                                resultMessage = mHandler.obtainMessage(1, 3, transType)
                            } else {
                                return mResponse
                            }
                        } else {
                            return mResponse
                        }
                    }
                    else -> return mResponse
                }
            }
            mHandler.sendMessage(resultMessage)
        }
        return mResponse
    }

    /**
     * Callback for the WebView file chooser. onActivityResult passes it the picked URIs, or null
     * on cancel, and then clears it.
     */
    @SuppressWarnings("ALL")
    var mUploadMessageArray: ValueCallback<Array<Uri>>? =null
    /**
     * Photo path used when the chooser returns neither data nor clip data, as happens with a
     * camera capture.
     */
    var mCameraMsg: String? = null
    var isSpeechTouched = false
    var isSignatureFailedToLoad = false
    var alertDialogBuilder: Dialog? = null
    var headerBar: MAToolBar? = null
    var commentsList: Vector<Comment> = Vector()
    internal var menuItemClick: View.OnClickListener = View.OnClickListener { v -> onClick(v) }
    /**
     * Looks up the feed for feedId in FeedsCache, then in tempCommentFeed, on every access; it
     * returns null when neither holds it.
     */
    val feed: Feed?
        get() {
            var feed = FeedsCache.getInstance().getFeed(feedId)
            if (feed == null && FeedsCache.tempCommentFeed.getElement(feedId) != null) {
                feed = FeedsCache.tempCommentFeed.getElement(feedId) as Feed
            }
            return feed
        }
    /**
     * Like openReactionList but for one comment: the counts come from the comment, the list opens
     * on the tapped reaction type, and request code 4 is used.
     */
    fun getCommentReactionMemberList(comment: Comment, type: String) {
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val intent = Intent(instance.get(), ListMemberReactionListView::class.java)
        intent.putExtra("feedId", feedId)
        intent.putExtra("commentId", comment.id)
        intent.putExtra("type", type)
        intent.putExtra("from", 1)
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
    /**
     * Shows a reaction picker for a comment anchored to the tapped view; the choice goes through
     * the companion onReactionSelected into applyReaction.
     */
    fun handleAddReactionForDMReply(comment: Comment, v: View) {
        relativePopupWindow = UiUtility.showAddaReactionDialog(comment,
            this
        ) { commentId, selectedReaction ->
            onReactionSelected(
                this@NewReaderPostDetailActivity,
                commentId,
                selectedReaction
            )
        }
        if (relativePopupWindow != null && relativePopupWindow!!.isShowing) {
            relativePopupWindow!!.dismiss()
        } else {
            relativePopupWindow!!.showOnAnchor(v, 1, 3, true)
        }
    }
    /**
     * Opens the comment editor (share value 218) prefilled with the message. A reply, whose
     * parentID is not "-1", also passes its parent comment id.
     */
    fun handleEditComment(comment: Comment) {
        val editCommentIntent = Intent(instance.get(), ShareScreen::class.java)
        editCommentIntent.putExtra("shareValue", 218)
        editCommentIntent.putExtra("feedId", feedId)
        editCommentIntent.putExtra("commentId", comment.id)
        // Top-level comments carry "-1" as parentID, so only replies get the extra.
        if (!comment.parentID.equals("-1", ignoreCase = true)) editCommentIntent.putExtra(
            "parentCommentId",
            comment.parentID
        )
        editCommentIntent.putExtra("data", comment.message)
        editCommentIntent.putExtra("fromReader", true)
        editCommentIntent.putExtra("isComment", true)
        editCommentIntent.putExtra("projectId", intentProjectId)
        isActivityPerformed = true
        startActivity(editCommentIntent)
    }
    /**
     * Only the alpha changes, so the button keeps its place in the layout.
     */
    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 0f
    }
    /**
     * Results with a data intent update counts or answer the file chooser. Results without one
     * close the screen or reload the page, depending on the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (intent != null) {
            if (requestCode == 2001 &&
                resultCode == RESULT_OK
            ) {
                // A non-zero like count from the reaction list replaces mPost's. updateAckState
                // then schedules a refresh 200 ms later.
                val likeCount = intent.getIntExtra("like_count", 0)
                if (likeCount != 0) mPost.likeCount = likeCount
                updateAckState()
            } else if (requestCode == 2002 &&
                resultCode == RESULT_OK &&
                intent.extras != null &&
                intent.extras!!.containsKey("comment_count")
            ) {
                // The comment list's count is stored, and clearing isDataLoaded makes the next
                // loadPage use the first-load branch.
                val commentCount = intent.getIntExtra("comment_count", 0)
                if (::mPost.isInitialized) {
                    mPost.commentCount = commentCount
                    updatePinIcon()
                }
                isDataLoaded = false
            } else if (requestCode == 2003 &&
                resultCode == RESULT_OK
            ) {
                // A non-zero result triggers a redraw from mPost; the returned number itself is
                // not stored.
                val viewCount = intent.getIntExtra("view_count", 0)
                if (viewCount != 0) updateViewCountAndGovIcon()
            } else if (requestCode == 2004 &&
                resultCode == RESULT_OK
            ) {
                // The acknowledged count returned by that screen is shown directly.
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
                        // Without data or clip data the camera photo path is the result. A single
                        // pick comes as dataString; several come as clipData, one URI each, so
                        // three selected images give three URIs.
                        if (intent.dataString == null && intent.clipData == null) {
                            if (mCameraMsg != null) {
                                results = arrayOf(Uri.parse(mCameraMsg!!))
                            }
                            mUploadMessageArray!!.onReceiveValue(results)
                        } else {
                            if (intent.dataString != null) {
                                results = arrayOf(Uri.parse(intent.dataString!!))
                            } else if (intent.clipData != null) {
                                val count = intent.clipData!!.itemCount
                                // The array is first filled with placeholder URIs and every slot
                                // is then replaced by the matching clip item.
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
                        // The callback is dropped after use so a later chooser gets its own.
                        mUploadMessageArray = null
                    } catch (e: Exception) {
                        MAToast.makeText(applicationContext, "$e", Toast.LENGTH_LONG)
                    }
                } else {
                    // A cancel answers with null; WebChromeClient expects the callback to be
                    // answered before another chooser can open.
                    if (mUploadMessageArray != null) {
                        mUploadMessageArray!!.onReceiveValue(null)
                        mUploadMessageArray = null
                    }
                }
            }
        } else {
            // A review (2235) or request 1 with RESULT_OK, or a publish (2005) with any result,
            // closes this screen.
            if (requestCode == 2235 && resultCode == RESULT_OK
                || requestCode == 1 && resultCode == RESULT_OK
                || requestCode == 2005
            ) {
                isActivityPerformed = true
                finish()
            } else if (requestCode == 1010) {
                // Code 2020 from the editor closes the screen; any other result reloads the page
                // in refresh mode.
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
    /**
     * In review mode back restores every view showReviewFragment hid, re-enables refresh and
     * resets the toolbar title and actions; otherwise the screen closes normally.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        if (inReviewMode) {
            inReviewMode = false
            hide(findViewById(R.id.review_container))
            show(findViewById(R.id.review_btn_layout))
            show(findViewById(R.id.collapsing_toolbar))
            if (isCommentsEnabled) {
                show(findViewById(R.id.review_post_info))
            }
            show(findViewById(R.id.must_read_layout))
            show(findViewById(R.id.title_layout))
            show(findViewById(R.id.user_profile))
            show(findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout))
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
            if (isCommentsEnabled) {
                toolBar!!.setActivityName(
                    String.format(getString(R.string.str_post_review), ConfigurationCache.PostSingularName),
                    instance.get(), true
                )
            } else {
                toolBar!!.setActivityName("", instance.get(), true)
            }
            setupToolbarActions()
        } else {
            isActivityPerformed = true
            super.onBackPressed()
        }
    }
    /**
     * Actions on a reply row: react, edit, delete with reply-aware wording, or flag when the
     * cached feed has comments.
     */
    override fun onChildClick(reply: Any, type: Int, viewClicked: View?) {
        val comment = reply as Comment
        if (type == R.id.comment_like_txt) {
            handleAddReactionForDMReply(comment, viewClicked!!)
        } else if (type == R.id.comment_edit_txt) {
            handleEditComment(comment)
        } else if (type == R.id.comment_delete_txt) {
            // Child rows use showDeleteDialogParent, whose message says reply, answer or comment
            // to match.
            showDeleteDialogParent(comment)
        } else if (type == R.id.comment_flag_txt) {
            // Flagging needs the feed to be cached with at least one comment; otherwise the tap
            // does nothing.
            val feed = feed
            if (feed?.comments != null && feed.comments.size > 0) {
                UiUtility.handleFlagThisContent(instance.get(), "3", comment, feedId, instance.get())
            }
        }
    }
    /**
     * Asks for the next comment page unless a page request is already pending.
     */
    override fun onLoadMore() {
        if (!commentsLoaded) {
            run {
                // Page size is 20. Example: 20 comments gives page 2, and so does 21 after a
                // comment is posted, so no page is skipped.
                var pageIndex = comments.size / 20 + 1
                RequestUtility.sendOlderCommentsRequest(instance.get(), feedId, 131, pageIndex)
            }
            // commentsLoaded blocks further page requests until the 131 result clears it.
            commentsLoaded = true
        }
    }
    /**
     * Opens the compose options for "Company". optionsList!! throws when no share actions are
     * returned.
     */
    override fun onMoreClick() {
        val appsRelatedShareActions = Utility.getAppsRelatedShareActions(instance.get(), "Company", true)
        val activity: Activity? = instance.get()
        val optionsList = appsRelatedShareActions?.toList()
        val dialog = Utility.openComposeDialog(activity, ArrayList(optionsList!!))
        dialog!!.show()
    }
    /**
     * The toolbar home button behaves like back, so review mode is left before the screen closes.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(menuItem)
    }
    /**
     * Actions on a top-level comment row: react, edit, delete, reply through the composer (share
     * value 207), or flag when the cached feed has comments.
     */
    override fun onParentClick(reply: Any?, type: Int, viewClicked: View?) {
        val comment = reply as Comment
        if (type == R.id.comment_like_txt) {
            handleAddReactionForDMReply(comment, viewClicked!!)
        } else if (type == R.id.comment_edit_txt) {
            handleEditComment(comment)
        } else if (type == R.id.comment_delete_txt) {
            // Top-level comments use the plain comment delete wording.
            showDeleteDialog(comment)
        } else if (type == R.id.comment_reply_txt) {
            val replyComment = Intent(instance.get(), ShareScreen::class.java)
            replyComment.putExtra("shareValue", 207)
            replyComment.putExtra("feedId", feedId)
            replyComment.putExtra("commentId", comment.id)
            replyComment.putExtra("data", "")
            replyComment.putExtra("projectId", intentProjectId)
            isActivityPerformed = true
            startActivity(replyComment)
        } else if (type == R.id.comment_flag_txt) {
            val feed = feed
            if (feed?.comments != null && feed.comments.size > 0) {
                UiUtility.handleFlagThisContent(instance.get(), "3", comment, feedId, instance.get())
            }
        }
    }
    /**
     * Pairs with onResume, so feed count updates reach this screen only while it is in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        unRegisterFeedCountListener()
    }
    /**
     * Offline it only stops the spinner. Online it requests the post again, and when a page is
     * already showing it also marks the comments for reload.
     */
    override fun onRefresh() {
        if (Utility.isNetworkAvailable(applicationContext)) {
            if (findViewById<WebView>(R.id.postWebView).url != null) {
                isCommentsReloadRequested = true
            } else if (::mPost.isInitialized) {
                if (!mPost.isAckRequired || mPost.isAcknowledge) {
                }
            }
            // requestPost sets isDataLoaded, so the following load takes the refresh branch of
            // loadPage.
            requestPost()
        } else findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }
    /**
     * Registers for feed count updates while visible; updateCounts then posts the -133 message.
     */
    override fun onResume() {
        super.onResume()
        registerFeedCountListener(instance.get())
    }

    /**
     * Runs a request deferred by fetchPostData once the service is up, then clears the flag so it
     * runs only once.
     */
    override fun onServiceStartCompleted() {
        super.onServiceStartCompleted()
        Log.d("PostDetails", "onServiceStartCompleted$isLoading")
        if (isLoading) fetchPostData()
        isLoading = false
    }
    /**
     * Adds a scroll listener on the refresh layout and keeps it for onStop; both must use the same
     * listener object for removal to work.
     */
    override fun onStart() {
        super.onStart()
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val viewTreeObserver = swipeRefreshLayout.viewTreeObserver
        val listener = ViewTreeObserver.OnScrollChangedListener { updateSwipeEnabled(this) }
        swipeScrollListener = listener
        viewTreeObserver.addOnScrollChangedListener(listener)
    }
    /**
     * Removes the listener before the base class stops the activity.
     */
    override fun onStop() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).viewTreeObserver.removeOnScrollChangedListener(swipeScrollListener)
        super.onStop()
    }
    /**
     * View intents inherit this screen's "title" extra. When the intent names this app as its
     * application id, LinkifyWithMangoApps handles the link, and if it reports success the system
     * start is skipped.
     */
    override fun startActivity(intent: Intent) {
        var returnStatus = false
        if (TextUtils.equals(intent.action, Intent.ACTION_VIEW)) {
            val applicationID = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID)
            // Carry the title of the post over to the opened link
            if (getIntent() != null) {
                if (getIntent().extras!!.getString("title") != null) {
                    intent.putExtra("title", getIntent().extras!!.getString("title"))
                }
            }
            if (TextUtils.equals(applicationContext.packageName, applicationID)) {
                val intentNotify = intent?.let {
                    LinkifyWithMangoApps(instance.get(), intent)
                }
                returnStatus = intentNotify!!.handleLinkifyText()
            }
        }
        // Any intent not handled above is started normally.
        if (!returnStatus)
            super.startActivity(intent)
    }
    /**
     * Converts the DownloadManager local URI to a file path, wraps it in a FileProvider content
     * URI and offers it through a share chooser. Any exception, such as a path outside the
     * provider's roots, shows a toast instead.
     */
    fun openFile(fileName: String) {
        try {
            val path = Uri.parse(fileName).path
            val file = File(path!!)
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "application/pdf"
            shareIntent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, getString(R.string.str_file_provider_name), file)
            )
            isActivityPerformed = true
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)))
        } catch (anfe: Exception) {
            anfe.printStackTrace()
            MAToast.makeText(this, "No PDF Viewer Installed", Toast.LENGTH_LONG)
        }
    }
    /**
     * Reactions for the post itself from the long-press picker, using the same label mapping as
     * the companion onReactionSelected. handleLikeClick sends the request and redraws the reaction
     * row.
     */
    override fun onSelectReaction(selectedReaction: String?, emoticon: ReactionView.Emoticon?) {
        val view = View(applicationContext)
        when (selectedReaction) {
            "Sad" -> {
                view.tag = emoticon!!.actionMap
                handleLikeClick(view, "Sad")
            }
            "Wow" -> {
                view.tag = emoticon!!.actionMap
                handleLikeClick(view, "Wow")
            }
            "Yay" -> {
                view.tag = emoticon!!.actionMap
                handleLikeClick(view, "Yay")
            }
            "HaHa" -> {
                view.tag = emoticon!!.actionMap
                handleLikeClick(view, "Haha")
            }
            "Like" -> {
                view.tag = emoticon!!.actionMap
                handleLikeClick(view, "Like")
            }
            "Super\nLike" -> {
                view.tag = emoticon!!.actionMap
                handleLikeClick(view, "SuperLike")
            }
        }
        relativePopupWindow!!.dismiss()

    }
    /**
     * The -133 message is not matched in handleUI, so it reaches the base class handler.
     */
    override fun updateCounts() {
        mHandler.sendMessage(mHandler.obtainMessage(2, -133, -133))
    }
    /**
     * The progress dialog is tagged "3", the tag handleUI's -129 branch dismisses.
     */
    fun sendDeleteFeedComment(selComment: Comment) {
        ProgressDialogHandler.show(
            instance.get(),
            getString(R.string.processing_str), true, false, "3"
        )
        RequestUtility.sendDeleteCommentRequest(selComment, instance.get(), feedId)
    }
    /**
     * Thin wrappers so callers with only the activity can send feed reaction requests.
     */
    fun sendLikeFeedRequest(feed: Feed, typeOfAction: String) {
        RequestUtility.sendLikeFeedRequest(feed, instance.get(), typeOfAction)
    }
    fun sendUndoLikeFeedRequest(feed: Feed, typeOfAction: String) {
        RequestUtility.sendUndoLikeFeedRequest(feed, instance.get(), typeOfAction)
    }
    /**
     * Decides whether a "load more" row is shown: it is off once all comments are loaded, and on
     * while mPost's count exceeds the number held. Example: 45 comments with 20 held shows it.
     * Comment order "NTO" puts the row in the footer, any other order in the header.
     */
    fun setFooter(commentsCount: Int) {
        if (commentAdapter != null) {
            if (allCommentsLoaded) {
                if (Engage.commentsOrder.equals("NTO", true)) {
                    commentAdapter!!.setFooter(false)
                } else
                    commentAdapter!!.setHeader(false)
            } else
                if (mPost.commentCount > commentsCount) {
                    // More comments exist on the server than are held, so the row stays visible
                    // for onLoadMore.
                    if (Engage.commentsOrder.equals("NTO", true)) {
                        commentAdapter!!.setFooter(true)
                    } else
                        commentAdapter!!.setHeader(true)
                } else {
                    if (Engage.commentsOrder.equals("NTO", true)) {
                        commentAdapter!!.setFooter(false)
                    } else
                        commentAdapter!!.setHeader(false)

                }
        } else {
            if (Engage.commentsOrder.equals("NTO", true)) {
                commentAdapter!!.setFooter(false)
            } else
                commentAdapter!!.setHeader(false)
        }
    }
    /**
     * Confirmation for deleting a top-level comment; yes closes the dialog and sends the delete.
     */
    fun showDeleteDialog(comment: Comment) {
        alertDialogBuilder = UiUtility.getDialogBox(
            instance.get(),
            instance.get() as View.OnClickListener, getString(R.string.str_delete),
            "${getString(R.string.delete_alert_are_you_sure_you)} ${getString(R.string.comment)}?"
        )
        alertDialogBuilder!!.setTitle(R.string.str_delete)
        alertDialogBuilder!!.findViewById<View>(R.id.signout_yes_btn_id).setOnClickListener {
            alertDialogBuilder!!.dismiss()
            sendDeleteFeedComment(comment)
        }
        alertDialogBuilder!!.findViewById<View>(R.id.signout_no_btn_id).setOnClickListener { alertDialogBuilder!!.dismiss() }
        alertDialogBuilder!!.setCancelable(true)
        alertDialogBuilder!!.show()
    }
    /**
     * Types 2 and 0 show the title above the page. Other types show it in the toolbar, and types
     * other than 3 and 1 show an empty title there.
     */
    @SuppressLint("InflateParams")
    open fun updateTitle(formInit: Boolean = false) {
        if (postType != 2 && postType != 0) {
            findViewById<TextView>(R.id.postTitle).hide()
            findViewById<LinearLayout>(R.id.must_read_layout).hide()
            if (postType != 3 && postType != 1) {
                headerBarName = ""
            }
            toolBar!!.setActivityName(headerBarName, instance.get(), true)
        } else {
            findViewById<TextView>(R.id.postTitle).show()
            findViewById<TextView>(R.id.postTitle).text = headerBarName
        }
    }
    override fun showComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 1f
    }
    /**
     * Builds the delete message from the comment kind: replies (parentID other than "-1") say
     * reply, comments of type 1 say answer, and all others say comment.
     */
    @SuppressLint("DefaultLocale")
    fun showDeleteDialogParent(comment: Comment) {
        val sb = StringBuilder()
        if (comment.parentID != "-1")
            sb.append(getString(R.string.delete_alert_are_you_sure_you))
                .append(' ')
                .append(getString(R.string.reply).lowercase(Locale.getDefault()))

        else {
            if (comment.commentType != 1) {
                sb.append(getString(R.string.delete_alert_are_you_sure_you))
                    .append(' ')
                    .append(getString(R.string.comment))
            } else {
                sb.append(getString(R.string.delete_alert_are_you_sure_you))
                    .append(' ')
                    .append(getString(R.string.str_one_answer).lowercase(Locale.getDefault()))
            }
        }
        sb.append('?')
        alertDialogBuilder = UiUtility.getDialogBox(
            instance.get(),
            instance.get() as View.OnClickListener, getString(R.string.str_delete), sb.toString()
        )
        alertDialogBuilder!!.setTitle(R.string.str_delete)
        alertDialogBuilder!!.findViewById<View>(R.id.signout_yes_btn_id).setOnClickListener {
            alertDialogBuilder!!.dismiss()
            sendDeleteFeedComment(comment)
        }
        alertDialogBuilder!!.findViewById<View>(R.id.signout_no_btn_id).setOnClickListener { alertDialogBuilder!!.dismiss() }
        alertDialogBuilder!!.setCancelable(true)
        alertDialogBuilder!!.show()
    }
    /**
     * Enables and selects the send button only while the field holds text; a null argument makes
     * s!! throw.
     */
    fun updateSendBtn(s: Editable?) {
        if (s!!.length > 0) {
            findViewById<LinearLayout>(R.id.send_btn_lyt).isEnabled = true
            findViewById<LinearLayout>(R.id.send_btn_lyt).isSelected = true
        } else {
            findViewById<LinearLayout>(R.id.send_btn_lyt).isEnabled = false
            findViewById<LinearLayout>(R.id.send_btn_lyt).isSelected = false
        }
    }
    /**
     * Hides the compose button when no compose actions exist. While the audio player exists, the
     * button's bottom margin becomes 90 dp so it sits above the player bar.
     */
    override fun updateUniversalComposeOptions() {
        val filterArray = Utility.getAppsRelatedShareActions(instance.get(), "Company", false)
        list = ArrayList(listOf(*filterArray))
        if (list!!.isEmpty()) {
            findViewById<View>(R.id.compose_btn).hide()
        } else if (AudioExoService.player != null) {
            // Keep the compose button above the audio player
            val layoutParams = findViewById<View>(R.id.compose_btn).layoutParams
            if (layoutParams is RelativeLayout.LayoutParams) {
                layoutParams.bottomMargin = UiUtility.dpToPx(instance.get(), 90f)
            } else if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.bottomMargin = UiUtility.dpToPx(instance.get(), 90f)
            }
        }
    }

    override fun updateWhatsNewChats() {
    }
    /**
     * Handles the more-options popup. The tapped row's tag holds the string resource of its label,
     * and each action closes the popup before running.
     */
    private inner class MoreOptionClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(
            parent: AdapterView<*>,
            view: View,
            position: Int,
            id: Long
        ) {

            when {
                parent.id == R.id.more_option_list -> {

                    val labelResId = view.tag as Int
                    when {
                        // Copies or shares the link. A toast confirms only when copying succeeded,
                        // and wikis open the document share screen instead.
                        labelResId == R.string.str_get_link -> {
                            mainPopupWindow!!.dismiss()
                            if (postType == 4) {
                                val link = if (this@NewReaderPostDetailActivity::mPost.isInitialized) {
                                    if (mPost.mLink != null)
                                        mPost.mLink
                                    else ""
                                } else ""

                                if (link.isNotEmpty() && Utility.copytext(link, instance.get())) {
                                    MAToast.makeText(instance.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT)
                                }
                            } else {
                                if (mPost.type == 3) {
                                    openShareDocument(mPost)
                                } else {
                                    if (mPost.mLink != null && mPost.mLink.length > 0 && Utility.copytext(
                                            mPost.mLink,
                                            instance.get()
                                        )
                                    )
                                        MAToast.makeText(instance.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT)
                                }
                            }
                        }

                        // Wikis get the wiki delete dialog with its child warning, and everything
                        // else gets the post delete dialog.
                        labelResId == R.string.str_delete -> {
                            mainPopupWindow!!.dismiss()
                            if (mPost.type == 3) {
                                showDeleteWikiDialog()
                            } else {
                                showDeleteDialog()
                            }
                        }

                        // From server 15.5, with mPost loaded, rename opens ShareScreen in rename
                        // mode with code 1010 after making sure the post is in masterPostList;
                        // otherwise the older rename dialog is used.
                        labelResId == R.string.str_rename || labelResId == R.string.str_edit_properties -> {
                            mainPopupWindow!!.dismiss()
                            val intent: Intent
                            if (Utility.isServerVersion15_5(instance.get()) && this@NewReaderPostDetailActivity::mPost.isInitialized) {
                                if (Cache.masterPostList[mPost.id] == null) {
                                    Cache.masterPostList[mPost.id] = mPost
                                }
                                intent = Intent(instance.get(), ShareScreen::class.java)
                                intent.putExtra("wikiID", postId)
                                intent.putExtra("isRenameWiki", true)
                                intent.putExtra("FILTER_STRING", getString(R.string.create_a_wiki))
                                isActivityPerformed = true
                                startActivityForResult(intent, 1010)
                            } else {
                                UiUtility.handleRenamePost(instance.get(), "3", mPost, instance.get())
                            }
                        }

                        labelResId == R.string.str_move -> {
                            mainPopupWindow!!.dismiss()
                            startMoveWiki(mPost)
                        }

                        // Opened from the menu drawer or with a feed, it opens the sub-wiki list
                        // and passes "team_id" when the "type" extra is 1. Otherwise it returns
                        // the wiki id to the caller. The screen finishes in both cases.
                        labelResId == R.string.str_view_sub_wiki -> {
                            mainPopupWindow!!.dismiss()
                            if (intent != null && intent.hasExtra("from_menu_drawer") || feedId.length > 0) {
                                val intent = Intent(instance.get(), WikiListView::class.java)
                                intent.putExtra("id", mPost.id)
                                intent.putExtra("action", "Wikis")
                                intent.putExtra("WikiName", mPost.name)
                                var type = mPost.type
                                val extraFlag = getIntent()
                                if (null != extraFlag.extras) {
                                    if (extraFlag.extras!!.containsKey("type")) {
                                        type = extraFlag.extras!!.getInt("type")
                                        intent.putExtra("fromDetails", true)
                                        if (type == 1)
                                            intent.putExtra("team_id", "" + mPost.conversation_id)
                                    }
                                }
                                intent.putExtra("type", type)
                                intent.putExtra("showHeader", true)
                                intent.putExtra("isSubWiki", true)
                                isActivityPerformed = true
                                startActivityForResult(intent, 40001)
                            } else {
                                val intent = Intent()
                                intent.putExtra("wikiID", postId)
                                intent.putExtra("isSubWiki", true)
                                setResult(RESULT_OK, intent)
                                isActivityPerformed = true
                            }
                            finish()
                        }

                        labelResId == R.string.str_share -> {
                            mainPopupWindow!!.dismiss()
                            sharePost()
                        }

                        // Wikis open the draft wiki editor, posts created on mobile open the post
                        // editor, and any other post gets the cannot-edit dialog.
                        labelResId == R.string.str_edit || labelResId == R.string.str_edit_wiki_content -> {
                            mainPopupWindow!!.dismiss()
                            if (this@NewReaderPostDetailActivity::mPost.isInitialized && mPost.type == 3)
                                openDraftWiki(mPost)
                            else if (mPost.createdFromMobile)
                                openEditMode(mPost)
                            else
                                showCantEditDialog()
                        }

                        labelResId == R.string.str_dm_archive_conversation -> {
                            mainPopupWindow!!.dismiss()
                            handleArchivePost()
                        }
                        labelResId == R.string.str_dm_unarchive_conversation -> {
                            mainPopupWindow!!.dismiss()
                            handleUnArchivePost()
                        }

                        // Asks before discarding the draft.
                        labelResId == R.string.delete_draft_close -> {
                            mainPopupWindow!!.dismiss()
                            showDeleteDraftPost()
                        }

                        labelResId == R.string.str_send_for_review -> {
                            mainPopupWindow!!.dismiss()
                            launchShareScreen(R.string.str_send_for_review)
                        }

                        labelResId == R.string.str_review_history -> {
                            mainPopupWindow!!.dismiss()
                            attacheReviewPostHistoryFragment()
                        }

                        // Publishing opens the draft editor with code 2005; any result that
                        // returns without data closes this screen.
                        labelResId == R.string.str_publish_post -> {
                            mainPopupWindow!!.dismiss()
                            val intent = Intent(instance.get(), ShareScreen::class.java)
                            intent.putExtra("postId", postId)
                            intent.putExtra("isDraftPost", true)
                            intent.putExtra("fromPostDetail", true)
                            intent.putExtra("FILTER_STRING", getString(R.string.str_write_a_post))
                            isActivityPerformed = true
                            startActivityForResult(intent, 2005)
                        }

                        // Flags the post's feed together with its conversation id.
                        labelResId == R.string.str_flag_this_post -> {
                            mainPopupWindow!!.dismiss()
                            UiUtility.handleFlagThisFeed(
                                instance.get(), "3", mPost.assocFeedID, instance.get(),
                                mPost.conversation_id.toString()
                            )
                        }

                        // The export is queued through DownloadManager and opened by
                        // onDownloadComplete.
                        labelResId == R.string.str_export_as_pdf -> {
                            mainPopupWindow!!.dismiss()
                            downloadPost()
                        }

                    }
                }
            }
        }
    }

    private val DEFAULT_SPACE = 6
    private val DEFAULT_FLAG = 0
    private var siteUrl: String? =null
    private var webType=0
    /**
     * Shared counter between postEngagementUpdate and updateBottomViews; it only ever holds 0 or
     * 1.
     */
    private var count = 0
    /**
     * Sends an engagement update only on every second call: the first call raises count to 1, the
     * next emits NotifyEngagementData and resets it. Example: calls 1 to 4 emit on calls 2 and 4.
     */
    private fun postEngagementUpdate(){
        if(count==0){
            count++
        }else {
            updateEngagementObservable.onNext(
                NotifyEngagementData(
                    mPost?.communityId,
                    (mPost as? Post?)?.postId ?: "",
                    EngagementQueryParams().getPostEngagementParams(mPost?.entityId)
                )
            )
            count = 0
        }
    }
    /**
     * Chrome client for the post WebView: full-screen video, file choosing, favicon and title
     * capture, and page progress.
     */
    inner class MyChormClient : WebChromeClient() {
        /**
         * Leaving full screen restores the WebView, bottom bar and action bar and empties the
         * custom view container.
         */
        override fun onHideCustomView() {
            super.onHideCustomView()
            findViewById<WebView>(R.id.postWebView).show()
            findViewById<BottomNavigationView>(R.id.bottomNav).show()
            supportActionBar!!.show()
            findViewById<FrameLayout>(R.id.layout_custom_view_container).removeAllViews()
            findViewById<FrameLayout>(R.id.layout_custom_view_container).hide()
        }

        /**
         * Entering full screen hides the page chrome and puts the player view into
         * layout_custom_view_container.
         */
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            super.onShowCustomView(view, callback)
            findViewById<WebView>(R.id.postWebView).hide()
            findViewById<BottomNavigationView>(R.id.bottomNav).hide()
            supportActionBar!!.hide()
            findViewById<FrameLayout>(R.id.layout_custom_view_container).show()
            findViewById<FrameLayout>(R.id.layout_custom_view_container).addView(view)
        }

        /**
         * Asks for storage, then camera permission, and returns false while either is missing, so
         * the WebView gets no chooser that time. With both granted it starts the chooser with code
         * 2234 and returns true.
         */
        override fun onShowFileChooser(webView: WebView?,filePathCallback: ValueCallback<Array<Uri>>?,fileChooserParams: FileChooserParams?): Boolean {

            if(!PermissionUtil.checkStoragePermission(instance.get())) {
                PermissionUtil.askStorageStatePermission(instance.get())
                return false
            }else if(!PermissionUtil.checkCameraPermission(instance.get())){
                PermissionUtil.askCameraStatePermission(instance.get())
                return false
            }
            val intent=CommonWebViewSettings.showFileChooser(mUploadMessageArray,filePathCallback,mCameraMsg,instance.get()!!)
            isActivityPerformed = true
            startActivityForResult(intent,2234)
            return true
        }

        /**
         * The favicon is kept in the companion's img; icon!! throws if the WebView passes none.
         */
        override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
            super.onReceivedIcon(view, icon)
            img=icon!!
        }
        /**
         * Only the post name is stored, not the page title.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if (::mPost.isInitialized) {
                webTitle = mPost.name
            }
        }
        /**
         * On every progress update the content shows and the spinner hides.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            findViewById<NestedScrollView>(R.id.scrollView).show()
            findViewById<RelativeLayout>(R.id.progressBar).hide()
           // At full load the bottom views refresh (in normal or draft view), the bottom bar
           // reappears one second later and the media hook script is injected.
           if (newProgress == 100) {
               if (!isCommentSectionShown||commentsDisabled) {
                   updateBottomViews()
               }
               findViewById<RelativeLayout>(R.id.progressBar).postDelayed(Runnable {
                   findViewById<BottomNavigationView>(R.id.bottomNav).show()
               },1000)
               // Hooks play/pause of every video and audio element and reports it to the JSOUT bridge
               findViewById<WebView>(R.id.postWebView).evaluateJavascript("var mediaElement;mediaCheck();document.onclick = function(){    mediaCheck();};function mediaCheck(){    for(var i = 0; i < document.getElementsByTagName('video').length; i++){        var media = document.getElementsByTagName('video')[i];        media.onplay = function(){            mediaElement = media;            JSOUT.mediaAction('true');        };        media.onpause = function(){            mediaElement = media;            JSOUT.mediaAction('false');        };    }    for(var i = 0; i < document.getElementsByTagName('audio').length; i++){        var media = document.getElementsByTagName('audio')[i];        media.onplay = function(){            mediaElement = media;            JSOUT.mediaAction('true');        };        media.onpause = function(){            mediaElement = media;            JSOUT.mediaAction('false');        };    }}", null)
            }
        }

    }
}
