/*
 * Shows one media filter's categories as a flat, indented, checkable list and tracks which
 * category ids are selected. On activity creation it reads its arguments, seeds selectedIds from
 * the parent MediaFilterActivity's team map when projectId is set or from the global Cache map
 * otherwise, and flattens the filter's option tree into listData. buildList binds one
 * MediaCategoryAdapter to both lists, row clicks update selectedIds, and setSelectedFilterCache
 * writes the selection back to the map it came from.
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
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

class MediaCategoryFragment : Fragment(){
    private var adapter: MediaCategoryAdapter? = null
    /**
     * The adapter receives this same list object, so edits here are what it reads on its next
     * redraw.
     */
    private var selectedIds: ArrayList<String> = ArrayList()
    var listData: ArrayList<MediaCategoryModel> = ArrayList()
    var filterId: String? = null
    var projectId: String? = null
    var filterName: String? = null
    /**
     * The cast throws ClassCastException under any other host activity, so every use of the parent
     * maps requires MediaFilterActivity.
     */
    private fun getParentActivity(): MediaFilterActivity {
        return activity as MediaFilterActivity
    }
    /**
     * The adapter is built once and keeps references to listData and selectedIds, so later calls
     * only attach it to a recreated view or notify it to redraw from those same lists.
     */
    fun buildList()
    {
        if (adapter == null) {
            adapter = MediaCategoryAdapter(requireContext(), listData, selectedIds,
                object : OnMediaItemClickListener {
                    override fun mediaItemClick(position: Int, model: MediaCategoryModel, isChecked: Boolean) {
                        categoryItemClick(model,isChecked)
                    }
                })
            requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).adapter = adapter
        } else {
            val list = requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList)
            if (list.adapter !== adapter) list.adapter = adapter else adapter!!.notifyDataSetChanged()
        }
    }
    fun categoryItemClick(model: MediaCategoryModel, isChecked : Boolean)
    {
        if(isChecked) {
            if (selectedIds.contains(model.categoryId))
                selectedIds.remove(model.categoryId)
        }
        else
        {
            if(!selectedIds.contains(model.categoryId))
                selectedIds.add(model.categoryId)
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        filterId = requireArguments().getString("filterId")
        filterName = requireArguments().getString("filterName")
        projectId = requireArguments().getString("projectId")
        var filterOptionModel: ArrayList<String>? = null
        var filterCategoryModel  : FilterCategoryModel? = null
        // projectId picks the side: non-null uses the parent's team map and team category list,
        // null uses the global Cache ones, and setSelectedFilterCache writes back to that same
        // side.
        if(projectId != null) {
            filterOptionModel = getParentActivity().tempTeamFilterSelectedHashmap[filterId]
            // The first category with a matching filterId is used; with no match the model is null
            // and listData ends up empty.
            var temp = Cache.teamFilterCategoryModelArrayList.filter { it.filterId == filterId }
            filterCategoryModel = if(temp.isNotEmpty())
                temp[0]
            else
                null
        }
        else {
            filterOptionModel = Cache.selectedFilterHashMap[filterId]
            var temp = Cache.filterCategoryModelArrayList.filter { it.filterId == filterId }
            filterCategoryModel = if(temp.isNotEmpty())
                temp[0]
            else
                null
        }
        if (filterOptionModel != null) {
            // Only ids not already present are added, so rerunning this does not duplicate them,
            // e.g. selectedIds [a] plus stored [a, b] gives [a, b].
            selectedIds.addAll(filterOptionModel.filterNot { selectedIds.contains(it) })
        }
        // listData is rebuilt each time: top-level options get level 0 and their nested options go
        // to KUtility.addChild with level 1, so level carries the depth in a flat list.
        listData.clear()
        filterCategoryModel?.optionList?.let {
            for (categoryModel in it) {
                categoryModel.level = 0
                listData.add(categoryModel)
                KUtility.addChild(
                    listData,
                    categoryModel.optionList,
                    1
                )
            }
        }
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).setPadding(0, UiUtility.dpToPx(context,10F),0,0)

        requireView().findViewById<EmptyRecyclerView>(R.id.mediaCategoryList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_format_no_available),filterName)
        // Passing true builds the adapter even when listData is empty.
        setListData(true)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.base_media_category_fragment, container, false)
    }
    fun setListData(fromReq: Boolean) {
        // buildList calls requireView, which throws without a view, so calls before onCreateView
        // or after the view is gone stop here.
        if (view == null) return
        if (listData.isNotEmpty() || fromReq) {
            buildList()
        }
    }
    /**
     * Stores the fragment's own selectedIds object, not a copy, under filterId; an empty selection
     * removes the key instead of storing an empty list.
     */
    fun setSelectedFilterCache(){
        if(projectId!= null)
        {
            if(selectedIds.size > 0) {
                for (item in selectedIds)
                    getParentActivity().tempTeamFilterSelectedHashmap[filterId!!] = selectedIds
            }
            else{
                if(getParentActivity().tempTeamFilterSelectedHashmap.containsKey(filterId))
                    getParentActivity().tempTeamFilterSelectedHashmap.remove(filterId)
            }
        }
        else {
            if(selectedIds.size > 0) {
                for (item in selectedIds)
                    Cache.selectedFilterHashMap[filterId] = selectedIds
            }
            else{
                if(Cache.selectedFilterHashMap.containsKey(filterId))
                    Cache.selectedFilterHashMap.remove(filterId)
            }
        }
    }
    companion object {
        const val TAG = "MediaCategoryFragment"
    }
}
