/*
 * Replaces the course-category table with the given map. It deletes all rows, then inserts every
 * category under each key. A failure is logged rather than thrown, and an empty map leaves the
 * table empty.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log

import com.ms.engage.model.CourseCategoryModel

internal suspend fun StoreCourseCategoriesAction(
    hashMap: HashMap<String, ArrayList<CourseCategoryModel>>,
    context: Context
) {
    Log.w("storeCourseCategory", "storeCourseCategoryModel size :: " + hashMap.size)
    try {
        val courseCategoryDao = MARecentDatabase.getDatabase(context).courseCategoryModelDaoDao()
        courseCategoryDao.deleteAll()
        for ((key, categories) in hashMap) {
            val shortCategoryList = categories
            for (categoryModel in shortCategoryList) {
                // The map key is written into each model's type, so the table keeps which group a
                // category came from.
                categoryModel.type = key
                courseCategoryDao.insert(categoryModel)
            }
        }
    } catch (e: Exception) {
        Log.e("storeCourseCategory", "storeCourseCategoryModel failed", e)
    }
}
