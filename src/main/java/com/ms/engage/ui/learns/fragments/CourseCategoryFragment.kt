/*
 * Shows course categories as one flat list built from the "recommended_categories" and
 * "all_categories" entries of Cache.courseCategoriesHashMap. Header rows get id "-2", and a
 * trailing uncategorized row with id "-1" is added when isServerVersion14_4 is false.
 * onActivityCreated wires the swipe refresh, decoration, empty view and server flag before
 * onResume calls setListData, which renders the cache and then refreshes it through sendRequest.
 * requestSent keeps one category request pending at a time and is cleared when setListData is
 * called with fromReq true.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.learns.adapters.CourseCategoryAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

import ms.imfusion.comm.ICacheModifiedListener

class CourseCategoryFragment : Fragment() {

    /**
     * Set by sendRequest and cleared only by setListData(true).
     */
    private var requestSent: Boolean = false
    private var isServerVersion14_4: Boolean = false
    private var adapter: CourseCategoryAdapter? = null
    var listData : ArrayList<CourseCategoryModel> = ArrayList()

    /**
     * A new adapter is made whenever the list view has none, as after its view is re-inflated.
     * Otherwise the existing adapter is told that listData changed.
     */
    fun buildList() {
        if (adapter == null || requireView().findViewById<EmptyRecyclerView>(R.id.categoryList).adapter == null) {
            adapter = CourseCategoryAdapter(requireContext(), listData, activity as LMSActivity)
            requireView().findViewById<EmptyRecyclerView>(R.id.categoryList).adapter = adapter
        } else {
            adapter!!.notifyDataSetChanged()
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView), requireContext())
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener(FragmentRefreshListener(this, 0))
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.categoryList), -1, activity, requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)!!)
        requireView().findViewById<EmptyRecyclerView>(R.id.categoryList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        //Themeing
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progress))
        // Reading the flag here sets it before the first setListData call from onResume, where it
        // decides the header count and whether the uncategorized row is added.
        isServerVersion14_4 = Utility.isServerVersion14_4(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
             return inflater.inflate(R.layout.course_category_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        setListData()
    }

    fun sendRequest() {
        // Returning early keeps repeated onResume calls from sending a second request while one is
        // pending.
        if (requestSent) return
        RequestUtility.getCourseCategories(activity as ICacheModifiedListener)
        requestSent = true
    }

    companion object {
        const val TAG = "CourseCategoryFragment"
    }

    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            requestSent = false
        }
        if (view == null)
            return
        listData.clear()
        val recommendedCategories = Cache.courseCategoriesHashMap.get("recommended_categories")
        // The recommended block is a header row with an empty course list that carries the count,
        // followed by the categories themselves.
        if (recommendedCategories != null && recommendedCategories.isNotEmpty()) {
            val lable = String.format(getString(R.string.str_recommended_categories), recommendedCategories.size.toString())
            val list: ArrayList<LearnModel> = ArrayList()
            listData.add(CourseCategoryModel("-2", lable, "", "", list))
            listData.addAll(recommendedCategories)
        }
        val allCategories = Cache.courseCategoriesHashMap.get("all_categories")
        if (allCategories != null && allCategories.isNotEmpty()) {
            // When isServerVersion14_4 is false, the count includes the uncategorized row added
            // below. For example, 5 categories show 6 in the header, followed by 5 rows and the
            // uncategorized row. When the flag is true, the header shows 5 and no extra row
            // follows.
            val model = if (!isServerVersion14_4) {
                val lable = String.format(getString(R.string.str_all_categories), (allCategories.size + 1).toString())
                val list: ArrayList<LearnModel> = ArrayList()
                CourseCategoryModel("-2", lable, "", "", list)
            } else {
                val lable = String.format(getString(R.string.str_all_categories), (allCategories.size).toString())
                val list: ArrayList<LearnModel> = ArrayList()
                CourseCategoryModel("-2", lable, "", "", list)
            }

            listData.add(model)

            listData.addAll(allCategories)
            if (!isServerVersion14_4) {
                val label = getString(R.string.str_uncategorized)
                val list: ArrayList<LearnModel> = ArrayList()
                listData.add(CourseCategoryModel("-1", label, "", "", list))
            }

        }
        // The spinner appears only when both cache keys are absent, not merely empty, and the call
        // then falls through to sendRequest. A reply with no data renders the empty view instead.
        if (recommendedCategories == null && allCategories == null && !fromReq) {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            buildList()
            // With data already cached, a refresh is still fetched in the background. This is
            // skipped for a reply, while the catalog is parsing, when opened from a post
            // notification, or when offline.
            if (fromReq || Cache.isCatlogParse || Cache.isFromPostNotification || !Utility.isNetworkAvailable(context))
                return
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
        }
        sendRequest()
    }


}
