/*
 * Shows the library modules held in Cache.libraryModelList, and tapping one hands that module to
 * the activity's attachCategoryLibraryFragment. setDataList copies the cache into dataList: an
 * empty cache not produced by a request shows the progress bar and requests the list; otherwise
 * the list is built and, unless a library request was already sent or Cache.isFromPostNotification
 * is set, the refresh spinner shows while a fresh list is requested. getInstance hands out one
 * shared instance, which onDestroy clears only if it is still the shared one.
 */
package com.ms.engage.ui.library.fragment

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LibraryModel
import com.ms.engage.ui.library.fragment.adapter.LibraryModuleAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

class LibraryListFragment() : BaseLibraryFragment(), View.OnClickListener {
    private var moduleAdapter :LibraryModuleAdapter? = null
    var dataList = ArrayList<LibraryModel>()
    var adapter :LibraryModuleAdapter? = null

    companion object {
        const val TAG = "LibraryListFragment"

        var sharedInstance: LibraryListFragment? = null

        fun getInstance(): LibraryListFragment {
            // One shared instance is kept in sharedInstance and handed to every caller.
            if(sharedInstance == null) {
                sharedInstance = LibraryListFragment()
            }
            return sharedInstance!!
        }
    }

    override fun buildList() {
        // The adapter is created once and then reattached to the list on every build.
        if (moduleAdapter == null) {
            moduleAdapter = LibraryModuleAdapter(
                dataList,
                requireContext(),
                this
            )
        }
        requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).adapter = moduleAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        moduleAdapter = null
        // The identity check keeps a newer shared instance from being wiped when an older one is
        // destroyed.
        if (sharedInstance === this) {
            sharedInstance = null
        }
    }

    override val emptyText: String
        get() = ""

    override fun onClick(v: View?) {
        when(v!!.id) {
            // The cast assumes the container's tag holds a LibraryModel.
            R.id.itemContainer -> {
                (parentActivity).attachCategoryLibraryFragment(v.tag as LibraryModel)
            }
        }
    }

    override fun sendRequest() {
        RequestUtility.getLibraryList(parentActivity)
    }

    override fun setDataList(isFromReq: Boolean) {
        dataList.clear()
        dataList.addAll(Cache.libraryModelList)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // Cached data is shown first: an empty cache falls through to a request with only the
        // progress bar, and a filled cache refreshes in the background unless a request already
        // went out.
        if (dataList.isEmpty() && !isFromReq) {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            buildList()
            if(!Cache.isLibraryReqSent && !Cache.isFromPostNotification) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            } else {
                // Returning here skips sendRequest, so no second request is sent.
                return
            }
        }
        sendRequest()
    }

    override fun updateEmptyView(emptyView: TextView) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(LibraryRefreshDispatcher(this))
        emptyView.text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_library_items))
    }

}
