/*
 * Shows search results as a list of Feed items inside one of five host activities, switching
 * between a recent-searches adapter and a SearchFeedAdapter. Server pages arrive through
 * setServerData, which merges them into dataList and calls buildList to create or refresh the
 * adapter. onLoadMore requests the next page, and isReq stops a second request from starting while
 * one is pending. Each `when (activity)` treats any host not matched earlier as GreetingActivity,
 * so another host type fails the cast. Subclasses supply setDataList, which doFilter calls when no
 * adapter exists yet or the query is empty.
 */
package com.ms.engage.ui.feed.search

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
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Feed
import com.ms.engage.R
import com.ms.engage.ui.DirectMessagesListView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.ui.RecentSearchAdapter
import com.ms.engage.ui.feed.BaseFeedListActivity
import com.ms.engage.ui.feed.greeting.GreetingActivity
import com.ms.engage.ui.feed.questions.QuestionsActivity
import com.ms.engage.ui.feed.recognition.RecognitionListView
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

abstract class SearchFeedsFragment : Fragment(), OnLoadMoreListener {
    /**
     * Created on the first buildList and reused after that; stays null until then, which is why
     * doFilter calls setDataList first.
     */
    var searchAdapter: SearchFeedAdapter? = null
    /**
     * Passed to the adapter when it is built; setServerData resets it on page 1 and appends every
     * later page.
     */
    var dataList: ArrayList<Feed> = ArrayList()
    /**
     * Set by onLoadMore and cleared only by setServerData, so paging stays blocked until a page of
     * results is delivered.
     */
    var isReq = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is turned off; the list changes only through search and paging.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list),R.id.offline_empty_list_layout,requireActivity(),null)
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).addItemDecoration(SimpleDividerItemDecoration(activity))

        // The empty-state text names the host's content type; the else branch covers the greeting
        // host.
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = when(activity) {
            is BaseFeedListActivity -> String.format(getString(R.string.str_format_no_available), getString(R.string.str_feeds))
            is QuestionsActivity -> String.format(getString(R.string.str_format_no_available), ConfigurationCache.QuestionPluralName)
            is RecognitionListView -> String.format(getString(R.string.str_format_no_available), ConfigurationCache.RecognitionPluralName)
            is DirectMessagesListView -> String.format(getString(R.string.str_format_no_available), ConfigurationCache.MessageLabel)
            else -> String.format(getString(R.string.str_format_no_available), ConfigurationCache.GreetingsPluralName)
        }
    }


    override fun onResume() {
        super.onResume()
        // True when the host's header bar holds a non-empty query; if it is empty, the
        // recent-searches list replaces the results on resume.
        val flag = when (activity) {
            is BaseFeedListActivity -> (activity as BaseFeedListActivity).headerBar.searchQuery().isNotEmpty()
            is QuestionsActivity -> (activity as QuestionsActivity).headerBar.searchQuery().isNotEmpty()
            is RecognitionListView -> (activity as RecognitionListView).headerBar.searchQuery().isNotEmpty()
            is DirectMessagesListView -> (activity as DirectMessagesListView).headerBar.searchQuery().isNotEmpty()
            else -> (activity as GreetingActivity).headerBar.searchQuery().isNotEmpty()
        }
        if (!flag) {
            attacheRecent()
        }
    }


    fun attacheRecent() {
        // The host activity must implement RecentItemClick, or this cast throws.
        val myRecyclerViewAdapter = RecentSearchAdapter(
            requireContext(),
            activity as RecentItemClick
        )
        // Replaces the attached adapter but keeps searchAdapter in its field, so doFilter can
        // attach it again later.
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = myRecyclerViewAdapter
    }


    abstract fun getParentActivity()
    abstract fun setDataList(fromReq: Boolean = false)

    /**
     * For example, page 2 with 20 items turns a 50-item list into 70, and because 20 < 50 the
     * footer is switched off.
     */
    fun setServerData(list: ArrayList<Feed>, text: String, page: Int) {
        isReq = false
        if (page == 1) {
            this.dataList.clear()
        }
        this.dataList.addAll(list)
        buildList()
        // A page with fewer than 50 items is treated as the last one, so this overrides the footer
        // that buildList may have just turned on.
        if (list.size < 50) {
            searchAdapter?.isFooter = false
        }
        // The empty view now reports that the server search for this text returned nothing.
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = String.format(
            getString(R.string.str_media_server_search_hint),
            text
        )
        requireView().findViewById<TextView>(R.id.emptyLabel).show()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()


    }

    override fun onLoadMore() {
        if (!isReq) {
            // Only BaseFeedListActivity can load more pages; any other host returns here and
            // leaves isReq unchanged.
            val host = activity as? BaseFeedListActivity ?: return
            isReq = true
            // Integer division of the loaded count by the page size; for example, 100 items gives
            // 2, so page 3 is requested.
            val page = (dataList.size / 50);
            RequestUtility.searchCompanyPages(
                host,
                page + 1,
                host.headerBar.searchQuery()
            )

        }

    }


    fun handleUI(message: Message) {
        // A message with what == 1 only dismisses the progress dialog tagged "-1"; every other
        // code goes to the host's handleUI.
        if (message.what == 1) {
            ProgressDialogHandler.dismiss(activity, "-1")
        } else {
            when (activity) {
                is BaseFeedListActivity -> (activity as BaseFeedListActivity).handleUI(message)
                is QuestionsActivity -> (activity as QuestionsActivity).handleUI(message)
                is RecognitionListView -> (activity as RecognitionListView).handleUI(message)
                is DirectMessagesListView -> (activity as DirectMessagesListView).handleUI(message)
                else -> (activity as GreetingActivity).handleUI(message)
            }
        }
    }

    fun buildList() {
        // The first call builds the adapter over dataList and attaches it with no footer; later
        // calls push the list again and work out the footer.
        if (searchAdapter == null) {
            searchAdapter = when (activity) {
                is BaseFeedListActivity ->  SearchFeedAdapter(
                    requireContext(),
                    activity as BaseFeedListActivity,
                    dataList,
                    this@SearchFeedsFragment
                )
                is QuestionsActivity ->  SearchFeedAdapter(
                    requireContext(),
                    activity as QuestionsActivity,
                    dataList,
                    this@SearchFeedsFragment
                )
                is RecognitionListView ->   SearchFeedAdapter(
                    requireContext(),
                    activity as RecognitionListView,
                    dataList,
                    this@SearchFeedsFragment
                )
                is DirectMessagesListView ->   SearchFeedAdapter(
                    requireContext(),
                    activity as DirectMessagesListView,
                    dataList,
                    this@SearchFeedsFragment
                )
                else ->  SearchFeedAdapter(
                    requireContext(),
                    activity as GreetingActivity,
                    dataList,
                    this@SearchFeedsFragment
                )
            }
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
            // On the first build the footer starts off; only later builds can turn it on.
            searchAdapter?.isFooter = false

        } else {
            searchAdapter?.setData(dataList)
            when(activity) {
                is BaseFeedListActivity -> {
                    // The footer shows only when at least 50 items are loaded and a query is
                    // typed; for example, 50 items with the query "abc" shows it, and an empty
                    // query hides it.
                    searchAdapter?.isFooter = dataList.size >= 50 && (activity as BaseFeedListActivity).headerBar.searchQuery().isNotEmpty()
                }
                is QuestionsActivity -> {
                    searchAdapter?.isFooter = dataList.size >= 50 && (activity as QuestionsActivity).headerBar.searchQuery().isNotEmpty()
                }
                is RecognitionListView -> {
                    searchAdapter?.isFooter = dataList.size >= 50 && (activity as RecognitionListView).headerBar.searchQuery().isNotEmpty()
                }
                is DirectMessagesListView -> {
                    searchAdapter?.isFooter = dataList.size >= 50 && (activity as DirectMessagesListView).headerBar.searchQuery().isNotEmpty()
                }
                else -> {
                    searchAdapter?.isFooter = dataList.size >= 50 && (activity as GreetingActivity).headerBar.searchQuery().isNotEmpty()
                }
            }
            // Refreshes every row, because setData may have replaced the whole list.
            searchAdapter?.notifyDataSetChanged()
        }

    }

    fun changerSearchHint() {
        // Shown while a search is running, until setServerData replaces it with the result hint.
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_searching)

    }

    /**
     * A non-empty query filters the adapter locally and attaches it again, which replaces the
     * recent-searches adapter; an empty query hands off to setDataList.
     */
    fun doFilter(searchQuery: String) {
        if (searchAdapter == null) {
            // Gives the subclass a chance to build the adapter; if it stays null, the safe calls
            // below do nothing.
            setDataList()
        }

        // Hides the label that setServerData shows, so it appears only after server results
        // arrive.
        requireView().findViewById<TextView>(R.id.emptyLabel).hide()
        if (searchQuery.isNotEmpty()) {
            searchAdapter?.filter?.filter(searchQuery)

            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
        }
        else {
          setDataList()
        }

    }
}
