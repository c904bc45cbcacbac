/*
 * Handles taps in the org chart more-options popup, choosing an action by the tapped view's tag,
 * which holds a string resource id. Only navigate_to_top does anything: the fragment is asked to
 * request the top, or to show it from the cache.
 */
package com.ms.engage.ui.orgchart

import android.view.View
import android.widget.AdapterView

import com.ms.engage.Cache.OrgUserCache
import com.ms.engage.R

/**
 * Item click listener for the org chart more-options popup.
 */
class TopNavigateItemClickListener(private val activity: OrgChartActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        adapterView: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        // The tag is cast straight to Int, so a view with a non-Int tag throws ClassCastException.
        when (view.tag as Int) {
            R.string.navigate_to_top -> {
                val fragment = activity.supportFragmentManager.findFragmentById(R.id.container)
                if (fragment != null) {
                    // Request the top of the chart unless it is already cached
                    val cachedUser = OrgUserCache.getMaster()["0"]
                    if (cachedUser == null) {
                        (fragment as OrgChartFragment).sendNavigateTop()
                    } else {
                        (fragment as OrgChartFragment).setOrgTop()
                    }
                }
            }
        }
        // Runs for every tag, and also when the container holds no fragment.
        activity.moreOptionsPopup.dismiss()
    }
}
