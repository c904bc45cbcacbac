/*
 * Shared base for the course list screens: it inflates one layout, wires swipe refresh and an
 * empty view to the list, and leaves loading to subclasses through sendRequest, setListData and
 * loadMoreData. onActivityCreated reads the category and runs the first setListData, and onResume
 * reloads from the cache unless a request is flagged. Subclasses fill listData and call buildList
 * to display it. isRequestSend suppresses the reload on resume, while isGotZero hides the
 * load-more footer and is cleared by a pull to refresh.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.learns.SearchCourseFragment
import com.ms.engage.ui.learns.adapters.CourseCatalogAdapter
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

abstract class BaseCourseCatalogFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    var isRequestSend = false
    var isGotZero = false
    var categoryId: String? = null
    var courseCategoryModel: CourseCategoryModel? = null
    var courseCatalogAdapter: CourseCatalogAdapter? = null
    var listData = ArrayList<LearnModel>()
    protected var parentActivity: LMSActivity? = null

    abstract fun loadMoreData()

    abstract fun setListData(fromReq: Boolean = false)

    /**
     * Creates the adapter on the first call and attaches it to the list. Later calls only push
     * listData into the existing adapter, so sectionKey matters only on the first call.
     */
    fun buildList(sectionKey: String) {
        if (courseCatalogAdapter == null) {
            courseCatalogAdapter = CourseCatalogAdapter(sectionKey, listData, requireContext(), this, activity as? LMSActivity)
            courseCatalogAdapter!!.fromCategory = !categoryId.isNullOrEmpty()
            // On the first build a list under 500 items hides the footer, for example 120 items.
            // At 500 or more the adapter's own footer setting is kept.
            if (listData.size < 500)
                courseCatalogAdapter!!.isFooter = false
            courseCatalogAdapter!!.isShareFragment = this is SearchCourseFragment
            requireView().findViewById<EmptyRecyclerView>(R.id.learnList).adapter = courseCatalogAdapter
        } else {
            // An empty list never gets a footer; otherwise the footer shows only while isGotZero
            // is false.
            if (listData.isEmpty())
                courseCatalogAdapter!!.isFooter = false
            else
                courseCatalogAdapter!!.isFooter = !isGotZero
            courseCatalogAdapter!!.setListData(listData)
        }
    }

    open fun callOnResume() {
        // findViewById returns null when the layout lacks the filter field, so the text is cleared
        // only when the field exists.
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) != null) {
            requireView().findViewById<EditText>(R.id.filter_edit_text).text.clear()
        }
        // Skipped while a request is flagged as sent, so resuming does not rebuild from the cache
        // in the middle of a request.
        if (!isRequestSend) {
            setListData()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        categoryId = arguments?.getString("categoryId")
        courseCategoryModel = Cache.courseCategoriesMaster[categoryId]

        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView), requireContext())
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener(this)
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        // Search screens prompt for typing with the singular course label in lower case. Other
        // screens state that nothing is available under the plural label.
        val textMessage = if (this is SearchCourseFragment) {
            String.format(getString(R.string.type_to_search), ConfigurationCache.lmsCourseLabelSingular.lowercase())
        } else {
            String.format(getString(R.string.str_format_no_available), ConfigurationCache.lmsCourseLabelPlural)
        }
        requireView().findViewById<TextView>(R.id.emptyText).text = textMessage
        // The first load runs only after the layout manager and empty view are set, so buildList
        // finds the list ready.
        setListData()
        //hide the search box in search view, and in the catalog when the category view is off
        if (this is SearchCourseFragment || !ConfigurationCache.canShowLMSCategoryView && this is CourseCatalogFragment)
            requireView().findViewById<View>(R.id.search_box_layout).hide()
    }

    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
        // Clearing isGotZero lets the footer show again on the next buildList, and then the
        // subclass fetches fresh data.
        isGotZero = false
        sendRequest()
    }

    abstract fun sendRequest()

    override fun onResume() {
        super.onResume()
        callOnResume()
    }

    override fun onLoadMore() {
        loadMoreData()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.base_course_catalog_fragment, container, false)
    }
}
