/*
 * Adapter that lists tab names and lets the user move one between the primary and secondary lists
 * held in Cache. Tapping a row stores its text in selectedTxt and opens a popup menu whose action
 * is titled by isPrimary. The menu listener reads that title to choose the direction, updates
 * Cache, removes the name from configList, which is the owning fragment's own list, and then
 * notifies the UpdateCount listener.
 */
package com.ms.engage.ui.feed.setting

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.MenuItem
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.widget.FontDrawable

class FeedConfigurationAdapter(var context: Context,
                               private val configList: ArrayList<String>,
                               var listener: UpdateCount?) : RecyclerView.Adapter<FeedConfigurationAdapter.FeedConfigItem>() {
    /**
     * Set by the owning fragment; it picks the menu title and so the move direction.
     */
    var isPrimary = false
    /**
     * Built once and used as the background of every row's icon.
     */
    private val iconDrawable: FontDrawable = FontDrawable.Builder(context, '\uf111', ResourcesCompat.getFont(context, R.font.fa_regular_400))
        .setColor(ContextCompat.getColor(context, R.color.gray_holo_light))
        .setSizeDp(25).build()
    /**
     * Carries the tapped name from the click to the menu callback; it is cleared after a move, so
     * a later callback with empty text does nothing.
     */
    var selectedTxt: String = ""
    private val moreOptionsPopup: PopupWindow? = null
    inner class FeedConfigItem(var view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return configList.size
    }

    override fun onBindViewHolder(holder: FeedConfigItem, i: Int) {
        holder.itemView.findViewById<TextView>(R.ViewIds.name).text = configList[i]
        holder.itemView.findViewById<TextView>(R.ViewIds.icon).background = iconDrawable
        holder.itemView.setOnClickListener { onOptionsClick(holder, i, it)}
    }
    private fun onOptionsClick(holder: FeedConfigItem, i: Int, view: View?) {
        val icon = holder.itemView.findViewById<TextView>(R.ViewIds.icon)
        selectedTxt = configList[i]
        // The popup is anchored to the row's icon and aligned to its end edge.
        val tempMenu: PopupMenu = PopupMenu(icon.context, icon, Gravity.END)
        val popupMenuInflater = tempMenu.menuInflater
        popupMenuInflater.inflate(R.menu.todo_details_menu, tempMenu.menu)

        // The menu resource is reused: its delete_todo item is made visible and carries the move
        // action.
        val menuItem = tempMenu.menu.findItem(R.ViewIds.delete_todo)
        menuItem.isVisible = true
        menuItem.setTitle(if (isPrimary) R.string.str_move_secondary_tab else R.string.str_move_primary_tab)
        tempMenu.setOnMenuItemClickListener(MyMenuItemClickListener())
        tempMenu.show()
    }

    inner class MyMenuItemClickListener : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(menuItem: MenuItem): Boolean{
            if (menuItem.itemId == R.ViewIds.delete_todo) {
                // Move the selected tab between the primary and secondary lists
                if (selectedTxt.isNotEmpty()) {
                    // Example: in the primary list, 'News' gets the move-to-secondary title, so it
                    // is inserted at index 0 of the secondary list and removed from the primary
                    // one.
                    if (menuItem.title.toString() == context.getString(R.string.str_move_secondary_tab)){
                        Cache.secondaryConfigItems.add(0, selectedTxt)
                        Cache.primaryConfigItems.remove(selectedTxt)
                    }else{
                        Cache.primaryConfigItems.add(0, selectedTxt)
                        Cache.secondaryConfigItems.remove(selectedTxt)
                    }
                    // ArrayList.remove drops only the first equal entry, so when names are
                    // duplicated only one leaves the list.
                    configList.remove(selectedTxt)
                    notifyDataSetChanged()
                    selectedTxt = ""
                    moreOptionsPopup?.dismiss()
                    listener?.updatedHeaderCount()
                    listener?.setDirty(true)
                }
            }
            // Returning false reports the click as not consumed.
            return false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedConfigItem {
        val inflaterFactory = LayoutInflater.from(context)
        val faq = inflaterFactory.inflate(R.layout.feed_config_item, parent, false)
        return FeedConfigItem(faq)
    }
}
