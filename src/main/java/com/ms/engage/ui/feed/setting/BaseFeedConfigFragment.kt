/*
 * Base fragment that shows a list of feed tab names from its configurationItems list in a
 * RecyclerView. Subclasses fill that list in setListData and set the header in setHeaderLabel.
 * onViewCreated sets up the list and calls setListData, and onResume calls it again, so on first
 * display the list is filled twice and the second pass only refreshes the adapter made by the
 * first.
 */
package com.ms.engage.ui.feed.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

abstract class BaseFeedConfigFragment : Fragment() {
    /**
     * Passed by reference to the adapter, so refilling it in setListData, or removals made by the
     * adapter, change what the adapter shows.
     */
    var configurationItems : ArrayList<String> = arrayListOf()
    private var adapter: FeedConfigurationAdapter? = null
    private var parentActivity: FeedTabConfigurationScreen? = null
    abstract fun setHeaderLabel()
    abstract fun setListData()

    fun buildAdapter() {
        if (adapter == null) {
            // The host activity must implement UpdateCount, or this cast throws
            // ClassCastException.
            adapter = FeedConfigurationAdapter(requireContext(), configurationItems, activity as UpdateCount)
            adapter?.isPrimary = this is PrimaryConfigurationFragment
            requireView().findViewById<EmptyRecyclerView>(R.ViewIds.configList).setAdapter(adapter)
        } else {
            // Later calls reuse the adapter, which already holds configurationItems, so a refresh
            // is enough.
            adapter?.notifyDataSetChanged()
        }
    }

    fun getParentActivity(): FeedTabConfigurationScreen? {
        return parentActivity
    }
    
    fun isRequestProcessing(): Boolean {
        if (activity is FeedTabConfigurationScreen) {
            // Side effect: stores the host activity for getParentActivity.
            parentActivity = requireActivity() as FeedTabConfigurationScreen
            if (getParentActivity()?.headerBar?.isShowingProgressLoaderInUI() == true) {
                return true
            }
        }
        return false
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.feed_config_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (view != null) {
            setListData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeaderLabel()
        val configView = requireView().findViewById<EmptyRecyclerView>(R.ViewIds.configList)
        configView.layoutManager = LinearLayoutManager(activity)
        configView.setEmptyView(requireView().findViewById<TextView>(R.ViewIds.emptyView))
        setListData()
    }

    fun updateEmpty() {
        // With no adapter yet, itemCount is null, which is not 0, so the header is shown.
        if (adapter?.itemCount == 0){
            requireView().findViewById<TextView>(R.ViewIds.headerTxt).hide()
        }else{
            requireView().findViewById<TextView>(R.ViewIds.headerTxt).show()
        }
    }

    fun setParentActivity(parentActivity: FeedTabConfigurationScreen?) {
        this.parentActivity = parentActivity
    }
}
