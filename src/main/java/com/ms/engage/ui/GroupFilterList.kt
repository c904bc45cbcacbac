/*
 * Group list variant that resets the cached group category on destroy.
 */
package com.ms.engage.ui

import com.ms.engage.Cache.Cache

class GroupFilterList : GroupListViewKt() {

    override fun onDestroy() {
        super.onDestroy()
        Cache.selectedGroupCategoryID ="";
    }
}
