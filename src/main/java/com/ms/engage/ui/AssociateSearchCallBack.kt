package com.ms.engage.ui

import com.ms.engage.utils.Constants

/**
 * Each search first resets the adapter to all loaded locations, so filters never stack.
 */
class AssociateSearchCallBack(private val activity: AssociateLocationView) : CallBack {
    override fun search(searchKey: String) {
        if (activity.adapter != null) {
            activity.adapter!!.setData(activity.locations)
            activity.adapter!!.filter.filter(searchKey.trim { it <= ' ' })
            val flag =
                activity.locations.size >= Constants.LOCATION_LIMIT_SIZE && searchKey.isEmpty()
            if (flag) {
                activity.runOnUiThread { activity.adapter!!.setFooter(true) }
            } else {
                activity.adapter!!.setFooter(false)
            }
        }
    }
}
