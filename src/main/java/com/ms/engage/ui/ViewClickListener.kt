/*
 * Maps a view click to an action on one of seventeen kinds of target, chosen by type 0 through 15,
 * with any other value going to a streaming view. Each branch casts target to the class that its
 * type expects and either calls a handler on it or runs a few steps directly. The direct steps
 * stop audio playback, show an info dialog, switch to SMS verification, toggle a drawer, or
 * dismiss a dialog.
 */
package com.ms.engage.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import com.ms.engage.R
import com.ms.engage.service.AudioExoService
import com.ms.engage.ui.feed.RecommendedFeedListFragment
import com.ms.engage.ui.feed.team.ProjectWallRecommendedFeedsFragment
import com.ms.engage.ui.feed.team.ProjectWallScreen
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.post.CreatePostConfigurationScreen
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.exoplyer2.StreamingView

class ViewClickListener(@JvmField val target: Any, @JvmField val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> with(target as BaseActivity) {
                // The audio service is stopped before the bottom player UI is cleaned up.
                stopService(Intent(this, AudioExoService::class.java))
                cleanPlayerBottom()
            }
            1 -> ColleagueProfileView.showToDatePicker(target as ColleagueProfileView, view)
            2 -> with(target as EditAddressFragment) {
                // The dialog shows the section field's info text with a single OK button, and uses
                // the shared EDIT_ADDRESS dismiss listener.
                val builder: AlertDialog.Builder =
                    AlertDialog.Builder(requireContext(), R.style.customMaterialDialogNoTiitle)
                builder.setMessage(sectionField.infoText)
                builder.setPositiveButton(
                    getString(R.string.ok),
                    DismissDialogListener3.EDIT_ADDRESS
                )
                // Shown through UiUtility so that the app theme is applied to the alert.
                UiUtility.showThemeAlertDialog(builder.create(), requireContext(), null)
            }
            3 -> FeedDetailsView.onViewClicked(target as FeedDetailsView, view)
            4 -> with(target as MFAListFragment) {
                (activity as MFALoginAuthentication).attachedSMSVerification(0, "OKTA")
                dismiss()
            }
            5 -> OKTAVerification.onVerifyClicked(target as OKTAVerification, view)
            6 -> (target as PasscodeScreen).handleKeyPress(view)
            7 -> with(target as ProjectBaseActivity) {
                toggleDrawerLayoutNew()
            }
            8 -> SlideMenuAdapter.openSearch(target as SlideMenuAdapter, view)
            // The click is passed on unchanged to the listener that the upload adapter holds.
            9 -> (target as UploadMediaAdapter).clickListener.onClick(view)
            10 -> (target as RecommendedFeedListFragment).selectFeedCommentIPostFilter()
            11 -> with(target as ProjectWallScreen) {
                val fragment = currentFragment
                // The filter opens only when the wall's current fragment is the recommended feeds
                // one. Any other fragment makes the click do nothing.
                if (fragment is ProjectWallRecommendedFeedsFragment) {
                    fragment.showFeedFilter(view)
                }
            }
            12 -> (target as CourseDetailsActivity).onRetryClicked(view)
            13 -> CreatePostConfigurationScreen.onViewClicked(target as CreatePostConfigurationScreen, view)
            14 -> with(target as AppCompatDialog) {
                dismiss()
            }
            // Runs the text view's own click listener, so its behaviour applies as if the text
            // view itself had been tapped.
            15 -> (target as TextView).callOnClick()
            else -> (target as StreamingView).onClick(view)
        }
    }
}
