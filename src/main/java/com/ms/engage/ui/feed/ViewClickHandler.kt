/*
 * Routes view clicks to one of several screens, chosen by the integer kind passed in together with
 * the target. Each branch casts the target to the type that branch expects, so the kind and the
 * target must match or the cast throws.
 */
package com.ms.engage.ui.feed

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.ms.engage.R
import com.ms.engage.ui.feed.greeting.GreetingActivity
import com.ms.engage.ui.hashtag.ChooseHashTagFragment
import com.ms.engage.ui.learns.ILTSessionFilterActivity
import com.ms.engage.ui.search.MASearchView
import com.ms.engage.ui.todos.ToDoListActivity
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

/**
 * View click listener that dispatches to the handler selected by [kind].
 */
class ViewClickHandler(
    val target: Any,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any kind other than 0 to 4, negatives included, goes to clearing the completed to-do
        // list.
        when (kind) {
            0 -> BaseFeedListActivity.handleViewClick(target as BaseFeedListActivity, view)
            1 -> (target as GreetingActivity).headerBar?.activateSearch()
            2 -> (target as ChooseHashTagFragment).toggleTagSelection(view)
            3 -> (target as ILTSessionFilterActivity).onTimeClick(view)
            // In the search view, the container and the toolbar are hidden and the search layout
            // is shown in their place.
            4 -> {
                val searchView = target as MASearchView
                searchView.findViewById<LinearLayout>(R.id.searchContainer).hide()
                searchView.findViewById<Toolbar>(R.id.toolbar).hide()
                searchView.findViewById<View>(R.id.searchLayout).show()
            }
            else -> (target as ToDoListActivity).clearCompletedList()
        }
    }
}
