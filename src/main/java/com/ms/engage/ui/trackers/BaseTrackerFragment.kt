/*
 * Shared base for the tracker list fragments hosted in TrackersListView. It inflates
 * tracker_fragment, wires swipe-to-refresh and the recycler, and leaves fetching, list filling and
 * empty-state text to subclasses. A subclass's setListData either calls sendRequest when nothing
 * is cached or calls buildListView. buildListView creates TrackerAdapter on first use and
 * afterwards pushes new data into it. isReqSend marks a pending request: onRefresh and onLoadMore
 * set it, and subclass handleUI clears it when a response arrives. Messages the fragments do not
 * handle are passed to parentActivity.handleUiInParent.
 */
package com.ms.engage.ui.trackers

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TrackerModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.OnLoadMoreListener

import kotlinx.android.synthetic.main.tracker_fragment.*

abstract class BaseTrackerFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener {
    // Set from a response's obj. When true, an empty list is not re-requested and the adapter
    // shows no loading footer.
    var isGotEmpty: Boolean = false
    // True while a page or refresh request is pending; it gates onLoadMore and the subclass
    // onRefresh.
    var isReqSend = false
    // Created lazily by buildListView and reused after that.
    var trackerAdapter: TrackerAdapter? = null
    // Assigned in onAttach and again in onViewCreated; reading it before onAttach throws.
    lateinit var parentActivity: TrackersListView
    // Working copy rebuilt by setListData; the adapter is built on this same list.
    var trackerList: ArrayList<TrackerModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tracker_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a TrackersListView fails here with ClassCastException.
        parentActivity = activity as TrackersListView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, context)
        UiUtility.setRecyclerDecoration(trackerRecycler, R.id.emptyView, activity, swipeRefreshLayout)

        parentActivity = activity as TrackersListView

        swipeRefreshLayout.setOnRefreshListener(this)
        // Runs after the recycler's empty view is set, so subclasses can write into the
        // empty-state widgets.
        setEmptyViewText()
        trackerRecycler.setEmptyView(offline_empty_list_layout)
        updateEmptyView()
    }

    open fun handleUI(message: Message) {

        if(message.what == 1){
            // The header loader is hidden for every what 1 message, whether or not it is handled
            // here.
            parentActivity.headerBar.hideProgressLoaderInUI()
            if(message.arg1 == 579){
                // An arg1 579 message with any other arg2 is dropped without reaching the parent.
                if(message.arg2 == 4){
                    if(view != null) {
                        setListData()
                    }
                }
            } else {
                parentActivity.handleUiInParent(message)
            }
        } else {
            parentActivity.handleUiInParent(message)
        }
    }

    abstract fun setEmptyViewText()

    abstract fun updateEmptyView()

    abstract fun sendRequest()

    // Defaults to false; response handlers pass true so that an empty result does not cause
    // another request.
    abstract fun setListData(showList: Boolean = false)

    override fun onRefresh() {
        Utility.hideKeyboard(parentActivity)
        // Subclasses call this and then send page 1; the pending mark keeps onLoadMore from
        // sending a page meanwhile.
        isReqSend = true
    }

    override fun onResume() {
        super.onResume()
        if (view != null) {
            val query = parentActivity.getSearchQuery()
            // Reloads only when no search text is active, so a filtered view is not overwritten; a
            // null query throws here.
            if (query!!.isEmpty()) {
                setListData()
            }
        }
    }

    override fun onLoadMore() {
        // Called by the adapter at the list end; sendRequest works out the next page from
        // trackerList.size.
        if (!isReqSend) {
            sendRequest()
            isReqSend = true
        }
    }

    fun buildListView() {
        if (trackerAdapter == null) {
            // The first build attaches the adapter to the recycler; later builds only update its
            // footer and data.
            trackerAdapter = TrackerAdapter(trackerList, requireContext(), this as View.OnClickListener, this as OnLoadMoreListener, trackerRecycler)
            trackerAdapter!!.setFooter(!isGotEmpty)
            // Fewer than a full page (200) means there is nothing more to load
            if (trackerList.size < 200) {
                trackerAdapter!!.setFooter(false)
            }
            trackerRecycler.adapter = trackerAdapter
        } else {
            trackerAdapter!!.setFooter(!isGotEmpty)

            if (trackerList.size < 200) {
                trackerAdapter!!.setFooter(false)
            }

            trackerAdapter!!.setData(trackerList)
        }
        // The sort action is hidden only when the list is empty and the filter box holds no text.
        if (trackerList.isEmpty() && parentActivity.filterEditText!!.text.isEmpty()) {
            parentActivity.showHideHeaderBarSortAction(false)
        } else {
            parentActivity.showHideHeaderBarSortAction(true)
        }
    }

    fun search(searchKey: String) {
        if (trackerAdapter != null) {
            // The footer stays only for an empty key with at least one full page. For example, key
            // "" with 200 items keeps it, while key "a" hides it.
            trackerAdapter!!.setFooter(searchKey.isEmpty() && trackerList.size >= 200)
        }
        if (trackerAdapter != null && trackerAdapter!!.filter != null) {
            trackerAdapter!!.filter.filter(searchKey)
        }

    }

    override fun onClick(v: View?) {
        // A click with a null view throws here.
        val id = v!!.id
        if (id == R.id.copy_link) {
            if (v.getTag() != null) {
                // The tag holds the text to copy; a toast appears only when copying succeeds.
                val isSuccess = Utility.copytext(v.getTag().toString(), parentActivity)
                if (isSuccess) {
                    MAToast.makeText(parentActivity, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT)
                }
            }
        } else if (id == R.id.pin_it) {
            if (v.getTag() != null) {
                val tracker = v.tag as TrackerModel
                // The row's TrackerModel is in the view tag, and its adapter position is in the
                // R.id.position tag.
                val position = v.getTag(R.id.position) as Int
                // Toggles the cached master entry rather than the tag object; an id missing from
                // masterTracker throws.
                var trackerModel = Cache.masterTracker[tracker.id]!!
                if (!trackerModel.isPinned) {
                    trackerModel.isPinned = true
                    // A newly pinned tracker is put at the front only when the pinned cache
                    // already has entries; an empty cache stays empty.
                    if(!Cache.pinnedTrackerList.isEmpty()) {
                        Cache.pinnedTrackerList.add(0,trackerModel)
                    }
                } else {
                    trackerModel.isPinned = false
                    if (Cache.pinnedTrackerList.contains(trackerModel)) {
                        Cache.pinnedTrackerList.remove(trackerModel)
                    }
                    // Only the pinned list rebuilds at once. Passing true when the cache is now
                    // empty keeps it from fetching again.
                    if(this is PinnedTrackerFragment) {
                        setListData(Cache.pinnedTrackerList.isEmpty())
                    }
                }
                // Reports the new pin state through RequestUtility, then redraws the clicked row.
                RequestUtility.pinUnpinTracker(parentActivity, trackerModel.isPinned, trackerModel.id)
                trackerAdapter!!.notifyItemChanged(position)
            }
        }
    }
}
