/*
 * Lists course categories, mixing section headers (items whose id is "-2") with category rows that
 * show an icon and a name. A row's icon is a remote image loaded through Fresco when img is set,
 * with a bundled placeholder as the low-res image. Otherwise it is a TextDrawable placeholder
 * built from iconProperty, or a default list icon in the category colours. DP_50, converted once
 * in init, sets the size and corner radius of those drawables. Clicking a category row passes its
 * model to OnCourseCategoryListener.onItemViewClick.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.R
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextDrawable
import kotlinx.android.synthetic.main.course_category_list_item.view.*

class CourseCategoryAdapter(
    var context: Context,
    var listData: ArrayList<CourseCategoryModel>,
    var onCourseCategoryListener: OnCourseCategoryListener
) : RecyclerView.Adapter<CourseCategoryAdapter.ViewHolder>() {

    // Starts at 50, but init replaces it with the pixel value of 50dp before any row is bound, so
    // binds always use the converted size.
    var DP_50 =50

    init{
        DP_50 = UiUtility.dpToPx(context,50f)
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position
    }
    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.course_category_list_item,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val currentItem = listData[position]
        // A header shows only the item's name as a label and gets no click listener, because the
        // listener is set only in the else branch.
        if(currentItem.id.equals("-2")){
            holder.itemView.itemContainer.hide()
            holder.itemView.sectionLabel.show()
            holder.itemView.sectionLabel.text = currentItem.name
        }else {
            holder.itemView.itemContainer.show()
            holder.itemView.sectionLabel.hide()
            if (currentItem.img.isNotEmpty()) {
                // setOldController lets Fresco reuse the view's existing controller. With
                // retainImageOnFailure the last image stays shown if loading fails, and animated
                // images play on their own.
                val controller = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(ImageRequest.fromUri(UiUtility.resourceToUri(context, R.drawable.placeholder_1))!!)
                    .setImageRequest(ImageRequest.fromUri(currentItem.img))
                    .setOldController(holder.itemView.categoryIcon.controller)
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .build()
                if (controller != null) {
                    holder.itemView.categoryIcon.controller = controller
                }
            } else {
                //color bg
                val isIcon =
                    currentItem.iconProperty.isNotEmpty()
                // The try covers only the placeholder, so a bad iconProperty or colour skips the
                // icon while the name and click listener below are still set.
                try {
                    if (isIcon) {
                        // The radius is half the size, so with DP_50 at 50 it is 25.0 and the
                        // drawable is drawn as a circle.
                        val cornerRadius = DP_50 / 2.0
                        // The order here is background:icon colour:icon, which differs from the
                        // icon-first order that ChaptersAdapter reads. A value with fewer than
                        // three parts throws and is caught.
                        val circleImage = currentItem.iconProperty.split(":").toTypedArray()
                        val bgColor = circleImage[0]
                        val iconColor = circleImage[1]
                        val icon = circleImage[2]
                        holder.itemView.categoryIcon.hierarchy.setPlaceholderImage(TextDrawable.createDrawable(context,
                            icon,
                            cornerRadius,
                            Color.parseColor(iconColor),
                            DP_50,
                            Color.parseColor(bgColor)))

                    } else {
                        // With no img and no iconProperty, a fixed list icon is drawn using the
                        // course_category colours and the shape from Utility.getPhotoShape.
                        val cornerRadius = DP_50 / 2.0
                        holder.itemView.categoryIcon.hierarchy.setPlaceholderImage(TextDrawable.createDrawable(
                            context,
                            R.string.far_fa_list_alt.toString(),
                            cornerRadius,
                            ContextCompat.getColor(context,R.color.course_category_bg),
                            DP_50,
                            ContextCompat.getColor(context, R.color.course_category_icon),
                            Utility.getPhotoShape(context),
                            true
                        ))
                    }

                    holder.itemView.categoryIcon.setImageURI("")
                } catch (_: Exception) {
                }
            }
            // Set for every non-header row, outside the try, so the name shows even when the icon
            // fails.
            holder.itemView.categoryName.text = currentItem.name

            // set click listener
            holder.itemView.setOnClickListener {
                // The lambda captures this bind's currentItem, so a reused row always reports the
                // category it currently shows.
                onCourseCategoryListener.onItemViewClick(currentItem)
            }
        }
    }

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)

}
