/*
 * Routes clicks from many views through a single listener class, and each instance sends its click
 * to the handler chosen at construction.
 */
package com.ms.engage.ui

import android.view.View
import androidx.appcompat.app.AppCompatDialog

// Shared click listener; `kind` selects which handler receives the click on `target`.
class ClickDispatcher(val target: Any, private val kind: Int) : View.OnClickListener {
	override fun onClick(view: View?) {
		// The cast to the target type happens only when a click arrives, so a target that does not
		// match its kind fails at click time, not at construction.
		when (kind) {
			0 -> AttachmentRecyclerAdapter.toggleVolumeFromTag(
				target as AttachmentRecyclerAdapter.AttachmentViewHolder, view)
			1 -> (target as AppCompatDialog).dismiss()
			2 -> (target as DirectMessagesListView).headerBar.activateSearch()
			3 -> FeedDetailsView.onDetailClick(target as FeedDetailsView, view)
			4 -> ImportantMessageListScreen.onBackClick(target as ImportantMessageListScreen, view)
			else -> ShareScreen.showCcInput(target as ShareScreen, view)
		}
	}
}
