package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Browser
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.Post
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.service.AudioExoService
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Vector

open class NewReaderPostDetailActivity : ProjectBaseActivity(),
    SwipeRefreshLayout.OnRefreshListener, ReactionView.SelectedReactionListener,
    IUpdateFeedCountListener, OnComposeActionTouch, OnExpandableItemClickListner,
    OnLoadMoreListener {
    private var allCommentsLoaded: Boolean = false
    protected lateinit var instance: WeakReference<NewReaderPostDetailActivity>
    lateinit var mPost: Post
    protected var headerView: View? = null
    private var relativePopupWindow: RelativePopupWindow? = null
    var headerBar: MAToolBar? = null
    var headerBarName = ""
    internal var bottomSheetMenu: BottomSheetMenu? = BottomSheetMenu()
    var alertDialogBuilder: Dialog? = null
    internal var deleteDialog: AppCompatDialog? = null
    private var postType = 0
    /**
     * Toolbar and menu items reuse the activity's own onClick dispatch.
     */
    internal var menuItemClick: View.OnClickListener = View.OnClickListener { v -> onClick(v) }

    /**
     * A fetch flagged with isLoading before the service was ready runs here once. Clearing the
     * flag afterwards keeps a later service start from fetching again.
     */
    override fun onServiceStartCompleted() {
        super.onServiceStartCompleted()
        Log.d("PostDetails", "onServiceStartCompleted$isLoading")
        if (isLoading) fetchPostData()
        isLoading = false
    }

    override fun onStart() {
        super.onStart()
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val viewTreeObserver = swipeRefreshLayout.viewTreeObserver
        viewTreeObserver.addOnScrollChangedListener {
            updateSwipeEnabled(this)
        }
    }

    override fun onStop() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).viewTreeObserver.removeOnScrollChangedListener(null)
        super.onStop()
    }

    /**
     * VIEW intents whose Browser.EXTRA_APPLICATION_ID matches this app's package go to
     * LinkifyWithMangoApps first. The system starts the intent only if that handler returns false.
     * Every other intent passes straight through.
     */
    override fun startActivity(intent: Intent) {
        var returnStatus = false
        if (TextUtils.equals(intent.action, Intent.ACTION_VIEW)) {
            val applicationID = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID)
            // Carry the title of the post over to the opened link
            if (getIntent() != null) {
                // The launching intent's extras are dereferenced with !!, so they must exist
                // whenever a VIEW intent passes through here.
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
        if (!returnStatus)
            super.startActivity(intent)
    }

    var mUploadMessageArray: ValueCallback<Array<Uri>>? = null
    var mCameraMsg: String? = null
    var notLoadWebView = false
    var speechTouched = false
    var signatureFailedToLoad = false
    private var isLoading = false

    /**
     * The path is read from fileName as a URI and shared through the FileProvider. Any failure,
     * such as a null path or a file outside the provider's roots, ends in the toast instead of a
     * crash.
     */
    fun openFile(fileName: String) {
        try {
            val path = Uri.parse(fileName).path
            val file = File(path!!)
            val i = Intent()
            i.action = Intent.ACTION_SEND
            i.type = "application/pdf"
            i.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, getString(R.string.str_file_provider_name), file)
            )
            isActivityPerformed = true
            startActivity(Intent.createChooser(i, getString(R.string.share_with)))
        } catch (anfe: Exception) {
            anfe.printStackTrace()
            MAToast.makeText(this, "No PDF Viewer Installed", Toast.LENGTH_LONG)
        }
    }

    /**
     * Reaction labels map to action names, but not always one to one: "HaHa" is sent as "Haha" and
     * the two-line "Super\nLike" as "SuperLike". The throwaway View only carries the emoticon's
     * actionMap as its tag for handleLikeClick. An unknown label sends nothing, yet the popup is
     * still dismissed.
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

    var voiceUrl = ""
    var commentsList = Vector<Comment>()


    override fun updateCounts() {
        mHandler.sendMessage(mHandler.obtainMessage(2, -133, -133))
    }

    /**
     * The progress dialog is not cancelable while the delete request for this feedId runs.
     */
    fun sendDeleteFeedComment(selComment: Comment) {
        ProgressDialogHandler.show(
            instance.get(),
            getString(R.string.processing_str), true, false, "3"
        )
        RequestUtility.sendDeleteCommentRequest(selComment, instance.get(), feedId)
    }

    fun sendLikeFeedRequest(feed: Feed, typeOfAction: String) {
        RequestUtility.sendLikeFeedRequest(feed, instance.get(), typeOfAction)
    }

    fun sendUndoLikeFeedRequest(feed: Feed, typeOfAction: String) {
        RequestUtility.sendUndoLikeFeedRequest(feed, instance.get(), typeOfAction)
    }

    /**
     * With "NTO" comment order the load-more row is the adapter footer; with any other order it is
     * the header. It shows only while not all comments are loaded and the post's commentCount
     * exceeds commentsCount. For example, 25 comments with 10 loaded shows it, and 10 of 10 hides
     * it.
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

    private var feedId = ""

    private var forCommentEntry = false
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

    @SuppressLint("InflateParams")
    open fun updateTitle(formInit: Boolean) {
        // Only post types 0 and 2 keep the inline title, which shows headerBarName. Every other
        // type hides the title and must-read row and names the toolbar instead.
        if (postType != 2 && postType != 0) {
            findViewById<TextView>(R.id.postTitle).hide()
            findViewById<LinearLayout>(R.id.must_read_layout).hide()
            if (postType != 3 || postType != 1) {
                headerBarName = ""
            }
            headerBar!!.setActivityName(headerBarName, instance.get(), true)
        } else {
            findViewById<TextView>(R.id.postTitle).show()
            findViewById<TextView>(R.id.postTitle).text = headerBarName
        }
    }

    private var commentAdapter: CommentListExpandableRecyclerAdapter? = null


    override fun showComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 1f
    }


    /**
     * A comment with a parent (parentID other than "-1") is worded as a reply. A top-level comment
     * with commentType 1 is worded as an answer, and anything else as a comment.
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
        // The dialog is dismissed before the delete request starts, so a second tap cannot send it
        // twice.
        alertDialogBuilder!!.findViewById<View>(R.id.signout_yes_btn_id).setOnClickListener {
            alertDialogBuilder!!.dismiss()
            sendDeleteFeedComment(comment)
        }
        alertDialogBuilder!!.findViewById<View>(R.id.signout_no_btn_id).setOnClickListener { alertDialogBuilder!!.dismiss() }
        alertDialogBuilder!!.setCancelable(true)
        alertDialogBuilder!!.show()
    }

    fun updateSendBtn(s: Editable?) {
        // s must not be null. The send button is enabled and selected only while there is at least
        // one character.
        if (s!!.length > 0) {
            findViewById<LinearLayout>(R.id.send_btn_lyt).isEnabled = true
            findViewById<LinearLayout>(R.id.send_btn_lyt).isSelected = true
        } else {
            findViewById<LinearLayout>(R.id.send_btn_lyt).isEnabled = false
            findViewById<LinearLayout>(R.id.send_btn_lyt).isSelected = false
        }
    }

    override fun updateUniversalComposeOptions() {
        val filterArray = Utility.getAppsRelatedShareActions(instance.get(), "Company", false)
        list = ArrayList(listOf(*filterArray))
        // With no share actions available the compose button is hidden entirely.
        if (list!!.isEmpty()) {
            findViewById<View>(R.id.compose_btn).hide()
        } else if (AudioExoService.player != null) {
            // Keep the compose button above the audio player
            val layoutParams = findViewById<View>(R.id.compose_btn).layoutParams
            // Only RelativeLayout and LinearLayout params get the 90dp margin; any other layout
            // type is left unchanged.
            if (layoutParams is RelativeLayout.LayoutParams) {
                layoutParams.bottomMargin = UiUtility.dpToPx(instance.get(), 90f)
            } else if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.bottomMargin = UiUtility.dpToPx(instance.get(), 90f)
            }
        }
    }

}
