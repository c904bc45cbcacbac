/*
 * Handles the delete key for a chip group fed by an autocomplete field. On a delete event other
 * than key-down, it acts on the chip second from the end: it enables that chip if it is disabled,
 * or else removes it and its Project id from both the activity's and the adapter's selected id
 * sets.
 */
package com.ms.engage.ui

import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Project

class ChipKeyListener(
    private val chipGroup: ChipGroup,
    private val blogSettingFragment: BlogSettingFragment,
    private val autoCompleteTextView: AutoCompleteTextView
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action != KeyEvent.ACTION_DOWN) {
            val count: Int = chipGroup.childCount
            if (count > 0) {
                if (count != 1) {
                    // A disabled chip is only enabled; an enabled one is removed with its selection
                    val item: Chip = chipGroup.getChildAt(count - 2) as Chip
                    if (item.isEnabled) {
                        blogSettingFragment.parentActivity.selectedProjectIds.remove((item.getTag() as Project).id)
                        (autoCompleteTextView.adapter as TeamPeopleSelector).selectedUsersIds.remove(
                            (item.getTag() as Project).id
                        )
                        chipGroup.removeViewAt(count - 2)
                    } else {
                        item.isEnabled = true
                    }
                } else {
                    // With a single child nothing is removed and the key is consumed, so the field
                    // does not handle it.
                    return true
                }
            }
        }
        return false
    }
}
