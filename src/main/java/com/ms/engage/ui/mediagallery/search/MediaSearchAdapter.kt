/*
 * Backs a searchable RecyclerView of media gallery items inside MediaGalleryListActivity.
 * mainDataList is built once at construction from the cached gallery items and recently accessed
 * media, and it is the source the filter searches. dataList holds the rows currently shown.
 * Tapping a row opens the item according to its type, and the overflow menu offers pin, copy link,
 * share, comments, info, access history and delete. Delete confirmation stores the row in
 * currPosition before sending the request, and removeAndNotify later reads that index.
 */
package com.ms.engage.ui.mediagallery.search

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.ui.AccessHistoryScreen
import com.ms.engage.ui.AttachmentDownloadView
import com.ms.engage.ui.DocumentShareScreen
import com.ms.engage.ui.ImagePageViewerActivity
import com.ms.engage.ui.ItemClickListener2
import com.ms.engage.ui.MediaGalleryListActivity
import com.ms.engage.ui.PostCommentListView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.exoplyer2.StreamingView
import java.io.File
import java.util.Locale
import com.ms.engage.communication.UiActionRunnable

class MediaSearchAdapter(
    var context: Context,
    var activity: MediaGalleryListActivity,
    var dataList: ArrayList<MediaGalleryItem>,
    val projectID: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Created on first getFilter call and then reused, so its count and oldConstraint persist from
     * one search to the next.
     */
    private var filter: MediaGalleryFilter? = null

    /**
     * Filled only in init. Later changes to Cache are not reflected here; the only later change is
     * removeAndNotify dropping a deleted item.
     */
    var mainDataList = ArrayList<MediaGalleryItem>()

    /**
     * Stays -1 until OK is pressed in the delete dialog, which sets it to that row's position.
     */
    var currPosition = -1

    init {
        mainDataList.clear()

        // Both cache lists are copied into new ArrayLists before KUtility.union receives them, so
        // the method works on snapshots.
        mainDataList.addAll(
            KUtility.union(
                ArrayList(Cache.mainMediaGalleryItems),
                ArrayList(RecentCache.recentlyAccessedMedia)
            )
        )
    }

    fun showOpeningFileToast() {
        MAToast.makeText(activity, activity.getString(R.string.str_opening_file), Toast.LENGTH_SHORT)
    }

    // Opens an image in the viewer, streams audio/video, or downloads/opens any other attachment
    fun openMediaItem(mediaGalleryItem : MediaGalleryItem?, view: View){
        // A null item does nothing. Otherwise the item is added to the recently accessed list
        // before its type is checked, including when the URL check below returns early.
        if(mediaGalleryItem != null){
            RecentCache.recentlyAccessedMedia.add(mediaGalleryItem)

            // Type comparisons ignore case, so "image" and "IMAGE" both open the viewer. The
            // viewer receives only the item id, not a URL.
            if(mediaGalleryItem.type.equals("Image",true)){
                val i = Intent(activity, ImagePageViewerActivity::class.java)
                i.putExtra("fromMediaGallery", true)
                i.putExtra("mediaItemID", mediaGalleryItem.id)
                activity.makeActivityPerfromed()
                activity.startActivity(i)
            }else if( mediaGalleryItem.type.equals("Video",true) || mediaGalleryItem.type.equals("Audio",true)){
                val i = Intent(activity, StreamingView::class.java)
                i.putExtra("fromMediaGallery", true)
                i.putExtra("mediaItemID", mediaGalleryItem.id)

                // Video and audio share StreamingView; only audio gets the isAudio extra.
                if(mediaGalleryItem.type.equals("Audio",true)){
                    i.putExtra("isAudio", true)
                }

                i.putExtra("url", mediaGalleryItem.downloadUrl)
                i.putExtra("content_type", mediaGalleryItem.contentType)
                i.putExtra("file_name", mediaGalleryItem.name)
                i.putExtra("docID", mediaGalleryItem.id)

                KUtility.mediaGalleryItemToMFile(mediaGalleryItem)

                activity.makeActivityPerfromed()
                activity.startActivity(i)
            }else {
                try {
                    // A name without a dot gets the lowercased type as its extension, e.g.
                    // "report" with type "PDF" becomes "report.pdf". Any dot keeps the name
                    // unchanged, so "v1.2 notes" stays as it is.
                    val attachment_name = if (mediaGalleryItem.name.contains(".")) mediaGalleryItem.name else (mediaGalleryItem.name + "." + mediaGalleryItem.type.lowercase(Locale.getDefault()))
                    var url = mediaGalleryItem.downloadUrl
                    val attachment_id = mediaGalleryItem.id

                    // Null, empty or whitespace-only URLs show a toast and stop here.
                    if (url == null || url.trim { it <= ' ' }.isEmpty()) {
                        MAToast.makeText(activity, "Attachment URL is not valid", Toast.LENGTH_SHORT)
                        return
                    }
                    // A local copy is used only when the file exists and the item is not flagged
                    // as a new version. isDownloaded records which path was chosen.
                    var useLocalCopy = FileUtility.isFileExistsLocally(activity, attachment_name)
                    useLocalCopy = useLocalCopy && !mediaGalleryItem.isNewVersion
                    mediaGalleryItem.isDownloaded = useLocalCopy

                    if (!useLocalCopy) {
                        // The download screen receives only the document id. The URL and name are
                        // not passed.
                        val i = Intent(activity, AttachmentDownloadView::class.java)
                        i.putExtra("doc_id", attachment_id)
                        i.putExtra("FROM_LINK", true)
                        activity.startActivity(i)
                    } else {
                        // Clears the temp subfolder of the docs path before the stored copy is
                        // opened.
                        FileUtility.deleteTempFolderRecursive(
                            File(
                                activity.resources.getString(R.string.sdcard_docs_temp_path) + "/temp"
                            )
                        )

                        // Posts action code 4 for this adapter on the activity's handler, ahead of
                        // the open call that receives the same handler.
                        activity.mHandler.post(UiActionRunnable(this, 4))

                        FileUtility.openAttachmentFromStore(
                            attachment_id,
                            attachment_name,
                            url,
                            activity, activity.mHandler, mediaGalleryItem.contentType
                        )
                    }
                } catch (ex: Exception) {
                    // Any failure while opening is logged and reported to the user.
                    ex.printStackTrace()
                    // Covers everything in the non-media branch, including intent start and file
                    // lookup.
                    MAToast.makeText(activity, "Unable to open the file", Toast.LENGTH_SHORT)
                }
            } //end of else block

        }
    }

    override fun getFilter(): Filter {
        if (filter == null) {
            filter = MediaGalleryFilter()
        }
        return filter!!
    }

    override fun getItemCount(): Int {
        // Counts the filtered list, so the row count changes after each search.
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MediaView) {
            val mediaItem: MediaGalleryItem = dataList[position]
            holder.itemView.findViewById<TextView>(R.id.name).text = mediaItem.name
            // Builds "<modified label>: <formatted time>, <size>", with updatedAt converted to a
            // Long before formatting.
            val s = context.getString(R.string.str_modified) + ": " + mediaItem.updatedAt.toLong()
                .let { TimeUtility.formatTimeForColleagueDateFilter(it) } + ", " + mediaItem.size
            holder.itemView.findViewById<TextView>(R.id.timeSize).text = s

            processView(holder.itemView.findViewById(R.id.media_image_fixed), mediaItem)

            // Rows are recycled, so each branch sets both the play icon and the type badge
            // explicitly. Video shows the play icon, Presentation shows an orange "PPT" badge, PDF
            // shows a red "PDF" badge, and every other type hides both.
            if (mediaItem.type.equals("Video", ignoreCase = true)) {
                holder.itemView.findViewById<TextView>(R.id.play_image).show()
                holder.itemView.findViewById<TextView>(R.id.fileType).hide()
            } else if (mediaItem.type.equals("Presentation", ignoreCase = true) || mediaItem.type.equals("PDF", ignoreCase = true)) {
                holder.itemView.findViewById<TextView>(R.id.play_image).hide()
                holder.itemView.findViewById<TextView>(R.id.fileType).show()
                if (mediaItem.type.equals("Presentation", ignoreCase = true)) {
                    holder.itemView.findViewById<TextView>(R.id.fileType)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.wave_orange_color
                            )
                        )
                    holder.itemView.findViewById<TextView>(R.id.fileType).text = "PPT"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.fileType)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.red))
                    holder.itemView.findViewById<TextView>(R.id.fileType).text = "PDF"
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.play_image).hide()
                holder.itemView.findViewById<TextView>(R.id.fileType).hide()
            }

            // adapterPosition is read when the menu is clicked, not at bind time, so it reflects
            // the row's position at that moment.
            holder.itemView.findViewById<TextView>(R.id.more_action_menu)
                .setOnClickListener { v -> ItemClickListener2(this, holder.adapterPosition, mediaItem).onClick(v) }

            //root view click
            holder.itemView.setOnClickListener { openMediaItem(mediaItem, it) }

            // Both branches set visibility so a recycled view does not keep the previous item's
            // pin marker.
            if (mediaItem.isPinned) {
                holder.itemView.findViewById<TextView>(R.id.pinned_view).show()
            } else {
                holder.itemView.findViewById<TextView>(R.id.pinned_view).hide()

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.media_search_item, parent, false)
        return MediaView(
            view
        )
    }

    /**
     * When largePreviewUrl is non-empty, previewUrl is requested first as a low-res image and the
     * large preview replaces it. The old controller is passed on, and the image is kept if loading
     * fails. Otherwise the view is reset through setImageURI.
     */
    fun processView(image: SimpleDraweeView?, item: MediaGalleryItem) {
        item.also {
            if (image != null) {
                val imagePath: String? = it.largePreviewUrl
                if (imagePath != null && imagePath.isNotEmpty()) {

                    val controller = Fresco.newDraweeControllerBuilder()
                        .apply { ImageRequest.fromUri(item.previewUrl)?.let { setLowResImageRequest(it) } }
                        .setImageRequest(ImageRequest.fromUri(item.largePreviewUrl))
                        .setOldController(image.controller)
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true).build()
                    if (controller != null) image.controller = controller
                } else image.setImageURI("")
            }
        }
    }

    internal fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo == null) return
        // Width divided by height, e.g. 800 by 400 gives 2.0. Null info leaves the view unchanged.
        draweeView.aspectRatio = imageInfo.width.toFloat() / imageInfo.height
    }

    /**
     * currPosition must be a valid row index when this runs. It is -1 until the delete dialog's OK
     * sets it. The item is removed from the shown list, from mainDataList and from Cache.
     */
    fun removeAndNotify() {
        // The same index drives the removal and the notification, so the two stay in step.
        // mainDataList is cleared by object match so later searches do not bring the item back.
        val mediaGalleryItemrm: MediaGalleryItem = dataList.removeAt(currPosition)
        notifyItemRemoved(currPosition)
        mainDataList.remove(mediaGalleryItemrm)
        Cache.removeMediaGallaryItem(mediaGalleryItemrm)
    }

    /**
     * position is captured when the menu is created and is used both for the pin refresh and for
     * the delete dialog.
     */
    inner class MyMenuItemClickListener(
        private val position: Int,
        private val currItem: MediaGalleryItem
    ) :
        PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            // The row is refreshed immediately after the pin request is sent. Whether isPinned has
            // changed by then depends on the request.
            if (menuItem.itemId == R.id.pin_it) {
                val pos = position
                RequestUtility.sendPinGalleryItemRequest(activity, currItem, activity)
                notifyItemChanged(pos)
            }else if(menuItem.itemId == R.id.copy_link){
                val link = currItem.mlink
                // A null or empty link does nothing. The toast appears only when the copy reports
                // success.
                if (link != null && link.isNotEmpty()) {
                    val copied = Utility.copytext(link, activity)
                    if (copied) MAToast.makeText(
                        activity,
                        context.getString(R.string.copy_to_clipboard),
                        Toast.LENGTH_SHORT
                    )
                }
            }else if(menuItem.itemId == R.id.share){
                val item = currItem
                val docShare = Intent(activity, DocumentShareScreen::class.java)
                docShare.putExtra("fromMediaGallery", true)
                docShare.putExtra("id", item.id)
                // The activity flag is set before starting the screen, matching
                // makeActivityPerfromed in openMediaItem.
                activity.isActivityPerformed = true
                activity.startActivity(docShare)
            }else if(menuItem.itemId == R.id.comments){
                val item = currItem
                val intent = Intent(activity, PostCommentListView::class.java)
                intent.putExtra("feedId", item.feedID)
                intent.putExtra("title", item.name)
                intent.putExtra("isPostRefreshed", true)
                intent.putExtra("projectId", projectID)
                activity.isActivityPerformed = true
                activity.startActivity(intent)
            }else if(menuItem.itemId == R.id.info){
                val item = currItem
                val builder =
                    AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                val li = LayoutInflater.from(context)
                val promptsView = li.inflate(R.layout.media_gallery_info_layout, null)

                builder.setView(promptsView)
                val alertInfo = builder.create()

                alertInfo.setTitle(R.string.info_str)
                // The dialog is shown only when attributes exist, and only entries with non-empty
                // values become rows. When every value is empty, the dialog appears with no rows.
                // When the map is null or empty, the dialog is created but never shown.
                val hashMap = item.cardAttributes
                if (hashMap != null && hashMap.isNotEmpty()) {
                    for ((key, value) in hashMap) {

                        if (value != null && value.isNotEmpty()) {
                            val encode_surveyview = li.inflate(R.layout.media_info_item_layout, null)

                            encode_surveyview.findViewById<TextView>(R.id.key).text = key
                            encode_surveyview.findViewById<TextView>(R.id.value).text = value

                            promptsView.findViewById<LinearLayout>(R.id.keyvalue_layout)
                                .addView(encode_surveyview)
                        }
                    }

                    UiUtility.showThemeAlertDialog(alertInfo, context, context.getString(R.string.info_str))
                }

            }else if(menuItem.itemId == R.id.access_history){
                val item = currItem
                val docHistory = Intent(activity, AccessHistoryScreen::class.java)
                docHistory.putExtra("fromMediaGallery", true)
                docHistory.putExtra("id", item.id)
                activity.isActivityPerformed = true
                activity.startActivity(docHistory)
            }else if(menuItem.itemId == R.id.delete){
                val item = currItem

                val builder =
                    AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                builder.setTitle(R.string.str_delete)
                builder.setMessage(R.string.delete_alert_are_you_sure_you)

                builder.setPositiveButton(context.getString(R.string.ok)) { dialog, which ->
                    dialog.dismiss()
                    // currPosition is set only on OK; cancelling or dismissing leaves it
                    // unchanged.
                    currPosition = position
                    ProgressDialogHandler.show(
                        activity,
                        context.getString(R.string.processing_str),
                        true, false,"-1")
                    // A progress dialog is shown first, then the delete request is sent with the
                    // item id.
                    RequestUtility.sendDeleteFolderFileRequest(activity, item.id, false)
                }
                builder.setNegativeButton(
                    context.getString(android.R.string.no)
                ) { dialog, _ -> dialog.dismiss() }
                builder.setCancelable(true)
                val dialog = builder.create()
                // Requests a window without a title feature before the dialog is shown.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCanceledOnTouchOutside(true)

                UiUtility.showThemeAlertDialog(dialog, context, context.getString(R.string.str_delete))
            }

            // Returns false for every menu item, including the ones handled above.
            return false
        }
    }

    inner class MediaGalleryFilter : Filter() {
        /**
         * Updated only when results carry values. Otherwise the previous count remains and feeds
         * the server-search check.
         */
        var count = 0
        /**
         * Starts as an empty string. It is replaced with each published constraint.
         */
        var oldConstraint:CharSequence?= ""

        @SuppressLint("DefaultLocale")
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            // Both the query and the names are lowercased with the default locale, so matching
            // ignores case, e.g. "Rep" matches "Report.pdf" and "q3 rep".
            val constraint = charSequence.toString().lowercase(Locale.getDefault())
            val results = FilterResults()
            val array = ArrayList<MediaGalleryItem>()

            // A blank or whitespace-only query returns a copy of the whole mainDataList instead of
            // filtering.
            if (constraint.trim { it <= ' ' }.isNotEmpty()) {

                // Only items in mainDataList are searched. Anything not cached at construction is
                // found only through the server search.
                for (i in 0 until mainDataList.size) {
                    val item = mainDataList[i]
                    if (item.name.lowercase(Locale.getDefault()).contains(constraint)) {
                        array.add(item)
                    }
                }


                results.values = array
                results.count = array.size
            } else {

                array.addAll(mainDataList)
                results.values = array
                results.count = mainDataList.size
            }
            return results
        }

        override fun publishResults(charSequence: CharSequence, results: FilterResults) {
            val values = results.values
            if (values != null) {
                // dataList is replaced by the new result list, which was built fresh in
                // performFiltering, not edited in place.
                dataList = values as ArrayList<MediaGalleryItem>
                count = results.count
            }

            notifyDataSetChanged()

            // A server search runs only when nothing matched, the text is non-empty, and its
            // trimmed form differs, ignoring case, from the previous constraint. For example,
            // "abc" with no matches triggers a search, but "ABC " right afterwards does not.
            // oldConstraint is updated after every publish.
            if (count == 0 && oldConstraint != null && charSequence.isNotEmpty()) {

                if(!oldConstraint.toString().trim().equals(charSequence.toString().trim(), ignoreCase = true))
                    activity.searchOnServer(charSequence.toString().trim())
            }
            oldConstraint = charSequence



        }
    }

    /**
     * A plain holder; onBindViewHolder looks up its child views by id on each bind.
     */
    class MediaView(it: View) : RecyclerView.ViewHolder(it)

}
