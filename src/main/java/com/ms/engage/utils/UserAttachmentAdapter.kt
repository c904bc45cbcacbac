/*
 * Shows a user's attachments as square thumbnails in a RecyclerView and opens each one in a viewer
 * chosen by storage setting, type and name. onBindViewHolder fills each row, asks processView to
 * load the preview through Fresco, and wires a tap to onItemClick and a more-action button to a
 * trimmed popup menu handled by MyMenuItemClickListener. The adapter reads attachmentList
 * directly, so the list must match what the RecyclerView has been told about. The context has to
 * be a BaseActivity, since onItemClick casts it to one before launching anything.
 */
package com.ms.engage.utils

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.Attachment
import com.ms.engage.Cache.KeyValue
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.AttachmentDownloadView
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.ImagePageViewerActivity
import com.ms.engage.ui.MAWebView
import com.ms.engage.ui.MediaGalleryAdapter
import com.ms.engage.widget.MAPDFActivity
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.exoplyer2.StreamingView

/**
 * keyValue is only used to hand its key to the image pager when an image is opened.
 */
class UserAttachmentAdapter (val attachmentList   : ArrayList<Attachment>,val context: Activity,private val keyValue: KeyValue) :
        RecyclerView.Adapter<UserAttachmentAdapter.ViewHolder>() {
    /**
     * Starts as 120 in dp and holds pixels after init; processView applies it to both width and
     * height, giving square thumbnails.
     */
    private var itemSize = 120

    init {
        itemSize =  UiUtility.dpToPx(context, itemSize.toFloat())
    }

    override fun getItemCount(): Int {
        return attachmentList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).show()
        // A placeholder from MediaGalleryAdapter.getNextDrawable is set on each bind, so it shows
        // until processView's request delivers an image.
        holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).hierarchy.setPlaceholderImage(MediaGalleryAdapter.getNextDrawable())

            // The play badge is set both ways because rows are recycled; only showing it would
            // leave it visible on rows later bound to non-video items.
            if (FileUtility.isVideoAttachment(attachmentList[position])) {
                holder.itemView.findViewById<TextView>(R.id.play_image).show()
            } else {
                holder.itemView.findViewById<TextView>(R.id.play_image).hide()
            }

        processView(holder.itemView.findViewById<View>(R.id.media_image_fixed) as SimpleDraweeView,position)
        // These listeners capture the bound position and look the attachment up again on click, so
        // they read whatever sits at that index at the time.
        holder.itemView.setOnClickListener {onItemClick(attachmentList[position],position)}
        holder.itemView.findViewById<TextView>(R.id.more_action_menu).setOnClickListener {
            val attachment = attachmentList[position]

            val popup =  PopupMenu(it.context, it)
            val inflater: MenuInflater = popup.menuInflater
            inflater.inflate(R.menu.media_list_menu, popup.menu)
            // Items are removed from the shared media menu so only the ones not listed here
            // appear; removing an id the menu lacks has no effect.
            popup.menu.removeItem(R.id.info)
            popup.menu.removeItem(R.id.pin_it)
            popup.menu.removeItem(R.id.share)
            popup.menu.removeItem(R.id.info)
            popup.menu.removeItem(R.id.comments)
            popup.menu.removeItem(R.id.access_history)
            popup.menu.removeItem(R.id.delete)

            popup.setOnMenuItemClickListener(MyMenuItemClickListener(attachment))
            popup.show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.user_attachemnt_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Only copy_link is acted on: a non-empty mLink is copied, and a toast is shown only if
     * Utility.copytext reports success. Returning false leaves the click unconsumed in every case.
     */
    inner class MyMenuItemClickListener(private val attachment: Attachment) : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            if (item.itemId == R.id.copy_link) {
                if (attachment.mLink != null && attachment.mLink.isNotEmpty()) {
                    if (Utility.copytext(attachment.mLink,context)){
                        MAToast.makeText(context, context.getString(R.string.copy_to_clipboard), 0)
                    }
                }
            }
            return false
        }
    }

    /**
     * Picks a viewer in a fixed order: box viewer when box storage is enabled, then streaming for
     * video, then the image pager, then PDF by content type, and the download view for anything
     * else. The host's isActivityPerformed flag is set before any launch.
     */
    fun onItemClick(attachment: Attachment, position: Int){
        val isVdoAttachment = FileUtility.isVideoAttachment(attachment)
        val fileNameForPreview = attachment.name
        val fileIdForPreview = attachment.id

        (context as BaseActivity).isActivityPerformed = true
        if (Utility.isBoxStorageEnabled(context)) {
            val intent = Intent(
                context.applicationContext,
                MAWebView::class.java
            )
            // The web viewer URL is built from Engage.domain and Engage.url, with the attachment
            // id as the file_id query value.
            intent.putExtra(
                "url",
                "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id=" + fileIdForPreview)
            intent.putExtra("title", fileNameForPreview)
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from the activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.applicationContext.startActivity(intent)
        } else {
            if (isVdoAttachment) {
                // A video attachment that cannot stream and is not audio by name gets no action at
                // all, and it never reaches the later branches.
                if (Utility.canStreamVideo(attachment) || FileUtility.isAudio(fileNameForPreview)) {
                    val intent = Intent(context.applicationContext, StreamingView::class.java)
                    intent.putExtra("url", attachment.url)
                    intent.putExtra("content_type", attachment.contentType)
                    intent.putExtra("streamingUrl",attachment.mobileStreamingUrl)
                    intent.putExtra("file_name",fileNameForPreview)
                    intent.putExtra("previewURL",attachment.previewURL)
                    intent.putExtra("docID",attachment.docId)
                    KUtility.attachmentToMFile(attachment)
                    (context as BaseActivity).isActivityPerformed = true
                    // Request code 4000 lets the host activity recognise this viewer's result in
                    // onActivityResult.
                    context.startActivityForResult(intent, 4000)
                }
            }
            else if (FileUtility.isImageExtension(fileNameForPreview)) {
                    val intent = Intent(context.applicationContext, ImagePageViewerActivity::class.java)
                    intent.putExtra("Id", keyValue.key)
                    intent.putExtra("type", 3)
                    intent.putExtra("position", position)
                    intent.putExtra("attachmentId", attachment.id)
                    // Only ColleagueProfileView gets a result back, with request code 13; other
                    // hosts start the pager in a new task from the application context.
                    if (context is ColleagueProfileView)
                        context.startActivityForResult(intent, 13)
                    else {
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.applicationContext.startActivity(intent)
                    }
            } else if (attachment.contentType.equals("application/pdf", ignoreCase = true)) {
                val i = Intent(context, MAPDFActivity::class.java)
                i.putExtra("DownloadUrl", attachment.url)
                i.putExtra("filename", attachment.name)
                i.putExtra("docID", attachment.id)
                (context as BaseActivity).isActivityPerformed = true
                context.startActivity(i)
            }else{
                val intent = Intent(context, AttachmentDownloadView::class.java)
                intent.putExtra("doc_id",attachment.id)
                // The download view receives just the doc id and the FROM_LINK flag, with no URL
                // or file name.
                intent.putExtra("FROM_LINK", true)
                context.startActivity(intent)
            }
        }
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun processView(image: SimpleDraweeView?, pos: Int) {
        if (image == null)
            return
        val attachment =  attachmentList[pos]
        val thumbnailUrl: String? = attachment.previewURL
        /**
         * When smallPreviewURL does not parse, the low-resolution request is left
         * unset.
         */
        if (thumbnailUrl != null && thumbnailUrl.isNotEmpty()) {
            // setOldController lets Fresco reuse the recycled view's controller, and a failed load
            // keeps the image already shown.
            val controller = Fresco.newDraweeControllerBuilder()
                .apply { ImageRequest.fromUri(attachment.smallPreviewURL)?.let { setLowResImageRequest(it) } }
                .setImageRequest(ImageRequest.fromUri(attachment.previewURL))
                .setOldController(image.controller)
                .setAutoPlayAnimations(true)
                .setRetainImageOnFailure(true)
                .build()
            // Size is set only when there is a preview URL, so rows without one keep the size from
            // the item layout.
            image.layoutParams.height = itemSize
            image.layoutParams.width = itemSize
            image.controller = controller
        } else
            image.setImageURI("")
    }
}
