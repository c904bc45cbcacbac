/*
 * Forwards a click to the handler that kind picks on one of three screens. target is cast to that
 * screen's type, so a kind paired with the wrong target throws ClassCastException. Any kind other
 * than 6 or 7 treats target as a CourseDetailsActivity.
 */
package com.ms.engage.ui

import android.view.View
import com.ms.engage.ui.feed.team.ProjectWallRecommendedFeedsFragment
import com.ms.engage.ui.hashtag.fragment.HashTagsDetailsFragment
import com.ms.engage.ui.learns.CourseDetailsActivity

/** Click listener whose [kind] selects the handler of [target]: 6, 7 and 8 are the ones used. */
class MultiActionClickListener6(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            6 -> ProjectWallRecommendedFeedsFragment.onFilterMentionsClick(target as ProjectWallRecommendedFeedsFragment, view)
            7 -> HashTagsDetailsFragment.onHashTagClick(target as HashTagsDetailsFragment, view)
            else -> (target as CourseDetailsActivity).onSwitchEnrollClicked(view)
        }
    }
}
