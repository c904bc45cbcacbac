/*
 * Shows the items of the selected library category as a list or grid and loads more of them as the
 * user scrolls. setDataList copies parentActivity.selectCategory's itemList into dataList; with an
 * empty cache it shows the progress bar and requests the first page, otherwise it hides the
 * progress bar and buildList creates or refreshes the adapter. onLoadMore asks for another page,
 * and isReqSend blocks repeat requests until setDataList handles the response.
 * setUpdateLinearLayout picks the layout manager from the selected model's view mode, library type
 * and screen orientation, and it runs again on every configuration change. Tapping an item opens
 * its link through LinkifyWithMangoApps.
 */
package com.ms.engage.ui.library.fragment

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.R
import com.ms.engage.model.LibraryItemModel
import com.ms.engage.ui.ChatOrItemRefreshListener
import com.ms.engage.ui.library.fragment.adapter.LibraryItemAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

class LibraryItemListFragment() : BaseLibraryFragment(), View.OnClickListener, OnLoadMoreListener {
    var dataList = ArrayList<LibraryItemModel>()
    var adapter:LibraryItemAdapter? = null
    /**
     * When true, the load-more footer stays hidden however many items are loaded.
     */
    var isGotZero:Boolean = false
    /**
     * Guards onLoadMore so that only one page request is in flight at a time.
     */
    var isReqSend:Boolean = false

    companion object {
        const val TAG = "LibraryCategoryListFragment"
        var sharedInstance: LibraryItemListFragment? = null

        /**
         * Each call returns a new fragment, and sharedInstance is not set here.
         */
        fun getInstance(): LibraryItemListFragment {
            return LibraryItemListFragment()
        }
    }

    override fun buildList() {
        if (adapter == null) {
            // The adapter is built once per fragment lifetime, and later calls only refresh it;
            // selectModel must be non-null or this throws.
            adapter = LibraryItemAdapter(
                dataList,
                requireContext(),
                this,
                parentActivity.selectModel!!.isIconPropertyEnable,
                this,
                parentActivity,
                parentActivity.selectModel!!)
            // The footer shows only with at least 200 items and isGotZero false: 200 items gives a
            // footer, 199 gives none.
            adapter!!.isFooter = dataList.size >= 200 && !isGotZero
            // The layout manager is set before the adapter is attached, so the first layout uses
            // the right columns.
            setUpdateLinearLayout(resources.configuration.orientation)
            requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).adapter = adapter
        } else {
            // The existing adapter is told to redraw after setDataList refilled dataList.
            adapter?.isFooter = dataList.size >= 200 && !isGotZero
            adapter?.notifyDataSetChanged()
        }
    }

    override val emptyText: String
        get() = ""

    override fun onClick(v: View?) {
        // A null view throws here; only the item container is handled, and other ids are ignored.
        when(v!!.id) {
            R.id.itemContainer -> {
                // The cast assumes the clicked container's tag holds a LibraryItemModel.
                val model = v.tag as LibraryItemModel
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(model.mLink))
                LinkifyWithMangoApps(
                    parentActivity, intent
                ).apply {
                    // The activity is marked as having performed an action only when
                    // handleLinkifyText reports that it handled the link.
                    if (this.handleLinkifyText()) {
                        parentActivity.isActivityPerformed = true
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setUpdateLinearLayout(newConfig.orientation)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the adapter makes a later buildList create a fresh one.
        adapter = null
    }

    override fun onLoadMore() {
        if (!isReqSend) {
                isReqSend = true
                // Fetches the next page, passing false where sendRequest passes true.
                RequestUtility.getLibraryItemsList(
                    parentActivity,
                    parentActivity.selectModel!!.id,
                    parentActivity.selectCategory,
                    false
                )

        }
    }

    override fun sendRequest() {
        RequestUtility.getLibraryItemsList(parentActivity, parentActivity.selectModel!!.id, parentActivity.selectCategory, true);
    }

    override fun setDataList(isFromReq: Boolean) {
        dataList.clear()
        dataList.addAll(parentActivity.selectCategory!!.itemList)
        // A response (isFromReq true) clears the flag so the next page can be requested. A refresh
        // from the cache sets it only when it sends the first page's request below.
        isReqSend = !isFromReq && dataList.isEmpty()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // An empty list from the cache triggers a request; an empty list that came from a response
        // is shown as it is, so an empty category does not request again in a loop.
        if(dataList.isEmpty() && !isFromReq) {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            sendRequest()
        }
        else {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            buildList()
        }
    }

    fun setUpdateLinearLayout(orientation: Int) {
        // In grid mode, images_videos libraries use 5 columns in landscape and 3 in portrait, and
        // other libraries use 3 and 2; list mode uses a single linear column.
        if (parentActivity.selectModel!!.viewMode == "grid") {
            if (parentActivity.selectModel!!.libraryType == "images_videos") {
                 requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).layoutManager =
                    GridLayoutManager(requireContext(), if (orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 3)
                // Decorations are removed from the last index down, so each removal leaves the
                // indices still to visit unchanged.
                for (i in requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).itemDecorationCount - 1 downTo 0) {
                    requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).removeItemDecorationAt(i)
                }
            } else {
                requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).layoutManager = GridLayoutManager(requireContext(), if (orientation == Configuration.ORIENTATION_LANDSCAPE) 3 else 2)
                for (i in requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).itemDecorationCount - 1 downTo 0) {
                    requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).removeItemDecorationAt(i)
                }
            }
        } else {
            // List mode keeps any item decorations the view already has.
            requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).layoutManager = LinearLayoutManager(context)
        }

    }



    override fun updateEmptyView(emptyView: TextView) {
        // Pull-to-refresh is wired here, so it is active only after the base class asks for the
        // empty view.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(ChatOrItemRefreshListener(this, 1))
        emptyView.text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_library_items))
    }
}
