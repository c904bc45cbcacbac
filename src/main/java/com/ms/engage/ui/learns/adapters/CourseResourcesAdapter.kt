/*
 * Binds a list of course resource items to image tiles in a RecyclerView, each with a placeholder
 * drawable, an image loaded through Fresco, and a badge for videos, presentations or PDFs. The
 * global thumbnail style picks one of two image views in each row. Style 1 uses a variable-height
 * image whose aspect ratio comes from the loaded image. Any other style uses a square tile sized
 * to half the usable screen width. Both the tile and its menu button send clicks to a single
 * listener, with the item and position stored as view tags.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Animatable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class CourseResourcesAdapter(context: Context, listener: View.OnClickListener,
                             resourcesList: ArrayList<MediaGalleryItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context
    private var listener: View.OnClickListener
    private var resourcesList: ArrayList<MediaGalleryItem>
    /**
     * Side length in pixels of a square tile in the fixed thumbnail style.
     */
    private var itemWidth: Int
    /**
     * Relative focus point for FOCUS_CROP: 0.5 is horizontally centred and 0 is the top edge, so
     * crops keep the top of the image.
     */
    private var focusPoint: PointF? = null


    init {
        this.context = context
        this.listener = listener
        this.resourcesList = resourcesList
        // Takes 24dp off the screen width and halves the rest for two columns; for example, 1080px
        // minus 72px (24dp at 3x density) is 1008, giving 504px tiles.
        var widthInPx = UiUtility.getDisplayPixelWidth(context)
        widthInPx -= UiUtility.dpToPx(this.context, 24F)
        this.itemWidth = widthInPx / 2
        this.focusPoint = PointF(.5f, 0f)
    }

    companion object {
        /**
         * Shared by every adapter instance, so the placeholder rotation carries on across lists
         * and screens.
         */
        var index: Int = 0
        var placeHolderList: IntArray = intArrayOf(R.drawable.placeholder_1, R.drawable.placeholder_2,
            R.drawable.placeholder_3, R.drawable.placeholder_4, R.drawable.placeholder_5)
    }

    // Cycles through the placeholder drawables, starting over after the last one
    private fun getNextDrawable(): Int {
        try {
            if (index > placeHolderList.size - 1 || index >= placeHolderList.size) index = 0
            // Returns the drawable at the current index, then advances it, so successive binds
            // step through all five placeholders.
            return placeHolderList[index++]
        } catch (e: Exception) {
            index = 0;
            return placeHolderList[index++]
        }
    }

    fun getItem(position: Int): MediaGalleryItem? {
        return resourcesList[position]
    }

    override fun getItemCount(): Int {
        return resourcesList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Gives each position its own view type, so a holder is only recycled for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.v("@@", "in onBindViewHolder")
        val media: MediaGalleryItem? = getItem(position)
        // Style 1 shows the variable-height image with FIT_XY scaling; processView's listener then
        // sets its aspect ratio once the image arrives.
        if (ConfigurationCache.mediaThumbnailStyle == 1) {
            holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_variable).show()
            holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).hide()
            (holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_variable).getHierarchy() as GenericDraweeHierarchy).apply {
                setPlaceholderImage(getNextDrawable())
                setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
            }
            processView(holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_variable), position)
        } else {
            holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).show()
            holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_variable).hide()
            // Forces the fixed image into an itemWidth by itemWidth square, whatever size the
            // layout gives it.
            holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).getLayoutParams().width = itemWidth
            holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).getLayoutParams().height = itemWidth
            holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).setMaxHeight(itemWidth)
            holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).setMaxWidth(itemWidth)
            (holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).getHierarchy() as GenericDraweeHierarchy).apply {
                setPlaceholderImage(getNextDrawable())
            }
            processView(holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed), position)
            (holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).getHierarchy() as GenericDraweeHierarchy).apply {
                setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                setActualImageFocusPoint(focusPoint)
            }
        }
        // Type matching ignores case. Types other than Video, Presentation and PDF get no badge,
        // and both badge views are hidden so a reused row shows none.
        if (media!!.type.equals("Video", ignoreCase = true)) {
            holder.itemView.findViewById<TextView>(R.id.play_image).show()
            holder.itemView.findViewById<TextView>(R.id.fileType).hide()
        } else if (media.type.equals("Presentation", ignoreCase = true) || media.type.equals("PDF", ignoreCase = true)) {
            holder.itemView.findViewById<TextView>(R.id.play_image).hide()
            holder.itemView.findViewById<TextView>(R.id.fileType).show()
            if (media.type.equals("Presentation", ignoreCase = true)) {
                holder.itemView.findViewById<TextView>(R.id.fileType).setBackgroundColor(ContextCompat.getColor(context, R.color.wave_orange_color))
                holder.itemView.findViewById<TextView>(R.id.fileType).setText("PPT")
            } else {
                holder.itemView.findViewById<TextView>(R.id.fileType).setBackgroundColor(ContextCompat.getColor(context, R.color.red))
                holder.itemView.findViewById<TextView>(R.id.fileType).setText("PDF")
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.play_image).hide()
            holder.itemView.findViewById<TextView>(R.id.fileType).hide()
        }
        // The menu button stores the position and the item under two resource-id keys, and the
        // card stores the item as its plain tag, so the shared listener can tell which row and
        // item was tapped.
        holder.itemView.findViewById<TextView>(R.id.more_action_menu).setTag(R.id.pin_it, position)
        holder.itemView.findViewById<TextView>(R.id.more_action_menu).setTag(R.id.copy_link, media)
        holder.itemView.findViewById<TextView>(R.id.more_action_menu).setOnClickListener(listener)
        holder.itemView.findViewById<CardView>(R.id.media_item_container).setTag(media)
        holder.itemView.findViewById<CardView>(R.id.media_item_container).setOnClickListener(listener)
    }

    /**
     * Every view type inflates the same layout, so viewType is ignored here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var mediaItemView: View? = null
        mediaItemView = LayoutInflater.from(context).inflate(R.layout.course_resources_item, parent, false)
        return MediaGalleryItemHolder(mediaItemView)
    }

    /**
     * Plain holder: binding looks up child views with findViewById on every bind.
     */
    class MediaGalleryItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Builds a Fresco controller that shows previewUrl as a low-resolution image while
     * largePreviewUrl loads. No controller is built when there is no large preview URL.
     */
    fun processView(imageView: SimpleDraweeView?, position: Int) {
        imageView?.let {
            val item = getItem(position)
            item?.let { item_ ->
                if (item_.largePreviewUrl != null && item_.largePreviewUrl.isNotEmpty()) {
                    val controllerListener: BaseControllerListener<Any> = object : BaseControllerListener<Any>() {
                        // Sets the view's aspect ratio to width over height, e.g. 800x600 gives
                        // 1.3333334, and saves it on the item as a string.
                        override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
                            super.onFinalImageSet(id, imageInfo, animatable)
                            val imageInfo_ = imageInfo as ImageInfo?
                            imageInfo_?.let {
                                imageView.setAspectRatio(it.width.toFloat() / it.height)
                            }
                            item_.aspectRatio = imageView.aspectRatio.toString() + ""
                        }

                        // Runs the same aspect-ratio update for the intermediate low-resolution
                        // image, so the tile takes its shape before the large image loads.
                        override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
                            super.onIntermediateImageSet(id, imageInfo)
                            val imageInfo_ = imageInfo as ImageInfo?
                            imageInfo_?.let {
                                imageView.setAspectRatio(it.width.toFloat() / it.height)
                            }
                            item_.aspectRatio = imageView.aspectRatio.toString() + ""
                        }
                    }
                    // Passing the view's old controller lets Fresco reuse it when a recycled row
                    // is bound again, and retain-on-failure keeps the last image shown if the
                    // large request fails.
                    val controller = Fresco.newDraweeControllerBuilder()
                        .apply { ImageRequest.fromUri(item_.previewUrl)?.let { setLowResImageRequest(it) } }
                        .setImageRequest(ImageRequest.fromUri(item_.largePreviewUrl))
                        .setOldController(imageView.controller)
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true).apply {
                            // The aspect-ratio listener is only attached in style 1, so square
                            // tiles keep their fixed size.
                            if (ConfigurationCache.mediaThumbnailStyle == 1) {
                                controllerListener?.let { setControllerListener(it) }
                            }
                        }.build() as AbstractDraweeController?
                    controller?.let {
                        imageView.setController(it)
                    }
                } else {
                    imageView.setImageURI("")
                }
            }
        }
    }

    class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
