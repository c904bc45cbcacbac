/*
 * Filters the activity's locations for a search key: it reloads the adapter with the full list,
 * filters on the trimmed key, and shows the footer only for an empty key with at least
 * LOCATION_LIMIT_SIZE entries.
 */
package com.ms.engage.ui

import com.ms.engage.utils.Constants

class AssociateSearchCallBack(private val activity: AssociateLocationView) : CallBack {
    override fun search(searchKey: String) {
        if (activity.locationAdapter != null) {
            activity.locationAdapter!!.setData(activity.locations)
            activity.locationAdapter!!.filter.filter(searchKey.trim { it <= ' ' })
            val flag =
                activity.locations.size >= Constants.LOCATION_LIMIT_SIZE && searchKey.isEmpty()
            if (flag) {
                activity.runOnUiThread { activity.locationAdapter!!.isFooter = true }
            } else {
                activity.locationAdapter!!.isFooter = false
            }
        }
    }
}
