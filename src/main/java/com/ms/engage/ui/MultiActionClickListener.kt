/*
 * Click listener that dispatches on action, casting target and argument to the types that action
 * needs, so a mismatched pair throws on click. Actions 0 to 2 hand off to static helpers on the
 * comment adapter, profile editor and share screen. Action 3 handles acceptance in the terms or
 * privacy dialog, and any other value opens the header's more-options popup.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.CheckBox
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.KeyValue
import com.ms.engage.R
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderIconUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility

class MultiActionClickListener(
    private val target: Any,
    private val argument: Any,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> CommentListExpandableRecyclerAdapter.openGif(
                target as CommentListExpandableRecyclerAdapter,
                argument as ArrayList<*>,
                view
            )
            1 -> EditProfileFragment.openColleaguePicker(
                target as EditProfileFragment,
                argument as KeyValue,
                view
            )
            2 -> ShareScreen.removeCcTeamChip(
                target as ShareScreen,
                argument as ChipGroup,
                view
            )
            3 -> {
                val termsDialog = target as TermAndServiceDialog
                val root = argument as View
                // Privacy path: acceptance is required if the preference says so, with
                // ConfigurationCache.privacyPolicyAccepted as the default. When it is required and
                // the checkbox is unchecked, an alert asks the user to scroll down and the dialog
                // stays open.
                if (termsDialog.fromPrivacyPolicy) {
                    if (termsDialog.preferences.getBoolean(
                            "privacy_policy_acceptance_needed",
                            ConfigurationCache.privacyPolicyAccepted
                        ) && !root.findViewById<CheckBox>(R.id.check).isChecked
                    ) {
                        UiUtility.showAlertDialog(
                            termsDialog.activity,
                            "${termsDialog.getString(R.string.scroll_downt_to_accept)} ${termsDialog.titleText.text}",
                            ""
                        )
                        return
                    }
                    // Otherwise it marks acceptance in the cache, closes the dialog, sends the
                    // accept request and then commits the preference synchronously.
                    ConfigurationCache.isPrivacyPolicyAccepted = true
                    termsDialog.dialog!!.dismiss()
                    RequestUtility.sendPrivacyPolicyAccept(termsDialog.activity as BaseActivity?)
                    termsDialog.preferences.edit()
                        .putBoolean("is_privacy_policy_of_service_accept", true).commit()
                    return
                }
                // Terms path accepts when acceptance is not required or the box is checked; here
                // the preference is committed before the request and the dismiss.
                if (!termsDialog.preferences.getBoolean(
                        "terms_of_service_acceptance_needed",
                        ConfigurationCache.tosAcceptanceNeeded
                    ) || root.findViewById<CheckBox>(R.id.check).isChecked
                ) {
                    termsDialog.preferences.edit().putBoolean("terms_of_service_accept", true)
                        .commit()
                    RequestUtility.sendTOSAccept(termsDialog.activity as BaseActivity?)
                    termsDialog.dialog!!.dismiss()
                    return
                }
                // Reached only when terms acceptance is required and the box is unchecked, so the
                // dialog stays open.
                UiUtility.showAlertDialog(
                    termsDialog.activity,
                    "${termsDialog.getString(R.string.scroll_downt_to_accept)} ${termsDialog.titleText.text}",
                    ""
                )
            }
            else -> {
                val activity = target as BaseActivity
                val moreMenuList = argument as ArrayList<HeaderIconModel>
                // The popup sits arrow_padding to the right of the view and is raised by half the
                // header bar height less arrow_padding. With a 112 px bar and 16 px padding, x is
                // 16 and y is -56 + 16 = -40.
                HeaderIconUtility.showMoreOptionsAsPopup(
                    moreMenuList,
                    activity,
                    activity.getString(R.string.str_search_in_full_nw)
                ).showAsDropDown(
                    view,
                    activity.resources.getDimension(R.dimen.arrow_padding).toInt(),
                    (-(activity.resources.getDimension(R.dimen.headerbar_height) / 2f) +
                            activity.resources.getDimension(R.dimen.arrow_padding)).toInt()
                )
            }
        }
    }
}
