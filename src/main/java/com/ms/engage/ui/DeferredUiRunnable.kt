/*
 * Runs a deferred UI update chosen by mode, and mode also fixes target's type: 0 expects a compose
 * scroll listener, 1 a media hashtags fragment, and any other value a notes details view.
 */
package com.ms.engage.ui

class DeferredUiRunnable(
    private val target: Any,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val composeScreen = target as MAComposeScreen.ComposeScrollListener
                // Nothing is inserted if the RecyclerView is computing layout when this runs.
                if (!composeScreen.composeScreen.recyclerView.isComputingLayout) {
                    composeScreen.composeScreen.adapter.setHeaderbar(true)
                    composeScreen.composeScreen.adapter.notifyItemInserted(0)
                    composeScreen.composeScreen.adapter.notifyItemChanged(0)
                }
            }

            1 -> {
                val hashtagsFragment = target as MediaHashtagsFragment
                // mediaHashtagAdapter must be set by the time this runs, or the !! throws.
                hashtagsFragment.mediaHashtagAdapter!!.setFooter(true)
                hashtagsFragment.mediaHashtagAdapter!!.notifyDataSetChanged()
            }

            else -> {
                val notesView = target as NotesDetailsViewKt
                notesView.headerButtonsEnabled = true
                notesView.updateHeaderBar()
            }
        }
    }
}
