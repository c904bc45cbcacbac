/*
 * Draws a divider layout above each visible item that the callback marks as a section start,
 * skipping items whose adapter view type is 2. It inflates one detached view on first draw, sizes
 * it by hand and paints it through canvas translation. It reserves no item offset and never
 * sticks, so the divider covers whatever lies just above the item.
 */
package com.ms.engage.widget

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R

class RecyclerSectionItemDecorationDivider(private val sectionCallback: SectionCallback) : RecyclerView.ItemDecoration() {
    private var headerView: View? = null

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        if (headerView == null) {
            headerView = inflateHeaderView(parent)
            fixLayoutSize(parent, headerView)
        }

        val childCount = parent.childCount
        for (layoutPos in 0 until childCount) {
            val child = parent.getChildAt(layoutPos)
            val adapterPosition = parent.getChildAdapterPosition(child)
            // The adapter must be set while this decoration draws, since it is asserted non-null
            // here.
            if (parent.adapter!!.getItemViewType(adapterPosition) != 2) {
                if (sectionCallback.isSection(adapterPosition)) {
                    c.save()
                    // The divider's bottom edge lines up with the child's top edge.
                    c.translate(0f, (child.top - headerView?.height!!).toFloat())
                    headerView?.draw(c)
                    c.restore()
                }
            }
        }
    }

    private fun inflateHeaderView(parent: RecyclerView): View? {
        return LayoutInflater
                .from(parent.context)
                .inflate(R.layout.chat_noti_divider, parent, false)
    }

    /**
     * Measures the divider once at the list width minus padding and its own wrap height, then lays
     * it out at the origin for translated drawing.
     */
    private fun fixLayoutSize(parent: ViewGroup, view: View?) {

        // Specs for parent (RecyclerView)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        // Specs for children (headers)
        val childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, view?.layoutParams!!.width)
        val childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height)

        view.measure(childWidthSpec, childHeightSpec)

        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    interface SectionCallback {
        fun isSection(position: Int): Boolean
    }
}
