package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class MediaFilterFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set true when a filter request is sent; setListData(true) clears it, so while it is true a
     * fetch has gone out and its result has not yet been applied here.
     */
    var isReqSend: Boolean = false
    var mediaFilterAdapter: MediaFilterAdapter? = null
    var projectId: String? = null
    /**
     * Owned by the fragment and refilled in place by setListData; the adapter is built over this
     * same list instance, so it must be cleared and refilled rather than reassigned.
     */
    var listData: ArrayList<FilterCategoryModel> = ArrayList<FilterCategoryModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.filter_fragment, container, false)
    }

    private fun disableApplyButton() {
        requireView().findViewById<Button>(R.id.applyBtn).setEnabled(false)
        requireView().findViewById<Button>(R.id.applyBtn).setAlpha(0.4f)
    }

    private fun enableApplyButton() {
        requireView().findViewById<Button>(R.id.applyBtn).setEnabled(true)
        requireView().findViewById<Button>(R.id.applyBtn).setAlpha(1f)
    }

    fun buildList() {
        if (mediaFilterAdapter == null) {
            // With a projectId the adapter works on the activity's temporary team selection,
            // otherwise on the shared Cache selection; the apply click and toggleApplyButtonState
            // choose the same map by the same test.
            val tempTeamFilterSelectedHashmap: HashMap<String, ArrayList<String>> = if (projectId != null) parentActivity.tempTeamFilterSelectedHashmap else Cache.selectedFilterHashMap
            mediaFilterAdapter = MediaFilterAdapter(requireContext(), listData, tempTeamFilterSelectedHashmap, projectId, parentActivity)
            requireView().findViewById<EmptyRecyclerView>(R.id.mediaFilterList).setAdapter(mediaFilterAdapter)
        } else {
            // The adapter is created only once and reads listData by reference, so later refills
            // only attach it to a recreated view or notify it.
            val list = requireView().findViewById<EmptyRecyclerView>(R.id.mediaFilterList)
            // Reference comparison: after the view is recreated the new RecyclerView has no
            // adapter, so it is reattached, while on the same view a refill only needs a notify.
            if (list.adapter !== mediaFilterAdapter) list.setAdapter(mediaFilterAdapter) else mediaFilterAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Throws if the fragment is detached or hosted by any other activity type, so it is only used
     * while attached.
     */
    val parentActivity: MediaFilterActivity
        get() = getActivity() as MediaFilterActivity

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this argument projectId stays null, which selects the non-team cache and
        // selection maps everywhere below.
        if (requireArguments().containsKey("projectId")) {
            projectId = requireArguments().getString("projectId")
        }
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), requireContext())
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaFilterList).setLayoutManager(LinearLayoutManager(getContext()))
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaFilterList).addItemDecoration(SimpleDividerItemDecoration(getContext()))
        requireView().findViewById<EmptyRecyclerView>(R.id.mediaFilterList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        requireView().findViewById<Button>(R.id.applyBtn).setBackgroundTintList(MAThemeUtil.setBtnColorStateList(requireContext(),
                ContextCompat.getColor(requireContext(), R.color.compose_final_action_color),
                ContextCompat.getColor(requireContext(), R.color.grey)))
        requireView().findViewById<Button>(R.id.applyBtn).setTextColor(MAThemeUtil.getButtonTextColor(requireContext()))
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progress))
        // Copies the temporary selection into the saved filters and applies them
        requireView().findViewById<Button>(R.id.applyBtn).setOnClickListener {
            val tempFilter: HashMap<String, ArrayList<String>> = if (projectId != null) parentActivity.tempTeamFilterSelectedHashmap else Cache.selectedFilterHashMap
            // A category whose list is empty is removed from the saved filters, and a non-empty
            // one replaces the saved entry; saved keys absent from the temporary map are left as
            // they are.
            for ((ids, it) in tempFilter) {
                if (it.isEmpty()) {
                    parentActivity.filtersPreference.remove(ids)
                } else {
                    parentActivity.filtersPreference[ids] = it
                }
            }
            parentActivity.applySelectedFilters()
        }
        // Runs last, after the list, listeners and button are set up, because it may immediately
        // build the adapter or start a request.
        setListData()
    }

    override fun onRefresh() {
        // The spinner is stopped again in the non-loading branch of setListData.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
        sendRequest()
    }

    fun sendRequest() {
        RequestUtility.getMediaGalleryFilters(parentActivity, projectId)
        isReqSend = true
    }

    /**
     * fromReq = true marks a refill after a request; an empty result then goes to the else branch
     * instead of requesting again, so the list's empty view shows rather than looping on fetches.
     * Example: empty cache with fromReq false shows the loader and requests, and a later call with
     * true and still no data hides the loader.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) isReqSend = false
        listData.clear()
        if (projectId != null) {
            listData.addAll(Cache.teamFilterCategoryModelArrayList)
        } else {
            listData.addAll(Cache.filterCategoryModelArrayList)
        }
        // Nothing cached yet: show the loader and fetch the filters
        if (listData.isEmpty() && !fromReq) {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            requireView().findViewById<Button>(R.id.applyBtn).hide()
            sendRequest()
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            requireView().findViewById<Button>(R.id.applyBtn).show()
            buildList()
            // Checked after every refill so the button matches the selection that is current now.
            toggleApplyButtonState()
            parentActivity.toggleClearButton()
        }
    }

    fun toggleApplyButtonState() {
        val savedFilter: HashMap<String, ArrayList<String>> = parentActivity.filtersPreference
        val noSelection: Boolean = if (projectId != null) {
            parentActivity.tempTeamFilterSelectedHashmap.size <= 0
        } else {
            // Outside a project the button stays enabled while saved filters exist even with no
            // current selection. Example: selection map empty and one saved key gives noSelection
            // false, so Apply stays enabled.
            Cache.selectedFilterHashMap.size <= 0 && savedFilter.size <= 0
        }
        if (noSelection) {
            disableApplyButton()
        } else {
            enableApplyButton()
        }
    }

    companion object {
        /**
         * Fixed fragment tag string for this screen.
         */
        const val TAG: String = "MediaFilterFragment"
    }
}
