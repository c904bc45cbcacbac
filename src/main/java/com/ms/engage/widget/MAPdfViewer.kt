/*
 * Downloads a PDF into local storage if needed and shows it one page at a time as a bitmap, with
 * previous and next buttons and a menu of document actions. onActivityCreated reads the arguments,
 * finds or creates the MFile in DocsCache.masterDocsList and calls startDownload. startDownload
 * either uses a file already on disk or queues a DownloadTransaction; in both cases
 * OnDownloadSuccess then opens the file with loadRenderer and draws the saved page with showPage.
 * fileDescriptor, pdfRenderer and currentPage form one chain: each depends on the one before it,
 * and onDestroy closes them page first. The header buttons and the bottom sheet actions work
 * through DocsCache.tempSelection and the host BaseActivity, and the header code runs only when
 * the host is an MAPDFActivity.
 */
package com.ms.engage.widget

import android.annotation.SuppressLint
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MFile
import com.ms.engage.R
import com.ms.engage.callback.IFileDownloadListener
import com.ms.engage.communication.ThreadTask
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.DownloadTransaction
import com.ms.engage.model.MAMenuItem
import com.ms.engage.storage.DBManager
import com.ms.engage.storage.SavedDocsTables
import com.ms.engage.ui.AccessHistoryScreen
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.DocMetadataView
import com.ms.engage.ui.DocsListActivity
import com.ms.engage.ui.DocumentCommentListView
import com.ms.engage.ui.DocumentShareScreen
import com.ms.engage.ui.IndexedClickListener
import com.ms.engage.ui.LikeMembersListView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ShareDocumentLink
import com.ms.engage.ui.learns.CertificatePreviewActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import com.ms.engage.ui.feed.TypedClickListener

class MAPdfViewer : Fragment(), IFileDownloadListener {
    /**
     * Opened read-only on the downloaded file by loadRenderer; pdfRenderer reads from it, and
     * onDestroy closes it last.
     */
    private var fileDescriptor: ParcelFileDescriptor? = null
    private var pdfRenderer: PdfRenderer? = null
    /**
     * PdfRenderer allows only one open page at a time, so showPage closes this before opening
     * another. Its index is also what navigation steps from and what onSaveInstanceState stores.
     */
    private var currentPage: PdfRenderer.Page? = null
    var mFile: MFile? = null
    /**
     * Page to draw once the download finishes; onActivityCreated restores it from "current_page",
     * and it defaults to 0.
     */
    var index = 0
    var filename: String? = null
    private var downloadTransaction: DownloadTransaction? = null
    /**
     * Set to true by OnDownloadSuccess; shareFile does nothing while it is false.
     */
    private var downloadedFile = false

    @SuppressLint("DefaultLocale")
    private var deleteDialog: AppCompatDialog? = null
    /**
     * Key into DocsCache.masterDocsList; the "id" argument replaces it when present, otherwise it
     * stays "1".
     */
    var id = "1"
    /**
     * onActivityCreated may append the is_mobile_viewer flag to this URL before it is stored in
     * mFile.documentUrl.
     */
    var downloadUrl = ""
    /**
     * When not empty, startDownload uses it directly as the local file path and ignores
     * downloadUrl for path selection.
     */
    var downloadPath = ""
    /**
     * Counts render failures: -1 before any. The first failure raises it to 0 and downloads the
     * file again; a second failure shows a toast instead.
     */
    var errorTry = -1
    /**
     * One instance is reused each time the menu opens; handleFileAction and updatedFileAction
     * refresh its items in place.
     */
    private var bottomSheetMenu = BottomSheetMenu()
    /**
     * Every menu item click goes to handleActionClick, which reads the action code and the
     * document from the clicked view's tags.
     */
    var menuItemClick: View.OnClickListener = View.OnClickListener { handleActionClick(it) }

    /**
     * Resolves localStorageDownloadedPath through Uri.parse(...).path, so a plain path and a file:
     * URI both work. A failed open leaves fileDescriptor null, and the !! below then throws into
     * the outer catch, so open failures and render failures take the same route. Example: the
     * first failure moves errorTry from -1 to 0, deletes the cached copies and calls
     * startDownload; if the file from that new download fails in the next OnDownloadSuccess,
     * errorTry is 0 and a toast is shown.
     */
    private fun loadRenderer() {
        try {
            fileDescriptor = try {
                ParcelFileDescriptor.open(
                    File(Uri.parse(mFile!!.localStorageDownloadedPath).path!!),
                    ParcelFileDescriptor.MODE_READ_ONLY
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // A null descriptor throws here, which lands in the retry catch below.
            pdfRenderer = PdfRenderer(fileDescriptor!!)
        } catch(e: Exception) {
            if(errorTry == -1) {
                // Retry once after removing the cached copy
                errorTry++
                File(requireContext().filesDir, getString(R.string.sdcard_docs_temp_path)+mFile!!.name).delete()
                if (mFile != null) {
                    File(mFile!!.localStorageDownloadedPath).delete()
                }
                startDownload()
            } else {
                // Uses a generic error string when the exception has no message; the toast is
                // skipped only if both are empty.
                val errorMsg = if (e.message.isNullOrEmpty())
                    requireContext().resources.getString(R.string.reminder_str_error)
                else
                    e.message

                if (!errorMsg.isNullOrEmpty()) {
                    MAToast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
                }
            }
        }
    }

    /**
     * Returns without changing anything when pageNumber is past the end; for example, 5 with a
     * 5-page file (pages 0 to 4). Negative numbers are not checked here; onNavigateClick relies on
     * the previous button being hidden on page 0.
     */
    private fun showPage(pageNumber: Int) {
        if (pdfRenderer!!.pageCount <= pageNumber) {
            return
        }
        // Closes the old page first, because PdfRenderer rejects openPage while another page is
        // open.
        currentPage?.close()

        try {
            currentPage = pdfRenderer!!.openPage(pageNumber)
            // The bitmap takes the page's own width and height, so the image is not scaled up;
            // sharper detail comes from ZoomImageView's zoom, which is capped at 4x below.
            val bitmap = Bitmap.createBitmap(currentPage!!.width, currentPage!!.height, Bitmap.Config.ARGB_8888)
            // With no clip and no transform, the whole page is drawn to fill the bitmap.
            currentPage!!.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            requireView().findViewById<ZoomImageView>(R.id.certificateImage).setImageBitmap(bitmap)
            requireView().findViewById<ZoomImageView>(R.id.certificateImage).setMaxZoom(4f)
        } catch (e: Exception) {
            // A render failure is only logged; the button logic below still reads currentPage, so
            // it throws if no page was ever opened.
            e.printStackTrace()
        }

        // Example: with pageCount 3, index 0 hides previous and shows next, index 1 shows both,
        // and index 2 hides next.
        val index = currentPage!!.index
        val pageCount = pdfRenderer!!.pageCount
        // Hide buttons if the first or last page is displayed
        if (pageCount == 1) {
            requireView().findViewById<TextView>(R.id.btn_previous).hide()
            requireView().findViewById<TextView>(R.id.btn_next).hide()
        } else {
            if (index == 0) {
                requireView().findViewById<TextView>(R.id.btn_previous).hide()
            } else {
                requireView().findViewById<TextView>(R.id.btn_previous).show()
            }

            if (index + 1 == pageCount) {
                requireView().findViewById<TextView>(R.id.btn_next).hide()
            } else {
                requireView().findViewById<TextView>(R.id.btn_next).show()
            }
        }
    }

    /**
     * The inflated layout provides certificateImage, btn_previous, btn_next, progress_bar and
     * download_progressbar, which are looked up by id throughout the class.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pdfrender, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The -1 and 1 given to each listener are the directions that onNavigateClick adds to the
        // current page index.
        requireView().findViewById<TextView>(R.id.btn_previous).setOnClickListener(IndexedClickListener(-1, this))
        requireView().findViewById<TextView>(R.id.btn_next).setOnClickListener(IndexedClickListener(1, this))
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progress_bar))

        // A recreated fragment restores the page stored by onSaveInstanceState; that page is drawn
        // only after the download callback.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("current_page", 0)
        }
        // Missing arguments become empty strings; startDownload reads an empty downloadPath as no
        // explicit path.
        downloadUrl = requireArguments().getString("DownloadUrl", "")
        downloadPath = requireArguments().getString("DownloadPath", "")
        id = requireArguments().getString("id", id)
        if (requireArguments().containsKey("filename")) {
            filename = requireArguments().getString("filename")
        }

        // Only for MAPDFActivity: a URL without '?' gets "?is_mobile_viewer=Y" and one with '?'
        // gets "&is_mobile_viewer=Y". The contains check stops the flag from being added a second
        // time.
        if (activity is MAPDFActivity && !downloadUrl.contains("is_mobile_viewer=Y")) {
            downloadUrl += if (downloadUrl.contains("?")) {
                "&is_mobile_viewer=Y"
            } else {
                "?is_mobile_viewer=Y"
            }
        }

        val dUrl = downloadUrl
        // Without a filename argument, URLUtil.guessFileName derives the name from the URL. That
        // name becomes mFile.name, which also forms the temp file path.
        val fn = if (filename.isNullOrEmpty()) URLUtil.guessFileName(dUrl, null, null) else filename
        // Certificate previews get a new MFile that is not put into DocsCache.
        if (activity is CertificatePreviewActivity) {
            mFile = MFile(
                id,
                fn,
                "",
                dUrl,
                "",
                "",
                "1024",
                "",
                " ",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "N",
                "N",
                "N",
                "",
                ""
            )
        } else {
            // Otherwise the MFile is shared through DocsCache.masterDocsList. It is created and
            // stored on first view, or reused with its documentUrl replaced by the current URL.
            if (DocsCache.masterDocsList[id] == null) {
                mFile = MFile(
                    id,
                    fn,
                    "",
                    dUrl,
                    "",
                    "",
                    "1024",
                    "",
                    " ",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "N",
                    "N",
                    "N",
                    "",
                    ""
                )
                DocsCache.masterDocsList[id] = mFile
            } else {
                mFile = DocsCache.masterDocsList[id] as MFile
                mFile?.documentUrl = dUrl
            }
        }
        // Only MAPDFActivity asks for the document's related actions, passing the id and the
        // folder flag.
        if (activity is MAPDFActivity) {
            RequestUtility.getDocumentRelatedActionsRequest(
                pdfActivity,
                requireContext(),
                mFile!!.id,
                mFile!!.isFolder
            )
        }
        // Must come after mFile is assigned, since startDownload and updateHeaderBar read it.
        startDownload()
    }

    /**
     * The page is stored only once one has been opened; otherwise the restored index falls back to
     * 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentPage?.let {
            outState.putInt("current_page", it.index)
        }
    }

    /**
     * Closes the page, then the renderer, then the descriptor, because a PdfRenderer cannot close
     * while a page is open. It also removes any pending download transaction from
     * TransactionQManager.
     */
    override fun onDestroy() {
        try {
            currentPage?.close()
            pdfRenderer?.close()
            fileDescriptor?.close()
            if (null != downloadTransaction) {
                TransactionQManager.getInstance().removeDownloadTransaction(downloadTransaction)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Unchecked cast that throws ClassCastException when the host is any other activity.
     */
    private val pdfActivity: MAPDFActivity
        get() = activity as MAPDFActivity


    /**
     * Re-reads mFile from masterDocsList, so the header reflects the latest cached document.
     * removeAllActionViews runs first because every startDownload calls this, and otherwise the
     * buttons would stack. The share button appears only when Utility.canDownloadFolderFile allows
     * the document's docRole. The ellipsis menu appears only when showAction is set and the id is
     * still cached.
     */
    private fun updateHeaderBar() {

        if (activity is MAPDFActivity) {
            mFile = DocsCache.masterDocsList[id] as MFile?
            val activityName = if (mFile?.name!= null) mFile!!.name else ""
            pdfActivity.headerBar.removeAllActionViews()
            pdfActivity.headerBar.setActivityName(activityName, pdfActivity, true)
            mFile?.let {
                if (Utility.canDownloadFolderFile(it.docRole)) {
                    pdfActivity.headerBar.setTextAwesomeButtonAction(
                        R.string.far_fa_share_alt,
                        R.string.far_fa_share_alt,
                        TypedClickListener(this, 4)
                    )
                }
            }
            if (pdfActivity.showAction && DocsCache.masterDocsList[id] != null) {
                pdfActivity.headerBar.setTextAwesomeButtonAction(
                    R.string.far_fa_ellipsis_v,
                    R.string.far_fa_ellipsis_v,
                    View.OnClickListener { handleFileAction() }
                )
            }
        }
    }

    /**
     * Reached from the download queue, and directly from startDownload when the file already
     * exists. It does nothing unless the activity is alive, the view exists and mFile is marked
     * downloaded. If loadRenderer took its retry path, pdfRenderer is still null, so showPage
     * throws and this catch logs it.
     */
    override fun OnDownloadSuccess() {
        if (activity != null && UiUtility.isActivityAlive(activity) && view != null && mFile!= null && mFile?.isDownloaded == true) {
            if (mFile?.localStorageDownloadedPath != null) {
                requireView().findViewById<LinearLayout>(R.id.download_progressbar).hide()

                val i = index
                try {
                    loadRenderer()
                    showPage(i)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.i("Fragment", "Error occurred!")
                }
                downloadedFile = true
            }
        }
    }

    /**
     * The null-safe view lookup covers a callback that arrives after the view is destroyed.
     */
    override fun OnDownloadCancel() {
        if (view?.findViewById<LinearLayout?>(R.id.download_progressbar) != null) {
            requireView().findViewById<LinearLayout>(R.id.download_progressbar).hide()
        }
    }


    /**
     * The error text from the download is not shown; the user always sees the malformed-URL
     * message, and only while the view exists.
     */
    override fun OnDownloadFailure(error: String?) {
        if (view?.findViewById<LinearLayout?>(R.id.download_progressbar) != null) {
            MAToast.makeText(requireContext(), getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG)
            requireView().findViewById<LinearLayout>(R.id.download_progressbar).hide()
        }
    }

    override fun onFileHandled(file: Any?, path: String?) {}



    /**
     * Encodes as JPEG at quality 100, so any transparency in the bitmap is lost.
     */
    fun bitmapToByte(bmp: Bitmap): ByteArray? {
        val stream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }

    fun getDeleteDialog(): AppCompatDialog? {
        return deleteDialog
    }

    fun setDeleteDialog(deleteDialog: AppCompatDialog?) {
        this.deleteDialog = deleteDialog
    }

    /**
     * If the sheet tagged "bottom" is already showing, its items are rebuilt in place from mFile.
     * Then, when Utility.canShowImage allows and mFile exists, the menu is built again, and a
     * non-empty menu is shown under the tag "bottom". When the sheet was showing, both steps run
     * in one call.
     */
    fun handleFileAction() {
        val fragment =
            childFragmentManager.findFragmentByTag("bottom") as DialogFragment?

        bottomSheetMenu.hideProgress()

        if (fragment != null && fragment.dialog != null && fragment.dialog!!.isShowing) {
            if (mFile != null) {
                val menuList = ArrayList<MAMenuItem>()
                KUtility.addMenuToBottom(menuList, mFile!!, requireContext(), false, false, false)

                bottomSheetMenu.menuItems?.clear()
                bottomSheetMenu.menuItems?.addAll(menuList)
                bottomSheetMenu.notifyData()
                bottomSheetMenu.hideProgress()
                bottomSheetMenu.setStateExpanded(true)
                bottomSheetMenu.showHideGovernanceIcon()

            }
        }

        if (Utility.canShowImage(context) && mFile != null) {
            val menuList = ArrayList<MAMenuItem>()
            if (Utility.canShowImage(requireContext())) {
                KUtility.addMenuToBottom(menuList, mFile!!, requireContext(), false, false, false)
            }

            if (menuList.size != 0) {
                bottomSheetMenu.setMenuItems(menuList)
                bottomSheetMenu.setListener(menuItemClick)
                bottomSheetMenu.setDocument(mFile)
                bottomSheetMenu.setIsSavedDoc(false)
                bottomSheetMenu.setStateExpanded(true)

                // The same BottomSheetMenu instance is reused, so a showing dialog is dismissed
                // before show is called again.
                if (bottomSheetMenu.dialog != null && bottomSheetMenu.dialog!!.isShowing) {
                    bottomSheetMenu.dialog!!.dismiss()
                }
                bottomSheetMenu.show(childFragmentManager, "bottom")
            }
        }
    }


    /**
     * True once OnDownloadSuccess has run with a local path; setDownloadedFile can override it.
     */
    fun isDownloadedFile(): Boolean {
        return downloadedFile
    }

    fun setDownloadedFile(downloadedFile: Boolean) {
        this.downloadedFile = downloadedFile
    }

    /**
     * Expects file to be a ThreadTask whose transaction extraInfo is the MFile set in
     * startDownload, and viewId to be an Int; otherwise the casts throw. The view id goes into the
     * progress layout's tag, and TransactionQManager is given that layout to show progress.
     */
    override fun onDownloadStarted(file: Any?, viewId: Any?) {
        val att = (file as ThreadTask).threadModel.transaction.extraInfo
        val track = att as MFile
        track.viewId = viewId as Int
        track.task = file
        requireView().findViewById<LinearLayout>(R.id.download_progressbar).tag = track.viewId
        TransactionQManager.getInstance().setDownloadProgressView(
            track,
            track.task,
            requireView().findViewById<LinearLayout>(R.id.download_progressbar)
        )
    }

    override fun onFileOpened() {}

    /**
     * Sets the host BaseActivity's flag; handleActionClick calls this before each screen it
     * launches.
     */
    protected fun makeActivityPerformed() {
        (activity as BaseActivity).isActivityPerformed = true
    }

    /**
     * The first entry of DocsCache.tempSelection decides whether the move is for a file or a
     * folder and supplies the parent id, but every selected key is sent. An empty selection throws
     * NoSuchElementException. A target equal to the current parent, compared ignoring case, shows
     * only a toast.
     */
    fun sendMoveFilesRequest(moveDocID: String?) {
        val value = (DocsCache.tempSelection.entries.iterator().next().value) as AdvancedDocument
        Log.d(
            "BaseDocsFragment",
            "sendMoveFilesRequest: " + TextUtils.join(
                ",",
                DocsCache.tempSelection.keys
            )
        )
        if (!(value.parentDocID.equals(moveDocID, true))) {
            ProgressDialogHandler.show(
                pdfActivity,
                getString(R.string.moving_progress),
                true,
                false,
                "1"
            )
            if (!value.isFolder) {
                RequestUtility.sendMoveFileRequest(
                    pdfActivity,
                    ArrayList(DocsCache.tempSelection.keys),
                    moveDocID,
                    value.parentDocID
                )
            } else {
                RequestUtility.sendMoveFolderRequest(
                    pdfActivity,
                    ArrayList(DocsCache.tempSelection.keys),
                    moveDocID,
                    value.parentDocID
                )
            }
        } else {
            MAToast.makeText(pdfActivity, R.string.err_move_same_folder , Toast.LENGTH_SHORT)
        }
    }

    /**
     * Chooses the local path in this order: an explicit downloadPath; otherwise filesDir plus the
     * temp path plus mFile.name, unless the URL already points into the docs temp folder or a
     * vault path; otherwise the URL itself used as a path. An existing file is marked downloaded
     * and handled at once through OnDownloadSuccess. A missing file gets a DownloadTransaction
     * that carries mFile as extraInfo, and isDownloaded is cleared until the queue finishes.
     * Without storage permission, it only requests it and leaves the progress view hidden.
     */
    fun startDownload() {
        updateHeaderBar()
        if (PermissionUtil.checkStoragePermission(context)) {
            requireView().findViewById<LinearLayout>(R.id.download_progressbar).show()
            val filePath: File
            if (downloadPath.isNotEmpty()) {
                filePath = File(downloadPath)
            } else if (!downloadUrl.contains("files/sdcard/engage/docs/temp/") && !downloadUrl.contains("/vault/")) {
                filePath = File(
                    requireContext().filesDir,
                    getString(R.string.sdcard_docs_temp_path) + mFile!!.name
                )
            } else {
                filePath = File(downloadUrl)
            }
            if (filePath.exists()) {
                mFile!!.isDownloaded = true
                mFile!!.localStorageViewPath = filePath.absolutePath
                mFile!!.localStorageDownloadedPath = filePath.absolutePath
                OnDownloadSuccess()
            } else {
                val config = arrayOfNulls<String>(2)
                val docTypeArr = booleanArrayOf(true, false, true, false, false)
                if (mFile != null) {
                    downloadTransaction =
                        DownloadTransaction(284, config, this, mFile, docTypeArr)
                    mFile!!.isDownloaded = false
                    downloadTransaction!!.extraInfo = mFile
                    TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, mFile)
                }
            }
        } else {
            PermissionUtil.askStorageStatePermission(requireActivity() as BaseActivity)
        }
    }

    /**
     * Like the first half of handleFileAction, but mFile first switches to the cache entry for
     * updatedId. The sheet's items are rebuilt only if it is already showing; a closed sheet stays
     * closed. updateHeaderBar runs before the switch and reads the entry for id, not updatedId.
     */
    fun updatedFileAction(updatedId: String) {
        val fragment =
            childFragmentManager.findFragmentByTag("bottom") as DialogFragment?
        updateHeaderBar()
        mFile = DocsCache.masterDocsList[updatedId] as MFile?
        bottomSheetMenu.hideProgress()
        if (fragment != null && fragment.dialog != null && fragment.dialog!!.isShowing && mFile != null) {
            val menuList = ArrayList<MAMenuItem>()
            KUtility.addMenuToBottom(menuList, mFile!!, requireContext(), false, false, false)
            bottomSheetMenu.menuItems?.clear()
            bottomSheetMenu.menuItems?.addAll(menuList)
            bottomSheetMenu.notifyData()
            bottomSheetMenu.hideProgress()
            bottomSheetMenu.setStateExpanded(true)
            bottomSheetMenu.showHideGovernanceIcon()
        }
    }

    // Handles a bottom sheet menu item; the view's tag holds the action code
    private fun handleActionClick(view: View) {
        bottomSheetMenu.dismiss()
        // The document is stored under the tag key R.id.doc_size; a click without it does nothing
        // beyond dismissing the sheet.
        val doc = view.getTag(R.id.doc_size) as AdvancedDocument? ?: return
        // The plain tag must be an Int action code, or the cast throws; unknown codes fall to the
        // empty else.
        when (view.tag as Int) {
            // Puts only this document in tempSelection, because confirmDelete deletes the first
            // key found there. The prompt ends with the folder confirmation text or with " file?".
            204 -> {
                DocsCache.tempSelection.clear()
                DocsCache.tempSelection[doc.id] = doc
                val isFolder: Boolean = doc.isFolder
                val message = StringBuilder()
                message.append(getString(R.string.delete_alert_are_you_sure_you)).append(' ')
                if (isFolder) {
                    message.append(getString(R.string.delete_folder_confirm_txt))
                } else {
                    message.append(getString(R.string.file).lowercase(Locale.ROOT)).append('?')
                }
                deleteDialog = UiUtility.getDialogBox(
                    activity as BaseActivity,
                    null,
                    getString(R.string.str_delete),
                    message.toString()
                )
                deleteDialog!!.findViewById<View>(R.id.signout_yes_btn_id)!!
                    .setOnClickListener { confirmDelete(isFolder) }
                deleteDialog!!.findViewById<View>(R.id.signout_no_btn_id)!!
                    .setOnClickListener { dismissDeleteDialog() }
                deleteDialog!!.show()
            }
            // Selects just this document, then starts DocsListActivity through the host activity
            // with request code 100, so the result is delivered to that activity.
            205 -> {
                DocsCache.tempSelection.clear()
                DocsCache.tempSelection[doc.id] = doc
                val moveIntent = Intent(context, DocsListActivity::class.java)
                moveIntent.putExtra("isShareFlow", true)
                moveIntent.putExtra("isMove", true)
                moveIntent.putExtra("intentDocId", "0")
                makeActivityPerformed()
                (activity as BaseActivity).startActivityForResult(
                    moveIntent,
                    100
                )
            }
            // The host activity is passed both as the context and as the second argument to
            // UiUtility.handleRenameDocument.
            206 -> UiUtility.handleRenameDocument(
                activity as BaseActivity,
                "1",
                doc.id,
                activity as BaseActivity,
                doc.name
            )
            213 -> {
                val i = Intent(context, DocMetadataView::class.java)
                i.putExtra("docId", doc.id)
                makeActivityPerformed()
                (activity as BaseActivity).startActivity(i)
            }
            // Passes the document's mLink so ShareDocumentLink has the link to share.
            1002 -> {
                val intent = Intent(context, ShareDocumentLink::class.java)
                intent.putExtra("docId", doc.id)
                intent.putExtra("docLink", doc.mLink)
                makeActivityPerformed()
                (activity as BaseActivity).startActivity(intent)
            }
            // The host activity is passed twice to RequestUtility.sendPinDocumentRequest, along
            // with the document and its id.
            211 -> RequestUtility.sendPinDocumentRequest(
                activity as BaseActivity,
                doc,
                activity as BaseActivity,
                doc.id
            )
            // DocumentShareScreen and AccessHistoryScreen below get the same "fromDoc" and "id"
            // extras.
            208 -> {
                val intent = Intent(context, DocumentShareScreen::class.java)
                makeActivityPerformed()
                intent.putExtra("fromDoc", true)
                intent.putExtra("id", doc.id)
                (activity as BaseActivity).startActivity(intent)
            }
            207 -> {
                val intent = Intent(context, AccessHistoryScreen::class.java)
                makeActivityPerformed()
                intent.putExtra("fromDoc", true)
                intent.putExtra("id", doc.id)
                (activity as BaseActivity).startActivity(intent)
            }
            // Removes a saved download under Cache.lock: it deletes the database row, then the
            // local file, then the downloadDocuments entry. When the downloaded copy has the same
            // versionNumber as the cached document, the document's own file is deleted; otherwise
            // the downloaded copy's file is deleted. Any exception, such as a missing
            // downloadDocuments entry in the else branch, is only logged. The host handler then
            // receives a message with what 2.
            200 -> {
                val docId: String = doc.id
                val downloadedDocument: MFile? =
                    DocsCache.masterDocsList[docId] as MFile? ?: DocsCache.searchDocsList.getElement(docId) as MFile?
                synchronized(Cache.lock) {
                    var db: SQLiteDatabase? = null
                    try {
                        // The database is closed in finally, even when the deletion throws.
                        val dbManager = DBManager(context)
                        db = dbManager.readableDatabase
                        SavedDocsTables.deleteDownloadedDocument(db, docId)
                        if (downloadedDocument != null) {
                            val tempDownloadedDocument: MFile? =
                                DocsCache.downloadDocuments.getElement(
                                    docId
                                ) as MFile?
                            if (tempDownloadedDocument != null && tempDownloadedDocument
                                    .versionNumber == downloadedDocument
                                    .versionNumber
                            ) {
                                if (downloadedDocument.localStorageDownloadedPath != null) {
                                    val file: File =
                                        File(downloadedDocument
                                            .localStorageDownloadedPath)
                                    if (file.exists()) {
                                        file.delete()
                                    }
                                }
                            } else {
                                if (tempDownloadedDocument?.localStorageDownloadedPath != null) {
                                    val file: File =
                                        File(tempDownloadedDocument
                                            .localStorageDownloadedPath)
                                    if (file.exists()) {
                                        file.delete()
                                    }
                                }
                            }
                            DocsCache.downloadDocuments.removeElement(
                                downloadedDocument
                            )
                            // Clears the local paths and the downloaded flag, so the document no
                            // longer points at the deleted file.
                            downloadedDocument.localStorageViewPath = null
                            downloadedDocument.localStorageDownloadedPath = null
                            downloadedDocument.isDownloaded = false
                        } else {
                            val tempDownloadedDocument: MFile =
                                DocsCache.downloadDocuments.getElement(
                                    docId
                                ) as MFile
                            if (tempDownloadedDocument.localStorageDownloadedPath != null) {
                                val file: File =
                                    File(tempDownloadedDocument
                                        .localStorageDownloadedPath)
                                if (file.exists()) {
                                    file.delete()
                                }
                            }
                            DocsCache.downloadDocuments.removeElement(
                                tempDownloadedDocument
                            )
                        }
                        val msg: Message =
                            (activity as BaseActivity).mHandler.obtainMessage(2, -129, -129)
                        (activity as BaseActivity).mHandler.sendMessage(msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        if (db != null) {
                            db.close()
                        }
                    }
                }
            }
            // The cast requires the document to be an MFile. The like lists are cleared so
            // LikeMembersListView starts without stale entries.
            202 -> {
                val file: MFile = doc as MFile
                Cache.likeList.clear()
                Cache.allLikeList.clear()
                val likeIntent =
                    Intent(activity as BaseActivity, LikeMembersListView::class.java)
                likeIntent.putExtra("docId", file.id)
                makeActivityPerformed()
                (activity as BaseActivity).startActivity(likeIntent)
            }
            // Sends the like request for this file with the host activity as context; the cast
            // requires an MFile.
            201 -> {
                val file: MFile = doc as MFile
                RequestUtility.sendLikeFileRequest(
                    file,
                    activity as BaseActivity
                )
            }
            // Opens the comment list for this file; the cast requires an MFile.
            203 -> {
                val file: MFile = doc as MFile
                val call: Intent = Intent(
                    activity as BaseActivity,
                    DocumentCommentListView::class.java
                )
                call.putExtra("docId", file.id)
                makeActivityPerformed()
                (activity as BaseActivity).startActivity(call)
            }
            else -> {}
        }
    }

    /**
     * Steps one page from currentPage: direction -1 from page 2 shows page 1, and 1 from page 2
     * shows page 3 only if it exists, since showPage checks the upper bound.
     */
    private fun onNavigateClick(direction: Int) {
        val index: Int = if (direction < 0) currentPage!!.index - 1 else currentPage!!
            .index + 1
        showPage(index)
    }

    /**
     * Dismisses the prompt, shows a progress dialog and sends the delete request for the first key
     * in tempSelection, which case 204 set to this single document.
     */
    private fun confirmDelete(isFolder: Boolean) {
        deleteDialog!!.dismiss()
        ProgressDialogHandler.show(
            activity as BaseActivity,
            getString(R.string.processing_str),
            true,
            false,
            "1"
        )
        RequestUtility.sendDeleteFolderFileRequest(
            activity as BaseActivity,
            DocsCache.tempSelection.keys.toTypedArray()[0],
            isFolder
        )
    }

    /**
     * Sends the local file as application/pdf through the content URI from Utility.getFileProvider
     * and lets the user pick the target app; nothing happens before the download completes.
     */
    fun shareFile() {
        if (downloadedFile && mFile != null) {
            val shareIntent: Intent = Intent(Intent.ACTION_SEND).setType("application/pdf")
            shareIntent.putExtra(
                Intent.EXTRA_STREAM, Utility.getFileProvider(requireContext(),
                    File(mFile!!.localStorageDownloadedPath)
                )
            )
            startActivity(Intent.createChooser(shareIntent, "Share File"))
        }
    }

    /**
     * Throws if no delete dialog has been built yet.
     */
    fun dismissDeleteDialog() {
        deleteDialog!!.dismiss()
    }

    companion object {
        /** The previous (-1) and next (1) page buttons. */
        @JvmStatic
        fun onNavigateClick(direction: Int, viewer: MAPdfViewer, view: View) = viewer.onNavigateClick(direction)
    }
}
