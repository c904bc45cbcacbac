/*
 * Runs one of four deferred UI actions on a target, picked by the integer type: refresh an
 * attachment adapter, show a compose error bar, hide a progress bar or reload a post list. The
 * target's class must match the type, and every type above 2 is treated as a PostListView.
 */
package com.ms.engage.ui

import android.widget.RelativeLayout

import com.ms.engage.R
import com.ms.engage.utils.hide

class RunnableDispatcher(@JvmField val target: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                (target as AttachmentRecyclerAdapter.RefreshTask).outer.notifyDataSetChanged()
            }
            1 -> {
                MAComposeScreen.showErrorHeaderbar(target as MAComposeScreen)
            }
            2 -> {
                val activity = target as NewReaderPostDetailActivity
                hide(activity.findViewById<RelativeLayout>(R.id.progressBar))
            }
            else -> {
                val postListView = target as PostListView
                val currentFragment = postListView.getCurrentFragment()
                // BasePost1Fragment is checked first and returns early; a missing fragment, or one
                // of neither type, is left alone.
                if (currentFragment != null && currentFragment is BasePost1Fragment) {
                    currentFragment.setListData(true)
                    return
                }
                if (currentFragment != null && currentFragment is BasePostFragment) {
                    currentFragment.setListData(true)
                }
            }
        }
    }

}
