/*
 * Lists vault items and runs vault searches in one shared fragment. With an empty query it shows
 * every item from Cache.vaultFolderData, sorted by name. A non-empty query first filters the shown
 * items through the adapter. Server results arrive through setServerData, and scrolling to the end
 * asks for the next page through onLoadMore. isReq lets only one page request run at a time:
 * onLoadMore sets it and setServerData clears it.
 */
package com.ms.engage.ui.vault.search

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
import com.ms.engage.model.VaultModel
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.vault.VaultActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

class SearchVaultFragment : Fragment(), OnLoadMoreListener {
    var dataList: ArrayList<VaultModel> = ArrayList()
    var searchAdapter: SearchVaultAdapter? = null
    var isReq = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pull-to-refresh stays off because this list is filled by search and cache loads only.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false

        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list),
            R.id.offline_empty_list_layout,
            requireActivity(),
            null
        )


        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
            .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.str_format_no_available), ConfigurationCache.VaultLabel)
        // Placeholder shown until a search runs, naming the vault label in lower case.
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.type_to_search), ConfigurationCache.VaultLabel.lowercase(Locale.getDefault()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment object across configuration changes, so dataList and the adapter
        // survive rotation.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    /**
     * The page number comes from the number of items held. For example, 120 items gives 120 / 50 +
     * 1 = 3. While isReq is true, further calls do nothing.
     */
    override fun onLoadMore() {
        if (!isReq) {
            isReq = true
            // Server pages hold 50 items each
            val pageNo = (dataList.size / 50) + 1
            RequestUtility.searchCompanyPages(parentActivity, pageNo, parentActivity.headerBar.searchQuery())
        }
    }

    override fun onResume() {
        super.onResume()
        // With a query present, the current search results are kept rather than replaced by the
        // cached list.
        if (parentActivity.headerBar.searchQuery().isEmpty()) {
            setDataList()
        }
    }

    /**
     * Shows a searching notice in the empty view while a server search is pending.
     */
    fun changerSearchHint() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            getString(R.string.str_searching)
    }

    /**
     * Page 1 replaces the list and later pages append to it. A page with fewer than 50 items turns
     * the footer off, so no more pages are offered. For example, page 1 with 50 items keeps the
     * footer, and page 2 with 30 items removes it.
     */
    fun setServerData(list: ArrayList<VaultModel>, text: String, page: Int) {
        isReq = false
        if (page == 1) {
            dataList.clear()
        }

        dataList.addAll(list)
        buildList()
        if (list.size < 50) {
            searchAdapter?.isFooter = false
        }
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(getString(R.string.str_media_server_search_hint), text)
        // Once server results are in, the empty label shows and the recent section stays hidden.
        requireView().findViewById<TextView>(R.id.emptyLabel).show()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }

    /**
     * Flattens every cached folder list into one list and orders it by name. A null item would
     * throw at the !!.
     */
    fun setDataList() {
        dataList.clear()

        for (tempL in Cache.vaultFolderData.values) {
            dataList.addAll(tempL)
        }
        dataList.sortWith(compareBy { item -> (item!!.name) })
        buildList()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }

    /**
     * what == 1 only closes the progress dialog. Every other message goes to the host activity.
     */
    fun handleUI(message: Message) {
        if (message.what == 1)
            ProgressDialogHandler.dismiss(getActivity(), "-1")
        else
            parentActivity.handleUI(message)
    }

    private fun buildList() {
        // The first call for each list view binds a new adapter to dataList with no footer. Later calls show the footer
        // only for a search holding at least 50 items.
        val listView = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
        if (searchAdapter == null || listView.adapter !== searchAdapter) {
            searchAdapter = SearchVaultAdapter(requireContext(), parentActivity, dataList, this)
            listView.adapter = searchAdapter
            searchAdapter?.isFooter = false
        } else {
            searchAdapter!!.setData(dataList)
            searchAdapter!!.isFooter = dataList.size >= 50 && parentActivity.headerBar.searchQuery().isNotEmpty()
            searchAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * A non-empty query filters whatever the adapter holds, and does nothing if no adapter has
     * been built yet. An empty query reloads the full cached list.
     */
    fun doFilter(searchQuery: String) {
        requireView().findViewById<TextView>(R.id.emptyLabel).hide()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_no_data_available)
        if (searchQuery.isNotEmpty())
            searchAdapter?.getFilter()?.filter(searchQuery)
        else
            setDataList()
    }

    /**
     * Throws if the fragment is detached or hosted by an activity other than VaultActivity.
     */
    private val parentActivity: VaultActivity
        get() = getActivity() as VaultActivity

    companion object {
        const val TAG: String = "SearchVaultFragment"

        @JvmStatic
        val instance: SearchVaultFragment = SearchVaultFragment()
    }
}
