/*
 * Shows a team wall's recommended feeds. It fetches them through RequestUtility, reads them from
 * the project's recommendTeamFeeds list, and lets the base class render them. The shared flag
 * Cache.isProjectMyFeedsRefreshFeedsRequestsent decides whether a first-page request still has to
 * go out, and whether an empty list means "not loaded yet" or "really empty". The filter dialog's
 * row listeners call the companion's static helpers, which reach the private handlers. Each
 * handler changes filterMode, forces a refresh, stores the choice in preferences and closes the
 * dialog. The companion flag olderFeedsRequested allows only one older-feeds page request at a
 * time.
 */
package com.ms.engage.ui.feed.team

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
import com.ms.engage.ui.MultiActionClickListener6
import com.ms.engage.ui.VerificationClickDispatcher
import com.ms.engage.ui.ViewClickDispatcher4
import com.ms.engage.ui.feed.RecommendedFeedListFragment
import com.ms.engage.ui.feed.TypedClickListener
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide

import java.lang.ref.WeakReference
import java.util.ArrayList

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Recommended feeds list for the team (project) wall.
 */
open class ProjectWallRecommendedFeedsFragment : BaseProjectWallFeedsListFragment() {

    /**
     * Current filter. It sets the request parameter through getFilterModeName, the checkmarked row
     * in the dialog and the label in the activity. onCreateView resets it to All each time a view
     * is created.
     */
    var filterMode    = RecommendedFeedListFragment.FilterType.All
    /**
     * Holds the dialog from the latest showFeedFilter call; while it is null, dismissFilterDialog
     * does nothing.
     */
    private var filterDialog: AppCompatDialog? = null
    /**
     * loadFeeds builds the list only while this is true.
     */
    var isVisibleToUser = false

    /**
     * Passes "network unavailable" as the error flag, so an empty offline list shows the reload
     * option.
     */
    override fun updateUI() {
        if (view != null) {
            buildFeedsList(!Utility.isNetworkAvailable(parentActivity))
        }
    }

    override fun isOlderFeedsRequested(): Boolean = olderFeedsRequested

    /**
     * Writes the companion flag that every instance shares and returns the value just stored.
     */
    override fun setIsOlderFeedsRequested(flag: Boolean): Boolean {
        olderFeedsRequested = flag
        return olderFeedsRequested
    }

    /**
     * Points the base class at the project's recommendTeamFeeds list, so each build reads the
     * current cache contents.
     */
    override fun setFeedListForChild() {
        setFeedsList(parentActivity.project.recommendTeamFeeds)
    }

    /**
     * Two paths depend on the shared request flag. If the request was already sent, an empty list
     * gets the empty-state views, and the list is rebuilt when it has items. If no request was
     * sent yet, an empty list shows the spinner and triggers sendRequest.
     */
    override fun buildFeedsList(isError: Boolean) {
        if (filterMode == RecommendedFeedListFragment.FilterType.Unread) {
            mainLayout.findViewById<TextView>(R.id.empty_list_label).text = KUtility.fromHtml(getString(R.string.empty_whats_new_list_msg))
        } else {
            mainLayout.findViewById<TextView>(R.id.empty_list_label).text = getString(R.string.empty_feed_list_msg)
        }
        // _instance is set in onCreateView; if it was never set or its fragment was collected,
        // nothing is built.
        if (_instance?.get() != null) {
            val feedFragment = _instance!!.get()!!
            Log.d(TAG, "I am in " + feedFragment.javaClass)
            this.setFeedListForChild()
            // Once the request has gone out, an empty list is treated as a real empty result, not
            // as data still on its way.
            if (Cache.isProjectMyFeedsRefreshFeedsRequestsent) {
                if (feedsList.isEmpty()) {
                    mainLayout.findViewById<View>(R.id.empty_data_layout).visibility = View.VISIBLE
                    mainLayout.findViewById<View>(R.id.empty_list_label).visibility = View.VISIBLE
                    if (isError) {
                        mainLayout.findViewById<View>(R.id.click_to_reload).visibility = View.VISIBLE
                        // The fragment itself handles the reload click.
                        mainLayout.findViewById<View>(R.id.click_to_reload).setOnClickListener(_instance!!.get())
                    } else {
                        mainLayout.findViewById<View>(R.id.view_all).visibility = View.GONE
                        mainLayout.findViewById<View>(R.id.click_to_reload).visibility = View.GONE
                    }
                    feedRecyclerView.visibility = View.VISIBLE
                    mainLayout.findViewById<View>(R.id.progress_large).visibility = View.GONE
                    // For a team the user is not a member of, an empty list also makes the
                    // activity switch to its join fragment.
                    if (view != null &&
                        !parentActivity.project.isMyGroup &&
                        feedsList.isEmpty()) {
                        mainLayout.findViewById<View>(R.id.empty_data_layout).visibility = View.VISIBLE
                        parentActivity.setJointFragment()
                    }
                    // Returning here skips the final spinner hide, which is already done a few
                    // lines above.
                    return
                } else {
                    if (mainLayout.findViewById<View>(R.id.empty_data_layout).visibility == View.VISIBLE) {
                        mainLayout.findViewById<View>(R.id.empty_data_layout).visibility = View.GONE
                    }
                    super.buildFeedsList(false)
                    feedRecyclerView.visibility = View.VISIBLE
                }
            } else {
                if (feedsList.isEmpty()) {
                    if (mainLayout.findViewById<View>(R.id.empty_data_layout).visibility == View.VISIBLE) {
                        mainLayout.findViewById<View>(R.id.empty_data_layout).visibility = View.GONE
                    }
                    // The spinner stays visible after this return, until a later build hides it.
                    mainLayout.findViewById<View>(R.id.progress_large).visibility = View.VISIBLE
                    sendRequest()
                    return
                } else {
                    if (mainLayout.findViewById<View>(R.id.empty_data_layout).visibility == View.VISIBLE) {
                        mainLayout.findViewById<View>(R.id.empty_data_layout).visibility = View.GONE
                    }
                    feedRecyclerView.visibility = View.VISIBLE
                    super.buildFeedsList(false)
                }
            }
            // Hides the spinner on both paths that rebuilt a non-empty list.
            mainLayout.findViewById<View>(R.id.progress_large).visibility = View.GONE
        }
    }

    override fun clearData() {}

    /**
     * Refreshes only when the list exists, is empty and no request has gone out. For example, a
     * list of 5 feeds leads to no request.
     */
    override fun forceRefresh() {
        if (parentActivity.project.recommendTeamFeeds != null
            && parentActivity.project.recommendTeamFeeds.isEmpty()
            && !Cache.isProjectMyFeedsRefreshFeedsRequestsent) {
            refreshFeeds(true)
        }
    }

    /**
     * Sends when no request is outstanding, or always when forced, as the filter handlers do. It
     * posts a message to the activity's handler, then requests the first page: an empty cursor and
     * the current filter name. Setting the flag afterwards makes later sendRequest and
     * forceRefresh calls skip.
     */
    override fun refreshFeeds(isForceRefresh: Boolean) {
        if (!Cache.isProjectMyFeedsRefreshFeedsRequestsent || isForceRefresh) {
            val msg = parentActivity.mHandler.obtainMessage(2, -130, -130)
            parentActivity.mHandler.sendMessage(msg)
            RequestUtility.sendRecommendedFeedForTeamRequest(parentActivity, true, getFilterModeName(), "", parentActivity.projectId)
            Cache.isProjectMyFeedsRefreshFeedsRequestsent = true
        }
    }

    protected fun setFeedsListState() {
        // The swipe spinner shows only while no first-page request has been sent.
        mSwipeRefreshLayout.isRefreshing = !Cache.isProjectMyFeedsRefreshFeedsRequestsent
    }

    override fun handleMarkAsReadRequest() {}

    protected fun loadFeeds() {
        if (isVisibleToUser) {
            this.setFeedListForChild()
            buildFeedsList(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance across configuration changes instead of recreating it.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Stores the weak self-reference that buildFeedsList checks, and starts a fresh list of
        // read feed ids for this view.
        _instance = WeakReference(this)
        readFeedIDList = ArrayList()
        PulsePreferencesUtility.get(requireContext())
        filterMode = RecommendedFeedListFragment.FilterType.All
        updateFilterLabel()
        Log.d(TAG, "onCreateView() - end")
        return mainLayout
    }

    /**
     * Binds the cached list and tries the first request before building. sendRequest skips the
     * request if the flag is already set.
     */
    override fun onServiceStartCompleted() {
        super.onServiceStartCompleted()
        Log.d(TAG, "parentActivity.project.recommendTeamFeeds " + parentActivity.project.recommendTeamFeeds)
        this.setFeedListForChild()
        sendRequest()
        buildFeedsList(false)
    }

    /**
     * Requests the first page only when none was sent and the user is a member or the team is
     * public. Otherwise a non-member is sent to the join fragment. For example, a private team
     * without membership goes straight to join, and a member whose request already went out gets
     * neither.
     */
    private fun sendRequest() {
        if (!Cache.isProjectMyFeedsRefreshFeedsRequestsent && parentActivity.project != null && (parentActivity.project.isMyGroup || !parentActivity.project.isPrivate)) {
            RequestUtility.sendRecommendedFeedForTeamRequest(parentActivity, true, getFilterModeName(), "", parentActivity.projectId)
            Cache.isProjectMyFeedsRefreshFeedsRequestsent = true
        } else if (parentActivity.project != null && !parentActivity.project.isMyGroup) {
            parentActivity.setJointFragment()
        }
    }

    /**
     * The base class handles the transaction first. An unhandled one is forwarded to the activity
     * handler with its request type and a code that differs for error and success.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)

        if (!response.isHandled) {
            val msg: Message
            msg = if (response.isError) {
                parentActivity.mHandler.obtainMessage(1, transaction.requestType, 4)
            } else {
                parentActivity.mHandler.obtainMessage(1, transaction.requestType, 3)
            }
            parentActivity.mHandler.sendMessage(msg)
        }
        return response
    }

    /**
     * Unlike the other handlers, this one saves the preference and clears
     * Cache.refreshRecommendedFeedsRequestNotSent even when All is already selected.
     */
    private fun onFilterAllClick(view: View) {
        if (filterMode != RecommendedFeedListFragment.FilterType.All) {
            filterMode = RecommendedFeedListFragment.FilterType.All
            refreshFeeds(true)
            updateFilterLabel()
            mSwipeRefreshLayout.isRefreshing = true
        }
        PulsePreferencesUtility.get(requireContext()).edit()
                .putString("recommentded_filter_mode", getFilterModeName())
                .apply()
        Cache.refreshRecommendedFeedsRequestNotSent = false
        dismissFilterDialog()
    }

    /**
     * filterMode is set before refreshFeeds so the request carries the new filter name. Nothing
     * but dismissal happens when the same filter is picked again.
     */
    private fun onFilterMyPostedClick(view: View) {
        val filterType = RecommendedFeedListFragment.FilterType.FeedCommentIPost
        if (filterMode != filterType) {
            filterMode = filterType
            refreshFeeds(true)
            updateFilterLabel()
            mSwipeRefreshLayout.isRefreshing = true
            Cache.refreshRecommendedFeedsRequestNotSent = false
            PulsePreferencesUtility.get(requireContext()).edit()
                    .putString("recommentded_filter_mode", getFilterModeName())
                    .apply()
        }
        dismissFilterDialog()
    }

    private fun onFilterMentionsClick(view: View) {
        val filterType = RecommendedFeedListFragment.FilterType.IMentions
        if (filterMode != filterType) {
            filterMode = filterType
            refreshFeeds(true)
            updateFilterLabel()
            mSwipeRefreshLayout.isRefreshing = true
            Cache.refreshRecommendedFeedsRequestNotSent = false
            PulsePreferencesUtility.get(requireContext()).edit()
                    .putString("recommentded_filter_mode", getFilterModeName())
                    .apply()
        }
        dismissFilterDialog()
    }

    private fun onFilterUnreadClick(view: View) {
        val filterType = RecommendedFeedListFragment.FilterType.Unread
        if (filterMode != filterType) {
            filterMode = filterType
            refreshFeeds(true)
            updateFilterLabel()
            mSwipeRefreshLayout.isRefreshing = true
            Cache.refreshRecommendedFeedsRequestNotSent = false
            PulsePreferencesUtility.get(requireContext()).edit()
                    .putString("recommentded_filter_mode", getFilterModeName())
                    .apply()
        }
        dismissFilterDialog()
    }

    private fun dismissFilterDialog() {
        filterDialog?.dismiss()
    }

    /**
     * Builds a new dialog on every call and replaces the stored one. The pinned row is hidden, and
     * each remaining row gets a listener object holding this fragment. The current filter's row is
     * checkmarked before the dialog is shown.
     */
    fun showFeedFilter(view: View) {
        filterDialog = KUtility.getFeedFilterDialog(requireContext())

        filterDialog!!.findViewById<TextView>(R.id.allFeed)!!.setOnClickListener(TypedClickListener(this, 1))

        filterDialog!!.findViewById<TextView>(R.id.myPinnedOnlyFeed)!!.hide()

        filterDialog!!.findViewById<TextView>(R.id.iMentionOnlyFeed)!!.setOnClickListener(MultiActionClickListener6(this, 6))

        filterDialog!!.findViewById<TextView>(R.id.feedCommentIPost)!!.setOnClickListener(VerificationClickDispatcher(this, 12))

        filterDialog!!.findViewById<TextView>(R.id.unreadFeed)!!.setOnClickListener(ViewClickDispatcher4(this, 12))

        setFilterSelection(filterMode)

        filterDialog!!.show()
    }

    /**
     * Maps the filter to its request parameter; All falls to the else branch and sends an empty
     * string.
     */
    private fun getFilterModeName(): String = when (filterMode) {
        RecommendedFeedListFragment.FilterType.MyPinned -> "PINNED"
        RecommendedFeedListFragment.FilterType.IMentions -> "MENTIONED"
        RecommendedFeedListFragment.FilterType.FeedCommentIPost -> "MY_POSTED"
        RecommendedFeedListFragment.FilterType.Unread -> "UNREAD"
        else -> ""
    }

    /**
     * The parameter shadows the property. filterDialog must already exist, because every branch
     * dereferences it; any other type marks the All row.
     */
    fun setFilterSelection(filterMode: RecommendedFeedListFragment.FilterType) {
        val view: TextView = when (filterMode) {
            RecommendedFeedListFragment.FilterType.MyPinned -> filterDialog!!.findViewById<TextView>(R.id.myPinnedOnlyFeed)!!
            RecommendedFeedListFragment.FilterType.IMentions -> filterDialog!!.findViewById<TextView>(R.id.iMentionOnlyFeed)!!
            RecommendedFeedListFragment.FilterType.FeedCommentIPost -> filterDialog!!.findViewById<TextView>(R.id.feedCommentIPost)!!
            RecommendedFeedListFragment.FilterType.Unread -> filterDialog!!.findViewById<TextView>(R.id.unreadFeed)!!
            else -> filterDialog!!.findViewById<TextView>(R.id.allFeed)!!
        }
        applyCheckmark(view)
    }

    /**
     * Tints the checkmark with the theme colour and places it at the end of the text.
     */
    private fun applyCheckmark(view: TextView) {
        view.setEms(8)
        view.compoundDrawablePadding = 4
        val checkmark = ContextCompat.getDrawable(requireContext(), R.drawable.checkmark)!!
        checkmark.setColorFilter(KUtility.geColorFilter(MAThemeUtil.getThemeColor(view.context), BlendModeCompat.SRC_ATOP))
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, checkmark, null)
    }

    /**
     * Expects the parent activity to contain a TextView with id filterTextview, which shows the
     * current filter's name.
     */
    private fun updateFilterLabel() {
        (parentActivity.findViewById<View>(R.id.filterTextview) as TextView).text = getString(
            when (filterMode) {
                RecommendedFeedListFragment.FilterType.MyPinned -> R.string.str_my_pinned_only
                RecommendedFeedListFragment.FilterType.IMentions -> R.string.str_i_am_mentioned_only
                RecommendedFeedListFragment.FilterType.FeedCommentIPost -> R.string.str_feed_comment_i_posted
                RecommendedFeedListFragment.FilterType.Unread -> R.string.str_unread
                else -> R.string.all
            }
        )
    }

    /**
     * Refreshes only while the push service runs and the resume does not follow an activity
     * result; that marker is cleared on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (view != null) {
            if (PushService.isRunning && !isFromOnActivityResult) {
                updateUI()
            }
            isFromOnActivityResult = false
        }
    }

    /**
     * Records the id and drops it from the unread collection. Only the Unread filter with a real
     * position removes the row, and it then returns true. For example, position -1 or another
     * filter leaves the list unchanged and returns false.
     */
    override fun markFeedAsRead(feedid: String, pos: Int): Boolean {
        readFeedIDList.add(feedid)
        FeedsCache.getInstance().removeFeedFromCollection(feedid, FeedsCache.unreadPrimaryFeedsList)
        return if (filterMode == RecommendedFeedListFragment.FilterType.Unread && pos != -1) {
            feedsList.removeAt(pos)
            true
        } else {
            false
        }
    }

    /**
     * Requests the next older page only if none is outstanding and fewer than 200 feeds are
     * loaded. The last item's updatedAt is the cursor. For example, 50 loaded feeds use item 49's
     * timestamp, an empty list sends an empty cursor, and 200 sends nothing.
     */
    override fun sendOldFeedsRequest() {
        if (!olderFeedsRequested) {
            var nActualFeedSize = feedsList.size
            nActualFeedSize = if (nActualFeedSize > 0) nActualFeedSize else 0
            if (nActualFeedSize < 200) {
                val updatedAt = if (nActualFeedSize != 0) feedsList[nActualFeedSize - 1].updatedAt else ""
                RequestUtility.sendRecommendedFeedForTeamRequest(parentActivity, false, getFilterModeName(), updatedAt, parentActivity.projectId)
                olderFeedsRequested = true
            }
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy() - begin$this")
        super.onDestroy()
    }

    /**
     * The static helpers take the instance as an argument, so code outside the class can reach the
     * private filter handlers.
     */
    companion object {
        const val TAG = "ProjectRecommendedFeeds"
        /**
         * Shared by every instance, so a pending older-feeds request from one instance blocks the
         * others until setIsOlderFeedsRequested clears it.
         */
        private var olderFeedsRequested = false

        @JvmStatic
        fun onFilterAllClick(instance: ProjectWallRecommendedFeedsFragment, view: View) {
            instance.onFilterAllClick(view)
        }

        @JvmStatic
        fun onFilterMentionsClick(instance: ProjectWallRecommendedFeedsFragment, view: View) {
            instance.onFilterMentionsClick(view)
        }

        @JvmStatic
        fun onFilterMyPostedClick(instance: ProjectWallRecommendedFeedsFragment, view: View) {
            instance.onFilterMyPostedClick(view)
        }

        @JvmStatic
        fun onFilterUnreadClick(instance: ProjectWallRecommendedFeedsFragment, view: View) {
            instance.onFilterUnreadClick(view)
        }
    }
}
