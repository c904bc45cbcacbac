/*
 * Handles clicks for several feed, search, wiki, course and dialog screens, chosen by the integer
 * kind given at construction. Each kind casts the untyped target to one concrete class and calls
 * into it. Two kinds build and show a dialog here instead: an unread-feeds choice list and a
 * clear-recent-searches confirmation. Both dialogs go through UiUtility.showThemeAlertDialog
 * rather than being shown directly. Any kind outside 0 to 7 treats the target as an
 * AppCompatDialog and dismisses it.
 */
package com.ms.engage.ui.docs

import android.content.Context
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.ui.feed.BaseFeedListActivity
import com.ms.engage.ui.feed.setting.FeedSettingScreen
import com.ms.engage.ui.hashtag.HashTagFilter
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.people.ColleaguesListView
import com.ms.engage.ui.search.ClearRecentSearchListener
import com.ms.engage.ui.search.DismissClickListener
import com.ms.engage.ui.search.SearchRecentListFragment
import com.ms.engage.ui.wikis.WikiListView
import com.ms.engage.utils.UiUtility

class ClickDispatchListener(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // deleteDialog is asserted non-null, so this kind throws if no delete dialog is
            // currently held.
            0 -> (target as BaseDocsFragment).deleteDialog!!.dismiss()
            1 -> BaseFeedListActivity.onFeedListViewClick(target as BaseFeedListActivity, v)
            2 -> showUnreadFeedsDialog(target as FeedSettingScreen)
            3 -> HashTagFilter.startSearch(target as HashTagFilter, v)
            4 -> (target as CourseDetailsActivity).onActionClicked(v)
            5 -> (target as ColleaguesListView).headerBar?.activateSearch()
            6 -> showClearRecentDialog(target as SearchRecentListFragment)
            7 -> {
                val wikiListView = target as WikiListView
                // A wiki list with a parent forwards the click to that parent, which must be a
                // ProjectDetailsView. Otherwise it toggles its own drawer.
                if (wikiListView.parent != null) {
                    (wikiListView.parent as ProjectDetailsView).onClick(v)
                } else {
                    wikiListView.toggleDrawerLayoutNew()
                }
            }
            else -> (target as AppCompatDialog).dismiss()
        }
    }

    private fun showUnreadFeedsDialog(feedsScreen: FeedSettingScreen) {
        // Picks the preselected row: 0 when the cached setting equals ALL_PRIMARY_SECONDARY_FEEDS,
        // otherwise 1 for any other value, including null.
        val which = if (ConfigurationCache.unreadFeedAppear != "ALL_PRIMARY_SECONDARY_FEEDS") 1 else 0

        // instance is a reference that must still resolve to a Context. The cast fails if get()
        // returns something else.
        val tabsListDialog = AlertDialog.Builder(feedsScreen.instance.get() as Context,
            R.style.AppCompatAlertDialogStyle).apply {
            setIcon(0)
            setTitle(R.string.str_unread_feeds_which)
        }.setSingleChoiceItems(feedsScreen.resources.getStringArray(
            R.array.unread_feed_appear),
            which
        ) { dialogInterface, item ->
            feedsScreen.onUnreadTabOptionSelected(which, dialogInterface, item)
        }.create()
        // The same title string is passed again here as well as being set on the builder.
        UiUtility.showThemeAlertDialog(tabsListDialog,
            feedsScreen.instance.get() as Context?,
            feedsScreen.getString(R.string.str_unread_feeds_which))
    }

    private fun showClearRecentDialog(recentSearchFrag: SearchRecentListFragment) {
        // Cancel only dismisses the dialog. OK hands the fragment to ClearRecentSearchListener,
        // which does the clearing.
        val clearDialog = MaterialAlertDialogBuilder(
            recentSearchFrag.requireContext(),
            R.style.MAMaterialAlertDialogTheme).setMessage(recentSearchFrag.getString(R.string.clear_recent_msg))
            .setNegativeButton(recentSearchFrag.getString(R.string.cancel), DismissClickListener.INSTANCE)
            .setPositiveButton(recentSearchFrag.getString(R.string.ok),
                ClearRecentSearchListener(recentSearchFrag)).create()
        UiUtility.showThemeAlertDialog(clearDialog, recentSearchFrag.context, null)
    }
}
