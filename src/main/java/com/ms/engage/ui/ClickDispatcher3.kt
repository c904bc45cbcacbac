/*
 * Routes one click to one of seven actions, picked by the integer type given at construction, so
 * one listener class can serve several screens. The target is cast to the class each type expects,
 * so a wrong pairing throws ClassCastException on click. Any type outside 0 to 5 falls to the
 * ILTCourseFragment branch.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.view.View

import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.fragments.ILTCourseFragment
import com.ms.engage.utils.UiUtility

class ClickDispatcher3(@JvmField val target: Any, @JvmField val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                BlogSettingFragment.showCategoryChooser(target as BlogSettingFragment, v)
            }
            1 -> {
                val feedDetailsView = target as FeedDetailsView
                // Type 1 opens the tracker view only when the feed's additional-info URL is
                // present and non-empty; otherwise the click does nothing.
                if (feedDetailsView.feed.feedAdditionalInfoUrl != null && feedDetailsView.feed.feedAdditionalInfoUrl.isNotEmpty()) {
                    UiUtility.openTrackerView(
                            feedDetailsView.feed.feedAdditionalInfoUrl,
                            feedDetailsView
                    )
                }
            }
            2 -> {
                MAComposeScreen.onAttachClick(target as MAComposeScreen, v)
            }
            3 -> {
                SetPasscodeScreen.onEraseDigit(target as SetPasscodeScreen, v)
            }
            4 -> {
                val dialog = target as Dialog
                dialog.dismiss()
            }
            5 -> {
                (target as CourseDetailsActivity).onWikiClicked(v)
            }
            else -> {
                (target as ILTCourseFragment).onViewAllSessionsClick()
            }
        }
    }
}
