/*
 * Sends the clicks of one shared listener class to several screens, with the action index choosing
 * the branch and the nullable target being cast to the type it needs. Branches open toolbar
 * search, clear a hashtag selection, or forward the click to an org chart or wiki handler. Any
 * other index dismisses a dialog, and only that branch tolerates a null target.
 */
package com.ms.engage.ui.feed.recognition

import android.view.View

import androidx.appcompat.app.AppCompatDialog

import com.ms.engage.ui.hashtag.fragment.HashTagsListFragment
import com.ms.engage.ui.orgchart.OrgChartFragment
import com.ms.engage.ui.todos.ToDoListActivity
import com.ms.engage.ui.wikis.BaseWikiListFragment
import com.ms.engage.widget.MAToolBar

// Shared click listener; the action index selects which screen handles the click.
class RecognitionClickRouter(
    private val target: Any?,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val headerBar: MAToolBar? = (target as RecognitionListView).headerBar
                headerBar?.activateSearch()
            }
            1 -> (target as HashTagsListFragment).clearSelection(view)
            // The click goes to the listener object that the fragment exposes.
            2 -> (target as OrgChartFragment).menuItemClick.onClick(view)
            3 -> (target as ToDoListActivity).headerBar.activateSearch()
            // A companion helper receives the fragment explicitly along with the clicked view.
            4 -> BaseWikiListFragment.onBottomSheetItemClick(target as BaseWikiListFragment, view)
            else -> (target as AppCompatDialog?)?.dismiss()
        }
    }
}
