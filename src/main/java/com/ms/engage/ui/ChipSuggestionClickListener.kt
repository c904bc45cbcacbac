package com.ms.engage.ui

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView

import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Project

class ChipSuggestionClickListener(
    private val autoCompleteTextView: AutoCompleteTextView,
    private val blogSettingFragment: BlogSettingFragment,
    private val inputChipGroup: ChipGroup
) : AdapterView.OnItemClickListener {

    override fun onItemClick(adapter: AdapterView<*>, arg: View?, pos: Int, id: Long) {
        with(BlogSettingFragment) {
            with(autoCompleteTextView) {
                // Clears the typed text so the query does not remain after a suggestion is picked.
                setText("")
                val mentionModel = adapter.getItemAtPosition(pos) as MentionModel
                // The fifth property of the suggestion must be a Project; any other type fails the
                // cast below.
                val `object` = mentionModel.component5()
                // The ID is recorded in the CC picker's selection (as ShareScreen.addProjectChip2
                // does) before the chip is added to the CC team group, which records the team.
                (autoCompleteTextView.adapter as TeamPeopleSelector).selectedUsersIds.add((`object` as Project).id)
                blogSettingFragment.run { addChipToCcTeam(inputChipGroup, `object`.id) }
                blogSettingFragment.parentActivity.updateRecipientView(this@with)
            }
        }
    }
}
