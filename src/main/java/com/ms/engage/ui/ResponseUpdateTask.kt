/*
 * Runnable whose kind picks one UI refresh on target: restart playback on an
 * AttachmentRecyclerAdapter, refresh a MAComposeScreen, redraw a WikiAdapter, or by default reset
 * a SwipeMenuLayout.
 */
package com.ms.engage.ui

import com.ms.engage.ui.wikis.WikiAdapter
import com.ms.engage.widget.recycler.SwipeMenuLayout

class ResponseUpdateTask(val target: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> AttachmentRecyclerAdapter.restartPlayback(target as AttachmentRecyclerAdapter?)
            1 -> MAComposeScreen.refreshHeaderAndList(target as MAComposeScreen?)
            2 -> (target as WikiAdapter).notifyDataSetChanged()
            else -> SwipeMenuLayout.resetMenu(target as SwipeMenuLayout?)
        }
    }
}
