/*
 * Shows type-ahead search results in a list, driven by the view model's UI state. initUI sets up
 * the list and subscribes to the state flow, then runs the first search using the "query" and
 * "key" arguments. updateSearch reruns the search with new text under the same key. Each Success
 * or Error refills the shared dataList in place, and buildList then creates the adapter once or
 * refreshes it before returning focus to the host's edit field. The host activity must be an
 * MASearchView, since several calls cast to it.
 */
package com.ms.engage.ui.search

import android.util.Log
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.CustomClearEditText
import com.ms.engage.widget.MAToast
import kotlinx.android.synthetic.main.ma_search_type_head_list.view.*
import kotlinx.coroutines.flow.collect

class SearchTypeHeadListFragment : BaseFragment() {
    val viewModel: TypeAHeadSearchViewModel by lazy {
        ViewModelProvider(this)[TypeAHeadSearchViewModel::class.java]
    }
    /**
     * This is the same list instance the adapter receives, so it is cleared and refilled rather
     * than reassigned, and notifyDataSetChanged then shows the new contents.
     */
    var dataList: ArrayList<TypeAhead> = arrayListOf()
    var maSearchListAdapter: TypeHeadSearchAdapter? = null


    override fun initUI() {
        requireView().listView.layoutManager = LinearLayoutManager(requireContext())

        val progressBar = requireView().findViewById<ProgressBar>(R.id.searchProgressBar)
        MAThemeUtil.setProgressBarColor(progressBar)

        // Collection pauses while the lifecycle is below STARTED, so states are only applied to
        // the view while the fragment is started.
        lifecycleScope.launchWhenStarted {
            viewModel.uiState.collect {
                when (it) {
                    is SearchListState.Progress -> {
                        requireView().listView.hide()
                        requireView().progressBar.show()
                    }
                    is SearchListState.Success -> {
                        requireView().listView.show()
                        requireView().progressBar.hide()

                        dataList.clear()
                        dataList.addAll(it.list)
                        buildList()
                    }
                    is SearchListState.Error -> {
                        var errorMsg = it.e
                        if (errorMsg.isEmpty()) {
                            errorMsg = getString(R.string.EXP_MALFORMED_URL)
                        }
                        MAToast.makeText(requireContext(), errorMsg, 0)
                        requireView().progressBar.hide()
                        // An error also empties the list, so no earlier results stay on screen
                        // beneath the toast.
                        dataList.clear()
                        buildList()
                    }
                    else -> {}
                }
            }
        }

        // The progress bar is shown directly so it appears before the collector sees any Progress
        // state.
        requireView().progressBar.show()
        viewModel.searchTypeAhead(
            requireArguments().getString(QUERY, ""),
            requireArguments().getString("key", "")
        )
        (activity as MASearchView).findViewById<CustomClearEditText>(R.id.editQuery)
            .requestFocus()
    }

    fun updateSearch(text: String) {
        Log.d(TAG, "updateSearch: $text ")
        viewModel.searchTypeAhead(
            text,
            requireArguments().getString("key", "")
        )
    }


    private fun buildList() {
        if (maSearchListAdapter == null) {
            maSearchListAdapter = TypeHeadSearchAdapter(
                dataList,
                if ((activity as MASearchView).forModuleSearch) {
                    if ((activity as MASearchView).forTeamSearch) {
                        getString(R.string.str_full_content_search_team)
                    } else {
                        getString(R.string.str_full_module_search).format(
                            (activity as MASearchView).moduleName
                        )
                    }
                } else "",
                Utility.getPhotoShape(requireContext()),
                TypeAheadClickHandler(this@SearchTypeHeadListFragment),
                AttachWebSearchAction(this@SearchTypeHeadListFragment)
            )
            requireView().listView.adapter = maSearchListAdapter
        } else {
            // The list view may hold a different adapter than the one cached here, so the cached
            // adapter is attached again before notifying it.
            if (requireView().listView.adapter !== maSearchListAdapter) {
                requireView().listView.adapter = maSearchListAdapter
            }
            maSearchListAdapter!!.notifyDataSetChanged()
        }
        (activity as MASearchView).focusEditView()
    }

    override fun getLayoutId(): Int {
        return R.layout.ma_search_type_head_list
    }

    companion object {
        const val TAG = "SearchTypeHeadList"
        const val QUERY = "query"
    }
}
