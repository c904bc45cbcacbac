/*
 * Primary tab list: fills the base fragment's list from Cache.primaryConfigItems and shows or
 * hides the progress bar and the list depending on whether it is empty.
 */
package com.ms.engage.ui.feed.setting

import android.widget.RelativeLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class PrimaryConfigurationFragment : BaseFeedConfigFragment() {

    override fun setHeaderLabel() {
    }

    override fun setListData() {
        configurationItems.clear()
        configurationItems.addAll(Cache.primaryConfigItems)
        // When the list is empty, buildAdapter is skipped, so the adapter stays null; the progress
        // bar shows only while the parent's request is still loading.
        if (configurationItems.isEmpty()){
            if (isRequestProcessing()){
                requireView().findViewById<RelativeLayout>(R.ViewIds.progressBar).show()
            }else{
                requireView().findViewById<RelativeLayout>(R.ViewIds.progressBar).hide()
            }
            requireView().findViewById<EmptyRecyclerView>(R.ViewIds.configList).hide()
        }else{
            requireView().findViewById<RelativeLayout>(R.ViewIds.progressBar).hide()
            requireView().findViewById<EmptyRecyclerView>(R.ViewIds.configList).show()
            buildAdapter()
        }
    }
}
