/*
 * Hosts the trackers list screen in one of two modes chosen from the launch intent. Without a
 * project it shows two tabbed tracker lists in a view pager; with a project it shows a single
 * project tracker fragment in a frame container. Server results from cacheModified are posted to
 * the handler as message 1 and routed by handleUI to whichever fragment getCurrentFragment picks.
 * The search mode, the sort dialog and the header icons all share the mode flags and the sort
 * value held in the activity's fields. onCreate must run first because it sets up the lateinit
 * header bar, weak instance and, outside project mode, the tab layout, pager and adapter.
 */
package com.ms.engage.ui.trackers

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.storage.ConfigurationPreferencesManager
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ProjectBaseActivity
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.ui.ViewClickDispatcher3
import com.ms.engage.utils.Constants
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderIconUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.PressEffectHelper
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference
import java.util.Locale

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Activity for tracker lists that also acts as the compose button's touch listener and as the
 * search bar's callback target, so the search UI switches through isSearchUIEnable and
 * filterQuery.
 */
open class TrackersListView : ProjectBaseActivity(), OnComposeActionTouch, SearchBarListener {
    private var pulsePref: SharedPreferences? = null
    /**
     * Share action labels for the compose dialog; it stays null when the "Trackers" share action
     * lookup in onCreate returns nothing.
     */
    private var shareActionList: ArrayList<String>? = null
    /**
     * Index of the selected tab, restored from the "default_tracker_filter" setting in onCreate
     * and written back on each page change.
     */
    var currentHeader: Int = 0
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: NonSwipeableViewPager
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    lateinit var headerBar: MAToolBar
    /**
     * Weak self reference that is passed to helpers and listeners instead of a strong this; set
     * first thing in onCreate.
     */
    lateinit var instance: WeakReference<TrackersListView>
    /**
     * True when the intent extras contain a "projectId" key, even an empty one, so it can differ
     * from the projectId.isNotEmpty() checks used elsewhere.
     */
    var isProject: Boolean = false
    /**
     * Set by makeActivityPerfromed and cleared in onResume; onPause skips its parent-based update
     * while it is true.
     */
    var isKeyPressed: Boolean = false
    var filterEditText: TextView? = null
    /**
     * True while the search fragment has replaced the project fragment, so getCurrentFragment
     * looks up the search tag instead.
     */
    var isSearchFragmentPushed: Boolean = false
    /**
     * Sort choice from the dialog: 0 for by_sequence and 1 for by_priority.
     */
    var sortInt: Int = 0
    var moreOptionsPopup: PopupWindow? = null
    private var sortDialog: AlertDialog? = null
    lateinit var settingPref: SharedPreferences
    protected var projID: String? = ""
    var configTrackerName: String = ConfigurationCache.TrackersLabel
    /**
     * Copy of the project id kept separately from projectId, read by setJointFragment to look up
     * the project.
     */
    var projectIDLocal: String = ""
    /**
     * Names of header icons added by updateHeaderBar; its size decides whether the more menu is
     * shown.
     */
    val iconList = arrayListOf<String>()
    companion object {
        // Exposed to Java as a static field rather than through a companion getter.
        @JvmField
        val defaultFilterValue: Int = 0
    }

    /**
     * Swaps between the search fragment and the normal lists; true hides the list chrome and shows
     * the container, and false restores the layout for the current mode.
     */
    override fun isSearchUIEnable(isVisible: Boolean) {
        if (isVisible) {
            // Reuses an existing search fragment found by tag so that its list state survives
            // repeated opens.
            var fragment: Fragment? =
                supportFragmentManager.findFragmentByTag("SearchTrackerFragment")
            if (fragment == null) fragment = SearchTrackerFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, "SearchTrackerFragment")
                .commit()
            // A commit runs asynchronously, so a newly created fragment has no view yet and gets
            // its data later; only a reused fragment with a view is refreshed right away.
            if (fragment.view != null) {
                (fragment as SearchTrackerFragment).setListData()
            }

            // hideComposeBtn only sets alpha to 0, so the visibility change on the next line is
            // what actually removes the button.
            hideComposeBtn()
            findViewById<View>(R.id.compose_btn).visibility = View.GONE
            findViewById<View>(R.id.bottomNavigation).visibility = View.GONE
            findViewById<View>(R.id.searchBar).visibility = View.GONE
            findViewById<View>(R.id.tabLayout).visibility = View.GONE
            findViewById<View>(R.id.viewpager).visibility = View.GONE
            findViewById<View>(R.id.fragment_container).visibility = View.VISIBLE

            // In project mode the header title is reset with false, and the pushed flag makes
            // getCurrentFragment return the search fragment.
            if (isProject) {
                headerBar.setActivityName(configTrackerName, instance.get(), false)
                isSearchFragmentPushed = true
            }

        } else {
            showComposeBtn()
            // The compose button comes back only when share actions exist, matching the rule that
            // onCreate applies.
            if (shareActionList != null && shareActionList!!.isNotEmpty()) {
                findViewById<View>(R.id.compose_btn).visibility = View.VISIBLE
            }
            findViewById<View>(R.id.bottomNavigation).visibility = View.VISIBLE
            findViewById<View>(R.id.searchBar).visibility = View.VISIBLE
            if (isProject) {
                isSearchFragmentPushed = false
                headerBar.setActivityName(configTrackerName, instance.get(), true)
                // Removing the search fragment with !! throws if no fragment with that tag is
                // present; the project fragment then takes the container again.
                supportFragmentManager.beginTransaction()
                    .remove((supportFragmentManager.findFragmentByTag("SearchTrackerFragment"))!!)
                    .replace(
                        R.id.fragment_container, ProjectTrackerFragment.getInstance(),
                        "ProjectTrackerFragment"
                    ).commit()
            } else {
                findViewById<View>(R.id.tabLayout).visibility = View.VISIBLE
                findViewById<View>(R.id.viewpager).visibility = View.VISIBLE
                findViewById<View>(R.id.fragment_container).visibility = View.GONE
            }
        }
    }

    /**
     * Handles header action buttons by their drawable tag and the two sort options from the sort
     * dialog; all other clicks go to the base activity.
     */
    override fun onClick(view: View?) {
        if (view!!.id == R.id.image_action_btn) {
            when (view.tag as Int) {
                R.drawable.sort_action -> {
                    showSortPopup(view)
                }
                R.drawable.main_menu_logo -> {
                    toggleDrawerLayoutNew()
                }
            }
        } else if (view.id == R.id.by_sequence || view.id == R.id.by_priority) {
            // Example: with trackerFilter 0, tapping by_priority gives sortInt 1, which differs,
            // so the filter is stored, persisted and the list refreshed; tapping by_sequence again
            // changes nothing but closes the dialog.
            sortInt = if (view.id == R.id.by_sequence) 0 else 1
            // Project mode always refreshes because its sort lives only in sortInt and is never
            // stored in ConfigurationCache.
            if (sortInt != ConfigurationCache.trackerFilter || projectId.isNotEmpty()) {
                if (projectId.isEmpty()) {
                    findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
                    ConfigurationCache.trackerFilter = sortInt
                    ConfigurationPreferencesManager.getInstance(baseContext).setValue(
                        "default_tracker_filter",
                        ConfigurationCache.trackerFilter
                    )
                }
                // The refresh indicator is switched on before onRefresh; both !! calls throw if
                // there is no current fragment or it has no swipeRefreshLayout.
                val fragment = getCurrentFragment()
                val swipeRefreshLayout =
                    fragment?.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                swipeRefreshLayout!!.isRefreshing = true
                fragment!!.onRefresh()
            }
            // Both sort options dismiss the dialog here, so showSortPopup must have created
            // sortDialog before these clicks arrive.
            sortDialog!!.dismiss()
        } else {
            super.onClick(view)
        }
    }

    /**
     * Chooses the layout from the intent, reads the share actions and settings, then builds either
     * the project container or the tabbed pager before it sets up the header and the search bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        if (intent != null && intent.extras != null) {
            // A non-empty projectId extra selects the project drawer layout; every other case uses
            // the plain tracker list layout.
            if (intent.extras!!.getString("projectId") != null && intent.extras!!.getString("projectId")!!.isNotEmpty()) {
                super.setProjectMenuDrawer(R.layout.tracker_navigation_layout, true)
            } else {
                setMenuDrawer(R.layout.tracker_list_layout);
            }
        } else {
            setMenuDrawer(R.layout.tracker_list_layout);
        }
        pulsePref = PulsePreferencesUtility.get(this)
        SettingPreferencesUtility.get(this)
        // Kept so that onKeyDown can compare it with "TRACKER" when deciding whether to reset the
        // landing screen.
        landingPage = pulsePref!!.getString("domain_landing_page", "D")!!

        val actionArray =
            Utility.getAppsRelatedShareActions(instance.get(), "Trackers", false)
        if (actionArray.isNotEmpty()) {
            findViewById<View>(R.id.compose_btn).show()
            shareActionList = ArrayList(listOf(*actionArray))
        } else {
            findViewById<View>(R.id.compose_btn).hide()
        }
        val intent = intent
        openScreenFromPendingIntent(intent!!)
        readIntent()

        val mActivity = instance.get()
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        headerBar = MAToolBar(mActivity, toolbar)
        configTrackerName = ConfigurationCache.TrackersLabel
        settingPref = SettingPreferencesUtility.get(this)
        // Restores the last selected tab, which becomes the pager's starting page further down.
        currentHeader = settingPref.getInt("default_tracker_filter", currentHeader)
        val lang = settingPref.getString("user_locale", getString(R.string.default_lang))!!
        // For the Dutch locale the tracker label is shown in lowercase in the header and the
        // search hint.
        if (lang.equals(Constants.LANGUAGE_DUTCH, ignoreCase = true)) {
            configTrackerName = configTrackerName.lowercase(Locale.getDefault())
        }
        if (intent.extras?.containsKey("projectId") == true) {
            projectId = intent.extras!!.getString("projectId", "")
            projectIDLocal = projectId
            isProject = true
        } else {
            projectId = ""
            isProject = false
        }

        // Project branch: tabs and pager are hidden and the single project fragment fills the
        // container, with sorting reset to 0.
        if (projectId.isNotEmpty()) {
            val tabLayout: TabLayout = findViewById(R.id.tabs)
            tabLayout.hide()
            sortInt = 0

            val fragmentContainer: FrameLayout = findViewById(R.id.fragment_container)
            fragmentContainer.show()
            val viewPager: NonSwipeableViewPager = findViewById(R.id.viewpager)
            viewPager.hide()
            supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container, ProjectTrackerFragment.getInstance(),
                "ProjectTrackerFragment"
            ).commit()
        } else {
            //Set TrackerList tab listeners
            tabLayout = findViewById<TabLayout?>(R.id.tabs) as TabLayout
            tabLayout.setVisibility(View.VISIBLE)
            tabLayout.setTabMode(TabLayout.MODE_FIXED)
            MAThemeUtil.setTabLayoutColor(instance.get()!!, tabLayout)

            //Set Fragments
            viewPager = findViewById(R.id.viewpager)!!
            viewPager.setVisibility(View.VISIBLE)
            // A limit of 2 keeps both tab fragments alive, so switching tabs does not recreate
            // them.
            viewPager.setOffscreenPageLimit(2)

            val list = ArrayList<BaseTrackerFragment>()
            // Order here fixes the tab positions: 0 is all trackers and 1 is pinned trackers,
            // matching getPageTitle.
            list.add(AllTrackerFragment.instance)
            list.add(PinnedTrackerFragment.instance)
            viewPagerAdapter = ViewPagerAdapter(this.supportFragmentManager, list)
            viewPager.adapter = viewPagerAdapter

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(pos: Int) {
                }

                override fun onPageScrolled(
                    pos: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(pos: Int) {
                    // Saves the new tab index so that the next launch opens on the same tab, hides
                    // the keyboard and expands the app bar.
                    currentHeader = pos
                    ConfigurationCache.notesFilter = currentHeader
                    settingPref.edit().putInt("default_tracker_filter", currentHeader)
                        .apply()
                    Utility.hideKeyboard(instance.get())
                    findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
                }
            })

            // setupWithViewPager comes before setCurrentItem so that the tabs reflect the restored
            // page.
            tabLayout.setupWithViewPager(viewPager)
            viewPager.setCurrentItem(currentHeader)
        }


        val fab = findViewById<View>(R.id.compose_btn)
        // The compose button uses the activity's onTouch for its press animation and dialog
        // opening.
        Utility.setComposeBtnColor(instance.get(), fab)
        fab.setOnTouchListener(instance.get())
        setFilterUI()
        updateHeaderBar()
    }

    /**
     * Rebuilds the header actions from scratch; the sort action is always first and the remaining
     * icons depend on the mode and on how many icons fit.
     */
    fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        iconList.clear()
        headerBar.setTextAwesomeButtonAction(R.drawable.sort_action,R.string.far_fa_exchange, instance.get())
        // Standalone project screens also get the menu logo button, which onClick handles by
        // toggling the drawer.
        if (parent == null && projectId.isNotEmpty()) {
            headerBar.setActivityName(configTrackerName, instance.get(), true)
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo,R.string.far_fa_cubes, instance.get())
        } else {
            headerBar.setActivityName(configTrackerName, instance.get(), false,false,true)
        }
        // Example: if the chat icon is added, the list holds SORT and Chat (size 2), so
        // addMoreMenu(false) runs and, when it returns true, the notification icon is skipped.
        iconList.add("SORT")
        if (!isProject) {
            if (headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)){
                iconList.add("Chat")
            }
            if (!addMoreMenu(false)) {
                if (headerBar.showNotificationIcon(instance.get())) {
                    iconList.add("NOTIFICATION")
                }
            }
            // With only SORT and maybe NOTIFICATION present, the more menu is still added when
            // search is Solr-based.
            if (iconList.size < 3) {
                if (ConfigurationCache.isSolrBaseSearch) {
                    addMoreMenu(true)
                }
            }
        }
        // When hosted inside a parent screen, the parent's header is used and this activity's
        // action bar is hidden.
        if (parent != null && supportActionBar != null) {
            supportActionBar!!.hide()
       }
    }
    /**
     * Shows the overflow menu only when exactly two icons are present or when called with
     * hideUnreadCount; it returns whether the more dialog was shown.
     */
    private fun addMoreMenu(hideUnreadCount:Boolean):Boolean {
        if (iconList.size != 2 && !hideUnreadCount) return false
        val menuList = arrayListOf<HeaderIconModel>()
        HeaderIconUtility.addUniversalMenuItems(iconList,menuList,ConfigurationCache.TrackersLabel,"tracker", instance.get()!!)
        return HeaderIconUtility.showMoreDialog(menuList,headerBar,instance.get()!!)
    }

    /**
     * Posts unhandled tracker transaction results to the handler as message 1, with arg1 set to
     * the request type and arg2 set to 4 for an error or 3 for success.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val mResponse: MResponse = super.cacheModified(transaction)
        val request = transaction.requestType
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                // The progress dialog is closed before an error is reported.
                ProgressDialogHandler.dismiss(this@TrackersListView, "DIALOG")
                var message: String? = mResponse.errorString
                val responseType = mResponse.code
                // Error code "1003" clears the message, so the fragment receives a null message
                // text for that code.
                if (responseType != null && responseType.trim { it <= ' ' }.length > 0 && responseType
                        .equals("1003", true)
                ) {
                    message = null
                }
                when (request) {
                    575, 576, 577 -> {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1, request, 4, message
                            )
                        )
                        return mResponse
                    }
                    579 -> {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1, request, 4, message
                            )
                        )
                        return mResponse
                    }
                }
            } else {
                when (request) {
                    575, 576, 577 -> {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1,
                                request,
                                3,
                                transaction.extraInfo
                            )
                        )
                        return mResponse
                    }
                    579 -> {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1, request, 3, request
                            )
                        )
                        return mResponse
                    }
                }
            }
        }
        // Handled responses and other request types are returned unchanged after super has
        // processed them.
        return mResponse
    }

    /**
     * Search text is forwarded only when the search fragment is attached; otherwise it is ignored.
     */
    override fun filterQuery(searchQuery: String) {
        val searchFrag = supportFragmentManager.findFragmentByTag("SearchTrackerFragment")
        if (searchFrag != null) {
            (searchFrag as SearchTrackerFragment).doFilter(searchQuery)
        }
    }

    /**
     * In project mode it returns the search or project fragment by tag; otherwise it returns the
     * page under the pager, or null before the adapter is built.
     */
    fun getCurrentFragment(): BaseTrackerFragment? {
        if (isProject) {
            val page: String =
                if (isSearchFragmentPushed) "SearchTrackerFragment" else "ProjectTrackerFragment"
            // The non-null cast throws if no fragment carries that tag.
            return supportFragmentManager.findFragmentByTag(page) as BaseTrackerFragment
        }
        if (!::viewPagerAdapter.isInitialized) return null
        return viewPagerAdapter.getItem(findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem) as BaseTrackerFragment
    }

    /**
     * Also writes the hint into filterEditText, so setFilterUI must have set it first or the !!
     * throws.
     */
    override fun getHintText(): String {
        val hint = getString(R.string.str_search_in) + " " + configTrackerName
        filterEditText!!.text = hint
        return hint
    }

    /**
     * When embedded in a project details parent, the query is read from the parent's header bar.
     */
    open fun getSearchQuery(): String? {
        val tool: MAToolBar = if (parent != null)
            (parent as ProjectDetailsView).headerBar
        else
            headerBar
        return tool.searchQuery()
    }

    /**
     * Routes message 1 for request types 575 to 577 and 579 to the current fragment, and sends
     * everything else to the base activity through handleUiInParent.
     */
    override fun handleUI(message: Message?) {
        headerBar.hideProgressLoaderInUI()
        if (message!!.what == 1) {
            val transactionTypes = message.arg1
            when (transactionTypes) {
                575, 576, 577 -> {
                    headerBar.hideProgressLoaderInUI()
                    val fragment = getCurrentFragment()
                    fragment?.handleUI(message)
                    return
                }
                579 -> {
                    val fragment = getCurrentFragment()
                    fragment?.handleUI(message)
                    return
                }
            }
        }
        handleUiInParent(message)
    }

    /**
     * Lets callers, such as fragments, reach the base activity's message handling and bypass this
     * class's routing.
     */
    fun handleUiInParent(message: Message) {
        super.handleUI(message)
    }

    /**
     * Only makes the button transparent; it keeps its layout space and touch handling.
     */
    override fun hideComposeBtn() {
        val fab = findViewById<View>(R.id.compose_btn)
        fab.setAlpha(0f)
    }

    /**
     * Marks that the user left through a key action, and also flags the parent when one exists.
     */
    fun makeActivityPerfromed() {
        isKeyPressed = true
        isActivityPerformed = true
        if (parent != null) {
            (parent as ProjectDetailsView).isActivityPerformed = true
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Any request code other than 1000 goes to the base activity.
        Log.e("Request Code$requestCode", "Result Code$resultCode")
        if (requestCode == 1000) {
            val RESULT_OK = -1
            if (resultCode == RESULT_OK) {
                val currentFragment = getCurrentFragment()
                val fragmentTag = currentFragment?.tag
                // A fragment with this tag is rebuilt in place; otherwise the pager adapter is
                // told that its data changed.
                if ("PinnedNotesFragment" == fragmentTag) {
                    currentFragment?.buildListView()
                } else if (::viewPagerAdapter.isInitialized) {
                    viewPagerAdapter.notifyDataSetChanged()
                }
                // Returned data also triggers a full refresh of whichever fragment is now current.
                if (data != null) {
                    val fragmentCurrent = getCurrentFragment()
                    fragmentCurrent?.onRefresh()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        // Back closes an open drawer first; otherwise it finishes the screen and, unless trackers
        // are the landing page, selects the saved landing index in the drawer.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val get = mMenuDrawer.drawerState
            // 8 and 4: drawer open or opening
            if (get == 8 || get == 4) {
                mMenuDrawer.closeMenu()
            } else {
                // landingPage here is the domain setting read in onCreate; the local value below
                // is the drawer index.
                if (!"TRACKER".equals(landingPage, ignoreCase = true)) {
                    val landingPage = pulsePref!!.getInt(
                        "landing_page_index",
                        Constants.DEFAULT_MODEL_POSITION
                    )
                    MenuDrawer.setSelectedIndex(landingPage)
                    Utility.setActiveScreenPosition(
                        instance.get(),
                        landingPage
                    )
                    makeActivityPerfromed()
                }
                finish()
            }
            // Back is always consumed, and every other key is reported as not handled.
            return true
        }
        return false
    }

    override fun onMoreClick() {
        val actionArray = Utility.getAppsRelatedShareActions(instance.get(), "Trackers", true)
        // Asks for share actions with the flag true and shows them in the compose dialog; !!
        // throws if the lookup or the dialog is null.
        val dialog = Utility.openComposeDialog(instance.get(), ArrayList(actionArray?.toList()!!))
        dialog!!.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home finishes a project screen and toggles the drawer otherwise.
            if (isProject) {
                super.onOptionsItemSelected(item)
                isActivityPerformed = true
                finish()
            } else {
                mMenuDrawer?.toggleMenu()
            }
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // Inside a parent, the activity counts as performed only when the parent has not paused
        // itself, unless a key action already set it.
        if (!isKeyPressed && parent != null) {
            isActivityPerformed = !(parent as ProjectDetailsView).isParentOnPauseCalled
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        isKeyPressed = false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(
        v: View,
        event: MotionEvent
    ): Boolean {
        // The compose button animates on down and cancel; on up it opens the compose dialog when
        // the animation helper returns the button's id.
        val id = v.id
        if (id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    val value = ViewHelper.startViewAnimation(1f, 0.5f, v)
                    if (value == R.id.compose_btn) {
                        val composeDialog = Utility.openComposeDialog(
                            instance.get(), shareActionList
                        )
                        composeDialog.show()
                    }
                    v.performClick()
                }
                MotionEvent.ACTION_DOWN -> v.startAnimation(UiUtility.getAnimation(1f, 0.5f))
                MotionEvent.ACTION_CANCEL -> v.startAnimation(UiUtility.getAnimation(0.5f, 1f))
            }
        } else {
            super.onTouch(v, event)
        }
        // Every touch is reported as consumed, including those passed to super.
        return true
    }

    override fun searchOnServer(query: String) {

    }

    /**
     * Binds the search box text view and, if module search is allowed, attaches the search bar to
     * the parent's header or to this header with themed colours.
     */
    fun setFilterUI() {
        filterEditText =
            findViewById<View>(R.id.common_search_box_layout).findViewById<View>(R.id.filter_edit_text) as TextView
        if (KUtility.canDoModuleSearch(findViewById(R.id.searchContainer), instance.get()!!)) {
            if (parent != null) {
                (parent as ProjectDetailsView).headerBar.setSearchBar(
                    instance.get()
                )
            } else {
                headerBar.setSearchBar(instance.get())
                val searchCollapsingLayout =
                    findViewById<CollapsingToolbarLayout>(R.id.searchBar)
                MAThemeUtil.setViewThemeDarkBackground(searchCollapsingLayout)
                MAThemeUtil.setSearchBtnTheme(findViewById<LinearLayout>(R.id.searchContainer))
            }
            findViewById<View>(R.id.searchContainer)
                .setOnClickListener(ViewClickDispatcher3(this, 12))
        }
    }


    /**
     * Shows the container and attaches the project join fragment for the project found by
     * projectIDLocal.
     */
    fun setJointFragment() {
        val fragmentContainer: View = findViewById(R.id.fragment_container)
        fragmentContainer.setVisibility(View.VISIBLE)
        val projectLocal: Project = MATeamsCache.getProject(projectIDLocal)
        attacheProjectJoinFragment(R.id.fragment_container, projectLocal)
    }


    /**
     * Shows or hides the sort action, using the parent's header when embedded on a project screen.
     */
    fun showHideHeaderBarSortAction(isVisible: Boolean) {
        var sortButton: TextView? =
            headerBar.getActionBtnTextByTag(R.drawable.sort_action)
        if (parent != null && projectId.isNotEmpty()) {
            sortButton =  (parent as ProjectDetailsView).headerBar.getActionBtnTextByTag(R.drawable.sort_action)
        }
        if (sortButton != null) {
            if (isVisible) {
                sortButton.show()
            } else {
                sortButton.hide()
            }
        }
    }

    /**
     * Builds the sort dialog from the task sort layout, with two options relabelled and the third
     * hidden, and marks the current choice with a checkmark.
     */
    fun showSortPopup(anchor: View) {
        // The global screen shows the stored tracker filter, while project mode shows the local
        // sortInt; a value of 1 checks the second option.
        var selectedFilter = ConfigurationCache.trackerFilter
        if (projectId.isNotEmpty()) {
            selectedFilter = sortInt
        }
        val popupLayout = LayoutInflater.from(instance.get())
            .inflate(R.layout.task_sort_layout, null)
        sortDialog = AlertDialog.Builder(this).setTitle(R.string.str_sort_by)
            .setView(popupLayout).create()
        sortDialog?.setCanceledOnTouchOutside(true)
        val titleSort = popupLayout.findViewById<TextView>(R.id.by_sequence)
        val activitySort = popupLayout.findViewById<TextView>(R.id.by_priority)
        val notesDueSort = popupLayout.findViewById<TextView>(R.id.by_due_date)


        titleSort.setText(R.string.notes_sort_by_title)
        activitySort.setText(R.string.str_last_submission)
        notesDueSort.visibility = View.GONE


        val mainLayout = popupLayout.findViewById<View>(R.id.mainLayout)
        mainLayout.minimumWidth = UiUtility.dpToPx(instance.get(), 230f)

        // Clicks on both options go to onClick, which applies the choice and dismisses this
        // dialog.
        titleSort.setOnClickListener(this)
        activitySort.setOnClickListener(this)
        PressEffectHelper.attach(titleSort)
        PressEffectHelper.attach(activitySort)

        var selectedView = titleSort
        if (selectedFilter == 1) selectedView = activitySort
        selectedView.setEms(8)
        selectedView.setCompoundDrawablePadding(4)
        val drawable: Drawable? = ContextCompat
            .getDrawable(instance.get()!!, R.drawable.checkmark)
        // The checkmark is tinted with the theme colour for every app type except 6.
        if (EngageApp.getAppType() != 6) {
            drawable!!.setColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(instance.get()!!, R.color.theme_color), PorterDuff.Mode.SRC_IN
                )
            )
        }
        selectedView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        sortDialog?.setOnDismissListener(TrackerDismissListener.INSTANCE)
        UiUtility.showThemeAlertDialog(
            sortDialog, instance.get(),
            getString(R.string.str_sort_by)
        )
    }

    /**
     * Restores full opacity without changing visibility.
     */
    override fun showComposeBtn() {
        val fab = findViewById<View>(R.id.compose_btn)
        fab.setAlpha(1f)
    }

    /**
     * Serves a fixed list of tracker fragments; with this behaviour only the visible page reaches
     * the resumed state.
     */
    inner class ViewPagerAdapter(
        fm: FragmentManager,
        val fragment: ArrayList<BaseTrackerFragment>
    ) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragment.size
        }

        override fun getItem(i: Int): Fragment {
            return fragment[i]
        }

        /**
         * Titles are built on each call and match the two-page order, so the position must be 0 or
         * 1.
         */
        override fun getPageTitle(position: Int): CharSequence {
            val optionsArray = arrayListOf(getString(R.string.str_all_questions, ""), getString(R.string.unwatch))
            return optionsArray[position]
        }
    }

}
