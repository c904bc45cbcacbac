/*
 * Shows one chip per string in an array resource and lets the user toggle each chip. A chip starts
 * in the selected style when its skill is already in Cache.selectedSkillLearnList. toggleSkill
 * adds the skill to that shared list or removes it, restyles the chip, and sets isDirty. On the
 * back key or the toolbar home button the activity finishes, and it reports RESULT_OK only if some
 * toggle happened, so the caller can tell that the shared list may have changed.
 */
package com.ms.engage.ui.learns

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.DialogChipClickListener
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference

class SelectLearnSkillActivity : EngageBaseActivity() {
    var headerBar: MAToolBar? = null
    /**
     * A weak self-reference used wherever a Context or AppCompatActivity is needed. It is assigned
     * first thing in onCreate and is only valid from then on.
     */
    lateinit var instance: WeakReference<SelectLearnSkillActivity>
    /**
     * Set by every toggle and never cleared. It decides whether finishing reports RESULT_OK.
     */
    var isDirty = false

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_learn_skill)
        headerBar =
            MAToolBar(instance.get() as AppCompatActivity?, findViewById<Toolbar>(R.id.toolBar)).apply {
                setActivityName(getString(R.string.str_skills), instance.get() as AppCompatActivity?, true)
            }
        val skills: Array<String> = resources.getStringArray(R.array.country_code)
        for (skill in skills) {
            val chip = LayoutInflater.from(instance.get() as Context?)
                .inflate(R.layout.skill_chip, null, false) as Chip
            chip.text = skill
            // Click handling is delegated to DialogChipClickListener, which receives this
            // activity, the chip and its skill.
            chip.setOnClickListener(DialogChipClickListener(this, skill, chip, 1))
            findViewById<ChipGroup>(R.id.chipGroupParent).addView(chip)
            // Selected chips get a theme color fill, no stroke and white text, while unselected
            // chips get a white fill, a 1f black stroke and black text. toggleSkill applies the
            // same two styles, so the initial look and the toggled look must stay in step.
            if (Cache.selectedSkillLearnList.contains(skill)) {
                chip.setChipBackgroundColorResource(R.color.theme_color)
                chip.chipStrokeWidth = 0f
                chip.setTextColor(Color.WHITE)
            } else {
                chip.setChipBackgroundColorResource(R.color.white)
                chip.setChipStrokeColorResource(R.color.black)
                chip.chipStrokeWidth = 1.0f
                chip.setTextColor(Color.BLACK)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before finish because a result set after finishing is not
            // delivered to the caller.
            if (isDirty) {
                setResult(Activity.RESULT_OK)
            }
            isActivityPerformed = true
            finish()
        }
        // Other keys, and the back key after finish, still pass to the default key handling.
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (isDirty) {
                setResult(Activity.RESULT_OK)
            }
            isActivityPerformed = true
            finish()
            // Only the home item reaches the superclass handler.
            return super.onOptionsItemSelected(item)
        }
        // Any other menu item is reported as handled without reaching super.
        return true
    }

    companion object {
        /**
         * A static entry point so a chip handler can toggle a skill on a given activity.
         * with(activity) makes isDirty refer to that activity's flag. For example, the first click
         * on a listed skill removes it and turns its chip white with a black stroke, and a second
         * click adds it back in the theme color.
         */
        @JvmStatic
        fun toggleSkill(activity: SelectLearnSkillActivity, skill: String, chip: Chip, view: View) = with(activity) {
            // Toggle the skill's selection and restyle the chip to match
            if (Cache.selectedSkillLearnList.contains(skill)) {
                Cache.selectedSkillLearnList.remove(skill)
                chip.setChipBackgroundColorResource(R.color.white)
                chip.setChipStrokeColorResource(R.color.black)
                chip.chipStrokeWidth = 1.0f
                chip.setTextColor(Color.BLACK)
            } else {
                Cache.selectedSkillLearnList.add(skill)
                chip.setChipBackgroundColorResource(R.color.theme_color)
                chip.chipStrokeWidth = 0f
                chip.setTextColor(Color.WHITE)
            }
            // The flag is set on every toggle, so two clicks that restore the original list still
            // report RESULT_OK.
            isDirty = true
        }
    }
}
