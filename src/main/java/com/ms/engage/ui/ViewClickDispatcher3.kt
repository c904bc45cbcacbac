/*
 * Dispatches a view click to one of thirteen screens or adapters, chosen by type 0 through 11,
 * with any other value going to a trackers list. Most branches cast the target and call a handler
 * on it. The post list, docs list and trackers list branches first check for a parent and, when
 * there is one, act through that ProjectDetailsView instead of themselves.
 */
package com.ms.engage.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.ui.docs.DocsListView
import com.ms.engage.ui.learns.fragments.CourseInfoFragment
import com.ms.engage.ui.status.CustomStatusListFragment
import com.ms.engage.ui.trackers.TrackersListView

class ViewClickDispatcher3(@JvmField val target: Any, @JvmField val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> About.dismissDialogOnClick(target as About, view)
            1 -> with(target as ColleagueInfoRecyclerAdapterCard) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(ConfigurationCache.rewardRedeemUrl)
                )
                // The flag is set on the parent activity before it starts the external reward
                // redeem link.
                parentActivity.isActivityPerformed = true
                parentActivity.startActivity(intent)
            }
            2 -> (target as DocMetadataView).onClick(view)
            3 -> with(target as ListMemberReactionListView) {
                isActivityPerformed = true
                finish()
            }
            4 -> MAComposeScreen.onRefreshClick(target as MAComposeScreen, view)
            5 -> PageDetailActivity.onViewClicked(target as PageDetailActivity, view)
            6 -> with(target as PostListView) {
                // A post list inside a project details screen sends the click to that parent. A
                // standalone list toggles its own drawer.
                if (parent != null) {
                    (parent as ProjectDetailsView).onClick(view)
                } else {
                    toggleDrawerLayoutNew()
                }
            }
            7 -> with(target as SelectCoreValueListScreen) {
                isActivityPerformed = true
                finish()
            }
            8 -> ShareScreen.showUploadOptions(target as ShareScreen, view)
            9 -> with(target as DocsListView) {
                // Search opens on the parent project's header bar when the list is embedded,
                // otherwise on the list's own header bar.
                val toolbar = if (parent != null) (parent as ProjectDetailsView).headerBar else headerBar
                toolbar.activateSearch()
            }
            10 -> (target as CourseInfoFragment).submitQuestion(view)
            11 -> CustomStatusListFragment.onNewStatusClick(target as CustomStatusListFragment, view)
            else -> with(target as TrackersListView) {
                // The trackers list also catches every type above 11, so a mismatched target
                // throws ClassCastException here.
                val toolbar = if (parent != null) (parent as ProjectDetailsView).headerBar else headerBar
                toolbar.activateSearch()
            }
        }
    }
}
