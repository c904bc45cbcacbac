/*
 * Binds each FeedOrderItem to a row with its name and a switch. Toggling an enabled row's switch
 * writes isActive straight into the item in feedOrderList and calls onDirty.setDirty, so the list
 * itself holds the user's choices.
 */
package com.ms.engage.ui.feed.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil

class FeedFilterOptionAdapter(var context: Context,
                              var feedOrderList: ArrayList<FeedOrderItem>,
                              var onDirty: OnDirty) : RecyclerView.Adapter<FeedFilterOptionAdapter.ItemView>() {
    override fun getItemCount(): Int {
        return feedOrderList.size
    }

    override fun onBindViewHolder(view: ItemView, i: Int) {
        val newFeedOrder: FeedOrderItem = feedOrderList[i]
        view.itemView.findViewById<TextView>(R.ViewIds.name).text = newFeedOrder.name
        // The old listener is detached first because a recycled row may still hold one for another
        // item, and setting isChecked below would fire it and change that item.
        view.itemView.findViewById<SwitchCompat>(R.ViewIds.swtich).setOnCheckedChangeListener(null)
        view.itemView.findViewById<SwitchCompat>(R.ViewIds.swtich).isChecked = newFeedOrder.isActive
        MAThemeUtil.setSwitchColor(view.itemView.findViewById<SwitchCompat>(R.ViewIds.swtich))
        // Disabled items are dimmed, not clickable and get no listener, so their isActive cannot
        // change from this switch.
        if (newFeedOrder.isEnable) {
            view.itemView.findViewById<SwitchCompat>(R.ViewIds.swtich).alpha = 1f
            view.itemView.findViewById<SwitchCompat>(R.ViewIds.swtich).isClickable = true
            view.itemView.findViewById<SwitchCompat>(R.ViewIds.swtich).setOnCheckedChangeListener { _, isChecked -> onActiveChanged(newFeedOrder, isChecked) }
        } else {
            view.itemView.findViewById<SwitchCompat>(R.ViewIds.swtich).alpha = 0.5f
            view.itemView.findViewById<SwitchCompat>(R.ViewIds.swtich).isClickable = false
        }
    }

    /**
     * The shared item is changed in place; no notify is needed because the switch already shows
     * the new state.
     */
    private fun onActiveChanged(newFeedOrder: FeedOrderItem, isChecked: Boolean) {
        newFeedOrder.isActive = isChecked
        onDirty.setDirty()
    }

    inner class ItemView(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, view: Int): ItemView {
        val feedOptionTypeItem = LayoutInflater.from(context).inflate(R.layout.feed_order_item, parent, false)
        return ItemView(feedOptionTypeItem)
    }
}
