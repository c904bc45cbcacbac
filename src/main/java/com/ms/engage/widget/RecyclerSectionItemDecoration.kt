/*
 * Draws a section header above each RecyclerView item that the callback marks as a section start,
 * and reserves space for it with a top offset. One header view is inflated on first draw and
 * measured by hand, since it is never attached. It is then redrawn for each visible section start
 * with that section's text. When sticky, a header whose slot has scrolled above the list is
 * clamped to the top edge while its first item is still laid out.
 */
package com.ms.engage.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Engage
import com.ms.engage.R

import kotlin.math.max

class RecyclerSectionItemDecoration(private val headerOffset: Int, private val sticky: Boolean, private val sectionCallback: SectionCallback) : RecyclerView.ItemDecoration() {
    /**
     * Single detached header reused for every section; its text is overwritten before each draw.
     */
    private var headerView: View? = null
    private var headerText: TextView? = null

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        if (headerView == null) {
            headerView = inflateHeaderView(parent)
            headerText = headerView?.findViewById<View>(R.id.list_item_section_text) as TextView
            // Measurement happens only here, once, with this text in place; later headers reuse
            // that size.
            headerText?.text = Engage.dateFormat + "   ,"
            fixLayoutSize(parent, headerView)
        }

        val childCount = parent.childCount
        for (layoutPos in 0 until childCount) {
            val child = parent.getChildAt(layoutPos)
            val adapterPosition = parent.getChildAdapterPosition(child)

            if (sectionCallback.isSection(adapterPosition)) {
                headerText?.text = sectionCallback.getSectionHeader(adapterPosition)
                c.save()

                // The header sits directly above the item: a child at top 30 with a 48 px header
                // draws at -18, which sticky mode clamps to 0.
                var top = child.top - headerView?.height!!

                if(sticky){
                    top = max(0, top)
                }

                c.translate(0f, top.toFloat())
                headerView?.draw(c)

                c.restore()
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val adapterPosition = parent.getChildAdapterPosition(view)
        if (sectionCallback.isSection(adapterPosition)) {
            // Only section starts get this gap; the header itself is drawn at its measured height,
            // whatever headerOffset is.
            outRect.top = headerOffset
        }
    }

    private fun inflateHeaderView(parent: RecyclerView): View {
        return LayoutInflater
                .from(parent.context)
                .inflate(R.layout.recycler_section_header, parent, false)
    }

    /**
     * Width is forced to the list width minus padding, and height is unspecified so the header
     * takes its own wrap height. Laying it out at the origin lets onDrawOver place it by canvas
     * translation.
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

        fun getSectionHeader(position: Int): CharSequence
    }
}
