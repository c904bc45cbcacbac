/*
 * Shows the custom status picker: a suggestions header with cached suggestions, then a recent
 * header with recent statuses when any exist. Taps and deletes come back through
 * StatusActionListener and are passed to the host activity, which must be a CustomStatusScreen.
 * The companion keeps one lazily created shared instance. onViewCreated sets the recycler's layout
 * manager and divider before the first setStatusList call.
 */
package com.ms.engage.ui.status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CustomStatusHeaderModel
import com.ms.engage.model.CustomStatusModel
import com.ms.engage.ui.ViewClickDispatcher3
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

class CustomStatusListFragment : Fragment(), StatusActionListener {
    private val statusList = ArrayList<CustomStatusModel>()
    var adapter: StatusAdapter? = null
    /**
     * Rebuilds the rows from Cache on each call and needs the view, because the first call
     * attaches a new adapter to the recycler. For example, 3 suggestions and no recents give 4
     * rows, with the header first.
     */
    fun setStatusList() {
        statusList.clear()
        val headerModel =
            CustomStatusHeaderModel(
                getString(R.string.str_suggestions)
            )
        statusList.add(headerModel)
        statusList.addAll(Cache.suggestionStatus)
        if (Cache.recentStatus.isNotEmpty()) {
            val recentHeaderModel =
                CustomStatusHeaderModel(getString(R.string.doc_recent))
            statusList.add(recentHeaderModel)
            statusList.addAll(Cache.recentStatus)
        }
        if (adapter == null) {
            adapter = StatusAdapter(statusList, requireContext(), this)
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.statusRecycler).adapter =
                adapter
        } else {
            // Later calls reuse the adapter, reassigning the same list object and refreshing every
            // row.
            adapter!!.dataList = statusList
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Casts the host activity; if it is not a CustomStatusScreen, the cast throws.
     */
    private fun getStatusScreen(): CustomStatusScreen {
        return activity as CustomStatusScreen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RelativeLayout>(R.id.newStatus)
            .setOnClickListener(ViewClickDispatcher3(this, 11))
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.statusRecycler).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.statusRecycler)
            .addItemDecoration(SimpleDividerItemDecoration(activity))
        setStatusList()
    }

    /**
     * Deletion is delegated to RequestUtility with the screen, the status and its row index.
     */
    override fun deleteStatus(customStatus: CustomStatusModel, index: Int) {
        RequestUtility.deleteCustomStatusList(getStatusScreen(), customStatus, index)
    }

    /**
     * Stores the picked status on the screen, then switches to the custom status fragment.
     */
    override fun handleClick(customStatus: CustomStatusModel) {
        getStatusScreen().selectedCustomStatus = customStatus
        getStatusScreen().setCustomStatusFragment()
    }

    companion object {
        const val TAG = "CustomStatusListFragment"
        /**
         * The shown code never clears sharedInstance, so instance keeps returning the same fragment.
         */
        var sharedInstance: CustomStatusListFragment? = null
        val instance: CustomStatusListFragment
            get() {
                if (sharedInstance == null) {
                    sharedInstance = CustomStatusListFragment()
                }
                return sharedInstance!!
            }

        @JvmStatic
        fun onNewStatusClick(fragment: CustomStatusListFragment, view: View) {
            // Follows the same path as handleClick, but with no selected status.
            fragment.getStatusScreen().selectedCustomStatus = null
            fragment.getStatusScreen().setCustomStatusFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(
            R.layout.custom_status_list_layout,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the adapter makes the next setStatusList create a new one and attach it to the
        // new view's recycler.
        adapter = null
    }

    override fun onResume() {
        super.onResume()
        // Returns early when the view or its list layout is missing. Otherwise it shows the list
        // and asks the screen to update its header bar with true.
        if (view == null || requireView().findViewById<View?>(R.id.statusListLayout) == null) {
            return
        }
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.statusListLayout)
        linearLayout.show()
        getStatusScreen().updateHeaderBar(true)
    }
}
