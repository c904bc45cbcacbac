/*
 * Shows company subpages inside CompanyInfoActivity: the cached root subpages when the header
 * search query is empty, and locally filtered or server-paged search results otherwise. doFilter
 * filters through the adapter, onLoadMore asks RequestUtility for the next page of 50, and
 * setServerData appends the response and clears isReq so another page can be requested. buildList
 * creates the adapter on first use and later passes it the refreshed dataList and decides whether
 * the loading footer shows. dataList is cleared and refilled in place rather than replaced.
 */
package com.ms.engage.ui.company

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
import com.ms.engage.R
import com.ms.engage.model.CompanyInfoModel
import com.ms.engage.ui.CompanyInfoActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

class CompanyPageSearchFragment : Fragment(), OnLoadMoreListener {
    companion object {
        const val TAG = "CompanyPageSearchFragment"
        @JvmStatic
        val instance: CompanyPageSearchFragment = CompanyPageSearchFragment()
    }

    var searchAdapter: CompanySearchAdapter? = null
    /**
     * Blocks overlapping page requests: set in onLoadMore and cleared only when setServerData
     * receives a page.
     */
    var isReq = false
    var dataList = ArrayList<CompanyInfoModel>()

    private val parentActivity: CompanyInfoActivity
        get() = activity as CompanyInfoActivity

    private fun buildList() {
        // The first call attaches a new adapter with no footer, so the first build never shows
        // one.
        if (searchAdapter == null) {
            searchAdapter = CompanySearchAdapter(requireContext(), parentActivity, dataList, this)
            requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list).adapter = searchAdapter
            searchAdapter?.isFooter = false
        } else {
            searchAdapter?.setData(dataList)
            // The footer shows only when at least one full page is loaded and a query is active,
            // e.g. 50 results for a query show it, 49 do not.
            searchAdapter?.isFooter = dataList.size >= 50 && parentActivity.headerBar.searchQuery().isNotEmpty()
            searchAdapter?.notifyDataSetChanged()
        }
    }

    private fun setDataList() {
        dataList.clear()
        dataList.addAll(Cache.rootCompanyInfo.subpages)
        buildList()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }

    fun changerSearchHint() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_searching)
    }

    fun doFilter(searchQuery: String) {
        requireView().findViewById<TextView>(R.id.emptyLabel).hide()
        if (searchQuery.isNotEmpty()) {
            searchAdapter?.filter?.filter(searchQuery)
        } else {
            setDataList()
        }
    }

    /**
     * A message with what equal to 1 only dismisses the progress dialog; every other message is
     * handled by the activity.
     */
    fun handleUI(message: Message) {
        if (message.what == 1) {
            ProgressDialogHandler.dismiss(activity, "-1")
        } else {
            parentActivity.superHandleUI(message)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onLoadMore() {
        if (isReq.not()) {
            isReq = true
            // The page number comes from the items already loaded at 50 per page, e.g. 100 items
            // request page 3.
            val pageNo = dataList.size / 50 + 1
            RequestUtility.searchCompanyPages(parentActivity, pageNo, parentActivity.headerBar.searchQuery())
        }
    }

    override fun onResume() {
        super.onResume()
        // The cached list is reloaded only when no query is active, so search results are kept
        // across a resume.
        if (parentActivity.headerBar.searchQuery().isEmpty()) {
            setDataList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is turned off for this list.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list),
                R.id.offline_empty_list_layout, requireActivity(), null)

        requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
                .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))

        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = java.lang.String.format(getString(R.string.str_format_no_available), getString(R.string.str_pages))
    }

    fun setServerData(list: ArrayList<CompanyInfoModel>, text: String, page: Int) {
        isReq = false
        // Page 1 replaces the list; later pages are appended.
        if (page == 1) {
            dataList.clear()
        }
        dataList.addAll(list)
        buildList()
        // A page shorter than 50 marks the end of results, so this overrides any footer buildList
        // just enabled.
        if (list.size < 50) {
            searchAdapter?.isFooter = false
        }
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = java.lang.String.format(getString(R.string.str_media_server_search_hint), text)
        requireView().findViewById<TextView>(R.id.emptyLabel).show()
        requireView().findViewById<LinearLayout>(R.id.recentView).hide()
    }
}
