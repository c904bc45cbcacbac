/*
 * Shared base for the colleague list tabs. It inflates the team list layout and keeps a vector of
 * users that subclasses fill from the colleague caches in setListData. buildListView then renders
 * that vector: it creates the recycler adapter once per view, and later calls only swap the data,
 * footer and sticky alphabetical headers. Subclasses supply the data source through sendRequest,
 * setListData and onLoadMore, and isReqSend and isGotEmpty carry request and paging state between
 * those calls. Searching runs through the adapter's filter or through setSearchData with server
 * results, and both paths drop the sticky headers. The host must be a ColleaguesListView, whose
 * header bar search query decides footers, headers and reloads.
 */
package com.ms.engage.ui.people.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.R.ViewIds
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.HeaderDecorable
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.people.ColleaguesListView
import com.ms.engage.ui.people.ColleaguesRecyclerAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.BigramHeaderAdapterColleague
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.StickyHeadersBuilder
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration
import java.lang.ref.WeakReference
import java.util.Vector

abstract class BaseColleaguesFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener,
    View.OnClickListener, HeaderDecorable {

    /**
     * Subclasses set this once their cache has been read. While it is true, the rebuild branch of
     * buildListView keeps the load-more footer off, and onRefresh clears it.
     */
    var isGotEmpty: Boolean = false
    /**
     * Blocks a repeat request: subclasses set it after requesting, and onRefresh resets it.
     */
    var isReqSend: Boolean = false

    lateinit var parentActivity: ColleaguesListView
    var colleaguesAdapter: ColleaguesRecyclerAdapter? = null
    /**
     * When true, buildListView keeps the given order, skipping both the name sort and the sticky
     * headers.
     */
    var isRecentFragment: Boolean = false
    private var headerDecoration: StickyHeadersItemDecoration? = null
    /**
     * The adapter receives this same vector as its data, so subclasses refill it in place before
     * calling buildListView.
     */
    var userData = Vector<EngageUser>()
    /**
     * Set in onCreateView; the adapter receives its target as both the load-more listener and the
     * item-click handler.
     */
    lateinit var instance: WeakReference<BaseColleaguesFragment>

    /**
     * The first call after a view is created builds the adapter, and later calls reuse it.
     * Non-recent lists are sorted by name before either path runs.
     */
    fun buildListView() {
        if (!isRecentFragment) Cache.sortColleaguesByName(userData)
        if (colleaguesAdapter == null) {
            colleaguesAdapter = ColleaguesRecyclerAdapter(
                parentActivity,
                context,
                R.layout.colleague_item_basic,
                userData,
                false,
                this,
                instance.get() as OnLoadMoreListener?,
                view!!.findViewById(ViewIds.teamList)
            )
            // Lists of fewer than 10 users get no footer.
            if (userData.size < 10) colleaguesAdapter!!.setFooter(false)

            colleaguesAdapter!!.setCacheModifiedListener(parentActivity)
            colleaguesAdapter!!.setItemClick(instance.get())
            if (!isRecentFragment && parentActivity.headerBar!!.searchQuery().isEmpty()) setHeaderDecorator()

            // An empty search query turns the footer off, so on first build the footer is never
            // shown.
            if (parentActivity.headerBar!!.searchQuery().isEmpty()) {
                colleaguesAdapter!!.setFooter(false)
            }
            view!!.findViewById<EmptyRecyclerView>(ViewIds.teamList).setAdapter(
                colleaguesAdapter
            )
        } else {
            // The footer needs a load not marked empty and a non-empty list. The Everyone tab also
            // needs at least one full 200-user page, so 150 users show no footer there.
            if (!isGotEmpty && !userData.isEmpty() && (instance.get() !is EveryoneColleagueFragment || userData.size >= 200)) colleaguesAdapter!!.setFooter(
                true
            )
            else colleaguesAdapter!!.setFooter(false)
            colleaguesAdapter!!.setCacheModifiedListener(parentActivity)
            // Points the adapter at the refilled vector before notifyDataSetChanged redraws it.
            colleaguesAdapter!!.data = userData
            if (!isRecentFragment && parentActivity.headerBar!!.searchQuery().isEmpty()) {
                setHeaderDecorator()
            }
            // As on first build, an empty query forces the footer off, so the result of the check
            // above only lasts while a query is typed.
            if (parentActivity.headerBar!!.searchQuery().isEmpty()) colleaguesAdapter!!.setFooter(
                false
            )
            colleaguesAdapter!!.notifyDataSetChanged()
        }
        // An empty list expands the host's tab layout.
        if (userData.isEmpty()) parentActivity.expandTabLayout()
    }

    fun notifyData() {
        if (colleaguesAdapter != null) {
            colleaguesAdapter!!.notifyData()
        }
    }

    /**
     * Wires up the swipe container, the empty-state text and the spinners. The large progress view
     * starts visible until a subclass's setListData hides it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val swipeContainer =
            view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
        UiUtility.setSwipeRefreshLayoutColor(swipeContainer, context)

        val listView = view!!.findViewById<EmptyRecyclerView>(ViewIds.teamList)
        val emptyText = view!!.findViewById<TextView>(ViewIds.emptyView)
        UiUtility.setRecyclerDecoration(listView, ViewIds.emptyView, activity, null)
        listView.setEmptyView(emptyText)

        val progress = view!!.findViewById<ProgressBar>(ViewIds.progress)
        MAThemeUtil.setProgressBarColor(progress)

        swipeContainer.setOnRefreshListener(this)

        view!!.findViewById<LinearLayout>(ViewIds.progressLarge).visibility =
            View.VISIBLE
        updateEmptyViewText()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returning from a profile opened by onItemClick (request code 13) reloads the list,
        // except in the search tab.
        if (this is SearchColleagueFragment == false) setListData(false)
    }

    override fun onClick(acFloatingAdd: View?) {
        // Each row carries its adapter position in its view tag.
        if (acFloatingAdd!!.id == ViewIds.colleague_container) {
            onItemClick(acFloatingAdd.tag as Int)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        instance = WeakReference(this)
        // This cast throws if the host activity is not a ColleaguesListView.
        parentActivity = activity as ColleaguesListView

        // The view is inflated without a parent, and the fragment manager attaches the returned
        // view.
        return inflater.inflate(
            R.layout.team_list, null
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        colleaguesAdapter = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view gets a fresh adapter and header decoration bound to its own list.
        colleaguesAdapter = null
        headerDecoration = null
    }

    fun onItemClick(position: Int) {
        Cache.getInstance().buildColleaguesActionList(parentActivity)
        val c = colleaguesAdapter!!.getItemAt(position)
        val fid = c.id
        Log.w("ColleaguesListView", "showDetailsView() - felixId :: $fid")
        // The signed-in user's own id opens the self profile; any other id opens the colleague
        // profile.
        val next =
            if (fid == Engage.felixId) Intent(context, SelfProfileView::class.java) else Intent(
                context, ColleagueProfileView::class.java
            )

        next.putExtra("felixId", fid)
        next.putExtra("following", true)
        next.putExtra("currentTabNumber", 1)
        // This replaces the true value set two lines above with the host's following flag.
        next.putExtra("following", parentActivity.followingColleaguesFlag)
        parentActivity.isActivityPerformed = true
        // The result returns to onActivityResult, which reloads the list.
        startActivityForResult(next, 13)
    }

    abstract override fun onLoadMore()

    override fun onRefresh() {
        // Steps run in this order: clear the empty marker, send a fresh request, clear the search,
        // then reset isReqSend. The reset comes after sendRequest has set the flag, so load-more
        // can fire again.
        isGotEmpty = false
        sendRequest()
        parentActivity.headerBar!!.clearSearch()
        isReqSend = false
    }

    override fun onResume() {
        super.onResume()
        // Skipped while a search query is active, so filtered results are not replaced by the full
        // list.
        if (view != null && parentActivity.headerBar!!.searchQuery().isEmpty()) {
            setListData(false)
        }
    }

    fun search(searchKey: String) {
        // Does nothing until buildListView has created an adapter. An empty key restores the full
        // list through setListData.
        if (colleaguesAdapter == null) return
        if (searchKey.isNotEmpty()) {
            removeHeaderDecorator()
            val filter = colleaguesAdapter!!.getFilter()
            var start = 0
            var end = -1 + searchKey.length
            var isNotSpace = false
            // Trim leading and trailing characters up to and including space
            while (start <= end) {
                // Any character whose code is at or below that of a space counts as space, control
                // characters included.
                val isSpace = searchKey[if (isNotSpace) end else start].code <= ' '.code
                if (!isNotSpace) {
                    if (!isSpace) isNotSpace = true else start++
                } else {
                    if (!isSpace) break
                    end--
                }
            }
            // For example, "  ann " ends with start 2 and end 4, so the filter receives "ann".
            filter.filter(searchKey.subSequence(start, end + 1).toString())
        } else setListData(false)
    }

    abstract fun sendRequest()

    abstract fun setListData(showList: Boolean = false)

    override fun setHeaderDecorator() {
        // The old decoration is removed first so headers are not drawn twice. An empty list gets
        // no new headers.
        if (headerDecoration != null) {
            view!!.findViewById<EmptyRecyclerView>(ViewIds.teamList).removeItemDecoration(headerDecoration!!)
        }
        if (!colleaguesAdapter!!.data.isEmpty()) {
            // Headers are built from the adapter's current data, so this has to run after the data
            // is set.
            val headerAdapter = BigramHeaderAdapterColleague(colleaguesAdapter!!.data)
            headerDecoration = StickyHeadersBuilder()
                    .setAdapter(colleaguesAdapter)
                    .setRecyclerView(view!!.findViewById<EmptyRecyclerView>(ViewIds.teamList))
                    .setStickyHeadersAdapter(headerAdapter)
                    .build()
            view!!.findViewById<EmptyRecyclerView>(ViewIds.teamList).addItemDecoration(
                headerDecoration!!
            )
        }
    }

    private fun removeHeaderDecorator() {
        if (headerDecoration != null) {
            view!!.findViewById<EmptyRecyclerView>(ViewIds.teamList).removeItemDecoration(headerDecoration!!)
            headerDecoration = null
        }
    }

    open fun setSearchData(toBeSearched: String) {
        // Server results are applied only if the header's query still matches, ignoring case, the
        // query they were fetched for. Replies to older queries are dropped.
        if (parentActivity.headerBar!!.searchQuery().toString()
                .equals(toBeSearched, ignoreCase = true)
        ) {
            userData.clear()
            userData.addAll(MAColleaguesCache.searchColleaguesList)
            removeHeaderDecorator()
            // The adapter update is posted on the list view to run 10 ms later. Without an
            // adapter, only the vector is refilled.
            if (colleaguesAdapter != null) view!!.findViewById<EmptyRecyclerView>(
                ViewIds.teamList
            ).postDelayed({
                colleaguesAdapter!!.setData(userData)
                colleaguesAdapter!!.setFooter(false)
                colleaguesAdapter!!.notifyData()
            }, 10)
        }
    }

    /**
     * Subclasses may override this to show their own empty message.
     */
    open fun updateEmptyViewText() {
        view!!.findViewById<TextView>(ViewIds.emptyView).setText(R.string.empty_colleague_list_msg)
    }
}
