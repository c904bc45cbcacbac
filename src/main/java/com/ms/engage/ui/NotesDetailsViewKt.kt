/*
 * Shows one note in a WebView that hosts an in-page editor and connects that page to native
 * screens, menus and the note server. onCreate sets up the WebView, cookies and link routing, then
 * either loads the cached note's page or asks the server for the note first. Server replies come
 * in through cacheModified, which turns them into what=1 Messages (arg1 request type, arg2 3 or 4,
 * obj payload) on mHandler; handleUI then reloads the page, rebuilds the header, shows toasts or
 * finishes. The header bar is rebuilt from the note's flags, pageLoaded and headerButtonsEnabled,
 * and the page sets the last of these through the "Android" JavaScript bridge. Back and Home go
 * through closeActivity, which asks the page before the screen closes.
 */
package com.ms.engage.ui

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.util.Log
import android.view.ActionMode
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.MAMenuItem
import com.ms.engage.model.NoteModel
import com.ms.engage.utils.CommonWebViewSettings
import com.ms.engage.utils.Constants
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.UrlUtils
import com.ms.engage.utils.Utility
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NestedWebViewForNote

import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Also acts as the pull-to-refresh listener, so a pull on the swipe layout calls onRefresh.
 */
open class NotesDetailsViewKt : EngageBaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Gates the collaborator and comment header buttons; handleUI clears it before each page
     * reload and the page's isNoteReady call sets it back to true.
     */
    var headerButtonsEnabled: Boolean = false
    /**
     * Read from the FROM_LINK extra. When true, onCreate fetches the note while online even if it
     * is cached, and handleDelayedAction closes the screen unless it was opened from the custom
     * landing.
     */
    var forceRefresh: Boolean = false
    /**
     * Filled from Cache.masterNotes. updateHeaderBar, handleUI and the menu code dereference it
     * with !!, so they must run only once it is loaded.
     */
    private var note: NoteModel? = null
    /**
     * Set by onPageFinished. The outline button waits for it, and once it is true later reloads no
     * longer add the editor_mode query.
     */
    var pageLoaded: Boolean = false
    private var noteId = ""
    private var noteUrl = ""
    lateinit var headerBar: MAToolBar
    /**
     * Set first thing in onCreate. Most helper calls receive instance.get() rather than this.
     */
    lateinit var instance: WeakReference<NotesDetailsViewKt>
    private var cookieManager: CookieManager? = null
    /**
     * Kept so the item listener can dismiss the popup after any choice.
     */
    private var moreOptionsPopup15: PopupWindow? = null
    /**
     * Set at the end of onCreate from the server version check. It gates link sharing, rename,
     * duplicate and delete in the menu, and the outline and share buttons in the header.
     */
    private var isServerVersion13Plus = false

    /**
     * Clearing the menu removes the default items from the text-selection action bar in the note
     * page.
     */
    override fun onActionModeStarted(mode: ActionMode) {
        mode.menu.clear()
        super.onActionModeStarted(mode)
    }

    /**
     * Handles only what=1 messages built by cacheModified: arg1 is the request type, and arg2 is 3
     * on the success path or 4 on the error path. Anything else goes to the base class.
     */
    override fun handleUI(msg: Message) {
        if (msg.what == 1) {
            when (msg.arg1) {
                547 -> {
                    if (msg.arg2 == 3) {
                        // Here obj is the Boolean taken from the request's second parameter. When
                        // it differs from the note's current collab flag, the page editor is
                        // rebuilt with the note's flags before the note detail is fetched again.
                        if (msg.obj != null && note!!.isckeditorcollab != msg.obj) {
                            reinitializeCkeditor()
                        }
                        RequestUtility.getNoteDetail(instance.get(), noteId, false)
                    }
                }
                532 -> {
                    // The refresh spinner stops for both success and error replies.
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = false
                    if (msg.arg2 == 3) {
                        // The cache is read again because the reply may have replaced the note.
                        // obj carries the request's extraInfo: true reloads the page and header,
                        // and any other non-null value only rebuilds the header.
                        note = Cache.masterNotes.get(noteId)
                        if (note != null && msg.obj != null && msg.obj == true) {
                            noteUrl = "https://" + Engage.domain + '.' + Engage.url + "/mobile/notes/" + noteId
                            // Edit mode goes into the URL only before the first page finishes.
                            // Pull-to-refresh is turned off so a pull cannot reload the page while
                            // the editor is open.
                            if (editMode && !pageLoaded) {
                                noteUrl += "?editor_mode=true"
                                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isEnabled = false
                            }
                            // The header drops its collaborator and comment buttons until the
                            // reloaded page calls isNoteReady.
                            headerButtonsEnabled = false
                            findViewById<NestedWebViewForNote>(R.id.webView)!!.loadUrl(noteUrl)
                            updateHeaderBar()
                        } else if (note != null && msg.obj != null && msg.obj != true) {
                            updateHeaderBar()
                        }
                    } else if (msg.arg2 == 4) {
                        // obj is null when cacheModified dropped the message for server code 1003.
                        // In that case neither the toast nor the delayed runnable runs.
                        if (msg.obj != null) {
                            MAToast.makeText(instance.get(), msg.obj.toString(), Toast.LENGTH_LONG)
                            // Runs a runnable built with code 2 after 400 ms, once the toast is
                            // showing.
                            mHandler.postDelayed(DispatchRunnable2(this, 2), 400)
                        }
                    }
                }

                533, 534 -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = false
                    when (msg.arg2) {
                        3 -> {
                            // Marks the result OK so the calling screen can tell that something
                            // changed.
                            setResult(RESULT_OK)
                        }
                        4 -> {
                            if (msg.obj == null) return
                            MAToast.makeText(instance.get(), msg.obj.toString(), Toast.LENGTH_SHORT)
                        }
                    }
                }
                // 544 is the request sent by the delete confirmation. On success the caller gets
                // delete=true and the page editor is torn down before finish.
                544 -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = false
                    when (msg.arg2) {
                        3 -> {
                            val dataIntent = Intent()
                            dataIntent.putExtra("delete", true)
                            setResult(RESULT_OK, dataIntent)
                            closeEditorAndFinish()
                        }
                        4 -> {
                            if (msg.obj == null) return
                            MAToast.makeText(instance.get(), msg.obj.toString(), Toast.LENGTH_SHORT)
                        }
                    }
                }
                // Returns the same delete=true result as 544 but leaves the screen open.
                543 -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = false
                    when (msg.arg2) {
                        3 -> {
                            val dataIntent = Intent()
                            dataIntent.putExtra("delete", true)
                            setResult(RESULT_OK, dataIntent)
                        }
                        4 -> {
                            if (msg.obj == null) return
                            MAToast.makeText(instance.get(), msg.obj.toString(), Toast.LENGTH_SHORT)
                        }
                    }
                }
                else -> super.handleUI(msg)
            }
        } else super.handleUI(msg)
    }

    /**
     * Each header button's tag holds the resource id it was registered with in updateHeaderBar, so
     * the when on the tag must use the same ids.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.profile_menu_icon_layout -> {
                Utility.hideKeyboard(instance.get())
                findViewById<NestedWebViewForNote>(R.id.webView)!!
                    .evaluateJavascript("javascript: ckeditorNotesModule.toggleCurrentCollabPopUp()", null)
            }
            R.id.image_action_btn -> {
                when (view.getTag() as Int) {
                    R.drawable.more_action -> {
                        // The menu entries are string resource ids. The popup shows them in order,
                        // and each row's tag carries its id back to MoreOptionsItemClickListener.
                        val options = arrayListOf<Int>()
                        // The first entry switches label with the pin state: a pinned note offers
                        // unwatch, and an unpinned note offers watch.
                        options.add(if (note!!.pinned) R.string.str_dm_unwatch_it else R.string.str_watch)
                        if (isServerVersion13Plus) {
                            if (note!!.canShareNote && !Engage.isGuestUser) {
                                val copyLink = MAMenuItem()
                                copyLink.setTittle(getString(R.string.str_link_sharing))
                                copyLink.setCode(5)
                                copyLink.showSwitch(note!!.isLinkSharingOn)
                                options.add(R.string.str_link_sharing)

                                // Get link is offered only while link sharing is on. Turning
                                // sharing off hides it the next time the menu opens.
                                if (note!!.isLinkSharingOn) {
                                    val getLink = MAMenuItem()
                                    getLink.setTittle(getString(R.string.str_get_link))
                                    getLink.setCode(1)
                                    options.add(R.string.str_get_link)
                                }
                            }

                            if (note!!.canShareNote) {
                                options.add(R.string.str_rename)
                                if (!Engage.isGuestUser) options.add(R.string.str_duplicate)
                            }
                        }
                        // Export is offered unless the role equals VIEWER_NO_DOWNLOAD (ignoring
                        // case), and only when the note has a non-empty link.
                        if (!note!!.user_role
                                .equals(Constants.VIEWER_NO_DOWNLOAD, ignoreCase = true) &&
                            note!!.mLink.isNotEmpty()
                        ) {
                            options.add(R.string.str_export_as_pdf)
                        }
                        // Delete is offered only to the owner, with the role compared ignoring
                        // case, and only on the newer server.
                        if (note!!.user_role.equals(Constants.OWNER, ignoreCase = true) &&
                            isServerVersion13Plus
                        ) {
                            options.add(R.string.str_delete)
                        }

                        moreOptionsPopup15 = UiUtility.showMoreOptionsAsPopup(
                            options.toIntArray(), instance.get(),
                            MoreOptionsItemClickListener(), getString(R.string.str_mark_everything_as_read)
                        )
                        ((moreOptionsPopup15!!.contentView
                            .findViewById<View>(R.id.more_option_list)) as ListView).adapter
                            .run {
                                (this as MoreOptionsAdapter).setSwitchIconState(note!!.isLinkSharingOn)
                            }

                        // The popup is anchored top-end. x is the arrow padding, and y is half the
                        // header height plus that padding; for example, a 56 px header and 8 px
                        // padding give y = 28 + 8 = 36.
                        moreOptionsPopup15!!.showAtLocation(
                            findViewById<View>(R.id.image_action_btn), Gravity.TOP or Gravity.END, resources.getDimension(R.dimen.arrow_padding).toInt(),
                            (resources.getDimension(R.dimen.headerbar_height) / 2).toInt() + resources.getDimension(R.dimen.arrow_padding).toInt()
                        )
                    }
                    // Opens the share screen for this note, filtered to shared notes.
                    R.string.far_fa_share_alt -> {
                        val shareIntent = Intent(this, ShareScreen::class.java)
                        shareIntent.putExtra("FILTER_STRING", getString(R.string.shared_notes))
                        shareIntent.putExtra("noteId", noteId)
                        isActivityPerformed = true
                        startActivity(shareIntent)
                    }
                    // The outline, collaborator and comment buttons only call functions in the
                    // page's ckeditorNotesModule; the page itself shows the UI.
                    R.string.far_fa_clipboard_list -> {
                        Utility.hideKeyboard(instance.get())
                        findViewById<NestedWebViewForNote>(R.id.webView)!!
                            .evaluateJavascript("javascript: ckeditorNotesModule.toggleOutlinePopUp()", null)
                    }
                    R.string.far_fa_user -> {
                        Utility.hideKeyboard(instance.get())
                        findViewById<NestedWebViewForNote>(R.id.webView)!!
                            .evaluateJavascript("javascript: ckeditorNotesModule.toggleCurrentCollabPopUp()", null)
                    }
                    R.string.far_fa_comment -> {
                        Utility.hideKeyboard(instance.get())
                        findViewById<NestedWebViewForNote>(R.id.webView)!!
                            .evaluateJavascript("javascript: ckeditorNotesModule.handleCommentBtnClick()", null)
                    }
                }
            }
            else -> super.onClick(view)
        }
    }

    /**
     * Each row's tag is the string id added in onClick. The popup is dismissed after any click on
     * the more-options list, whether or not the tag matched.
     */
    private inner class MoreOptionsItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, l: Long) {
            if (parent.id == R.id.more_option_list) {
                when (view.getTag() as Int) {
                    R.string.str_watch -> pinOrUnpinNote(true)
                    R.string.str_dm_unwatch_it -> pinOrUnpinNote(false)
                    // Duplicate and rename share one dialog helper and pass 543 or 542 to choose
                    // the operation.
                    R.string.str_duplicate -> UiUtility.showNoteDialog(instance.get(), note,
                        543)
                    R.string.str_rename -> UiUtility.showNoteDialog(instance.get(), note,
                        542)
                    R.string.str_link_sharing -> {
                        // The switch still shows the old state when the row is tapped, so the new
                        // state is its inverse. The note is updated locally before the request is
                        // sent with the collab flag.
                        note!!.isLinkSharingOn = !((view.findViewById<View>(R.id.switch_btn)) as SwitchCompat).isChecked
                        RequestUtility.sendNoteLinkSharing(
                            instance.get(), note!!.isLinkSharingOn, noteId,
                            note!!.isckeditorcollab
                        )
                    }
                    R.string.str_get_link -> {
                        // The toast appears only when the copy helper reports success.
                        if (note != null && Utility.copytext(note!!.mLink, instance.get())) {
                            MAToast.makeText(instance.get(), getString(R.string.copy_to_clipboard),
                                Toast.LENGTH_SHORT)
                        }
                    }
                    R.string.str_delete -> {
                        // Builds the question from the "are you sure" string plus the lowercased
                        // word for note and a question mark.
                        val message = getString(R.string.delete_alert_are_you_sure_you) + " " +
                                getString(R.string.note).lowercase(Locale.getDefault()) + "?"
                        val deleteConfirmationAlert = UiUtility.getDialogBox(
                            instance.get(), instance.get(),
                            getString(R.string.str_delete), message
                        )
                        deleteConfirmationAlert.setTitle(R.string.str_delete)
                        // Yes runs the companion's onDialogActionClick, which sends the delete
                        // request; No only dismisses the dialog.
                        deleteConfirmationAlert.findViewById<View>(R.id.signout_yes_btn_id)!!
                            .setOnClickListener { onDialogActionClick(this@NotesDetailsViewKt, deleteConfirmationAlert, it) }
                        deleteConfirmationAlert.findViewById<View>(R.id.signout_no_btn_id)!!
                            .setOnClickListener { deleteConfirmationAlert.dismiss() }
                        deleteConfirmationAlert.setCancelable(true)
                        deleteConfirmationAlert.show()
                    }
                    R.string.str_export_as_pdf -> {
                        // Nothing happens offline. The PDF URL is JSON_GET_URL +
                        // "v2/notes/<id>/generate_pdf.pdf". Without storage permission the app
                        // asks for it and starts no download now. The completion receiver is
                        // registered either way, and the flag tells onDestroy to unregister it.
                        if (Utility.isNetworkAvailable(instance.get())) {
                            val url = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/generate_pdf.pdf"
                            if (!PermissionUtil.checkStoragePermission(instance.get()))
                                PermissionUtil.askStorageStatePermission(instance.get() as BaseActivity)
                            else downloadNotePDF(url)
                            receiverRegistered = true
                            registerReceiver(downloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                        }
                    }
                }
                moreOptionsPopup15!!.dismiss()
            }
        }
    }

    /**
     * The order matters: instance must be set before any helper gets instance.get(), and noteId,
     * forceRefresh and editMode must be read from the intent before the cache check decides
     * between fetching and loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        // When opened from the custom landing, the layout is placed inside the menu drawer instead
        // of set directly.
        if (fromCustomLanding) setMenuDrawer(R.layout.note_details) else setContentView(R.layout.note_details)

        headerBar = MAToolBar(instance.get(), findViewById(R.id.toolbar))
        headerBar.setActivityName("", instance.get(), true)
        UiUtility.setSwipeRefreshLayoutColor(findViewById(R.id.swipeRefreshLayout), instance.get())
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.setOnRefreshListener(instance.get())
        findViewById<NestedWebViewForNote>(R.id.webView)!!.isNoteModule = true
        // Exposes WebViewJavaScriptInterface to the page as window.Android, which the page uses to
        // signal readiness, toggle refresh and use the clipboard.
        findViewById<NestedWebViewForNote>(R.id.webView)!!.addJavascriptInterface(WebViewJavaScriptInterface(this), "Android")
        findViewById<NestedWebViewForNote>(R.id.webView)!!.onFocusChangeListener = NotesFocusListener(this)
        findViewById<NestedWebViewForNote>(R.id.webView)!!.webViewClient = object : WebViewClient() {
            // When a page finishes, the progress overlay and spinner go away, pageLoaded is set,
            // and the header is rebuilt so the outline button can appear.
            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d(TAG, "onPageFinished")
                super.onPageFinished(view, url)
                findViewById<RelativeLayout>(R.id.progressBar)!!.visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = false
                pageLoaded = true
                updateHeaderBar()
            }

            // The note's own URL loads normally. The editor-mode scheme URL is stopped here
            // because shouldOverrideUrlLoading handles it. Any other URL is stopped and passed to
            // the app's link handler, and the screen first runs closeActivity if it was opened
            // from the menu drawer. The progress overlay is made visible in every case.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Log.d(TAG, "onPageStarted url ::$url")
                var webViewLoaded = false
                if (!webViewLoaded) findViewById<RelativeLayout>(R.id.progressBar)!!.visibility = View.VISIBLE
                when {
                    url.equals(noteUrl, ignoreCase = true) -> super.onPageStarted(view, url, favicon)
                    url.equals("mangoapps://editor_mode", ignoreCase = true) -> {
                        findViewById<NestedWebViewForNote>(R.id.webView)!!.stopLoading()
                        view!!.stopLoading()
                    }
                    else -> {
                        findViewById<NestedWebViewForNote>(R.id.webView)!!.stopLoading()
                        view!!.stopLoading()
                        if (intent != null && intent.hasExtra("from_menu_drawer")) closeActivity()
                        LinkifyWithMangoApps(instance.get(), Intent(Intent.ACTION_VIEW, Uri.parse(url))).handleLinkifyText()
                    }
                }
                findViewById<RelativeLayout>(R.id.progressBar)!!.visibility = View.VISIBLE
            }

            // The older string-based callback lets every URL load; the request-based overload
            // below does the routing.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.d(TAG, "shouldOverrideUrlLoading1 url ::$url")
                return false
            }

            // Returning true means this screen handled the URL and the WebView must not navigate
            // to it.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                Log.d(TAG, "shouldOverrideUrlLoading2 url ::${request.url}")
                val url = request.url.toString()
                when {
                    url.startsWith("tel:") -> {
                        findViewById<NestedWebViewForNote>(R.id.webView)!!.stopLoading()
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        isActivityPerformed = true
                        startActivity(intent)
                        return true
                    }
                    url.startsWith("mailto:") -> {
                        findViewById<NestedWebViewForNote>(R.id.webView)!!.stopLoading()
                        // The address runs from after the first ':' to the first '?' or the end.
                        // For example, "mailto:team?subject=Hi" gives "team", which is then
                        // URL-decoded.
                        val mailTo = url.substring(url.indexOf(":") +
                                1, if (url.indexOf("?") != -1) url.indexOf("?") else url.length)
                        val emailIntent = Intent(Intent.ACTION_SEND)
                        emailIntent.type = "message/rfc822"
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(UrlUtils.urlDecode(mailTo)))
                        // The check looks for the words anywhere in the URL. A key that is not in
                        // the parsed query map becomes an empty subject or body.
                        if (url.contains("subject") || url.contains("body")) {
                            val urlParams = Utility.getURLQueryMap(url)
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, if (urlParams["subject"] != null)
                                UrlUtils.urlDecode(urlParams["subject"]) else "")
                            emailIntent.putExtra(Intent.EXTRA_TEXT, if (urlParams["body"] != null)
                                UrlUtils.urlDecode(urlParams["body"]) else "")
                        }
                        isActivityPerformed = true
                        startActivity(emailIntent)
                        return true
                    }
                    url.equals(noteUrl, ignoreCase = true) -> {
                        return false
                    }
                    else -> {
                        findViewById<NestedWebViewForNote>(R.id.webView)!!.stopLoading()
                        // The editor-mode scheme URL never navigates. It turns off pull-to-refresh
                        // and collapses the app bar with animation so the editor has room.
                        if (!url.equals("mangoapps://editor_mode", ignoreCase = true)) {
                            LinkifyWithMangoApps(instance.get(), Intent(Intent.ACTION_VIEW, Uri.parse(url))).handleLinkifyText()
                        } else {
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isEnabled = false
                            findViewById<AppBarLayout>(R.id.app_bar)!!.setExpanded(false, true)
                        }
                        return true
                    }
                }
            }
        }
        // Remote debugging of the WebView's contents is turned on only in debuggable builds.
        if (Utility.isAppDebuggable(instance.get())) WebView.setWebContentsDebuggingEnabled(true)
        findViewById<NestedWebViewForNote>(R.id.webView)!!.webChromeClient = MyChromeClient()

        val webSettings = findViewById<NestedWebViewForNote>(R.id.webView)!!.settings
        CommonWebViewSettings.setWebViewSettings(webSettings, instance.get()!!)
        // Offline, the WebView falls back to cached content so a page loaded before can still
        // show.
        if (Utility.isNetworkAvailable(instance.get())) webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        else webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)

        CookieManager.getInstance()
        cookieManager = CookieManager.getInstance()
        cookieManager!!.setAcceptCookie(true)
        // The session cookie is set on the note URL, on the host with a Domain attribute, and on
        // the https domain root, so requests from the page carry it. The sync call flushes the
        // cookies before any load.
        val cookie = Utility.getCookie()
        if (cookie != null) {
            cookieManager!!.setCookie(noteUrl, cookie)
            cookieManager!!.setCookie(Engage.url, "$cookie  Domain=${Engage.url}")
            cookieManager!!.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookie)
            CookieSyncManager.getInstance().sync()
        }
        // Third-party cookies are allowed for this WebView as well.
        cookieManager!!.setAcceptThirdPartyCookies(findViewById<NestedWebViewForNote>(R.id.webView), true)

        findViewById<NestedWebViewForNote>(R.id.webView)!!.viewTreeObserver.addOnScrollChangedListener(SwipeRefreshScrollListener(this))
        findViewById<NestedWebViewForNote>(R.id.webView)!!.setDownloadListener(WebDownloadListener(this))
        findViewById<AppBarLayout>(R.id.app_bar)!!.addOnOffsetChangedListener(AppBarOffsetListener(this))

        MAThemeUtil.setProgressBarColor(findViewById(R.id.progressBar_view))

        MAThemeUtil.setProgressBarColor(findViewById(R.id.progress_bar_layout))

        // The extras are read only when a noteId string is present. Otherwise noteId stays empty
        // and both flags keep their defaults.
        if (intent != null && intent.extras != null && intent.extras!!.getString("noteId") != null) {
            noteId = intent.extras!!.getString("noteId")!!
            forceRefresh = intent.extras!!.getBoolean("FROM_LINK")
            editMode = intent.extras!!.getBoolean("EDIT_MODE")
        }
        // && binds tighter than ||, so the app fetches when the note is not cached, or when
        // forceRefresh is set while online. For example, a cached note opened from a link while
        // offline loads from the cache.
        if (Cache.masterNotes[noteId] == null || forceRefresh && Utility.isNetworkAvailable(instance.get())) {
            findViewById<RelativeLayout>(R.id.progressBar)!!.visibility = View.VISIBLE
            onRefresh()
        } else {
            // Cached path: the page loads right away, and the 532 reply later refreshes it only if
            // it asks for a reload.
            note = Cache.masterNotes[noteId]
            noteUrl = "https://" + Engage.domain + '.' + Engage.url + "/mobile/notes/" + noteId
            noteUrl += if (editMode) "?editor_mode=true" else ""
            findViewById<NestedWebViewForNote>(R.id.webView)!!.loadUrl(noteUrl)
            updateHeaderBar()
            // In edit mode, pull-to-refresh is turned off and the WebView takes focus so the
            // editor can receive input.
            if (editMode) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isEnabled = false
                findViewById<NestedWebViewForNote>(R.id.webView)!!.requestFocus()
                findViewById<NestedWebViewForNote>(R.id.webView)!!.requestFocusFromTouch()
            }
        }
        isServerVersion13Plus = Utility.isServerVersion13_2(instance.get())
    }

    /**
     * Fetches the note from the server. The reply reaches handleUI as a 532 message through
     * cacheModified.
     */
    override fun onRefresh() {
        RequestUtility.getNoteDetail(instance.get(), noteId, true)
    }

    /**
     * Passes the note's collab flag, role and id to the page as a JSON literal built by string
     * concatenation, for example {"is_ckeditor_collab":true,"user_role":"owner","note_id":"42"}.
     */
    private fun reinitializeCkeditor() {
        val jsonLoad = "{\"is_ckeditor_collab\":" + note!!.isckeditorcollab + ",\"user_role\":\"" + note!!.user_role + "\",\"note_id\":\"" + noteId + "\"}"
        findViewById<NestedWebViewForNote>(R.id.webView)!!
            .evaluateJavascript("javascript: ckeditorNotesModule.reInitializeCkeditor($jsonLoad)", null)
    }

    /**
     * The page's editor instance is destroyed before finish. Every path that closes the screen
     * from this class goes through here.
     */
    private fun closeEditorAndFinish() {
        if (findViewById<NestedWebViewForNote>(R.id.webView) != null)
            findViewById<NestedWebViewForNote>(R.id.webView)!!
                .evaluateJavascript("javascript: ckeditorNotesModule.destroyCkeditorInstance()", null)
        isActivityPerformed = true
        finish()
    }

    /**
     * Reacts only to the download this screen queued, matched by id. It reads the row's status
     * from DownloadManager and shares the local file on success. The cursor is closed on every
     * path.
     */
    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val downloadId = intent.getLongExtra("extra_download_id", -1)
            if (this@NotesDetailsViewKt.downloadId == downloadId) {
                val query = DownloadManager.Query()
                query.setFilterById(this@NotesDetailsViewKt.downloadId)
                val manager = this@NotesDetailsViewKt.getSystemService("download") as DownloadManager
                val c = manager.query(query)
                if (c.moveToFirst()) {
                    val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        val filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        c.close()
                        openFile(filename)
                    } else c.close()
                } else c.close()
            }
        }
    }

    /**
     * Stays 0 until a PDF download is queued. The receiver compares completed download ids against
     * it.
     */
    private var downloadId: Long = 0
    /**
     * Turns the local file URI from DownloadManager into a FileProvider content URI with the
     * authority from resources, then offers it through a share chooser. Any failure on the way,
     * such as a path the provider does not cover, ends in the toast.
     */
    protected fun openFile(fileName: String) {
        try {
            val file = File(Uri.parse(fileName).path!!)
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "application/pdf"
            val uri = FileProvider.getUriForFile(
                this, getString(R.string.str_file_provider_name), file
            )
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            isActivityPerformed = true
            startActivity(Intent.createChooser(intent, getString(R.string.share_with)))
        } catch (e: Exception) {
            e.printStackTrace()
            MAToast.makeText(this, "No PDF Viewer Installed", Toast.LENGTH_LONG)
        }
    }

    /**
     * The model's flag changes first. A non-empty pinned list gets the note at its front; an empty
     * list gets no insert, only the isNotePinUnpinPerformed flag. Unpinning removes the note only
     * if the list holds it. The server request is sent and the result set to OK in both cases.
     */
    private fun pinOrUnpinNote(pinFlag: Boolean) {
        note!!.pinned = pinFlag
        if (pinFlag) {
            if (Cache.pinnedNotes.isNotEmpty()) Cache.pinnedNotes.add(0, note)
            else Cache.isNotePinUnpinPerformed = true
        } else if (Cache.pinnedNotes.contains(note)) Cache.pinnedNotes.remove(note)
        RequestUtility.pinUnpinNote(instance.get(), pinFlag, noteId)
        setResult(RESULT_OK)
    }

    /**
     * Clears and rebuilds all header buttons on every call, in a fixed order: collaborator,
     * comment, outline, share, more. The first two need a collab, link-shared or shared note and a
     * ready page; outline needs the newer server and a loaded page; share needs share rights and a
     * non-guest user; more is always added.
     */
    fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        headerBar.setActivityName("", instance.get(), true)

        if (note!!.isckeditorcollab || note!!.isLinkSharingOn || note!!.isShare) {
            if (headerButtonsEnabled)
                headerBar.setSimpleDraweeButtonAction(
                    R.string.far_fa_user, Engage.myUser.imageUrl, instance.get()
                )
        }

        if (note!!.isckeditorcollab || note!!.isLinkSharingOn || note!!.isShare) {
            if (headerButtonsEnabled)
                headerBar.setTextAwesomeButtonAction(
                    R.string.far_fa_comment, R.string.far_fa_comment_alt_dots, instance.get()
                )
        }

        if (isServerVersion13Plus) {
            if (pageLoaded)
                headerBar.setTextAwesomeButtonAction(
                    R.string.far_fa_clipboard_list, R.string.far_fa_clipboard_list, instance.get()
                )
            if (note!!.canShareNote && !Engage.isGuestUser)
                headerBar.setTextAwesomeButtonAction(
                    R.string.far_fa_share_alt, R.string.far_fa_share_alt, instance.get()
                )

        }
        headerBar.setTextAwesomeButtonAction(
            R.drawable.more_action, R.string.far_fa_ellipsis_v,
            instance.get()
        )
    }

    /**
     * For request type 548 a runnable built with code 1 is posted to the UI thread.
     */
    override fun UIStale(requestType: Int) {
        super.UIStale(requestType)
        if (requestType == 548) {
            mHandler.post(DeferredActionRunnable2(this, 1))
        }
    }

    /**
     * Runs off the UI thread and forwards results to handleUI through mHandler. Request types it
     * does not route get another pass through the base class and return early, so no message is
     * sent for them.
     */
    override fun cacheModified(messageMta: MTransaction): MResponse {
        var msg: Message?
        val response = messageMta.mResponse.response
        val mResponse = super.cacheModified(messageMta)
        val requestType = messageMta.requestType
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                ProgressDialogHandler.dismiss(this, "DIALOG")
                val errorMessageString = mResponse.errorString
                val errorCode = mResponse.code
                var errorMessage: String? = errorMessageString

                // A non-blank error code equal to "1003" clears the message, so handleUI shows no
                // toast. The comparison uses the untrimmed code, so trimming only decides whether
                // the check runs at all.
                if (errorCode != null) {
                    // length of the code without leading and trailing whitespace
                    val responseCode = errorCode.trim { it <= ' ' }.length

                    if (responseCode > 0) {
                        if ("1003".equals(mResponse.code,
                                ignoreCase = true)
                        ) {
                            errorMessage = null
                        }
                    }
                }

                // Among errors, only 532 reaches handleUI, with arg2 4 and the possibly null
                // message.
                msg = when (requestType) {
                    532 -> mHandler.obtainMessage(
                        1, requestType,
                        4, errorMessage
                    )
                    else -> {
                        super.cacheModified(messageMta)
                        return mResponse
                    }
                }
            } else {
                msg = when (requestType) {
                    // Delete replies (543, 544) are sent at once and return, skipping the shared
                    // send below.
                    543, 544 -> {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1, requestType, 3, response
                            )
                        )
                        return mResponse
                    }
                    // For 532 the payload is the transaction's extraInfo, which handleUI treats as
                    // "reload the page" when it is true.
                    532 -> mHandler.obtainMessage(
                        1, requestType,
                        3, messageMta.extraInfo
                    )
                    547 -> {
                        // The request's second parameter is turned into text, so only a value that
                        // reads exactly "true" counts as true.
                        val doRequest = StringBuilder().append(messageMta.requestParam[1])
                            .toString() == "true"
                        mHandler.obtainMessage(
                            1, requestType,
                            3, doRequest
                        )
                    }
                    533, 534 -> mHandler.obtainMessage(
                        1, requestType,
                        3, response
                    )
                    else -> {
                        super.cacheModified(messageMta)
                        return mResponse
                    }
                }
            }

            mHandler.sendMessage(msg)
        } else {
            super.cacheModified(messageMta)
        }

        return mResponse
    }

    /**
     * Read from the EDIT_MODE extra. It decides whether the first URL asks for the editor.
     */
    private var editMode = false
    /**
     * When the loaded URL is in editor mode, Back tells the page to leave editing and turns
     * pull-to-refresh back on without closing. Otherwise the page is asked whether a popup is
     * open. evaluateJavascript returns a JSON string, so only "null" or "false" close the screen.
     * If the call throws, the screen closes.
     */
    fun closeActivity() {
        if (findViewById<NestedWebViewForNote>(R.id.webView)!!.url != null &&
            findViewById<NestedWebViewForNote>(R.id.webView)!!.url!!.contains("?editor_mode=true")
        ) {
            Utility.hideKeyboard(instance.get())
            findViewById<NestedWebViewForNote>(R.id.webView)!!
                .evaluateJavascript("javascript: ckeditorNotesModule.backButtonFromEdit()", null)
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isEnabled = true
        } else {
            try {
                findViewById<NestedWebViewForNote>(R.id.webView)!!
                    .evaluateJavascript("ckeditorNotesModule.isPopUpOpened()") {
                        if (it == "null" || it == "false") {
                            closeEditorAndFinish()
                        }
                    }
            } catch (e: Exception) {
                closeEditorAndFinish()
            }
        }
    }

    /**
     * Back is always consumed and goes to closeActivity. Other keys return false without reaching
     * the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity()
            true
        } else false
    }

    /**
     * Home runs closeActivity but still returns the base class result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) closeActivity()
        return super.onOptionsItemSelected(item)
    }

    /**
     * A full-screen custom view from the page, such as video, takes the place of the WebView and
     * action bar in the container, and hiding it restores them. File inputs open a system chooser.
     */
    inner class MyChromeClient : WebChromeClient() {
        override fun onHideCustomView() {
            super.onHideCustomView()
            findViewById<NestedWebViewForNote>(R.id.webView)!!.visibility = View.VISIBLE
            supportActionBar!!.show()
            findViewById<FrameLayout>(R.id.layout_custom_view_container)!!.removeAllViews()
            findViewById<FrameLayout>(R.id.layout_custom_view_container)!!.visibility = View.GONE
        }

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            super.onShowCustomView(view, callback)
            findViewById<NestedWebViewForNote>(R.id.webView)!!.visibility = View.GONE
            supportActionBar!!.hide()
            findViewById<FrameLayout>(R.id.layout_custom_view_container)!!.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.layout_custom_view_container)!!.addView(view)
        }

        override fun onShowFileChooser(
            webView: WebView, uploadMsg: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams
        ): Boolean {
            // The callback is kept until onActivityResult answers it with FILECHOOSER_REQUESTCODE.
            mUploadMessageArray = uploadMsg
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            isActivityPerformed = true
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_REQUESTCODE)
            return true
        }
    }

    /**
     * Holds the page's pending file-chooser callback; null when no chooser is open.
     */
    protected var mUploadMessageArray: ValueCallback<Array<Uri>>? = null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == FILECHOOSER_REQUESTCODE) {
            if (null == mUploadMessageArray) return
            try {
                var results: Array<Uri>? = null
                // Check that the response is a good one
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        val dataString = intent!!.dataString
                        if (dataString != null)
                            results = arrayOf(Uri.parse(dataString))
                    }
                } catch (e: Exception) {
                    MAToast.makeText(applicationContext, "" + e, Toast.LENGTH_LONG)
                }

                mUploadMessageArray!!.onReceiveValue(results)
            } catch (e: Exception) {
            }
            mUploadMessageArray = null
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * WebView calls these methods on a background thread, so any method that touches views posts
     * the work to mHandler.
     */
    inner class WebViewJavaScriptInterface(var context: Context) {
        @Suppress("UNUSED")
        @JavascriptInterface
        fun hideKeyboard() {
            mHandler.post { Utility.hideKeyboard(this@NotesDetailsViewKt) }
        }

        @Suppress("UNUSED")
        @JavascriptInterface
        fun copyText(text: String): Boolean {
            return try {
                val clipboard = this@NotesDetailsViewKt.getSystemService(CLIPBOARD_SERVICE) as
                        ClipboardManager
                clipboard.setPrimaryClip(ClipData.newHtmlText(context.resources.getString(R.string.message), text, text))
                true
            } catch (exception: Exception) {
                return false
            }
        }

        @Suppress("UNUSED", "DEPRECATION")
        @JavascriptInterface
        fun getClipBordText(): String {
            val clipboard = this@NotesDetailsViewKt.getSystemService(CLIPBOARD_SERVICE)
                    as ClipboardManager
            if (clipboard.primaryClip == null) return ""
            return if (clipboard.primaryClip!!.getItemAt(0).htmlText != null) clipboard.primaryClip!!.getItemAt(0).htmlText
            else {
                if (clipboard.primaryClip!!.getItemAt(0).text != null) clipboard.primaryClip!!.getItemAt(0).text.toString()
                else clipboard.text.toString()
            }
        }

        @Suppress("UNUSED")
        @JavascriptInterface
        fun isNoteReady() {
            mHandler.post {
                headerButtonsEnabled = true
                updateHeaderBar()
            }
        }

        @Suppress("UNUSED")
        @JavascriptInterface
        fun updateCollabratorCount(count: Int) {
            // Rebuilds the header on the UI thread.
            mHandler.post { updateHeaderBar() }
        }

        @Suppress("UNUSED")
        @JavascriptInterface
        fun requestFocus() {
            mHandler.post { findViewById<NestedWebViewForNote>(R.id.webView)!!.requestFocus() }
        }

        @Suppress("UNUSED")
        @JavascriptInterface
        fun handleRefresh(status: Boolean = true) {
            // Lets the page turn pull-to-refresh on or off, for example while its own content
            // scrolls or edits.
            mHandler.post { findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isEnabled = status }
        }
    }

    /**
     * Only https URLs are handled. For the export URL the extension "pdf" maps to application/pdf,
     * and the session cookie is forwarded so the download is authenticated. If no MIME type is
     * found, the URL opens in an external viewer.
     */
    private fun downloadNotePDF(fileUrl: String) {
        var mimeType: String? = null
        if (fileUrl.startsWith("https") || fileUrl.startsWith("https://")) {
            val url = fileUrl
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension != null) {
                val mime = MimeTypeMap.getSingleton()
                mimeType = mime.getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
            }
            if (mimeType != null) {
                val request = DownloadManager.Request(Uri.parse(fileUrl))
                request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(fileUrl))
                request.setMimeType(mimeType)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                try {
                    // The file name is guessed from a Content-Disposition built from the note
                    // title. If the public Downloads destination cannot be set, DownloadManager's
                    // default location is kept.
                    request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(
                            fileUrl, "attachment; filename=\"" + note!!.title + ".pdf\" ",
                            mimeType
                        )
                    )
                } catch (e: Exception) {
                }
                request.setDescription(getString(R.string.str_download_via) + " " +
                        Utility.getApplicationName(instance.get()!!) + "...")
                MAToast.makeText(instance.get(), R.string.str_download_started, Toast.LENGTH_LONG)
                // The returned id is kept so the completion receiver can recognise this download.
                val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager?
                if (dm != null) downloadId = dm.enqueue(request)
            } else {
                val uri = Uri.parse(fileUrl)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }

    private var receiverRegistered = false

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver only if the export action registered it.
        if (receiverRegistered) unregisterReceiver(downloadCompleteReceiver)
        if (findViewById<NestedWebViewForNote>(R.id.webView) != null)
            findViewById<NestedWebViewForNote>(R.id.webView)!!
                .evaluateJavascript("javascript: ckeditorNotesModule.destroyCkeditorInstance()", null)

    }

    companion object {
        const val TAG = "NotesDetailsViewKt"
        /**
         * Used both to start the file chooser and to match its result in onActivityResult.
         */
        const val FILECHOOSER_REQUESTCODE = 2223

        @JvmStatic
        fun handleDelayedAction(screen: NotesDetailsViewKt) = with(screen) {
            if (forceRefresh && !fromCustomLanding) closeEditorAndFinish()
        }

        @JvmStatic
        fun runDeferredAction(screen: NotesDetailsViewKt) = with(screen) {
            reinitializeCkeditor()
            RequestUtility.getNoteDetail(instance.get(), noteId, false)
        }

        /** The delete confirmation's Yes. */
        @JvmStatic
        fun onDialogActionClick(screen: NotesDetailsViewKt, deleteConfirmationAlert: AppCompatDialog, view: View) = with(screen) {
            // Sends the 544 request with an empty first argument when online; handleUI finishes
            // the screen when it succeeds. Offline it shows a network toast instead. The dialog is
            // dismissed in both cases.
            if (Utility.isNetworkAvailable(instance.get())) RequestUtility.sendNoteCURD(
                "", instance.get(), noteId, 544
            )
            else MAToast.makeText(
                instance.get(), getString(R.string.network_error), Toast.LENGTH_SHORT
            )
            deleteConfirmationAlert.dismiss()
        }
    }
}
