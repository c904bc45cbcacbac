/*
 * Shows media gallery items in a list that switches between a default view and search results.
 * With no query, it fills dataList from recently accessed media, falls back to the cached main
 * gallery items, and shows the recent header only when recent items exist. doFilter applies the
 * adapter's filter to non-empty queries, and setServerData merges server search results with the
 * list currently shown. buildList reuses the MediaSearchAdapter while it is still attached to the
 * list, and otherwise creates and attaches a new one. handleUI handles two response codes itself
 * and passes every other message to the hosting MediaGalleryListActivity.
 */
package com.ms.engage.ui.mediagallery.search

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.ui.MediaGalleryListActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class MediaGallerySearchFragment : Fragment() {

    var searchAdapter: MediaSearchAdapter? = null
    var dataList = arrayListOf<MediaGalleryItem>()

    companion object
    {
        const val TAG:String = "MediaGallerySearchFragment"
        // getInstance returns this same object to every caller.
        private val instance: MediaGallerySearchFragment = MediaGallerySearchFragment()
        @JvmStatic
        fun getInstance(): MediaGallerySearchFragment {
            return this.instance
        }
    }


    /**
     * The cast throws if the fragment is hosted by any other activity type.
     */
    private val parentActivity: MediaGalleryListActivity
        get() = activity as MediaGalleryListActivity


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)

    }

    private fun buildList() {
        // A new adapter is built when none exists yet or when the list's adapter is not this one,
        // such as after the view has been recreated.
        if (searchAdapter == null || requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter !== searchAdapter)
        {
            // requireArguments throws if the fragment was given no arguments bundle.
            searchAdapter = MediaSearchAdapter(requireContext(), parentActivity,dataList,requireArguments().getString("projectId"))

            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).setAdapter(searchAdapter)
        }
        else
        {
            searchAdapter?.dataList = dataList
            searchAdapter?.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // The default list is reloaded only when the search box is empty, so an active query's
        // results survive a pause and resume.
        if (parentActivity.headerBar != null)
        {
            val text = parentActivity.headerBar.searchQuery()
            if (text.isEmpty())
            {
                setDataList()
            }
        }
    }

    private fun setDataList() {

        var isRecentDataListEmpty = false
        dataList.clear()

        // recent activated
        dataList.addAll(RecentCache.getRecentlyAccessedMedia())

        // For example, 3 recent items show those 3 with the header. No recent items and 5 cached
        // items show the 5 without the header. If both are empty, the list is empty and the empty
        // view appears.
        if (dataList.isEmpty())
        {
            isRecentDataListEmpty = true
            dataList.addAll(Cache.mainMediaGalleryItems)

        }
        buildList()

        if (dataList.isNotEmpty())
        {
            requireView().findViewById<LinearLayout>(R.id.recentView).show()
        }
        else
        {
            requireView().findViewById<LinearLayout>(R.id.recentView).hide()
        }

       // This repeats the hide from the check above for the fallback case, so the header stays
       // hidden when the items did not come from the recent cache.
       if (isRecentDataListEmpty)
       {
           requireView().findViewById<LinearLayout>(R.id.recentView).hide()
       }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is turned off for this screen.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        UiUtility.setRecyclerDecoration(requireView().findViewById(R.id.media_gallery_list), R.id.offline_empty_list_layout, requireActivity(), null)
        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).setEmptyView(requireView().findViewById(R.id.offline_empty_list_layout))
    }



    fun changerSearchHint() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_searching)
    }

    fun doFilter(query: String) {
        // The label is hidden while filtering and shown again only by setServerData.
        requireView().findViewById<TextView>(R.id.emptyLabel).hide()
        if (query.isNotEmpty()) {
            searchAdapter?.filter?.filter(query)
            requireView().findViewById<LinearLayout>(R.id.recentView).hide()
        }else
        {
            requireView().findViewById<LinearLayout>(R.id.recentView).show()
            setDataList()
        }
    }


    fun handleUI(message: Message) {
        // Codes 368 and 563 return early even when arg1 does not match, so those messages never
        // reach the activity. All other messages fall through to it.
        when (message.what) {
            1 -> {
                // The progress dialog is dismissed for every message with what == 1, before the
                // codes are checked.
                ProgressDialogHandler.dismiss(activity, "-1")
                when (message.arg2) {
                    368 -> {
                        if (message.arg1 == 3) {
                            searchAdapter?.removeAndNotify()
                            // Resetting currPosition clears the adapter's record of the item the
                            // action applied to.
                            searchAdapter?.currPosition = -1
                        }
                        return
                    }
                    563 -> {
                        if (message.arg1 == 4) {
                            searchAdapter?.notifyDataSetChanged()
                            searchAdapter?.currPosition = -1
                        }
                        return
                    }
                }
            }

        }
        parentActivity.superHandleUI(message)
    }

    fun setServerData(query: String) {
        // Keeps the current results when the server returned nothing and something is already
        // shown. This needs buildList to have run first, because !! throws on a null adapter.
        if (Cache.searchMediaGalleryItems.isEmpty() && searchAdapter?.dataList!!.isNotEmpty()) return
        dataList.clear()
        // dataList is cleared first, so the result holds only what union returns from the server
        // items and the adapter's list.
        dataList.addAll(KUtility.union(Cache.searchMediaGalleryItems, searchAdapter?.dataList))
        // The empty-view hint is filled in with the query, so it reads correctly if the merged
        // list turns out to be empty.
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = String.format(getString(R.string.str_media_server_search_hint), query)

        buildList()
        requireView().findViewById<TextView>(R.id.emptyLabel).show()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()

    }
}
