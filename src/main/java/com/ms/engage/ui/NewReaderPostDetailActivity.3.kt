package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.TypedValue
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.service.AudioExoService
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.UrlUtils
import com.ms.engage.utils.Utility
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener

open class NewReaderPostDetailActivity : ProjectBaseActivity(),
    SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener,
    IUpdateFeedCountListener,
    OnComposeActionTouch,
    OnExpandableItemClickListner,
    OnLoadMoreListener {

    lateinit var post: Post
    private var postId: String = ""
    private var feedId: String = ""
    private var isLoading = false
    private var fromComment = false
    private var commentDraft: String? = null
    private var isCommentsEnabled = false
    private var inReviewMode = false
    private var voiceUrl: String = ""
    private var headerBarName: String = ""
    private var postLink: String = ""
    private var displayedContent = ""
    private var jsonAttachment = ""
    private var relativePopupWindow: RelativePopupWindow? = null
    private var bottomSheetMenu: BottomSheetMenu? = BottomSheetMenu()

    // Handles tel:, mailto: and other links opened from the post content
    private fun handleUrl(url: String): Boolean {
        if (url.startsWith("tel:")) {
            // Without a telephony service, false is returned and no dial intent is sent.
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
            // This is a plain substring test, so a URL whose address merely contains "subject" or
            // "body" still enters here; a key missing from the query yields an empty subject or
            // text.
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
            // Links other than tel: and mailto: are handed to LinkifyWithMangoApps.
            // isActivityPerformed is not set on this path.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            LinkifyWithMangoApps(getInstance().get() as Context, intent).handleLinkifyText()
        }
        return true
    }

    private fun openDraftWiki(post: Post) {
        val intent = Intent(getInstance().get() as Context, ShareScreen::class.java)
        intent.putExtra("wikiID", post.id)
        intent.putExtra("isDraftWiki", true)
        intent.putExtra("onlyContain", true)
        intent.putExtra("FILTER_STRING", getString(R.string.create_a_wiki))
        isActivityPerformed = true
        startActivityForResult(intent, 1010)
    }

    private fun openEditMode(post: Post) {
        // The edit screen receives only the id, so the post is put in the master list first. An
        // existing entry is kept, not replaced.
        if (Cache.masterPostList[post.id] == null) {
            val masterPostList = Cache.masterPostList
            masterPostList[post.id] = post
        }
        val intent = Intent(getInstance().get() as Context, ShareScreen::class.java)
        intent.putExtra("postId", post.id)
        intent.putExtra("isDraftPost", true)
        intent.putExtra("FILTER_STRING", getString(R.string.str_write_a_post))
        isActivityPerformed = true
        // Uses the same request code as openDraftWiki, so both results arrive under 1010.
        startActivityForResult(intent, 1010)
    }

    private fun showCantEditDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        alertDialogBuilder.setTitle(getString(R.string.str_edit_post))
        alertDialogBuilder.setMessage(getString(R.string.str_cant_edit_post))
        alertDialogBuilder.setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        val alertDialog = alertDialogBuilder.create()
        UiUtility.showThemeAlertDialog(alertDialog, getInstance().get() as Context, getString(R.string.str_edit_post))
        // The title uses the platform "alertTitle" id. Either view may be missing, and then its
        // size change is skipped.
        val titleView = alertDialog.findViewById<TextView>(resources.getIdentifier("alertTitle", "id", "android"))
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
        val messageView = alertDialog.findViewById<TextView>(android.R.id.message)
        messageView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
    }

    private fun showDeleteDraftPost() {
        val message = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.draft_str) + "?"
        val dialogBox = UiUtility.getDialogBox(
            getInstance().get() as Activity,
            getInstance().get() as View.OnClickListener,
            getString(R.string.str_delete),
            message
        )
        dialogBox.setTitle(R.string.str_delete)
        // The dialog layout must contain both button ids, or these lines throw.
        val yesButton = dialogBox.findViewById<View>(R.id.signout_yes_btn_id)!!
        yesButton.setOnClickListener { onDiscardDraftConfirmed(this, dialogBox, it) }
        val noButton = dialogBox.findViewById<View>(R.id.signout_no_btn_id)!!
        noButton.setOnClickListener { dialogBox.dismiss() }
        dialogBox.setCancelable(true)
        dialogBox.show()
    }

    companion object {
        /**
         * Companion fields are shared by every instance of this activity.
         */
        var wv: WebView? = null
        var webTitle: String = ""
        var img: Bitmap? = null

        private fun onReactionSelected(activity: NewReaderPostDetailActivity, reaction: String?, emoticon: ReactionView.Emoticon?) {
            val view = View(activity.applicationContext)

            // Matches the shown labels, so "Super\nLike" carries a line break and "HaHa" maps to
            // "Haha". An unknown label applies nothing, but the popup is still dismissed. A
            // matched label requires a non-null emoticon.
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
            // Requires relativePopupWindow to be set; it is dismissed for every label.
            activity.relativePopupWindow!!.dismiss()
        }

        private fun onPlayAudioClick(activity: NewReaderPostDetailActivity, view: View) {
            val ringtone =
                Intent(activity.getInstance().get(), AudioExoService::class.java)
            ringtone.putExtra("url", activity.voiceUrl)
            ringtone.putExtra("name", activity.headerBarName)
            ContextCompat.startForegroundService(activity.getInstance().get()!!.baseContext, ringtone)
            // The service is started first. The player bar is shown only when
            // AudioExoService.player is still null and a base activity instance exists.
            if ((AudioExoService.player == null) && BaseActivity.baseIntsance.get() != null) //only if variable is yet to set
            {
                activity.showPlayerBottom()
            }
        }

        private fun onPostMenuItemClick(activity: NewReaderPostDetailActivity, view: View) {
            activity.bottomSheetMenu?.dismiss()
            // The menu is dismissed first, so a tap before the post loads only closes it.
            if (!activity::post.isInitialized) {
                return
            }
            // The tag must be an Int menu id. Ids not listed below do nothing.
            val id = view.tag as Int
            val mPost = activity.post
            when (id) {
                102 -> RequestUtility.sendPinWikiRequest(activity.getInstance().get() as ICacheModifiedListener, mPost, activity.getInstance().get() as Context)
                101 -> {
                    // Type 3 posts are shared as documents, and item 108 uses showDeleteDialog2
                    // for them. Other posts copy their link and use showDeleteDialog3.
                    if (mPost.type == 3) {
                        activity.openShareDocument(mPost)
                    } else {
                        // A null or empty link copies nothing.
                        if (mPost.mLink != null && mPost.mLink.isNotEmpty()) {
                            Utility.copytext(mPost.mLink, activity.getInstance().get() as Context)
                        }
                    }
                }
                107 -> activity.startMoveWiki(mPost)
                105 -> UiUtility.handleRenamePost(activity.getInstance().get() as Context, "3", mPost, activity.getInstance().get() as ICacheModifiedListener)
                106 -> {
                    // The progress dialog is shown before the duplicate request is sent.
                    ProgressDialogHandler.show(activity.getInstance().get() as FragmentActivity, activity.getString(R.string.processing_str), true, false, "DIALOG")
                    RequestUtility.sendDuplicateWiki(activity.getInstance().get() as ICacheModifiedListener, mPost.id, activity.getInstance().get() as Context)
                }
                108 -> if (mPost.type == 3) {
                    activity.showDeleteDialog2()
                } else {
                    activity.showDeleteDialog3()
                }
            }
        }

        private fun onDiscardDraftConfirmed(activity: NewReaderPostDetailActivity, dialog: AppCompatDialog, view: View) {
            // The request uses the activity's postId, not a post object. The confirm dialog closes
            // after it is sent.
            ProgressDialogHandler.show(activity.getInstance().get() as FragmentActivity, activity.getString(R.string.processing_str), true, false, "DIALOG")
            RequestUtility.sendPostDiscardDraftRequest(activity.getInstance().get() as ICacheModifiedListener, activity.postId)
            dialog.dismiss()
        }

    }

}
