/*
 * Shows the recommended feed list held in FeedsCache.recommendedFeedsList and lets the user narrow
 * it by a server-side filter that is stored in preferences as a key string. onStart and onResume
 * read that key back into filterMode, and updateUI either asks the server for the list or builds
 * it from the cache. Replies come back through cacheModified, which clears requestInFlight and
 * posts a message to the parent activity's handler. The requestInFlight flag keeps a second
 * request from being sent while one is pending, and showFeedFilter wires the filter dialog to the
 * select methods, which change the mode, refresh, save and close the dialog.
 */
package com.ms.engage.ui.feed

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.communication.PushService
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Objects

class RecommendedFeedListFragment : BaseFeedsListFragment() {

    /**
     * Each value except All maps to a server key in getFilterModeKey, and parseFilterMode maps
     * that key back, so MyPinned becomes "PINNED" and returns as MyPinned.
     */
    enum class FilterType {
        All,
        Unread,
        MyPinned,
        IMentions,
        FeedCommentIPost
    }

    /**
     * Set when a feed request is sent; cleared in cacheModified when a reply arrives and in
     * onStop, so a request is never blocked for good after the fragment stops.
     */
    private var requestInFlight: Boolean = false
    /**
     * Created in showFeedFilter; setFilterSelection and the select methods use it, so
     * setFilterSelection must not run before the dialog exists.
     */
    private var sortDialog: AppCompatDialog? = null
    var filterMode: FilterType = FilterType.All

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent activity is cached the first time the fragment is attached and reused by
        // later calls.
        if (this.parentActivity == null) {
            this.parentActivity = activity as BaseFeedListActivity?
        }
        if (this.parentActivity != null) {
            if (mainLayout != null) {
                // The list is only built once the layout exists, and having no network is passed
                // as the error flag.
                buildFeedsList(!Utility.isNetworkAvailable(this.parentActivity))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The weak reference lets other code reach this fragment without keeping it alive after it
        // is destroyed.
        _instance = WeakReference(this)
        // Each new view starts with an empty list of read feed ids, which markFeedAsRead and
        // handleMarkAsReadRequest then fill.
        readFeedIDList = ArrayList<String?>()
        Log.d(TAG, "onCreate() - end")

        return mainLayout
    }

    override fun sendOldFeedsRequest(currentlyShownFeeds: Int, updated_from: String) {
        if (!requestInFlight) {
            // The oldest shown feed is the last item, and its updatedAt value tells the server
            // where the next older page starts; with an empty list the index is -1 and nothing is
            // sent.
            val lastFeedIndex = feedsList!!.size - 1

            if (lastFeedIndex > -1) {
                RequestUtility.sendOlderRecommendedFeedsRequest(
                    parentActivity!!,
                    getFilterModeKey(),
                    feedsList!![lastFeedIndex]!!.updatedAt
                )
                requestInFlight = true
            }
        }
    }

    override fun clearData() {
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        requestInFlight = false

        // The activity may have gone away while the request was pending, in which case the reply
        // is returned without notifying anyone.
        parentActivity = getParentActivity()
        if (parentActivity == null) {
            return response
        }

        if (!response.isHandled) {
            val message: Message

            // Only replies the base class did not handle reach the handler; an error sends 4 and a
            // success sends 3 as the second argument, with the request type as the first.
            if (response.isError) {
                message = parentActivity!!.mHandler!!.obtainMessage(
                    1,
                    transaction.requestType, 4
                )
            } else {
                message = parentActivity!!.mHandler!!.obtainMessage(
                    1,
                    transaction.requestType, 3
                )
            }

            parentActivity!!.mHandler!!.sendMessage(message)
        }

        return response
    }

    override fun getParentActivity(): BaseFeedListActivity {
        if (this.parentActivity == null) {
            this.parentActivity = activity as BaseFeedListActivity?
        }
        return this.parentActivity
    }

    override fun onResume() {
        super.onResume()

        if (view != null) {
            var filterValue: String? = ""
            val context: Context = requireContext()
            filterValue = PulsePreferencesUtility.get(context)
                .getString("recommentded_filter_mode", "")
            // An empty or unknown stored value gives All, so a fresh install starts unfiltered.
            filterMode = parseFilterMode(filterValue)
            if (this.parentActivity != null) {
                // This writes the mode back to preferences and updates the filter label; it needs
                // the parent activity, hence the check.
                saveFilterAndRefreshLabel()
            }
            val pushService = PushService.getPushService()
            // A resume that follows an activity result skips this refresh once, and the flag is
            // then cleared for the next resume.
            if (pushService != null && !isFromOnActivityResult) {
                updateUI(false)
            }
            isFromOnActivityResult = false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {}

    override fun onDestroy() {
        Log.d(TAG, "onDestroy() - begin" + this)
        super.onDestroy()
    }

    override fun updateUI(isFromResponse: Boolean) {
        updateFeedListUIWhenRequestNotSent()
        parentActivity = getParentActivity()
        // The flag is read before the list is loaded, and while it is set no new request is sent
        // from here.
        val refreshRequestNotSent = Cache.refreshRecommendedFeedsRequestNotSent
        setFeedListByFilter(1)

        // With an empty cache on a normal refresh, a request is sent and the progress bar is shown
        // until the reply arrives; if the list has data or this call comes from a reply, it is
        // drawn straight away.
        if (feedsList!!.isEmpty() && !isFromResponse) {
            if (!refreshRequestNotSent) {
                sendRequest()
            }
            showProgressBar(true)
        } else {
            buildFeedsList(false)
            // When opened from a notification, the cached list is shown first and a fresh request
            // is still sent.
            if (!refreshRequestNotSent && fromNotificationFlag) {
                Objects.requireNonNull(getParentActivity())
                sendRequest()
            }
        }
    }

    private fun sendRequest() {
        // Without a view nothing is sent, and this tab is only recorded as the last visible feed
        // tab.
        if (view != null) {
            if (!requestInFlight) {
                mSwipeRefreshLayout?.isRefreshing = true
                RequestUtility.sendRecommendedFeedRequest(parentActivity, true, getFilterModeKey())
                requestInFlight = true
            }
        } else {
            Cache.lastVisibleFeedTab = RecommendedFeedListFragment::class.java
        }
    }

    override fun onStart() {
        super.onStart()
        val context: Context = requireContext()
        val filterValue = PulsePreferencesUtility.get(context)
            .getString("recommentded_filter_mode", "")
        filterMode = parseFilterMode(filterValue)
    }

    override fun setFeedListByFilter(selectedFilterPosition: Int) {
        // The position argument is ignored, because filtering happens on the server and the cached
        // recommended list is always used as it is.
        setFeedsList(FeedsCache.recommendedFeedsList)
    }

    fun setFilterSelection(filterMode: FilterType) {
        val _view_id: Int
        // Each filter mode points to its option in the sort dialog, and that option gets the
        // checkmark.
        when (filterMode) {
            FilterType.MyPinned -> _view_id = R.id.myPinnedOnlyFeed
            FilterType.Unread -> _view_id = R.id.unreadFeed
            FilterType.IMentions -> _view_id = R.id.iMentionOnlyFeed
            FilterType.FeedCommentIPost -> _view_id = R.id.feedCommentIPost
            FilterType.All -> _view_id = R.id.allFeed
            else -> _view_id = R.id.allFeed
        }

        val view = sortDialog!!.findViewById<TextView>(_view_id)!!
        styleFilterOption(view)
    }

    override fun callParentBuildFeedsList(isError: Boolean) {
        super.buildFeedsList(isError)
    }

    override fun setFeedsListState() {
        if (mSwipeRefreshLayout != null) {
            parentActivity = getParentActivity()
            // The spinner is stopped only when the cache reports that no refresh request was sent,
            // since no reply will arrive to stop it.
            if (Cache.refreshRecommendedFeedsRequestNotSent) {
                mSwipeRefreshLayout!!.setRefreshing(false)
            }
        }
    }

    override fun onServiceStartCompleted() {
        super.onServiceStartCompleted()

        parentActivity = getParentActivity()
        if (parentActivity == null) {
            return
        }
        Log.d(TAG, "FeedsCache.recommendedFeedsList " + FeedsCache.recommendedFeedsList)
        // Once the service is ready, the cached list is loaded and the UI is refreshed, and this
        // may send the first request.
        setFeedListByFilter(parentActivity!!.selectedFilterPosition)
        updateUI(false)
    }

    override fun onStop() {
        super.onStop()
        requestInFlight = false
    }

    override fun markFeedAsRead(feedid: String, pos: Int): Boolean {
        readFeedIDList!!.add(feedid)
        // Feeds vanish from the list only under the Unread filter and only for a real position, so
        // in Unread mode pos 3 removes item 3 and returns true; in every other case the list is
        // unchanged and false is returned.
        if (this.filterMode == FilterType.Unread && pos != -1) {
            feedsList!!.removeAt(pos)
            return true
        }
        return false
    }

    // Server key of the current filter; empty for All.
    private fun getFilterModeKey(): String {
        // All leaves the key empty, so no filter is sent with the request.
        var filterKey = ""
        when (this.filterMode) {
            FilterType.MyPinned -> filterKey = "PINNED"
            FilterType.Unread -> filterKey = "UNREAD"
            FilterType.IMentions -> filterKey = "MENTIONED"
            FilterType.FeedCommentIPost -> filterKey = "MY_POSTED"
            FilterType.All -> {}
        }
        return filterKey
    }

    private fun parseFilterMode(value: String?): FilterType {
        when (value) {
            "PINNED" -> return FilterType.MyPinned
            "UNREAD" -> return FilterType.Unread
            "MY_POSTED" -> return FilterType.FeedCommentIPost
            "MENTIONED" -> return FilterType.IMentions
            else -> return FilterType.All
        }
    }

    private fun styleFilterOption(view: TextView) {
        view.setEms(8)
        view.setCompoundDrawablePadding(4)
        // A checkmark in the theme color is added on the end side of the chosen option to mark it
        // as selected.
        val drawable: Drawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.checkmark)!!
        drawable.setColorFilter(
            KUtility.geColorFilter(
                MAThemeUtil.getThemeColor(view.getContext()),
                BlendModeCompat.SRC_ATOP
            )
        )
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    private fun saveFilterAndRefreshLabel() {
        val filterTextView =
            parentActivity!!.findViewById<View?>(R.id.filterTextview) as TextView
        setFilterSelectionName(filterTextView)
        val context: Context = requireContext()
        // The stored key is the same one parseFilterMode reads in onStart and onResume, so the
        // choice is kept across restarts.
        PulsePreferencesUtility.get(context).edit()
            .putString(
                "recommentded_filter_mode",
                getFilterModeKey()
            )
            .apply()
    }

    fun setFilterSelectionName(textView: TextView) {
        val titleText = when (this.filterMode) {
            FilterType.MyPinned -> R.string.str_my_pinned_only
            FilterType.Unread -> R.string.str_unread
            FilterType.IMentions -> R.string.str_i_am_mentioned_only
            FilterType.FeedCommentIPost -> R.string.str_feed_comment_i_posted
            FilterType.All -> R.string.all
            else -> R.string.all
        }
        textView.setText(getString(titleText))
    }

    private fun dismissSortDialog() {
        if (sortDialog != null) {
            sortDialog!!.dismiss()
        }
    }

    fun selectMyPinnedFilter() {
        // Picking the filter that is already active only closes the dialog; a new filter forces a
        // refresh even while a request is pending, then saves the choice and shows the spinner.
        if (this.filterMode != FilterType.MyPinned) {
            this.filterMode = FilterType.MyPinned
            refreshFeeds(true)
            saveFilterAndRefreshLabel()
            mSwipeRefreshLayout!!.isRefreshing = true
        }
        dismissSortDialog()
    }

    fun selectAllFilter() {
        if (this.filterMode != FilterType.All) {
            this.filterMode = FilterType.All
            refreshFeeds(true)
            saveFilterAndRefreshLabel()
            mSwipeRefreshLayout!!.isRefreshing = true
        }
        dismissSortDialog()
    }

    private fun selectUnreadFilter() {
        if (this.filterMode != FilterType.Unread) {
            this.filterMode = FilterType.Unread
            refreshFeeds(true)
            saveFilterAndRefreshLabel()
            mSwipeRefreshLayout!!.isRefreshing = true
        }
        dismissSortDialog()
    }

    fun selectIMentionsFilter() {
        if (this.filterMode != FilterType.IMentions) {
            this.filterMode = FilterType.IMentions
            refreshFeeds(true)
            saveFilterAndRefreshLabel()
            mSwipeRefreshLayout!!.isRefreshing = true
        }
        dismissSortDialog()
    }

    fun selectFeedCommentIPostFilter() {
        if (this.filterMode != FilterType.FeedCommentIPost) {
            this.filterMode = FilterType.FeedCommentIPost
            refreshFeeds(true)
            saveFilterAndRefreshLabel()
            mSwipeRefreshLayout!!.isRefreshing = true
        }
        dismissSortDialog()
    }

    override fun forceRefresh() {
        if (!this.requestInFlight) {
            // A refresh happens only when no request is pending and the cache's unread count is
            // not zero.
            if (Cache.feedUnreadCount != 0) {
                refreshFeeds(true)
            }
        }
    }

    override fun refreshFeeds(isForceRefresh: Boolean) {
        var transactionMessage: Message
        // A forced refresh goes past the pending-request guard; before the request is sent, a
        // message with what 2 and -130 as both arguments goes to the activity's handler.
        if (!this.requestInFlight || isForceRefresh) {
            parentActivity = getParentActivity()
            if (parentActivity == null) {
                return
            }
            transactionMessage = parentActivity!!.mHandler!!.obtainMessage(
                2, -130, -130
            )
            parentActivity!!.mHandler!!.sendMessage(transactionMessage)
            RequestUtility.sendRecommendedFeedRequest(
                parentActivity!!,
                true, getFilterModeKey()
            )
            this.requestInFlight = true
            // The footer flag is reset because the list will be rebuilt from the new reply.
            isFooterRemoved = false
        }
    }

    fun showFeedFilter(view: View) {
        val context: Context = requireContext()
        sortDialog = KUtility.getFeedFilterDialog(context)

        // The All option uses a TypedClickListener, while the other options call their select
        // methods directly.
        sortDialog!!.findViewById<TextView?>(R.id.allFeed)!!
            .setOnClickListener(TypedClickListener(this, 0))
        sortDialog!!.findViewById<TextView?>(R.id.unreadFeed)!!
            .setOnClickListener { selectUnreadFilter() }
        sortDialog!!.findViewById<TextView?>(R.id.myPinnedOnlyFeed)!!
            .setOnClickListener { selectMyPinnedFilter() }
        sortDialog!!.findViewById<TextView?>(R.id.iMentionOnlyFeed)!!
            .setOnClickListener { selectIMentionsFilter() }
        sortDialog!!.findViewById<TextView?>(R.id.feedCommentIPost)!!
            .setOnClickListener { selectFeedCommentIPostFilter() }
        // The current mode is marked in the dialog before it is shown.
        setFilterSelection(this.filterMode)
        sortDialog!!.show()
    }

    override fun handleMarkAsReadRequest() {
        if (feedsList == null || feedsList!!.isEmpty()) {
            return
        }

        val feedListSize = feedsList!!.size
        for (loopIndex in 0..<feedListSize) {
            val feed = feedsList!![loopIndex]
            // With filter position 0 every feed is marked as read; otherwise only unseen ones are.
            // Ids are appended to readFeedIDList, so an id that is already there is added again.
            if (feed!!.isUnseen || parentActivity!!.selectedFilterPosition == 0) {
                val feedID = feed.feedId
                feed.isUnseen = false
                readFeedIDList!!.add(feedID)

                // The feed is stored in the unread cache with its id turned into a string as the
                // key.
                FeedsCache.unreadFeedsList!!.put("" + feedID, feed)
            }
        }

        if (parentActivity!!.selectedFilterPosition == 0) {
            isOlderFeedsRequested = false
        }

        // All read ids collected so far are sent in one request, and then the list is redrawn
        // without the unseen markers.
        parentActivity!!.sendMarkAsReadFeedsRequest(readFeedIDList, "tab4")

        buildFeedsList(false)
    }

    companion object {
        const val TAG = "RecommendedFeedFragment"
    }
}
