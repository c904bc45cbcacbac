package com.ms.engage.ui

import android.view.View
import androidx.fragment.app.Fragment
import com.ms.engage.ui.hashtag.HashTagFilter
import com.ms.engage.ui.learns.CourseDetailsActivity

/**
 * The app's click listener group: kind 3 opens the super hashtags from HashTagsListFragment, kind 4
 * opens the online course of CourseDetailsActivity.
 */
class HashTagCourseClickDispatcher(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            3 -> ((target as Fragment).activity as HashTagFilter).attacheCategoryHashTags("SUPER")
            4 -> (target as CourseDetailsActivity).onOpenCourseClicked(view)
        }
    }
}
