/*
 * Routes a click by kind: 0 hands the view to a DocsBottomSheetMenu row handler, 1 toggles the
 * popup of an AlertPostDeliveryModeFragment, and any other kind opens search from a BaseActivity.
 */
package com.ms.engage.ui.docs

import android.view.View

import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.HeaderIconUtility

class DocsActionClickListener(val target: Any, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                (target as DocsBottomSheetMenu).onRowClick(view)
            }

            1 -> com.ms.engage.ui.post.AlertPostDeliveryModeFragment.toggleMbPopup(
                target as com.ms.engage.ui.post.AlertPostDeliveryModeFragment,
                view
            )

            else -> {
                var context = target as BaseActivity

                // The activity is passed as both of the first two arguments, with empty strings
                // for the last two.
                HeaderIconUtility.openSearch(
                    context,
                    context,
                    "",
                    ""
                )
            }
        }
    }
}
