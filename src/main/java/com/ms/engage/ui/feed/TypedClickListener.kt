/*
 * Sends one click to a handler on one of several screens. The integer kind, fixed at construction,
 * picks both the action and the type that target is cast to. A kind paired with the wrong kind of
 * target fails with a ClassCastException on click, not when the listener is built.
 */
package com.ms.engage.ui.feed

import android.view.View
import android.widget.ProgressBar
import com.ms.engage.R
import com.ms.engage.ui.feed.team.ProjectWallRecommendedFeedsFragment
import com.ms.engage.ui.learns.fragments.ILTCourseFragment
import com.ms.engage.ui.vault.VaultActivity
import com.ms.engage.widget.MAPdfViewer
import com.ms.engage.widget.exoplyer2.StreamingView

/** Click listener that dispatches to the handler of [target] selected by [kind]. */
class TypedClickListener(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as RecommendedFeedListFragment).selectAllFilter()
            1 -> ProjectWallRecommendedFeedsFragment.onFilterAllClick(target as ProjectWallRecommendedFeedsFragment, v)
            2 -> (target as ILTCourseFragment).openSessionFilter()
            3 -> {
                val activity = target as VaultActivity
                val bar = activity.findViewById<ProgressBar>(R.id.activityProgressBar)
                // Search opens only while the progress bar is not visible, so a click during
                // loading does nothing.
                if (bar.visibility != View.VISIBLE) activity.headerBar.activateSearch()
            }
            4 -> (target as MAPdfViewer).shareFile()
            else -> (target as StreamingView).showSubtitleChoices(v)
        }
    }
}
