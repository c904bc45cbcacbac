/*
 * Routes a click by the integer kind, casting target to the matching type and calling its action.
 * Kind 1 calls target directly as a function, and any other kind passes the click to the viewer's
 * menu listener.
 */
package com.ms.engage.ui.feed.setting

import android.view.View
import android.widget.CheckBox
import com.ms.engage.R
import com.ms.engage.ui.learns.RatingActivity
import com.ms.engage.ui.learns.fragments.GiveRatingFragment
import com.ms.engage.ui.post.AlertPostDeliveryModeFragment
import com.ms.engage.ui.vault.TwoFactorAuthFragment
import com.ms.engage.widget.MAPdfViewer

/** Click listener that picks its action and the type of [target] by [kind]. */
class RoutingClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as ShowInFeedFragment).onTwoTabClicked()
            1 -> {
                // At runtime only the function shape is checked, so the suppression covers the
                // unchecked parameter type.
                var onResultCallback = target as (View) -> Unit
                onResultCallback(v)
            }
            2 -> {
                // Needs an attached fragment with a view, hosted by a RatingActivity; the checkbox
                // is flipped and its new state is copied to the activity.
                val fragment = target as GiveRatingFragment
                fragment.requireView().findViewById<CheckBox>(R.id.cbAnonymous).isChecked =
                    !fragment.requireView().findViewById<CheckBox>(R.id.cbAnonymous).isChecked
                (fragment.activity as RatingActivity).isAnonymous = fragment.requireView().findViewById<CheckBox>(R.id.cbAnonymous).isChecked
            }
            3 -> AlertPostDeliveryModeFragment.toggleEmail(target as AlertPostDeliveryModeFragment, v)
            4 -> (target as TwoFactorAuthFragment).onSwitchAuthTypeClick(v)
            else -> (target as MAPdfViewer).menuItemClick.onClick(v)
        }
    }
}
