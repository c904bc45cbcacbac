/*
 * Supplies the pages of a ViewPager that shows image attachments through Fresco, one zoomable page
 * per attachment, and runs a bottom-sheet menu of document actions for the shown file.
 * instantiateItem builds each page: it adds the session cookie to remote URLs, clears cached
 * copies of new versions, and attaches a controller whose listener turns on the toolbar share
 * button or falls back to the preview image. handleFileAction fills and shows the sheet and asks
 * for related actions, and updatedFileAction refreshes a sheet that is already showing. Menu
 * clicks go through menuItemClick, keyed by the clicked view's integer tag. The delete and move
 * actions put the target into DocsCache.tempSelection, which confirmDelete and
 * sendMoveFilesRequest later read.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter

import com.facebook.cache.common.SimpleCacheKey
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ProgressBarDrawable
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.Attachment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MFile
import com.ms.engage.R
import com.ms.engage.model.MAMenuItem
import com.ms.engage.storage.DBManager
import com.ms.engage.storage.SavedDocsTables
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.ZoomableDraweeView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Locale

/**
 * feedImageAttachments is indexed by page position. activity hosts the dialogs, the fragment
 * manager, the toolbar and the handler that this adapter uses.
 */
open class ImagePagerAdapter(private val context: Context, private val feedImageAttachments: ArrayList<Attachment>, private val activity : ImagePageViewerActivity) : PagerAdapter() {

    companion object {
        /**
         * Tag used for every Log.d call in this adapter.
         */
        const val TAG = "ImagePagerAdapter"
    }

    /**
     * When true, instantiateItem skips the cookie handling and shows the attribution label, and
     * ImageLoadListener leaves the share button alone; it only affects pages instantiated after
     * setFromChat.
     */
    private var fromChat: Boolean = false

    @SuppressLint("DefaultLocale")
    var deleteDialog: AppCompatDialog? = null

    /**
     * Result slot for getBitmap: reset to null at the start of each call and set only when a
     * bitmap arrives with isShare false.
     */
    var bitmapFromUri: Bitmap? = null

    /**
     * One sheet instance is reused for every showing and is registered under the fragment tag
     * "bottom", which handleFileAction and updatedFileAction look up.
     */
    private var bottomSheetMenu: BottomSheetMenu = BottomSheetMenu()

    /**
     * Dismisses the sheet first, then takes the document from the R.id.doc_size tag; with no
     * document nothing happens. Every branch that starts an activity calls makeActivityPerformed
     * first.
     */
    var menuItemClick = View.OnClickListener { v ->
            bottomSheetMenu.dismiss()
            val mDocument = v.getTag(R.id.doc_size) as AdvancedDocument?
        if(mDocument != null) {
            // The view's plain tag is cast to Int and selects the action; a tag that matches no
            // branch does nothing beyond the dismissal.
            when (v.tag as Int) {
                207 -> {
                    // Tags 207 and 208 pass the same extras, fromDoc=true and the document id, and
                    // differ only in the target screen.
                    val intent = Intent(context, AccessHistoryScreen::class.java)
                    makeActivityPerformed()
                    intent.putExtra("fromDoc", true)
                    intent.putExtra("id", mDocument.id)
                    activity.startActivity(intent)
                }
                208 -> {
                    val contributrionIntent = Intent(context, DocumentShareScreen::class.java)
                    makeActivityPerformed()
                    contributrionIntent.putExtra("fromDoc", true)
                    contributrionIntent.putExtra("id", mDocument.id)
                    activity.startActivity(contributrionIntent)
                }
                1002 -> {
                    // Unlike the other screens, this one also gets the document link as docLink.
                    val contributrionIntent = Intent(context, ShareDocumentLink::class.java)
                    contributrionIntent.putExtra("docId", mDocument.id)
                    contributrionIntent.putExtra("docLink", mDocument.mLink)
                    makeActivityPerformed()
                    activity.startActivity(contributrionIntent)
                }
                213 -> {
                    val intent = Intent(context, DocMetadataView::class.java)
                    intent.putExtra("docId", mDocument.id)
                    makeActivityPerformed()
                    activity.startActivity(intent)
                }
                // The literal "1" is passed through to UiUtility.handleRenameDocument together
                // with the current name.
                206 -> UiUtility.handleRenameDocument(activity, "1", mDocument.id, activity, mDocument.name)
                // Tags 201, 202 and 203 cast the document to MFile, so they need a file rather
                // than another AdvancedDocument type.
                201 -> RequestUtility.sendLikeFileRequest(mDocument as MFile, activity)
                202 -> {
                    val likedFile = mDocument as MFile
                    // Both shared like lists are emptied before the likes screen opens, so it
                    // starts from empty lists.
                    Cache.likeList.clear()
                    Cache.allLikeList.clear()
                    val likesIntent = Intent(activity, LikeMembersListView::class.java)
                    likesIntent.putExtra("docId", likedFile.id)
                    makeActivityPerformed()
                    activity.startActivity(likesIntent)
                }
                203 -> {
                    val commentIntent = Intent(activity, DocumentCommentListView::class.java)
                    commentIntent.putExtra("docId", (mDocument as MFile).id)
                    makeActivityPerformed()
                    activity.startActivity(commentIntent)
                }
                204 -> {
                    // tempSelection is left holding exactly this one document; confirmDelete sends
                    // the first key it finds.
                    DocsCache.tempSelection.clear()
                    DocsCache.tempSelection[mDocument.id] = mDocument
                    val isFolder = mDocument.isFolder

                    val title = activity.getString(R.string.str_delete)

                    val message = StringBuilder()
                    message.append(activity.getString(R.string.delete_alert_are_you_sure_you) + " ")
                    // The prompt ends with the folder text for folders, or with the lower-cased
                    // word for file followed by "?", lowered in Locale.ROOT so the result does not
                    // depend on the device locale.
                    message.append(if (isFolder) activity.getString(R.string.delete_folder_confirm_txt) else activity.getString(R.string.file).lowercase(Locale.ROOT) + "?")

                    deleteDialog = UiUtility.getDialogBox(activity, null, title, message.toString())

                    // The dialog layout must contain both button ids, because findViewById is
                    // followed by !!.
                    val textYes: View = deleteDialog!!.findViewById<View>(R.id.signout_yes_btn_id)!!

                    textYes.setOnClickListener { confirmDelete(isFolder, it) }

                    val textNo: View = deleteDialog!!.findViewById<View>(R.id.signout_no_btn_id)!!

                    textNo.setOnClickListener { cancelDelete(it) }
                    deleteDialog!!.show()
                }
                205 -> {
                    // The selection is stored for sendMoveFilesRequest, which reads it once a
                    // destination is chosen; 100 is the request code passed to
                    // startActivityForResult.
                    DocsCache.tempSelection.clear()
                    DocsCache.tempSelection[mDocument.id] = mDocument
                    val moveIntent = Intent(context, DocsListActivity::class.java)
                    moveIntent.putExtra("isShareFlow", true)
                    moveIntent.putExtra("isMove", true)
                    moveIntent.putExtra("intentDocId", "0")
                    makeActivityPerformed()
                    activity.startActivityForResult(moveIntent, 100)
                }
                211 -> RequestUtility.sendPinDocumentRequest(activity, mDocument, activity, mDocument.id)
                200 -> {

                    // Tag 200 removes the local downloaded copy. The document is looked up in
                    // masterDocsList first and then in searchDocsList.
                    val id = mDocument.id
                    val fileDownloaded = DocsCache.masterDocsList.get(id) as MFile?
                        var document = fileDownloaded
                        if (document == null) {
                            document = DocsCache.searchDocsList.getElement(id) as MFile?
                        }

                    // The database row, the file on disk and the cached entries are all changed
                    // while holding Cache.lock.
                    synchronized(Cache.lock) {
                        var sqdb: SQLiteDatabase? = null
                        try {
                            val dbManager = DBManager(context)
                            sqdb = dbManager.readableDatabase
                            // The saved-download row is deleted before any file is touched, so it
                            // is gone even if a later step throws.
                            SavedDocsTables.deleteDownloadedDocument(sqdb, id)

                            if(document != null) {
                                // The entry in downloadDocuments is cast to a non-null MFile; if
                                // it is absent the cast throws, the catch prints the stack trace,
                                // and the remaining cache updates are skipped.
                                val doc = DocsCache.downloadDocuments.getElement(id) as MFile
                                // Picks which local file to delete: if the downloaded entry has
                                // the same versionNumber, the document's own path is used,
                                // otherwise the entry's path. For example, document version 3 with
                                // a downloaded entry at version 2 deletes the entry's file.
                                if(doc.versionNumber == document.versionNumber) {
                                    if(document.localStorageDownloadedPath != null) {
                                        val delFile = File(document.localStorageDownloadedPath)
                                        if(delFile.exists()) {
                                            delFile.delete()
                                        }
                                    }
                                } else {
                                    if(doc.localStorageDownloadedPath != null) {
                                        val delFile = File(doc.localStorageDownloadedPath)
                                        if(delFile.exists()) {
                                            delFile.delete()
                                        }
                                    }
                                }
                                // Clears both local paths and the downloaded flag so the cached
                                // document no longer counts as downloaded.
                                DocsCache.downloadDocuments.removeElement(document)
                                document.localStorageViewPath = null
                                document.localStorageDownloadedPath = null
                                document.isDownloaded = false
                            } else {
                                val doc = DocsCache.downloadDocuments.getElement(id) as MFile
                                if(doc.localStorageDownloadedPath != null) {
                                    val delFile = File(doc.localStorageDownloadedPath)
                                    if(delFile.exists()) {
                                        delFile.delete()
                                    }
                                }
                                DocsCache.downloadDocuments.removeElement(doc)
                            }

                            // Notifies the host through its handler with what 2 and both arguments
                            // -129.
                            val mess = activity.mHandler.obtainMessage(2, -129, -129)
                            activity.mHandler.sendMessage(mess)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            // The database is closed in finally, whether or not a step threw.
                            sqdb?.close()
                        }
                    }
                }
                }
            }
        }

    /**
     * Removes the page view that instantiateItem returned.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Builds a HIGH-priority request that must do a full fetch, subscribes on the caller's thread,
     * and closes the data source in finally. It returns whatever onNewResultImpl stored before the
     * call returned; with isShare true that is always null, because that path never sets
     * bitmapFromUri.
     */
    fun getBitmap(imageUri : Uri, isShare : Boolean, isForOpen : Boolean = false): Bitmap? {
        val imagePipeline = Fresco.getImagePipeline()

        bitmapFromUri = null

        val request = ImageRequestBuilder.newBuilderWithSource(imageUri)
            .setRequestPriority(Priority.HIGH)
            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
            .build()

        val dataSource = imagePipeline.fetchDecodedImage(request, context)

        try {
            dataSource.subscribe(object : BaseBitmapDataSubscriber() {
                override fun onNewResultImpl(bitmap: Bitmap?) {
                    if (bitmap == null) {
                        Log.d(TAG, "Bitmap data source returned success, but bitmap null.")
                        return
                    }
                    // There are three outcomes: isShare with isForOpen opens the image in a
                    // viewer, isShare alone shares it, and anything else stores it in
                    // bitmapFromUri.
                    if(isShare) {
                        if (isForOpen) {
                            try {
                                val path: String?
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    val wrapper = ContextWrapper(context)
                                    var file: File = wrapper.getDir("Images", Context.MODE_PRIVATE)
                                    file = File(file, "snap_image" + ".jpg")
                                    try {
                                        val stream: OutputStream = FileOutputStream(file)
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                                        stream.flush()
                                        stream.close()

                                    } catch (e: IOException) // Catch the exception
                                    {
                                        // A failed write is only logged, and the view intent is
                                        // still sent for whatever file exists at that path.
                                        e.printStackTrace()
                                    }
                                    val uri = Utility.getFileProvider(context, file)
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = uri
                                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    // The base activity is marked as having performed an activity
                                    // before control leaves the app.
                                    if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance()
                                            .get() != null
                                    )
                                        (BaseActivity.getBaseInstance().get() as BaseActivity).isActivityPerformed =
                                            true
                                    context.startActivity(intent)
                                } else {
                                    path = MediaStore.Images.Media.insertImage(
                                        context.contentResolver,
                                        bitmap,
                                        "image1.jpg",
                                        "Image Description"
                                    )


                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(
                                        Uri.parse(path),
                                        "image/*"
                                    )
                                    val chooser =
                                        Intent.createChooser(intent, "Open File")
                                    // FLAG_ACTIVITY_NEW_TASK is added because the chooser is
                                    // started from context rather than from an activity.
                                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance()
                                            .get() != null
                                    )
                                        (BaseActivity.getBaseInstance().get() as BaseActivity).isActivityPerformed =
                                            true
                                    context.startActivity(chooser)
                                }

                                } catch (e : Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            // The share path always goes through MediaStore.insertImage, whatever
                            // the OS version.
                            val bgUri = MediaStore.Images.Media.insertImage(
                                context.contentResolver,
                                bitmap,
                                "image1.jpg",
                                "Image Description"
                            )

                            // If the insert returns null or an empty string, no share chooser is
                            // shown.
                            if(!bgUri.isNullOrEmpty()) {
                                val uri = Uri.parse(bgUri)
                                val share = Intent(Intent.ACTION_SEND)
                                share.putExtra(Intent.EXTRA_STREAM, uri)
                                share.setType("image/*")
                                if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null)
                                    (BaseActivity.getBaseInstance().get() as BaseActivity).isActivityPerformed = true
                                context.startActivity(Intent.createChooser(share, context.getString(R.string.str_share)))
                            }
                        }
                    } else {
                        bitmapFromUri = bitmap
                    }
                }

                // Failures are ignored, so bitmapFromUri stays null.
                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {

                }
            }, CallerThreadExecutor.getInstance())
        } finally {
            dataSource?.close()
        }
        return bitmapFromUri
    }
    /**
     * Returns the host activity, whose fragment manager callers can reach from it.
     */
    fun getFragmentManager(): ImagePageViewerActivity {
        return activity
    }

    /**
     * One page per attachment.
     */
    override fun getCount(): Int {
        return feedImageAttachments.size
    }

    /**
     * Folders always count as valid; files count only when their id parses to a positive Int, so
     * "42" gives true, "0" gives false, and a non-numeric id throws NumberFormatException.
     */
    open fun getDocStatus(document: AdvancedDocument): Boolean {
        return if (document.isFolder) {
            true
        } else {
            document.id.toInt() > 0
        }
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, which
     * rebuilds URLs and cache eviction from the current attachments.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Runs in two phases. If the "bottom" sheet is already showing and the file is cached, its
     * items are rebuilt in place. Then, if images can be shown and the file exists, the sheet is
     * refilled, any open dialog is dismissed, and the sheet is shown again.
     */
    fun handleFileAction(id: String) {
        val file = DocsCache.masterDocsList.get(id)
        val myFragment = activity.supportFragmentManager
            .findFragmentByTag("bottom") as DialogFragment?

        bottomSheetMenu.hideProgress()

        if (myFragment != null && myFragment.dialog != null && myFragment.dialog!!.isShowing && file as MFile? != null) {
            val menuItems = ArrayList<MAMenuItem>()
            KUtility.addMenuToBottom(menuItems, file!!, context, false, false, false)
            bottomSheetMenu.menuItems.clear()
            bottomSheetMenu.menuItems.addAll(menuItems)
            bottomSheetMenu.notifyData()
            bottomSheetMenu.hideProgress()
            bottomSheetMenu.setStateExpanded(true)
            bottomSheetMenu.showHideGovernanceIcon()
        }
        // Stops here when images cannot be shown or the id is not in masterDocsList.
        if (!Utility.canShowImage(context) || file == null) {
            return
        }
        val menuItems = ArrayList<MAMenuItem>()
        if (Utility.canShowImage(context)) {
            KUtility.addMenuToBottom(
                menuItems, file, context,
                false, false, false
            )
        }
        // An empty menu means no sheet is shown at all.
        if (menuItems.size == 0) return
        bottomSheetMenu.setMenuItems(menuItems)
        bottomSheetMenu.setListener(menuItemClick)
        bottomSheetMenu.setDocument(file)
        bottomSheetMenu.setIsSavedDoc(false)
        bottomSheetMenu.setStateExpanded(true)
        // Related actions are requested only for a positive numeric id whose name is not "My
        // Drive" in any case. For example, id "15" named "Photos" shows the progress and sends the
        // request, while "my drive" hides the progress instead.
        if (file.id.toLong() > 0 && !file.name.equals("My Drive", ignoreCase = true)) {
            bottomSheetMenu.showProgress()
            RequestUtility.getDocumentRelatedActionsRequest(
                activity, activity, file.id,
                file.isFolder
            )
        } else {
            bottomSheetMenu.hideProgress()
        }
        // The sheet's own dialog is dismissed before show is called again on the same fragment.
        if (bottomSheetMenu.dialog != null) {
            if (bottomSheetMenu.dialog!!.isShowing) {
                bottomSheetMenu.dialog!!.dismiss()
            }
        }
        bottomSheetMenu.show(activity.supportFragmentManager, "bottom")
    }

    /**
     * Dismisses only the delete confirmation dialog, if one was created.
     */
    fun hideProgressDialog() {
        deleteDialog?.dismiss()
    }
    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val attachment = feedImageAttachments[position]
        // Attachments whose docId is missing from masterDocsList are passed to
        // KUtility.attachmentToMFile; attachments without a docId skip this step.
        attachment.docId?.let { docId ->
            val doc = DocsCache.masterDocsList.get(docId)
                if(doc == null) {
                    KUtility.attachmentToMFile(attachment)
                }
        }

        val itemView: View = LayoutInflater.from(context).inflate(R.layout.image_page_view_item, container, false)
        Log.d(TAG, " -- Is Image Downloaded -- " + attachment.downloadFlag)
        val cookie = Utility.getCookie()
        var downloadUrl = attachment.url
        var previewUrl = attachment.previewURL
        // With no URL the page holds only its frame, with no controller or hierarchy set.
        if (downloadUrl != null) {
            if (!fromChat) {
                if (!downloadUrl.startsWith("/data/")
                    && !downloadUrl.contains("/vault/")
                    && cookie != null && !downloadUrl.contains(cookie!!)
                ) {

                    downloadUrl += if (downloadUrl.contains("?")) {
                        '&'.toString() + cookie
                    } else {
                        '?'.toString() + cookie
                    }
                }
                // The preview URL gets the same append without the local-path checks.
                if (cookie != null && previewUrl != null && !previewUrl.contains(cookie)) {
                    previewUrl += if (previewUrl.contains("?")) {
                        '&'.toString() + cookie
                    } else {
                        '?'.toString() + cookie
                    }
                }
                val gif_icon = itemView.findViewById<TextView>(R.id.gif_icon)
                gif_icon.hide()
            } else {
                // Chat images get no cookie and show the attribution label, rendered from HTML.
                val gif_icon = itemView.findViewById<TextView>(R.id.gif_icon)
                gif_icon.show()
                itemView.findViewById<TextView>(R.id.gif_icon).text = (KUtility.fromHtml(context.getString(R.string.str_powered_by_tenor)))
            }
            // Local paths become file URIs and everything else is parsed as is, using the same
            // /data/ and /vault/ test as the cookie step.
            val uri: Uri =
                if (!downloadUrl.startsWith("/data/") && !downloadUrl.contains("/vault/")) {
                    Uri.parse(downloadUrl)
                } else {
                    Uri.fromFile(File(downloadUrl))
                }
            // The share button keeps this page's URI in its tag; ImageLoadListener reads it back
            // when the button is clicked.
            val shareView = activity.toolBar.getViewByTag(R.string.far_fa_share_alt)
            shareView?.show()
            shareView?.tag = uri

            // For a new version, the URI is removed from the memory cache and from both disk
            // caches, keyed by the URI string, so the image is fetched again.
            if(attachment.isNewVersion) {
                Fresco.getImagePipeline().evictFromMemoryCache(uri)
                Fresco.getImagePipelineFactory().getMainFileCache().remove(SimpleCacheKey(uri.toString()))
                Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(SimpleCacheKey(uri.toString()))
            }
            val pagerImageView = itemView.findViewById<ZoomableDraweeView>(R.id.image_view)
            // setAllowTouchInterceptionWhileZoomed(false) is applied to the zoomable view before
            // its controller is set.
            pagerImageView.setAllowTouchInterceptionWhileZoomed(false)

            Log.d(TAG, uri.toString())
            val dc = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(uri)) as PipelineDraweeControllerBuilder

            // With no preview URL, Uri.EMPTY is used as the low-resolution source.
            val lowresUri : Uri = if(previewUrl != null) Uri.parse(previewUrl) else Uri.EMPTY
            // Tap-to-retry, autoplayed animations and keeping the last image after a failure are
            // all turned on; the listener gets this page's share view, image view and preview URL.
            val dcl = dc.setLowResImageRequest(ImageRequest.fromUri(lowresUri)!!)
                .setControllerListener(ImageLoadListener(shareView, pagerImageView, previewUrl))
                .setTapToRetryEnabled(true)
                .setAutoPlayAnimations(true)
                .setRetainImageOnFailure(true)
                .build()

            val gDHRb = GenericDraweeHierarchyBuilder(context.resources)

            val gDH: GenericDraweeHierarchy = gDHRb.build()

            // The image is fitted and centred, with a progress bar shown while it loads.
            gDH.actualImageScaleType = (ScalingUtils.ScaleType.FIT_CENTER)
            gDH.setProgressBarImage(ProgressBarDrawable())

            pagerImageView.controller = dcl
            pagerImageView.hierarchy = gDH

        }
        // The frame is added at full size, and the inflated view is returned as the page key for
        // isViewFromObject.
        container.addView(itemView.findViewById<FrameLayout>(R.id.image_frame), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        return itemView
    }

    /**
     * Reports false for every page.
     */
    fun isDownloadedFile(): Boolean {
        return false
    }

    /**
     * A page matches only the exact view object that instantiateItem returned.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Sets the host's isActivityPerformed flag before another screen starts; it is open so
     * subclasses can replace this step.
     */
    protected open fun makeActivityPerformed() {
        activity.isActivityPerformed = true
    }

    /**
     * Expects a non-empty tempSelection, because next() throws on an empty one. The first entry
     * decides between folder and file and supplies the source parent. If that parent equals
     * moveDocID, ignoring case (for example "12" and "12"), only an error toast is shown.
     */
    fun sendMoveFilesRequest(moveDocID: String?) {
        val doc = DocsCache.tempSelection.entries.iterator().next().value
        Log.d("BaseDocsFragment", "sendMoveFilesRequest: " + TextUtils.join(",", DocsCache.tempSelection.keys))
        if (doc.parentDocID.equals(moveDocID, ignoreCase = true)) {
            MAToast.makeText(activity,R.string.err_move_same_folder,Toast.LENGTH_SHORT)
        } else {
            ProgressDialogHandler.show(activity,activity.getString(R.string.moving_progress),true,false,"1")
            val docIds = ArrayList<String>()
            // Every selected id is sent, though only the first entry chose the request type and
            // the parent.
            for (id in DocsCache.tempSelection.keys) {
                docIds.add(id)
            }
            if (!doc.isFolder) {
                RequestUtility.sendMoveFileRequest(activity, docIds, moveDocID, doc.parentDocID)
            } else {
                RequestUtility.sendMoveFolderRequest(activity,docIds,moveDocID,doc.parentDocID)
            }
        }
    }

    /**
     * Call before pages are instantiated, since instantiateItem reads the flag.
     */
    fun setFromChat(value: Boolean) {
        fromChat = value
    }

    /**
     * Repeats only the refresh phase of handleFileAction, without changing the listener or
     * document; nothing happens unless the "bottom" sheet is showing and the file is cached.
     */
    fun updatedFileAction(id: String) {
        val file = DocsCache.masterDocsList.get(id)
        val myFragment = activity.supportFragmentManager
            .findFragmentByTag("bottom") as DialogFragment?

        bottomSheetMenu.hideProgress()

        if (myFragment != null && myFragment.dialog != null
            && myFragment.dialog!!.isShowing && file != null
        ) {
            val menuItems = ArrayList<MAMenuItem>()
            KUtility.addMenuToBottom(menuItems, file!!, context, false, false, false)
            bottomSheetMenu.menuItems.clear()
            bottomSheetMenu.menuItems.addAll(menuItems)
            bottomSheetMenu.notifyData()
            bottomSheetMenu.hideProgress()
            bottomSheetMenu.setStateExpanded(true)
            bottomSheetMenu.showHideGovernanceIcon()
        }
    }

    /**
     * Sends the delete request for the first key in tempSelection, which the delete action left as
     * its only entry, after showing the processing dialog.
     */
    private fun confirmDelete(isFolder: Boolean, view: View) {
        deleteDialog!!.dismiss()

        ProgressDialogHandler.show(activity, activity.getString(R.string.processing_str), true, false, "1")
        RequestUtility.sendDeleteFolderFileRequest(activity,DocsCache.tempSelection.keys.toTypedArray()[0], isFolder)
    }

    /**
     * Only closes the dialog; tempSelection keeps the document.
     */
    fun cancelDelete(view: View) {
        deleteDialog!!.dismiss()
    }

    /**
     * One listener per page, holding that page's share view, image view and preview URL.
     */
    private inner class ImageLoadListener<ImageInfo>(private val shareView : View?, private val imageView : ZoomableDraweeView?, private val lowResUrl : String?) : BaseControllerListener<ImageInfo>() {

        /**
         * Once the full image is set, non-chat pages show the share button. Clicking it parses the
         * stored URI and calls getBitmap in share mode, which opens the share chooser.
         */
        override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
            if(!fromChat && shareView != null) {
                shareView.show()
                shareView.setOnClickListener {
                    val imageUri = Uri.parse(shareView.tag.toString())
                    getBitmap(imageUri, true)
                }
            }
        }

        /**
         * On failure, a bitmap is fetched from the preview URL and, if one comes back, it is set
         * as the retry image drawn in the failed state. Any exception while setting it is ignored.
         */
        override fun onFailure(id: String, throwable: Throwable) {
            if(lowResUrl != null) {
                val imageUri = Uri.parse(lowResUrl)
                val bitmap = getBitmap(imageUri,false)
                if (bitmap != null && imageView != null) {
                    try {
                        val drawable = BitmapDrawable(context.resources, bitmap)
                        (imageView.hierarchy as GenericDraweeHierarchy).setRetryImage(drawable, ScalingUtils.ScaleType.FIT_CENTER)
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

}
