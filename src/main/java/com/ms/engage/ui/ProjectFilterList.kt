/*
 * Project list screen that clears the cached selected project category on destroy.
 */
package com.ms.engage.ui

import com.ms.engage.Cache.Cache

class ProjectFilterList : ProjectListViewKt() {

    override fun onDestroy() {
        super.onDestroy()
        Cache.selectedProjectCategoryID = ""
    }
}
