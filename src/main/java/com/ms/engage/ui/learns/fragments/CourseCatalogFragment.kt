/*
 * Fills the BaseCourseCatalogFragment list from the selected category's courses, or from
 * Cache.allCatalogCourses when the category view is off. It requests catalog pages for categoryId
 * through RequestUtility.getCourseCatalog, and setListData(true) clears isRequestSend after a
 * reply.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

import ms.imfusion.comm.ICacheModifiedListener

class CourseCatalogFragment : BaseCourseCatalogFragment() {

    override fun loadMoreData() {
        if (view == null || isRequestSend)
            return
        // Pages hold 500 courses: 300 loaded gives page 1, and 1000 gives page 3.
        val mod = listData.size / 500
        val page =  if (listData.size > 500 && listData.size % 500 > 0) mod + 1 + 1 else mod + 1
        RequestUtility.getCourseCatalog(activity as ICacheModifiedListener, categoryId, page)
        isRequestSend = true
    }

    override fun sendRequest() {
        RequestUtility.getCourseCatalog(activity as ICacheModifiedListener, categoryId, 1)
        isRequestSend = true
    }
    override fun setListData(fromReq: Boolean) {
        if (fromReq) {
            isRequestSend = false
        }
        if (view == null)
            return
        listData.clear()
        val categoryModel = courseCategoryModel
        // Category courses take priority. The full catalog is used only when there is no category
        // list and the category view is off; otherwise the list stays empty.
        if (categoryModel != null && !categoryModel.courseCatalogList.isNullOrEmpty() && categoryModel.courseCatalogList.size > 0) {
            listData.addAll(categoryModel.courseCatalogList)
        } else if (!ConfigurationCache.canShowLMSCategoryView) {
            listData.addAll(Cache.allCatalogCourses)
        }
        // A reply that leaves the list empty renders it empty rather than requesting again.
        if (listData.isEmpty() && !fromReq) {
            requireView().findViewById<View>(R.id.progressBar).show()
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).hide()
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
            buildList("")
        }

    }

    companion object {
        const val TAG = "CourseCatalogFragment"
    }
}
