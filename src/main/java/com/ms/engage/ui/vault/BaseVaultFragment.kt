/*
 * Shows one vault folder's items as a paged list. The items come from Cache.vaultFolderData under
 * folderId, and pages are requested through RequestUtility.getVaultData when the cache has
 * nothing. setDataList rebuilds dataList from the cache and then either binds the VaultAdapter or
 * shows the progress bar and requests page 1; onResume calls it, and it is public for other
 * callers. isGotZero is set through setGotZero, marks the folder as having no more items and turns
 * off the load-more footer. An item's menu icon opens a bottom sheet whose single Download entry
 * shares or saves the adapter's selected item.
 */
package com.ms.engage.ui.vault

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.MAMenuItem
import com.ms.engage.model.VaultModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.io.File

class BaseVaultFragment : Fragment(), OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private var adapter: VaultAdapter? = null
    /**
     * True once a request for this folder reported no more items. It lets setDataList bind an
     * empty list instead of asking again, and hides the footer.
     */
    var isGotZero: Boolean = false
    var dataList: ArrayList<VaultModel> = ArrayList()
    var folderId: String = ""

    /**
     * Passing fromReq as true lets a caller bind an empty cache result instead of starting another
     * page-1 request.
     */
    fun setDataList(fromReq: Boolean = false) {
        dataList.clear()
        if (Cache.vaultFolderData[folderId] != null) dataList.addAll(
            Cache.vaultFolderData[folderId] as Collection<VaultModel>
        )
        // The list is bound when it has items, when the caller came from a request, or when the
        // folder is known to be exhausted; otherwise control falls through to a fresh page-1
        // request.
        if(dataList.isNotEmpty() || fromReq || isGotZero) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            if (adapter == null) {
                adapter = VaultAdapter(requireContext(), dataList, this, activity as VaultActivity, this)
                adapter!!.isFooter = canLoadMore()
                requireView().findViewById<EmptyRecyclerView>(R.id.listView).setAdapter(adapter)
            } else {
                adapter!!.listData = dataList
                adapter!!.isFooter = canLoadMore()
                adapter!!.notifyDataSetChanged()
            }
            return
        }

        // The progress bar is shown only when a view exists, but the request is sent either way.
        if (view != null) requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
        RequestUtility.getVaultData(activity as VaultActivity, folderId, 1)
    }

    /**
     * The footer needs the folder not exhausted and at least one full page of 10: 7 items gives
     * false, 10 gives true.
     */
    private fun canLoadMore(): Boolean {
        return !isGotZero && dataList.size >= 10
    }


    internal var bottomSheetMenu: BottomSheetMenu? = BottomSheetMenu()

    /**
     * Pull-to-refresh clears the exhausted flag before fetching page 1 again.
     */
    override fun onRefresh() {
        isGotZero = false
        RequestUtility.getVaultData(activity as VaultActivity, folderId, 1)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.vault_fragment, container, false)
    }


    override fun onLoadMore() {
        // Assumes pages of 10: with 20 items loaded, 20/10+1 requests page 3, and with 25 integer
        // division also gives page 3.
        val pageNo = (dataList.size / 10) + 1
        RequestUtility.getVaultData(activity as VaultActivity, folderId, pageNo)
    }


    override fun onResume() {
        super.onResume()
        if (view != null) setDataList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), requireContext())
        requireView().findViewById<EmptyRecyclerView>(R.id.listView).setLayoutManager(LinearLayoutManager(requireContext()))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<EmptyRecyclerView>(R.id.listView).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).setText(getString(R.string.str_no_data_available))

        // The key is written by getInstance; a missing key leaves folderId as "".
        if (arguments != null) folderId = requireArguments().getString("folderId", "")

    }

    // Shares the selected file when it is already downloaded, otherwise saves it
    internal var menuItemClick: View.OnClickListener = View.OnClickListener {
        if (bottomSheetMenu != null) bottomSheetMenu!!.dismiss()

        // Relies on the adapter and its selectModel being set, since onClick only opens this menu
        // once the adapter exists.
        val downloadedFile = File(adapter!!.selectModel!!.localPath)

        if (downloadedFile.exists() && adapter!!.selectModel!!.isDownloaded) {
            (activity as VaultActivity).shareFile(downloadedFile)
        } else {
            adapter!!.handleSaveFile(false)
        }
    }

    override fun onClick(v: View?) {
        // Only an item's menu icon reacts, and only after the adapter has been created.
        if (v!!.id == R.id.menuIcon && adapter != null) {
            val itemList = ArrayList<MAMenuItem>()
            val menuItem = MAMenuItem()
            menuItem.setTittle(getString(R.string.str_download)).setCode(109)
            itemList.add(menuItem)
            bottomSheetMenu!!.setMenuItems(itemList)
            bottomSheetMenu!!.setListener(menuItemClick)
            bottomSheetMenu!!.setVault(adapter!!.selectModel)
            bottomSheetMenu!!.setStateExpanded(true)
            bottomSheetMenu!!.show(requireActivity().getSupportFragmentManager(), "bottom")
            // Dismissing the sheet clears the adapter's selection by setting the position to -1.
            bottomSheetMenu!!.setDismissListener { resetSelectedPosition(this, it) }
        }
    }

    companion object {
        const val TAG: String = "BaseVaultFragment"

        @JvmStatic
        fun resetSelectedPosition(fragment: BaseVaultFragment, dialog: DialogInterface?) {
            if (fragment.adapter != null) fragment.adapter!!.setSelectedPosition(-1)
        }

        fun getInstance(folderId: String): BaseVaultFragment {
            val fragment = BaseVaultFragment()
            val args = Bundle()
            args.putString("folderId", folderId)
            fragment.setArguments(args)
            return fragment
        }
    }

    fun setGotZero(gotZero: Boolean, folderId: String) {
        // folderId is re-read from the arguments first so the comparison works even before
        // onViewCreated has run. The flag changes only when the reported folder matches this
        // fragment's.
        if (arguments != null) this.folderId = requireArguments().getString("folderId", "")
        if (folderId == this.folderId) {
            this.isGotZero = gotZero
        }
    }
}
