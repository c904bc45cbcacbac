/*
 * Shows a selectable list of post categories taken from Cache.postCategoryModelArraylist inside a
 * MediaFilterActivity, asking the server for them when the cache is empty. onViewCreated reads the
 * arguments, seeds the local selection from Cache.selectedPostCategory and sets up the
 * RecyclerView, and onResume then fills the list through setListData. Adapter clicks update
 * selectedCategoryIds and the header action button. The selection reaches the shared cache only
 * when setSelectedCategoryCache is called.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

import java.util.ArrayList

class PostCategoriesFragment : Fragment() {
    /**
     * Flattened rows for the adapter, mutated in place so the adapter built once in buildList
     * keeps seeing the current rows.
     */
    var listData: ArrayList<MediaCategoryModel> = arrayListOf()
    private var categoryAdapter: MediaCategoryAdapter? = null
    /**
     * True while a category request is outstanding, which stops repeat requests; only
     * setListData(fromReq = true) clears it.
     */
    var isReqSend = false
    private var fromPostDetail = false
    /**
     * Working copy of the selection, kept apart from the cache until setSelectedCategoryCache
     * copies it back.
     */
    private val selectedCategoryIds = arrayListOf<String>()
    var filterName: String? = null
    var filterId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.post_category_fragment, container, false)

    override fun onResume() {
        super.onResume()
        setListData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        filterId = requireArguments().getString("filterId")
        filterName = requireArguments().getString("filterName")
        if (requireArguments().containsKey("fromPostDetail")) {
            fromPostDetail = requireArguments().getBoolean("fromPostDetail")
        }
        // Seeds the working selection from the cache; without it the action button would start
        // disabled even when categories are already chosen.
        Cache.selectedPostCategory?.let {
            selectedCategoryIds.addAll(it)
        }
        requireView().findViewById<EmptyRecyclerView>(R.id.categoryList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.categoryList)
                .setPadding(0, UiUtility.dpToPx(context, 10f), 0, 0)
        requireView().findViewById<EmptyRecyclerView>(R.id.categoryList)
            .setEmptyView(requireView().findViewById(R.id.emptyLayout))

        val emptyMessage = getString(R.string.str_format_no_available)
        // String.format turns a null filterName into the text "null".
        requireView().findViewById<TextView>(R.id.emptyText).text =
            String.format(emptyMessage, filterName)
    }

    /**
     * The unchecked cast throws unless the fragment is attached to a MediaFilterActivity, so every
     * caller needs an attached fragment.
     */
    private fun getParentActivity(): MediaFilterActivity {
        return activity as MediaFilterActivity
    }

    fun sendRequest() {
        // Skips the request when there is no view, since setListData could not show the result
        // anyway.
        if (view == null) return
        if (!isReqSend) {
                RequestUtility.getPostCategories(getParentActivity())
                isReqSend = true
            }
    }

    /**
     * Rebuilds listData from the cache. Each top-level model gets level 0 and its optionList is
     * passed to KUtility.addChild with depth 1. Passing fromReq = true marks a finished request,
     * so an empty result shows the empty view instead of firing another request.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) isReqSend = false
        if (view == null) return
        listData.clear()
        Cache.postCategoryModelArraylist?.let { list ->
            for (model in list) {
                model.level = 0
                listData.add(model)
                KUtility.addChild(listData, model.optionList, 1)
            }
        }

        // An empty cache on a normal call shows the spinner and requests once. After a request
        // (fromReq) the list is built even when empty, so there is no request loop.
        if (listData.isEmpty() && !fromReq) {
            requireView().findViewById<View>(R.id.progressBar).show()
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).hide()
            buildList()
        }

        updateActionButtonState()
    }

    /**
     * Outside post detail, the button is enabled only while at least one category is selected.
     * From post detail, or when the button is null, it goes through the null-safe enable path.
     */
    private fun updateActionButtonState() {
        if (getParentActivity().getHeaderBar().actionButton != null && !fromPostDetail) {
            getParentActivity().getHeaderBar().actionButton.isEnabled =
                selectedCategoryIds.isNotEmpty()
        } else {
            getParentActivity().getHeaderBar().actionButton?.isEnabled = true
        }
    }

    fun buildList() {
        // The adapter is created once around the same listData instance. Later rebuilds only
        // notify it, because the list object never changes.
        if (categoryAdapter == null) {
            categoryAdapter = MediaCategoryAdapter(
                requireContext(),
                listData,
                Cache.selectedPostCategory,
                object : OnMediaItemClickListener {

                    override fun mediaItemClick(
                        position: Int,
                        model: MediaCategoryModel,
                        isChecked: Boolean
                    ) {
                        categoryItemClick(model, isChecked)
                        updateActionButtonState()
                    }
                })
            requireView().findViewById<EmptyRecyclerView>(R.id.categoryList).adapter =
                categoryAdapter
        } else {
            categoryAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The contains checks keep selectedCategoryIds free of duplicates and make repeated clicks
     * with the same state harmless.
     */
    fun categoryItemClick(model: MediaCategoryModel, isChecked: Boolean) {
        if (isChecked) {
            if (selectedCategoryIds.contains(model.categoryId)) {
                selectedCategoryIds.remove(model.categoryId)
            }
        } else if (!selectedCategoryIds.contains(model.categoryId)) {
            selectedCategoryIds.add(model.categoryId)
        }
    }

    /**
     * Replaces the shared selection with the local one. Clearing first drops ids that were
     * deselected here.
     */
    fun setSelectedCategoryCache() {
        Cache.selectedPostCategory.clear()
        Cache.selectedPostCategory.addAll(selectedCategoryIds)
    }

    companion object {
        const val TAG = "PostCategoriesFragment"
    }
}
