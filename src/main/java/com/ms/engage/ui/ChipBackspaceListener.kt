/*
 * Removes selected project chips from the chip group when delete is pressed in the auto-complete
 * field. It keeps the parent activity's selected projects and IDs, and the adapter's selection, in
 * step with the chips. A disabled chip is first re-enabled rather than removed, so removing it
 * takes a second delete.
 */
package com.ms.engage.ui

import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Project

class ChipBackspaceListener(
    private val inputChipGroup: ChipGroup,
    private val blogSettingFragment: BlogSettingFragment,
    private val autoCompleteTextView: AutoCompleteTextView
): View.OnKeyListener {

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
        with(BlogSettingFragment) {
            with(blogSettingFragment) {
                with(autoCompleteTextView) {
                    // Only the non-down action of the delete key is handled, so one press removes
                    // at most one chip.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.action != KeyEvent.ACTION_DOWN) {
                        inputChipGroup.run {
                            val childCount = childCount
                            if (childCount > 0) {
                                if (childCount != 1) {
                                    // the chip removed is the one before the group's last child
                                    val last = getChildAt(childCount - 2) as Chip
                                    // The tag must be a MentionModel whose obj is a Project, or
                                    // the casts below throw.
                                    if (last.isEnabled) {
                                        parentActivity.selectedProjects.remove((last.tag as MentionModel).obj)
                                        parentActivity.selectedProjectIds.remove(((last.tag as MentionModel).obj as Project).getId())
                                        (adapter as TeamPeopleSelector).removeSelectedMentionModel(last.tag as MentionModel)
                                        removeViewAt(childCount - 2)
                                        parentActivity.onChipRemoved(inputChipGroup)
                                    } else {
                                        last.isEnabled = true
                                    }
                                } else {
                                    // A lone child is never removed, and the delete is consumed.
                                    return true
                                }
                            }
                        }
                    }
                    // False lets the text field also handle the delete, even after a chip was
                    // removed.
                    return false
                }
            }
        }
    }
}
