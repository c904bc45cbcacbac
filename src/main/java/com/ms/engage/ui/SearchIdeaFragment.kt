/*
 * Shows idea search results inside an IdeaListView host, switching the list between a
 * recent-searches adapter and an IdeaAdapter. When the query is empty, onResume and doFilter
 * attach a RecentSearchAdapter and set searchAdapter to null. The first non-empty query after that
 * copies Cache.masterIdeaList into dataList, builds an IdeaAdapter and hides the recent view, and
 * later queries only run its filter. Vote buttons and idea rows report back through onClick, which
 * either updates counts locally after sending a request or opens a detail or member-list screen.
 * Whether searchAdapter is null is the shared signal for which list is showing.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.Idea
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import ms.imfusion.collection.MModelVector

class SearchIdeaFragment : Fragment(), OnLoadMoreListener, View.OnClickListener {
    /**
     * Null while the recent-searches list is attached, and doFilter treats null as the cue to
     * rebuild the idea list from the cache.
     */
    var searchAdapter: IdeaAdapter? = null
    var isReq = false

    /**
     * Backing list handed to IdeaAdapter; it is refilled from Cache.masterIdeaList on the first
     * query and emptied by setServerSearchingHint.
     */
    var dataList = MModelVector<Idea>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is turned off for this screen, so the list changes only through
        // doFilter, buildList and attacheRecent.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
        UiUtility.setRecyclerDecoration(recyclerView, R.id.offline_empty_list_layout, requireActivity(), null)
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).setEmptyView(
            requireView().findViewById<RelativeLayout>(
                R.id.offline_empty_list_layout
            )
        )
        requireView().findViewById<EmptyRecyclerView>(
            R.id.media_gallery_list
        ).addItemDecoration(
            SimpleDividerItemDecoration(activity)
        )

        // The empty-state format string is filled with the configured plural name for ideas.
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_format_no_available).format(ConfigurationCache.IdeaPluralName)
    }

    override fun onResume() {
        super.onResume()
        // The query is held by the host activity, so resuming with an empty query resets the list
        // to recent searches.
        val searchQuery = ideaListActivity.searchQuery
        if (searchQuery.isEmpty()) {
            attacheRecent()
        }
    }

    /**
     * The host is cast on each access, so a host that is not an IdeaListView throws
     * ClassCastException here.
     */
    private val ideaListActivity: IdeaListView get() = activity as IdeaListView

    fun doFilter(searchQuery: String) {
        val view = requireView().findViewById<TextView>(R.id.emptyLabel)
        view.hide()
        if (searchQuery.isNotEmpty()) {
            // Only the first query after the recent list was shown reloads dataList; while
            // searchAdapter exists, each new query just refilters the adapter already built.
            if (searchAdapter == null) {
                dataList.clear()
                val masterIdeaList = Cache.masterIdeaList
                for (entry in masterIdeaList.entries) {
                    dataList.add(Cache.masterIdeaList[entry.key])
                }

                buildList()
                val recentLayout = requireView().findViewById<LinearLayout>(R.id.recentView)
                recentLayout.hide()
            }

            // If no adapter exists, the null-tolerant call skips filtering.
            searchAdapter?.filter?.filter(searchQuery)
        } else {
            attacheRecent()
        }
    }

    override fun onLoadMore() {

    }

    /**
     * Empties the list and swaps the empty-state text for a searching message, so the empty view
     * shows that message instead of the no-items text.
     */
    fun setServerSearchingHint() {
        dataList.clear()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_searching)
        buildList()
    }

    override fun onClick(view: View) {
        val id = view.id
        // The button's tag decides the action: an Idea tag casts a vote, and any other tag is cast
        // to a String id and opens the list of members for that vote type; a tag that is neither
        // throws ClassCastException.
        if (id == R.id.upvote_btn) {
            val buttonTag = view.tag
            if (buttonTag is Idea) {
                voteIdea(true, buttonTag)
            } else {
                openLikeMembers(true, buttonTag as String)
            }
        } else if (id == R.id.downvote_btn) {
            val buttonTag = view.tag
            if (buttonTag is Idea) {
                voteIdea(false, buttonTag)
            } else {
                openLikeMembers(false, buttonTag as String)
            }
        } else if (id == R.id.idea_container) {
            // The row's tag must hold its Idea, and isActivityPerformed is set on the host before
            // the detail screen starts.
            val model = view.tag as Idea?
            val intent = Intent(ideaListActivity, IdeaDetailView::class.java)
            intent.putExtra("id", model!!.id)
            intent.putExtra("showHeaderBar", true)
            ideaListActivity.isActivityPerformed = true
            startActivity(intent)
        }
    }

    /**
     * Nothing happens offline. Online, the request is sent and the local Idea is changed at once,
     * for example upvoteCount 4 becomes 5 with iUpvoted true, and then every row is redrawn.
     */
    private fun voteIdea(isUpvote: Boolean, idea: Idea) {
        if (Utility.isNetworkAvailable(ideaListActivity)) {
            RequestUtility.sendIdeaLikeRequest(idea.id ?: "", ideaListActivity, isUpvote)
            if (isUpvote) {
                idea.upvoteCount++
                idea.iUpvoted = true
            } else {
                idea.downVoteCount++
                idea.iDownVoted = true
            }
            searchAdapter?.notifyDataSetChanged()
        }
    }

    private fun openLikeMembers(isUpvote: Boolean, id: String?) {
        // Cache.allLikeList is shared state and is emptied here before LikeMembersListView starts
        // for this id.
        Cache.allLikeList.clear()

        val intent = Intent(ideaListActivity, LikeMembersListView::class.java)
        intent.putExtra("feedId", id)
        intent.putExtra("isPost", true)
        intent.putExtra("isIdea", true)
        intent.putExtra("type", if (isUpvote) "yes_vote" else "no_vote")
        ideaListActivity.isActivityPerformed = true
        startActivity(intent)
    }

     /**
      * Setting searchAdapter to null makes the next non-empty query rebuild the idea list. The
      * host must implement RecentItemClick, or the cast throws.
      */
     fun attacheRecent() {
        searchAdapter = null
        val gView = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
        gView.adapter = RecentSearchAdapter(requireContext(), activity as RecentItemClick)
    }

    /**
     * Creates the IdeaAdapter on first use and attaches it to the list; later calls pass the
     * current dataList and redraw.
     */
    fun buildList() {
        if (searchAdapter == null) {
            searchAdapter = IdeaAdapter(activity, dataList, this,
                requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list), this, false)
            requireView().findViewById<EmptyRecyclerView>(
                R.id.media_gallery_list
            ).adapter = searchAdapter
        } else {
            searchAdapter!!.setData(dataList)
            searchAdapter!!.notifyDataSetChanged()
        }
    }

    fun handleUI(message: Message) {
        // A message with what == 1 only dismisses the progress dialog here; every other message
        // goes to the host activity.
        if (message.what == 1)
            ProgressDialogHandler.dismiss(activity, "-1")
        else
            ideaListActivity.handleUI(message)

    }

    companion object {
        const val TAG = "SearchIdeaFragment"
        /**
         * Created once with the companion object, and getInstance always returns this same
         * fragment, so searchAdapter and dataList carry over between uses.
         */
        private val ideaFragment = SearchIdeaFragment()

        @JvmStatic
        fun getInstance(): SearchIdeaFragment {
            return ideaFragment
        }
    }

}
