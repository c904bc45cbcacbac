/*
 * Shows a list of LibraryModel entries as RecyclerView rows, each with a generated text icon and
 * the item's name. The constructor reads the icon font size and photo shape from the context once,
 * so every row uses the same values. onCreateViewHolder inflates library_item, and the LibraryItem
 * holder fixes the icon size and title style once per inflated view. onBindViewHolder then fills
 * each row and tags its container with the model, so the single shared click listener receives a
 * view that carries the item that was tapped.
 */
package com.ms.engage.ui.library.fragment.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.model.LibraryModel
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.getPx
import com.ms.engage.widget.TextDrawable

class LibraryModuleAdapter(
    var dataList: ArrayList<LibraryModel>,
    var context: Context,
    var listener: View.OnClickListener
) : RecyclerView.Adapter<LibraryModuleAdapter.LibraryItem>() {
    var fontSize: Double = 20.0
    var photoShape: Int = 2

    init {
        fontSize = UiUtility.dpToPx(context, 20f).toDouble()
        photoShape = Utility.getPhotoShape(context)
    }

    override fun onBindViewHolder(holder: LibraryItem, position: Int) {
        val model = dataList[position]
        // Clear the icon first so a recycled row never keeps the previous item's drawable when
        // this model has no icon property or its value fails to parse.
        holder.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon).setImageDrawable(null)
        if (model.iconProperty.isNotEmpty()) {
            try {
                // icon property is "<color>:<text>"
                val bgColorText: List<String> = model.iconProperty.split(":")
                // For example, "#3F51B5:AB" gives a colour of "#3F51B5" and the text "AB". A value
                // with no colon makes index 1 throw, and a bad colour makes Color.parseColor
                // throw; the empty catch swallows both and leaves the icon blank.
                val color: String = bgColorText[0]
                val text: String = bgColorText[1]
                holder.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
                    .setImageDrawable(
                        TextDrawable.createDrawable(
                            context,
                            text,
                            fontSize,
                            Color.parseColor(color),
                            150,
                            Color.parseColor("#FFFFFF"),
                            photoShape,
                            true
                        )
                    )
            } catch (e: Exception) {
            }
        }
        // The tag and the listener are set together, so the listener gets a view whose tag is the
        // model bound to this row.
        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).tag = model
        holder.itemView.findViewById<TextView>(R.id.title).text = model.name
        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setOnClickListener(listener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryItem {
        val view =
            LayoutInflater.from(context).inflate(R.layout.library_item, parent, false)

        return LibraryItem(view)
    }

    inner class LibraryItem(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The icon size and title style are set here, not in onBindViewHolder, so they are
            // applied once per view instead of on every rebind.
            view.findViewById<SimpleDraweeView>(R.id.libraryIcon).layoutParams.height = getPx(50)
            view.findViewById<SimpleDraweeView>(R.id.libraryIcon).layoutParams.width = getPx(50)

            view.findViewById<TextView>(R.id.title).setTypeface(
                Typeface.DEFAULT_BOLD)
            view.findViewById<TextView>(R.id.title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
        }
    }
}
