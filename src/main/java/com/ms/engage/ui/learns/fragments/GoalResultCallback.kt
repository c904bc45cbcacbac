package com.ms.engage.ui.learns.fragments

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.R

class GoalResultCallback(val fragment: MyGoalFragment): ActivityResultCallback<Any> {
    override fun onActivityResult(result: Any?) {
        // The cast throws if the result is not an ActivityResult.
        if ((result as ActivityResult).resultCode == Activity.RESULT_OK) {
            // Clearing first means the chips show only what is in the cache now; an empty list
            // leaves the group empty.
            fragment.requireView().findViewById<ChipGroup>(R.id.chipGroupParent).removeAllViews()
            for (name in Cache.selectedSkillLearnList) {
                // The chip is inflated with no parent, so the addView call below is what attaches
                // it.
                val chip: Chip = LayoutInflater.from(fragment.context).inflate(R.layout.skill_chip, null, false) as Chip
                chip.text = name
                fragment.requireView().findViewById<ChipGroup>(R.id.chipGroupParent).addView(chip)
                chip.setChipBackgroundColorResource(R.color.white)
                chip.setChipStrokeColorResource(R.color.black)
                chip.chipStrokeWidth = 1F
                chip.setTextColor(Color.BLACK)
            }
            fragment.setListData(false)
        }
    }
}
