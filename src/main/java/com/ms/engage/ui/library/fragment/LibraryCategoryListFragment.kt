/*
 * Lists the categories of the library selected in LibraryActivity. On each resume it copies
 * selectModel.categoryList into dataList and attaches the adapter. The layout is a grid (2
 * columns, 3 in landscape) or a linear list, depending on the library's viewMode. Pull-to-refresh
 * sends a library details request with the host activity as cache listener, and tapping a row
 * passes its category model back to the activity. A single fragment object is kept in the
 * companion for the whole process and reused.
 */
package com.ms.engage.ui.library.fragment

import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.ViewIds
import com.ms.engage.model.LibraryCategoryModel
import com.ms.engage.ui.library.fragment.adapter.LibraryCategoryAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import ms.imfusion.comm.ICacheModifiedListener

class LibraryCategoryListFragment : BaseLibraryFragment(), View.OnClickListener {

    private var categoryAdapter: LibraryCategoryAdapter? = null
    var dataList = ArrayList<LibraryCategoryModel>()

    override fun updateEmptyView(tvEmptyList: TextView) {
        // The refresh listener is attached here because the base class calls updateEmptyView only
        // once the views exist.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener { sendRequest() }
        tvEmptyList.text = getString(R.string.str_no_categories)
    }

    override fun sendRequest() {
        // The host's weak self reference is cast to ICacheModifiedListener, and selectModel!!
        // throws if no library is selected.
        val listener = parentActivity.instance.get() as ICacheModifiedListener?
        RequestUtility.getLibraryDetails( listener,parentActivity.selectModel!!.id)
    }

    override fun setDataList(isfromreq: Boolean) {
        // dataList is cleared and refilled in place rather than replaced, so it stays the same
        // object the adapter was built with.
        dataList.clear()
        if (view != null) {
            // Stops the refresh spinner whether this call came from a request or from onResume.
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
        }
        dataList.addAll(parentActivity.selectModel!!.categoryList)
        buildList()
    }

    override fun buildList() {
        setUpdateLinearLayout(resources.configuration.orientation)
        // The adapter is built once and reused on later calls until onDestroy clears it.
        if (categoryAdapter == null) {
            categoryAdapter = LibraryCategoryAdapter(dataList,requireContext(),this,parentActivity.selectModel!!)
        }
        requireView().findViewById<EmptyRecyclerView>(ViewIds.libraryList).adapter = categoryAdapter
    }

    override val emptyText: String
        get() = ""

    override fun onClick(v: View?) {
        // v!! throws on a null view, and the cast throws if the row's tag is not a
        // LibraryCategoryModel.
        if (v!!.id == ViewIds.itemContainer) {
            parentActivity.attachLibraryItemFragment(v.tag as LibraryCategoryModel)
        }
    }

    fun setUpdateLinearLayout(orientation: Int) {
        // Only the exact value "grid" selects the grid; for example, portrait gives 2 columns and
        // landscape gives 3.
        if ("grid" == parentActivity.selectModel!!.viewMode) {
            requireView().findViewById<EmptyRecyclerView>(ViewIds.libraryList).layoutManager = GridLayoutManager(
                requireContext(),
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) 3 else 2
            )
            if (requireView().findViewById<EmptyRecyclerView>(ViewIds.libraryList).itemDecorationCount > 0) {
                // Decorations are removed from the last index down to 0, so no removal shifts an
                // index still to be visited; with 2 decorations, index 1 goes first, then 0.
                for (i in requireView().findViewById<EmptyRecyclerView>(ViewIds.libraryList).itemDecorationCount - 1 downTo 0) {
                    requireView().findViewById<EmptyRecyclerView>(ViewIds.libraryList).removeItemDecorationAt(i)
                }
            }
        } else {
            requireView().findViewById<EmptyRecyclerView>(ViewIds.libraryList).layoutManager = LinearLayoutManager(context)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The fragment object is reused through the companion, so dropping the adapter makes the
        // next buildList create a new one with the current context.
        categoryAdapter = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the layout so the grid's column count follows the new orientation.
        setUpdateLinearLayout(newConfig.orientation)
    }

    companion object {
        const val TAG = "LibraryCategoryListFragment"
        /**
         * Kept in the companion, so it lasts for the whole process and is shared by every caller
         * of instance.
         */
        private var cachedInstance: LibraryCategoryListFragment? = null
        var sharedInstance: LibraryCategoryListFragment?
            get() = cachedInstance
            set(fragment) {
                cachedInstance = fragment
            }
        /**
         * Returns one cached instance for the whole process, creating it only when sharedInstance is null.
         */
        val instance: LibraryCategoryListFragment
            get() {
                if (sharedInstance == null) {
                    sharedInstance = LibraryCategoryListFragment()
                }
                return sharedInstance!!
            }
    }
}
