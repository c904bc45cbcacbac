/*
 * Handles a click on an item's action control in one of three RecyclerView adapters, chosen by
 * type. Type 0 removes a notification. Type 1 builds and shows a popup menu for a media search
 * result, trimming its entries to fit that item. Any other value forwards to the vault adapter's
 * menu handler. The item and position are fixed when the listener is created, not read from the
 * adapter at click time.
 */
package com.ms.engage.ui

import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.EngageNotification
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.model.VaultModel
import com.ms.engage.ui.mediagallery.search.MediaSearchAdapter
import com.ms.engage.ui.vault.VaultAdapter

class ItemClickListener2(@JvmField val target: RecyclerView.Adapter<*>, @JvmField val item: Any, @JvmField val position: Int, @JvmField val type: Int) : View.OnClickListener {

    /**
     * Reorders the adapter, position and media item into the primary constructor's order and fixes
     * type to 1.
     */
    constructor(c: MediaSearchAdapter, b: Int, d: MediaGalleryItem) : this(c, d, b, 1)

    override fun onClick(view: View) {
        when (type) {
            0 -> NotificationsRecyclerAdapter.onRemoveClicked(target as NotificationsRecyclerAdapter, item as EngageNotification, position, view)
            1 -> with(target as MediaSearchAdapter) {

                // The captured position and model are handed to the menu item listener, so a menu
                // choice acts on the row this listener was built for.
                val savedPosition = position
                val objModel = item as MediaGalleryItem
                val popup = PopupMenu(view.context, view)

                val inflater = popup.menuInflater
                inflater.inflate(R.menu.media_list_menu, popup.menu)

                // A pinned item shows its pin entry with the unwatch title instead.
                if (objModel.isPinned) {
                    popup.menu.findItem(R.ViewIds.pin_it).setTitle(R.string.str_unwatch)
                }

                // Delete is removed only when the creator is known and is not Engage.felixId. A
                // null creatorID keeps delete in the menu.
                if (objModel.creatorID != null && objModel.creatorID!! != Engage.felixId) {
                    popup.menu.removeItem(R.ViewIds.delete)
                }

                // Both a null and an empty feed ID remove the comments entry.
                if (objModel.feedID == null || objModel.feedID?.length == 0) {
                    popup.menu.removeItem(R.ViewIds.comments)
                }

                // The info entry needs at least one card attribute, so a null or empty collection
                // removes it.
                if (objModel.cardAttributes == null || objModel.cardAttributes?.isEmpty() == true) {
                    popup.menu.removeItem(R.ViewIds.info)
                }

                popup.setOnMenuItemClickListener(MyMenuItemClickListener(savedPosition, objModel))

                popup.show()
            }
            else -> (target as VaultAdapter).onMenuClick(item as VaultModel, position, view)
        }
    }
}
