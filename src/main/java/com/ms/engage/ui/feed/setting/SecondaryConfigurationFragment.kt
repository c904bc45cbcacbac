/*
 * Loads the secondary configuration items from the cache into the shared list and shows or hides
 * the list, header and progress bar to match. When the list is empty, the progress bar shows only
 * while a request is running; otherwise the adapter is rebuilt.
 */
package com.ms.engage.ui.feed.setting

import android.widget.RelativeLayout
import android.widget.TextView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class SecondaryConfigurationFragment : BaseFeedConfigFragment() {
    /**
     * No header label is set for this screen.
     */
    override fun setHeaderLabel() {

    }

    override fun setListData() {
        // Clearing first lets repeated calls refresh the list without duplicating items.
        configurationItems.clear()
        configurationItems.addAll(Cache.secondaryConfigItems)
        if(configurationItems.isEmpty()){
            if(isRequestProcessing()){
                requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            }else{
                requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            }
            requireView().findViewById<EmptyRecyclerView>(R.id.configList).hide()
            requireView().findViewById<TextView>(R.id.headerTxt).hide()
        }else{
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            requireView().findViewById<EmptyRecyclerView>(R.id.configList).show()
            requireView().findViewById<TextView>(R.id.headerTxt).show()
            buildAdapter()
        }
    }
}
