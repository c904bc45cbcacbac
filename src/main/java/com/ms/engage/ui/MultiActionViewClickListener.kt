/*
 * Routes a View click to one of eleven numbered actions plus a fallback, chosen by type, casting
 * target to the class each action needs. Several branches act on target rather than on the clicked
 * view, such as toggling a CheckBox or dismissing a Dialog, so one widget can drive another.
 * Others open a member profile from a reaction list, reload conversations, copy a group email or
 * forward to helpers on the target. Any type outside 0 to 10 passes the click to a
 * SignaturePadActivity.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

/**
 * Click listener that runs one of several actions on [target], chosen by [type].
 */
class MultiActionViewClickListener(
    val target: Any,
    val type: Int,
) : View.OnClickListener {
     override fun onClick(view: View) {
        when (this.type) {
            0 -> {
                (target as CheckBox).apply {
                    // The target box is toggled rather than the clicked view, so tapping a
                    // separate view such as its label flips it.
                    isChecked = !isChecked
                }
            }

            1 -> {
                BlogSettingFragment.onCcClick(target as BlogSettingFragment, view)
            }

            2 -> {
                (target as Dialog).dismiss()
            }

            3 -> {
                (target as ListMemberReactionFragmentNew.ReactionAdapter.ViewHolder).apply {
                    var intent: Intent? = null
                    // The row's member id is compared with Engage.felixId to choose between the
                    // user's own profile and a colleague profile, and an item with a null id goes
                    // to the colleague screen.
                    if (adapter.items.get(adapterPosition)!!.id != null && adapter.items.get(
                            adapterPosition
                        ).id.equals(Engage.felixId)
                    ) {
                        // the selected member is the logged-in user
                        if (!Engage.isGuestUser)
                            intent =
                                Intent(adapter.fragment.getContext(), SelfProfileView::class.java)
                    } else {
                        if (!Engage.isGuestUser) {
                            intent = Intent(
                                adapter.fragment.getContext(),
                                ColleagueProfileView::class.java
                            )
                        }
                    }
                    // Guests get no intent in either branch, so nothing is started for them.
                    if (intent != null) {
                        intent!!.putExtra(
                            "felixId",
                            adapter.items.get(adapterPosition).id
                        )
                        // Both profile screens open with the member's felixId and currentTabNumber
                        // 1.
                        intent.putExtra("currentTabNumber", 1)
                        adapter.fragment.startActivity(intent)
                    }
                }
            }

            4 -> {
                (target as MAChatListAllFragment).apply {
                    // The request answers through the shared Cache.responseHandler, and
                    // showMessages() runs directly after the request call.
                    RequestUtility.sendOCGetConversationsRequest(
                        MAChatListBaseFragment._instance.get(),
                        0,
                        applicationContext,
                        "0",
                        Cache.responseHandler
                    )
                    showMessages()
                }
            }

            5 -> MAComposeScreen.onVoiceClick(target as MAComposeScreen, view)

            6 -> {
                (target as MAGroupSettingsScreen).apply {
                    // The toast appears only when copytext reports success.
                    if (Utility.copytext(team.emailID, _instance.get()))
                        MAToast.makeText(
                            _instance.get(),
                            getString(R.string.copy_to_clipboard),
                            0
                        )
                }
            }

            7 -> {
                (target as MediaFilterFragment).parentActivity.onApplyButton()
            }

            8 -> NewReaderPostDetailActivity.onPlayAudioClick(target as NewReaderPostDetailActivity, view)

            9 -> PageDetailActivity.onPageShareClick(target as PageDetailActivity, view)

            10 -> ShareScreen.onAttachClick(target as ShareScreen, view)

            else ->
                (target as SignaturePadActivity).onClick(view)
        }

    }

}
