/*
 * Shows a search screen's recent and saved searches, driven by the states that
 * RecentSearchViewModel emits. initUI wires up the two lists and the swipe refresh, then collects
 * uiState. For each state it toggles the progress, hint and list views, copies the state's lists
 * into recentList and savedList, and calls buildList to attach fresh adapters. Item clicks come
 * back through handleItemClick, which either opens a link through LinkifyWithMangoApps or hands
 * the query to the host activity. The host must be an MASearchView, or the casts throw
 * ClassCastException.
 */
package com.ms.engage.ui.search

import android.content.Intent
import android.net.Uri
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.ui.docs.ClickDispatchListener
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.EmptyRecyclerView
import kotlinx.coroutines.flow.collect

class SearchRecentListFragment : BaseFragment() {

    /**
     * Created on first access and scoped to this fragment through ViewModelProvider(this), so it
     * lives in the fragment's ViewModelStore across configuration changes.
     */
    val viewModel: RecentSearchViewModel by lazy { ViewModelProvider(this).get(
        RecentSearchViewModel::class.java) }
    /**
     * Working copies of the latest state's lists. These instances are cleared and refilled, never
     * replaced, and buildList reads them to fill the adapters.
     */
    var recentList: ArrayList<RecentSearchModel> = ArrayList()
    var savedList: ArrayList<RecentSearchModel> = ArrayList()

    override fun getLayoutId() = R.layout.ma_recent_search_list


    override fun initUI() {
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), requireContext())
        // Pull-to-refresh gestures go to SearchRefreshListener with this fragment. The spinner is
        // switched off again by the Progress state and by buildList.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(SearchRefreshListener(this))
        // Both lists get a layout manager here, before buildList ever assigns them an adapter.
        requireView().findViewById<EmptyRecyclerView>(R.id.recentSearchList).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<EmptyRecyclerView>(R.id.saveSearchList).layoutManager = LinearLayoutManager(requireContext())


        // Each list is paired with its own placeholder layout through setEmptyView.
        requireView().findViewById<EmptyRecyclerView>(R.id.recentSearchList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.recentSearchEmpty))
        requireView().findViewById<EmptyRecyclerView>(R.id.saveSearchList).setEmptyView(requireView().findViewById<RelativeLayout>(
            R.id.savedSearchEmpty))



        // Collection runs only while the fragment is at least STARTED and is suspended otherwise.
        // Each emitted state then adjusts the views.
        lifecycleScope.launchWhenStarted {
            viewModel.uiState.collect { viewState ->
                when (viewState) {
                    is SearchListState.Progress -> {
                        // Full-screen loading: the list area is hidden and any pull-to-refresh
                        // spinner is stopped, so only progressBar is visible.
                        requireView().findViewById<NestedScrollView>(R.id.listLayout).hide()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
                    }
                    is SearchListState.SuccessRecent -> {
                        requireView().findViewById<NestedScrollView>(R.id.listLayout).show()
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
                        requireView().findViewById<ProgressBar>(R.id.clearProgress).hide()
                        // The state's lists are copied into the kept instances. clearBtn shows
                        // only when there is at least one recent entry; for example, an empty
                        // recentList hides it.
                        recentList.clear()
                        recentList.addAll(viewState.recentList)
                        savedList.clear()
                        savedList.addAll(viewState.savedList)
                        if (recentList.isNotEmpty())
                            requireView().findViewById<TextView>(R.id.clearBtn).show()
                        else
                            requireView().findViewById<TextView>(R.id.clearBtn).hide()
                        buildList()
                    }

                    is SearchListState.ClearRecent -> {
                        requireView().findViewById<NestedScrollView>(R.id.listLayout).show()
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
                        requireView().findViewById<ProgressBar>(R.id.clearProgress).hide()
                        // Only saved searches remain after a clear: recentList stays empty while
                        // savedList is refilled from the state.
                        recentList.clear()
                        savedList.clear()
                        savedList.addAll(viewState.savedList)

                        if (recentList.isNotEmpty())
                            requireView().findViewById<TextView>(R.id.clearBtn).show()
                        else
                            requireView().findViewById<TextView>(R.id.clearBtn).hide()
                        buildList()
                    }

                    is SearchListState.Error -> {
                        // On failure both lists are emptied, so buildList attaches empty adapters
                        // and hides the saved section through its savedList.isEmpty() branch.
                        // listLayout keeps whatever visibility the earlier state gave it.
                        MAToast.makeText(requireContext(), viewState.e, 0)
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
                        savedList.clear()
                        recentList.clear()
                        buildList()
                    }

                    is SearchListState.ProgressSwipe->{
                        // Swipe progress only turns the indicator on and leaves the current lists
                        // as they are.
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    }
                    is SearchListState.HintSearch->{
                        // Hint mode hides the whole refresh container. The next buildList call
                        // shows it again and hides the hint.
                        requireView().findViewById<TextView>(R.id.searchHint).show()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).hide()
                    }
                    else -> {}
                }
            }
        }


        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.clearProgress))
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.recentProgressBar))

        requireView().findViewById<TextView>(R.id.clearBtn).setOnClickListener(ClickDispatchListener(this,
            6))
    }

    /**
     * Rebuilds both sections from recentList and savedList, creating a new adapter on every call
     * rather than updating the existing one.
     */
    private fun buildList() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).show()
        requireView().findViewById<TextView>(R.id.searchHint).hide()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        val searchAdapter = MASearchListAdapter(RecentSearchItemClick(this))
        searchAdapter.submitList(recentList)
        requireView().findViewById<EmptyRecyclerView>(R.id.recentSearchList).adapter = searchAdapter

        // The saved section is hidden when the host reports a team or module search, or when
        // nothing is saved. Otherwise it gets its own adapter, whose clicks go to
        // RecentSearchItemClickAlt, and the host's edit view is focused.
        if((activity as MASearchView).isForTeamOrModuleSearch() || savedList.isEmpty())
        {
            requireView().findViewById<EmptyRecyclerView>(R.id.saveSearchList).hide()
            requireView().findViewById<CardView>(R.id.saveSearchTitle).hide()
        }
        else{
            val searchAdapterAlt = MASearchListAdapter(RecentSearchItemClickAlt(this))
            searchAdapterAlt.submitList(savedList)
            requireView().findViewById<EmptyRecyclerView>(R.id.saveSearchList).adapter = searchAdapterAlt
            (activity as MASearchView).focusEditView()
            requireView().findViewById<EmptyRecyclerView>(R.id.saveSearchList).show()
            requireView().findViewById<CardView>(R.id.saveSearchTitle).show()
        }
    }

    /**
     * Only a non-empty url is treated as a link. For example, an empty url falls through to
     * attachSearchDetails(model.query).
     */
    internal fun handleItemClick(model: RecentSearchModel) {
        if (model.url.isNotEmpty()) {
            // The url goes through KUtility.addDomainUrl before parsing, and the resulting
            // ACTION_VIEW intent is handed to LinkifyWithMangoApps.
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(KUtility.addDomainUrl(model.url)))
            val linkifyWithMangoApps = LinkifyWithMangoApps(context, webIntent)
            linkifyWithMangoApps.setMASearchListener(object : MASearchListener {
                // When the link handler reports a search term, it is stored in the host's
                // searchData before attachWebSearchList is called.
                override fun searchFor(mData: String) {
                    (activity as MASearchView).searchData = mData
                    (activity as MASearchView).attachWebSearchList()
                }
            })
            linkifyWithMangoApps.handleLinkifyText()
        } else (activity as MASearchView).attachSearchDetails(model.query)
    }


    companion object { const val TAG = "SearchRecentListFragment" }
}
