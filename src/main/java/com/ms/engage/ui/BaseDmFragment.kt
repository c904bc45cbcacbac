/*
 * Abstract base fragment for direct-message lists. It shows feedsList in a SwipeMenuRecyclerView
 * through DirectMessagesRecyclerAdapter and reacts to row taps, the long-press context menu and a
 * more-options dialog by updating Feed objects and FeedsCache at once, then sending a request
 * through RequestUtility with itself as listener. Replies come back on cacheModified, which turns
 * the transaction types it knows into Messages on mHandler; handleUI then refreshes through
 * setListData, buildListView or the header bar. Anything it does not handle goes on to
 * parentActivity's superCacheModified or superHandleUI. onCreateView must run before any handler
 * use and onViewCreated before parentActivity use, because both fields are lateinit. Subclasses
 * supply the data loading and the empty-view text.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.util.TypedValue
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.callback.IUIHandlerListener
import com.ms.engage.handler.MangoUIHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView
import java.util.ArrayList
import java.util.HashMap
import java.util.Hashtable
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

abstract class BaseDmFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener, ICacheModifiedListener, IUIHandlerListener {
    companion object {
        const val TAG = "BaseDMFragment";
        /**
         * These values double as context menu item ids, added in onCreateContextMenu and
         * dispatched in onContextItemSelected. WATCH_UNWATCH_FEED is also matched against
         * transaction request types in cacheModified and against msg.arg1 in handleUI.
         * MARK_SINGLE_FEED_AS_READ is sent as the "from" value of mark-as-read requests.
         */
        const val SHARE_FEED = 6;
        const val MARK_SINGLE_FEED_AS_READ = 9;
        const val WATCH_UNWATCH_FEED = 7;
        const val DELETE = 4;
        const val MARK_AS_READ_FEED = 13;
        const val FEED_THIS_FLAG = 14;
        const val MUTE_UN_MUTE = 15;
        const val ARCHIEVE_UN_ARCHIEVE = 16;
        const val DISCARD_DRAFT = 17;
        /**
         * Used as the request code when opening ShareScreen for a draft; onActivityResult compares
         * it with the result code.
         */
        const val DRAFT_CODE = 801;
        /**
         * Key given to ProgressDialogHandler.show when a delete starts; cacheModified dismisses
         * with the same "3" string.
         */
        const val DIALOG_CHOICE_PROCESSING= "3";

        /**
         * Only valid between the first buildListView, which creates the adapter, and onDestroy,
         * which clears it; adapter!! throws outside that window.
         */
        fun refreshAdapter(fragment: BaseDmFragment) {
            fragment.adapter!!.notifyDataSetChanged()
        }
    }
    /**
     * When true, buildListView hides the load-more footer on later calls and onResume skips
     * reloading the list.
     */
    private var gotEmpty = false
    /**
     * Created lazily by buildListView and set back to null in onDestroy, so a recreated view gets
     * a fresh adapter.
     */
    private var adapter: DirectMessagesRecyclerAdapter? = null
    /**
     * Set by onLoadMore so a second scroll to the end does not resend; this class never clears it.
     */
    var isReqSend = false
    /**
     * Shared by the delete and the discard-draft confirmations; onClick tells them apart by the
     * Yes button's tag.
     */
    protected var deleteFeedDialog: Dialog? = null

    var moreActionsDialog: Dialog? = null
    /**
     * Feed picked by the context menu or more-action button. Delete confirmation,
     * onContextItemSelected and the watch error path in cacheModified all act on it.
     */
    var feedObj : Feed? = null
    private var archiveToggled = false
    var feedsList = ArrayList<Feed>();
    lateinit var mHandler: MangoUIHandler
    /**
     * Id of the feed last touched by a row action; sendMarkAsReadFeedsRequest sends it alone when
     * from is MARK_SINGLE_FEED_AS_READ.
     */
    var feedID = ""
    lateinit var parentActivity: DirectMessagesListView

    /**
     * Keep track of the feeds that
     * are already marked read.
     */
    private var markedReadIds: ArrayList<String>? = ArrayList()
    fun isGotEmpty(): Boolean = gotEmpty
    fun setGotEmpty(isGotEmpty: Boolean) {
        gotEmpty = isGotEmpty
    }
    /**
     * Works out the target subcategory: "U" when the feed is unwatched, "N" when watched. Example:
     * an unwatched feed with a null subcategory gets target "U", old value "N" and watchFlag "Y",
     * so it is marked watched and added to the watched cache. If the current subcategory already
     * equals the target, nothing is changed or sent.
     */
    private fun toggleWatch(feed: Feed) {
        val watchedSubCategory = if(!feed.isWatched) "U" else "N";
        if (!(watchedSubCategory.equals(feed.watchedSubCategory, ignoreCase = true))) {
            var lastSubCategory: String? = feed.watchedSubCategory;
            // The old subcategory is sent with the request, so a missing value is reported as "N".
            if (lastSubCategory.isNullOrEmpty()) lastSubCategory = "N"
            val watchFlag = if(!watchedSubCategory.equals("N", ignoreCase = true)) "Y" else "N";
            if (watchFlag.equals("Y", ignoreCase = true)) {
                feed.isWatched = true
                feed.watchedSubCategory = watchedSubCategory
                // mark the feed as watched..
                FeedsCache.getInstance().addWatchedDMFeed(feed, 0);
            } else {
                // The cached watched entry is only removed when Cache.watchedFeedRequestResponse
                // is set; the feed itself is always reset to unwatched.
                if (Cache.watchedFeedRequestResponse) FeedsCache.getInstance().removeWatchedFeed(feed)
                feed.isWatched = false
                feed.watchedSubCategory = null
            }
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.directMsgList).requestFocus()

            // Half a second later, posts RunnableDispatcher2 with this fragment and 0 on the list
            // view.
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.directMsgList).postDelayed(RunnableDispatcher2(this, 0), 500)
            // Local state is already flipped before this request; cacheModified handles the reply
            // under WATCH_UNWATCH_FEED and, on error, clears the updating flag of feedObj.
            RequestUtility.sendRequestForWatchUnwatchFeed(lastSubCategory, watchedSubCategory, feed, this)
        }
    }

    /**
     * One listener serves dialog buttons and row sub-views. Row views carry their adapter position
     * as an Int tag, except more_action, which carries a HashMap.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.signout_yes_btn_id -> {

              // showDiscardDraftDialog tags the Yes button with the Feed, so a Feed tag means a
              // draft discard. That path only deletes from the cache and reattaches the
              // all-messages fragment, with no server request. handleDeleteFeed sets no tag, so
              // that path falls through to feedObj.
              if (v.getTag() is Feed) {
                var model = v.getTag() as Feed

                FeedsCache.getInstance().deleteFeed(model.id);
                deleteFeedDialog!!.cancel();
                 parentActivity.attachAllDmFragment();
                  requireView().findViewById<SwipeMenuRecyclerView?>(R.id.directMsgList).requestFocus();

              }else if (feedObj != null) {
                    deleteFeedDialog?.dismiss();
                    feedObj?.let {
                        ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str), true, false, DIALOG_CHOICE_PROCESSING);
                        // While this flag is set, showFeedDetails ignores taps on the feed, so a
                        // feed being deleted cannot be opened.
                        FeedsCache.getInstance().updateIsUpdatingFlag(it.feedId.toString(), true);
                        RequestUtility.sendDeleteFeedRequest(it, this)
                    }

              }
            }
            R.id.signout_no_btn_id -> {
                deleteFeedDialog?.dismiss()
            }
            R.id.smContentView -> {

                val position = v.getTag() as Int
                if (v.id != -1) {
                    Log.d(TAG, "onItemClick() - $feedsList")
                    // Stale positions are guarded. A positive id opens details. A negative id with
                    // feedRequestResponse 3 only rebuilds the list. An out-of-range position posts
                    // an unavailable message with what -1, which handleUI passes on to
                    // parentActivity.
                    if (position >= 0 && feedsList.size != 0 && feedsList.size > position) {
                        val feed = feedsList.get(position)
                        if (Integer.parseInt(feed.id) > 0) {
                            showFeedDetails(feed)
                        } else if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {
                            buildListView()
                            return
                        }
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, getString(R.string.feed_details_unavailable)))
                    }
                }
            }
            R.id.mark_as_read -> {

                val position = v.getTag() as Int
                val feed = feedsList.get(position)
                feedID = feed.id
                // Acts as a toggle. An unseen feed is marked read. A seen feed is made unread only
                // if the master feeds list still holds it, and is then put at the front of the
                // unread DM list.
                if (feed.isUnseen) {
                    handleMarkAsRead(feed)
                } else if (FeedsCache.getMasterFeedsList().containsKey(feed.id)) {
                    feed.isUnseen = true

                    RequestUtility.markDMAsUnread(feed.id, this, context)
                    FeedsCache.unreadDirectMessagesList.add(0, feed);
                    adapter?.notifyDataSetChanged()
                }
            }
            R.id.copy_link -> {
                val position = v.getTag() as Int
                val feed = feedsList.get(position)
                feedID = feed.id
                copyFeedLink(feed)
            }
            R.id.pin_it, R.id.pin_it_btn_parent -> {
                val position = v.getTag() as Int
                val feed = feedsList.get(position)
                feedID = feed.id

                // For drafts, the pin button offers discarding instead of watching.
                if (feed is DirectMessage && feed.isDraft) {
                    v.setTag(position)
                    showDiscardDraftDialog(feed)
                } else toggleWatch(feed)

            }
            R.id.more_action -> {

                // The tag map holds the row position under "pos" and the menu entries under
                // "optionList"; an empty list opens no dialog.
                val taskMap = v.getTag() as HashMap<*, *>
                val position = taskMap["pos"] as Int
                val optionList = taskMap["optionList"] as ArrayList<Int>
                val feedObj = feedsList.get(position)
                if (optionList.isNotEmpty()) {
                    val title = feedObj.name
                    this.feedObj = feedObj
                    moreActionsDialog = UiUtility.showMoreOptions(optionList.toIntArray(), context, MoreOptionsClickListener(), R.color.list_item_text_selector)
                    // Title padding is half of this value on the sides and the full value on top
                    // and bottom.
                    var padding = Utility.convertPixelsToDP(20, context)
                    moreActionsDialog!!.findViewById<View>(R.id.title).setPadding(padding / 2, padding, padding / 2, padding)

                    (moreActionsDialog!!.findViewById<View>(R.id.title) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    (moreActionsDialog!!.findViewById<View>(R.id.title) as TextView).text = title
                    // The dialog is built even when the activity is finishing, but only shown
                    // while it is alive.
                    if (UiUtility.isActivityAlive(parentActivity)) {
                        moreActionsDialog!!.show()
                    }
                }
            }
            else -> {
            }
        }

    }

    /**
     * The clipboard message is posted only when the copy succeeds.
     */
    private fun copyFeedLink(feed: Feed) {
        if (Utility.copytext(feed.mLink, context)) {
            val message = mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard))
            mHandler.sendMessage(message)
        }
    }

    /**
     * A new dialog replaces any earlier one; tagging its Yes button with the feed sends onClick
     * down the discard-draft path.
     */
    private fun showDiscardDraftDialog(feed: Feed) {
        deleteFeedDialog = null
        deleteFeedDialog = UiUtility.getDialogBox(parentActivity, this, R.string.discard, R.string.discard_message_comments_attachment_dialog_txt)
        deleteFeedDialog!!.findViewById<View>(R.id.signout_yes_btn_id).setTag(feed)
        deleteFeedDialog!!.setTitle(R.string.str_discard_draft)
        deleteFeedDialog!!.setCancelable(true)
        deleteFeedDialog!!.setCanceledOnTouchOutside(true)
        deleteFeedDialog!!.show()
    }

    /**
     * On the first call, the adapter is created on the current view, so the view must exist. The
     * footer shows only with at least 10 feeds (9 means no footer, 10 shows one), and gotEmpty is
     * ignored. Later calls force the footer off when gotEmpty is set or the list is empty, then
     * hand the list to the adapter. An empty list also expands the activity's tab layout.
     */
    fun buildListView() {
        if (adapter == null) {
            adapter = DirectMessagesRecyclerAdapter(context, feedsList, this, requireView().findViewById<SwipeMenuRecyclerView>(R.id.directMsgList), this, parentActivity, this)
            adapter!!.setFooter(if(feedsList.size>=10) true else false)
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.directMsgList).adapter = adapter

        } else {
            if(!gotEmpty && feedsList.isNotEmpty()){
                adapter!!.setFooter(if(feedsList.size>=10) true else false)
            }else adapter!!.setFooter(false)
            adapter!!.setFeedList(feedsList)
            adapter!!.notifyDataSetChanged()

        }

        if(feedsList.isEmpty()){
            parentActivity.expandTabLayout();
        }
        parentActivity.notifyTabsAndBottomBar();
    }

    /**
     * Returns null when the fragment is detached and returns an already handled response
     * untouched. On success, only the watch and 467 branches set isHandled; 44, 63 and 472 queue a
     * message but leave it unset. Any other type goes to parentActivity when it is initialized.
     * Queued messages use what 1, the type as arg1 and 3 for success or 4 for failure as arg2.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity != null) {
            val response = transaction!!.mResponse
            val transactionType = transaction.requestType
            if (!response.isHandled) {
                val error = response.isError
                var msg: Message
                if (!error) {
                    if (transactionType == WATCH_UNWATCH_FEED) {
                        response.isHandled = true
                        msg = mHandler.obtainMessage(1, transactionType, 3)
                        mHandler.sendMessage(msg)
                        ProgressDialogHandler.dismiss(parentActivity,"3")
                        return response
                    } else if (transactionType == 44) {
                        msg = mHandler.obtainMessage(1, transactionType, 3)
                    } else if (transactionType == 63) {
                        val feedsDetails = transaction.extraInfo as Hashtable<String, Any>
                        val from = feedsDetails["from"] as Int
                        // A successful reply with from 1 empties markedReadIds; replies with any
                        // other from value keep the collected ids for the next batch.
                        if (from == 1) {
                            markedReadIds!!.clear()
                        }
                        msg = mHandler.obtainMessage(1, transactionType, 3, transaction.extraInfo)
                    } else if (transactionType == 467) {
                        response.isHandled = true
                        msg = mHandler.obtainMessage(1, transactionType, 3)
                    } else if (transactionType == 472) {
                        msg = mHandler.obtainMessage(1, transactionType, 3, 4)
                    }else if(::parentActivity.isInitialized){
                        parentActivity.superCacheModified(transaction);
                        return response
                    }else {
                        return response
                    }
                } else {
                    val errorString = response.errorString
                    if (transactionType == WATCH_UNWATCH_FEED) {
                        ProgressDialogHandler.dismiss(parentActivity,"3")
                        response.isHandled = true
                        val msg_0: Message = mHandler.obtainMessage(-1, 0, 0, errorString)
                        mHandler.sendMessage(msg_0)
                        // Needs feedObj to be set, as the !! throws otherwise.
                        FeedsCache.getInstance().updateIsUpdatingFlag("" + feedObj!!.id, false)
                        return response
                    } else if (transactionType == 63) {
                        val feedsDetails = transaction.extraInfo as Hashtable<String, Any>
                        val from = feedsDetails["from"] as Int
                        // A failed request whose from is not 1 adds one to Cache.dirMsgFeedCount.
                        if (from != 1) {
                            Cache.dirMsgFeedCount++
                        }
                        msg = mHandler.obtainMessage(1, transactionType, 4)
                    } else if (transactionType == 472) {
                        msg = mHandler.obtainMessage(1, 4, 4)
                    }else if(::parentActivity.isInitialized){
                        parentActivity.superCacheModified(transaction)
                        return response
                    }else {
                      return response
                    }

                }
                mHandler.sendMessage(msg)
            }
            return response
        }
        return null
    }

    
    /**
     * The getter returns true in every case.
     */
    val fromNotificationFlag: Boolean
        get() = true

     /**
      * Leaves the Yes button untagged, so onClick deletes whatever feedObj holds; callers must set
      * feedObj before this.
      */
     fun handleDeleteFeed() {
        deleteFeedDialog = null;
        deleteFeedDialog = UiUtility.getDialogBox(parentActivity, this, R.string.str_delete, R.string.delete_message_comments_attachment_dialog_txt);
        deleteFeedDialog!!.setTitle(R.string.str_delete);
        deleteFeedDialog!!.setCancelable(true);
        deleteFeedDialog!!.setCanceledOnTouchOutside(true);
        deleteFeedDialog!!.show();
    }

    abstract override fun onRefresh()
    abstract fun sendRequest()

    /**
     * Sends a single-feed request with from MARK_SINGLE_FEED_AS_READ and isDirectMessage false. It
     * then updates locally without waiting for the reply: clears the unseen flag, records the id,
     * removes it from unread DMs, rebuilds the list and stores the feed in unreadFeedsList under
     * its id.
     */
    protected fun handleMarkAsRead(feed: Feed) {
        val param = java.util.Hashtable<String, Any?>()
        param["from"] = MARK_SINGLE_FEED_AS_READ
        param["isDirectMessage"] = false
        param["fromTab"] =""
        RequestUtility.sendMarkFeedAsReadRequest(this, context, feed.id, param)
        feed.isUnseen = false
        markFeedAsRead(feed.id)
        buildListView()
        FeedsCache.unreadFeedsList[feed.id] = feed
    }

    /**
     * Only what 1 with a case below is handled here; everything else goes to
     * parentActivity.superHandleUI, or is dropped if parentActivity is not yet set.
     */
    override fun handleUI(msg: Message) {
        if (msg.what == 1) {
            when (msg.arg1) {
                63 -> {
                    if (msg.arg2 == 4) {
                        parentActivity.headerBar.hideProgressLoaderInUI()
                    } else if (msg.arg2 == 3) {
                        val feedsDetails = msg.obj as Hashtable<String, Any?>
                        val from = (feedsDetails["from"]) as Int
                        var fromFilter = feedsDetails["fromFilter"]
                        // A missing fromFilter counts as 0, so the header bar is refreshed only
                        // for from 1 with no filter.
                        if (fromFilter == null) fromFilter = 0 else fromFilter = fromFilter as Int
                        parentActivity.headerBar.hideProgressLoaderInUI()
                        // UnreadDmFragment empties its list before setListData reloads it, so
                        // feeds marked read elsewhere drop out.
                        if(this is UnreadDmFragment) feedsList.clear()
                        setListData()
                        if (from == 1 && fromFilter == 0) {
                            parentActivity.updateHeaderBar()
                        }
                    }
                }
                44 -> {
                    if (msg.arg2 == 3) setListData()
                }
                472 -> {
                    if (msg.arg2 == 3) parentActivity.notifyTabsAndBottomBar()
                }
                WATCH_UNWATCH_FEED -> {
                    if (msg.arg2 == 3) {
                        // The toast appears only when the message carries a non-empty object.
                        if (msg.obj != null && ("" + msg.obj).length > 0) {
                            parentActivity.let {
                                MAToast.makeText(it, "" + msg.obj, Toast.LENGTH_SHORT);
                            }
                        }
                        setListData()
                    }
                }
                467 -> {
                    // archiveToggled holds the archived state from before the toggle, set in
                    // onCreateContextMenu. False means the conversation has just been archived, so
                    // the archived text is chosen.
                    val message = if (!archiveToggled) getString(R.string.archived_sccessfully) else getString(R.string.unarchived_sccessfully);
                    MAToast.makeText(context, message, Toast.LENGTH_SHORT);
                    setListData()
                }
                else ->{
                    if(::parentActivity.isInitialized) parentActivity.superHandleUI(msg)
                }
            }
        }else {
            if(::parentActivity.isInitialized) parentActivity.superHandleUI(msg)
        }
    }

    /**
     * Records the id for the next batch request and removes the feed from the cached unread direct
     * messages.
     */
    fun markFeedAsRead(feedid: String) {
        markedReadIds!!.add(feedid)
        FeedsCache.getInstance().removeUnreadDirectMessage(feedid)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The list is refreshed only when the result code equals DRAFT_CODE and the drafts tab is
        // the current fragment.
        if (resultCode == DRAFT_CODE) {
            if(parentActivity.getCurrentFragment() is DraftDmFragment){
                adapter?.notifyDataSetChanged()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Acts on the feedObj captured in onCreateContextMenu, and only when its feedId parses as
     * positive. It returns the superclass result when feedObj is set and false otherwise.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        feedObj?.let{
            if (Integer.parseInt(it.feedId) > 0) {
                when (item.itemId) {
                    DELETE -> {
                        Log.d(TAG, "onContextItemSelected() - Delete")
                        handleDeleteFeed()
                    }
                    MARK_AS_READ_FEED -> {
                        handleMarkAsRead(it)
                    }
                    SHARE_FEED -> {
                        copyFeedLink(it)
                    }
                    WATCH_UNWATCH_FEED -> {
                        Log.d(TAG, "ContextItemClick :: feed $feedObj")
                        toggleWatch(it)
                    }
                    MUTE_UN_MUTE -> {
                        RequestUtility.sendMuteUnMuteDirectMessageRequest(this, it, context)
                        // The adapter is refreshed right away, before the mute reply arrives.
                        adapter?.notifyDataSetChanged()
                    }
                    ARCHIEVE_UN_ARCHIEVE -> {
                        RequestUtility.sendArchiveUnarchiveDirectMessageRequest(this, it, context)
                    }
                    DISCARD_DRAFT -> {
                        showDiscardDraftDialog(it)
                    }
                }
            }
            Log.d(TAG, "onContextItemSelected() - end")
            return super.onContextItemSelected(item)
        }
        Log.d(TAG, "onContextItemSelected() - end")
        return false
    }

    /**
     * The view tag is the row position, and the feed is cast to DirectMessage. Any exception, such
     * as a missing tag, another Feed type or a non-numeric id, is swallowed, leaving the menu as
     * built so far. The order argument puts mark-as-read first.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        try {
            feedObj = feedsList.get(v.getTag() as Int);
            if ((feedObj as DirectMessage).directMsgItemUser != null) {
                menu.setHeaderTitle(((feedObj as DirectMessage).directMsgItemName));
            }

            if (feedObj?.id!!.toInt() > 0 ) {
                if (Utility.canDeleteFeed(feedObj)) {
                    menu.add(0, DELETE, 2, getString(R.string.str_delete));
                }

                if (!(feedObj as Feed).mLink.isNullOrEmpty()) {
                    menu.add(0, SHARE_FEED, 4, getString(R.string.str_get_link));
                }

                    menu.add(0, WATCH_UNWATCH_FEED, 5, if ((feedObj as Feed).isWatched) getString(R.string.str_dm_unwatch_it) else getString(R.string.str_watch));

                if ((feedObj as Feed).isUnseen) {
                    menu.add(0, MARK_AS_READ_FEED, 0, getString(R.string.str_mark_as_read));
                }

                if (Utility.canAddAsFlagFeed(feedObj, context)) {
                    menu.add(0, FEED_THIS_FLAG, 12, getString(R.string.str_flag_this_feed));
                }
                if (!(feedObj as DirectMessage).isDraft) {
                    menu.add(0, MUTE_UN_MUTE, 13, if ((feedObj as DirectMessage).isMute) getString(R.string.str_dm_unmute) else getString(R.string.str_dm_mute));
                    menu.add(0, ARCHIEVE_UN_ARCHIEVE, 14, if ((feedObj as DirectMessage).isArchived) getString(R.string.str_dm_unarchive_conversation) else getString(R.string.str_dm_archive_conversation));

                    // Remembers the archived state shown in the menu so the 467 reply in handleUI
                    // can pick its message.
                    archiveToggled = (feedObj as DirectMessage).isArchived
                }else {
                    menu.add(0, DISCARD_DRAFT, 13, getString(R.string.str_discard_draft));
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Each new view gets a new handler and an empty markedReadIds, so ids collected for an earlier
     * view are dropped.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mHandler = MangoUIHandler(activity, this)
        markedReadIds = ArrayList()
        return inflater.inflate(R.layout.dm_fragment_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter = null
    }

    /**
     * Asks the subclass for the next page once, until isReqSend is cleared elsewhere.
     */
    override fun onLoadMore() {
        if(!isReqSend){
            sendRequest()
            isReqSend = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, unless the list was flagged empty or the view is gone.
        if(!gotEmpty && view != null) setListData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment is hosted by any other activity; parentActivity is
        // usable only from this point.
        parentActivity = activity as DirectMessagesListView
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).let {
            UiUtility.setSwipeRefreshLayoutColor(it, context)
            UiUtility.setRecyclerDecoration(requireView().findViewById<SwipeMenuRecyclerView>(R.id.directMsgList), R.id.emptyView, activity, it)
            it.setOnRefreshListener(this)
        }

        setEmptyViewText()

        requireView().findViewById<SwipeMenuRecyclerView>(R.id.directMsgList).setEmptyView(requireView().findViewById<LinearLayout>(R.id.emptyView))

        requireView().findViewById<SwipeMenuRecyclerView?>(R.id.directMsgList).setEmptyViewListener(BaseDmEmptyListener(this))
    }

    /**
     * Does nothing when feedsList is empty, not even showing the loader. Otherwise every unseen
     * feed is cleared, recorded and stored in unreadFeedsList before the request goes out.
     */
    fun sendMarkAsReadFeedsRequest(from: Int) {
        if (feedsList.isNotEmpty()) parentActivity.headerBar.showProgressLoaderInUI();
        var feedIds = ""
        if(feedsList.isNotEmpty()) {
            for (feed  in feedsList) {
                if (feed.isUnseen) {
                    feed.isUnseen = false
                    markedReadIds!!.add(feed.feedId)
                    FeedsCache.unreadFeedsList[feed.feedId+""] = feed
                }
            }
            // A single-feed request sends only feedID. Otherwise every collected id is joined,
            // including ones recorded earlier by handleMarkAsRead or showFeedDetails. For example,
            // ids 12 and 15 become "12,15," and then "12,15".
            if (from == MARK_SINGLE_FEED_AS_READ) {
                feedIds = feedID
            } else {
                if (markedReadIds?.isNotEmpty() == true) { // create the comma separated id list
                    val size: Int = markedReadIds?.size!!
                    for (i in 0 until size) {
                        feedIds += markedReadIds!![i].toString() + ","
                    }
                    if (feedIds.isNotEmpty()) {
                        feedIds = feedIds.substring(0, feedIds.length - 1)
                    }
                }
            }

            var tmpHash = Hashtable<String, Any?>()
            // feed_size is the count of collected ids, even when from is MARK_SINGLE_FEED_AS_READ
            // and only one id is sent.
            tmpHash.put("feed_size", markedReadIds?.size)
            tmpHash.put("from", from)
            tmpHash.put("fromFilter", parentActivity.currentHeader)
            tmpHash.put("isDirectMessage", true);

            RequestUtility.sendMarkFeedAsReadRequest(this, context, feedIds, tmpHash)

            // The list is rebuilt straight away so unread markers vanish before the reply;
            // cacheModified handles the outcome.
            buildListView()
            return;
        }
    }

    abstract  fun setListData(showList: Boolean = false)

    abstract fun setEmptyViewText()

    /**
     * Each row's tag is a string resource id. Only delete is handled: the options dialog is
     * dismissed before the confirmation opens.
     */
    private inner class MoreOptionsClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View, i: Int, id: Long) {
            val tag = view.getTag() as Int
            when (tag) {
                R.string.str_delete -> {
                    moreActionsDialog!!.dismiss()
                    handleDeleteFeed()
                }
            }
        }
    }

    /**
     * Does nothing while the feed is flagged as updating, for example during a pending delete.
     */
    protected fun showFeedDetails(feed: Feed) {
        feedID = feed.feedId
        var isUpdating = FeedsCache.getInstance().isUpdating(feedID)
        Log.w("FeedsList", "isUpdating - $isUpdating")

        if (!isUpdating) {
            if (Integer.parseInt(feedID) > 0) {
                // On the drafts tab, the draft reopens in ShareScreen with its message and
                // recipients; the DRAFT_CODE request code lets onActivityResult refresh the list.
                if (parentActivity.getCurrentFragment() is DraftDmFragment) {
                    val sharingFragment = Intent(parentActivity, ShareScreen::class.java)
                    sharingFragment.putExtra("feedId",feedID)
                    sharingFragment.putExtra("message",feed.feedMessage)
                    sharingFragment.putExtra("FILTER_STRING",getString(R.string.send_direct_messages))
                    sharingFragment.putExtra("isDirectMessage",true)
                    sharingFragment.putExtra("isDraft",true)
                    sharingFragment.putStringArrayListExtra("userIDList", (feed as DirectMessage).toUserIDList);
                    parentActivity.isActivityPerformed = true
                    startActivityForResult(sharingFragment, DRAFT_CODE)
                }else {
                    // Opening an unread message marks it read only in the local cache and
                    // markedReadIds; no request is sent from here.
                    if (FeedsCache.unreadDirectMessagesList.contains(feed)) {
                        markedReadIds?.add(feed.feedId)
                        FeedsCache.getInstance().removeUnreadDirectMessage(feed)
                    }
                    val feedDetails = Intent(context, FeedDetailsView::class.java)
                    feedDetails.putExtra("feedId", feedID)
                    FeedsCache.getInstance().updateIsUpdatingFlag("" + feedID, false)
                    parentActivity.isActivityPerformed = true
                    startActivityForResult(feedDetails, 13)
                }
            } else if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {
                buildListView()
            }
        }
    }

}
