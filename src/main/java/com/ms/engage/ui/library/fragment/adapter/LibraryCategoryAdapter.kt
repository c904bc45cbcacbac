/*
 * Binds library categories to rows in one of three layouts that selectedCat.viewMode chooses:
 * "compact", "grid", or the default layout for any other value. onCreateViewHolder picks the
 * layout and sets isDefault and isGrid. The LibraryItem init then reads those flags together with
 * the photo shape and server version from Utility. onBindViewHolder uses all of these to size and
 * shape the icon and to show or hide the description and item count. These are adapter-wide fields
 * written while holders are created, so they depend on RecyclerView creating a holder before
 * binding it. Each row container carries its LibraryCategoryModel as its tag and sends clicks to
 * the shared listener, and selectedCat must be non-null.
 */
package com.ms.engage.ui.library.fragment.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LibraryCategoryModel
import com.ms.engage.model.LibraryModel
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.px
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class LibraryCategoryAdapter(var dataList:ArrayList<LibraryCategoryModel> , var context: Context ,
                             var listener: View.OnClickListener,val selectedCat:LibraryModel?) : RecyclerView.Adapter<LibraryCategoryAdapter.LibraryItem>() {


    /**
     * This gates the icon, description and count, and it stays false until the first holder's init
     * sets it.
     */
    private var serverVersion15_6 = false
    private var imagesVideosType = false
    /**
     * In this code, 2 selects circular icons; each holder init resets it from
     * Utility.getPhotoShape.
     */
    var photoShape = 2
    private val defaultIconSize = 60.px
    private val compactIconSize = 30.px
    private var gridIconSize = 160.px
    var isDefault = false
    var isGrid = false


    init {
        // A grid icon is half the screen width minus 5dp; for example, a 1080px screen at 3x
        // density gives 540 - 15 = 525px.
        gridIconSize = UiUtility.getDisplayPixelWidth(context) / 2 - 5.px
    }

    override fun onBindViewHolder(holder: LibraryItem, position: Int) {
        val model = dataList[position]
        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).tag = model
        holder.itemView.findViewById<TextView>(R.id.title).text = model.name
        // The icon shows only on 15.6 servers, and only when the category enables icons or the
        // layout is a grid.
        if (serverVersion15_6 && (selectedCat!!.isIconPropertyEnableForCategory || isGrid)) {
            val libraryIcon = holder.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
            libraryIcon.show()
            // The circle setting is applied only if the hierarchy already has rounding params, and
            // it is assigned back so the hierarchy takes the change.
            if (photoShape == 2) libraryIcon.hierarchy.roundingParams?.apply {
                setRoundAsCircle(true)
                libraryIcon.hierarchy.roundingParams = this
            }
            // Placeholder size is 25dp less than gridIconSize for a circular grid icon,
            // gridIconSize for a square one, 60dp in the default layout and 30dp in compact.
            libraryIcon.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromSenderName(
                context, model.name, if (isGrid) {
                    if (photoShape == 2) gridIconSize - 25.px else gridIconSize
                } else {
                    if (isDefault) defaultIconSize else compactIconSize
                }, photoShape
            ))
            // A null imageUrl is never passed to setImageURI.
            libraryIcon.setImageURI(if (model.imageUrl?.isNotEmpty() == true) model.imageUrl else "")
        } else holder.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).hide()
        if ((isDefault || isGrid) && serverVersion15_6) {
            // The description appears only in the default layout and never in a grid.
            if (!isGrid && (model.description.isNotEmpty() ?: false)) {
                holder.itemView.findViewById<TextView>(R.id.description).show()
                holder.itemView.findViewById<TextView>(R.id.description).text = model.description
            } else holder.itemView.findViewById<TextView>(R.id.description).hide()
            // A zero count hides the field; 1 uses the singular string, and 3 formats the plural
            // one with the number.
            if (model.libraryItemsCount != 0) {
                holder.itemView.findViewById<TextView>(R.id.items).text = context.getString(
                    if (model.libraryItemsCount == 1) R.string.hash_tag_item else R.string.hash_tag_items
                ).format(model.libraryItemsCount)
                holder.itemView.findViewById<TextView>(R.id.items).show()
            } else holder.itemView.findViewById<TextView>(R.id.items).hide()
        } else holder.itemView.findViewById<TextView>(R.id.description).hide()
        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setOnClickListener(listener)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryItem {
        return when (selectedCat!!.viewMode) {
            "compact" -> {
                isDefault = false
                isGrid = false
                LibraryItem(LayoutInflater.from(context).inflate(R.layout.library_item_compat, parent, false))
            }
            "grid" -> {
                isDefault = false
                isGrid = true
                LibraryItem(LayoutInflater.from(context).inflate(R.layout.library_item_grid, parent, false))
            }
            else -> {
                isDefault = true
                isGrid = false
                LibraryItem(LayoutInflater.from(context).inflate(R.layout.library_item, parent, false))
            }
        }
    }

    /**
     * The init runs once for each created holder, after onCreateViewHolder has set isGrid and
     * isDefault for it.
     */
    inner class LibraryItem(view: View) : RecyclerView.ViewHolder(view) {

        init {
            photoShape = Utility.getPhotoShape(context)
            serverVersion15_6 = Utility.isServerVersion15_6(context)
            imagesVideosType = selectedCat!!.libraryType == "images_videos"
            // Grids and images_videos libraries always use shape 1, whatever the user's photo
            // shape is.
            if (imagesVideosType || isGrid) photoShape = 1
            if (isGrid && photoShape == 2) {
                itemView.findViewById<TextView>(R.id.items).gravity = Gravity.CENTER_HORIZONTAL
                itemView.findViewById<TextView>(R.id.title).gravity = Gravity.CENTER_HORIZONTAL
            } else if (isGrid) {
                itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).layoutParams.width = gridIconSize
                itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).layoutParams.height = gridIconSize
                itemView.findViewById<TextView>(R.id.playIcon).layoutParams.width = gridIconSize
                itemView.findViewById<TextView>(R.id.playIcon).layoutParams.height = gridIconSize
                itemView.findViewById<LinearLayout>(R.id.textViewLayout).layoutParams.width = gridIconSize
            }
        }
    }
}
