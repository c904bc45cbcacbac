/*
 * Routes a view click to one of three actions chosen by the integer type: 0 runs a feed text
 * action on a feed adapter, 1 confirms a guest invite, and any other value opens search from a
 * BaseActivity. The target, key and extra are cast to match the type.
 */
package com.ms.engage.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.ms.engage.Cache.Feed
import com.ms.engage.utils.HeaderIconUtility

class ActionClickListener6(@JvmField val target: Any, @JvmField val key: String, @JvmField val extra: Any, @JvmField val type: Int) : View.OnClickListener {

    /**
     * Reorders the activity, dialog and string into target, key and extra, and fixes type to 1 so
     * that clicks confirm the invite.
     */
    constructor(c: InviteGuestUserActivity, d: AlertDialog, b: String) : this(c, b, d, 1)

    override fun onClick(view: View) {
        when (type) {
            0 -> FeedsListRecyclerAdapter.onFeedTextAction(target as FeedsListRecyclerAdapter, key, extra as Feed, view)
            1 -> (target as InviteGuestUserActivity).confirmInvite(extra as AlertDialog, key)
            else -> with(target as BaseActivity) {
                // The activity is passed twice, and extra must be a String here.
                HeaderIconUtility.openSearch(this, this, key, extra as String)
            }
        }
    }
}
