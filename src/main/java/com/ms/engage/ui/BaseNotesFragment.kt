/*
 * Shows a list of notes in a swipe-to-refresh recycler and runs the per-note actions: pin or
 * unpin, copy link, link sharing, rename, duplicate, delete and PDF download. Tapping a row's
 * three-dot icon builds a bottom-sheet menu, and the tapped item's code is routed through
 * onMenuItemClicked. A long-press context menu offers codes 1 to 3 through onContextItemSelected.
 * Each path first stores the tapped note in the companion selectedNote, which the later callbacks
 * read with !!. Subclasses supply sendRequest, setListData and setEmptyViewText, server replies
 * arrive through handleUI, and parentActivity is only usable after onActivityCreated has run.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.MAMenuItem
import com.ms.engage.model.NoteModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * The fragment is its own refresh, load-more and row-click listener; buildListView hands this
 * instance to the adapter for those roles.
 */
abstract class BaseNotesFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener,
    OnLoadMoreListener, View.OnClickListener {
    var note: NoteModel? = null
    var adapter: NotesRecyclerAdapter? = null
    lateinit var parentActivity: NotesListViewKt
    /**
     * The same list instance is passed to the adapter, and its size decides the load-more footer
     * in buildListView and search.
     */
    var notesList: ArrayList<NoteModel> = ArrayList()
    /**
     * When true, buildListView hides the load-more footer on later rebuilds.
     */
    var isGotEmpty = false
    /**
     * onLoadMore sets this after calling sendRequest and makes no further request while it stays
     * true.
     */
    var isReqSend = false
    /**
     * Read once in onActivityCreated; gates the link sharing, rename and duplicate items in the
     * bottom sheet.
     */
    private var serverVersion13_2 = false
    /**
     * Id of the last download enqueued for code 4; each new enqueue overwrites it, so only the
     * latest download is opened on completion.
     */
    var downloadID: Long = 0
    /**
     * Keeps the receiver registered at most once and lets onDestroy unregister only what was
     * registered.
     */
    private var isDownloadReceiverRegistered = false
    /**
     * One sheet instance reused for every three-dot tap; onClick replaces its items, while
     * onLinkSharingChanged and the 547 response edit them in place.
     */
    var bottomMenu: BottomSheetMenu = BottomSheetMenu()
    /**
     * Forwards switch toggles from the bottom sheet's link sharing item to onLinkSharingChanged.
     */
    private val checkedChangeListener: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            this.onLinkSharingChanged(
                compoundButton,
                isChecked,
            )
        }

    private val menuClickListener: View.OnClickListener =
        View.OnClickListener { view: View -> this.onMenuItemClicked(view) }
    /**
     * Receives every download-complete broadcast and ignores those whose id differs from
     * downloadID.
     */
    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: android.content.Intent,
        ) {
            val completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadID == completedId) {
                // Looks up the finished download's row to read its status and local URI.
                val query = DownloadManager.Query()
                query.setFilterById(downloadID)
                val manager =
                    parentActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val cursor = manager.query(query)
                // If the download row no longer exists, the cursor is empty and nothing is opened.
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                        // openFile uses only the path part of this local URI string.
                        val uriString =
                            cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))

                        openFile(uriString)
                    }
                }
                // Closed whether or not a row was found or the download succeeded.
                cursor.close()
            }
        }
    }

    /**
     * Mirrors the link sharing switch into the open sheet and the selected note, then sends the
     * chosen state to the server. Turning it off removes the code 1 "Get link" item. Turning it on
     * inserts that item only when the note has a link; with an empty link the note's flag is left
     * unchanged, but the request is still sent.
     */
    private fun onLinkSharingChanged(
        compoundButton: CompoundButton,
        isChecked: Boolean,
    ) {
        val bottomSheetMenu = bottomMenu
        if (!isChecked) {
            // Sharing turned off: drop the get link item
            for (item in bottomSheetMenu.menuItems) {
                if (item.code == 1) {
                    // get link
                    bottomSheetMenu.menuItems.remove(item)
                    selectedNote!!.isLinkSharingOn = false
                    break
                }
            }

            // Updates the code 5 switch so it shows the note's new flag.
            for (item in bottomSheetMenu.menuItems) {
                if (item.code == 5) {
                    // link sharing
                    item.showSwitch(selectedNote!!.isLinkSharingOn)
                }
            }
        } else if (selectedNote!!.mLink.isNotEmpty()) {
            // If current link contains value
            val menuItem = MAMenuItem()
            menuItem.setTittle(getString(R.string.str_get_link))
            menuItem.setCode(1)
            // Index 2 puts the item directly after the pin item (0) and the link sharing item (1),
            // matching the order onClick builds. The switch only exists when both of those items
            // are present, so the list has at least two entries.
            bottomSheetMenu.menuItems.add(2, menuItem)
            selectedNote!!.isLinkSharingOn = true
            for (item in bottomSheetMenu.menuItems) {
                if (item.code == 5) {
                    // link sharing
                    item.showSwitch(selectedNote!!.isLinkSharingOn)
                }
            }
        }
        RequestUtility.sendNoteLinkSharing(
            parentActivity,
            isChecked,
            selectedNote!!.id,
            selectedNote!!.isckeditorcollab,
        )
        // Keeps the sheet expanded, redraws its items, and redraws the rows so they reflect the
        // changed note.
        bottomSheetMenu.setStateExpanded(true)
        bottomSheetMenu.notifyData()
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Removes the row highlight set in onClick; -1 means no row is selected.
     */
    private fun onMenuDismissed(di: DialogInterface?) {
        if (adapter != null) {
            adapter!!.setSelectedPosition(-1)
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The view's tag is the item's code and must be an Int. The sheet is dismissed and cleared
     * before the action runs, and codes not listed here do nothing.
     */
    fun onMenuItemClicked(view: View) {
        bottomMenu.dismiss()
        bottomMenu.hideProgress()
        bottomMenu.clearData()
        when (view.tag as Int) {
            // 542: rename note request
            6 -> UiUtility.showNoteDialog(parentActivity, selectedNote!!, 542)
            // 543: duplicate note request
            7 ->
                UiUtility.showNoteDialog(
                    parentActivity,
                    selectedNote!!,
                    543,
                )

            // Codes 2 and 3 both flip the current pinned state rather than set a fixed value.
            1 -> copyNoteLink()
            2 -> togglePin(!selectedNote!!.pinned)
            3 -> togglePin(!selectedNote!!.pinned)
            // Code 4 downloads the note as a PDF from a URL built from the note id. Without
            // network nothing happens. Without storage permission the user is only asked for it,
            // so a second tap is needed to start the download.
            4 -> {
                if (Utility.isNetworkAvailable(parentActivity)) {
                    val notePDFLinkStr =
                        Constants.JSON_GET_URL + "v2/notes/" + selectedNote!!.id +
                                "/generate_pdf.pdf"
                    if (!PermissionUtil.checkStoragePermission(parentActivity)) {
                        PermissionUtil.askStorageStatePermission(parentActivity)
                    } else {
                        // valid string
                        if (notePDFLinkStr.startsWith("https") || notePDFLinkStr.startsWith(
                                "https://",
                            )
                        ) {
                            val mType: String?
                            val ext =
                                MimeTypeMap.getFileExtensionFromUrl(notePDFLinkStr)
                            mType =
                                if (ext != null) MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                    ext.lowercase(Locale.getDefault()),
                                ) else null
                            if (mType != null) {
                                val request = DownloadManager.Request(Uri.parse(notePDFLinkStr))
                                // Sends the cookies the app's web views hold for this URL, so the
                                // download uses that session.
                                val cookies =
                                    CookieManager.getInstance().getCookie(notePDFLinkStr)
                                request.addRequestHeader("Cookie", cookies)
                                // Called only below Android Q, where media scanning of downloads
                                // is still set per request.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) request.allowScanningByMediaScanner()
                                request.setMimeType(mType)
                                request.setNotificationVisibility(
                                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
                                )
                                try {
                                    // guessFileName takes the name from the built
                                    // content-disposition, so a note titled "Plan" is saved as
                                    // "Plan.pdf" in Downloads. If setting the destination throws,
                                    // the request keeps DownloadManager's default location.
                                    request.setDestinationInExternalPublicDir(
                                        Environment.DIRECTORY_DOWNLOADS, URLUtil
                                            .guessFileName(
                                                notePDFLinkStr,
                                                "attachment; filename=\"" + selectedNote!!.title +
                                                        ".pdf\" ",
                                                mType,
                                            ),
                                    )
                                } catch (ignored: Exception) {
                                }
                                request.setDescription(
                                    getString(R.string.str_download_via) + " " +
                                            Utility.getApplicationName(parentActivity) +
                                            "...",
                                )
                                // The toast appears before enqueueing, even if no DownloadManager
                                // is obtained.
                                MAToast.makeText(
                                    parentActivity,
                                    R.string.str_download_started,
                                    Toast.LENGTH_LONG,
                                )

                                val manager =
                                    parentActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
                                if (manager != null) {
                                    // Stored so downloadReceiver can recognise this download's
                                    // completion and open the file.
                                    downloadID = manager.enqueue(request)
                                }
                            } else {
                                val mIntent =
                                    Intent(Intent.ACTION_VIEW, Uri.parse(notePDFLinkStr))
                                startActivity(mIntent)
                            }
                        }
                    }

                    // This is registered the first time code 4 is chosen with a network, including
                    // when nothing was enqueued.
                    if (!isDownloadReceiverRegistered) {
                        parentActivity.registerReceiver(
                            downloadReceiver,
                            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                        )
                        isDownloadReceiverRegistered = true
                    }
                }
            }

            // Link sharing is driven by the item's switch through checkedChangeListener, so
            // tapping the item does nothing here.
            5 -> {}
            // Delete asks for confirmation first: the yes button goes to onDeleteConfirmed and the
            // no button only closes the dialog. Both button ids must exist in the dialog's layout,
            // or the !! throws.
            8 -> {
                val dialog = UiUtility.getDialogBox(
                    parentActivity, parentActivity,
                    getString(R.string.str_delete),
                    getString(R.string.delete_alert_are_you_sure_you) + " " +
                            getString(R.string.note).lowercase(Locale.getDefault()) + "?",
                )
                dialog.setTitle(R.string.str_delete)
                val signout_yes_btn = dialog.findViewById<View?>(R.id.signout_yes_btn_id)
                signout_yes_btn!!.setOnClickListener { v: View -> onDeleteConfirmed(dialog, v) }

                val siginout_no_btn_id = dialog.findViewById<View?>(R.id.signout_no_btn_id)
                siginout_no_btn_id!!.setOnClickListener { dialog.dismiss() }

                dialog.setCancelable(true)
                dialog.show()
            }
        }
    }

    /**
     * Sends the delete only when the network is available, and closes the dialog either way. The
     * list is updated later, when the 544 response reaches handleUI.
     */
    fun onDeleteConfirmed(
        alertDialog: AppCompatDialog,
        button: View,
    ) {
        if (Utility.isNetworkAvailable(parentActivity)) {
            // 544: delete note request
            RequestUtility.sendNoteCURD("", parentActivity, selectedNote!!.id, 544)
        } else {
            MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_SHORT)
        }
        alertDialog.dismiss()
    }

    abstract fun sendRequest()

    private fun showFooter() {
        adapter!!.isFooter = true
    }

    /**
     * togglePin passes !pin, so unpinning calls it with true and pinning with false.
     */
    abstract fun setListData(showList: Boolean = false)

    /**
     * Row views carry a HashMap tag with "note" and "pos". A view without that tag makes these
     * casts throw. The note is stored in the shared selectedNote before anything else, so the
     * sheet and dialog callbacks act on it.
     */
    override fun onClick(view: View?) {
        val data = view!!.tag as HashMap<String, Any>

        selectedNote = data["note"] as NoteModel
        val position = data["pos"] as Int

        when (view.getId()) {
            R.id.copy_link -> copyNoteLink()
            R.id.pin_it -> {
                togglePin(!selectedNote!!.pinned)
            }

            // Builds the sheet items in a fixed order. Pin or unpin always comes first. On 13.2
            // servers, when the note can be shared, the link sharing switch follows, then "Get
            // link" if sharing is on, then rename and duplicate. Download is added unless the role
            // is VIEWER_NO_DOWNLOAD and the link is empty, and delete only for OWNER. For example,
            // an owner on 13.2 with sharing on and a link gets codes 2 or 3, 5, 1, 6, 7, 4, 8.
            R.id.three_dot_icon -> {
                // Highlights the tapped row until onMenuDismissed resets the selection.
                adapter!!.setSelectedPosition(position)
                adapter!!.notifyItemChanged(position)

                val menuItems = ArrayList<MAMenuItem>()

                val menuItem = MAMenuItem()
                // Code 2 unpins and code 3 pins, matching UNWATCH_FEED and WATCH_FEED.
                if (selectedNote!!.pinned) {
                    menuItem.setTittle(getString(R.string.str_dm_unwatch_it))
                    menuItem.setCode(2)
                } else {
                    menuItem.setTittle(getString(R.string.str_watch))
                    menuItem.setCode(3)
                }

                menuItems.add(menuItem)


                if (serverVersion13_2) {
                    if (selectedNote!!.canShareNote) {
                        val menuItemLinkSharing = MAMenuItem()
                        menuItemLinkSharing.setTittle(getString(R.string.str_link_sharing))
                        menuItemLinkSharing.setCode(5)
                        menuItemLinkSharing.showSwitch(selectedNote!!.isLinkSharingOn)
                        menuItems.add(menuItemLinkSharing)

                        if (selectedNote!!.isLinkSharingOn) {
                            val menuItemGetLink = MAMenuItem()
                            menuItemGetLink.setTittle(getString(R.string.str_get_link))
                            menuItemGetLink.setCode(1)
                            menuItems.add(menuItemGetLink)
                        }
                    }
                    if (selectedNote!!.canShareNote) {
                        val menuItemRename = MAMenuItem()
                        menuItemRename.setTittle(getString(R.string.str_rename))
                        menuItemRename.setCode(6)
                        menuItems.add(menuItemRename)

                        val menuItemDuplicate = MAMenuItem()
                        menuItemDuplicate.setTittle(getString(R.string.str_duplicate))
                        menuItemDuplicate.setCode(7)
                        menuItems.add(menuItemDuplicate)
                    }
                }
                // The download item needs both a role other than VIEWER_NO_DOWNLOAD (compared
                // ignoring case) and a non-empty note link.
                if (!selectedNote!!.user_role.equals(
                        Constants.VIEWER_NO_DOWNLOAD,
                        ignoreCase = true,
                    ) && selectedNote!!.mLink.isNotEmpty()
                ) {
                    val menuItemDownload = MAMenuItem()
                    menuItemDownload.setTittle(getString(R.string.str_download_pdf))
                    menuItemDownload.setCode(4)
                    menuItems.add(menuItemDownload)
                }

                if (selectedNote!!.user_role.equals(Constants.OWNER, ignoreCase = true)) {
                    val menuItemDelete = MAMenuItem()
                    menuItemDelete.setTittle(getString(R.string.str_delete))
                    menuItemDelete.setCode(8)
                    menuItems.add(menuItemDelete)
                }

                bottomMenu.setNote(selectedNote)
                bottomMenu.setMenuItems(menuItems)
                bottomMenu.setStateExpanded(true)
                bottomMenu.setOnCheckedChangeListener(checkedChangeListener)
                bottomMenu.show(parentActivity.supportFragmentManager, "bottom")
                bottomMenu.setListener(menuClickListener)

                bottomMenu.setDismissListener { dialogInterface: DialogInterface? ->
                    onMenuDismissed(
                        dialogInterface,
                    )
                }
            }
        }
    }

    /**
     * Context item callbacks can reach every fragment in the activity, so only the current
     * fragment acts. A null selectedNote is also skipped. Unlike the sheet, codes 2 and 3 here set
     * a fixed pin state, and the super result is always returned.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (parentActivity.getCurrentFragment() != this) {
            return super.onContextItemSelected(item)
        }
        if (selectedNote == null) {
            return super.onContextItemSelected(item)
        }

        when (item.itemId) {
            1 -> copyNoteLink()
            2 -> togglePin(false)
            3 -> togglePin(true)
        }
        return super.onContextItemSelected(item)
    }

    /**
     * The toast is shown only when Utility.copytext reports success.
     */
    private fun copyNoteLink() {
        if (Utility.copytext(
                selectedNote!!.mLink,
                parentActivity,
            )
        ) {
            MAToast.makeText(
                parentActivity,
                getString(R.string.copy_to_clipboard),
                Toast.LENGTH_SHORT,
            )
        }
    }

    /**
     * Updates the cached master copy and the pinned list before sending the request, so
     * setListData shows the change at once. If the note is not in masterNotes, the cache is left
     * alone but the request is still sent. If no pinned notes are cached, only
     * isNotePinUnpinPerformed is set.
     */
    private fun togglePin(pin: Boolean) {
        val cachedMasterNotes = Cache.masterNotes
        val tempNote = cachedMasterNotes[selectedNote!!.id]
        if (tempNote != null) {
            if (pin) {
                tempNote.pinned = true
                // add the note to top of pinned notes
                val cachedPinnedNotes = Cache.pinnedNotes
                if (!cachedPinnedNotes.isEmpty()) {
                    Cache.pinnedNotes.add(0, tempNote)
                } else {
                    // pinned notes not loaded yet, flag the change instead
                    Cache.isNotePinUnpinPerformed = true
                }
            } else {
                tempNote.pinned = false
                if (Cache.pinnedNotes.contains(tempNote)) {
                    Cache.pinnedNotes.remove(tempNote)
                }
            }
        }
        RequestUtility.pinUnpinNote(parentActivity, pin, selectedNote!!.id)
        setListData(!pin)
    }

    /**
     * The first call creates the adapter and attaches it to the recycler. Later calls only pass
     * the list in again. The footer is shown on a rebuild only when isGotEmpty is false and there
     * are at least 200 notes: 150 notes hides it, and 250 notes with isGotEmpty false shows it. On
     * the first call, the adapter's own footer default stays unless the list is under 200.
     */
    fun buildListView() {
        // When first req to server
        if (adapter == null) {
            adapter = NotesRecyclerAdapter(notesList, parentActivity, this, this, this)
            if (notesList.size < 200) {
                adapter!!.isFooter = false
            }
            val notesListView = requireView().findViewById<SwipeMenuRecyclerView>(R.id.noteRecycler)

            notesListView.setAdapter(adapter)
        } else {
            // On Server Req sent again

            if (!isGotEmpty) {
                adapter!!.isFooter = true
            } else {
                // No Req to be send again from server , got empty
                adapter!!.isFooter = false
            }

            if (notesList.size < 200) {
                adapter!!.isFooter = false
            }

            adapter!!.setData(notesList)
        }
    }

    abstract fun setEmptyViewText()

    /**
     * Only messages with what == 1 are handled here, and the header loader is hidden for all of
     * them, including those passed on in the else branch. Any other what goes straight to the
     * parent activity.
     */
    open fun handleUI(message: Message) {
        if (message.what != 1) {
            parentActivity.handleUiInParent(message)
            return
        }

        parentActivity.headerBar.hideProgressLoaderInUI()

        when (message.arg1) {
            533,
            534,
                -> {
                // For 533 and 534, the list is rebuilt only when arg2 is 4. Otherwise the loader
                // has still been hidden.
                if (message.arg2 != 4) return

                setListData()
            }

            // rename, delete and duplicate note responses
            542,
            544,
            543,
                -> {
                // A duplicate shows the refresh spinner and calls onRefresh, while rename and
                // delete only rebuild the list through setListData.
                if (message.arg1 == 543) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                        true
                    onRefresh()
                } else {
                    setListData()
                }
            }

            // link sharing response
            547 -> {
                // Turns off every link sharing switch and removes the "Get link" item. The removal
                // happens after the loop so the list is not changed during iteration, and only the
                // last code 1 item found is removed.
                var tempItem: MAMenuItem? = null
                for (item in bottomMenu.menuItems) {
                    if (item.code == 5) {
                        // link sharing
                        item.switchState = false
                    }
                    if (item.code == 1) {
                        tempItem = item
                    }
                }
                if (tempItem != null) {
                    bottomMenu.menuItems.remove(tempItem)
                }
                bottomMenu.notifyData()
                adapter!!.notifyDataSetChanged()
            }

            else -> parentActivity.handleUiInParent(message)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read before anything else so onClick can gate its menu items on the server version.
        serverVersion13_2 = Utility.isServerVersion13_2(context)
        // The cast throws unless the fragment is hosted by NotesListViewKt. Every later use of
        // parentActivity depends on this assignment.
        parentActivity = activity as NotesListViewKt
        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById<SwipeRefreshLayout?>(
                R.id.swipeRefreshLayout,
            ),
            context,
        )
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.noteRecycler).layoutManager =
            LinearLayoutManager(
                requireContext(),
            )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(
            this,
        )
        // The subclass sets its empty-state text before the layout is attached as the recycler's
        // empty view.
        setEmptyViewText()

        requireView().findViewById<SwipeMenuRecyclerView>(R.id.noteRecycler)
            .setEmptyView(
                requireView().findViewById<RelativeLayout?>(R.id.offline_empty_list_layout),
            )
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?,
    ) {
        // Long-pressed views carry a NoteModel tag, unlike the HashMap tag onClick reads. Item 1
        // appears only for notes with a link, and item 2 or 3 follows the pin state.
        super.onCreateContextMenu(menu, v, menuInfo)
        if (v.tag != null) {
            selectedNote = v.tag as NoteModel

            menu.setHeaderTitle(selectedNote!!.title)

            if (selectedNote!!.mLink.isNotEmpty()) {
                menu.add(0, 1, 1, getString(R.string.str_get_link))
            }

            if (selectedNote!!.pinned) {
                menu.add(0, 2, 2, getString(R.string.str_dm_unwatch_it))
            } else {
                menu.add(0, 3, 2, getString(R.string.str_watch))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.notes_fragment, container, false)

    // Load More get called here
    override fun onLoadMore() {
        // Guards against repeated load-more calls while a request is pending.
        if (!isReqSend) {
            sendRequest()
            isReqSend = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Returns when the fragment has no view yet, since setListData needs it.
        if (view == null) return

        // The list is rebuilt only when there is no search query, so an active filter is not
        // replaced on resume.
        if ((activity as NotesListViewKt)
                .headerBar
                .searchQuery()
                .isEmpty()
        ) {
            setListData()
        }
    }

    override fun onDestroy() {
        // The receiver was registered on the activity, so it is unregistered there. The flag
        // avoids unregistering a receiver that was never registered, which would throw.
        if (isDownloadReceiverRegistered) {
            parentActivity.unregisterReceiver(downloadReceiver)
            isDownloadReceiverRegistered = false
        }
        super.onDestroy()
    }

    /**
     * Takes the path from the local URI and wraps the file in a FileProvider URI whose authority
     * comes from a string resource. Any failure, such as a null path, a file outside the
     * provider's paths or no app to view PDFs, is caught and ends in the toast.
     */
    protected fun openFile(fileName: String) {
        val file: File
        try {
            val uri = Uri.parse(fileName)
            file = File(uri.path as String)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lets the receiving viewer read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            val fileUri = FileProvider.getUriForFile(
                parentActivity,
                this.getString(R.string.str_file_provider_name),
                file,
            )
            intent.setDataAndType(fileUri, "application/pdf")
            parentActivity.isActivityPerformed = true
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            MAToast.makeText(parentActivity, "No PDF Viewer Installed", Toast.LENGTH_LONG)
        }
    }

    /**
     * Does nothing until buildListView has created the adapter. The footer is shown, on the UI
     * thread, only when there are at least 200 notes and the search is empty; otherwise it is
     * hidden. The key is trimmed of leading and trailing characters at or below a space before
     * filtering.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun search(searchKey: String) {
        if (adapter == null) return

        val isPagination = notesList.size >= 200 && searchKey.isEmpty()
        if (isPagination) {
            val activity = getActivity()
            activity?.runOnUiThread { this.showFooter() }
        } else {
            adapter!!.isFooter = isPagination
        }
        adapter!!.getFilter().filter(searchKey.trim { it <= ' ' })
    }

    /**
     * The constants carry the same codes used by the sheet and context menu items.
     */
    companion object {
        const val SHARE_FEED: Int = 1
        const val UNWATCH_FEED: Int = 2
        const val WATCH_FEED: Int = 3
        const val DOWNLOAD_PDF: Int = 4
        const val LINK_SHARING: Int = 5
        const val RENAME_NOTE: Int = 6
        const val DUPLICATE_NOTE: Int = 7
        const val DELETE_NOTE: Int = 8
        /**
         * A single note shared by all instances, set before every action and read with !! by the
         * action handlers.
         */
        var selectedNote: NoteModel? = null
    }
}
