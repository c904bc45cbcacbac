/*
 * Routes a single View click to one of seventeen numbered actions plus a fallback, picking the
 * action from type and casting target to the class that action needs. Most branches forward the
 * click to a static helper or an instance method on the target. A few do the work inline, such as
 * opening the direct-message share screen, showing the note share-permission picker or toggling a
 * hashtag selection. The listener keeps no state beyond its two constructor values, so one
 * instance can be attached to many views. If target is not the class the chosen branch casts to,
 * the cast throws ClassCastException on click, and any type outside 0 to 16 dismisses target as a
 * Dialog.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.feed.setting.ShowInFeedFragment
import com.ms.engage.ui.library.fragment.MySubmissionDetailFragment
import com.ms.engage.ui.post.AlertPostDeliveryModeFragment
import com.ms.engage.ui.status.SetCustomStatusFragment
import com.ms.engage.ui.vault.TwoFactorAuthFragment
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.MAToast
import ms.imfusion.model.MModel

/**
 * Click listener that runs one of several actions on [target], chosen by [type].
 */
class MultiActionClickListener4(
    val target: Any,
    val type: Int,
) : View.OnClickListener {
     override fun onClick(view: View) {
        when (this.type) {
            0 -> {
                AwardSelectionMemberScreen.onMemberSelect(target as AwardSelectionMemberScreen, view)
            }

            1 -> {
                (target as ColleagueInfoRecyclerAdapterCard).run {
                    // Guests only see the not-authorized toast, and the share screen is not
                    // opened for them.
                    val intent = Intent(parentActivity, ShareScreen::class.java)
                    if (Engage.isGuestUser) {
                        MAToast.makeText(
                            parentActivity,
                            parentActivity.getString(R.string.not_authorized),
                            0
                        )
                        return@run
                    } else {
                        intent.putExtra(
                            "FILTER_STRING",
                            parentActivity.getString(R.string.send_direct_messages)
                        )
                        // The colleague must be an MModel here, since its id is both the felixId
                        // extra and the selection map key.
                        intent.putExtra("felixId", (colleague as MModel).id)
                        intent.putExtra("isDirectMessage", true)
                        // A fresh map replaces Cache.selectionMap before the colleague is put in,
                        // and because the same map object is stored, the cached map ends up with
                        // exactly one entry keyed by the colleague's id.
                        val selectionMap = HashMap<String, Any?>()
                        Cache.selectionMap = selectionMap
                        selectionMap[(colleague as MModel).id] = colleague
                    }
                    parentActivity.isShareScreenOpened = true
                    parentActivity.markActivityAsPerformed()
                    // The result comes back to parentActivity under request code 13.
                    parentActivity.startActivityForResult(intent, 13)
                }
            }

            2 -> {
                FeedDetailsView.onFeedActionClick(target as FeedDetailsView, view)
            }

            3 -> {
                (target as NoteSharePermission).apply {
                    val publicPermission =
                        requireView().findViewById<TextView>(R.id.publicPermission)
                    val permissionDialog =
                        AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                    permissionDialog.setTitle(getString(R.string.sharable_type))
                    permissionDialog.setIcon(0)
                    // The current permission is read back from the label's text, so the
                    // preselected row depends on that text matching the localized strings.
                    val permission = publicPermission.text.toString()
                    // Matching ignores case, so a label equal to str_edit in any letter case
                    // selects row 0, while str_view, an empty label or any other text selects row
                    // 1.
                    val checkedItem = when {
                        permission.equals(getString(R.string.str_edit), ignoreCase = true) -> 0
                        permission.equals(getString(R.string.str_view), ignoreCase = true) -> 1
                        else -> 1
                    }
                    // The choice listener gets the permission label and this fragment, and type 1
                    // selects its action.
                    permissionDialog.setSingleChoiceItems(
                        R.array.note_share_type,
                        checkedItem,
                        MultiActionChoiceClickListener(publicPermission, this, 1)
                    )
                    val dialog = permissionDialog.create()
                    // The dialog is shown through UiUtility with the title passed again, rather
                    // than by calling show() on it directly.
                    UiUtility.showThemeAlertDialog(
                        dialog,
                        requireContext(),
                        getString(R.string.sharable_type)
                    )
                }
            }

            4 -> {
                PageDetailActivity.onPageEditClick(target as PageDetailActivity, view)
            }

            5 -> {
                PreferencesFragment.dismissWikiDialog(target as PreferencesFragment, view)
            }

            6 -> {
                (target as ProjectJoinFragment).apply {
                    // The join button is disabled and relabelled before the click is forwarded, so
                    // it cannot be tapped again while the host handles it.
                    requireView().findViewById<Button>(R.id.join_btn).isEnabled = false
                    requireView().findViewById<Button>(R.id.join_btn)
                        .setText(getString(R.string.str_join_request_sent))

                    // Any host that is not a ProjectBaseActivity is cast to ProjectDetailsView, so
                    // the fragment must sit in one of those two activities.
                    if (activity is ProjectBaseActivity) (activity as ProjectBaseActivity).onClick(
                        view
                    )
                    else (activity as ProjectDetailsView).onClick(view)
                }
            }

            7 -> {
                (target as SelectHastagFragment.HashtagAdapter).apply {
                    // The clicked view carries its HashtagModel in its tag, and the checked state
                    // and the fragment's selected list are flipped together so they stay in step.
                    val hv = view as CheckedTextView;
                    if (hv.isChecked) {
                        hv.isChecked = false
                        fragment.selectedHashtagsRecieved.remove(view.tag as HashtagModel)
                    } else {
                        fragment.selectedHashtagsRecieved.add(view.tag as HashtagModel)
                        hv.isChecked = true
                        // After a new pick, a non-blank search query is cleared, while a query
                        // made only of spaces is left as it is.
                        if (fragment.searchInput.text.toString().trim().isNotEmpty()) fragment.searchInput.setText(
                            ""
                        )
                    }

                }
            }

            8 -> {
                (target as SingleSignOnWebView).run {
                    // Shows the main content and hides the re-login layout.
                    findViewById<View>(R.id.main).visibility = View.VISIBLE
                    findViewById<View>(R.id.relogin_layout_view).visibility = View.GONE
                }
            }

            9 -> {
                ToDoRecyclerAdapterNew.showVisibleToYouOnlyInfo(
                    target as ToDoRecyclerAdapterNew,
                    view
                )
            }

            10 -> {
                (target as ShowInFeedFragment).onSingleTabClicked()
            }

            // The cast only checks that target is a one-argument function, so a function with a
            // different parameter type fails only when it is invoked.
            11 ->
                (target as (View?) -> Unit)(view)

            // Unlike the fallback branch, this one needs an AppCompatDialog.
            12 -> {
                (target as AppCompatDialog).dismiss();
            }

            13 -> (target as MySubmissionDetailFragment).onNextClick(view)

            14 -> AlertPostDeliveryModeFragment.toggleDesktopPush(target as AlertPostDeliveryModeFragment, view)

            15 -> (target as SetCustomStatusFragment).onClearAfterButtonClick(view)

            16 -> (target as TwoFactorAuthFragment).onRetryClick(view)

            else ->
                (target as Dialog).dismiss()
        }
    }

}
