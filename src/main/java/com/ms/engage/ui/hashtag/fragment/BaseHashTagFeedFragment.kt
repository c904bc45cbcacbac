/*
 * Shows a hashtag feed in a swipe-to-refresh list and turns taps on its rows into reactions, watch
 * toggles, read/unread marks, link copying and an options menu for viewing links, deleting,
 * flagging or hiding a post. Subclasses supply loading through the abstract setListData,
 * sendRequest and onLoadMore, and buildListView binds feedData to a single
 * FeedsListRecyclerAdapter that calls back into this fragment as its click, long-click, load-more
 * and reaction listener. User actions send requests through RequestUtility, cacheModified maps
 * finished transactions to messages on the host activity's mHandler, and handleUI turns those
 * messages into list rebuilds, toasts and dialogs. selPosition carries the row to refresh across
 * these steps, and screens opened for result use request code 13 so that onActivityResult can
 * refresh the list afterwards.
 */
package com.ms.engage.ui.hashtag.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.FeedDetailsView
import com.ms.engage.ui.FeedsListRecyclerAdapter
import com.ms.engage.ui.HashTagDialogClickListener
import com.ms.engage.ui.LinkShare
import com.ms.engage.ui.ListMemberReactionListView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.feed.FeedListenerForBaseFragment
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView
import java.util.Hashtable
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import ms.imfusion.model.MModel

/**
 * Base for hashtag feed fragments; the host must be a BaseActivity, since most actions cast
 * activity to it for its mHandler and isActivityPerformed flag.
 */
abstract class BaseHashTagFeedFragment : Fragment(),SwipeRefreshLayout.OnRefreshListener,OnLoadMoreListener,View.OnClickListener,ReactionView.SelectedReactionListener,View.OnLongClickListener{
    var isReqSend = false
    private var adapter: FeedsListRecyclerAdapter? = null
    /**
     * Set true when the source has no more rows; buildListView then hides the load-more footer,
     * and onRefresh clears it again.
     */
    var isGotEmpty = false
    /**
     * Set in onCreate only when the host implements FeedListenerForBaseFragment; handleUI uses it
     * for the toolbar loader and to pass on messages it does not handle.
     */
    var parentActivity:FeedListenerForBaseFragment? = null
    /**
     * Feed the options menu acts on; more_action sets it before the menu opens, and delete, flag,
     * hide and openDetailsView all read it with !!.
     */
    var feed: Feed? = null

    /**
     * Options dialog opened from more_action and dismissed by OptionClickListener when a row is
     * picked.
     */
    private var dialog: Dialog? = null
    /**
     * Links for the row whose options menu is open, taken from the "feedLink" entry of the
     * more_action tag when present.
     */
    private var feedLink: ArrayList<Int>? = null

    /**
     * Reaction popup from the last long press, reused by the reaction handlers to dismiss it.
     */
    private var popupWindow: RelativePopupWindow? = null

    companion object {
        /**
         * Key passed to ProgressDialogHandler.show and dismiss so that both calls refer to the
         * same progress dialog.
         */
        const val DIALOG_CHOICE_PROCESSING = "3"

        /** OK in the delete confirmation. */
        @JvmStatic
        fun deleteFeedConfirmed(fragment: BaseHashTagFeedFragment, dialogInterface: DialogInterface, which: Int) = with(fragment) {
            dialogInterface.dismiss()
            // Clears the row marker, so a later refresh after the delete redraws the whole list
            // instead of one stale position.
            selPosition = -1
            ProgressDialogHandler.show(activity, getString(R.string.processing_str), true, false,
                DIALOG_CHOICE_PROCESSING)
            // Flags the feed as updating before the request goes out, so openFeedDetails will not
            // open it while the delete is pending.
            FeedsCache.getInstance().updateIsUpdatingFlag(feed!!.feedId.toString(), true)
            RequestUtility.sendDeleteFeedRequest(feed, activity as BaseActivity)
        }
    }

    /**
     * Backing list shared with the adapter; row positions carried in view tags index straight into
     * it.
     */
    var feedData = ArrayList<Feed>()
    /**
     * Row to refresh after an action or a returning screen; -1 means no single row, and
     * notifyPosition then refreshes the whole list.
     */
    var selPosition = -1
    /**
     * Dispatches on the clicked view's id; each row widget carries its data in its tag, either the
     * Feed, its position, or a map of arguments, so the casts below depend on how the adapter tags
     * each view.
     */
    override fun onClick(view: View?) {
        if (view == null) return
        when (view.id) {
            // Tapping a reaction count or icon opens the member list for that reaction, with the
            // reaction name as the initial tab.
            R.id.reaction_count_total, R.id.reaction_like_img -> {
                val feed = view.tag as Feed
                openReactionList(feed, feed.id,"Like")
            }
            R.id.reaction_superlike_img -> {
                val feed = view.tag as Feed
                openReactionList(feed, feed.id,"SuperLike")
            }
            R.id.reaction_haha_img -> {
                val feed = view.tag as Feed
                openReactionList(feed, feed.id,"Haha")
            }
            R.id.reaction_yay_img -> {
                val feed = view.tag as Feed
                openReactionList(feed, feed.id,"Yay")
            }
            R.id.reaction_wow_img -> {
                val feed = view.tag as Feed
                openReactionList(feed, feed.id,"Wow")
            }
            R.id.reaction_sad_img -> {
                val feed = view.tag as Feed
                openReactionList(feed, feed.id,"Sad")
            }
            // The *_action views carry a map with "feed" and "type" entries, which the matching
            // handler reads to add or undo that reaction.
            R.id.reaction_like_action -> {
                handleLikeReaction(view)
            }
            R.id.reaction_superlike_action -> {
                handleSuperLikeReaction(view)
            }
            R.id.reaction_haha_action -> {
                handleHahaReaction(view)
            }
            R.id.reaction_yay_action -> {
                handleYayReaction(view)
            }
            R.id.reaction_wow_action -> {
                handleWowReaction(view)
            }
            R.id.reaction_sad_action -> {
                handleSadReaction(view)
            }

            // Whole-row tap; the tag is the row position, which is checked against feedData before
            // use.
            R.id.smContentView -> {
                val mPos = view.tag as Int
                val id = view.id
                selPosition = mPos
                if (id != -1) {
                    // In range, only rows with a positive id open details; rows with an id of zero
                    // or less return silently, while an out-of-range position posts a "details
                    // unavailable" message to the activity's handler.
                    if (mPos >= 0 && feedData.size != 0 &&
                        feedData.size > mPos) {
                        val indfeed = feedData[mPos]
                        if (indfeed.id.toInt()>0){
                            openFeedDetails(indfeed, isFocusOnComment = false)
                        }
                        return
                    }
                    val message = (activity as BaseActivity).mHandler!!.obtainMessage(-1,
                            0, 0, getString(R.string.feed_details_unavailable))
                    (activity as BaseActivity).mHandler.sendMessage(message)
                }
            }

            // Like button; its tag holds the Feed and a second tag keyed by R.id.like_layout holds
            // the position, which stays -1 when absent so the refresh covers the whole list.
            R.id.like_layout -> if (view.tag != null && view.tag is Feed) {
                var mPos = -1
                val mContent = view.tag as Feed
                if (view.getTag(R.id.like_layout) != null)
                    mPos = view.getTag(R.id.like_layout) as Int
                selPosition = mPos
                // Chooses by category: 6 opens details focused on comments, 3 sends an "ALL" like,
                // anything but 4 that is not acked toggles a plain Like, and the rest mark read
                // and like once.
                when {
                    mContent.intCategory != -1 && mContent.intCategory == 6 ->
                        openFeedDetails(mContent, isFocusOnComment = true)
                    // Sets isLiked locally right away so the row redraws as liked without waiting
                    // for the server response.
                    mContent.intCategory != -1 && mContent.intCategory == 3 -> {
                        likeFeed(mContent, "ALL")
                        mContent.isLiked = true
                        notifyPosition(selPosition)
                    }
                    // Builds a throwaway view whose tag mimics the reaction popup's map, so the
                    // same handler serves both paths; for example, category 1 with isLiked true
                    // and not acked sends an "undo" Like.
                    mContent.intCategory != 4 && !mContent.isAcked -> {
                        val likeSmoothTransitionView = View(context)
                        val extra = view.tag as Feed
                        val hashTable: MutableMap<String, Any> = HashMap()
                        hashTable["feed"] = extra
                        hashTable["type"] = if (mContent.isLiked) "undo" else "do"
                        likeSmoothTransitionView.tag = hashTable
                        handleLikeReaction(likeSmoothTransitionView)
                    }
                    else -> {
                        if (mContent.isUnseen) {
                            markFeedReadAndNotify(mContent, mPos)
                        }
                        if (!mContent.isLiked) {
                            likeFeed(mContent, "ALL")
                        }
                    }
                }
            }
            // Opens details with forCommentEntry set; the position tag, when present, becomes
            // selPosition so that only that row is refreshed when the screen returns.
            R.id.comment_layout -> if (view.tag != null && view.tag is Feed) {
                val mContent: MModel = view.tag as Feed
                if (view.getTag(R.id.comment_layout) != null)
                    selPosition = view.getTag(R.id.comment_layout) as Int
                val intentTemp:Intent = Intent(activity,
                        FeedDetailsView::class.java)
                intentTemp.putExtra("feedId", mContent.id)
                intentTemp.putExtra("forCommentEntry", true)
                (activity as BaseActivity).isActivityPerformed = true
                startActivityForResult(intentTemp, 13)
            }
            R.id.comment_count_layout -> if (view.tag != null && view.tag is Feed) {
                val feedObj = view.tag as Feed
                openFeedDetails(feedObj, isFocusOnComment = true)
            }
            // Toggles the watch state of the row's feed, and only when
            // Utility.isServerVersionLatest allows it.
            R.id.pin_it, R.id.pin_it_btn_parent -> {
                val mPos = view.tag as Int
                selPosition = mPos
                val feed = feedData[mPos]
                if (Utility.isServerVersionLatest(context)) {
                    // Target sub-category: "U" when the feed is not watched yet, "N" when it is;
                    // if watchedSubCategory already equals the target, nothing happens.
                    val isWatched = if (!feed.isWatched)"U" else "N"
                    if (!isWatched.equals(feed.watchedSubCategory, ignoreCase = true)) {
                        var prevIntCat = feed.watchedSubCategory
                        // A missing previous state is sent as "N"; for example, an unwatched feed
                        // with a null sub-category sends the transition "N" to "U".
                        if (prevIntCat == null || prevIntCat.isEmpty()) {
                            prevIntCat = "N"
                        }
                        // A target of "U" means watching: the feed moves to the front of the
                        // cached filtered and watched lists, but only once the watched list has
                        // been loaded.
                        val newWatchState = if (isWatched.equals("N", ignoreCase = true)) "N" else "Y"
                        if (newWatchState.equals("Y", ignoreCase = true)) {
                            FeedsCache.getInstance().removeFilteredWatchedFeed(feed)
                            feed.isWatched = true
                            feed.watchedSubCategory = isWatched
                            if (Cache.watchedFeedRequestResponse) {
                                var filteredList = FeedsCache.filterWatchedFeedsList[isWatched]
                                if (filteredList == null) {
                                    filteredList = ArrayList()
                                }
                                FeedsCache.getInstance().addFilteredWatchedFeed(feed, filteredList, 0)
                                FeedsCache.getInstance().addWatchedFeed(feed, 0)
                            }
                            if (feed.isUnseen) {
                                markFeedReadAndNotify(feed, selPosition)
                            }
                        } else {
                            // Unwatching removes the feed from the cached watched list, again only
                            // when that list has been loaded, and clears the local flags.
                            if (Cache.watchedFeedRequestResponse) {
                                FeedsCache.getInstance().removeWatchedFeed(feed)
                            }

                            feed.isWatched = false
                            feed.watchedSubCategory = null
                        }
                        // The row is redrawn and selPosition reset before the request, so the UI
                        // reflects the new state even while the request is still pending.
                        notifyPosition(selPosition)
                        selPosition = -1
                        RequestUtility.sendRequestForWatchUnwatchFeed(prevIntCat, isWatched, feed, activity as BaseActivity)
                    }
                }
            }
            // Copies the feed's link and, only if the copy succeeded, posts a confirmation message
            // to the activity's handler.
            R.id.copy_link -> {
                val mPosition = view.tag as Int
                val copyLinkFeed = feedData[mPosition]
                if (Utility.copytext(copyLinkFeed.mLink, context)) {
                    val message = (activity as BaseActivity).mHandler!!.obtainMessage(-1, 0,
                            0, getString(R.string.copy_to_clipboard))
                    (activity as BaseActivity).mHandler.sendMessage(message)
                }
            }
            // Toggles read state, only while the network is available: an unseen feed is marked
            // read, otherwise it is flagged unseen locally and an unread request is sent.
            R.id.mark_as_read -> {
                val position = view.tag as Int
                val markReadFeed = feedData[position]
                if (Utility.isNetworkAvailable(context)) {
                    if (markReadFeed.isUnseen) {
                        markFeedReadAndNotify(markReadFeed, position)
                    } else {
                        markReadFeed.isUnseen = true
                        RequestUtility.sendMarkFeedAsUnreadRequest(activity as BaseActivity, activity as BaseActivity, markReadFeed.id, null)
                        notifyPosition(position)
                    }
                }
            }
            // The tag map holds "pos", the option ids in "optionList" and an optional "feedLink";
            // feedLink keeps its earlier value when the entry is absent.
            R.id.more_action -> {
                val args = view.tag as HashMap<*, *>
                val mPos = args["pos"] as Int
                val optionList = args["optionList"] as ArrayList<*>?
                if (args["feedLink"] != null) {
                    feedLink = args["feedLink"] as ArrayList<Int>
                }
                val moreActionFeed = feedData[mPos]
                // An empty option list opens no dialog and leaves feed unchanged.
                if (optionList!!.isNotEmpty()) {
                    feed = moreActionFeed
                    // Option ids arrive as boxed Numbers and are copied into an IntArray for
                    // UiUtility.showMuteDialog.
                    val options = IntArray(optionList.size)
                    var i = 0
                    val sz = optionList.size
                    while (i < sz) {
                        options[i] = (optionList[i] as Number).toInt()
                        i++
                    }
                    dialog = UiUtility.showMuteDialog(options, activity, OptionClickListener())
                    // The dialog is shown only while the activity is alive, so no window is
                    // attached to a finishing activity.
                    if (UiUtility.isActivityAlive(activity)) dialog!!.show()
                }
            }
        }
    }

    /**
     * Long press on a row tagged with a Feed opens the reaction popup; a second long press while
     * it is showing closes it instead, and any other tag leaves the event unconsumed.
     */
    override fun onLongClick(view: View): Boolean {
        if (view.tag != null && view.tag is Feed) {
            popupWindow = UiUtility.showAddaReactionDialog(view.tag as Feed, activity, this)
            if (popupWindow != null){
                if (popupWindow!!.isShowing){
                    popupWindow!!.dismiss()
                    return true
                }
            }
            popupWindow!!.showOnAnchor(view, 1, 3, true)
        } else {
            return false
        }
        return true
    }

    /**
     * Opens the member list for one reaction, passing the six counts in the fixed order Like,
     * SuperLike, Haha, Yay, Wow, Sad.
     */
    private fun openReactionList(feed: Feed, feedID: String?, selectedRection: String) {
        // Both cached like lists are cleared first, so the opened screen does not show members
        // from a previously opened feed.
        Cache.likeList!!.clear()
        Cache.allLikeList.clear()
        val intent = Intent(activity as BaseActivity,ListMemberReactionListView::class.java)
        intent.putExtra("feedId", feedID)
        intent.putExtra("type", selectedRection)
        intent.putExtra("from", 1)
        ArrayList<String>().apply {
            add(feed.likeCount.toString())
            add(feed.superlikeCount.toString())
            add(feed.hahaCount.toString())
            add(feed.yayCount.toString())
            add(feed.wowCount.toString())
            add(feed.sadCount.toString())
            intent.putExtra("reactionCount", this)
        }
        intent.putExtra("inital_reaction_type",selectedRection)
        (activity as BaseActivity).isActivityPerformed = true
        // Records the row position from the adapter by id, so that only this row is refreshed when
        // the list screen returns with request code 13.
        selPosition = adapter!!.getPositionByID(feedID!!)
        startActivityForResult(intent, 13)
    }

    /**
     * Each reaction handler reads the "feed" and "type" entries from the view's tag map; "do" adds
     * the reaction, "undo" removes it, case-insensitively, and any other type only closes the
     * popup.
     */
    private fun handleHahaReaction(view: View) {
        val args = view.tag as HashMap<*, *>
        val feedbj = args["feed"] as Feed
        val actionType = args["type"] as String
        popupWindow!!.dismiss()
        if (actionType.equals("do", ignoreCase = true))
            likeFeed(feedbj, "Haha")
        else if (actionType.equals("undo", ignoreCase = true))
            undoLikeFeed(feedbj, "Haha")
    }

    /**
     * Unlike the other handlers this one tolerates a missing popup, since the like button also
     * reaches it with a synthetic view when no popup was ever created.
     */
    private fun handleLikeReaction(view: View) {
        val args = view.tag as HashMap<*, *>
        val feedbj = args["feed"] as Feed
        val actionType = args["type"] as String
        popupWindow?.dismiss()
        if (actionType.equals("do", ignoreCase = true))
            likeFeed(feedbj, "Like")
        else if (actionType.equals("undo", ignoreCase = true))
            undoLikeFeed(feedbj, "Like")
    }

    /**
     * Sends the read request with fixed extras, then updates the local state without waiting for
     * its result.
     */
    private fun markFeedReadAndNotify(markFeed: Feed, position: Int,) {
        RequestUtility.sendMarkFeedAsReadRequest(activity as BaseActivity,
                activity as BaseActivity, markFeed.id, Hashtable<String, Any?>().apply {
            this["from"] = 9
            this["isDirectMessage"] = false
            this["fromTab"] = ""
        })
        // The feed is cleared locally and dropped from the unread primary list, so the row redraws
        // as read immediately.
        markFeed.isUnseen = false
        this.markFeedAsRead(markFeed.id)
        notifyPosition(position)
        // Finally the feed is stored in FeedsCache.unreadFeedsList under its id.
        val feed = FeedsCache.unreadFeedsList
        val feedId = markFeed.id
        feed[feedId] = markFeed
    }

    private fun handleSadReaction(view: View) {
        val args = view.tag as HashMap<*, *>
        val feedbj = args["feed"] as Feed
        val actionType = args["type"] as String
        popupWindow!!.dismiss()
        if (actionType.equals("do", ignoreCase = true))
            likeFeed(feedbj, "Sad")
        else if (actionType.equals("undo", ignoreCase = true))
            undoLikeFeed(feedbj, "Sad")
    }

    private fun handleSuperLikeReaction(view: View) {
        val args = view.tag as HashMap<*, *>
        val feedbj = args["feed"] as Feed
        val actionType = args["type"] as String
        popupWindow!!.dismiss()
        if (actionType.equals("do", ignoreCase = true))
            likeFeed(feedbj, "SuperLike")
        else if (actionType.equals("undo", ignoreCase = true))
            undoLikeFeed(feedbj, "SuperLike")
    }

    private fun handleWowReaction(view: View) {
        val args = view.tag as HashMap<*, *>
        val feedbj = args["feed"] as Feed
        val actionType = args["type"] as String
        popupWindow!!.dismiss()
        if (actionType.equals("do", ignoreCase = true))
            likeFeed(feedbj, "Wow")
        else if (actionType.equals("undo", ignoreCase = true))
            undoLikeFeed(feedbj, "Wow")
    }

    private fun handleYayReaction(view: View) {
        val args = view.tag as HashMap<*, *>
        val feedbj = args["feed"] as Feed
        val actionType = args["type"] as String
        popupWindow!!.dismiss()
        if (actionType.equals("do", ignoreCase = true))
            likeFeed(feedbj, "Yay")
        else if (actionType.equals("undo", ignoreCase = true))
            undoLikeFeed(feedbj, "Yay")
    }

    /**
     * Sends the reaction for the instance held in feedData that equals the given feed, so the
     * request and the redraw use the list's object; a feed not found in the list is ignored.
     */
    private fun likeFeed(feed: Feed, reactionType: String) {
        Log.d("OLD FEED", feed.id)
        if (Utility.isNetworkAvailable(context)) {
            if (feedData.contains(feed)) {
                val feedFromList = feedData[feedData.indexOf(feed)]
                Log.d("NEW FEED FROM LIST", feedFromList.id)
                RequestUtility.sendLikeFeedRequest(feedFromList, activity as BaseActivity,reactionType)
                // Refreshes selPosition, which may be -1, in which case the whole list is redrawn.
                notifyPosition(selPosition)
            }
        } else {
            MAToast.makeText(context, getString(R.string.network_error), 1)
        }
    }

    /**
     * Mirror of likeFeed that removes the given reaction, with the same lookup, refresh and
     * no-network toast.
     */
    private fun undoLikeFeed(mfeed: Feed, reactionType: String) {
        Log.d("OLD FEED", mfeed.id)
        if (Utility.isNetworkAvailable(context)) {
            if (feedData.contains(mfeed)) {
                val feed = feedData[feedData.indexOf(mfeed)]
                Log.d("NEW FEED FROM LIST", feed.id)
                RequestUtility.sendUndoLikeFeedRequest(feed, activity as BaseActivity,reactionType)
                notifyPosition(selPosition)
            }
        } else {
            MAToast.makeText(context, getString(R.string.network_error), 1)
        }
    }

    /**
     * Opens the details screen for result with code 13 unless the feed is flagged as updating, and
     * marks the feed read on the way.
     */
    private fun openFeedDetails(mFeed: Feed, isFocusOnComment: Boolean) {
            
                    val feedId = mFeed.feedId
                    if (!FeedsCache.getInstance().isUpdating(feedId)) {
                        val intent = Intent(context,
                                FeedDetailsView::class.java)
                        intent.putExtra("feedId", feedId)
                        intent.putExtra("focusComments", isFocusOnComment)
                        intent.putExtra("fromTab", "")
                        // Clears the updating flag and removes the feed from the unread primary
                        // list before the screen starts.
                        FeedsCache.getInstance().updateIsUpdatingFlag(feedId, false)
                        this.markFeedAsRead(mFeed.id)
                        (activity as BaseActivity).isActivityPerformed = true
                        startActivityForResult(intent, 13)
                    }
    }

    /**
     * Does nothing until buildListView has created the adapter; -1 falls back to a full data-set
     * refresh.
     */
    private fun notifyPosition(position: Int) {
        adapter?.let {
            if (position != -1) {
                it.notifyItemChanged(position)
            } else {
                it.notifyDataSetChanged()
            }
        }
    }

    /**
     * opens the feed link at the given position in LinkShare
     * @param position position in feedLinks list
     */
    private fun openLinkAt(position: Int) {
        // Index comes from the link picker or is 0 when there is only one link.
        val intent = Intent(activity, LinkShare::class.java)
        intent.putExtra("link", feedLink!![position] as String)
        (activity as BaseActivity).isActivityPerformed = true
        startActivity(intent)
    }

    /**
     * builds the list view
     */
    protected fun buildListView() {
        Log.d("GreetingFeedFragment", "BuildListView BAse Post")

        // The adapter is created once, bound to feedData and the activity's handler, with this
        // fragment as its listeners; later calls only swap in the list and refresh.
        if (adapter == null) {
            adapter = FeedsListRecyclerAdapter(
                activity as BaseActivity,
                context,
                feedData,
                (activity as BaseActivity).mHandler,
                this,
                this,
                this,
             requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList),
                this
            )
            // First build shows the load-more footer only for a full page; for example, 25 rows
            // get a footer and 12 do not.
            if (feedData.size >= 20) {
                adapter!!.setFooter(true)
            }

            requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList).adapter = adapter

        } else {
            // On rebuild the footer stays only when the source has not reported empty and the list
            // has rows.
            if (!isGotEmpty) {
                if (feedData.isNotEmpty()) {
                    val feedSize = feedData.size % 20
                    adapter!!.setFooter(true)
                } else {
                    adapter!!.setFooter(false)
                }

            } else {
                adapter!!.setFooter(false)
            }
            adapter!!.setFeedList(feedData)
            adapter!!.notifyDataSetChanged()
        }

        // Clears the adapter's loading state and re-enables pull-to-refresh after every build,
        // whichever branch ran.
        adapter!!.setIsLoading(false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
    }


    /**
     * handles the transaction response and notifies the UI handler
     */
    open fun cacheModified(transaction: MTransaction): MResponse? {

        // Returns null once the fragment has no view, so no message is posted for a torn-down
        // screen.
        if (view == null)
            return null
        val response = transaction.mResponse
        val requestType = transaction.requestType
        val handler = (activity as BaseActivity).mHandler

        // A response already handled elsewhere is returned untouched.
        if (response.isHandled) {
            return response
        }

        // Errors for types 6 and 342 post the error text with arg2 4, and type 63 posts arg2 4
        // alone; types 7 and 88 are marked handled and fall through to dismiss the progress
        // dialog.
        if (response.isError) {

            val errStr = response.errorString
            when (requestType) {
                6, 342 -> {
                    val m = handler.obtainMessage(1,
                            requestType, 4, errStr)
                    handler.sendMessage(m)
                    return response
                }
                63 -> {
                    val m = handler.obtainMessage(1, requestType, 4)
                    handler.sendMessage(m)
                    return response
                }
                7, 88 -> {
                    response.isHandled = true
                }
                else -> {
                    return response
                }
            }
        } else {
            // Successes post arg2 3, with transaction.extraInfo for 63, the response body for 88
            // and 99, and nothing for 7; only type 7 continues on to dismiss the progress dialog
            // here.
            when (requestType) {
                63 -> {
                    response.isHandled = true
                    val m = handler.obtainMessage(1,
                            requestType, 3, transaction.extraInfo)
                    handler.sendMessage(m)
                    return response
                }
                88, 99 -> {
                    response.isHandled = true
                    val m = handler.obtainMessage(1,
                            requestType, 3, transaction.mResponse.response)
                    handler.sendMessage(m)
                    return response
                }
                7 -> {
                    response.isHandled = true
                    val m = handler.obtainMessage(1,
                            requestType, 3)
                    handler.sendMessage(m)
                }
                else ->{
                    return response
                }
            }
        }
        // Reached only for errors of types 7 and 88 and successes of type 7; every other case has
        // returned above.
        ProgressDialogHandler.dismiss(activity as BaseActivity, DIALOG_CHOICE_PROCESSING)
        return response
    }

    /**
     * Handles UI updates on the base fragment
     * @param msg
     */
    open fun handleUI(msg: Message) {
        // Only messages with what == 1 are handled here; all others go to the host's
        // callSuperHandleUI.
        if (msg.what == 1) {
            when (msg.arg1) {
                // For 6 and 342, arg2 4 rebuilds the list and arg2 3 toasts the message text when
                // it is not blank.
                6, 342 -> {
                    when (msg.arg2) {
                        4 -> buildListView()
                        3 -> {
                            val message = msg.obj as String
                            if (message.trim { it <= ' ' }.isNotEmpty() && activity != null)
                                MAToast.makeText(activity, message, 0)
                        }
                    }
                }
                // Toasts any attached text, then reloads the data and rebuilds the list.
                7, 367 -> {
                    if (msg.arg2 == 3) {
                        if (msg.obj != null) {
                            val message = "" + msg.obj
                            if (message.isNotEmpty())
                                MAToast.makeText(context, "" + msg.obj, 0)
                        }
                        setListData(false)
                        buildListView()
                    }
                }
                63 -> {
                    if (msg.arg2 == 4 && parentActivity != null) {
                        parentActivity!!.getMAToolBar().hideProgressLoaderInUI()
                    }
                }
                // Clears the updating flag on feed for any arg2, then on arg2 3 dismisses the
                // progress dialog; the result map must hold both "success" and "message" before
                // the hide dialog is shown.
                88 -> {
                    FeedsCache.getInstance().updateIsUpdatingFlag(feed!!.feedId.toString(), false)
                    if (msg.arg2 == 3) {
                        ProgressDialogHandler.dismiss(activity, DIALOG_CHOICE_PROCESSING)
                        val result = msg.obj as HashMap<*, *>
                        if (result.containsKey("success") && result.containsKey("message")) {
                            if (result["success"] as Boolean) {
                                // removes the hidden feed from the list once the dialog is confirmed
                                UiUtility.showHideFeedDialog(activity as BaseActivity, { dialogInterface, _ ->
                                    try {
                                        FeedsCache.getInstance().deleteFeed(feed!!.feedId)
                                        setListData(false)
                                        buildListView()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    dialogInterface.dismiss()
                                }, result["message"] as String, feed!!.feedId, DIALOG_CHOICE_PROCESSING)
                            }
                        }
                    }
                }
                99 -> {
                    if (msg.arg2 == 3) {
                        ProgressDialogHandler.dismiss(activity, DIALOG_CHOICE_PROCESSING)
                    }
                }
                // Reloads list data only while the activity exists and the network is available.
                514 -> {
                    if (msg.arg2 == 3 && activity != null && Utility.isNetworkAvailable(activity)) {
                        setListData(false)
                    }
                }
            }
        } else {
            parentActivity!!.callSuperHandleUI(msg)
        }
    }

    /**
     * Removes the feed id from the cached unread primary list; it sends no request and does not
     * change the Feed object.
     */
    fun markFeedAsRead(feedId: String) {
        val feed = FeedsCache.unreadPrimaryFeedsList
        FeedsCache.getInstance().removeFeedFromCollection(feedId, feed)

    }

    /**
     * Request code 13 is used by every screen this fragment opens for result; other codes go to
     * the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("", "onActivityResult -resultCode$resultCode" + "requestCode" + requestCode)
        if (requestCode == 13) {

            if (activity == null) {
                return
            }
            // Result code 100 finishes the host activity with RESULT_OK instead of refreshing.
            if (resultCode == 100) {
                (activity as BaseActivity).isActivityPerformed = true
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
                return
            }

            // Refreshes only the row that launched the screen when it is known, otherwise rebuilds
            // the whole list.
            if (selPosition != -1 && adapter != null) {
                notifyPosition(selPosition)
                selPosition = -1
            } else {
                this.buildListView()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(activity is FeedListenerForBaseFragment){
            parentActivity = activity as FeedListenerForBaseFragment
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without a parent, so the layout's root layout parameters are not applied here.
        return inflater.inflate(R.layout.hash_tag_feed_list,null,false)
    }

    /**
     * Subclasses fetch the next page when the adapter asks for more rows.
     */
    abstract override fun onLoadMore()

    /**
     * Only resets the empty marker so the footer can show again; reloading is left to subclasses.
     */
    override fun onRefresh() {
        isGotEmpty = false
    }

    /**
     * Reloads the list data on every resume while the view exists.
     */
    override fun onResume() {
        super.onResume()
        if (view != null) {
            setListData()
        }
    }

    /**
     * Maps the popup's labels, including "Super\nLike" and "HaHa", to the handlers, passing the
     * emoticon's action map as the tag they read; an unknown label only closes the popup.
     */
    override fun onSelectReaction(selectedReaction: String, emoticon: ReactionView.Emoticon) {
        val likeSmoothTransitionView = View(context)
        when (selectedReaction) {
            "Like" -> {
                likeSmoothTransitionView.tag = emoticon.actionMap
                handleLikeReaction(likeSmoothTransitionView)
            }
            "Super\nLike" -> {
                likeSmoothTransitionView.tag = emoticon.actionMap
                handleSuperLikeReaction(likeSmoothTransitionView)
            }
            "HaHa" -> {
                likeSmoothTransitionView.tag = emoticon.actionMap
                handleHahaReaction(likeSmoothTransitionView)
            }
            "Yay" -> {
                likeSmoothTransitionView.tag = emoticon.actionMap
                handleYayReaction(likeSmoothTransitionView)
            }
            "Wow" -> {
                likeSmoothTransitionView.tag = emoticon.actionMap
                handleWowReaction(likeSmoothTransitionView)
            }
            "Sad" -> {
                likeSmoothTransitionView.tag = emoticon.actionMap
                handleSadReaction(likeSmoothTransitionView)
            }
        }
        popupWindow!!.dismiss()
    }

    /**
     * Colors pull-to-refresh, adds the list decoration, sets the empty-state view and registers
     * this fragment as the refresh listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout), context)
        UiUtility.setRecyclerDecoration(requireView().findViewById(R.id.feedList),R.id.emptyView, activity,null)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList).setEmptyView(requireView().findViewById(R.id.emptyViewText))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
    }

    /**
     * Opens details for the options-menu feed only when its feedId parses to a positive number.
     */
    protected fun openDetailsView() {
        if (feed!!.feedId.toInt() > 0) {
            val intent = Intent(activity,
                    FeedDetailsView::class.java)
            intent.putExtra("feedId", feed!!.id)
            (activity as BaseActivity).isActivityPerformed = true
            startActivityForResult(intent, 13)
        }
    }

    /**
     * Subclasses load feedData; callers here always pass false.
     */
    abstract fun setListData(showList: Boolean = false)
    abstract fun sendRequest()

    /**
     * Handles taps in the options dialog; each row's tag holds the string resource id of its
     * label, which decides the action.
     */
    private inner class OptionClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int,
                id: Long) {
            val tag = view.tag as Int
            when (tag) {
                // Join and the answer and comment like options all just open the feed's details.
                R.string.str_join, R.string.str_answer_like, R.string.str_comment_like -> {
                    dialog!!.dismiss()
                    openDetailsView()
                }
                R.string.str_view_link -> {
                    dialog!!.dismiss()
                    if (feedLink != null) {
                        // More than one link opens a picker whose choice goes to openLinkAt; a
                        // single link opens directly, and no links does nothing.
                        if (feedLink!!.size > 1) {
                            val builder = AlertDialog.Builder(requireActivity(),R.style.AppCompatAlertDialogStyle)
                            val alert = builder.setTitle(getString(R.string.select_str))
                                    .setItems(feedLink!!.toArray(arrayOfNulls<CharSequence>(feedLink!!.size))) { _, which ->
                                        openLinkAt(which)
                                    }.create()
                            UiUtility.showThemeAlertDialog(alert, requireContext(), getString(R.string.select_str))
                        } else {
                            openLinkAt(0)
                        }
                    }
                }
                // Asks for confirmation; the OK button is handled by HashTagDialogClickListener
                // built with this fragment and 1, while No only closes the dialog.
                R.string.str_delete -> {
                    dialog!!.dismiss()
                    val alertDialog = AlertDialog.Builder(requireActivity(),R.style.AppCompatAlertDialogStyle)
                    alertDialog.setTitle(R.string.str_delete)
                    alertDialog.setMessage(R.string.delete_feed_comments_attachment_dialog_txt)
                    alertDialog.setPositiveButton(getString(R.string.ok), HashTagDialogClickListener(this@BaseHashTagFeedFragment, 1))
                    alertDialog.setNegativeButton(getString(R.string.no_txt)) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    alertDialog.setCancelable(true)
                    val alert = alertDialog.create()
                    alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    alert.setCanceledOnTouchOutside(true)

                    UiUtility.showThemeAlertDialog(alert, requireContext(), getString(R.string.str_delete))
                }
                // Passes the feed and conversation ids to UiUtility.handleFlagThisFeed together
                // with the progress dialog key.
                R.string.str_flag_this_feed -> {
                    dialog!!.dismiss()
                    UiUtility.handleFlagThisFeed(activity,
                        DIALOG_CHOICE_PROCESSING,
                        feed!!.feedId,
                        activity as BaseActivity,
                        feed!!.convId)
                }
                // Marks an unseen feed read first, then shows progress and flags the feed as
                // updating before sending the hide request.
                R.string.str_hide_feed -> {
                    if (dialog != null) {
                        dialog!!.dismiss()
                    }
                    if (feed!!.isUnseen) {
                        markFeedReadAndNotify(feed!!, selPosition)

                    }
                    selPosition = -1
                    ProgressDialogHandler.show(activity, getString(R.string.processing_str), true, false,
                        DIALOG_CHOICE_PROCESSING)
                    FeedsCache.getInstance().updateIsUpdatingFlag(feed!!.feedId.toString(), true)
                    RequestUtility.sendHideFeedReedRequest(feed, activity as BaseActivity)
                }
            }
        }

    }
}
