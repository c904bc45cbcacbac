/*
 * Shows the options of one media filter as a checkable list and keeps the ids the user has picked
 * in selectedCategoryList. onViewCreated reads filterId, filterName and projectId from the
 * arguments. When projectId is set, the saved selection comes from the host activity's temporary
 * map and the options from Cache.teamFilterCategoryModelArrayList; otherwise they come from
 * Cache.selectedFilterHashMap and Cache.filterCategoryModelArrayList. Taps in the list update the
 * selection through categoryItemClick, and setSelectedFilterCache writes it back to the same map
 * it was read from.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class MediaOtherCategoriesFragment : Fragment() {

    var mediaOtherCategoriesAdapter: MediaOtherCategoriesAdapter? = null

    var filterId: String? = null
    var filterName: String? = null
    var projectId: String? = null
    var listData: ArrayList<MediaCategoryModel> = ArrayList()
    var selectedCategoryList: ArrayList<String> = ArrayList()

    /**
     * The cast throws if the fragment is detached or hosted by any other activity, so the
     * team-filter paths work only under MediaFilterActivity.
     */
    private fun getParentActivity(): MediaFilterActivity {
        return activity as MediaFilterActivity
    }

    /**
     * Creates the adapter only on the first call and reuses it after that. A later call reattaches
     * it only when the list view holds a different adapter, as a newly created view does, and then
     * asks it to redraw.
     */
    fun buildList() {
        if (mediaOtherCategoriesAdapter == null) {
            val listener = object : OnMediaItemClickListener {
                override fun mediaItemClick(position: Int, model: MediaCategoryModel, isChecked: Boolean) {
                    categoryItemClick(model, isChecked)
                }
            }
            // context!! throws if the fragment is not attached.
            mediaOtherCategoriesAdapter = MediaOtherCategoriesAdapter(context!!, listData, selectedCategoryList, listener)
            requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).setAdapter(mediaOtherCategoriesAdapter)

        } else {
            val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList)
            if (recyclerView.adapter !== mediaOtherCategoriesAdapter)
                recyclerView.setAdapter(mediaOtherCategoriesAdapter)
            mediaOtherCategoriesAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * isChecked true removes the category id and false adds it. The contains checks keep the list
     * free of duplicates, so repeating a tap with the same flag changes nothing.
     */
    fun categoryItemClick(model: MediaCategoryModel, isChecked: Boolean) {
        if (isChecked) {
            if (selectedCategoryList.contains(model.categoryId))
                selectedCategoryList.remove(model.categoryId)
        } else {
            if (!selectedCategoryList.contains(model.categoryId))
                selectedCategoryList.add(model.categoryId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.base_media_category_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        filterId = requireArguments().getString("filterId")
        filterName = requireArguments().getString("filterName")
        projectId = requireArguments().getString("projectId")

        val list: ArrayList<String>?
        val model: FilterCategoryModel?
        if (projectId != null) {
            // With a projectId the saved selection comes from the host activity's temporary map,
            // not from the shared Cache.
            list = getParentActivity().getTempTeamFilterSelectedHashmap().get(filterId)
            model = Cache.teamFilterCategoryModelArrayList.firstOrNull { it.filterId == filterId }
        } else {
            list = Cache.selectedFilterHashMap.get(filterId)
            model = Cache.filterCategoryModelArrayList.firstOrNull { it.filterId == filterId }
        }

        // setSelectedFilterCache stores this very list object in the map, so the map can hand it
        // back here. Clearing it would then empty the source before addAll ran, so the reference
        // check skips the copy in that case.
        if (list !== selectedCategoryList) {
            selectedCategoryList.clear()
            list?.let {
                selectedCategoryList.addAll(list)
            }
        }

        // Options are reloaded each time the view is created. If no category model matches
        // filterId, or the match has no optionList, listData stays empty and the empty view shows.
        listData.clear()
        model?.let { model->
            model.optionList?.let {
                for (value : MediaCategoryModel in it)
                    listData.add(value)
            }
        }
        // These steps run once per created view, so each list gets one layout manager and one
        // divider decoration.
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).setLayoutManager(LinearLayoutManager(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_format_no_available), filterName)
        setListData(true)
    }

    /**
     * Does nothing without a view. Otherwise it builds the list when there are items, and fromReq
     * true forces a build even when the list is empty, so the empty view appears.
     */
    fun setListData(fromReq: Boolean) {
        if (view != null) {
            if (!listData.isEmpty() || fromReq) {
                buildList()
            }
        }
    }

    /**
     * Saves the selection under filterId. A non-empty list is stored as this same list object, and
     * an empty one removes the entry, so a missing key means nothing is selected. In the team
     * branch, filterId!! throws when the argument was missing.
     */
    fun setSelectedFilterCache() {
        if (projectId != null) {
            if (selectedCategoryList.size > 0) {
                for (value in selectedCategoryList) {
                    getParentActivity().getTempTeamFilterSelectedHashmap().put(filterId!!, selectedCategoryList)
                }
            } else {
                if (getParentActivity().getTempTeamFilterSelectedHashmap().containsKey(filterId)) {
                    getParentActivity().getTempTeamFilterSelectedHashmap().remove(filterId)
                }
            }
        } else {
            if (selectedCategoryList.size > 0) {
                for (value in selectedCategoryList) {
                    Cache.selectedFilterHashMap.put(filterId, selectedCategoryList)
                }
            } else {
                if (Cache.selectedFilterHashMap.containsKey(filterId)) {
                    Cache.selectedFilterHashMap.remove(filterId)
                }
            }
        }
    }

    companion object {

        const val TAG = "MediaOtherCategoriesFragment"

    }
}
