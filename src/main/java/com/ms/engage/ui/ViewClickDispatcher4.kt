/*
 * Routes one click to one of fifteen handlers chosen by kind, casting target to the type that
 * branch expects. Branches call a method or static helper on screens such as activities, profile,
 * compose, MFA, passcode, share and feed screens, or close a dialog. Kinds 9 and 4 mirror branches
 * of VerificationClickDispatcher and DialogClickDispatcher3, with OKTA in place of Google for the
 * MFA hand-off.
 */
package com.ms.engage.ui

import android.view.View
import com.ms.engage.ui.feed.BaseFeedListActivity
import com.ms.engage.ui.feed.RecommendedFeedListFragment
import com.ms.engage.ui.feed.team.ProjectWallRecommendedFeedsFragment
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.widget.MAPdfViewer

/**
 * Click listener shared by several screens; [kind] selects which
 * handler runs for [target].
 */
class ViewClickDispatcher4(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    /**
     * A kind paired with the wrong target type fails at that branch's cast.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val t = target as ActivitiesFragment
                ActivitiesFragment.onClearAllClicked(t, view)
            }
            1 -> {
                val t = target as ColleagueProfileView
                ColleagueProfileView.showFromDatePicker(t, view)
            }
            2 -> {
                val t = target as EditProfileScreen
                t.discardDialog.dismiss()
            }
            3 -> {
                val t = target as MAComposeScreen
                // The popup is closed before the learn-more screen opens, so it does not stay over
                // the new screen.
                t.popupWindow!!.dismiss()
                t.showLearnMoreScreen()
            }
            4 -> {
                val t = target as MFAListFragment
                (t.activity as MFALoginAuthentication).attachedOKTAVerification(0, "OKTA")
                t.dismiss()
            }
            5 -> {
                val t = target as OKTAVerification
                OKTAVerification.onSendPushClicked(t, view)
            }
            6 -> {
                val t = target as PasscodeScreen
                t.handleErase(view)
            }
            7 -> {
                val t = target as ProjectBaseActivity
                t.openProjectSummary(view)
            }
            8 -> {
                val t = target as ShareScreen
                ShareScreen.showAttachmentFooterDialog(t, view)
            }
            9 -> {
                val t = target as UploadMediaAdapter
                // Passes the click, with the same view, to the adapter's own listener.
                t.clickListener.onClick(view)
            }
            10 -> {
                val t = target as BaseFeedListActivity
                BaseFeedListActivity.onFeedListClick(t, view)
            }
            11 -> {
                val t = target as RecommendedFeedListFragment
                t.selectIMentionsFilter()
            }
            12 -> {
                val t = target as ProjectWallRecommendedFeedsFragment
                ProjectWallRecommendedFeedsFragment.onFilterUnreadClick(t, view)
            }
            13 -> {
                val t = target as CourseDetailsActivity
                t.onReviewClicked(view)
            }
            else -> {
                // Handles every kind other than 0 to 13.
                val t = target as MAPdfViewer
                t.dismissDeleteDialog()
            }
        }
    }
}
