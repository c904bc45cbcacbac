/*
 * Shows the direct-message list screen: a tab strip over a non-swipeable pager whose pages are the
 * inbox, unread, pinned, draft and archive or approval lists, with the tab count chosen from the
 * server version stored in preferences. The selected tab index is kept in currentHeader and
 * persisted under "dm_feed_filter", so onCreate reopens the last tab and updateTabsView recolours
 * titles and the unread badge from it. Search mode swaps the pager for a container frame holding a
 * fresh search fragment and hides tabs, compose button and bottom navigation until
 * isSearchUIEnable(false) restores them. Server responses arrive in cacheModified and are posted
 * to mHandler as what=1 messages, which handleUI then acts on; push events, registered in onResume
 * and dropped in onPause, trigger a delayed refresh of tabs and header.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IPushNotifier
import com.ms.engage.callback.OnHeaderItemClickListener
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.communication.PushService
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.ui.feed.search.SearchCommonFragment
import com.ms.engage.ui.feed.search.SearchFeedsFragment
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
import com.ms.engage.utils.isShowing
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * The activity implements the header, push, compose-touch, search-bar and recent-item callbacks
 * itself, so every cast of instance.get() to one of these interfaces, or to View.OnClickListener
 * or View.OnTouchListener, hands this same activity to the helper.
 */
class DirectMessagesListView : EngageBaseActivity(), OnHeaderItemClickListener, IPushNotifier,
    OnComposeActionTouch,SearchBarListener,RecentItemClick {

    private lateinit var viewPager : NonSwipeableViewPager
    private lateinit var tabLayout : TabLayout
    private lateinit var viewPagerAdapter : ViewPagerAdapter
    /**
     * Pager position of the selected tab, one of the companion constants or 5; it is written to
     * "dm_feed_filter" on each page change and read back in onCreate.
     */
    var currentHeader = SHOW_ALL

    /**
     * Gates the larger tab set; it must be set before the adapter is built, because getCount and
     * getPageTitle read it through totalTabs.
     */
    var isLatestServer12D12 = false

    /**
     * Holds the popup from the more-actions button so the item listener can dismiss it after a
     * choice.
     */
    var moreOptionsPopup : PopupWindow? = null
    lateinit var  instance: WeakReference<DirectMessagesListView>

    /**
     * Names of the header icons shown so far, rebuilt on each updateHeaderBar; its size decides
     * whether universal menu items are added.
     */
    val iconList: ArrayList<String> = ArrayList()
    var preferences: SharedPreferences? = null
    lateinit var headerBar : MAToolBar
    /**
     * Landing-page key from preferences, defaulting to "D"; onKeyDown resets the drawer selection
     * on back unless it equals "MESSAGE".
     */
    var landingPage: String? = null
    /**
     * Stays null until updateUniversalComposeOptions runs, so updateDMAddActionUI must not be
     * called before it.
     */
    private var composeOptions: ArrayList<String>? = null

    @SuppressLint("ClickableViewAccessibility")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference<DirectMessagesListView>(this)
        // Inflates the layout into the drawer shell; each findViewById below depends on this
        // running first.
        setMenuDrawer(R.layout.dm_list_layout)

        preferences = PulsePreferencesUtility.get(this)
        SettingPreferencesUtility.get(this)
        landingPage = preferences!!.getString("domain_landing_page", "D")
        // Restores the last selected tab, defaulting to the first (SHOW_ALL) one.
        currentHeader = preferences!!.getInt("dm_feed_filter", SHOW_ALL)

        var mangoAppsCurrentVersion = getSharedPreferences(Constants.PULSE_PREF, 0)
            .getString("mangoapps_current_version", "0.0")!!
        // Versions are compared part by part as numbers. "12.92" or any later version turns on
        // the larger tab set. The default "0.0" is below it, which leaves three tabs.
        isLatestServer12D12 =
            if (Utility.compareVersion(mangoAppsCurrentVersion, "12.92")>-1){
                true
            }else {
                false
            }

        // Caches the selected post category, with "0" when none is stored.
        Cache.selectedPostCategoryID  = preferences!!.getString(
            "selected_post_category_id", "0")

        val activity: AppCompatActivity =  instance.get() as AppCompatActivity
        headerBar = MAToolBar(activity, findViewById<Toolbar>(R.id.toolbar))
        headerBar.setActivityName(
            ConfigurationCache.MessageLabel,  instance.get() as AppCompatActivity,
            false,
            false,
            true
        )
        // Decides whether the search button is shown and the header search bar wired to this
        // activity.
        val canDoModuleSearch = KUtility.canDoModuleSearch(findViewById<View>(R.id.searchBtn),
            instance.get()!!
        )
        if (canDoModuleSearch) {
            findViewById<View>(R.id.searchBtn).show()
            headerBar.setSearchBar( instance.get() as SearchBarListener? )
            MAThemeUtil.setViewThemeDarkBackground(findViewById<CollapsingToolbarLayout>(R.id.searchBar))
            MAThemeUtil.setSearchBtnTheme(findViewById<LinearLayout>(R.id.searchContainer))

            // Tapping search switches the screen into search mode through the same path the search
            // bar uses.
            findViewById<View>(R.id.searchBtn).setOnClickListener {
                isSearchUIEnable(true)
            }
        } else {
            findViewById<View>(R.id.searchBtn).hide()
        }

        updateHeaderBar()

        tabLayout = findViewById(R.id.tabs)
        // Scrollable mode lets up to six tabs fit without squeezing their titles.
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        MAThemeUtil.setTabLayoutColor( instance.get()!!, tabLayout)
        tabLayout.visibility = View.VISIBLE

        viewPager = findViewById<NonSwipeableViewPager>(R.id.view_pager)

        viewPager.visibility = View.VISIBLE
        // The container frame is used only for search results, so it starts hidden while the pager
        // is shown.
        findViewById<FrameLayout>(R.id.containerDM).visibility = View.GONE

        // Limit of 5 keeps up to five pages on each side alive, so switching tabs does not rebuild
        // their lists.
        viewPager.offscreenPageLimit = 5
        viewPagerAdapter = ViewPagerAdapter(
            supportFragmentManager
        )

        viewPager.adapter = viewPagerAdapter
        // Only page selection matters; scrolling callbacks are left empty.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(pos: Int) {
                // for next/previous tab swipes
                val editor = preferences!!.edit()
                // The pager position is used directly as the filter index, which is why the
                // companion constants match page order.
                currentHeader = pos
                editor.putInt("dm_feed_filter", currentHeader)
                editor.apply()
                updateTabsView()
                // Re-expands the app bar so the tab strip is visible after a page change even if
                // it had been collapsed.
                expandTabLayout()
            }
        })

        // setupWithViewPager creates tabs from the adapter titles; updateTabsView then replaces
        // each with a custom view.
        tabLayout.setupWithViewPager(viewPager)
        // If the stored index is past the last tab, the pager shows its last page instead.
        viewPager.currentItem = currentHeader
        updateTabsView()
        val composeBtn = findViewById<TextAwesome>(R.id.compose_btn)
        Utility.setComposeBtnColor( instance.get(), composeBtn)
        // Touches on the compose button go to onTouch below, which animates it and opens the
        // compose dialog.
        composeBtn.setOnTouchListener( instance.get() as View.OnTouchListener?)
        // Loads compose options before any push refresh can call updateDMAddActionUI, which
        // dereferences them.
        updateUniversalComposeOptions()

        if (intent.extras != null){
            // Any extras on the launch intent are passed on for screen routing.
            openScreenFromPendingIntent(intent)
        }
    }

    /**
     * Handles clicks in the more-options popup; each row carries its string resource id as an Int
     * tag.
     */
    private inner class MoreOptionsItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (parent.id == R.id.more_option_list) {
                val opId = view.tag as Int
                if (opId == R.string.str_mark_all_as_read) {
                    (getCurrentFragment() as BaseDmFragment).sendMarkAsReadFeedsRequest(1)
                }
                // The popup is dismissed after any row click, not only after mark-all-as-read.
                moreOptionsPopup!!.dismiss()
            }
        }
    }

    /**
     * Rebuilds header actions from scratch; it is skipped by notifyTabsAndBottomBar while search
     * mode is showing.
     */
    fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        iconList.clear()
        // The chat icon reflects the combined notification and conversation unread counts and
        // counts toward the icon limit when shown.
        if ( headerBar.setWhatsNewIcon( instance.get() as View.OnClickListener?, Cache.allUnreadNotifyCount,
                MAConversationCache.convUnreadCount)) {
            iconList.add("Chat")
        }

        if ( headerBar.showNotificationIcon( instance.get() as BaseActivity )) {
            iconList.add("NOTIFICATION")
        }
        // With fewer than three icons and Solr-based search on, universal items fill the header
        // and the rest go into a more dialog; for example, with chat and notification shown (size
        // 2), universal items are still added.
        if (iconList.size < 3 && ConfigurationCache.isSolrBaseSearch) {
            val more = arrayListOf<HeaderIconModel>()
            HeaderIconUtility.addUniversalMenuItems(
                iconList,
                more,
                ConfigurationCache.MessageLabel,
                "message",
                 instance.get() as BaseActivity
            )
            HeaderIconUtility.showMoreDialog(more, headerBar,  instance.get() as BaseActivity)
        }
    }

    /**
     * Reuses an existing inbox fragment found by tag, otherwise creates one, and places it in the
     * container frame.
     */
    fun attachAllDmFragment(){
        var allPostFragment: Fragment? =
            supportFragmentManager.findFragmentByTag("InboxDmFragment")
        if (allPostFragment == null) allPostFragment = InboxDmFragment.getInstance()
        supportFragmentManager.beginTransaction()
            .replace(R.id.containerDM, allPostFragment, "InboxDmFragment").commit()
    }

    /**
     * Shows the container and hides the pager, then removes any previous search fragment and adds
     * a new one, so each entry into search starts with fresh fragment state.
     */
    fun attachSearchFragment() {
        findViewById<FrameLayout>(R.id.containerDM).show()
        findViewById<NonSwipeableViewPager>(R.id.view_pager).hide()
        val fragment = supportFragmentManager.findFragmentByTag( "SearchCommonFragment" )
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.containerDM, SearchCommonFragment(), "SearchCommonFragment").commit()
    }

    /**
     * Routes unhandled responses for request types 385 and 496 to mHandler and sends everything
     * else back to the base class.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        val response = transaction!!.mResponse.response
        // The base class runs first and decides through isHandled whether this screen still needs
        // to act.
        val mResponse = super.cacheModified(transaction)
        val requestType = transaction.requestType
        if (!mResponse.isHandled) { // Unhandled
            if (mResponse.isError) {
                ProgressDialogHandler.dismiss(this, "DIALOG")
                var err = mResponse.errorString
                var errorCode = mResponse.code
                if (errorCode != null) {
                    errorCode = errorCode.trim { it <= ' ' }
                    // A non-blank "1003" code (compared case-insensitively) clears the error text,
                    // so handleUI shows no toast for it.
                    if (errorCode.length > 0 && mResponse.code.equals("1003",true)) {
                        err = null
                    }
                }
                when (requestType) {
                    496 -> {
                        val handler: Handler = mHandler
                        // arg2 of 4 marks an error message; obj carries the error text, which may
                        // be null.
                        handler.sendMessage(
                            handler.obtainMessage(
                                1,
                                requestType,
                                4,
                                err
                            )
                        )
                    }
                    else -> super.cacheModified(transaction)
                }
            } else {
                when (requestType) {
                    385 -> {
                        run {
                            // arg2 of 3 marks success; obj carries the raw response for handleUI.
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    1, requestType,
                                    3, response
                                )
                            )
                        }
                    }
                    496 -> run {
                        // The progress dialog is closed on both success and error for request 496.
                        ProgressDialogHandler.dismiss(this, "DIALOG")
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1, requestType,
                                3, response
                            )
                        )
                    }
                    else -> super.cacheModified(transaction)
                }
            }
        } else { // Handled
            super.cacheModified(transaction)
        }
        return mResponse
    }

    /**
     * Lets outside callers reach the base cacheModified without this class's routing.
     */
    fun superCacheModified(transaction: MTransaction) {
        super.cacheModified(transaction)
    }

    fun expandTabLayout() {
        val appBarLayout = findViewById<AppBarLayout>(R.id.appBar)
        appBarLayout.setExpanded(true, true)
    }

    inner class ViewPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


        /**
         * Positions map to the companion constants; position 4 shows approvals on servers passing
         * isServerVersion13_1 and archived messages otherwise, and position 5, present only in the
         * six-tab case, is always archived.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                SHOW_ALL -> InboxDmFragment.getInstance()
                UNREAD -> UnreadDmFragment.getInstance()
                PINNED -> PinnedDmFragment.instance
                DRAFT -> DraftDmFragment.instance
                ARCHIVED -> if (Utility.isServerVersion13_1( instance.get() )){
                    ApprovalsDmFragment.getInstance()
                }else{
                    ArchivedDmFragment.getInstance()
                }
                5 -> ArchivedDmFragment.getInstance()
                else -> InboxDmFragment.getInstance()
            }
        }


        /**
         * Page count follows totalTabs, so it changes with the stored server version.
         */
        override fun getCount(): Int {
            return totalTabs
        }

        /**
         * Picks the title array matching the tab set in use; each array needs at least totalTabs
         * entries, since the position indexes it directly.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            var pageTitles = if (isLatestServer12D12) {
                if (Utility.isServerVersion13_1( instance.get() )){
                    resources.getStringArray(R.array.dm_list_filters_apporval)
                }else{
                    resources.getStringArray(R.array.dm_list_filters_draft)
                }
            } else {
                resources.getStringArray(R.array.dm_list_filters)
            }
            return pageTitles[position]
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {

    }

    /**
     * Called after each page change and push refresh, so titles, badge and selection colour always
     * reflect currentHeader and the cached unread count.
     */
    fun updateTabsView() {
        val totalTabs: Int = totalTabs
        val currentPosition: Int = currentHeader

        // selected tab indication
        for (index in 0 until totalTabs) {
            // Existing custom views are reused; a new one is inflated only the first time a tab is
            // drawn.
            val view: View = if (tabLayout.getTabAt(index)!!.customView != null) {
                tabLayout.getTabAt(index)!!.customView!!
            } else {
                LayoutInflater.from( instance.get()).inflate(
                    R.layout.main_tabs_layout_single_tab,
                    null
                )
            }
            val tabTitle = view.findViewById<TextView>(R.id.tabLabel)
            tabTitle.text = viewPagerAdapter.getPageTitle(index)
            val countBadge = view.findViewById<View>(R.id.updateCountIcon_layout)
            // Only the Unread tab carries a badge, and only when the cached count is non-zero; for
            // example, a count of 7 shows "7" on tab 1 and every other badge stays hidden.
            if (index == UNREAD && Cache.dirMsgFeedCount != 0) {
                MAThemeUtil.setUnreadCountColor( instance.get()!!, countBadge
                    .findViewById<TextView>(R.id.updateCountIcon))
                countBadge
                    .findViewById<TextView>(R.id.updateCountIcon).setTextColor(ContextCompat.getColor( instance.get()!!, R.color.tab_unread_count_text_color))
                val count = Cache.dirMsgFeedCount.toString()
                countBadge.findViewById<TextView>(R.id.updateCountIcon)
                    .text = count
                countBadge.visibility = View.VISIBLE
            } else {
                countBadge.visibility = View.GONE
            }


            // selection check

            tabTitle.setTextColor(
                ContextCompat.getColor(
                     instance.get()!!, if (index == currentPosition) R.color.selected_tab_text_color else R.color.default_tab_text_color
                )
            )
            // Assigning the custom view replaces the default tab view created by
            // setupWithViewPager.
            tabLayout.getTabAt(index)!!.customView = view
        }
    }


    /**
     * Three tabs below the 12.92 server version, five at or above it, six when isServerVersion13_1
     * also holds, which adds the approvals page.
     */
    val totalTabs: Int
        get() = if (isLatestServer12D12) if (Utility.isServerVersion13_1( instance.get() )) 6 else 5 else 3

    /**
     * Only pushType 1 is acted on; other pushes and maps without the key are ignored.
     */
    override fun gotPush(hm: HashMap<*, *>?) {
        val hmToSend = hm!! as HashMap<String, Any>
        if (hmToSend.containsKey("pushType")) {
            val type = hmToSend["pushType"] as Int
            if (type == 1) {
                // Posting through mHandler with a 100 ms delay runs the refresh as a handler
                // callback rather than inside the push callback.
                mHandler.postDelayed({ notifyTabsAndBottomBar() }, 100)
            }
        }
    }

    /**
     * Consumes the what=1 messages posted by cacheModified; all other messages, and request types
     * other than 385 and 496, go to the base handler.
     */
    override fun handleUI(message: Message?) {
        if (message!!.what == 1) {
            val tran = message.arg1
            if (tran == 496) {
                if (message.arg2 == 4) {
                    // the error response carries the error text itself
                    val errString = message.obj as? String
                    if (errString != null) {
                        MAToast.makeText(this, errString, Toast.LENGTH_SHORT)
                    }
                }
                if (message.arg2 == 3) {
                    val hashMap = message.obj as HashMap<String, Any>
                    // The URL is only logged; a missing "subscribe_url" key is reported to the
                    // user as a reminder error.
                    val subscribeUrl = hashMap["subscribe_url"] as String?
                    Log.d("PostListView", subscribeUrl ?: "")
                    val pulseApplicationURL = hashMap["subscribe_url"]
                    if (pulseApplicationURL == null) {
                        MAToast.makeText(this, getString(R.string.reminder_str_error), Toast.LENGTH_SHORT)
                    }
                }
            } else if (tran == 385) {
                if (message.arg2 == 3) {
                    // Refreshes the pinned-post list only when that fragment exists and its view
                    // is still created.
                    val frag = supportFragmentManager
                        .findFragmentByTag("PinnedPostFragment")
                    if (frag != null) {
                        if (frag.view != null) {
                            val pinPostFrag = frag as PinnedPostFragment
                            pinPostFrag.setListData(false)
                        }
                    }
                }
            } else {
                superHandleUI(message)
            }
        } else {
            superHandleUI(message)
        }
    }

    /**
     * Exposes the base handleUI to outside callers.
     */
    fun superHandleUI(message: Message) {
        super.handleUI(message)
    }

    /**
     * Only an empty query is handled here: the fragment under the search tag is cast and asked to
     * attacheRecent.
     */
    override fun filterQuery(searchQuery: String) {
        if (searchQuery.isEmpty()) {
            val fragment = supportFragmentManager.findFragmentByTag("SearchCommonFragment")
            if (fragment != null) {
                (fragment as SearchFeedsFragment).attacheRecent()
            }
        }
    }

    override fun setFilterListActions(selText: String?){

    }

    /**
     * Switching off search restores the pager but leaves the search fragment in the hidden
     * container, to be replaced on the next attachSearchFragment.
     */
    override fun isSearchUIEnable(isEnable: Boolean) {
        if (isEnable) {
            attachSearchFragment()
            findViewById<View>(R.id.searchBtn).hide()
            findViewById<TabLayout>(R.id.tabs).hide()
            hideComposeBtn()
            findViewById<RelativeLayout>(R.id.bottomNavigation).hide()
        } else {
            findViewById<View>(R.id.searchBtn).show()
            findViewById<TabLayout>(R.id.tabs).show()
            // The compose button comes back only when compose options exist, matching
            // updateUniversalComposeOptions which hides it when none do.
            if (!composeOptions.isNullOrEmpty()) {
                showComposeBtn()
            }
            findViewById<NonSwipeableViewPager>(R.id.view_pager).show()
            findViewById<RelativeLayout>(R.id.bottomNavigation).show()
            findViewById<FrameLayout>(R.id.containerDM).hide()
        }
    }

    override fun searchOnServer(searchKey: String) {
        // Each search key is recorded as a recent hint before the keyboard is hidden and the
        // search fragment filters.
        RecentCache.recentlySearchHints.add(searchKey)
        Utility.hideKeyboard( instance.get() as Activity)
        val fragment = supportFragmentManager.findFragmentByTag( "SearchCommonFragment")
        if (fragment != null) {
            (fragment as SearchCommonFragment).doFilter(searchKey)
        }
    }

    /**
     * Puts the chosen text into the search bar so the visible query matches the search being run.
     */
    override fun searchItem(searchKey: String) {
        headerBar.setSearchQuery(searchKey)
        searchOnServer(searchKey)
    }

    override fun getHintText(): String {
        // Besides returning the hint, also writes it into the filter text view.
        return  "${getString(R.string.str_search_in)} ${ConfigurationCache.MessageLabel}".also {
            findViewById<TextView>(R.id.filter_edit_text).text = it
        }
    }

    fun getSearchQuery(): String? {
        return headerBar.searchQuery()
    }

    override fun handleListFilterActions(actionId: String?) {
    }

    /**
     * Moving the pager triggers onPageSelected, which persists the new tab and redraws the tab
     * views.
     */
    override fun handleListFilterActions(actionId: Int) {
        viewPager.setCurrentItem(actionId)
    }

    override fun hideComposeBtn() {
        val composeFAB = findViewById<TextAwesome>(R.id.compose_btn)
        // Alpha is set along with visibility so the button is fully transparent or opaque
        // regardless of any running touch animation.
        composeFAB.alpha = 0f
        composeFAB.hide()
    }

    override fun showComposeBtn() {
        val composeFAB = findViewById<TextAwesome>(R.id.compose_btn)
        composeFAB.alpha = 1f
        composeFAB.show()
    }


    /**
     * Header and add-action refreshes are skipped while the search container is visible, so search
     * mode's header state is left alone.
     */
    fun notifyTabsAndBottomBar() {
        updateTabsView()
        if (!findViewById<FrameLayout>(R.id.containerDM).isShowing()) {
            updateHeaderBar()
            updateDMAddActionUI()
        }
        updateMenuDrawer(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the visible pager page so fragments that started activities receive
        // them.
        getCurrentFragment()?.onActivityResult(requestCode,resultCode,data)
    }
    fun getCurrentFragment(): Fragment? {
        // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<item id>", with
        // the item id equal to the position by default; this returns null if the page was never
        // instantiated.
        return supportFragmentManager.findFragmentByTag("android:switcher:" + viewPager.id + ":" + viewPager.currentItem)
    }

    override fun onClick(v: View?){
        super.onClick(v)
        if (v!!.id == R.id.image_action_btn) {
            val resIdStored = v.tag as Int
            // The more-actions icon offers mark-all-as-read only when the cached list for the
            // current tab holds at least one unseen item; tabs without a case here, such as
            // position 5, check the full message list.
            if (resIdStored == R.drawable.more_action) {
                val check = when (currentHeader) {
                    UNREAD -> FeedsCache.unreadDirectMessagesList
                    PINNED -> FeedsCache.pinnedDirectMessagesList
                    DRAFT -> FeedsCache.draftDirectMessagesList
                    ARCHIVED -> FeedsCache.archivedDirectMessagesList
                    else -> FeedsCache.directMessagesList
                }
                if (check!=null && check.isNotEmpty()){
                    var isUnseen = 0
                    for (item in check) {
                        if (item.isUnseen){
                            isUnseen = 1
                        }
                    }
                    if (isUnseen==1){
                        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(
                            intArrayOf(R.string.str_mark_all_as_read)
                            ,  instance.get(), MoreOptionsItemClickListener(), getString(R.string.str_mark_everything_as_read))
                        // The popup is anchored to the top-end corner, shifted by arrow_padding
                        // horizontally and by half the header height plus arrow_padding
                        // vertically.
                        moreOptionsPopup!!.showAtLocation(findViewById<View>(R.id.image_action_btn), Gravity.TOP or Gravity.END, (resources.getDimension(R.dimen.arrow_padding)).toInt(),
                            ((resources.getDimension(R.dimen.headerbar_height))/2).toInt() + (resources.getDimension(R.dimen.arrow_padding)).toInt())
                    }
                }
            } else if (resIdStored == R.drawable.action_add) {
                val createPost = Intent( instance.get(), ShareScreen::class.java)
                // Guest users get a not-authorized toast instead of the share screen.
                if (Engage.isGuestUser) {
                    MAToast.makeText( instance.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT)
                } else {
                    createPost.putExtra("FILTER_STRING", "" + getString(R.string.send_direct_messages))
                    createPost.putExtra("isDirectMessage", true)
                    isActivityPerformed = true
                    startActivity(createPost)
                }
            }
        }
    }

    /**
     * Back is always consumed here; other keys return false without reaching the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 4 and 8: drawer opening or open
            if (mMenuDrawer.drawerState == 4 || mMenuDrawer.drawerState == 8) {
                mMenuDrawer.closeMenu()
            } else {
                // Leaving a screen that is not the landing page restores the drawer and
                // active-screen position to the stored landing index before finishing.
                if (!landingPage.equals("MESSAGE",true)) {
                    val index = preferences!!.getInt(
                        "landing_page_index", Constants.DEFAULT_MODEL_POSITION
                    )
                    MenuDrawer.setSelectedIndex(index)
                    Utility.setActiveScreenPosition( instance.get(), index)
                    isActivityPerformed = true
                }
                finish()
            }
            return true
        }
        return false
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            mMenuDrawer?.toggleMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        val mService = PushService.getPushService()
        // Registration is paired with onResume, so pushes reach this screen only while it is in
        // the foreground.
        mService?.unRegisterPushNotifier(this)
    }

    public override fun onResume() {
        super.onResume()

        // Register for push notification
        val mService = PushService.getPushService()
        mService?.registerPushNotifier(this)
        expandTabLayout()
    }

    // OnCompose action click
    override fun onMoreClick() {
        // The true flag here contrasts with false in updateUniversalComposeOptions; both fetch
        // direct-message share actions for the compose dialog.
        val shareActions = Utility.getAppsRelatedShareActions(
            instance.get(),
            "DirectMessage",
            true
        )
        Utility.openComposeDialog( instance.get() as Activity, ArrayList(shareActions.toList())).show()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        // Show compose dialog when compose button is pressed.
        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.startAnimation(
                    UiUtility.getAnimation(
                        1.0f,
                        0.5f
                    )
                )
                MotionEvent.ACTION_CANCEL -> v.startAnimation(
                    UiUtility.getAnimation(
                        0.5f,
                        1.0f
                    )
                )
                MotionEvent.ACTION_UP -> {
                    val startId = ViewHelper.startViewAnimation(1.0f, 0.5f, v)
                    // The dialog opens only when startViewAnimation returns the compose button's
                    // id.
                    when (startId) {
                        R.id.compose_btn -> Utility.openComposeDialog( instance.get() as Activity, composeOptions).show()
                    }
                    // performClick keeps click handling and accessibility events working since the
                    // touch is consumed here.
                    v.performClick()
                }
            }
        } else {
            super.onTouch(v, event)
        }
        // Returns true for every view, so touches are consumed even after the base onTouch runs.
        return true
    }

    /**
     * Refreshes compose options and then the header add action, which depends on them.
     */
    fun updateUniversalComposeOptions() {
        val shareActions = Utility.getAppsRelatedShareActions( instance.get(),
            "DirectMessage",
            false
        )
        composeOptions = ArrayList(shareActions.toList())
        // handle visibility of compose button
        if (composeOptions!!.isEmpty()) {
            val v = findViewById<TextAwesome>(
                    R.id.compose_btn
                )
            v.hide()
        }
        // refresh action bar
        updateDMAddActionUI()
    }

    /**
     * Exactly one create path is offered: the header add button when there are no compose options,
     * otherwise the compose button with any existing add button hidden.
     */
    fun updateDMAddActionUI() {
        if (composeOptions!!.isEmpty()) {
            headerBar.setTextAwesomeButtonAction(
                R.drawable.action_add,
                R.string.far_fa_plus_circle,
                instance.get() as View.OnClickListener?
            )
        } else {
            if (headerBar.getActionBtnByTag(R.drawable.action_add) != null) {
                val v = headerBar.getActionBtnByTag(R.drawable.action_add)
                v.hide()
            }
        }
    }

    /**
     * Pager positions of the tabs; position 5 has no constant and is reached only in the six-tab
     * layout.
     */
    companion object {
        const val SHOW_ALL = 0
        const val UNREAD = 1
        const val PINNED = 2
        const val DRAFT = 3
        const val ARCHIVED = 4
    }
}
