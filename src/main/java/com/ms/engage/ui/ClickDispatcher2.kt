/*
 * One listener type serves many screens by casting its stored target to the class that kind
 * implies and forwarding the click; any kind other than 0 to 5 falls through to the team view.
 */
package com.ms.engage.ui

import android.view.View

// Routes a click to one of several screens' handlers, selected by kind.
class ClickDispatcher2(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The target must match kind, since a mismatch throws ClassCastException when clicked
        // rather than when constructed.
        when (kind) {
            0 -> AttachmentRecyclerAdapter.toggleVolume(target as AttachmentRecyclerAdapter.AttachmentViewHolder, v)
            1 -> (target as DocMetadataView).onClick(v)
            // Kinds 2 and 4 ignore v and only activate the header bar's search.
            2 -> (target as NotesListViewKt).headerBar.activateSearch()
            3 -> PageDetailActivity.handleClick(target as PageDetailActivity, v)
            4 -> (target as PostListView).headerBar.activateSearch()
            5 -> SearchTeamMemberFragment.showDetailsView3(target as SearchTeamMemberFragment, v)
            else -> (target as TeamBaseView).headerBar!!.activateSearch()
        }
    }
}
