/*
 * Turns a row picked from the auto-complete list into a selected project. It clears the typed
 * text, adds a chip, records the project and its id in the parent activity's lists, registers the
 * pick with the adapter, and refreshes the recipient, guest-team and next-button state.
 * ChipBackspaceKeyListener undoes these steps when a chip is deleted.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Project

/**
 * Adds the project picked from the auto-complete list to the selection
 * of the parent activity.
 */
class MentionItemClickListener(
    val autoCompleteTextView: AutoCompleteTextView,
    val fragment: CreateWikiFragment,
    val inputChipGroup: ChipGroup,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        autoCompleteTextView.setText("")

        // Get the selected mention model
        val mentionModel = parent.getItemAtPosition(position) as MentionModel

        // Add the selected mention model as a chip
        fragment.parentActivity.addMentionChip(mentionModel, inputChipGroup)

        // The item's obj must be a non-null Project, or the !! fails. Ids and projects are added
        // as a pair so the two lists stay in step.
        fragment.parentActivity.selectedProjectIds.add((mentionModel.obj as Project?)!!.id)

        fragment.parentActivity.selectedProjects.add(mentionModel.obj as Project?)
        fragment.parentActivity.updateWikiAndMentionState()
        // The first project picked becomes the activity's project, and later picks leave it
        // unchanged.
        if (fragment.parentActivity.project == null) {
            fragment.parentActivity.project = mentionModel.obj as Project?
        }

        (autoCompleteTextView.adapter as TeamPeopleSelector).addSelectedMentionModelId(mentionModel)
        // The recipient view and guest-team info are refreshed only after the selection lists and
        // the adapter both include the new project.
        fragment.parentActivity.updateRecipientView(autoCompleteTextView)
        fragment.parentActivity.updateGuestTeamInfo(fragment.parentActivity.selectedProjects)
        fragment.enableNextBtn()
    }
}
