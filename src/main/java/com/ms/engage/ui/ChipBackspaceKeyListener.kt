package com.ms.engage.ui

import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Project

/**
 * Handles the delete key in the project chip input: removes the last chip,
 * or re-enables it when it is disabled.
 */
class ChipBackspaceKeyListener(
    val inputChipGroup: ChipGroup,
    val fragment: CreateWikiFragment,
    val autoCompleteTextView: AutoCompleteTextView,
) : View.OnKeyListener {
    /**
     * Only the non-down event of the delete key is handled, so one press acts once. Chips are read
     * at childCount - 2, so the last child is never treated as a chip. With a single child there
     * is no chip, and true consumes the key; otherwise the delete still reaches the field.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        var isSet = false
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.action != KeyEvent.ACTION_DOWN) {
                if (inputChipGroup.childCount > 0) {
                    if (inputChipGroup.childCount == 1) {
                        isSet = true
                    } else {
                        // Get the last chip and remove it or toggle editing
                        val lastChip = inputChipGroup.getChildAt(inputChipGroup.childCount - 2) as Chip
                        // A disabled chip is only enabled by the first delete, and a second delete
                        // removes it.
                        if (lastChip.isEnabled) {
                            // Remove the last chip
                            fragment.parentActivity.selectedProjects.remove((lastChip.tag as MentionModel).obj)
                            fragment.parentActivity.selectedProjectIds.remove(((lastChip.tag as MentionModel).obj as Project?)!!.id)
                            (autoCompleteTextView.adapter as TeamPeopleSelector).removeSelectedMentionModel(lastChip.tag as MentionModel)
                            // The view is removed only after its tag has been read.
                            inputChipGroup.removeViewAt(inputChipGroup.childCount - 2)
                            fragment.parentActivity.onChipRemoved(inputChipGroup)
                            fragment.enableNextBtn()
                        } else {
                            // Enable editing for the last chip
                            lastChip.isEnabled = true
                        }
                    }
                }
            }
        }
        return isSet
    }
}
