/*
 * Shows picked media as a grid of square tiles, each about half the screen wide, and overlays each
 * tile with its upload state. onBindViewHolder takes the item at the position, loads its image
 * through processView and sets the Fresco scale type. It then shows a retry and trash bar for
 * failed uploads, a size and trash bar for finished ones, or a live progress view otherwise. Retry
 * and trash taps both go to the single clickListener, with the CustomGalleryItem in the tapped
 * view's tag. setData swaps the whole list and rebinds every row.
 */
package com.ms.engage.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.R
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.FontDrawable

class UploadMediaAdapter(
    var context: Context,
    var attachmentList: ArrayList<CustomGalleryItem>,
    var clickListener: View.OnClickListener) : RecyclerView.Adapter<UploadMediaAdapter.MediaGalleryItemHolder>() {
    /**
     * Tile side in pixels is the screen width minus 24dp, halved; for example, 1080 px with 24dp =
     * 72 px gives (1080 - 72) / 2 = 504.
     */
    internal var width = (UiUtility.getDisplayPixelWidth(context) - UiUtility.dpToPx(context, 24f)) / 2
    /**
     * Horizontal centre, top edge; with FOCUS_CROP the crop keeps the top of a tall image in view.
     */
    private var focusPoint = PointF(0.5f, 0.000f)
    /**
     * Same point as focusPoint, kept separately for audio tiles.
     */
    private var audioFocusPoint = PointF(0.500f, 0.000f)
    /**
     * White 12dp glyph from the regular icon font, drawn left of the Retry label on failed items.
     */
    internal var retryDrawble: FontDrawable = FontDrawable
        .Builder(
            context,
            '\uf2f9',
            ResourcesCompat.getFont(context, R.font.fa_regular_400)
        )
        .setColor(Color.WHITE).setSizeDp(12).build()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaGalleryItemHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.media_gallery_item, parent, false)
        return MediaGalleryItemHolder(v)
    }

    /**
     * Sets up each tile once when it is created: only the fixed-size image is visible, squared to
     * width, and the more menu, bottom bar and status badge start hidden until a bind shows them.
     */
    inner class MediaGalleryItemHolder(var view: View) : RecyclerView.ViewHolder(view) {
        init {
            hide(itemView.findViewById(R.id.more_action_menu))
            hide(itemView.findViewById<View>(R.id.bottom_layout))
            show(itemView.findViewById<View>(R.id.media_image_fixed))
            hide(itemView.findViewById<View>(R.id.media_image_variable))
            itemView.findViewById<View>(R.id.media_image_fixed).layoutParams.width =
                width
            itemView.findViewById<View>(R.id.media_image_fixed).layoutParams.height =
                width
            (itemView.findViewById<View>(R.id.media_image_fixed) as SimpleDraweeView).maxHeight =
                width
            (itemView.findViewById<View>(R.id.media_image_fixed) as SimpleDraweeView).maxWidth =
                width

            hide(itemView.findViewById<View>(R.id.upload_status_view))
        }
    }

    override fun getItemCount() : Int {
        return attachmentList.size
    }

    /**
     * Every view state is set in each branch of each choice, because holders are reused and would
     * otherwise keep the previous item's badge, bar, listener or alpha.
     */
    override fun onBindViewHolder(holder: MediaGalleryItemHolder, position: Int) {
        val curItem = attachmentList[position]
        val hierarchy = (holder.itemView.findViewById<View>(R.id.media_image_fixed) as SimpleDraweeView).hierarchy
        // A placeholder from MediaGalleryAdapter.getNextDrawable is set on every bind, before
        // processView starts loading the real image.
        hierarchy.setPlaceholderImage(MediaGalleryAdapter.getNextDrawable())
        processView(
            holder.itemView.findViewById<View>(R.id.media_image_fixed) as SimpleDraweeView,
            curItem
        )
        // Audio tiles show a fixed drawable stretched with FIT_XY; everything else uses FOCUS_CROP
        // around the top-centre point.
        if (curItem.mimeType.contains("audio")) {
            hierarchy.actualImageFocusPoint = audioFocusPoint
            hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
        } else {
            hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP
            hierarchy.actualImageFocusPoint = focusPoint
        }
        // Matched ignoring case, so "video/mp4" and "Video/..." both show the play overlay.
        if (curItem.mimeType.contains("Video", ignoreCase = true)) {
            show(holder.itemView.findViewById<View>(R.id.play_image))
        } else {
            hide(holder.itemView.findViewById<View>(R.id.play_image))
        }
        // When attachmemt is null the tile shows only the image, at full opacity.
        val attachmemt = curItem.attachmemt

        // The trash icon's rotation is reset to 0 on each bind that has an upload record, so the
        // bar never shows a rotated glyph from an earlier use.
        if (attachmemt != null) {
            (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.pinned_view).rotation = 0f
            // Status 2 and 3 get a red info badge plus Retry and trash actions. Status 1 gets a
            // green check, the formatted file size and trash, and clears the label's tag and
            // listener so a reused row cannot trigger retry. Any other status hides badge and bar,
            // leaving only the progress view.
            when (attachmemt.status) {

                // failed states offer a retry action
                2, 3 -> {
                    (holder.itemView.findViewById(R.id.upload_status_view) as TextView).visibility = View.VISIBLE
                    (holder.itemView.findViewById(R.id.upload_status_view) as TextView).setBackgroundResource(
                        R.drawable.red_circle
                    )
                    (holder.itemView.findViewById(R.id.upload_status_view) as TextView).setText(R.string.far_fa_info)

                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).visibility = View.VISIBLE
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.views_count_view).setBackgroundResource(R.color.theme_color)
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.views_count_view).setText(R.string.str_retry)
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.views_count_view).setCompoundDrawablesWithIntrinsicBounds(retryDrawble, null, null, null)
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.views_count_view).tag = curItem
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.views_count_view).setOnClickListener { clickListener.onClick(it) }
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.pinned_view).setText(R.string.far_fa_trash_alt)
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.pinned_view)!!.tag = curItem
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.pinned_view)!!.setOnClickListener {
                        clickListener.onClick(it)
                    }

                }
                // completed: show the file size
                1 -> {
                    (holder.itemView.findViewById(R.id.upload_status_view) as TextView).visibility = View.VISIBLE
                    (holder.itemView.findViewById(R.id.upload_status_view) as TextView).setBackgroundResource(
                        R.drawable.green_circle
                    )
                    (holder.itemView.findViewById(R.id.upload_status_view) as TextView).setText(R.string.far_fa_check)

                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).visibility = View.VISIBLE
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.views_count_view).setBackgroundResource(0)
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.views_count_view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.views_count_view).text = FileUtility.getFileSize(curItem.fileSize)
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.views_count_view).tag = null
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.views_count_view).setOnClickListener(null)
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.pinned_view).setText(R.string.far_fa_trash_alt)
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.pinned_view)!!.tag = curItem
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).findViewById<TextView>(R.id.pinned_view)!!.setOnClickListener {
                        clickListener.onClick(it)
                    }
                }

                else -> {
                    (holder.itemView.findViewById(R.id.upload_status_view) as TextView).visibility = View.GONE
                    (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).visibility = View.GONE
                }
            }

        } else {
            (holder.itemView.findViewById(R.id.upload_status_view) as TextView).visibility = View.GONE
            (holder.itemView.findViewById(R.id.bottom_layout) as RelativeLayout).visibility = View.GONE
        }



        val progressView =
            holder.itemView.findViewById(R.id.attachment_progress) as LinearLayout
        // Statuses 1, 2 and 3 are finished states, so the progress view is hidden and the image
        // shown fully; any other status keeps the image at half opacity under a live progress
        // view.
        if (attachmemt != null && (attachmemt.status == 2 || (attachmemt.status == 3) || (attachmemt.status == 1))) {
            hide(progressView)
            (holder.itemView.findViewById(R.id.media_image_fixed) as SimpleDraweeView).alpha = 1f
        } else if (attachmemt != null) {
            // The progress view is tagged with the attachment's viewId and handed to
            // TransactionQManager along with the attachment's task, on every bind of an
            // in-progress item.
            progressView.tag = attachmemt.viewId
            TransactionQManager.getInstance().setProgressView(
                attachmemt, attachmemt.task, progressView
            )
            show(progressView)
            (holder.itemView.findViewById(R.id.media_image_fixed) as SimpleDraweeView).alpha = 0.5f

        } else {
            hide(progressView)
            (holder.itemView.findViewById(R.id.media_image_fixed) as SimpleDraweeView).alpha = 1f
        }


    }

    fun processView(`in`: SimpleDraweeView?, item: CustomGalleryItem) {

        if (item.mimeType.contains("audio")) {

            `in`!!.setActualImageResource(R.drawable.doc_mp3)

        } else {

            // A null or empty sdcardPath skips building a controller and calls setImageURI with an
            // empty string instead.
            if (item.sdcardPath != null && item.sdcardPath!!.isNotEmpty()) {
                val ctrl = Fresco.newDraweeControllerBuilder()
                    .setUri("file://" + item.sdcardPath).setAutoPlayAnimations(true).build()
                `in`!!.controller = ctrl
            } else {
                `in`!!.setImageURI("")
            }
        }
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to it show up on
     * the next bind; notifyDataSetChanged rebinds every row.
     */
    fun setData(mAttachmentList: ArrayList<CustomGalleryItem>) {
        attachmentList = mAttachmentList
        notifyDataSetChanged()
    }

}
