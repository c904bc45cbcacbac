/*
 * Snaps horizontal flings to an edge of the visible range rather than by velocity-based distance.
 * A velocityX above 400 targets the last visible item, and exactly 400 keeps the current snap
 * view. Anything lower, including negative flings, targets the first visible item.
 */
package com.ms.engage.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class SnapHelperOneByOne : LinearSnapHelper() {
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        // Returning NO_POSITION gives this fling no snap target.
        if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            return RecyclerView.NO_POSITION
        }
        val currentView = findSnapView(layoutManager)
                ?: return RecyclerView.NO_POSITION
        // The layout manager is assumed to be a LinearLayoutManager here.
        val linearLayoutManager = layoutManager as LinearLayoutManager
        val firstItemPos = linearLayoutManager.findFirstVisibleItemPosition()
        val lastItemPos = linearLayoutManager.findLastVisibleItemPosition()
        var currentPosition = layoutManager.getPosition(currentView)
        if (velocityX > 400) {
            currentPosition = lastItemPos
        } else if (velocityX >= 400) {
            // stay
        } else {
            currentPosition = firstItemPos
        }
        return if (currentPosition == RecyclerView.NO_POSITION) {
            RecyclerView.NO_POSITION
        } else {
            currentPosition
        }
    }
}
