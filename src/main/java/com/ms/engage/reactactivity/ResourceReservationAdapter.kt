/*
 * Feeds a RecyclerView of selectable resources, binding each ResourceModel to a row with a
 * circular avatar, its name and a checkbox whose state comes from Cache.selectedResources by id.
 * Row clicks pass the bound model to resourceClickListener, and selection state lives in Cache,
 * not here. Two lists are kept: tempResourceList holds the full set that ResourceFilter searches,
 * while resourceList is what is shown and is swapped for the filter's result in publishResults.
 * setData replaces both lists without notifying, so notifyData must follow to redraw.
 */
package com.ms.engage.reactactivity

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.px
import com.ms.engage.widget.TextDrawable
import kotlinx.android.synthetic.main.select_project_list_item.view.project_img
import kotlinx.android.synthetic.main.select_project_list_item.view.project_name
import java.util.Locale

class ResourceReservationAdapter(
    var context: Context?,
    var fragment: ResourceReservationFragment,
    var resourceList: ArrayList<ResourceModel>,
    var resourceClickListener: ResourceItemClick,
) : RecyclerView.Adapter<ResourceReservationAdapter.ViewHolder>(), Filterable {
    /**
     * Avatar size in dp; init passes it through px, and the result sizes the placeholder drawable,
     * with half of it as the letter size.
     */
    private var itemSize = 50
    private var filter: ResourceFilter? = null
    private var tempResourceList = ArrayList<ResourceModel>()

    init {
        itemSize = itemSize.px
        // The filter searches this list, the one given at construction; setData below replaces
        // it.
        tempResourceList = resourceList
    }

    /**
     * Created on first request and then reused, so count and oldConstraint carry over between
     * filter runs.
     */
    override fun getFilter(): ResourceFilter {
        if (filter == null)
            filter = ResourceFilter()
        return filter!!
    }

    /**
     * Returns null instead of throwing when position is at or past the end of the shown list.
     */
    fun getItem(position: Int): ResourceModel? {
        return if (position < resourceList.size) {
            resourceList[position]
        } else {
            null
        }
    }

    override fun getItemCount(): Int {
        return resourceList.size
    }

    /**
     * Ids are row positions in the shown list, so a row's id shifts when filtering removes rows
     * before it; out-of-range positions give 0.
     */
    override fun getItemId(position: Int): Long {
        return if (position < resourceList.size) {
            position.toLong()
        } else {
            0
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyData() {
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val checkBox = holder.itemView.findViewById<CheckBox>(R.id.checkBox)
        MAThemeUtil.setCheckBoxColor(checkBox)

        val data = this.resourceList[position]
        val textSize = itemSize / 2.0
        // Uppercased first letter of the name for the placeholder; the name must be non-empty,
        // since [0] on an empty string throws.
        val char = data.name.uppercase(Locale.ROOT)[0].toString()

        val roundingParams =
            holder.itemView.project_img.hierarchy.roundingParams
        // Circle rounding is applied only when the image hierarchy already has rounding params.
        if (roundingParams != null) {
            roundingParams.setRoundAsCircle(true)
            holder.itemView.project_img.hierarchy.roundingParams = roundingParams
        }

        val backgroundColor = UiUtility.getNextColor()
            holder.itemView.project_img.hierarchy
                .setPlaceholderImage(
                    TextDrawable.createDrawableChat(
                        context, char, textSize,
                        backgroundColor, itemSize
                    )
                )

        // Empty strings and images that Utility.isDefaultPhoto accepts clear the URI, leaving the
        // letter placeholder visible.
        if (data.image.isNotEmpty() && !Utility.isDefaultPhoto(data.image)) {
            holder.itemView.project_img.setImageURI(data.image)
        } else {
            holder.itemView.project_img.setImageURI(null as String?)
        }

        /**
         * update selected
         */
        checkBox.isChecked = Cache.selectedResources.containsKey(resourceList[position].id)
        // Check state and visibility are set on every bind because recycled rows otherwise keep
        // the values from their previous item.
        checkBox.visibility = View.VISIBLE

        holder.itemView.project_name.text = data.name

        holder.itemView.setOnClickListener {
            resourceClickListener.onItemClick(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val itemView = layoutInflater.inflate(R.layout.select_project_list_item, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * Stores a shallow copy so later changes to the caller's list don't alter the rows; both lists
     * point to that copy, so any filtered view is dropped until the filter runs again.
     */
    fun setData(list: ArrayList<ResourceModel>){
        this.resourceList = ArrayList(list)
        tempResourceList = this.resourceList
    }

    inner class ResourceFilter : Filter() {
        var count = 0
        var oldConstraint: CharSequence = ""

        override fun performFiltering(query: CharSequence?): FilterResults {
            // A null query becomes empty; the query is lowercased but not trimmed, so a leading
            // space stops every word from matching.
            var constraint = query?.toString()?.lowercase(Locale.getDefault()) ?: ""
            val results = FilterResults()

            // Filter only when the constraint has non-blank text
            if (constraint.trim().isNotEmpty()) {
                val filteredList = ArrayList<ResourceModel>()
                if (tempResourceList.isNotEmpty()) {
                    for (i in tempResourceList.indices) {
                        // Match when any word of the resource name starts with the constraint
                        val strCompare = tempResourceList[i]
                        // Example: "con" against "Main Conference Room" splits into main,
                        // conference and room; conference starts with con, so the item is added
                        // once and the loop breaks. "conference room" never matches, since no
                        // split word holds a space.
                        val strSplit = strCompare.name.lowercase(Locale.getDefault()).split(" ")
                        val len = strSplit.size

                        for (j in 0 until len) {
                            if (strSplit[j].startsWith(constraint) || strSplit[j].equals(constraint, ignoreCase = true)) {
                                filteredList.add(tempResourceList[i])
                                break
                            }
                        }
                    }
                }
                results.values = filteredList
                results.count = filteredList.size
            } else {
                // Publish your Original unfiltered list
                results.values = tempResourceList
                results.count = tempResourceList.size
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Now We have to inform the adapter about the new
            // list filtered
            if (results!!.values != null) {
                // For a blank query the result is tempResourceList itself, so the shown and full
                // lists become one object.
                this@ResourceReservationAdapter.resourceList =
                    results.values as ArrayList<ResourceModel>
                count = results.count
            }

            // Cache.onFilterTextChange is called only when the published constraint is blank after
            // trimming, that is, when the search was cleared.
            if (Cache.onFilterTextChange != null) {
                val currentText = constraint.toString().trim()
                if (currentText.isEmpty()) {
                    Cache.onFilterTextChange?.onFilterTextChange()
                }
            }

            /*
             *  this is for refresh UI
             */
            this@ResourceReservationAdapter.notifyData()

            oldConstraint = constraint!!
        }
    }
}
