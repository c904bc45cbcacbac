/*
 * Base fragment for document list screens. It shows the folders and files that DocsCache holds for
 * the folder named by docID, and subclasses supply sendRequest, setListData and
 * updateEmptyViewText to load them. Row taps reach handleItemClick through onClick; it either
 * enters a folder in place, refilling docsList and rebuilding the adapter through buildListView,
 * or opens, streams or queues a download for a file. Long presses and the more button go through
 * recyclerViewLongListener, which stores itemPosition and shows a shared bottom sheet whose
 * choices menuItemClick dispatches; getDocFromUIList reads the same itemPosition back. Uploads
 * start from the option launchers and return through onActivityResult, which adds temporary
 * negative-id files to the cache and queues them.
 */
package com.ms.engage.ui.docs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.MFile
import com.ms.engage.Cache.MFolder
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IFileDownloadListener
import com.ms.engage.callback.IFileUploadListener
import com.ms.engage.callback.InlineDownloadFile
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.DownloadTransaction
import com.ms.engage.model.MAMenuItem
import com.ms.engage.model.Transaction
import com.ms.engage.storage.AdvancedDocumentsTable
import com.ms.engage.storage.DBManager
import com.ms.engage.storage.SavedDocsTables
import com.ms.engage.ui.AccessHistoryScreen
import com.ms.engage.ui.AudioRecordingForAttachment
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.BaseWebView
import com.ms.engage.ui.CreateFileOrFolder
import com.ms.engage.ui.CustomGalleryActivity
import com.ms.engage.ui.DocMetadataView
import com.ms.engage.ui.DocsBaseActivity
import com.ms.engage.ui.DocsListActivity
import com.ms.engage.ui.DocumentCommentListView
import com.ms.engage.ui.DocumentShareScreen
import com.ms.engage.ui.FileChooserView
import com.ms.engage.ui.ImagePageViewerActivity
import com.ms.engage.ui.LikeMembersListView
import com.ms.engage.ui.MAWebView
import com.ms.engage.ui.NewAdvancedDocsRecyclerAdapter
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.ui.SearchDocsFragment
import com.ms.engage.ui.ShareDocumentLink
import com.ms.engage.ui.ToDoDetailsActivity
import com.ms.engage.upload.MAUploadModel
import com.ms.engage.upload.MAUploadModelQManager
import com.ms.engage.utils.Constants
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAPDFActivity
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.exoplyer2.StreamingView
import com.ms.engage.widget.menudrawer.MenuDrawer
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.collection.MModelVector
import ms.imfusion.comm.MTransaction
import ms.imfusion.model.MModel
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Vector

/**
 * Subclasses must implement sendRequest, setListData and updateEmptyViewText. The host activity
 * must be a DocsListView, because onCreate, onCreateView and onResume cast to it.
 */
abstract class BaseDocsFragment : Fragment(), OnLoadMoreListener,
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, IFileUploadListener {

    /**
     * Weak reference to this fragment, set in onCreateView; being lateinit, reading it before the
     * view is created throws.
     */
    lateinit var instance: WeakReference<BaseDocsFragment>
    /**
     * Host activity, reassigned on create, view creation and resume. isOnLandingPage checks
     * isInitialized before using it.
     */
    lateinit var parentActivity : DocsListView
    /**
     * Cleared by onRefresh. While true, a rebuild in buildListView keeps the load-more footer
     * hidden even when docsList holds DOCS_LIMIT or more items.
     */
    var isGotEmpty = false
    /**
     * Blocks onLoadMore from sending a second page request. It is set when a page is requested and
     * cleared in handleUIForSearch.
     */
    var isReqSend = false
    var docAdapter : NewAdvancedDocsRecyclerAdapter?= null
    /**
     * When true the list shows saved documents: taps queue a download instead of opening, the
     * footer stays off on folder change, and no related-actions request is sent for the sheet.
     */
    var isSavedDocsList = false
    /**
     * Id of the folder being shown. It may be a numeric server id or one of the string keys that
     * canUploadToCurrentFolder, updateHeader and getUploadFolderId test for, such as RECENT,
     * PINNED or 0.
     */
    var docID = ""
    /**
     * Root folder of this list. docID equal to it means the landing page, which handleBack,
     * onLoadMore and isOnLandingPage check.
     */
    var baseDocID = ""
    /**
     * One sheet instance is reused for every long press, so its items, document and listener are
     * overwritten each time it opens.
     */
    private var bottomSheetMenu = BottomSheetMenu()
    var deleteDialog : AppCompatDialog? = null
    private var uploadOptionsDialog: Dialog? = null
    /**
     * Backing list handed to the adapter; setDocsForList refills it with folders first, then
     * files.
     */
    var docsList = Vector<AdvancedDocument>()
    /**
     * Position of the last row tapped outside the saved list; cacheSearchResult passes it to the
     * host as listItemPos.
     */
    private var listItemPos = 0
    private var isCreatingFolder = false
    /**
     * Passed to CreateFileOrFolder. handleCreateAFolder sets it to true, and while it is true a
     * 103 or 107 result turns share flow back on.
     */
    private var isFromUpload = true
    /**
     * Row whose action sheet is open; -1 means none, and getDocFromUIList then returns null.
     */
    private var itemPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException when the fragment is hosted by any other activity type.
        parentActivity = activity as DocsListView
    }


    /**
     * Sets the host's isActivityPerformed flag; the menu actions call it just before starting
     * another activity.
     */
    protected open fun makeActivityPerformed() {
        parentActivity.isActivityPerformed =true
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with a null parent, so no layout params come from the container; the fragment
        // manager attaches the returned view.
        instance = WeakReference(this)
        parentActivity = activity as DocsListView
        return inflater.inflate(R.layout.docs_list, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the view exists, so requireView returns it here. This wires refresh, the
        // empty view and the large progress indicator that stays visible until the first load
        // finishes.
        val swipeRefreshLayout = requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, context)
        UiUtility.setRecyclerDecoration(requireView().findViewById<View>(R.id.teamList) as EmptyRecyclerView, R.id.emptyView, activity, null)
        (requireView().findViewById<View>(R.id.teamList) as EmptyRecyclerView).setEmptyView(requireView().findViewById<View>(R.id.emptyView) as TextView)
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).setOnRefreshListener(this)

        (requireView().findViewById<View>(R.id.progressLarge) as LinearLayout).visibility = View.VISIBLE

        // Tints the progress spinner with the theme colour.
        MAThemeUtil.setProgressBarColor(requireView().findViewById<View>(R.id.progress) as ProgressBar)

        (requireView().findViewById<View>(R.id.emptyView) as TextView).text = String.format(getString(R.string.str_format_no_available),
            getString(R.string.str_files)
        )
        // A default empty text is set first and the subclass may then replace it; false means this
        // call does not come from a server response.
        updateEmptyViewText(false)
        (requireView().findViewById<View>(R.id.search_box_layout_todo)).hide()

    }
    /**
     * Hook that subclasses may override; the base version does nothing.
     */
    open fun setEmptyViewText() {}
    /**
     * isFromResponse is true when handleUIForSearch calls it after a response and false during
     * setup.
     */
    abstract fun updateEmptyViewText(isFromResponse :Boolean = false)

    /**
     * Creates the adapter on the first call and reuses it afterwards, so the RecyclerView keeps
     * one adapter instance; later calls swap in docsList and refresh every row. The footer shows
     * when docsList has at least DOCS_LIMIT items: 50 items shows it, 49 hides it.
     */
    fun buildListView(){

        // The updated time is shown on the saved list or whenever docID is non-empty.
        val showUpdatedTime = isSavedDocsList || docID.isNotEmpty()
        if (docAdapter == null) {
            docAdapter = NewAdvancedDocsRecyclerAdapter(parentActivity, parentActivity, docsList,
                    showUpdatedTime, parentActivity.mHandler, this,
                requireView().findViewById<View>(R.id.teamList) as EmptyRecyclerView
            )
            docAdapter!!.clickListener = this
            // The first build does not check isGotEmpty. Search fragments turn the footer back off
            // right after.
            docAdapter!!.setFooter(docsList.size >= DOCS_LIMIT)
            docAdapter!!.setIsSavedDocsList(isSavedDocsList)
            if(this is SearchDocsFragment) {
                docAdapter!!.setFooter(false)
            }
            requireView().findViewById<View>(R.id.teamList).let { it as EmptyRecyclerView }.adapter = docAdapter
        } else {
            docAdapter!!.setData(docsList)
            // On a rebuild, an empty previous page recorded in isGotEmpty also hides the footer.
            docAdapter!!.setFooter(docsList.size >= DOCS_LIMIT && !isGotEmpty)
            docAdapter!!.setIsSavedDocsList(isSavedDocsList)
            docAdapter!!.setShowUpdatedTime(showUpdatedTime)
            docAdapter!!.notifyDataSetChanged()
        }
        if(docAdapter!=null) {
            // Tells the adapter which folder it is showing, whichever branch ran above.
            docAdapter!!.setCurrentDocID(docID)
        }
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isEnabled = true
    }

    /**
     * Folders and documents with a positive numeric id get the full menu. A negative id marks a
     * pending local upload, as created by createMFileFromGalleryItem, and recyclerViewLongListener
     * offers retry or remove for it. An id of 0 returns false and fits neither menu.
     */
    open fun getDocStatus(document: AdvancedDocument): Boolean {
        if(document.isFolder)
            return true
        else if(document.id.toInt()>0)
            return true
        return false
    }

    /**
     * Opens the action sheet for the row at position and always returns false. It stores
     * itemPosition first because getDocFromUIList and menuItemClick read it. It then highlights
     * the row, builds the menu items and shows the sheet under the bottom tag.
     */
    open fun recyclerViewLongListener(position: Int): Boolean {
        itemPosition = position
        // Closes any sheet left from an earlier long press before a new one is built.
        if (parentActivity.supportFragmentManager.findFragmentByTag("bottom") != null) {
            val prev = parentActivity.supportFragmentManager.findFragmentByTag("bottom") as DialogFragment
            prev.let {
                if (it.dialog != null && it.dialog!!.isShowing)
                    it.dismiss()
            }
        }
        bottomSheetMenu.hideProgress()
        val doc = getDocFromUIList()
        // Nothing is shown when Utility.canShowImage is false or the position has no document.
        if (Utility.canShowImage(context) && doc!=null) {
            docAdapter!!.setSelectedPostion(position)
            docAdapter!!.notifyItemChanged(position)

            val tempMenuItems = arrayListOf<MAMenuItem>()
            if (Utility.canShowImage(context)) {
                // For example, a file with id 1234 gets the items from KUtility.addMenuToBottom,
                // while a pending upload with id -5 gets only Retry and Remove.
                if(getDocStatus(doc)) {
                    KUtility.addMenuToBottom(tempMenuItems, doc, requireContext(), isSavedDocsList,true, this is AllDocsFragment)
                }else if(doc.id.toInt()<0){
                    tempMenuItems.clear()
                    val item = MAMenuItem()
                    item.setTittle(getString(R.string.str_retry)).setCode(RETRY)
                    tempMenuItems.add(item)

                    val removeItem = MAMenuItem()
                    removeItem.setTittle(getString(R.string.str_remove)).setCode(REMOVE_UPLOAD)
                    tempMenuItems.add(removeItem)
                }
            }
            // An empty menu, such as for id 0, skips showing the sheet, and the row stays
            // highlighted.
            if(tempMenuItems.size!=0) {
                bottomSheetMenu.setMenuItems(tempMenuItems)
                bottomSheetMenu.setListener(menuItemClick)
                bottomSheetMenu.setDocument(doc)
                bottomSheetMenu.setIsSavedDoc(isSavedDocsList)
                bottomSheetMenu.setStateExpanded(true)

                // Extra server actions are requested only for server documents outside search and
                // the saved list, and never for the My Drive root. The sheet shows a spinner until
                // handleFileAction fills in the items. toLongOrNull makes a non-numeric id count
                // as 0, so no request is sent for it.
                if(this !is SearchDocsFragment && (doc.id.toLongOrNull() ?: 0L) > 0L && !(doc.name.equals("My Drive", ignoreCase = true)) && !isSavedDocsList) {
                    bottomSheetMenu.showProgress()
                    RequestUtility.getDocumentRelatedActionsRequest(parentActivity, parentActivity, doc.id, doc.isFolder)
                }else{
                    bottomSheetMenu.hideProgress()
                }

                if (bottomSheetMenu.dialog != null && bottomSheetMenu.dialog!!.isShowing)
                    bottomSheetMenu.dialog!!.dismiss()

                bottomSheetMenu.show(parentActivity.supportFragmentManager, "bottom")
                // Clearing the selection on dismiss removes the row highlight set above.
                bottomSheetMenu.setDismissListener { di: DialogInterface? ->
                    if (docAdapter != null) {
                        docAdapter!!.setSelectedPostion(-1)
                        docAdapter!!.notifyDataSetChanged()
                    }

                }
            }
        }
        return false
    }

    /**
     * Handles a bottom-sheet choice, whose code is read from the clicked view's tag. It acts on
     * getDocFromUIList, so itemPosition must still point at the row the sheet was opened for; with
     * no document it returns at once.
     */
    var menuItemClick: View.OnClickListener = View.OnClickListener { view ->
        bottomSheetMenu.dismiss()
        val doc = getDocFromUIList()
        if (doc==null)
            return@OnClickListener
        when (view.tag as Int) {
            REMOVE -> {
                // Removes the locally saved copy of the document
                val docId = docsList[itemPosition].id
                // Looks in the master cache first, then in the search results; file is null when
                // the document is in neither.
                val file = DocsCache.masterDocsList[docId] as MFile? ?: DocsCache.searchDocsList.getElement(docId) as MFile?
                synchronized(Cache.lock) {
                    var sqlDB: SQLiteDatabase? = null
                    try {
                        // Cache.lock is held for the whole removal, so the table delete and the
                        // cache updates run together against other code locking the same object.
                        sqlDB = DBManager(context).readableDatabase
                        SavedDocsTables.deleteDownloadedDocument(sqlDB, docId)
                        if (file != null) {
                            val downloadedFile = DocsCache.downloadDocuments.getElement(docId) as MFile
                            // When the saved copy has the same version as the cached file, the
                            // cached file's downloaded path is deleted; otherwise the saved copy's
                            // own path is. For example, cached version 3 with saved version 2
                            // deletes the version-2 file.
                            if (downloadedFile.versionNumber == file.versionNumber) {
                                if (file.localStorageDownloadedPath != null) {
                                    val localFile = File(file.localStorageDownloadedPath)
                                    if (localFile.exists()) {
                                        localFile.delete()
                                    }
                                }
                            } else if (downloadedFile.localStorageDownloadedPath != null) {
                                val localFile = File(downloadedFile.localStorageDownloadedPath)
                                if (localFile.exists()) {
                                    localFile.delete()
                                }
                            }
                            // Clears the download markers on the cached file, so the list no
                            // longer treats it as saved.
                            DocsCache.downloadDocuments.removeElement(file)
                            file.localStorageViewPath = null
                            file.localStorageDownloadedPath = null
                            file.isDownloaded = false
                        } else {
                            // Without a cached file, the saved entry itself must exist in
                            // downloadDocuments, since it is read with !!.
                            val element = DocsCache.downloadDocuments.getElement(docId)
                            if (element!!.localStorageDownloadedPath != null) {
                                val localFile = File(element.localStorageDownloadedPath)
                                if (localFile.exists()) {
                                    localFile.delete()
                                }
                            }
                            DocsCache.downloadDocuments.removeElement(element)
                        }
                        // Sent only when nothing above threw, so the host is not notified of a
                        // removal that failed.
                        val message = parentActivity.mHandler.obtainMessage(2, -129, -129)
                        parentActivity.mHandler.sendMessage(message)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        sqlDB?.close()
                    }
                }
            }
            LIKE -> RequestUtility.sendLikeFileRequest((doc as MFile), parentActivity)
            VIEW_LIKE -> {
                val file = doc as MFile
                // Clears the shared like lists so the members screen starts empty for this
                // document.
                Cache.likeList.clear()
                Cache.allLikeList.clear()
                val sendIntent = Intent(parentActivity, LikeMembersListView::class.java)
                sendIntent.putExtra("docId", file.id)
                makeActivityPerformed()
                startActivity(sendIntent)
            }
            VIEW_FILE_ACTIVITY -> {
                val docFeed = doc as MFile
                val intent = Intent(parentActivity, DocumentCommentListView::class.java)
                intent.putExtra("docId", docFeed.id)
                makeActivityPerformed()
                startActivity(intent)
            }
            DELETE -> {
                DocsCache.tempSelection.clear()
                // Only this document goes into tempSelection, and the confirm button sends its
                // first key, so the request deletes exactly one item.
                DocsCache.tempSelection[doc.id] = doc
                val isFolder = doc.isFolder
                // For folders the folder confirmation text is appended; for files the lowercased
                // file word is followed by a question mark.
                deleteDialog =
                    UiUtility.getDialogBox(parentActivity, null,
                        getString(R.string.str_delete),
                        (getString(R.string.delete_alert_are_you_sure_you)
                                + " "
                                + if (isFolder) getString(R.string.delete_folder_confirm_txt) else getString(
                            R.string.file
                        ).lowercase(Locale.getDefault()) + "?"))
                deleteDialog!!.findViewById<View>(R.id.signout_yes_btn_id)!!
                    .setOnClickListener {
                        deleteDialog!!.dismiss()
                        // Shows a blocking progress dialog under DIALOG_CHOICE_PROCESSING while
                        // the delete request runs.
                        ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str),
                            true, false, DIALOG_CHOICE_PROCESSING)
                        RequestUtility.sendDeleteFolderFileRequest(parentActivity, DocsCache.tempSelection.keys.toTypedArray()[0], isFolder)
                    }
                deleteDialog!!.findViewById<View>(R.id.signout_no_btn_id)!!
                    .setOnClickListener(ClickDispatchListener(this, 0))
                deleteDialog!!.show()
            }
            MOVE -> {
                DocsCache.tempSelection.clear()
                // The item stays in tempSelection until the picker returns; the resultCode 555
                // branch for request 100 reads it back to send the move.
                DocsCache.tempSelection[doc.id] = doc
                val moveIntent = Intent(context, DocsListActivity::class.java)
                moveIntent.putExtra("isShareFlow", true)
                moveIntent.putExtra("isMove", true)
                // The folder picker starts at the root id 0.
                moveIntent.putExtra("intentDocId", "0")
                makeActivityPerformed()
                startActivityForResult(moveIntent, 100)
            }
            // The rename dialog uses the same processing dialog id as delete and move.
            RENAME -> UiUtility.handleRenameDocument(parentActivity, DIALOG_CHOICE_PROCESSING, doc.id, parentActivity, doc.name)
            ACCESS_HISTORY -> {
                val intent = Intent(context, AccessHistoryScreen::class.java)
                makeActivityPerformed()
                intent.putExtra("fromDoc", true)
                intent.putExtra("id", doc.id)
                startActivity(intent)
            }
            RETRY -> {
                retryUpload(doc as MFile)
            }
            REMOVE_UPLOAD -> {
                removeUpload(doc as MFile)
            }
            PIN_UNPIN_DOC -> {
                RequestUtility.sendPinDocumentRequest(parentActivity,doc,parentActivity,docID)
            }
            // Reuses the app rating layout as an upload chooser: the rating part is hidden and the
            // four upload options are shown.
            UPLOAD_NEW_VERSION_DOC ->{
                val doc  = doc as MFile
                val rateDialog = Dialog(requireContext(), R.style.customMaterialDialogNoTiitle)

                uploadOptionsDialog=rateDialog
                rateDialog.setContentView(R.layout.app_rating_layout)
                uploadOptionsDialog!!.findViewById<View>(R.id.layout_rate).visibility = View.GONE
                uploadOptionsDialog!!.findViewById<View>(R.id.take_photo_video_layout).visibility =
                        View.VISIBLE
                uploadOptionsDialog!!.findViewById<View>(R.id.choose_file_chooser).visibility =
                        View.VISIBLE
                uploadOptionsDialog!!.findViewById<View>(R.id.record_audio_layout).visibility =
                        View.VISIBLE

                uploadOptionsDialog!!.findViewById<View>(R.id.take_photo_layout)
                    .setOnClickListener(this)
                uploadOptionsDialog!!.findViewById<View>(R.id.choose_file_layout)
                    .setOnClickListener(this)
                uploadOptionsDialog!!.findViewById<View>(R.id.choose_file_chooser)
                    .setOnClickListener(this)
                uploadOptionsDialog!!.findViewById<View>(R.id.record_audio_layout)
                    .setOnClickListener(this)

                // Each option's tag holds the document id, which onClick passes to the matching
                // handler; a non-null tag switches those handlers to new-version mode.
                uploadOptionsDialog!!.findViewById<View>(R.id.take_photo_layout).tag=doc.id
                uploadOptionsDialog!!.findViewById<View>(R.id.choose_file_layout).tag=doc.id
                uploadOptionsDialog!!.findViewById<View>(R.id.choose_file_chooser).tag=doc.id
                uploadOptionsDialog!!.findViewById<View>(R.id.record_audio_layout).tag=doc.id

                uploadOptionsDialog!!.setCanceledOnTouchOutside(true)
                // Replaces any earlier dismiss listener with one that does nothing.
                uploadOptionsDialog!!.setOnDismissListener { }
                uploadOptionsDialog!!.show()
            }
            METADATA->{
                val sendIntent = Intent(context, DocMetadataView::class.java)
                sendIntent.putExtra("docId", doc.id)
                makeActivityPerformed()
                startActivity(sendIntent)
            }
            SHARE -> {
                val shareIntent = Intent(context, DocumentShareScreen::class.java)
                makeActivityPerformed()
                shareIntent.putExtra("fromDoc", true)
                shareIntent.putExtra("id", doc.id)
                startActivity(shareIntent)
            }
            COPY_LINK -> {
                var linkDoc = getDocFromUIList()
                if (linkDoc == null && isSavedDocsList) {
                    // Falls back to the downloaded documents cache for the saved list. linkDoc
                    // must be found, since its id is read with !!.
                    linkDoc = DocsCache.downloadDocuments.getElement((docsList[itemPosition] as MModel).id) as AdvancedDocument
                }
                val linkIntent = Intent(context, ShareDocumentLink::class.java)
                linkIntent.putExtra("docId", linkDoc!!.id)
                linkIntent.putExtra("docLink", linkDoc.mLink)
                makeActivityPerformed()
                startActivity(linkIntent)
            }
            // Queues a save-only download. It needs storage permission, a network and mounted
            // external storage; without permission it only asks for it, and the user must choose
            // the action again.
            DOWNLOAD_FILE -> {
                if (PermissionUtil.checkStoragePermission(parentActivity)) {
                    val dwnldDoc = getDocFromUIList()
                    if (dwnldDoc == null || !Utility.isNetworkAvailable(context)) {
                        MAToast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG)
                        return@OnClickListener
                    }
                    if (Environment.getExternalStorageState().equals("mounted", ignoreCase = true)) {
                        // The adapter's download listener is created on first need and then reused
                        // for every later download.
                        if (docAdapter!!.fileDownloadListener == null) {
                            docAdapter!!.setFileDownloadListener()
                        }
                        val mFile = dwnldDoc as MFile
                        // isSavedOnly true matches the last flag passed to
                        // createDownloadTransaction below.
                        mFile.isSavedOnly = true
                        val downloadTransaction: DownloadTransaction = createDownloadTransaction(mFile, false, false, true, docAdapter!!.fileDownloadListener)
                        TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, dwnldDoc)
                    } else {
                        MAToast.makeText(context, getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG)
                    }
                } else { // Permission not granted
                    PermissionUtil.askStorageStatePermission(parentActivity)
                }
            }
        }
    }

    /**
     * The subclass loads the contents of the current docID; onRefresh and folder navigation call
     * it.
     */
    abstract fun sendRequest()

    /**
     * Puts a search response into DocsCache.searchDocsList and notifies the host. A response whose
     * searchString differs from the current filter text, trimmed and ignoring case, is dropped, so
     * a late reply to an older query cannot overwrite newer results: after typing report and then
     * reports, the reply for report is ignored.
     */
    fun cacheSearchResult(transaction: MTransaction, serverData : HashMap<String,Any>, requestType: Int) {
        val searchText = (transaction.extraInfo as HashMap<*, *>)["searchString"] as String?
        if (searchText != null && searchText.equals((requireView().findViewById<View>(R.id.filter_edit_text) as EditText).text.toString().trim { it <= ' ' }, ignoreCase = true)) {
            val searchDocID = (transaction.extraInfo as HashMap<*, *>)["searchDocID"] as String?
            if (searchDocID != null) {
                val advancedDocument = DocsCache.masterDocsList.get(searchDocID)
                // 379 is the type onLoadMore sends for later pages, so those replies add to the
                // existing results; any other type starts a new result list.
                if(transaction.requestType != 379)
                    DocsCache.searchDocsList.clear()

                if (advancedDocument != null) {
                    // Results are added only when the searched folder is still in the master
                    // cache, and it is cast to MFolder.
                    DocsCache.getInstance().handleAddFilesAndFolderstoSearchList(advancedDocument as MFolder, serverData, DocsBaseActivity.isShareFlow)
                }
            }
            val vector = DocsCache.searchDocsList
            // Folders are moved ahead of files in the shared result list before the host is told.
            sortFolders(vector)
            val searchResult = HashMap<String, Any>()
            // The host receives the row position, an empty page string and, when present, how many
            // files the server returned; handleUIForSearch uses that count to decide on the
            // footer.
            searchResult["listItemPos"] = listItemPos
            searchResult["searchPageStr"] = ""
            if(serverData["data"]!=null && (serverData["data"] as HashMap<*,*>)["files"]!=null) {
               searchResult["serverListSize"] = ((serverData["data"] as HashMap<*,*>)["files"] as List<*>).size
            }
            // Posted with arg2 set to 3 and the original request type as arg1.
            val msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, searchResult)
            parentActivity.mHandler.sendMessage(msg)
        }
    }

    /**
     * Reorders the vector in place, putting folders ahead of files and keeping each group's order.
     * Example: [a.txt, Docs, b.pdf, Music] becomes [Docs, Music, a.txt, b.pdf].
     */
    fun sortFolders(vector: MModelVector<AdvancedDocument>) {
        val sortList = Vector<AdvancedDocument>()
        val folderList = Vector<AdvancedDocument>()
        for (child in vector) {
            if (child.isFolder) folderList.add(child) else sortList.add(child)
        }
        vector.clear()
        vector.addAll(folderList)
        vector.addAll(sortList)
    }

    /**
     * Virtual roots and the root id 0 always allow upload. For a real folder found in the master
     * or search cache, a folder with no role allows it, and otherwise
     * Utility.canDownloadFolderFile decides. A docID in neither cache, or one that is a file, also
     * returns true.
     */
    private fun canUploadToCurrentFolder(): Boolean {
        if(docID.equals("PROJECT", ignoreCase = true) || docID.equals("GROUP", ignoreCase = true)
                || docID.equals("REPORTS_FOLDER_NAME", ignoreCase = true)
                || docID.equals("0", ignoreCase = true)
                || docID.equals("DEPARTMENT", ignoreCase = true)
                || docID.equals("OPPORTUNITY", ignoreCase = true)
                || docID.equals("0", ignoreCase = true)
        ){
            return true
        }else {
            var document = DocsCache.masterDocsList.get(docID)
            if (document == null && DocsCache.searchDocsList.getElement(docID) != null) {
                document = DocsCache.searchDocsList.getElement(docID) as AdvancedDocument
            }
            return if (document != null && document.isFolder) {
                val mFolder = document as MFolder
                val canDownload = Utility.canDownloadFolderFile(mFolder.docRole)
                if (mFolder.docRole.isNullOrEmpty()) true else canDownload
            } else {
                true
            }
        }
    }

    /**
     * Builds the download request for every download path here. The flags are ordered
     * showSaveAsDialog, isForView, a fixed false and isSavedOnly, and both extra slots are null.
     * The menu download passes false, false, true; a tap that opens a file passes true, false,
     * false.
     */
    private fun createDownloadTransaction(mFile: MFile, showSaveAsDialog: Boolean, isForView: Boolean, isSavedOnly: Boolean, fileDownloadListener: IFileDownloadListener?): DownloadTransaction {
        val extraInfo = arrayOf<String?>(null, null)
        val flags = booleanArrayOf(showSaveAsDialog, isForView, false, isSavedOnly)
        return DownloadTransaction(284, extraInfo, fileDownloadListener, mFile, flags)
    }

    /**
     * Main tap handler. On the saved list it queues a download of the tapped file; elsewhere it
     * opens a file, enters a folder, or with id -1 starts a document search. When
     * Utility.canShowImage is false it only shows an alert.
     */
    open fun handleItemClick(position: Int, id: Int) {
        Utility.hideKeyboard(parentActivity)
        if (Utility.canShowImage(context)) {
            if (isSavedDocsList) {
                if (docAdapter!!.taskList != null) {
                    for (a in 0 until docAdapter!!.taskList.size) {
                        if ((docAdapter!!.taskList[a] as InlineDownloadFile).document.isDownloaded) {
                            break
                        }
                    }
                }
                // Any exception on the saved-list path is logged and the tap is dropped.
                try{
                if(id!=-1) {
                    if (Environment.getExternalStorageState().equals("mounted", ignoreCase = true)) {
                        if (PermissionUtil.checkStoragePermission(context)) {
                            if (!Utility.isNetworkAvailable(getContext())) {
                                MAToast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG)
                                return
                            }
                            // getItemAt must return an MFile here; the cast throws for a folder,
                            // and the catch below logs that.
                            val dwnldDoc = (docAdapter!!.getItemAt(position)) as AdvancedDocument

                            val mFile = dwnldDoc as MFile
                            mFile.isSavedOnly = false
                            if (docAdapter!!.fileDownloadListener == null) {
                                docAdapter!!.setFileDownloadListener()
                            }
                            // Returns without queueing when the file's download status is 1 or 0.
                            if (mFile.fileDownloadStatus == 1) {
                                return
                            } else if (mFile.fileDownloadStatus == 0) {
                                return
                            }
                            val downloadTransaction: DownloadTransaction = createDownloadTransaction(mFile, true, false, false, docAdapter!!.fileDownloadListener)
                            TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, dwnldDoc)
                        }else
                            PermissionUtil.askStorageStatePermission(parentActivity)
                    } else {
                        MAToast.makeText(requireContext(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG)
                    }
                }
            }catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                listItemPos = position
                if(id!=-1) {
                    val document = docAdapter!!.getItemAt(position)
                    if (!document.isFolder){
                        // A file whose upload status in the master cache is 3 opens the action
                        // sheet instead of the file.
                        if(docAdapter!!.getUploadStatusFromMaster(document as MFile) == 3){
                            itemPosition = position;
                            recyclerViewLongListener(position)
                            return
                        }
                        // When Utility.isBoxStorageEnabled is true, the file opens in an in-app
                        // web view on the server's viewer page, built from Engage.domain and
                        // Engage.url. The document must be in the master or search cache, or the
                        // cast throws.
                        if(Utility.isBoxStorageEnabled(context)) {
                            var actualDocument = DocsCache.masterDocsList.get(document.id)
                            if(actualDocument == null)
                                actualDocument = DocsCache.searchDocsList.getElement(document.id) as AdvancedDocument
                            val doc = actualDocument as MFile
                            val docsListViewIntent = Intent(context, MAWebView::class.java)
                            docsListViewIntent.putExtra("url","https://${Engage.domain}.${Engage.url}/mobile/files/box_viewer?file_id=${doc.id}")
                            docsListViewIntent.putExtra("title",doc.name)
                            makeActivityPerformed()
                            docsListViewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            parentActivity.startActivity(docsListViewIntent)
                        }else if(resources.getBoolean(R.bool.isYard4App) && !isSavedDocsList){
                            RequestUtility.getDocumentRelatedActionsRequest(parentActivity, parentActivity,document)
                        } else {
                            openDocument(document)
                        }
                    } else {
                        // Stops any pull-to-refresh spinner before switching folders.
                        if ((requireView().findViewById<View>(R.id.swipeRefreshLayout)) is SwipeRefreshLayout) {
                            val swipeRefreshLayout = requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout
                            swipeRefreshLayout.isRefreshing = false
                        }
                        // docID changes before updateHeader, so the header checks see the folder
                        // being entered.
                        docID = document.id
                        // Lookup order is master cache, then search results, then the row's own
                        // object. updateHeader runs before the fallbacks, so it gets null for a
                        // folder that is only in search results.
                        var advancedDoc = DocsCache.masterDocsList.get(document.id)
                        updateHeader(advancedDoc as MFolder?)
                        if (advancedDoc == null) {
                            advancedDoc = DocsCache.searchDocsList.getElement(docID)
                        }
                        if (advancedDoc == null)
                            advancedDoc = document
                        val doc = advancedDoc as MFolder
                        setDocsForList(doc.folders, doc.files)

                        // The saved list never shows the footer, and other lists show it only once
                        // the folder already holds DOCS_LIMIT items.
                        if(isSavedDocsList || !(docsList.size >= DOCS_LIMIT)) {
                            docAdapter!!.setFooter(false)
                        } else {
                            docAdapter!!.setFooter(true)
                        }
                        // The first argument tells the host whether this folder is the list's
                        // root.
                        parentActivity.updateUI(docID == baseDocID, doc)


                        //changing sort if sort is not matching
                        var shouldSendSortFilterReq = true
                        // The folder's stored sort is compared with the global choice:
                        // currentSortPos 0 pairs with non-file-name sorting and 1 with file-name
                        // sorting, and currentSortOrder 0 pairs with ascending and 1 with
                        // descending. For example, a folder sorted by name ascending, with
                        // currentSortPos 1 and order 0, matches, so no forced reload is needed.
                        if (!doc.isFileNameSorting && DocsCache.currentSortPos == 0) {
                            if (doc.isAscSorting && DocsCache.currentSortOrder == 0 || !doc.isAscSorting && DocsCache.currentSortOrder == 1)
                                shouldSendSortFilterReq = false
                        } else if (doc.isFileNameSorting && DocsCache.currentSortPos == 1) {
                            if (doc.isAscSorting && DocsCache.currentSortOrder == 0 || !doc.isAscSorting && DocsCache.currentSortOrder == 1)
                                shouldSendSortFilterReq = false
                        }

                        if (shouldSendSortFilterReq) {
                            // A mismatch marks the folder as not loaded (-1), so it is fetched
                            // again in the current order.
                            doc.requestStatus = -1
                           // With more than one upload folder, the whole list is refreshed through
                           // onRefresh with the header loader showing; otherwise the -1 set just
                           // above makes the branch below send the request.
                           if(doc.uploadFolders.size>1){
                                val actualDoc = DocsCache.masterDocsList.get(docID)
                                if(actualDoc!=null && actualDoc.isFolder){

                                    // When embedded in a ProjectDetailsView, that parent's header
                                    // bar is used instead of the host's own.
                                    val headerBar = if (parentActivity.parent == null) {
                                        parentActivity.headerBar
                                    }else{
                                        (parentActivity.parent as ProjectDetailsView).headerBar
                                    }
                                    headerBar.showProgressLoaderInUI()

                                    onRefresh()
                                }
                            }else{
                                if(doc.requestStatus == -1) {
                                    (requireView().findViewById<View>(R.id.progressLarge) as LinearLayout).visibility = View.VISIBLE
                                    sendRequest()
                                }
                                else{
                                    buildListView()
                                }
                            }
                        } else {
                            // When the sort already matches, only a folder not yet loaded (-1)
                            // triggers a request; otherwise the cached contents are shown at once.
                            if (doc.requestStatus == -1) {
                                (requireView().findViewById<View>(R.id.progressLarge) as LinearLayout).visibility = View.VISIBLE
                                sendRequest()
                            }else
                                 buildListView()
                       }
                    }
                } else {
                    // Tells the host to switch to search before the search transaction is queued.
                    val searchMessage = parentActivity.mHandler.obtainMessage(2, -148, -148)
                    parentActivity.mHandler.sendMessage(searchMessage)
                    val searchArray = arrayOf(Engage.sessionId, "", SEARCH_DOCS, "10", "1")
                    // The transaction is answered through Cache.responseHandler with the host as
                    // listener, and it goes through the transaction queue instead of running on
                    // this thread.
                    val transaction = Transaction(1, "POST", Engage.completeUrl, Utility.getCookie(), 38, searchArray, Cache.responseHandler, parentActivity, null, 0)
                    TransactionQManager.getInstance().addRoRToQueue(transaction)
                }
            }
        } else {
            UiUtility.showAlertDialog(parentActivity, getString(
                R.string.str_not_logged_into_box),
                getString(R.string.str_not_configured))
        }
    }

    /**
     * The subclass fills docsList for the current docID; onResume and result handling call it with
     * false.
     */
    abstract fun setListData(showList: Boolean = false)

    /**
     * The ids p, g, c and op leave the header and the filter untouched. Virtual folders, or a
     * folder that is null or has no files, only hide the filter. A real folder with files also
     * updates the host header first.
     */
    fun updateHeader(document: MFolder?) {
        if(docID.equals("p", ignoreCase = true) || docID.equals("g", ignoreCase = true)
                || docID.equals("c", ignoreCase = true)
                || docID.equals("op", ignoreCase = true)) {
        } else if(docID.equals("RECENT", ignoreCase = true) || docID.equals("SHARED", ignoreCase = true)
                || docID.equals("PINNED", ignoreCase = true)
                || docID.equals("AUTO_DELETE_FILES", ignoreCase = true)
                || docID.equals("Offline Files", ignoreCase = true)
                || docID.equals("REPORTS_FOLDER_NAME", ignoreCase = true)
                || document == null || document.files==null || document.files.isEmpty()) {
            showFilter()
        }else {
            parentActivity.updateUI(false, document)
            showFilter()
        }
    }

    /**
     * Whatever docID is, every call ends with the search box hidden.
     */
    fun showFilter(){
        if(docID.equals("REPORTS_FOLDER_NAME", ignoreCase = true) || docID == "0"){
        } else {
        }
        (requireView().findViewById<View>(R.id.search_box_layout_todo)).hide()
    }

    /**
     * Prefers the cached copy of the document so that download state and paths are current, and
     * needs mounted external storage for every case. Media that is not downloaded is streamed,
     * images and PDFs open in viewers by URL, and any other type is downloaded with a save-as
     * prompt, which needs storage permission.
     */
    private fun openDocument(doc: AdvancedDocument?) {
        var doc = doc
        if (Environment.getExternalStorageState().equals("mounted", ignoreCase = true)) {
            val document = DocsCache.masterDocsList[doc!!.id] ?: DocsCache.searchDocsList.getElement(doc.id)
            if (document != null) {
                doc = document
            }
            // The listener must exist before any of the download transactions below are built.
            if (docAdapter!!.fileDownloadListener == null) {
                docAdapter!!.setFileDownloadListener()
            }
            var mFile = doc as MFile
            // An already downloaded media file goes to the download queue instead, unless its
            // status is 1 or 0.
            if (FileUtility.isVideoFile(mFile) || FileUtility.isAudio(mFile.name)) {
                val downloadStatus = mFile.fileDownloadStatus
                if (!mFile.isDownloaded) {
                    val fileIntent = Intent(context, StreamingView::class.java)
                    val uri = mFile.documentUrl
                    fileIntent.putExtra("url", uri)
                    fileIntent.putExtra("streamingUrl", mFile.mobileStreamingUrl)
                    fileIntent.putExtra("videoURL", mFile.videoUrl)
                    fileIntent.putExtra("content_type", "video/mp4")
                    fileIntent.putExtra("file_name", mFile.name)
                    fileIntent.putExtra("docID", mFile.id)
                    var isAudioFile = FileUtility.isAudio(mFile.name)
                    if (isAudioFile) {
                        fileIntent.putExtra("isAudio", true)
                    }
                    // Below API 22 the player is started in a new task.
                    if (Build.VERSION.SDK_INT < 22) {
                        fileIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    // Moves the file to the top of the cached RECENT folder, removing any earlier
                    // entry, but only when that list is not empty. Example: [x, y, doc] becomes
                    // [doc, x, y].
                    val recentWrapper = DocsCache.masterDocsList.get("RECENT")
                    if (recentWrapper != null) {
                        val docList = (recentWrapper as MFolder).files
                        if (!docList.isEmpty()) {
                            if (docList.contains(doc)) docList.removeElement(doc)
                            docList.add(0, doc)
                        }
                    }
                    makeActivityPerformed()
                    startActivity(fileIntent)
                } else if (downloadStatus != 1 && downloadStatus != 0) {
                    val downloadTransaction: DownloadTransaction = createDownloadTransaction(mFile, true, false, false, docAdapter!!.fileDownloadListener)
                    TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, doc)
                }
            } else {
                // Content type 4 or any image MIME type opens the image pager with the remote URL;
                // nothing is downloaded first.
                if (mFile.contentType == "4"
                    || mFile.contentType.startsWith("image/")) {
                    val intent = Intent(activity, ImagePageViewerActivity::class.java)
                    intent.putExtra("name", mFile.name)
                    intent.putExtra("docID", mFile.id)
                    intent.putExtra("image_url", mFile.documentUrl)
                    intent.putExtra("fromChat", true)
                    // Marks the shared base activity, when it is still alive, before starting the
                    // viewer.
                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get()!=null)
                        BaseActivity.baseIntsance.get()!!.isActivityPerformed = true
                    startActivity(intent)
                } else if (mFile.contentType == "8"
                    || mFile.contentType.equals("application/pdf", ignoreCase = true)) {
                    val intent = Intent(requireContext(), MAPDFActivity::class.java)
                    intent.putExtra("DownloadUrl", mFile.documentUrl)
                    intent.putExtra("filename", mFile.name)
                    intent.putExtra("docID", mFile.id)
                    (activity as BaseActivity).isActivityPerformed = true
                    startActivity(intent)
                } else if (PermissionUtil.checkStoragePermission(parentActivity)) {
                    val downloadStatus = mFile.fileDownloadStatus
                    // Returns without queueing when the status is 1 or 0; any other status queues
                    // a fresh download.
                    if (downloadStatus == 1) {
                        return
                    } else if (downloadStatus == 0) {
                        return
                    }
                    mFile.isSavedOnly = false
                    val downloadTransaction: DownloadTransaction = createDownloadTransaction(mFile, true, false, false, docAdapter!!.fileDownloadListener)
                    TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, doc)
                } else {
                    PermissionUtil.askStorageStatePermission(parentActivity)
                }
            }
        } else {
            MAToast.makeText(parentActivity, getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG)
        }
    }

    /**
     * Routes clicks by view id: to-do rows, the more button, document rows and the upload option
     * rows. Upload options pass the view tag, which is a document id in new-version mode and null
     * otherwise.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.todo_list_item_id) {
            // The row's tag is a TextView whose own tag holds the to-do id; the id is looked up in
            // masterToDos, then in masterToDosOther.
            val tagView = v.tag as TextView
            parentActivity.isActivityPerformed = true
            val id = tagView.tag as String
            var todoItem = ToDosCache.masterToDos[id]
            if(todoItem == null)
                todoItem = ToDosCache.masterToDosOther[id]
            if(todoItem != null) {
                // Clickable items open the launch page in a web view; the rest open the details
                // screen unless still under processing, with request code 700.
                if (todoItem.isClickable) {
                    val ii = Intent(parentActivity, BaseWebView::class.java)
                    val urlString = "https://" + Engage.domain + "." + Engage.url + "/user/todos/" + todoItem.id + "/launch_todo.json?is_device=true"
                    Log.d("ToDoListActivityOld", "todo Clickable url: $urlString")

                    ii.putExtra("url", urlString)
                    ii.putExtra("headertitle", "")
                    ii.putExtra("showHeaderBar", true)
                    parentActivity.isActivityPerformed = true
                    startActivity(ii)
                } else if (!todoItem.underProcessing) {
                    val todoIntent = Intent(parentActivity, ToDoDetailsActivity::class.java)
                    todoIntent.putExtra("todo_id", todoItem.id)
                    startActivityForResult(todoIntent, 700)
                }
            }
        } else if (v.id == R.id.more_action) {
            // The more button carries its row position in the tag and opens the same sheet as a
            // long press.
            val position = v.tag as Int
            recyclerViewLongListener(position)
        }else if (v.id == R.id.feeds_list_item_id) {
            val position = v.tag as Int
            // Shows the row's progress view and hides its unit label before the tap is handled.
            v.findViewById<View>(R.id.file_update_progress_view).visibility = View.VISIBLE
            v.findViewById<View>(R.id.progress_bar_unit).visibility = View.GONE
            handleItemClick(position, v.id)
            // Cleared after handling so no earlier selection object carries over to the next
            // action.
            DocsCache.tempSelectionObj = null
        }else if (v.id == R.id.take_photo_layout){
            uploadOptionsDialog?.dismiss()
            handleTakePhotoVideo(v.tag)
        }else if (v.id == R.id.create_folder_layout) {
            handleCreateAFolder()
        }else if (v.id == R.id.pick_from_gallery_layout || v.id == R.id.choose_file_layout) {
            uploadOptionsDialog?.dismiss()
            handlePickFromGallery(v.tag)
        }else if (v.id == R.id.choose_file_chooser) {
            uploadOptionsDialog?.dismiss()
            handleSelectFiles(v.tag)
        }else if (v.id == R.id.record_audio_layout) {
            uploadOptionsDialog?.dismiss()
            handleRecordAudio(v.tag)
        }
    }

    /**
     * Refreshes parentActivity and reloads the list data on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (activity != null) {
            parentActivity = activity as DocsListView
            setListData(false)
        }
    }

    override fun onRefresh() {
        // Resets isGotEmpty so the footer can return, shows the spinner and reloads through
        // sendRequest.
        isGotEmpty = false
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
        sendRequest()
    }

    override fun OnUploadSuccess(result: Any?) {
        Log.d(TAG, "OnUploadSuccess BEGIN ")
        // Redraws the rows so the upload progress shown per row updates.
        docAdapter?.notifyDataSetChanged()
        Log.d(TAG, "OnUploadSuccess END ")
    }

    override fun OnUploadFailure(error: String?) {
        // Forwards the error text to the host handler with what set to -1.
        val message = parentActivity.mHandler.obtainMessage(-1, 0, 0, error)
        parentActivity.mHandler.sendMessage(message)
        docAdapter?.notifyDataSetChanged()
    }

    override fun OnUploadStarted(task: Any?, extra: Any?) {
        Log.d(TAG, "OnUploadStarted BEGIN ")

        Log.d(TAG, "OnUploadStarted END ")
    }

    override fun OnUploadCancel() {
        docAdapter?.notifyDataSetChanged()
    }

    /**
     * For Normal Document Upload
     */
    override fun onUploadFileHandled(result: Any, extra: Any?) {
        // For a new-version upload, rebuilds the list from the cached current folder; when the
        // upload status reaches 2, the temporary file stops being a new version and its own id
        // becomes oldVersionDocId. Any other upload only redraws the rows.
        Log.d(TAG, "onUploadFileHandled BEGIN ")
        val document = result as CustomGalleryItem
        if(document.uploadedTempFile != null && document.uploadedTempFile.isNewVersion){
            val doc = DocsCache.masterDocsList.get(docID)
            if(doc!=null){
                val document = doc as MFolder
                setDocsForList(document.folders, document.files)
                buildListView()
            }
            if(document.uploadedTempFile!!.fileUploadStatus == 2){
                document.uploadedTempFile!!.isNewVersion = false
                document.uploadedTempFile!!.oldVersionDocId= document.uploadedTempFile!!.id
            }
        }else{
            docAdapter?.notifyDataSetChanged()
        }
        Log.d(TAG, "onUploadFileHandled END ")
    }

    /**
     * Handles a search result message from the host. It clears isReqSend so onLoadMore may ask for
     * the next page. The footer shows only when the server count is a multiple of 5 and at least
     * DOCS_LIMIT: 50 or 55 shows it, 45 or 52 hides it.
     */
    fun handleUIForSearch(isFailed: Boolean, message: Message) {
        isReqSend = false
        updateEmptyViewText(true)
        if (isFailed) {
            // On failure, a non-blank server message is shown and the footer is turned off.
            val errMsg = message.obj as String?
            if (errMsg != null && errMsg.trim { it <= ' ' }.isNotEmpty()) MAToast.makeText(context, errMsg, Toast.LENGTH_SHORT)
            docAdapter!!.setFooter(false)
        } else {
            var serverListSize = 0
            val searchResult = message.obj as HashMap<*, *>
            if(searchResult["serverListSize"] != null) serverListSize = searchResult.get("serverListSize") as Int
            if (serverListSize % 5 == 0 && serverListSize >= DOCS_LIMIT) {
                docAdapter!!.setFooter(true)
            } else {
                docAdapter!!.setFooter(false)
            }
            // An empty result hides the footer and leaves the adapter's list as it was; otherwise
            // the adapter switches to searchDocsList.
            if (DocsCache.searchDocsList.size == 0 && docAdapter!=null) {
                docAdapter!!.setFooter(false)
            }else
            docAdapter!!.docsList = DocsCache.searchDocsList
            docAdapter!!.notifyDataSetChanged()
        }

    }

    /**
     * Moves one level up using the current folder's parentDocID from the master cache, so both the
     * current and the parent folder must be cached. Pinned lists always return to PINNED. It
     * clears the filter text and hides the keyboard, and it always returns true.
     */
    fun handleBack(): Boolean {
        docID = DocsCache.masterDocsList[docID]!!.parentDocID
        if (this is PinnedDocsFragment) {
            docID = "PINNED"
        }
        val folder = DocsCache.masterDocsList[docID] as MFolder
        setDocsForList(folder.folders, folder.files)
        buildListView()
        showFilter()
        // Back at the base folder, outside project action, the host shows its root header;
        // otherwise it shows the parent folder's header.
        if (baseDocID == docID && !parentActivity.isFromProjectAction) {
            parentActivity.updateUI(true, null)
        } else {
            if (parentActivity.isFromProjectAction && parentActivity.linkDocID != docID) {
                baseDocID == docID
            }
            parentActivity.updateUI(false, folder)
        }
        (requireView().findViewById<View>(R.id.filter_edit_text) as EditText).setText("")
        (requireView().findViewById<View>(R.id.filter_edit_text) as EditText).clearFocus()
        Utility.hideKeyboard(parentActivity)
        return true
    }

    /**
     * Has two uses. While the action sheet is showing, it rebuilds the sheet's items from the
     * master-cache copy of the selected row and stops the sheet's spinner. Otherwise it opens obj
     * when its role allows download and shows a permission toast when it does not.
     */
    fun handleFileAction(obj: AdvancedDocument?) {
        val fragment = parentActivity.supportFragmentManager.findFragmentByTag("bottom") as DialogFragment?
        bottomSheetMenu.hideProgress()
        if (fragment != null && fragment.dialog != null && fragment.dialog!!.isShowing) {
            val docFromUIList = getDocFromUIList()
            if (docFromUIList != null) {
                val document = DocsCache.masterDocsList[docFromUIList.id]
                val menuItems = ArrayList<MAMenuItem>()
                // The selected document must be in masterDocsList, since it is read with !!.
                KUtility.addMenuToBottom(menuItems, document!!, requireContext(), isSavedDocsList, true, this is AllDocsFragment)
                bottomSheetMenu.menuItems.clear()
                bottomSheetMenu.menuItems.addAll(menuItems)
                bottomSheetMenu.notifyData()
                bottomSheetMenu.hideProgress()
                bottomSheetMenu.setStateExpanded(true)
                bottomSheetMenu.showHideGovernanceIcon()
            }
            return
        }
        if (obj != null) {
            if (Utility.canDownloadFolderFile(obj.docRole)) {
                openDocument(obj)
            } else {
                docAdapter?.notifyDataSetChanged()
                MAToast.makeText(context, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Returns the row at itemPosition, or null when no row is selected or the list is empty;
     * itemPosition is not compared with the list size.
     */
    open fun getDocFromUIList() : AdvancedDocument? {
        return if(itemPosition != -1 && docsList.isNotEmpty())
            docsList[itemPosition]
        else null
    }


    /**
     * Runs only when no page request is pending; isReqSend stays set until handleUIForSearch
     * clears it.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            if (isInSearchMode()) {
                // The next search page is the number of pages already held, rounded up, plus one:
                // 120 results give 120/50 = 2, the remainder of 20 makes 3, and page 4 is
                // requested.
                var searchPageNo = DocsCache.searchDocsList.size / DOCS_LIMIT
                if (DocsCache.searchDocsList.size % DOCS_LIMIT != 0) searchPageNo++
                searchPageNo++
                val searchText = (requireView().findViewById<View>(R.id.filter_edit_text) as EditText).text.toString().trim { it <= ' ' }
                RequestUtility.searchAdvancedDocsRequestPage(parentActivity, 379,
                    searchText, parentActivity, docID, DocsBaseActivity.isShareFlow, searchPageNo)

            } else {
                // In a folder the page is the number of full pages held plus one: 100 items
                // request page 3, and 120 items also request page 3.
                var position = docsList.size / DOCS_LIMIT
                // Non-base folders other than SHARED page through sendFolderDocRequest, root 0
                // reloads the root, and the base folder and SHARED use sendNewDocsDetails.
                if (docID != baseDocID && !docID.equals("SHARED", ignoreCase = true)) {
                    RequestUtility.sendFolderDocRequest(docID, parentActivity, context, ++position)
                } else if(docID == "0"){
                    RequestUtility.sendRootDocRequest(parentActivity, requireContext())
                } else {
                    RequestUtility.sendNewDocsDetails(parentActivity, docID, requireContext(),++position);
                }
            }
            isReqSend = true
        }
    }
    /**
     * Returns true when the current folder has a role that Utility.canCreateFolder rejects, so
     * true means creation is blocked. The folder must be in the master or search cache, or the
     * cast throws.
     */
    open fun canCreateFolder() : Boolean {
        var actualDoc = DocsCache.masterDocsList.get(docID) as MFolder?
        if (actualDoc == null) {
            actualDoc = DocsCache.searchDocsList.getElement(docID) as MFolder
        }
        return actualDoc.docRole != null && !(Utility.canCreateFolder(actualDoc.docRole))
    }

    /**
     * Opens the create screen for the current folder with request code 107.
     */
    open fun createFolder() {
        uploadOptionsDialog?.dismiss()
        val intent = Intent(parentActivity, CreateFileOrFolder::class.java)
        intent.putExtra("folderID", docID)
        intent.putExtra("isFromUpload", isFromUpload)
        parentActivity.isActivityPerformed = true
        // When embedded, the launch goes through the parent activity, so the result arrives there
        // instead of in this fragment's onActivityResult.
        if (parentActivity.parent == null) startActivityForResult(intent, 107) else
            parentActivity.parent.startActivityForResult(intent, 107)
    }

    open fun handleCreateAFolder() {
        isFromUpload = true
        uploadOptionsDialog?.dismiss()
        if(canCreateFolder())
        {
            val error: String
            // isCreatingFolder is set just before the message is chosen, so the create-folder
            // error text is picked, and it is reset after the dialog is shown.
            isCreatingFolder = true
            val team = MATeamsCache.getProject(null)
            error = if (isCreatingFolder) {
                getString(R.string.create_folder_error)
            } else {
                if (team != null && team.uploadAccess == 1) getString(R.string.upload_file_in_grp_error) else getString(R.string.upload_file_error)
            }
            val builder = AlertDialog.Builder(parentActivity, R.style.customMaterialDialogNoTiitle)
            builder.setMessage(error)
            builder.setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            UiUtility.showThemeAlertDialog(builder.create(), context, null)
            isCreatingFolder = false
        }else{
            createFolder()
        }
    }

    /**
     * Requeues a pending upload. A new transaction for the current folder is registered in
     * fileUploadTransactionHashMap and holds the file, and a gallery item is rebuilt from the
     * file's saved local path, type, size and name. The item's tag carries the transaction id,
     * which links the upload model to that transaction.
     */
    open fun retryUpload(file: MFile){
        val uploadFiles = ArrayList<MFile>()
        val docIds = arrayOf(docID)
        val transaction = Transaction(1, docIds, uploadFiles)
        Cache.fileUploadTransactionHashMap[transaction.id] = transaction
        uploadFiles.add(file)
        val filemsg = CustomGalleryItem()
        // The gallery item's id comes from the current time in milliseconds.
        filemsg.id = System.currentTimeMillis().toString()
        filemsg.sdcardPath = file.localStorageViewPath
        filemsg.mimeType = file.contentType
        filemsg.updatedAt = file.updatedAt.toLong()
        filemsg.fileName = file.name
        filemsg.type = FileUtility.getExtentionOfFile(filemsg.fileName)
        filemsg.fileSize = file.size.toString()+""
        filemsg.uploadedTempFile = file
        filemsg.attachmemt = Utility.getAttachment(filemsg, System.currentTimeMillis().toString(), "", "")
        filemsg.uploadedTempFile = file
        // The file is reattached to the folder now shown, which may differ from its original
        // parent.
        file.parentDocID = docID
        filemsg.tag =transaction.id
        createMAUploadModel(filemsg, transaction.id)
        if(docAdapter!=null)
            docAdapter!!.notifyDataSetChanged()
    }

    /**
     * Removes a pending upload from the current folder's cached files, the master cache and the
     * documents table, stopping at the first matching id, then rebuilds the list. It does nothing
     * when the current folder is not cached.
     */
    open fun removeUpload(file: MFile){
        val document = DocsCache.masterDocsList.get(docID)
        if (document != null) {
            val actualDoc = document as MFolder
            val iterator = actualDoc.files.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next() as MFile
                if (next.id == file.id) {
                    // Removing and then breaking at once means the iterator is never advanced
                    // after the vector has changed.
                    actualDoc.files.removeElementAt(actualDoc.files.indexOf(next))
                    DocsCache.masterDocsList.remove(file.id)
                    // Database work runs under Cache.lock; a failure is logged and the cache
                    // removal above still stands.
                    synchronized(Cache.lock) {
                        var sqlDB: SQLiteDatabase? = null
                        try {
                            sqlDB = DBManager(parentActivity.applicationContext).writableDatabase
                            AdvancedDocumentsTable.deleteDocument(sqlDB, (file.id))
                        } catch (e: Exception) {
                            e.printStackTrace();
                        } finally {
                            sqlDB?.close()
                        }
                    }

                    break
                }
            }
            setDocsForList(actualDoc.folders, actualDoc.files)
            buildListView()
        }
    }

    /**
     * Wraps the item in an upload model keyed by the transaction id as text and hands it to the
     * upload queue.
     */
    open fun createMAUploadModel(item: CustomGalleryItem?, uploadTransID: Int) {
        val model = MAUploadModel(null, item, "" + uploadTransID, "File", "")
        MAUploadModelQManager.getInstance().addModelToQueue(model)
    }

    /**
     * Folders first, then files; a null vector on either side is skipped. Example: 2 folders and 3
     * files give 5 entries, with the folders at positions 0 and 1.
     */
    fun setDocsForList(folders : Vector<MFolder>?, files : Vector<MFile>? ){
        docsList.clear()
        folders?.let { it1 -> docsList.addAll(it1)}
        files?.let { it1 -> docsList.addAll(it1)}
    }

    /**
     * Search mode means the filter box holds any text at all, even spaces; the trimmed text is
     * what gets sent.
     */
    protected open fun isInSearchMode(): Boolean {
        val filterEditText = requireView().findViewById<View>(R.id.filter_edit_text) as EditText?
        return filterEditText != null && !(filterEditText.text.toString() == "")
    }

    /**
     * True before parentActivity is set, on the linked folder during a project action, or on the
     * base folder.
     */
    fun isOnLandingPage() : Boolean{
        return !this::parentActivity.isInitialized || (parentActivity.isFromProjectAction && parentActivity.linkDocID == docID) || baseDocID == docID
    }

    /**
     * Handles results of screens this fragment launches. Codes 2, 6 and 8 come from the camera,
     * audio and chooser or gallery launchers and add uploads; 103 and 107 follow folder creation
     * or selection; 100 completes a move; 106 and 13 are forwarded to the host. A cancelled result
     * finishes the host, except for 103 and for cancelled 2, 6 or 8.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("BaseDocsFragment", "onActivityResult() - BEGIN DATA $data")
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("BaseDocsFragment", "onActivityResult() - BEGIN data $requestCode resultCode $resultCode")
        // Cleared only when a 2, 6 or 8 result is not OK or has no data, so cancelling the camera
        // or chooser keeps the screen open.
        var shouldFinish = true
        when (requestCode) {
            2, 6, 8 -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    DocsBaseActivity.isShareFlow = false
                    // The launcher returns the target folder, which becomes docID before the list
                    // is reloaded.
                    docID = data.extras!!.getString("folderId", "0")
                    setListData(false)

                    val items = ArrayList<CustomGalleryItem>()

                    items.addAll(data.getSerializableExtra("captured_list") as ArrayList<CustomGalleryItem>)
                    // Items for which FileUtility.checkForFileSize with 200 returns true are
                    // removed and named together in one error message.
                    val sizeShouldBeLimitedTo = "200"

                    val limitedfileSizeItems = ArrayList<CustomGalleryItem>()
                    var showVideoallertMsgVal = false
                    var videoJoinedNames = ""
                    if(items.size > 0){
                        for(i in items.indices){
                            if(FileUtility.checkForFileSize(items[i].fileSize,sizeShouldBeLimitedTo.toInt())){
                                videoJoinedNames+="${items[i].fileName},"
                                limitedfileSizeItems.add(items[i])
                                showVideoallertMsgVal = true
                            }
                        }
                        if(showVideoallertMsgVal){
                            // The trailing comma is cut off, so names a.mp4 and b.mp4 become
                            // a.mp4,b.mp4 followed by the formatted error.
                            val msg = parentActivity.mHandler.obtainMessage(-1, 1, 1,"${videoJoinedNames.substring(0,videoJoinedNames.length-1)} ${String.format(getString(R.string.error_in_uploading_video_file), sizeShouldBeLimitedTo)}")
                            parentActivity.mHandler.sendMessage(msg)
                        }
                        items.removeAll(limitedfileSizeItems.toSet())
                    }


                    val actualFolder = DocsCache.masterDocsList.get(docID)

                    parentActivity.updateUI(false, actualFolder as MFolder?)
                    // Only the first item is uploaded. The transaction carries the target document
                    // id, the notify flag as text and the first caption, and no table row is
                    // written for it.
                    if(data.extras!!.containsKey("fromUploadNewVersion")){
                        val current_doc_id = data.extras!!.getString("currentSelDocID")
                        if(actualFolder!=null && current_doc_id!=null && current_doc_id.isNotEmpty() && items.isNotEmpty()){
                            val uploadMapTransFiles = ArrayList<MFile>()
                            val transaction = Transaction(1, arrayOf(current_doc_id,""+data.extras!!.getBoolean("notify_new_version"),items[0].caption), uploadMapTransFiles)
                            Cache.fileUploadTransactionHashMap.put(transaction.id, transaction)

                            val doc = createMFileFromGalleryItem(items[0],transaction.id,uploadMapTransFiles,true,current_doc_id)
                            doc.parentDocID = docID;
                            actualFolder.files.add(0, doc)
                            DocsCache.masterDocsList[doc.id] = doc
                        }
                    }else if(actualFolder!=null){
                        // A normal upload registers one transaction for docID and inserts each
                        // item at the top of the folder, so the last item ends up first.
                        val uploadMapTransFiles = ArrayList<MFile>()
                        val transaction = Transaction(1, arrayOf(docID), uploadMapTransFiles)
                        Cache.fileUploadTransactionHashMap.put(transaction.id, transaction)
                        synchronized(Cache.lock) {
                            var db: SQLiteDatabase? = null
                            var created = 0
                            try {
                                db = DBManager(parentActivity).writableDatabase
                                // created counts items already put into the cache and is
                                // incremented before addFile. If addFile throws on item 2 of 5,
                                // created is 3, item 2 stays cached without a row, and the catch
                                // adds items 3 and 4 without rows.
                                for (i in items.indices) {
                                    val doc = createMFileFromGalleryItem(items[i],transaction.id,uploadMapTransFiles,false,"")
                                    doc.parentDocID = docID;
                                    actualFolder.files.add(0, doc)
                                    DocsCache.masterDocsList[doc.id] = doc
                                    created++
                                    AdvancedDocumentsTable.addFile(doc, db)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                for (i in created until items.size) {
                                    val doc = createMFileFromGalleryItem(items[i],transaction.id,uploadMapTransFiles,false,"")
                                    doc.parentDocID = docID;
                                    actualFolder.files.add(0, doc)
                                    DocsCache.masterDocsList[doc.id] = doc
                                }
                            } finally {
                                db?.close()
                            }
                        }

                    }
                    if(actualFolder!=null) {
                        setDocsForList(actualFolder.folders, actualFolder.files)
                        buildListView()
                    }
                    // Returns early so the cancel check at the end does not run for a successful
                    // upload result.
                    return
                }
                shouldFinish = false
            }
            103, 107 -> {
                DocsBaseActivity.isShareFlow = false
                isSavedDocsList = false
                // Request 107 is accepted with any result code as long as data is present; 103
                // also needs result code 102.
                if ((resultCode == 102 || requestCode == 107) && data != null) {
                    if(data.extras!!.getString("folderId")!=null){
                       docID = data.extras!!.getString("folderId","").toString()
                    }else if(data.extras!!.getString("UploadFolderId")!=null){
                        DocsBaseActivity.isShareFlow = true;
                        val folderId = data.extras!!.getString("UploadFolderId")
                        var actualFolder = DocsCache.masterDocsList.get(folderId) as MFolder?
                        if (actualFolder == null) {
                            actualFolder = DocsCache.searchDocsList.getElement(folderId) as MFolder?
                        }
                        // Away from the root, the new folder is only put at the top of the visible
                        // list. At the root the list switches into that folder, which must then be
                        // cached.
                        if(actualFolder!=null && docID!="0"){
                            docsList.add(0,actualFolder)
                            buildListView()
                            return;
                        }
                        docID = actualFolder!!.id
                        updateHeader(actualFolder)
                        parentActivity.updateUI(false, actualFolder)
                        buildListView()
                    }
                } else if (resultCode == 0) {
                    // Result code 0 restores the folder open before, defaulting to root 0; data
                    // must not be null here.
                    docID = data!!.extras!!.getString("oldFolderId", "0")
                }
                if (isFromUpload)
                    DocsBaseActivity.isShareFlow = true
                val actualDocument = DocsCache.masterDocsList.get(docID)
                if (actualDocument != null) {
                    docID = actualDocument.id
                    val actualFolder = actualDocument as MFolder
                    // Result code 102 marks the folder as not loaded, so the next load fetches it
                    // again.
                    if(resultCode == 102) {
                        actualFolder.requestStatus = -1
                    }
                    setDocsForList(actualFolder.folders, actualFolder.files)
                    buildListView()
                }
            }
            100 -> {
                // 555 sends the move for the item MOVE stored in tempSelection, unless it already
                // sits in the chosen folder, and 501 does nothing. Any other code, cancel
                // included, passes 501 back and closes the host.
                when (resultCode) {
                    555 -> {
                        val folderIdSelected = data!!.extras!!.getString("folderId", "0")
                        val entry = DocsCache.tempSelection.entries.iterator().next()
                        val document = entry.value as AdvancedDocument
                        Log.d(TAG, "sendMoveFilesRequest: " + TextUtils.join(",", DocsCache.tempSelection.keys))
                        if (!document.parentDocID.equals(folderIdSelected, ignoreCase = true)) {
                            ProgressDialogHandler.show(parentActivity, getString(R.string.moving_progress),
                                    true, false, DIALOG_CHOICE_PROCESSING)
                            val selectedFileIDs = ArrayList<String>()
                            for (key in DocsCache.tempSelection.keys) selectedFileIDs.add(key)
                            // Files and folders use separate move requests, chosen by the first
                            // selected item's type.
                            if (!document.isFolder) RequestUtility.sendMoveFileRequest(parentActivity, selectedFileIDs, folderIdSelected, document.parentDocID) else RequestUtility.sendMoveFolderRequest(parentActivity, selectedFileIDs, folderIdSelected, document.parentDocID)
                        } else {
                            MAToast.makeText(parentActivity, R.string.err_move_same_folder, Toast.LENGTH_SHORT)
                        }
                    }
                    501 -> {}
                    else -> {
                        parentActivity.isActivityPerformed = true
                        parentActivity.setResult(501, data)
                        parentActivity.finish()
                    }
                }

            }
            // 501 from this screen is passed up the same way as in the move flow.
            106 -> if (resultCode == 501) {
                parentActivity.isActivityPerformed = true
                parentActivity.setResult(501, data)
                parentActivity.finish()
            }
            // An OK result from request 13 only notifies the host handler.
            13 -> if(resultCode == Activity.RESULT_OK) {
                val msg = parentActivity.mHandler.obtainMessage(2, -154, -154)
                parentActivity.mHandler.sendMessage(msg)
            }
        }
        if (resultCode == Activity.RESULT_CANCELED && requestCode!=103 && shouldFinish) {
            parentActivity.setResult(Activity.RESULT_CANCELED)
            // Screens opened from side navigation restore the saved landing page index in the menu
            // drawer before closing.
            if (parentActivity.intent.hasExtra("from_side_navigation")) {
                val landingPage = parentActivity.mPrefs!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                MenuDrawer.setSelectedIndex(landingPage)
                Utility.setActiveScreenPosition(parentActivity, landingPage)
            }
            parentActivity.isActivityPerformed = true
            parentActivity.finish()
        }
        Log.d("BaseDocsFragment", "onActivityResult() - END " + DocsBaseActivity.isShareFlow);

    }

    /**
     * Document Generator Helper Method
     */
    private fun createMFileFromGalleryItem(galleryItem : CustomGalleryItem, tag : Int,uploadMapTransFiles : ArrayList<MFile>,isNewVersion : Boolean,oldVersionDocId : String): MFile {
        // Every pending upload gets a new negative temporary id. It is owned by the current
        // user with role OWNER and version "1", and is registered with the upload queue before it
        // is returned.
        val doc = MFile((--Constants.tempFileId).toString(),
                galleryItem.fileName, "", "" + System.currentTimeMillis(),
                galleryItem.fileSize, "", Engage.myFullName, "N", "",
                "USER")
        // Types 4 and 6 are replaced by the MIME type guessed from the file name; any other value
        // is kept as it is.
        var contentType = galleryItem.type
        if (contentType != null && (contentType == "4" || contentType == "6")) contentType = FileUtility.getMimeType(doc.name)
        doc.contentType = contentType
        doc.uploadedBy = Utility.decodeTags(Engage.myFullName)
        doc.docFeedId = ""
        doc.versionNumber = "1"
        doc.carrierFeedId = ""
        if (contentType != null){
            if (contentType.startsWith("image") || contentType.startsWith("video")) {
                doc.docPreviewUrl = "file://" + Utility.convertToHDImage(galleryItem.sdcardPath)
            } else if (galleryItem.mimeType.startsWith("image")) {
                doc.docPreviewUrl = "file://" + Utility.convertToHDImage(galleryItem.sdcardPath)
            } else if (galleryItem.mimeType.startsWith("video")) {
                doc.docPreviewUrl = "file://" + Utility.convertToHDImage(galleryItem.sdcardPath)
            }
        }

        doc.isCommentEnabled = false
        doc.followerCount = 0
        doc.isLiked = false
        doc.likeCount = 0
        doc.localStorageViewPath = galleryItem.sdcardPath
        doc.localStorageDownloadedPath = galleryItem.sdcardPath
        doc.description = galleryItem.caption
        // Marks the current user as owner of the pending file.
        doc.docRole = Constants.OWNER
        if(isNewVersion){
            doc.isNewVersion = isNewVersion
            doc.oldVersionDocId=oldVersionDocId
        }
        // Links the gallery item and the new file both ways and tags the item with the transaction
        // id; the file goes first in the transaction's list before the model is queued.
        galleryItem.attachmemt = Utility.getAttachment(galleryItem, System.currentTimeMillis().toString(), "", "")
        galleryItem.uploadedTempFile = doc
        doc.parentDocID = docID;
        doc.hasActivity = false;
        galleryItem.tag = tag
        uploadMapTransFiles.add(0, doc)

        createMAUploadModel(galleryItem, tag)
        return doc
    }

    /**
     * Gallery Handler Methods
     */
    open fun handleSelectFiles(tag : Any?) {
        // A non-null tag is the id of the document getting a new version and limits the chooser to
        // one file; null allows several. The result returns as request 8, through the parent
        // activity when embedded.
        if (canUploadToCurrentFolder()) {
            val chooseFileIntent = Intent(parentActivity, FileChooserView::class.java)
            chooseFileIntent.putExtra("fromUploadFile", true)
            chooseFileIntent.putExtra("folderId", getUploadFolderId())
            if(tag!=null){
                chooseFileIntent.putExtra("currentSelDocID", ""+tag)
                chooseFileIntent.putExtra("fromUploadNewVersion", true)
                chooseFileIntent.putExtra("isMultipleSelection", false)
            }else{
                chooseFileIntent.putExtra("isMultipleSelection", true)
            }
            parentActivity.isActivityPerformed = true
            if (parentActivity.parent == null) startActivityForResult(chooseFileIntent, 8) else parentActivity.parent.startActivityForResult(chooseFileIntent, 8)
        }
    }

    open fun handleRecordAudio(tag : Any?) {
        // The result returns as request 6; a tag switches the recorder to new-version mode for
        // that document.
        if (canUploadToCurrentFolder()) {
            val audioNotesIntent = Intent(parentActivity, AudioRecordingForAttachment::class.java)
            audioNotesIntent.putExtra("convId", "")
            audioNotesIntent.putExtra("isChat", false)
            audioNotesIntent.putExtra("fromUploadFile", true)
            audioNotesIntent.putExtra("defaultMessage", "")
            audioNotesIntent.putExtra("folderId", getUploadFolderId())
            if(tag!=null){
                audioNotesIntent.putExtra("currentSelDocID", ""+tag)
                audioNotesIntent.putExtra("fromUploadNewVersion", true)
            }
            parentActivity.isActivityPerformed = true
            if (parentActivity.parent == null) startActivityForResult(audioNotesIntent, 6) else parentActivity.parent.startActivityForResult(audioNotesIntent, 6)
        }
    }

    open fun handlePickFromGallery(tag : Any?) {
        // Also needs mounted external storage; the result returns as request 8, like the file
        // chooser.
        if (canUploadToCurrentFolder() && Environment.getExternalStorageState().equals("mounted", ignoreCase = true)) {
            val pickImageIntent = Intent(parentActivity, CustomGalleryActivity::class.java)

            pickImageIntent.putExtra("mediatType", "gallery")
            pickImageIntent.putExtra("isChat", false)
            pickImageIntent.putExtra("fromUploadFile", true)
            pickImageIntent.putExtra("folderId", getUploadFolderId())
            pickImageIntent.putExtra("selected_list", ArrayList<Any>())
            if(tag!=null){
                pickImageIntent.action="mangoapps.ACTION_PICK"
                pickImageIntent.putExtra("currentSelDocID", ""+tag)
                pickImageIntent.putExtra("fromUploadNewVersion", true)
            }

            parentActivity.isActivityPerformed = true
            if (parentActivity.parent == null) startActivityForResult(pickImageIntent, 8) else parentActivity.parent.startActivityForResult(pickImageIntent, 8)
        }
    }

    open fun handleTakePhotoVideo(tag : Any?) {
        // The result returns as request 2; a tag switches the camera flow to new-version mode.
        if (canUploadToCurrentFolder()) {
            val cameraIntent = KUtility.getCameraIntent(parentActivity)
            cameraIntent.putExtra("fromUploadFile", true)
            cameraIntent.putExtra("folderId", getUploadFolderId())
            if(tag!=null){
                cameraIntent.putExtra("currentSelDocID", ""+tag)
                cameraIntent.putExtra("fromUploadNewVersion", true)
            }
            parentActivity.isActivityPerformed = true
            if (parentActivity.parent == null) startActivityForResult(cameraIntent, 2) else parentActivity.parent.startActivityForResult(cameraIntent, 2)
        }
    }

    /**
     * The virtual lists RECENT, PINNED and Offline Files upload into My Drive; any other docID is
     * used as is.
     */
    private fun getUploadFolderId(): String {
        return if ((docID == "RECENT") || (docID == "PINNED") || (docID == "Offline Files")) "My Drive" else docID
    }

    /**
     * Companion Block to Define static & final variables and Constants
     * */
    companion object {
        const val TAG = "BaseDocsFragment"
        const val SEARCH_DOCS = "DOCU"
        /**
         * Page size used for page counting in onLoadMore and for every footer check.
         */
        const val DOCS_LIMIT = 50
        /**
         * Menu codes matched against the clicked view's tag in menuItemClick; each must stay
         * unique.
         */
        const val PIN_UNPIN_DOC = 211
        const val DOWNLOAD_FILE = 1001
        const val COPY_LINK = 1002
        const val REMOVE_UPLOAD = 210
        const val UPLOAD_NEW_VERSION_DOC = 212
        const val METADATA=213
        const val RETRY = 209
        const val REMOVE = 200
        const val DELETE = 204
        const val MOVE = 205
        const val RENAME = 206
        const val LIKE = 201
        const val SHARE = 208
        const val VIEW_LIKE = 202
        const val VIEW_FILE_ACTIVITY = 203
        const val ACCESS_HISTORY = 207
        /**
         * Dialog id given to ProgressDialogHandler by delete, move and rename.
         */
        const val DIALOG_CHOICE_PROCESSING = "1"
    }

}
