/*
 * Base greeting feed list for screens hosted by GreetingActivity. It inflates the list, builds a
 * FeedsListRecyclerAdapter over feedData, and sends every tap, long press and reaction-popup
 * choice on a row to one of several handlers: reaction, like, pin, mark-read, copy-link, details
 * or the options menu. Most actions send a request through RequestUtility and change the Feed and
 * FeedsCache locally at once, then redraw one row (selPosition) or the whole list through
 * notifyPosition. Results reach cacheModified, which posts messages to the activity's mHandler
 * that handleUI acts on. The fields feed and selPosition carry the acted-on row across dialogs and
 * activity results.
 */
package com.ms.engage.ui.feed.greeting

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
import android.widget.TextView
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
import com.ms.engage.ui.LinkShare
import com.ms.engage.ui.ListMemberReactionListView
import com.ms.engage.ui.ProgressDialogHandler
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

abstract class BaseGreetingFeedFragment : Fragment(),
    SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener, ReactionView.SelectedReactionListener, View.OnLongClickListener {
    /**
     * Not called anywhere in this base class; subclasses define how greeting feeds are requested.
     */
    abstract fun sendRequest()
    /**
     * Called with false from onViewCreated, after a hidden feed is removed, and on success
     * messages for 7/367 and 514; the hide and 7/367 paths call buildListView right after it.
     */
    abstract fun setListData(showList: Boolean = false)
    abstract override fun onLoadMore()

    /**
     * Set by casting the host in onCreate, onViewCreated and onActivityResult, so the fragment
     * must be hosted by a GreetingActivity or the cast throws ClassCastException.
     */
    var parentActivity: GreetingActivity? = null
    /**
     * Created by the first buildListView call; until then notifyPosition does nothing.
     */
    private var adapter: FeedsListRecyclerAdapter? = null
    /**
     * Adapter position of the row last acted on; -1 means none, and notifyPosition(-1) redraws the
     * whole list instead of one row.
     */
    var selPosition = -1
    /**
     * Shared with the adapter. Integer view tags are used directly as indices into it, so they
     * must match the adapter's positions.
     */
    var feedData = ArrayList<Feed>()
    var isReqSend = false
    /**
     * Links of the row whose menu was opened. It is only replaced when the more_action tag carries
     * a feedLink entry.
     */
    private var feedLink: ArrayList<Int>? = null
    /**
     * Options menu from showMuteDialog; OptionClickListener dismisses it before acting.
     */
    private var dialog: Dialog? = null
    /**
     * Feed targeted by the options menu, delete, hide and openDetailsView; set when the
     * more_action menu opens.
     */
    var feed: Feed? = null
    /**
     * When true, buildListView hides the load-more footer; onRefresh resets it to false.
     */
    var isGotEmpty = false
    /**
     * Reaction picker shown on long press; the react* methods and onSelectReaction dismiss it.
     */
    private var reactionPopup: RelativePopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentActivity = activity as GreetingActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null root, so the layout params declared on the root element are not
        // resolved against the container.
        return inflater.inflate(R.layout.greeting_feed_list, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentActivity = activity as GreetingActivity
        // Applies the app's refresh colours to the swipe layout.
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout, context)
        (requireView().findViewById<View>(R.id.emptyView) as TextView).text =
            String.format(getString(R.string.str_format_no_available), getString(R.string.str_greeting))
        // Uses the emptyView id for the list decoration, which the text set just above fills in.
        UiUtility.setRecyclerDecoration(requireView().findViewById<View>(R.id.feedList) as SwipeMenuRecyclerView, R.id.emptyView, activity, null)
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).setOnRefreshListener(this)
        // Uses the default false argument for the first fill of the list.
        setListData()
    }

    /**
     * Starts ListMemberReactionListView for one feed with the chosen reaction tab. Both like
     * caches are cleared first so the new screen starts empty. The six counts are sent in a fixed
     * order: like, superlike, haha, yay, wow, sad. The row's adapter position is stored in
     * selPosition, and request code 13 lets onActivityResult redraw just that row.
     */
    private fun openReactionList(feed: Feed, feedId: String, reactionType: String) {
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val iLike = Intent(parentActivity, ListMemberReactionListView::class.java)
        iLike.putExtra("feedId", feedId)
        iLike.putExtra("type", reactionType)
        iLike.putExtra("from", 1)
        // The receiving screen reads this list by index, so the order of the adds below must stay
        // as it is.
        val reactionData = ArrayList<String>()
        reactionData.add(feed.likeCount.toString())
        reactionData.add(feed.superlikeCount.toString())
        reactionData.add(feed.hahaCount.toString())
        reactionData.add(feed.yayCount.toString())
        reactionData.add(feed.wowCount.toString())
        reactionData.add(feed.sadCount.toString())
        iLike.putExtra("reactionCount", reactionData)
        iLike.putExtra("inital_reaction_type", reactionType)
        if (parentActivity != null)
            parentActivity!!.isActivityPerformed = true
        // Looks the row up by feed id rather than using a tag, because the count icons carry only
        // the Feed.
        val index: Int? = adapter?.getPositionByID(feedId)
        selPosition = index!!
        startActivityForResult(iLike, 13)
    }

    /**
     * Only a view tagged with a Feed opens the reaction popup anchored to it. Returning true
     * consumes the long press so no click fires after it; any other tag returns false.
     */
    override fun onLongClick(v: View): Boolean {
        if (v.tag != null){
            if( v.tag is Feed) {
                val feed: Feed =
                    v.tag as Feed
                // A new popup is built for each long press with this fragment as listener, so the
                // choice comes back through onSelectReaction.
                reactionPopup = UiUtility.showAddaReactionDialog(
                    feed,
                    parentActivity,
                    this
                )
                if (reactionPopup!=null && reactionPopup!!.isShowing) {
                    reactionPopup!!.dismiss()
                    return true
                }
                reactionPopup!!.showOnAnchor(v, 1, 3, true)
                return true
            }
        }
        return false
    }


    /**
     * Dispatches on view id. Count icons open the member list for one reaction. The *_action ids
     * come from the reaction popup and carry a HashMap tag holding feed and a do/undo type. Row
     * controls carry either a Feed tag or an Int position that indexes feedData.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        var selectedTag: Int
        when (v.id) {
            R.id.reaction_haha_img -> {
                val feedHaHa = v.tag as Feed
                openReactionList(feedHaHa, feedHaHa.id, "Haha")
            }
            R.id.reaction_wow_img -> {
                val feedWow = v.tag as Feed
                openReactionList(feedWow, feedWow.id, "Wow")
            }
            R.id.reaction_sad_img -> {
                val feedSad = v.tag as Feed
                openReactionList(feedSad, feedSad.id, "Sad")
            }
            R.id.reaction_yay_img -> {
                val feedYay = v.tag as Feed
                openReactionList(feedYay, feedYay.id, "Yay")
            }
            R.id.reaction_superlike_img -> {
                val feedSuperLike = v.tag as Feed
                openReactionList(feedSuperLike, feedSuperLike.id, "SuperLike")
            }
            // The total-count view opens the list on the Like tab.
            R.id.reaction_like_img, R.id.reaction_count_total -> {
                val feedLike = v.tag as Feed
                openReactionList(feedLike, feedLike.id, "Like")
            }
            R.id.reaction_like_action -> reactLike(v)
            R.id.reaction_haha_action -> reactHaha(v)
            R.id.reaction_superlike_action -> reactSuperLike(v)
            R.id.reaction_wow_action -> reactWow(v)
            R.id.reaction_sad_action -> reactSad(v)
            R.id.reaction_yay_action -> reactYay(v)
            // The feed's category picks the action. Category 6 opens details with comments
            // focused. Category 3 sends an ALL like and marks the feed liked. Other non-4,
            // not-acked feeds toggle Like through reactLike. In every other case the feed is
            // marked read and liked only if not liked yet.
            R.id.like_layout -> {
                if (v.tag == null || v.tag !is Feed)
                    return
                val feed: Feed =
                    v.tag as Feed
                // The position is stored under the like_layout key; without it selPosition becomes
                // -1 and later refreshes redraw the whole list.
                selPosition = if (v.getTag(R.id.like_layout) != null) v.getTag(R.id.like_layout) as Int else -1
                val category = feed.intCategory
                if (category != -1 && category == 6) {
                    openFeedDetails(feed, true)
                } else if (category != -1 && category == 3) {
                    sendLike(feed, "ALL")
                    feed.isLiked = true
                    // sendLike already redrew this row before isLiked was set, so this second
                    // redraw shows the liked state.
                    notifyPosition(selPosition)
                }else if (category != 4 && !feed.isAcked) {
                    // Routes the tap through the like reaction with a do/undo action map
                    val reactionView = View(parentActivity)
                    val map = HashMap<String, Any>()
                    map["feed"] = v.tag as Feed
                    // Example: a feed that is already liked builds type "undo", so reactLike sends
                    // an undo Like request; a feed that is not liked sends "do".
                    map["type"] = if (feed.isLiked) "undo" else "do"
                    reactionView.tag = map
                    reactLike(reactionView)
                } else {
                    // Category 4 or acked feeds: the like is sent only once, and an unseen feed is
                    // marked read first.
                    if (feed.isUnseen) markFeedAsReadAndNotify(feed, selPosition)
                    if (!feed.isLiked)
                        sendLike(feed, "ALL")
                }
            }
            // Opens FeedDetailsView ready for a new comment; request code 13 makes
            // onActivityResult redraw selPosition.
            R.id.comment_layout -> {
                if (v.tag == null || v.tag !is Feed)
                    return
                val feed: Feed =
                    v.tag as Feed
                if (v.getTag(R.id.comment_layout) != null)
                    selPosition = v.getTag(R.id.comment_layout) as Int
                val iComment = Intent(parentActivity, FeedDetailsView::class.java)
                iComment.putExtra("feedId", feed.id)
                iComment.putExtra("forCommentEntry", true)
                parentActivity!!.isActivityPerformed = true
                startActivityForResult(iComment, 13)
            }
            // Opens details with the comment list focused, through openFeedDetails, so a feed
            // flagged as updating is ignored.
            R.id.comment_count_layout -> {
                if (v.tag == null || v.tag !is Feed)
                    return;
                val feedcomment = v.tag as Feed
                openFeedDetails(feedcomment, true)
            }
            // Toggles watch state for the row at the tagged position. Example: an unwatched feed
            // gives category "U" and isPinned true, so it is marked watched and added at index 0
            // of the watched caches. A watched feed gives "N" and is unwatched. If the new
            // category already equals watchedSubCategory, nothing happens.
            R.id.pin_it, R.id.pin_it_btn_parent -> {
                selectedTag = v.tag as Int
                selPosition = selectedTag
                val feedPin = feedData[selectedTag]
                // The tap is ignored when Utility.isServerVersionLatest returns false.
                if (!Utility.isServerVersionLatest(parentActivity)) return
                val category = if (!feedPin.isWatched) "U" else "N"
                if ("${category}".equals(feedPin.watchedSubCategory, ignoreCase = true))
                    return
                val isPinned: Boolean = !category.equals("N", ignoreCase = true)
                // Captures the old sub-category, or "N" when it is empty, before the feed is
                // changed below; old and new values are both sent with the request.
                val watchedSubcategory: String = if (feedPin.watchedSubCategory.isNullOrEmpty()) "N"
                else feedPin.watchedSubCategory
                if(isPinned) {
                    // The filtered entry is always removed; it is added back at index 0 only when
                    // the watched response flag is set.
                    FeedsCache.getInstance().removeFilteredWatchedFeed(feedPin)
                    feedPin.isWatched = true
                    feedPin.watchedSubCategory = category
                    // The watched caches change only when Cache.watchedFeedRequestResponse is
                    // true; the feed's own flags change either way.
                    if(Cache.watchedFeedRequestResponse) {
                        // A missing bucket for this category starts as an empty list.
                        var feedsListWatchHis: java.util.ArrayList<Feed>? = FeedsCache.filterWatchedFeedsList[category]
                        if (feedsListWatchHis == null)
                            feedsListWatchHis = ArrayList()
                        FeedsCache.getInstance().addFilteredWatchedFeed(feedPin, feedsListWatchHis, 0)
                        FeedsCache.getInstance().addWatchedFeed(feedPin,0)
                    }
                    if (feedPin.isUnseen) markFeedAsReadAndNotify(feedPin, selPosition)
                }else{
                    if(Cache.watchedFeedRequestResponse) {
                        FeedsCache.getInstance().removeWatchedFeed(feedPin)
                    }
                    feedPin.isWatched = false
                    feedPin.watchedSubCategory = null
                }
                // Redraws the row and clears selPosition before the request goes out, so the
                // change shows without waiting for the server.
                notifyPosition(selPosition)
                selPosition = -1
                RequestUtility.sendRequestForWatchUnwatchFeed(watchedSubcategory, category, feedPin, parentActivity)
            }
            R.id.copy_link -> {
                val position = v.tag as Int
                val feed: Feed = feedData[position]
                // Only a successful copy posts a message with what -1 and the confirmation text to
                // the activity handler.
                if(Utility.copytext(feed.mLink, parentActivity))
                    parentActivity?.mHandler!!.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard)).let { parentActivity!!.mHandler.sendMessage(it) }
            }
            R.id.mark_as_read -> {
                val position = v.tag as Int
                val feed: Feed = feedData[position]
                // Without network nothing changes. With network, an unseen feed is marked read and
                // a read feed is marked unread, each with its own request.
                if (Utility.isNetworkAvailable(context)) {
                    if (feed.isUnseen)
                        markFeedAsReadAndNotify(feed, position)
                    else {
                        feed.isUnseen = true
                        RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity, parentActivity, feed.id, null)
                        notifyPosition(position)
                    }
                }
            }

            // The tag is the row position. A negative, empty or out-of-range position posts a
            // "details unavailable" message. The feed id must parse as Int, and a value of zero or
            // less is ignored; other rows open details without comment focus.
            R.id.smContentView -> {
                selectedTag = v.tag as Int
                val id = v.id
                selPosition = selectedTag
                if (id != -1) {
                    if (selectedTag < 0 || feedData.size == 0 || feedData.size <= selectedTag) {
                        parentActivity!!.mHandler.sendMessage(
                            parentActivity!!.mHandler.obtainMessage(
                                -1,
                                0, 0, getString(R.string.feed_details_unavailable)
                            )
                        )
                        return
                    }
                    val feedDetails = feedData[selectedTag]
                    if (feedDetails.id.toInt() <= 0)
                        return
                    openFeedDetails(feedDetails, false)
                }
            }
            R.id.more_action -> {
                // The tag map holds "pos", "optionList" (string resource ids of the menu rows) and
                // an optional "feedLink".
                var tagInfo = v.tag as HashMap<*, *>
                val position = tagInfo["pos"] as Int
                val optionList = tagInfo["optionList"] as ArrayList<*>
                if (tagInfo["feedLink"] != null)
                    feedLink = tagInfo["feedLink"] as ArrayList<Int>
                val feed = feedData[position]
                if (!optionList.isEmpty()) {
                    // Stored so OptionClickListener and the delete and hide flows act on this feed
                    // after the menu closes.
                    this.feed = feed

                    dialog = UiUtility.showMuteDialog(
                        optionList.map { it as Int }.toIntArray(), parentActivity,
                        OptionClickListener()
                    )
                    // The menu is built even when the activity is gone, but it is only shown while
                    // the activity is alive.
                    if (UiUtility.isActivityAlive(parentActivity)) {
                        dialog!!.show()
                    }

                }
            }
            else -> {}
        }
    }

    /**
     * Each menu row's tag is the string resource id of its option, and that id selects the action
     * on the fragment's feed field.
     */
    private inner class OptionClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
            when (view.tag as Int) {
                R.string.str_delete -> {
                    dialog!!.dismiss()
                    val builder = AlertDialog.Builder(parentActivity!!, R.style.AppCompatAlertDialogStyle)
                    builder.setTitle(R.string.str_delete)
                    builder.setMessage(R.string.delete_feed_comments_attachment_dialog_txt)
                    // The positive button is handled by DialogClickListener with code 0; the
                    // negative button only closes the dialog.
                    builder.setPositiveButton(getString(R.string.ok), DialogClickListener(this@BaseGreetingFeedFragment, 0))
                    builder.setNegativeButton(getString(R.string.no_txt)) { dialog, _ -> dialog.dismiss() }
                    builder.setCancelable(true)
                    val popupTestFlag = builder.create()
                    popupTestFlag.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    popupTestFlag.setCanceledOnTouchOutside(true)
                    UiUtility.showThemeAlertDialog(popupTestFlag, requireContext(), getString(R.string.str_delete))

                }
                // Marks the feed read, shows the processing dialog and flags the feed as updating
                // before sending the hide request. While the flag is set, openFeedDetails ignores
                // taps on this feed.
                R.string.str_hide_feed -> {
                    dialog?.dismiss()
                    if (feed!!.isUnseen) markFeedAsReadAndNotify(feed!!, selPosition)
                    selPosition = -1
                    ProgressDialogHandler.show(
                        parentActivity,
                        getString(R.string.processing_str),
                        true, false, DIALOG_CHOICE_PROCESSING
                    )
                    FeedsCache.getInstance().updateIsUpdatingFlag(feed!!.feedId.toString(), true)
                    RequestUtility.sendHideFeedReedRequest(feed, parentActivity)
                }
                R.string.str_view_link -> {
                    dialog!!.dismiss()
                    if (feedLink != null) {
                        // Several links show a picker whose choice index goes to openFeedLink; a
                        // single link opens at once.
                        if (feedLink!!.size > 1) {
                            val builder = AlertDialog.Builder(parentActivity!!, R.style.AppCompatAlertDialogStyle)
                            @Suppress("UNCHECKED_CAST")
                            val linkItems = (feedLink!! as ArrayList<CharSequence>).toTypedArray()
                            builder.setTitle(getString(R.string.select_str)).setItems(linkItems) { _, pos -> openFeedLink(pos) }
                            val popupTestFlag = builder.create()
                            UiUtility.showThemeAlertDialog(popupTestFlag, requireContext(), getString(R.string.select_str))
                        } else
                            openFeedLink(0)

                    }
                }
                R.string.str_flag_this_feed -> {
                    dialog!!.dismiss()
                    // Flagging is done by UiUtility with type "3" and the feed's conversation id.
                    UiUtility.handleFlagThisFeed(parentActivity, "3", feed!!.feedId, parentActivity, feed!!.convId)
                }
                R.string.str_join, R.string.str_answer_like, R.string.str_comment_like -> {
                    dialog!!.dismiss()
                    // These options all open the details screen for the stored feed.
                    openDetailsView()
                }
                else -> {}
            }
        }
    }

    /**
     * Reached through onDeleteConfirmedDialogClick. It follows the same steps as hiding: close the
     * confirmation, clear selPosition, show the processing dialog, flag the feed as updating, then
     * send the delete request.
     */
    private fun confirmDeleteFeed(dialog: DialogInterface) {
        dialog.dismiss()
        selPosition = -1
        var mesgId = DIALOG_CHOICE_PROCESSING
        val strWaitText = getString(R.string.processing_str)
        ProgressDialogHandler.show(parentActivity, strWaitText, true, false, mesgId)
        val cache = FeedsCache.getInstance()
        cache.updateIsUpdatingFlag(feed!!.feedId.toString(), true)
        RequestUtility.sendDeleteFeedRequest(feed, parentActivity)
    }

    // Drops the hidden feed from the cache and refreshes the list
    private fun removeHiddenFeed(dialog: DialogInterface) {
        // Any exception from the cache delete or the list rebuild is only printed, and the dialog
        // is still dismissed afterward.
        try {
            FeedsCache.getInstance().deleteFeed(feed!!.feedId)
            setListData(false)
            buildListView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog.dismiss()
    }

    protected fun openDetailsView() {
        // Feeds whose id parses to zero or less do not open.
        if (feed!!.feedId.toInt() > 0) {
            val iComment = Intent(parentActivity, FeedDetailsView::class.java)
            iComment.putExtra("feedId", feed!!.id)
            parentActivity!!.isActivityPerformed = true
            startActivityForResult(iComment, 13)
        }
    }

    /**
     * The tag map must hold "feed" and a "type" string. "do" sends the reaction and "undo" removes
     * it, both compared without case; any other type only closes the popup.
     */
    private fun reactHaha(v: View) {
        val map = v.tag as HashMap<*, *>
        val feed = map["feed"] as Feed
        val type = map["type"] as String
        reactionPopup!!.dismiss()
        if (type.equals("do", ignoreCase = true)) {
            sendLike(feed, "Haha")
        } else if (type.equals("undo", ignoreCase = true)) {
            sendUndoLike(feed, "Haha")

        }
    }

    /**
     * Unlike the other react methods, this one checks the popup for null, because like_layout
     * calls it with a made-up view even when no popup was shown.
     */
    private fun reactLike(v: View) {
        val map = v.tag as HashMap<*, *>
        val feed = map["feed"] as Feed
        val type = map["type"] as String
        if(reactionPopup!=null)
            reactionPopup!!.dismiss()
        if (type.equals("do", ignoreCase = true)) {
            sendLike(feed, "Like")
        } else if (type.equals("undo", ignoreCase = true)) {
            sendUndoLike(feed, "Like")

        }
    }

    /**
     * Sends the mark-read request with a fixed info table, clears isUnseen, removes the feed from
     * the unread primary list, redraws the row, and stores the feed in FeedsCache.unreadFeedsList
     * under its id.
     */
    private fun markFeedAsReadAndNotify(feed: Feed, position: Int) {
        val info = Hashtable<String, Any>()
        info["from"] = 9
        info["isDirectMessage"] = false
        info["fromTab"] = ""
        RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, feed.id, info)
        feed.isUnseen = false
        markFeedAsRead(feed.id)
        notifyPosition(position)
        FeedsCache.unreadFeedsList[feed.id] = feed
    }

    /**
     * Only updates the cache; it sends no request and does not redraw anything.
     */
    fun markFeedAsRead(feedId: String) {
        val cache: FeedsCache = FeedsCache.getInstance()
        cache.removeFeedFromCollection(feedId, FeedsCache.unreadPrimaryFeedsList)
    }

    /**
     * Same do/undo handling as reactHaha, for the Sad reaction.
     */
    private fun reactSad(v: View) {
        val map = v.tag as HashMap<*, *>
        val feed = map["feed"] as Feed
        val type = map["type"] as String

        reactionPopup!!.dismiss()
        if (type.equals("do", ignoreCase = true)) {
            sendLike(feed, "Sad")
        } else if (type.equals("undo", ignoreCase = true)) {
            sendUndoLike(feed, "Sad")

        }
    }

    /**
     * Same do/undo handling as reactHaha, for SuperLike.
     */
    private fun reactSuperLike(v: View) {
        val map = v.tag as HashMap<*, *>
        val feed = map["feed"] as Feed
        val type = map["type"] as String

        reactionPopup!!.dismiss()
        if (type.equals("do", ignoreCase = true)) {
            sendLike(feed, "SuperLike")
        } else if (type.equals("undo", ignoreCase = true)) {
            sendUndoLike(feed, "SuperLike")

        }
    }

    /**
     * Same do/undo handling as reactHaha, for Wow.
     */
    private fun reactWow(v: View) {
        val map = v.tag as HashMap<*, *>
        val feed = map["feed"] as Feed
        val type = map["type"] as String

        reactionPopup!!.dismiss()
        if (type.equals("do", ignoreCase = true)) {
            sendLike(feed, "Wow")
        } else if (type.equals("undo", ignoreCase = true)) {
            sendUndoLike(feed, "Wow")

        }
    }

    /**
     * Same do/undo handling as reactHaha, for Yay.
     */
    private fun reactYay(v: View) {
        val map = v.tag as HashMap<*, *>
        val feed = map["feed"] as Feed
        val type = map["type"] as String

        reactionPopup!!.dismiss()
        if (type.equals("do", ignoreCase = true)) {
            sendLike(feed, "Yay")
        } else if (type.equals("undo", ignoreCase = true)) {
            sendUndoLike(feed, "Yay")
        }
    }

    /**
     * Without network it shows a toast and stops. The feed must be found in feedData by equals,
     * and the list's own instance is the one sent. Afterward it redraws selPosition, not the
     * feed's index, so callers set selPosition first or get a full redraw.
     */
    private fun sendLike(feed: Feed, type: String) {
        Log.d("OLD FEED", feed.id)
        if (!Utility.isNetworkAvailable(parentActivity)) {
            MAToast.makeText(parentActivity, getString(R.string.network_error), 1)
            return
        }
        if (!feedData.contains(feed)) return
        val listFeed = feedData[feedData.indexOf(feed)]
        Log.d("NEW FEED FROM LIST", listFeed.id)
        RequestUtility.sendLikeFeedRequest(listFeed, parentActivity, type)
        notifyPosition(selPosition)
    }

    /**
     * Mirrors sendLike but sends the undo request for the given reaction type.
     */
    private fun sendUndoLike(feed: Feed, type: String) {
        Log.d("OLD FEED", feed.id)
        if (!Utility.isNetworkAvailable(parentActivity)) {
            MAToast.makeText(parentActivity, getString(R.string.network_error), 1)
            return
        }
        if (!feedData.contains(feed)) return
        val listFeed = feedData[feedData.indexOf(feed)]
        Log.d("NEW FEED FROM LIST", listFeed.id)
        RequestUtility.sendUndoLikeFeedRequest(listFeed, parentActivity, type)
        notifyPosition(selPosition)
    }

    /**
     * Does nothing while the cache marks the feed as updating. Otherwise it clears that flag,
     * removes the feed from the unread cache without a request, and opens details with request
     * code 13.
     */
    private fun openFeedDetails(feed: Feed, commentsFocus: Boolean) {
        val feedId = feed.feedId

        val cache = FeedsCache.getInstance()
        if (cache.isUpdating(feedId)) {
            return
        }
        val iDetails = Intent(parentActivity, FeedDetailsView::class.java)
        iDetails.putExtra("feedId", feedId)
        iDetails.putExtra("focusComments", commentsFocus)
        iDetails.putExtra("fromTab", "")
        FeedsCache.getInstance().updateIsUpdatingFlag(feedId, false)
        markFeedAsRead(feed.id)
        parentActivity!!.isActivityPerformed = true
        startActivityForResult(iDetails, 13)
    }

    /**
     * A valid position redraws one row, and -1 redraws every row. Nothing happens before the
     * adapter exists.
     */
    private fun notifyPosition(currentPosition: Int) {
        if (adapter != null) {
            if (currentPosition != -1)
                adapter!!.notifyItemChanged(currentPosition)
            else
                adapter!!.notifyDataSetChanged()
        }
    }

    private fun openFeedLink(pos: Int) {
        val i = Intent(parentActivity, LinkShare::class.java)
        // pos indexes feedLink, and the element's toString is passed as the link.
        i.putExtra("link", (feedLink!! as List<*>)[pos].toString())
        parentActivity!!.isActivityPerformed = true
        startActivity(i)
    }

    /**
     * The first call creates the adapter and shows the footer only when there are at least 20
     * feeds. Later calls hide the footer when isGotEmpty is set or the list is empty, and show it
     * otherwise. Example: a first build with 25 feeds shows the footer, and one with 5 does not; a
     * later build with 5 and isGotEmpty false shows it.
     */
    protected fun buildListView() {
        Log.d("GreetingFeedFragment", "BuildListView BAse Post")

        if (adapter == null) {
            adapter = FeedsListRecyclerAdapter((activity as BaseActivity?)!!,
                context, feedData, parentActivity?.mHandler,
                this, this, this, requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList)!!, this)
            if (feedData.size >= 20) adapter!!.setFooter(true)
            (requireView().findViewById<View>(R.id.feedList) as SwipeMenuRecyclerView).adapter = adapter
        } else {
            if (!isGotEmpty) {
                if (feedData.isNotEmpty()) {
                    val remainder: Int = feedData.size.mod(20)
                    adapter!!.setFooter(true)
                } else {
                    adapter!!.setFooter(false)
                }
            } else {
                adapter!!.setFooter(false)
            }
            adapter!!.setFeedList(feedData)
            // Clears the adapter's loading state so the next load-more can fire.
            adapter!!.setIsLoading(false)
            adapter!!.notifyDataSetChanged()
        }
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isEnabled = true
    }

    /**
     * Only clears isGotEmpty so the next buildListView can show the footer; no reload starts here.
     */
    override fun onRefresh() {
        isGotEmpty = false
    }

    /**
     * Routes a popup choice to its react method by label. The labels must match exactly, including
     * "HaHa" and "Super\nLike"; an unmatched label sends nothing, and the popup is closed in every
     * case.
     */
    override fun onSelectReaction(selectedReaction: String, emotion: ReactionView.Emoticon) {
        val view = View(parentActivity)
        when (selectedReaction) {
            "Sad" -> {
                view.tag = emotion.actionMap
                reactSad(view)
            }
            "Wow" -> {
                view.tag = emotion.actionMap
                reactWow(view)
            }
            "Yay" -> {
                view.tag = emotion.actionMap
                reactYay(view)
            }
            "HaHa" -> {
                view.tag = emotion.actionMap
                reactHaha(view)
            }
            "Like" -> {
                view.tag = emotion.actionMap
                reactLike(view)
            }
            "Super\nLike" -> {
                view.tag = emotion.actionMap
                reactSuperLike(view)
            }
        }
        reactionPopup!!.dismiss()
    }

    /**
     * Request code 13 comes from the details and reaction screens. Result 100 closes
     * GreetingActivity with RESULT_OK. Otherwise a stored selPosition redraws that row and is
     * cleared, and with no position the whole list is rebuilt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("", "onActivityResult -resultCode" + resultCode + "requestCode" + requestCode)
        when (requestCode) {
            13 -> {
                parentActivity = activity as GreetingActivity
                if (resultCode == 100) {
                    parentActivity!!.setResult(Activity.RESULT_OK)
                    parentActivity!!.finish()
                } else if (selPosition != -1 && adapter != null) {
                    notifyPosition(selPosition)
                    selPosition = -1
                } else buildListView()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * Only handles what 1. arg1 is the request type and arg2 is 3 for success or 4 for error, as
     * posted by cacheModified.
     */
    open fun handleUI(message: Message) {
        if (message.what == 1) {
            when (message.arg1) {
                // On error (4) the list is rebuilt; on 3 a non-blank text is shown as a toast.
                6, 342 -> when (message.arg2) {
                    3 -> {
                        val text = message.obj as String
                        if (text.trim().isNotEmpty() && parentActivity != null)
                            MAToast.makeText(parentActivity, text, 0)
                    }
                    4 -> buildListView()
                }
                // On success an optional server text is shown, then the list is reloaded and
                // rebuilt.
                7, 367 -> if (message.arg2 == 3) {
                    if (message.obj != null && "${message.obj}".isNotEmpty())
                        MAToast.makeText(parentActivity, "${message.obj}", 0)
                    setListData(false)
                    buildListView()
                }
                // The 63 error hides the header progress loader when the header bar exists.
                63 -> if (message.arg2 == 4 && parentActivity != null && parentActivity!!.headerBar != null)
                    parentActivity!!.headerBar.hideProgressLoaderInUI()
                88 -> {
                    // Clears the updating flag on every outcome so openFeedDetails works again for
                    // this feed.
                    FeedsCache.getInstance().updateIsUpdatingFlag(feed!!.feedId.toString(), false)
                    if (message.arg2 == 3) {
                        ProgressDialogHandler.dismiss(parentActivity, DIALOG_CHOICE_PROCESSING)
                        val data = message.obj as HashMap<*,*>
                        // When the response map says success, the hide dialog is shown; its
                        // confirm runs removeHiddenFeed.
                        if(data.containsKey("success") && data.containsKey("message")) {
                            val success = data["success"] as Boolean
                            if (success){
                                val msg = data["message"] as String
                                UiUtility.showHideFeedDialog(parentActivity, DialogInterface.OnClickListener { dialogInterface, _ -> removeHiddenFeed(dialogInterface) }, msg, feed!!.feedId, DIALOG_CHOICE_PROCESSING)
                            }
                        }
                    }
                }
                99 -> if (message.arg2 == 3) {
                    // On success, this only closes the processing dialog.
                    ProgressDialogHandler.dismiss(parentActivity, DIALOG_CHOICE_PROCESSING)
                    val data = message.obj as HashMap<*,*>
                    if(data.containsKey("success") && data.containsKey("message")) {
                        data["success"] as Boolean
                    }
                }
                // Reloads only when the host exists and there is network.
                514 -> if (message.arg2 == 3 && parentActivity != null && Utility.isNetworkAvailable(
                        parentActivity
                    )
                ) setListData(false)
            }
        }
    }

    /**
     * Runs only while the fragment has a view; otherwise it returns null. Responses already marked
     * handled are returned unchanged. Unlisted request types are returned without being marked
     * handled. The others become what-1 messages for handleUI.
     */
    open fun cacheModified(info: MTransaction): MResponse? {
        if (view != null) {
            val response = info.mResponse
            val requestType: Int = info.requestType
            if (!response.isHandled) {
                var msg: Message? = null
                if (response.isError) {
                    val errorMessage = response.errorString
                    when (requestType) {
                        // An error for 6 or 342 becomes a message with arg2 4 and the error
                        // string.
                        6, 342 -> msg = parentActivity!!.mHandler.obtainMessage(
                            1,
                            requestType,
                            4,
                            errorMessage
                        )
                        // Errors for 7 and 99 are consumed without a message and fall through to
                        // the progress dismiss below. The 88 error is sent directly so handleUI
                        // clears the updating flag, and it also reaches the progress dismiss.
                        7, 99 -> response.isHandled = true
                        88 -> {
                            response.isHandled = true
                            // Posted here rather than through msg, so the code still reaches the
                            // progress dismiss at the end.
                            parentActivity!!.mHandler.sendMessage(parentActivity!!.mHandler.obtainMessage(1, requestType, 4, errorMessage))
                        }
                        // An error for 63 is posted without any text.
                        63 -> msg = parentActivity!!.mHandler.obtainMessage(1, requestType, 4)
                        else -> return response
                    }
                } else {
                    when (requestType) {
                        7 -> {
                            response.isHandled = true
                            // Posted directly with msg left null, so this path also closes the
                            // processing dialog below.
                            parentActivity!!.mHandler.sendMessage(parentActivity!!.mHandler.obtainMessage(1, requestType, 3))
                        }
                        63 -> {
                            response.isHandled = true
                            // A 63 success carries info.extraInfo as the message object.
                            msg = parentActivity!!.mHandler.obtainMessage(
                                1,
                                requestType,
                                3,
                                info.extraInfo
                            )
                        }
                        88, 99 -> {
                            response.isHandled = true
                            // The response object is sent as is; handleUI reads it as a HashMap
                            // with success and message keys.
                            msg = parentActivity!!.mHandler.obtainMessage(
                                1,
                                requestType,
                                3,
                                info.mResponse.response
                            )
                        }
                        else -> return response
                    }
                }
                // Returning here skips the dismiss below; for 88 and 99, handleUI closes the
                // processing dialog itself.
                if (msg != null) {
                    parentActivity!!.mHandler.sendMessage(msg)
                    return response
                }
                // Reached for 7 and 99 errors, the 88 error and the 7 success.
                ProgressDialogHandler.dismiss(parentActivity, DIALOG_CHOICE_PROCESSING)
            }
            return response
        }
        return null
    }

    companion object {
        @JvmStatic
        fun onDeleteConfirmedDialogClick(fragment: BaseGreetingFeedFragment, dialog: DialogInterface, which: Int) {
            fragment.confirmDeleteFeed(dialog)
        }

        /**
         * The same id is passed to every show and dismiss call for the processing dialog, so they
         * refer to one dialog.
         */
        const val DIALOG_CHOICE_PROCESSING = "3"
    }
}
