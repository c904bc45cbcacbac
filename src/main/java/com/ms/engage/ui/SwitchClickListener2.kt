/*
 * Dispatches one click by type, casting target and extra to what that branch expects. The branches
 * remove a CC team chip from blog settings, open a profile field editor, confirm a comment delete,
 * open a user's profile, or toggle a curriculum section description. Each branch reads its data
 * from target, extra or the clicked view's tag. A wrong type for target or extra throws
 * ClassCastException.
 */
package com.ms.engage.ui

import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView

import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.KeyValue
import com.ms.engage.Cache.Project
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.learns.adapters.CurriculumAdapter
import com.ms.engage.utils.show

import kotlin.jvm.internal.Ref

class SwitchClickListener2(val target: Any, val extra: Any, val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            // The chip's tag holds its Project; that project's id and name are removed from the
            // parent activity's CC lists along with the chip.
            0 -> (target as ChipGroup).let { chipGroup ->
                (extra as BlogSettingFragment).run {
                    chipGroup.removeView(v)
                    this.parentActivity.ccTeamIds.remove((v.tag as Project).id)
                    this.parentActivity.ccTeamNames.remove((v.tag as Project).name)

                    // Once fewer than five ids remain, the autocomplete field is shown again with
                    // its hint so another team can be added.
                    if (this.parentActivity.ccTeamIds.size < 5) {
                        requireView().findViewById<AutoCompleteTextView>(R.id.ccAutoCompleteTextView).setHint(R.string.mangoprojects_display_name)
                        requireView().findViewById<AutoCompleteTextView>(R.id.ccAutoCompleteTextView).show()
                    }
                }
            }
            1 -> (target as EditProfileFragment).run {
                (extra as KeyValue).run {
                    // The key is the profile section from the hosting EditProfileScreen, and
                    // subkey and mandatory come from the clicked KeyValue; the fragment starts it
                    // with request code 1515, so the result returns to the fragment.
                    val intent = Intent(activity, EditProfileScreen::class.java)
                    intent.putExtra("key", (activity as EditProfileScreen?)!!.profileData.key)
                    intent.putExtra("subkey", this.key)
                    intent.putExtra("mandatory", this.mandatory)
                    (activity as EditProfileScreen?)!!.isActivityPerformed = true
                    startActivityForResult(intent, 1515)
                }
            }
            2 -> NewReaderPostDetailActivity.onDeleteCommentConfirm2(target as NewReaderPostDetailActivity, extra as Comment, v)
            3 -> (target as NewReaderPostDetailActivity).run {
                (extra as Ref.ObjectRef<*>).run {
                    // The Ref holds the author's user id, which may be null.
                    val fromUserId = this.element as String?
                    Cache.getInstance().buildColleaguesActionList(instance.get())
                    val intent: Intent?
                    intent = if (fromUserId == Engage.felixId) {
                        if (!Engage.isGuestUser) {
                            Intent(instance.get(), SelfProfileView::class.java)
                        } else
                            null
                    } else if (!Engage.isGuestUser) {
                        Intent(instance.get(), ColleagueProfileView::class.java)
                    } else
                        null

                    // Runs only when a profile screen was chosen, passing the user id, an empty
                    // following value and tab 1.
                    intent?.let {
                        intent.putExtra("felixId", fromUserId)
                        intent.putExtra("following", "")
                        intent.putExtra("currentTabNumber", 1)
                        instance.get()!!.isActivityPerformed = true
                        startActivity(it)
                    }
                }
            }
            else -> {
                // Any type outside 0 to 3 is the curriculum description toggle.
                CurriculumAdapter.toggleDescription(target as CurriculumAdapter.SectionViewHolder, (extra as CurriculumAdapter), v)
            }
        }
    }
}
