package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.ui.wikis.WikiListView
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener

@Suppress("DEPRECATION")
open class NewReaderPostDetailActivity : ProjectBaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ReactionView.SelectedReactionListener, IUpdateFeedCountListener, OnComposeActionTouch, OnExpandableItemClickListner,
    OnLoadMoreListener {
    lateinit var mPost: Post
    private var postType = 0
    private var inReviewMode = false
    private var feedId = ""
    private var postId = ""
    private var extraParams = ""

    private var fromComment = false

    private var isRefreshing = false

    private var downloadId: Long = 0

    private var mainPopupWindow: PopupWindow? = null

    private var deleteDialog: AppCompatDialog? = null


    override fun updateWhatsNewChats() {
    }

    companion object {
        var webTitle = ""

        /**
         * These companion fields are static, so every instance of this activity shares the same
         * WebView, title and bitmap.
         */
        @SuppressLint("StaticFieldLeak")
        var wv: WebView? = null
        var img: Bitmap? = null
    }

    private inner class MoreOptionClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(
            parent: AdapterView<*>,
            view: View,
            position: Int,
            id: Long
        ) {

            when {
                parent.id == R.id.more_option_list -> {

                    // Each row's tag holds the string resource id of its label, so the menu action
                    // is chosen by resource id rather than by position. A tag that isn't an Int
                    // throws here.
                    val i = view.tag as Int
                    when {
                        i == R.string.str_get_link -> {
                            // Every action dismisses the popup first, and the popup is expected to
                            // be non-null while its list is receiving clicks.
                            mainPopupWindow!!.dismiss()
                            if (postType == 4) {
                                // With postType 4 the post may not be loaded yet; an unloaded post
                                // yields an empty link and nothing is copied.
                                val link = if (this@NewReaderPostDetailActivity::mPost.isInitialized) {
                                    if (mPost.mLink != null)
                                        mPost.mLink
                                    else ""
                                } else ""

                                // The toast is shown only when a non-empty link was actually
                                // copied.
                                if (link.isNotEmpty() && Utility.copytext(link, instance.get())) {
                                    MAToast.makeText(instance.get(), getString(R.string.copy_to_clipboard), 0)
                                }
                            } else {
                                // Type 3 posts are shared as a document instead of having their
                                // link copied.
                                if (mPost.type == 3) {
                                    openShareDocument(mPost)
                                } else {
                                    if (mPost.mLink != null && mPost.mLink.length > 0 && Utility.copytext(
                                            mPost.mLink,
                                            instance.get()
                                        )
                                    )
                                        MAToast.makeText(instance.get(), getString(R.string.copy_to_clipboard), 0)
                                }
                            }
                        }

                        i == R.string.str_delete -> {
                            mainPopupWindow!!.dismiss()
                            // Type 3 posts use the wiki-draft delete dialog; every other type uses
                            // the post delete dialog.
                            if (mPost.type == 3) {
                                showDeleteDraftWikiDialog()
                            } else {
                                showDeletePostDialog()
                            }
                        }

                        i == R.string.str_rename || i == R.string.str_edit_properties -> {
                            mainPopupWindow!!.dismiss()
                            val intent: Intent
                            if (Utility.isServerVersion15_5(instance.get()) && this@NewReaderPostDetailActivity::mPost.isInitialized) {
                                // Adds the post to the shared cache under its id only when no
                                // entry exists, so an entry already cached is kept as it is.
                                if (Cache.masterPostList[mPost.id] == null) {
                                    Cache.masterPostList[mPost.id] = mPost
                                }
                                intent = Intent(instance.get(), ShareScreen::class.java)
                                intent.putExtra("wikiID", postId)
                                intent.putExtra("isRenameWiki", true)
                                intent.putExtra("FILTER_STRING", getString(R.string.create_a_wiki))
                                isActivityPerformed = true
                                // The request code 1010 identifies this result when ShareScreen
                                // returns.
                                startActivityForResult(intent, 1010)
                            } else {
                                UiUtility.handleRenamePost(instance.get(), "3", mPost, instance.get())
                            }
                        }

                        i == R.string.str_move -> {
                            mainPopupWindow!!.dismiss()
                            startMoveWiki(mPost)
                        }

                        i == R.string.str_view_sub_wiki -> {
                            mainPopupWindow!!.dismiss()
                            // && binds tighter than ||, so this reads (intent != null &&
                            // hasExtra("from_menu_drawer")) || feedId is non-empty.
                            if (intent != null && intent.hasExtra("from_menu_drawer") || feedId.length > 0) {
                                val intent = Intent(instance.get(), WikiListView::class.java)
                                intent.putExtra("id", mPost.id)
                                intent.putExtra("action", "Wikis")
                                intent.putExtra("WikiName", mPost.name)
                                // A "type" extra in the launching intent overrides the post's own
                                // type, and its presence also marks the launch as fromDetails.
                                var type = mPost.type
                                val extraFlag = getIntent()
                                if (null != extraFlag.extras) {
                                    if (extraFlag.extras!!.containsKey("type")) {
                                        type = extraFlag.extras!!.getInt("type")
                                        intent.putExtra("fromDetails", true)
                                        // team_id is sent only for type 1, built from the post's
                                        // conversation_id.
                                        if (type == 1)
                                            intent.putExtra("team_id", "" + mPost.conversation_id)
                                    }
                                }
                                intent.putExtra("type", type)
                                intent.putExtra("showHeader", true)
                                intent.putExtra("isSubWiki", true)
                                isActivityPerformed = true
                                // The request code 40001 identifies the result coming back from
                                // the sub-wiki list.
                                startActivityForResult(intent, 40001)
                            } else {
                                // Without a menu-drawer launch or a feed id, the sub-wiki request
                                // goes back to the caller as a RESULT_OK carrying wikiID and
                                // isSubWiki.
                                val intent = Intent()
                                intent.putExtra("wikiID", postId)
                                intent.putExtra("isSubWiki", true)
                                setResult(RESULT_OK, intent)
                                isActivityPerformed = true
                            }
                            // Runs after both branches, so this screen always closes, even when
                            // WikiListView has just been started.
                            finish()
                        }

                        i == R.string.str_share -> {
                            mainPopupWindow!!.dismiss()
                            sharePost()
                        }

                        i == R.string.str_edit || i == R.string.str_edit_wiki_content -> {
                            mainPopupWindow!!.dismiss()
                            // Type 3 opens the draft wiki editor. Other posts open in edit mode
                            // only when createdFromMobile is set, and otherwise a can't-edit
                            // dialog is shown.
                            if (this@NewReaderPostDetailActivity::mPost.isInitialized && mPost.type == 3)
                                openDraftWiki(mPost)
                            else if (mPost.createdFromMobile)
                                openEditMode(mPost)
                            else
                                showCantEditDialog()
                        }

                        i == R.string.str_dm_archive_conversation -> {
                            mainPopupWindow!!.dismiss()
                            handleArchivePost()
                        }
                        i == R.string.str_dm_unarchive_conversation -> {
                            mainPopupWindow!!.dismiss()
                            handleUnArchivePost()
                        }

                        i == R.string.delete_draft_close -> {
                            mainPopupWindow!!.dismiss()
                            showDeleteDraftPost()
                        }

                        i == R.string.str_send_for_review -> {
                            mainPopupWindow!!.dismiss()
                            launchShareScreen(R.string.str_send_for_review)
                        }

                        i == R.string.str_review_history -> {
                            mainPopupWindow!!.dismiss()
                            attacheReviewPostHistoryFragment()
                        }

                        i == R.string.str_publish_post -> {
                            mainPopupWindow!!.dismiss()
                            val intent = Intent(instance.get(), ShareScreen::class.java)
                            intent.putExtra("postId", postId)
                            intent.putExtra("isDraftPost", true)
                            intent.putExtra("fromPostDetail", true)
                            intent.putExtra("FILTER_STRING", getString(R.string.str_write_a_post))
                            isActivityPerformed = true
                            // ShareScreen opens the draft by postId, and the request code 2005
                            // identifies its result.
                            startActivityForResult(intent, 2005)
                        }

                        i == R.string.str_flag_this_post -> {
                            mainPopupWindow!!.dismiss()
                            UiUtility.handleFlagThisFeed(
                                instance.get(), "3", mPost.assocFeedID, instance.get(),
                                mPost.conversation_id.toString()
                            )
                        }

                        i == R.string.str_export_as_pdf -> {
                            mainPopupWindow!!.dismiss()
                            downloadPost()
                        }

                    }
                }
            }
        }
    }

}
