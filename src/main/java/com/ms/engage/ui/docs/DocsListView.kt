/*
 * Hosts the files screen as a pager of document tabs (All, Recent, Pinned, Offline), with a search
 * panel that can replace the pager. Server and cache results reach cacheModified, which turns each
 * request type into a Handler message; handleUI then refreshes whichever BaseDocsFragment is on
 * screen. Deep links, compose actions and sort choices are routed to the current fragment in the
 * same way, and sort settings are kept in DocsCache. When the activity runs inside a
 * ProjectDetailsView parent, it hides its own toolbar and uses the parent's header bar instead.
 * onCreate must set the layout, the weak self-reference and the preferences before init runs,
 * because init reads all three.
 */
package com.ms.engage.ui.docs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.MFile
import com.ms.engage.Cache.MFolder
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.DocsBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ProjectBaseActivity
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.ui.SearchDocsFragment
import com.ms.engage.ui.ViewClickDispatcher3
import com.ms.engage.utils.Constants
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderIconUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.PressEffectHelper
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Arrays

import kotlinx.android.synthetic.main.post_list_layout.*

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import ms.imfusion.model.MModel

open class DocsListView : ProjectBaseActivity(), OnComposeActionTouch, SearchBarListener, RecentItemClick {

    /**
     * Preferences store; init reads and writes the remembered tab index under "DOC_SELECTED_POS",
     * and onCreate and onKeyDown read landing-page keys, so it must be set before init is called.
     */
    var mPrefs: SharedPreferences? = null
    /**
     * Stays null until updateUniversalComposeOptions runs; isSearchUIEnable dereferences it with
     * !!, so that method has to run first, which onCreate ensures.
     */
    private var composeOptions: ArrayList<String>? = null
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    /**
     * Pager index of the last selected tab. It is restored from preferences, so the same stored
     * number can point to a different tab when the tab order changes with the isYard4App flag.
     */
    private var selectedTabPos: Int = 0
    /**
     * Read from the launching intent. When true, switching to the All tab keeps its folder, the
     * bottom navigation is never hidden, and Home on the landing page finishes the activity.
     */
    var isFromProjectAction: Boolean = false
    lateinit var headerBar: MAToolBar
    private var sortDialog: AlertDialog? = null
    /**
     * Weak self-reference that is cast to each listener or context type the helpers need; onCreate
     * sets it first because every later step dereferences it.
     */
    lateinit var instance: WeakReference<DocsListView>
    var bottomSheetMenu: DocsBottomSheetMenu? = null
    /**
     * Folder id or label taken from the "intentDocId" extra. resolveDocId normalises it, and init
     * clears it when no such entry exists in DocsCache.masterDocsList.
     */
    var linkDocID = String()

    fun getIconList(): ArrayList<String> = iconList

    /**
     * Header icon keys added by setupHeaderIcons. updateUI clears it before setupHeaderIcons runs
     * again, so the same key is not added twice.
     */
    private val iconList: ArrayList<String> = ArrayList()

    /**
     * Resolved from the pager's current index through the adapter's own list, so changing
     * view_pager.currentItem changes what this returns straight away.
     */
    val currentFragment: BaseDocsFragment
        get() = viewPagerAdapter.getItem(view_pager.currentItem) as BaseDocsFragment


    /**
     * Builds the header, the tabs and the pager, then chooses the first tab from the deep link or
     * from the remembered index. Called once from onCreate, after the layout is set.
     */
    fun init() {
        // A parent activity means this screen is embedded, so the local toolbar is hidden and the
        // parent's header bar is used for titles, search and icons.
        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById(R.id.toolbar))
        if (parent != null) {
            headerBar.hide()
            headerBar = (parent as ProjectDetailsView).headerBar
        }

        val extras = intent.extras
        if (extras != null) {
            linkDocID = extras.getString("intentDocId") ?: ""
        }
        val extrasIntents = intent.extras
        if (extrasIntents != null) {
            isFromProjectAction = extrasIntents.getBoolean("isFromProjectAction")
        }

        headerBar.setActivityName(ConfigurationCache.FilesLabel, instance.get() as AppCompatActivity?, false, false, true)

        setupHeaderIcons()

        // The compose button's touches go to this activity's onTouch, which runs the press
        // animation and opens the compose dialog.
        compose_btn.setOnTouchListener(instance.get() as View.OnTouchListener?)
        // Read before the tabs exist; the pager moves to this index only when no valid deep link
        // overrides it.
        selectedTabPos = mPrefs!!.getInt("DOC_SELECTED_POS", 0)

        tabs.tabMode = TabLayout.MODE_SCROLLABLE
        tabs.visibility = View.VISIBLE
        MAThemeUtil.setTabLayoutColor(instance.get()!!, tabs)
        view_pager.visibility = View.VISIBLE
        container.visibility = View.GONE
        // Keeps up to four pages on each side alive, which covers every tab of the four-tab pager,
        // so switching tabs does not rebuild fragments.
        view_pager.offscreenPageLimit = 4
        var allDocsFragment: AllDocsFragment? = null
        val fragmentList: ArrayList<Fragment> = ArrayList()
        val fragmentTitleList: ArrayList<String> = ArrayList()
        var isAllShow = false
        // Tab order depends on this flag. When it is set, the tabs are All, Recent, Pinned,
        // Offline and All has index 0. Otherwise they are Recent, Pinned, Offline, All and All has
        // index 3. Code that needs the All tab therefore looks it up by title.
        if (resources.getBoolean(R.bool.isYard4App)) {
            val fragment = AllDocsFragment.getInstance()
            allDocsFragment = fragment
            resolveDocId(fragment)
            fragmentList.add(fragment)
            fragmentTitleList.add(getString(R.string.all))
            isAllShow = true
        }
        val recentlyAccessDocsFragment = RecentlyAccessDocsFragment.getInstance()
        fragmentList.add(recentlyAccessDocsFragment)
        fragmentTitleList.add(getString(R.string.str_recent_drive))
        val pinnedDocsFragment = PinnedDocsFragment.getInstance()
        fragmentList.add(pinnedDocsFragment)
        fragmentTitleList.add(getString(R.string.str_my_pinned))
        val offlineDocsFragment = OfflineDocsFragment.getInstance()
        fragmentList.add(offlineDocsFragment)
        fragmentTitleList.add(getString(R.string.str_offline_file))
        if (!isAllShow) {
            val fragment = AllDocsFragment.getInstance()
            allDocsFragment = fragment
            resolveDocId(fragment)
            fragmentList.add(fragment)
            fragmentTitleList.add(getString(R.string.all))
        }
        // The fragment instances in fragmentList are the ones currentFragment returns, so handlers
        // act on these objects directly.
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragmentList, fragmentTitleList)
        view_pager.adapter = viewPagerAdapter
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(pos: Int) {
                // Skips repeat selections so the preference write and the folder reset happen once
                // per real tab change.
                if (selectedTabPos == pos) return
                selectedTabPos = pos
                mPrefs!!.edit().putInt("DOC_SELECTED_POS", selectedTabPos).apply()
                appBar.setExpanded(true, true)
                val fragment = currentFragment
                if (fragment is AllDocsFragment) {
                    // Moving to All resets it to the "0" folder, the entry onCreate loads as the
                    // root, unless the screen was opened from a project action.
                    if (!isFromProjectAction) fragment.docID = "0"
                }
            }
        })
        tabs.setupWithViewPager(view_pager)
        // A deep link is followed only if its id is non-empty, is not "0" and exists in the cache.
        // In every other case the link is dropped and the remembered tab is used.
        if (linkDocID.isNotEmpty() && linkDocID != "0" && (DocsCache.masterDocsList[linkDocID] != null)) {
            // After resolveDocId, the labels "Recently Accessed by Me" and "Pinned" arrive here as
            // "RECENT" and "PINNED". These select their own tabs and reset the All tab to the root
            // folder.
            if (linkDocID == "RECENT" || linkDocID == "PINNED") {
                val tabSize = fragmentList.size
                for (i in 0..tabSize) {
                    if (fragmentList[i] is RecentlyAccessDocsFragment && linkDocID == "RECENT") {
                        view_pager!!.currentItem = i
                        allDocsFragment?.docID = "0"
                        break
                    }
                    if (fragmentList[i] is PinnedDocsFragment && linkDocID == "PINNED") {
                        view_pager!!.currentItem = i
                        allDocsFragment?.docID = "0"
                        break
                    }
                }
            } else {
                // The All tab is found by its title, so this works with either tab order.
                view_pager.currentItem = viewPagerAdapter.getFragmentTitleList().indexOf(resources.getString(R.string.all))
                // Posted so the folder header is applied after init finishes and the pager has
                // switched to the All tab.
                view_pager.post {
                    updateUI(false, DocsCache.masterDocsList[linkDocID] as MFolder)
                }
            }
        } else {
            // Cleared so a link that cannot be resolved leaves no effect on later logic.
            linkDocID = ""
            view_pager!!.currentItem = selectedTabPos
        }
        setFilterUI()
    }

    /**
     * Always installs a new SearchDocsFragment under the tag "SearchTaskFragment". commitNow makes
     * it findable at once by filterQuery, searchOnServer and handleUI.
     */
    fun attacheSearchFragment() {
        var searchtaskAdapter = supportFragmentManager.findFragmentByTag("SearchTaskFragment")
        if (searchtaskAdapter != null) supportFragmentManager.beginTransaction().remove(searchtaskAdapter).commitNow()
        searchtaskAdapter = SearchDocsFragment()
        supportFragmentManager.beginTransaction().replace(R.id.container, searchtaskAdapter, "SearchTaskFragment").commitNow()
    }

    /**
     * Lets the base class process the result first and stops if it is marked handled. Otherwise it
     * maps each request type to a Handler message: what=1 with arg1 set to the request type and
     * arg2 set to 3 on success or 4 on error. Types with no UI work here fall back to the base
     * class.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = transaction.mResponse.response
        var processedResp: MResponse = super.cacheModified(transaction)
        val requestType = transaction.requestType
        if (processedResp.isHandled) {
            return processedResp
        }
        // On error, the progress loader is hidden first, then the matching message is sent. The
        // types that show a blocking progress dialog (368, 369, 371, 373, 376) also dismiss the
        // dialog tagged "1".
        if (processedResp.isError) {
            var errStr = processedResp.errorString
            val code = processedResp.code
            if (code != null) {
                // An error code equal to "1003", compared without case, drops the error text.
                // Handlers that receive errStr then get a null object and show nothing.
                if (code.trim().isNotEmpty() && processedResp.code.equals("1003", true)) {
                    errStr = null
                }
            }

            headerBar.hideProgressLoaderInUI()

            when (requestType) {
                // Errors for these types still reach handleUI as what=1, so the list is redrawn
                // from the cache even when the request failed.
                277, 278 -> {
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, errStr))
                }
                325 -> {
                    // what=-1 is neither 1 nor 2, so handleUI passes it to the base class along
                    // with the raw error string.
                    mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, processedResp.errorString))
                }
                371 -> {
                    ProgressDialogHandler.dismiss(instance.get() as FragmentActivity?, "1")
                    mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, processedResp.errorString))
                }
                373 -> {
                    ProgressDialogHandler.dismiss(instance.get() as FragmentActivity?, "1")
                    mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, processedResp.errorString))
                }
                376 -> {
                    ProgressDialogHandler.dismiss(instance.get() as FragmentActivity?, "1")
                    mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, processedResp.errorString))
                }
                379 -> {
                    mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, processedResp.errorString))
                }
                420 -> {
                    mHandler.sendMessage(mHandler.obtainMessage(2, -130, -130))
                }
                368, 369 -> {
                    ProgressDialogHandler.dismiss(instance.get() as FragmentActivity?, "1")
                    mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, processedResp.errorString))
                }
                381 -> {
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, errStr))
                }
                382 -> {
                    val msg: Message = mHandler.obtainMessage(1, requestType, 4, errStr)
                    mHandler.sendMessage(msg)
                }
                else -> super.cacheModified(transaction)
            }

            return processedResp
        }

        // Success path. The listed types only need the current list redrawn, and the raw response
        // map is passed on so handleUI can read its "data" entry.
        when (requestType) {
            277, 278, 368, 371, 376, 382 -> {
                mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, response))
            }
            325 -> {
                // 325 is the request type searchOnServer sends. Results are placed under the
                // cached "0" folder before handleUI asks the search fragment to show them.
                val rootFolderRef = DocsCache.masterDocsList["0"]
                if (transaction.requestType != 379) DocsCache.searchDocsList.clear()
                if (rootFolderRef != null) {
                    DocsCache.getInstance().handleAddFilesAndFolderstoSearchList(rootFolderRef as MFolder, response, DocsBaseActivity.isShareFlow)
                }
                // This message has no object; handleUI's 325 branch reads the query from the
                // header instead.
                mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3))
            }

            373 -> {
                ProgressDialogHandler.dismiss(instance.get() as FragmentActivity?, "1")
                mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, transaction.requestParam[1]))
            }
            125 -> {
                // Handled only while the Offline tab is on screen; otherwise the response is
                // ignored here.
                if (currentFragment !is OfflineDocsFragment) return processedResp
                val docsList = response["DOCS_LIST"] as ArrayList<*>?
                DocsCache.tempSavedDocuments.clear()
                if (docsList != null) {
                    for (i in docsList.indices) {
                        val obj = docsList[i] as HashMap<*, *>
                        for (j in 0 until DocsCache.downloadDocuments.size) {
                            if ((DocsCache.downloadDocuments[j] as MModel).id.equals(obj["AG"] as String?, ignoreCase = true)) {
                                val file = MFile(obj["AG"] as String?, obj["FQ"] as String?, "", obj["AU"] as String?, obj["SL"] as String?, obj["SB"] as String?, obj["SZ"] as String?, obj["OU"] as String?, "", "", "", "", "", "", obj["VN"] as String?, "", "", "N", "N", "N", "", "")
                                DocsCache.tempSavedDocuments.add(file)
                                break
                            }
                        }
                    }
                }
                // what=2 makes handleUI redraw the current fragment's list from the rebuilt cache.
                val msg: Message = mHandler.obtainMessage(2, -129, -129)
                mHandler.sendMessage(msg)
            }
            369 -> {
                ProgressDialogHandler.dismiss(instance.get() as FragmentActivity?, "1")
                mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, transaction.requestParam[1]))
            }
            381 -> {
                // The transaction's extraInfo becomes msg.obj; handleUI's 381 branch uses it only
                // when it is an AdvancedDocument.
                mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo))
            }
            // The what=1 message is queued before the what=2 message, so the pinned folder is
            // pruned before the list is redrawn.
            420 -> {
                mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo))
                mHandler.sendMessage(mHandler.obtainMessage(2, -130, -130))
            }
            else -> super.cacheModified(transaction)
        }

        return processedResp
    }

    /**
     * Filtering is local and runs only while the search fragment is attached; otherwise the query
     * is ignored.
     */
    override fun filterQuery(searchQuery: String) {
        val searchtaskAdapter = supportFragmentManager.findFragmentByTag("SearchTaskFragment")
        if (searchtaskAdapter != null) (searchtaskAdapter as SearchDocsFragment).doFilter(searchQuery)
    }

    /**
     * Also writes the hint into the filter field. For example, a FilesLabel of "Files" gives the
     * str_search_in text, a space, then "Files".
     */
    override fun getHintText(): String {
        val hint = "${getString(R.string.str_search_in)} ${ConfigurationCache.FilesLabel}"
        findViewById<TextView>(R.id.filter_edit_text).text = hint
        return hint
    }

    /**
     * Normalises linkDocID into a folder key, except for "RECENT". Encoded spaces are decoded
     * first, so "Shared%20with%20Me" or "Shared+with+Me" becomes "Shared with Me", which maps to
     * "SHARED". Unknown values pass through unchanged.
     */
    private fun resolveDocId(allDocsFragment: AllDocsFragment) {
        if (linkDocID.isNotEmpty()) {
            if (linkDocID != "RECENT") {
                linkDocID = linkDocID.replace("%20", " ").replace("+", " ")
                linkDocID = when (linkDocID) {
                    "My Project Files" -> "PROJECT"
                    "Group Files" -> "GROUP"
                    "Project Files" -> "PROJECT"
                    "Opportunity Files" -> "OPPORTUNITY"
                    "Department Files" -> "DEPARTMENT"
                    "Pinned" -> "PINNED"
                    "Recently Accessed by Me" -> "RECENT"
                    "Shared with Me" -> "SHARED"
                    "Files Pending Auto Delete" -> "AUTO_DELETE_FILES"
                    "My Group Files" -> "GROUP"
                    else -> linkDocID
                }
                // linkDocID is read back from the fragment, so it matches whatever value the
                // fragment stores for docID.
                allDocsFragment.docID = linkDocID
                linkDocID = allDocsFragment.docID
            }
        }
    }

    /**
     * Reads the query from the header bar that is actually shown, which is the parent's when the
     * screen is embedded.
     */
    val searchQuery: String
        get() = if (parent != null) {
            (parent as ProjectDetailsView).headerBar.searchQuery()
        } else {
            headerBar.searchQuery()
        }

    fun handleRecordAudio(data: Any?) {
        // Each compose handler first switches to the All tab. currentFragment then resolves to
        // AllDocsFragment, so the action runs in the All tab's current folder.
        view_pager!!.currentItem = viewPagerAdapter.getFragmentTitleList().indexOf(resources.getString(R.string.all))
        currentFragment.handleRecordAudio(data)
    }

    fun handleTakePhotoVideo(data: Any?) {
        view_pager!!.currentItem = viewPagerAdapter.getFragmentTitleList().indexOf(resources.getString(R.string.all))
        currentFragment.handleTakePhotoVideo(data)
    }

    fun handlePickFromGallery(data: Any?) {
        view_pager!!.currentItem = viewPagerAdapter.getFragmentTitleList().indexOf(resources.getString(R.string.all))
        currentFragment.handlePickFromGallery(data)
    }

    fun handleSelectFiles(data: Any?) {
        view_pager!!.currentItem = viewPagerAdapter.getFragmentTitleList().indexOf(resources.getString(R.string.all))
        currentFragment.handleSelectFiles(data)
    }

    /**
     * Forwarded to whichever tab is current, without switching tabs first.
     */
    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        currentFragment.onActivityResult(requestCode, resultCode, data)
    }

    fun handleCreateAFolder() {
        view_pager!!.currentItem = viewPagerAdapter.getFragmentTitleList().indexOf(resources.getString(R.string.all))
        currentFragment.handleCreateAFolder()
    }

    /**
     * what=1 messages carry the request type in arg1 and are sent by cacheModified. what=2 means
     * "redraw the current list". Any other message, or an unmatched arg1, goes to the base class.
     * Most branches return early when the current fragment has no view yet.
     */
    override fun handleUI(msg: Message?) {
        if (msg!!.what == 1) {
            when (msg.arg1) {
                // Search results are already in DocsCache.searchDocsList, so the fragment is given
                // only the current query to display them.
                38, 325, 379 -> {
                    headerBar.hideProgressLoaderInUI()
                    val searchtaskAdapter = supportFragmentManager.findFragmentByTag("SearchTaskFragment") as SearchDocsFragment?
                    if (searchtaskAdapter != null) (searchtaskAdapter).setServerData(searchQuery)
                }

                -187 -> {
                    if (msg.arg2 != -187 || currentFragment.view == null || currentFragment !is OfflineDocsFragment) return
                    currentFragment.setListData()
                }

                // A ServerFileSize below BaseDocsFragment.DOCS_LIMIT marks the folder as fully
                // loaded through isGotEmpty. The list and its folder header are then redrawn from
                // the cache.
                382, 278 -> {
                    val fragment = currentFragment
                    if (fragment.view == null) return
                    if (msg.obj != null && msg.obj is HashMap<*, *>) {
                        val map = msg.obj as HashMap<*, *>
                        if (map["data"] != null) {
                            val data = map["data"] as HashMap<*, *>
                            if (data.containsKey("ServerFileSize")) fragment.isGotEmpty = (data["ServerFileSize"] as Int) < BaseDocsFragment.DOCS_LIMIT
                        }
                    }
                    fragment.setListData()
                    if (DocsCache.masterDocsList[fragment.docID] != null) {
                        fragment.updateHeader(DocsCache.masterDocsList[fragment.docID] as MFolder)
                    }
                }

                // Dismisses the progress dialog again before the view check, so it closes even
                // when no list can be redrawn.
                371, 376, 368 -> {
                    val fragment = currentFragment
                    ProgressDialogHandler.dismiss(instance.get() as FragmentActivity?, "1")
                    if (fragment.view == null) return
                    fragment.setListData()
                }

                // Only the All tab is refreshed; for any other tab the update is skipped.
                277 -> {
                    val fragment: BaseDocsFragment = currentFragment
                    if (fragment.view == null) return
                    if (fragment !is AllDocsFragment) return
                    val allDocsFragment: AllDocsFragment = fragment
                    allDocsFragment.setListData()
                }

                // The delay lets the list settle before DocsActionRunnable runs with the document,
                // which is null when the object is not an AdvancedDocument. On error (arg2 4) the
                // error text is shown as a toast.
                381 -> {
                    if (currentFragment.view != null) {
                        var fileRef: AdvancedDocument? = null
                        if (msg.obj is AdvancedDocument) fileRef = msg.obj as AdvancedDocument
                        mHandler.postDelayed(DocsActionRunnable(this, fileRef, 0), 300)
                    }

                    if (msg.arg2 == 4) {
                        if (msg.obj != null) MAToast.makeText(baseContext, msg.obj.toString(), Toast.LENGTH_LONG)
                    }
                }

                // Switches to All before the view check. The folder id comes from requestParam[1]
                // through msg.obj, and the folder header and list are then shown for that folder.
                373, 369 -> {
                    view_pager!!.currentItem = viewPagerAdapter.getFragmentTitleList().indexOf(resources.getString(R.string.all))
                    if (currentFragment.view == null) return
                    val docID = msg.obj.toString()
                    currentFragment.docID = docID
                    val currentFolder = DocsCache.masterDocsList[docID] as MFolder
                    updateUI(false, currentFolder)
                    currentFragment.setListData()
                }

                // Applies only on the Pinned tab. If the document named in "documentID" is no
                // longer pinned, it is removed from the cached "PINNED" folder's files or folders,
                // whichever matches its type.
                420 -> {
                    val fragment = currentFragment
                    if (fragment.view == null) return
                    if (fragment !is PinnedDocsFragment) return
                    val map = msg.obj as HashMap<*, *>
                    if (map["documentID"] == null) return
                    val documentId = map["documentID"] as String
                    val documentRef = DocsCache.masterDocsList[documentId]
                    if (!documentRef!!.isPinned) {
                        val pinnedFolder = DocsCache.masterDocsList["PINNED"] as MFolder?
                        if (pinnedFolder != null) {
                            if (documentRef.isFolder) {
                                if (!pinnedFolder.folders.contains(documentRef)) return
                                pinnedFolder.folders.remove(documentRef)
                            } else {
                                if (!pinnedFolder.files.contains(documentRef)) return
                                pinnedFolder.files.remove(documentRef)
                            }
                        }
                    }
                }

                else -> super.handleUI(msg)
            }
        } else if (msg.what == 2) {
            // The what=2 messages sent in this class carry no object. For those, only setListData
            // runs and isGotEmpty is left as it is.
            val fragment = currentFragment
            if (fragment.view == null) return
            if (msg.obj != null && msg.obj is HashMap<*, *>) {
                val map = msg.obj as HashMap<*, *>
                if (map["data"] != null) {
                    val data = map["data"] as HashMap<*, *>
                    if (data.containsKey("ServerFileSize")) fragment.isGotEmpty = (data["ServerFileSize"] as Int) < BaseDocsFragment.DOCS_LIMIT
                }
            }
            fragment.setListData()
        } else super.handleUI(msg)
    }

    /**
     * The sort dialog and the bottom sheet use different view ids for the same four choices, so
     * each branch accepts two ids. A value change triggers a refresh of the current fragment, and
     * both menus are closed.
     */
    override fun onClick(v: View?) {
        if (R.id.image_action_btn == v!!.id) {
            // main_menu_logo is the icon updateUI installs on a project's root folder, where this
            // button toggles the drawer. The other icon it installs opens the sort dialog.
            if (v.tag as Int == R.drawable.main_menu_logo) {
                if (parent != null && parent is ProjectDetailsView) (parent as ProjectDetailsView).toggleDrawerLayoutNew()
                else toggleDrawerLayoutNew()
            } else {
                showPopWindowForSortOpt()
            }
        } else if (R.id.updatedAt == v.id || R.id.by_priority == v.id) {
            if (bottomSheetMenu != null) {
                if (bottomSheetMenu!!.isVisible) bottomSheetMenu!!.dismiss()
            }
            // Sort field 0 is "updated at", the by_priority row. Choosing the value already set
            // only closes the menus and does not refresh.
            if (DocsCache.currentSortPos != 0) {
                DocsCache.currentSortPos = 0
                refreshCurrentFragment()
            }
            if (sortDialog == null) return
            sortDialog!!.dismiss()
        } else if (R.id.by_sequence == v.id || R.id.byName == v.id) {
            if (bottomSheetMenu != null) {
                if (bottomSheetMenu!!.isVisible) bottomSheetMenu!!.dismiss()
            }
            // Sort field 1 is "name", the by_sequence row.
            if (DocsCache.currentSortPos != 1) {
                DocsCache.currentSortPos = 1
                refreshCurrentFragment()
            }
            if (sortDialog == null) return
            sortDialog!!.dismiss()
        }
        else if (R.id.by_due_date == v.id || R.id.ascending == v.id) {
            if (bottomSheetMenu != null) {
                if (bottomSheetMenu!!.isVisible) bottomSheetMenu!!.dismiss()
            }
            // Sort order 0 is ascending, the by_due_date row; order 1, below, is descending.
            if (DocsCache.currentSortOrder != 0) {
                DocsCache.currentSortOrder = 0
                refreshCurrentFragment()
            }
            if (sortDialog == null) return
            sortDialog!!.dismiss()
        }
        else if (R.id.sort_by_desc == v.id || R.id.descending == v.id) {
            if (bottomSheetMenu != null) {
                if (bottomSheetMenu!!.isVisible) bottomSheetMenu!!.dismiss()
            }
            if (DocsCache.currentSortOrder != 1) {
                DocsCache.currentSortOrder = 1
                refreshCurrentFragment()
            }
            if (sortDialog == null) return
            sortDialog!!.dismiss()
        } else {
            super.onClick(v)
        }
    }

    /**
     * Order matters here: the weak reference, the layout and mPrefs must exist before init, which
     * uses all three.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)

        // A project selects the project drawer layout; both layouts provide the views init looks
        // up.
        if (project != null) {
            super.setProjectMenuDrawer(R.layout.post_list_project, true)
        } else {
            super.setMenuDrawer(R.layout.post_list_layout)
        }

        mPrefs = PulsePreferencesUtility.get(this)
        landingPage = mPrefs!!.getString("domain_landing_page", "D")!!
        // The root folder "0" is requested when it is missing or has no subfolders; an empty list
        // of files alone does not trigger a request.
        if (DocsCache.masterDocsList["0"] != null) {
            val currentFolder = DocsCache.masterDocsList["0"] as MFolder
            if (currentFolder.folders.isEmpty()) {
                RequestUtility.sendRootDocRequest(null, this)
            }
        } else {
            RequestUtility.sendRootDocRequest(null, this)
        }
        init()

        updateUniversalComposeOptions()

        // Intent extras may also name a screen to open, which is handled after the tabs are ready.
        if (intent.extras != null) openScreenFromPendingIntent(intent)
    }

    private fun refreshCurrentFragment() {
        currentFragment.onRefresh()
    }

    /**
     * Back on a folder deeper than the landing page returns to the parent folder. On the landing
     * page it finishes the screen, first selecting the drawer item saved under "FILE" when the
     * domain landing page is not "FILE". When the drawer state is 4 or 8, back only closes the
     * drawer.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var isKeyPress: Boolean
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (mMenuDrawer.drawerState != 4 && mMenuDrawer.drawerState != 8) {
                    if (currentFragment.isOnLandingPage()) {
                        if (!landingPage.equals("FILE", true)) {
                            val position = mPrefs!!.getInt("FILE", Constants.DEFAULT_MODEL_POSITION)
                            MenuDrawer.setSelectedIndex(position)
                            Utility.setActiveScreenPosition(instance.get() as Context?, position)
                            isActivityPerformed = true
                        }
                        finish()
                    } else {
                        // Returns false after the fragment has handled the back press, instead of
                        // consuming the key as the other branches do.
                        currentFragment.handleBack()
                        return false
                    }
                } else {
                    mMenuDrawer.closeMenu()
                }
                isKeyPress = true
            }
            else -> {
                isKeyPress = false
            }
        }
        return isKeyPress
    }

    /**
     * Opens the compose dialog with every share action for this module, not only the set shown
     * behind the compose button.
     */
    override fun onMoreClick() {
        val shareActionsApps = ArrayList(Utility.getAppsRelatedShareActions(instance.get() as Context?, "MangoDocs", true)!!.toList())
        Utility.openComposeDialog(instance.get() as Activity?, shareActionsApps)!!.show()
    }

    /**
     * Home on the landing page toggles the drawer, and finishes first when the screen came from a
     * project action. Deeper in a folder it goes up one level instead.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (currentFragment.isOnLandingPage()) {
                    if (isFromProjectAction) {
                        isActivityPerformed = true
                        finish()
                    }
                    mMenuDrawer?.toggleMenu()
                    return true
                }
                currentFragment.handleBack()
                return false
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Always returns true, so every touch is consumed here. performClick is called on release to
     * keep click handling consistent for the button.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.startAnimation(UiUtility.getAnimation(1f, 0.5f))
                MotionEvent.ACTION_UP -> {
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1f))
                    if (v.id == R.id.compose_btn
                            && !KUtility.isSearchActive(headerBar)) {
                        // The options are refreshed on each press, so the dialog matches the share
                        // actions available at that moment. The dialog opens only when search is
                        // not active.
                        updateUniversalComposeOptions()
                        Utility.openComposeDialog(instance.get() as Activity?, composeOptions).show()
                    }
                    v.performClick()
                }

                MotionEvent.ACTION_CANCEL -> v.startAnimation(UiUtility.getAnimation(0.5f, 1f))
            }
        } else {
            super.onTouch(v, event)
        }
        return true
    }

    /**
     * Puts the chosen query into the visible header bar, then runs the server search.
     */
    override fun searchItem(searchKey: String) {
        if (parent != null) {
            (parent as ProjectDetailsView).headerBar.setSearchQuery(searchKey)
        } else {
            headerBar.setSearchQuery(searchKey)
        }
        searchOnServer(searchKey)
    }

    /**
     * Saves the query as a recent hint, shows the searching state and requests search results for
     * folder "0" as type 325; the reply arrives through cacheModified.
     */
    override fun searchOnServer(query: String) {
        RecentCache.recentlySearchHints.add(query)
        var searchtaskAdapter = supportFragmentManager.findFragmentByTag("SearchTaskFragment")
        if (searchtaskAdapter != null) (searchtaskAdapter as SearchDocsFragment).setServerSearchingHint()
        RequestUtility.searchAdvancedDocsRequest(instance.get() as ICacheModifiedListener, 325, query, instance.get() as Context?, "0", false)
    }

    /**
     * Hidden through both alpha and visibility, so showComposeBtn must restore both.
     */
    override fun hideComposeBtn() {
        compose_btn.alpha = 0f
        findViewById<View>(R.id.compose_btn).hide()
    }

    override fun showComposeBtn() {
        compose_btn.alpha = 1f
        findViewById<View>(R.id.compose_btn).show()
    }

    /**
     * Search mode swaps the tabs, pager, compose button and bottom navigation for the container,
     * attaching a new search fragment each time it opens. On exit the compose button comes back
     * only when compose options exist.
     */
    override fun isSearchUIEnable(isVisible: Boolean) {
        if (isVisible) {
            tabs.hide()
            searchBtn.hide()
            view_pager.hide()
            hideComposeBtn()
            bottomNavigation.hide()
            container.show()
            attacheSearchFragment()
        } else {
            tabs.show()
            searchBtn.show()
            view_pager.show()
            if (composeOptions!!.isNotEmpty()) showComposeBtn()
            bottomNavigation.show()
            container.hide()
        }
    }

    /**
     * Search is wired to the header bar in use, parent's or own, only when module search is
     * allowed; otherwise the search button stays hidden.
     */
    fun setFilterUI() {
        if (KUtility.canDoModuleSearch(findViewById(R.id.searchBtn), instance.get() as Context)) {
            val headerBar = if (parent != null) {
                (parent as ProjectDetailsView).headerBar
            } else {
                this.headerBar
            }
            headerBar.setSearchBar(instance.get() as SearchBarListener?)
            searchBtn.show()
            MAThemeUtil.setViewThemeDarkBackground(searchBar)
            MAThemeUtil.setSearchBtnTheme(searchContainer)
            searchContainer.setOnClickListener(ViewClickDispatcher3(this, 9))
        } else {
            searchBtn.hide()
        }
    }


    /**
     * Records each header icon shown. With fewer than three icons and Solr-based search enabled,
     * universal menu items are added and offered through the header's more dialog.
     */
    private fun setupHeaderIcons() {
        if (headerBar.setWhatsNewIcon(instance.get() as View.OnClickListener?, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)) {
            iconList.add("Chat")
        }
        if (headerBar.showNotificationIcon(instance.get() as BaseActivity?)) {
            iconList.add("NOTIFICATION")
        }
        if (iconList.size < 3 && ConfigurationCache.isSolrBaseSearch) {
            val vGuestMenu = iconList.size
            val moreIconList = ArrayList<HeaderIconModel>()
            val headerIconUtility = HeaderIconUtility
            headerIconUtility.addUniversalMenuItems(iconList, moreIconList, ConfigurationCache.FilesLabel, "file", instance.get()!!)
            headerIconUtility.showMoreDialog(moreIconList, headerBar, instance.get()!!)
        }
    }



    /**
     * Serves a fixed list of fragments and titles. Only the current page is resumed, because of
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT. The title list is what other methods search to find
     * the All tab's index.
     */
    inner class ViewPagerAdapter(fm: FragmentManager,
                                 private var fragmentList: ArrayList<Fragment>,
                                 private var fragmentTitleList: ArrayList<String>) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return fragmentTitleList[position]
        }

        fun getFragmentTitleList(): ArrayList<String> {
            return fragmentTitleList
        }

        fun setFragmentTitleList(titleList: ArrayList<String>) {
            fragmentTitleList = titleList
        }
    }

    /**
     * Outside a project action, this hides the bottom bar and pins the compose button to the
     * bottom of the parent layout; updateUI's root branch undoes both.
     */
    fun hideBottomNav(){
        if (!isFromProjectAction) {
            bottomNavigation.hide()
            (compose_btn.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
    }

    /**
     * Root view brings back the tabs, the files title, the bottom bar and the header icons. Folder
     * view hides the tabs, shows the folder name and offers sort only on non-empty regular
     * folders. A project's own folder also gets the drawer button.
     */
    fun updateUI(isRootFolder: Boolean, currentFolder: MFolder?) {
        if (isRootFolder) {
            tabs.visibility = View.VISIBLE
            headerBar.removeAllActionViews()
            // Cleared so the setupHeaderIcons call below rebuilds the icons without duplicate
            // entries.
            iconList.clear()
            headerBar.setActivityName(ConfigurationCache.FilesLabel, instance.get() as AppCompatActivity?, false, false, true)
            bottomNavigation.show()
            (compose_btn.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE, R.id.bottomNavigation)
            (compose_btn.layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            setupHeaderIcons()
        } else {
            tabs.visibility = View.GONE
            headerBar.setActivityName(currentFolder?.name, instance.get() as AppCompatActivity?, true)
            headerBar.removeAllActionViews()
            hideBottomNav()
            headerBar.hideWhatsNewIcon()
            if (currentFolder != null) {
                // The special folder ids listed here never get the sort button, even when they
                // have content.
                if (!currentFolder.id.equals("RECENT", true) &&
                        !currentFolder.id.equals("SHARED", true) &&
                        !currentFolder.id.equals("PINNED", true) &&
                        !currentFolder.id.equals("AUTO_DELETE_FILES", true) &&
                        !currentFolder.id.equals("Offline Files", true) &&
                        !currentFolder.id.equals("REPORTS_FOLDER_NAME", true)) {
                    if (currentFolder.files.isNotEmpty() || currentFolder.folders.isNotEmpty()) {
                        headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, instance.get() as View.OnClickListener?)
                    }
                }
            }
            if (project != null && currentFolder != null) {
                if (currentFolder.id == project!!.folderID) headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, instance.get() as View.OnClickListener?)
            }
        }
    }

    /**
     * Builds a new dialog on each call, reusing the task sort layout with new labels. Clicks go to
     * onClick, and checkmarks mark the current field and order. For example, currentSortPos 1 with
     * currentSortOrder 0 marks Name and ascending.
     */
    fun showPopWindowForSortOpt() {
        val view: View = LayoutInflater.from(instance.get() as Context?).inflate(R.layout.task_sort_layout, null)
        sortDialog = AlertDialog.Builder(this)
                .setTitle(R.string.str_sort_by)
                .setView(view)
                .create()
        sortDialog!!.setCanceledOnTouchOutside(true)
        val byName = view.findViewById<TextView>(R.id.by_sequence)
        val byPriority = view.findViewById<TextView>(R.id.by_priority)
        val byDueDate = view.findViewById<TextView>(R.id.by_due_date)
        val byDesc = view.findViewById<TextView>(R.id.sort_by_desc)
        val divider = view.findViewById<View>(R.id.divider)
        divider.visibility = View.VISIBLE
        byPriority.setText(R.string.str_updated_at)
        byName.text = getString(R.string.lbl_name).replace(":", "")
        byDueDate.setText(R.string.sort_by_asc)
        byDesc.setText(R.string.sort_by_desc)
        byDesc.visibility = View.VISIBLE
        byName.setOnClickListener(this)
        byPriority.setOnClickListener(this)
        byDueDate.setOnClickListener(this)
        byDesc.setOnClickListener(this)
        PressEffectHelper.attach(byName)
        PressEffectHelper.attach(byPriority)
        PressEffectHelper.attach(byDueDate)
        PressEffectHelper.attach(byDesc)
        applyCheckmark((if (DocsCache.currentSortPos == 0) byPriority else byName) as TextView)
        applyCheckmark((if (DocsCache.currentSortOrder == 0) byDueDate else byDesc) as TextView)
        sortDialog!!.setOnDismissListener(DocsSortDialogDismissListener)
        UiUtility.showThemeAlertDialog(sortDialog, instance.get() as Context?, null)
    }

    /**
     * The checkmark is tinted with the theme color using SRC_ATOP and drawn at the row's end. The
     * fixed ems keeps the marked rows the same width.
     */
    private fun applyCheckmark(view: TextView) {
        view.setEms(8)
        view.compoundDrawablePadding = 4
        val drawable = ContextCompat.getDrawable(instance.get() as Context, R.drawable.checkmark)!!
        drawable.colorFilter = KUtility.geColorFilter(MAThemeUtil.getThemeColor(view.context), BlendModeCompat.SRC_ATOP)
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    /** A file uploaded into a folder: its list shows it under its server id. */
    override fun onUploadFileHandled(result: Any?, extra: Any?) {
        super.onUploadFileHandled(result, extra)
        // Only gallery-item results are passed on, and only when the current tab has a view; the
        // base class sees every result.
        if (result is com.ms.engage.Cache.CustomGalleryItem && currentFragment.view != null)
            currentFragment.onUploadFileHandled(result, extra)
    }

    /**
     * The compose button is shown, in the themed color, only when at least one share action exists
     * for this module; otherwise it is hidden.
     */
    override fun updateUniversalComposeOptions() {
        val shareActionsApps: ArrayList<String> = ArrayList(Arrays.asList(*Utility.getAppsRelatedShareActions(instance.get() as Context?, "MangoDocs", false)).toList())
        composeOptions = shareActionsApps
        if (composeOptions!!.isNotEmpty()) {
            compose_btn.show()
            Utility.setComposeBtnColor(instance.get() as Context?, compose_btn)
        } else {
            compose_btn.hide()
        }
    }

    companion object {
        const val DEFAULT_POS = 0
    }
}
