/*
 * Once the CC input text is non-empty, disables the child just before the last one in ccChipGroup
 * if that chip is still enabled. The group must hold more than one child, and the other two
 * callbacks do nothing.
 */
package com.ms.engage.ui

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.util.Objects

class BlogCcInputTextWatcher(private val ccChipGroup: ChipGroup, private val fragment: BlogSettingFragment) : TextWatcher {
	override fun afterTextChanged(s: Editable) {
		
		if (s.toString().isNotEmpty()) {
			if (this.ccChipGroup.childCount != 1) {
				// childCount - 2 picks the second-to-last child, so with 3 children this is index
				// 1. The cast throws if that child is not a Chip.
				val chip: Chip = this.ccChipGroup.getChildAt(this.ccChipGroup.childCount - 2) as Chip
				if (chip.isEnabled) {
					// Fails when the fragment has no parent activity
					Objects.requireNonNull(fragment.parentActivity)
					chip.isEnabled = false
				}
			}
		}
		
	}
	
	override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
	}
	
	override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
	}
}
