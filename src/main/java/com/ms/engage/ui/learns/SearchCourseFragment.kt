/*
 * Reuses the base course-catalog list as a search screen: its own request, pull-to-refresh and
 * resume hook are disabled. Results arrive through setSearchResult, and loadMoreData asks for
 * further pages of 500 using the toolbar's current query.
 */
package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.fragments.BaseCourseCatalogFragment
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility

class SearchCourseFragment : BaseCourseCatalogFragment() {

    override fun sendRequest(){}
    /**
     * Sets parentActivity, which loadMoreData needs, and throws if the host is not an LMSActivity.
     * It then rebuilds listData through buildList("") and hides the progress bar.
     */
    override fun setListData(fromReq:Boolean) {
        parentActivity = activity as LMSActivity
        listData.clear()
        buildList("")
        val pbar = requireView().findViewById<View>(R.id.progressBar)
        pbar.hide()
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)
        swipeRefreshLayout.isEnabled = false
    }

    override fun callOnResume() {}

    /**
     * Always resets the hint to the lowercased singular course label and hides emptyLabel. Only
     * empty text refills the adapter from listData and reapplies an empty filter; non-empty text
     * changes nothing else here.
     */
    fun filterSearch(text: String) {
        var emptyTxt = requireView().findViewById<TextView>(R.id.emptyText)
        val hintFormat = getString(R.string.type_to_search)
        val courseLabel = ConfigurationCache.lmsCourseLabelSingular.lowercase()
        emptyTxt.text = String.format(hintFormat, courseLabel)
        emptyTxt = requireView().findViewById(R.id.emptyLabel)
        emptyTxt.hide()
        if (text.isEmpty()) {
            courseCatalogAdapter?.datalist?.clear()
            courseCatalogAdapter?.datalist?.addAll(listData)
            courseCatalogAdapter?.getFilter()?.filter(text)
        }
    }

    fun setServerSearchingHint() {
        val emptyTxt = requireView().findViewById<TextView>(R.id.emptyText)
        emptyTxt.text = getString(R.string.str_searching)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSearchResult(text: String, list: java.util.ArrayList<LearnModel>, gotZero: String) {
        // "1" marks a fresh search, so earlier results are dropped; otherwise the page is
        // appended. The adapter receives a copy of this page only.
        if(gotZero == "1")
            this.listData.clear()
        this.listData.addAll(list)
        courseCatalogAdapter?.datalist = ArrayList(list)
        // A page shorter than 500 means no more pages: 320 items gives true, and exactly 500 gives
        // false.
        this.isGotZero = list.size < 500
        val emptyTxt = requireView().findViewById<TextView>(R.id.emptyText)
        emptyTxt.text = String.format(getString(R.string.str_media_server_search_hint), text)
        val emptyLabel = requireView().findViewById<TextView>(R.id.emptyLabel)
        emptyLabel.show()
        courseCatalogAdapter?.notifyDataSetChanged()
    }

    override fun loadMoreData() {
        // The next page comes from the number already loaded: 1000 items gives 1000/500+1 = 3, and
        // 750 gives 2.
        val page = (listData.size / 500) + 1
        RequestUtility.searchCourses(parentActivity, parentActivity!!.headerBar.searchQuery(), page)
    }

    companion object {
        const val TAG = "SearchCourseFragment"
    }
}
