/*
 * Forwards a checkbox change by mode: mode 0 hands the button and state to BlogSettingFragment's
 * announcement handler, and other modes store the state as RatingActivity's anonymous flag.
 */
package com.ms.engage.ui

import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import com.ms.engage.ui.learns.RatingActivity
import com.ms.engage.ui.learns.fragments.GiveRatingFragment

class ToggleCheckListener(
    private val fragment: Fragment,
    private val mode: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> BlogSettingFragment.onAnnouncementChecked(
                fragment as BlogSettingFragment,
                button,
                isChecked
            )

            else -> {
                // The rating fragment must be attached to a RatingActivity, or the !! throws.
                val b = fragment as GiveRatingFragment
                ((b.activity as RatingActivity?)!!).isAnonymous = isChecked
            }
        }
    }
}
