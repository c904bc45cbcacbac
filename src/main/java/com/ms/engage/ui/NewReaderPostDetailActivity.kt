package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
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
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Vector

class NewReaderPostDetailActivity : ProjectBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener, IUpdateFeedCountListener, OnComposeActionTouch,
    OnExpandableItemClickListner,
    OnLoadMoreListener {

    private var isFirstMarginApplied = false
    private var assignedName = ""
    lateinit var mPost: Post
    private var allCommentsLoaded = false

    private var isLoading = false
    /**
     * get() returns null once the activity has been collected, so callers that dereference it with
     * !! can throw.
     */
    protected lateinit var instance: WeakReference<NewReaderPostDetailActivity>
    private var comments: Vector<Comment> = Vector()
    private var isFromLink = false
    private var bottomSheetMenu: BottomSheetMenu? = BottomSheetMenu()

    private var alertDialog: Dialog? = null

    private var commentAdapter: CommentListExpandableRecyclerAdapter? = null
    private var relativePopupWindow: RelativePopupWindow? = null
    private var attachments: ArrayList<Attachment>? = null
    private var postType: Int = 0

    private var postLink: String = ""
    private var isDataLoaded = false
    private var headerView: View? = null
    private var downloadRegistered = false
    private var downloadId: Long = 0
    private var cookieManager: CookieManager? = null

    private var toolBar: MAToolBar? = null
    private var displayedContent = ""

    private var snapshotNo = ""
    private var isCommentsReloadRequested = false

    private var mainPopupWindow: PopupWindow? = null
    private var deleteDialog: AppCompatDialog? = null

    private var popup: PopupWindow? = null

    private var headerBarName = ""

    private var isCommentsEnabled = false
    private var fromComment = false
    private var clickListener: View.OnClickListener = ClickActionListener(this, 5)

    private var commentsDisabled = false
    private var forCommentEntry = false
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
    private var postId = ""
    private var searchText = ""

    // Shows the acknowledgement form when the post still needs to be acknowledged,
    // otherwise loads the page and hides the form.
    private fun showAckSubmitUi() {
        // When mPost is not yet initialized, this skips every acknowledgement check and falls
        // through to loading the page with the form hidden.
        if (this::mPost.isInitialized) {
            findViewById<WebView>(R.id.postWebView).show()
            // The acknowledgement UI appears only when the post requires it, is tied to a feed,
            // and has not been acknowledged yet.
            if (mPost.isAckRequired && mPost.assocFeedID != null && !mPost.isAcknowledge) {
                // On this branch the separate acknowledgement layout replaces the page entirely:
                // the web view and progress bar are hidden and loadPage() is never called.
                if (!Utility.isServerVersion15_6(instance.get())) {
                    findViewById<LinearLayout>(R.id.ackPostLayout).show()
                    findViewById<RelativeLayout>(R.id.progressBar).hide()
                    findViewById<WebView>(R.id.postWebView).hide()
                    findViewById<RelativeLayout>(R.id.ackSubmitLayout).hide()
                    findViewById<Button>(R.id.ackPostBtn).setOnClickListener(instance.get())
                    return
                }
                loadPage()
                findViewById<WebView>(R.id.postWebView).show()
                if (!mPost.isAcknowledge) {
                    findViewById<RelativeLayout>(R.id.ackSubmitLayout).show()
                    findViewById<TextView>(R.id.ackTitle).setText(mPost.ackTitle)
                    findViewById<AppCompatCheckBox>(R.id.ackMsg).setText(mPost.ackMessage)
                    MAThemeUtil.setThemeSelectorBackground(findViewById<TextView>(R.id.ackSubmit))
                    // Submit becomes enabled only while the box is checked and the signature image
                    // has not failed to load.
                    findViewById<AppCompatCheckBox>(R.id.ackMsg).setOnCheckedChangeListener { _, isChecked ->
                        findViewById<TextView>(R.id.ackSubmit).isEnabled =
                            isChecked && signatureFailedToLoad.not()
                    }

                    var signature = ConfigurationCache.userSignature
                    if (signature != null) {
                        // Any signature type other than "name" is treated as an image URI loaded
                        // through Fresco; "name" is rendered as text in the signature's font.
                        if (signature.type != "name") {
                            val simpleDraweeView = findViewById<SimpleDraweeView>(
                                R.id.ackSignature
                            )
                            simpleDraweeView.show()
                            findViewById<TextView>(R.id.signatureText).hide()
                            val listener = object : BaseControllerListener<ImageInfo>() {
                                // Set from the image pipeline callback, so it may turn true after
                                // the form is shown; it is never reset here.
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
                        // With no stored signature the whole signature area is hidden, but
                        // submitting is still possible.
                        findViewById<LinearLayout>(R.id.signatureLayout).hide()
                    }

                    // Submit starts disabled, so the user must tick the checkbox before it
                    // responds.
                    findViewById<TextView>(R.id.ackSubmit).isEnabled = false
                    findViewById<TextView>(R.id.ackSubmit).setOnClickListener {
                        // Rechecked on click because the image load can fail after the checkbox
                        // has already enabled this button, and the enabled state is only
                        // recomputed on the next checkbox toggle.
                        if (signatureFailedToLoad.not()) {
                            findViewById<RelativeLayout>(R.id.ackSubmitLayout).hide()
                        }
                    }
                    return
                }
                findViewById<RelativeLayout>(R.id.ackSubmitLayout).hide()
                return
            }
        }
        loadPage()
        findViewById<RelativeLayout>(R.id.ackSubmitLayout).hide()
    }

    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("Range")
        override fun onReceive(context: Context, intent: Intent) {
            val downloadId2 = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1
            )
            // Only the download this screen started is handled. A missing extra yields -1, which
            // does not match the initial downloadId of 0.
            if (downloadId == downloadId2) {
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                val manager = getSystemService(
                    DOWNLOAD_SERVICE
                ) as DownloadManager
                val c = manager.query(query)
                if (c.moveToFirst()) {
                    val status = c.getInt(
                        c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    )
                    // 8 is DownloadManager.STATUS_SUCCESSFUL, so only completed downloads are
                    // opened.
                    if (status == 8) {
                        val fileUri = c.getString(
                            c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                        )
                        // The cursor is closed before openFile() runs, so opening the file does
                        // not keep the query open.
                        c.close()
                        openFile(fileUri)
                    }
                }
            }
        }
    }

    companion object {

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

        /**
         * These fields live in the companion object, so they are shared by all instances of this
         * screen rather than belonging to one.
         */
        @SuppressLint("StaticFieldLeak")
        var wv: WebView? = null
        var img: Bitmap? = null
        var webTitle = ""

        @JvmStatic
        fun dismissDialog(activity: NewReaderPostDetailActivity, v: View) {
            if (activity.alertDialog != null) {
                activity.alertDialog!!.dismiss()
            }
        }
    }
}
