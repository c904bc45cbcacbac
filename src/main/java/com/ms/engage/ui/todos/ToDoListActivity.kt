/*
 * Hosts a user's to-do lists in a tab pager, either the signed-in user's own to-dos or those of
 * another user named by an intent extra, along with search, compose and more-options menus.
 * onCreate reads the intent extras and saved preferences, then calls init, which builds the
 * header, the tabs and the pager. cacheModified receives results of finished transactions off the
 * UI path and posts them to mHandler as what=1 messages, using arg2 3 for success and 4 for
 * failure. handleUI then redraws the current fragment. The pager's position is saved to
 * preferences on every page change, and onCreate reads it back as the starting tab.
 */
package com.ms.engage.ui.todos

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.Browser
import android.speech.RecognizerIntent
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.Cache.ToDoItem
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.BaseWebView
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ManageTodoActivity
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.ui.SearchTodoFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderIconUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import ms.imfusion.model.MUser

/**
 * The blank-versus-set state of userID picks the mode throughout the class: blank means the user's
 * own to-dos with three tabs and the more menu, and set means another user's to-dos with two tabs
 * and no compose button.
 */
class ToDoListActivity : EngageBaseActivity(), OnComposeActionTouch, SearchBarListener, RecentItemClick {
    /**
     * Read from the "domain_landing_page" preference in onCreate, with "D" as the default.
     */
    var landingPage: String? = null
    /**
     * Must be assigned before init runs, because the page-change listener installed there
     * dereferences it with !!.
     */
    var mPrefs: SharedPreferences? = null
    /**
     * Refilled by updateUniversalComposeOptions. When it is null or empty, the compose button
     * stays hidden, including after search closes.
     */
    private var composeOptions: ArrayList<String>? = null
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    var moreOptionsPopup: PopupWindow? = null
    private var currentHeader: Int = 0
    var isFromLink = false
    lateinit var headerBar: MAToolBar
    /**
     * Set first in onCreate. All the casts to Context, listener and BaseActivity go through it, so
     * nothing here may run before onCreate.
     */
    lateinit var instance: WeakReference<ToDoListActivity>
    var userID: String = ""
    /**
     * Stays -1 unless the launch intent carries a "priority" extra.
     */
    var scrollTo = -1
    /**
     * Filled in init with the header icons actually shown ("Chat", "NOTIFICATION"), then handed to
     * HeaderIconUtility.addUniversalMenuItems when the more menu opens.
     */
    val iconList = ArrayList<String>()


    /**
     * Builds the header's more-options popup from the current tab. "Clear completed" appears only
     * on the Completed tab of the user's own to-dos when its teamData is non-empty. Refresh
     * appears for any BaseTodoFragment, and Manage sections is always present. The drop-down is
     * shifted right by arrow_padding and raised by half the header height minus arrow_padding, so
     * it overlaps the header bar.
     */
    private fun showMoreMenu(view :View) {
        val listModel = arrayListOf<HeaderIconModel>()
        val currentFragment = getCurrentFragment()

        if (currentFragment is CompletedTodoFragment) {
            if (userID.isBlank() && currentFragment.teamData.isNotEmpty()) {
                listModel.add(HeaderIconModel(getString(R.string.str_clear_completed),0,3,{ clearCompletedList() },""))
            }
        }
        if (currentFragment is BaseTodoFragment){
            listModel.add(HeaderIconModel(getString(R.string.refresh_feed_menu),0,3,{ hardRefresh() },""))

        }
        listModel.add(HeaderIconModel(getString(R.string.str_manage_sections),0,3,{ openSetting() },""))

        HeaderIconUtility.addUniversalMenuItems(iconList,listModel,"","",instance.get() as BaseActivity)

        moreOptionsPopup = HeaderIconUtility.showMoreOptionsAsPopup(listModel, instance.get() as BaseActivity, getString(R.string.str_search_in_full_nw))
        moreOptionsPopup!!.showAsDropDown(view,resources.getDimension(R.dimen.arrow_padding).toInt(),  -(resources.getDimension(R.dimen.headerbar_height)/2).toInt() + resources.getDimension(R.dimen.arrow_padding).toInt())
    }


    /**
     * Builds the whole screen from userID, isFromLink and currentHeader, so onCreate must set
     * those before calling it. iconList is cleared first so that repeated calls do not pile up
     * duplicate entries.
     */
    fun init() {
        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById(R.id.toolbar));
        iconList.clear()
        // The title falls back to the configured singular to-do name. For another user it becomes
        // the name of the first shared user whose id matches userID ignoring case, or else the
        // colleague cache's name for that id. For example, userID "u1" matches a shared user with
        // id "U1".
        var title = ConfigurationCache.ToDoSingularName
        // check  header shared todos
        if (userID.isNotBlank()){
            val shareWithList = ToDosCache.shareUser
            if (shareWithList.isNotEmpty()){
                val selectedMuser = shareWithList.filter { it.id.equals(userID,ignoreCase = true) }
                if (selectedMuser.isNotEmpty()){
                    title =  selectedMuser[0].name
                }else{
                    val userObj: MUser? = MAColleaguesCache.getColleague(userID)
                    if (userObj!=null) title = userObj.name
                }
            }else{
                if (userID.isNotBlank()){
                    val userObj: MUser? = MAColleaguesCache.getColleague(userID)
                    if (userObj!=null) title = userObj.name
                }
            }
        }
        // A link launch always opens on the first tab and ignores the saved tab.
        if(isFromLink)
        {
            currentHeader = 0
        }
        if (userID.isNotBlank()){
            // Another user's list gets the variant that takes the single flag true. The user's own
            // list passes three flags instead.
            headerBar.setActivityName(title, instance.get() as AppCompatActivity, true)
        }else{
            headerBar.setActivityName(title, instance.get() as AppCompatActivity, false,false,true)
        }

        //whats newIcon
        if (headerBar.setWhatsNewIcon(instance.get() as View.OnClickListener,
                Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount))
            iconList.add("Chat")

        // notification icon
        if(headerBar.showNotificationIcon(instance.get() as BaseActivity))
            iconList.add("NOTIFICATION")

        // more options menu
        if (userID.isBlank()){
            headerBar.showMoreMenuIcon { view -> showMoreMenu(view) }
        }

        // compose button touch listener
        var composeMA : TextAwesome = findViewById(R.id.compose_btn)
        // The activity itself handles the touch. onTouch animates the button and opens the compose
        // dialog on ACTION_UP.
        composeMA.setOnTouchListener(instance.get() as View.OnTouchListener)


        findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
        MAThemeUtil.setTabLayoutColor(instance.get() as Context, findViewById<TabLayout>(R.id.tabs))
        findViewById<NonSwipeableViewPager>(R.id.view_pager).visibility = View.VISIBLE
        // The search container stays hidden until attachSearchFragment swaps it in for the pager.
        findViewById<View>(R.id.container).visibility = View.GONE
        // A limit of 4 is at least the number of tabs (three or two), so every tab fragment stays
        // alive while switching.
        findViewById<NonSwipeableViewPager>(R.id.view_pager).offscreenPageLimit = 4

        val fragmentList = ArrayList<Fragment>()

        // my todo
        if (userID.isBlank()) {
            fragmentList.add(PendingTodoFragment.getInstance())
            fragmentList.add(CompletedTodoFragment.getInstance())
            fragmentList.add(ShareWithMeTodoFragment.getInstance())
         // todo of other
        } else {
            fragmentList.add(PendingTodoShareWithMeFragment.getInstance())
            fragmentList.add(CompletedTodoShareWithMeFragment.getInstance())
        }
        // if total tab more than 2 then showing as scrollableTab else fixed tab
        if(fragmentList.size > 2)
            findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_SCROLLABLE
        else
            findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_FIXED

        // The adapter keeps these exact fragment instances, and getCurrentFragment returns them by
        // pager position.
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragmentList)
        findViewById<NonSwipeableViewPager>(R.id.view_pager).adapter = viewPagerAdapter

        findViewById<NonSwipeableViewPager>(R.id.view_pager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Saves the chosen tab so that the next onCreate reopens it. It also expands the
                // app bar so the new list starts with the header visible.
                override fun onPageSelected(pos: Int) {
                    val editor: SharedPreferences.Editor = mPrefs!!.edit()
                    editor.putInt("todo_filter", pos)
                    editor.apply()
                    findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
                }
            }
        )
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<NonSwipeableViewPager>(R.id.view_pager))
        // Set after the adapter and the TabLayout are attached, so the saved or forced tab is
        // shown straight away.
        findViewById<NonSwipeableViewPager>(R.id.view_pager).currentItem = currentHeader

        // Search is wired up only when KUtility allows module search. Otherwise the search button
        // is hidden and the header gets no search bar listener.
        if(KUtility.canDoModuleSearch(findViewById<View>(R.id.searchBtn),instance.get() as Context)) {
            findViewById<View>(R.id.searchBtn).show()
            headerBar.setSearchBar(instance.get() as SearchBarListener?)
            MAThemeUtil.setViewThemeDarkBackground(findViewById<CollapsingToolbarLayout>(R.id.searchBar))
            MAThemeUtil.setSearchBtnTheme(findViewById<LinearLayout>(R.id.searchContainer))
            findViewById<View>(R.id.searchBtn)!!.setOnClickListener { headerBar.activateSearch() }
        }
        else
            findViewById<View>(R.id.searchBtn).hide()
    }

    /**
     * Handles clicks on image_action_btn whose tag is the more_action drawable by opening a
     * more-options popup built from string resource ids. All other clicks go to the base class.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.image_action_btn -> {
                val moreSettings = view.tag as Int
                when (moreSettings) {
                    R.drawable.more_action -> {
                        val menuNameList = ArrayList<Int>()

                        val currentFragment = getCurrentFragment()

                        // if its my todo
                        if (currentFragment is CompletedTodoFragment) {

                            if (userID.isBlank()) {
                                if (currentFragment.teamData.isNotEmpty())
                                    menuNameList.add(R.string.str_clear_completed)
                            }
                        }

                        // In this popup Manage sections comes before Refresh, which is the reverse
                        // of the order in showMoreMenu.
                        menuNameList.add(R.string.str_manage_sections)
                        if (currentFragment is BaseTodoFragment)
                            menuNameList.add(R.string.refresh_feed_menu)

                        // UiUtility.showMoreOptionsAsPopup takes a plain IntArray of the string
                        // ids collected above.
                        val menuIds = IntArray(menuNameList.size)
                        for (i in menuNameList.indices) {
                            menuIds[i] = menuNameList[i]
                        }

                        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(menuIds, instance.get() as Context, CustomItemClickListener(), getString(R.string.share_an_update))
                        moreOptionsPopup!!.showAtLocation(findViewById<View>(R.id.image_action_btn), Gravity.END or Gravity.TOP,  resources.getDimension(R.dimen.arrow_padding).toInt(), (resources.getDimension(R.dimen.headerbar_height)/2).toInt() + resources.getDimension(R.dimen.arrow_padding).toInt())
                    }
                }
            }
            else -> super.onClick(view)
        }
    }

    /**
     * Receives taps on that popup's list. Each row's tag is the string id it was built from, which
     * selects the action. The popup is dismissed after any tap on more_option_list.
     */
    inner class CustomItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {

            when (parent.id) {
                R.id.more_option_list -> {
                    when (view.tag as Int) {
                        R.string.refresh_feed_menu -> hardRefresh()
                        R.string.str_manage_sections -> openSetting()
                        R.string.str_clear_completed -> {
                                clearCompletedList()
                        }
                    }
                    if (null != moreOptionsPopup) moreOptionsPopup!!.dismiss()
                }
            }
        }
    }

    /**
     * Keeps every fragment it was given and returns them by index. Only the current fragment is
     * resumed, because of BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
     */
    inner class ViewPagerAdapter(fm: FragmentManager, private val fragmentList: ArrayList<Fragment>) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(i: Int): Fragment {
            return fragmentList[i]
        }

        // Returns the page title for the top indicator
        override fun getPageTitle(position: Int): CharSequence {
            // Formatting with "" fills the title string's placeholder with nothing. Any position
            // past 2 gets an empty title.
            var title = ""

            when(position) {
                0-> title = java.lang.String.format(getString(R.string.pending),"")
                1-> title = java.lang.String.format(getString(R.string.completed),"")
                2-> title = getString(R.string.str_share_with_you)
            }

            return title
        }
    }
    /**
     * isHardRefresh is true only while onRefresh runs and is reset straight after. This affects
     * only work that onRefresh does synchronously.
     */
    fun hardRefresh()
    {
        if (getCurrentFragment() is BaseTodoFragment) {
            (getCurrentFragment() as BaseTodoFragment).isHardRefresh = true
            ((getCurrentFragment() as BaseTodoFragment)).onRefresh()
            (getCurrentFragment() as BaseTodoFragment).isHardRefresh = false
        }
    }

    /**
     * Depends on viewPagerAdapter, a lateinit set in init, so it may only be called after init.
     */
    fun getCurrentFragment() : Fragment{
        return viewPagerAdapter.getItem(findViewById<NonSwipeableViewPager>(R.id.view_pager).currentItem)

    }

    /**
     * The layout is chosen from the "userID" extra: with it, the plain content view is used;
     * without it, the layout is placed in the menu drawer. Both branches dereference extras with
     * !!, so the launch intent is expected to carry extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)

        if (intent!!.extras!!.containsKey("userID")) {
            super.setContentView(R.layout.post_list_layout)
        }
        else {
            super.setMenuDrawer(R.layout.post_list_layout)
        }

        mPrefs = PulsePreferencesUtility.get(instance.get() as Context)
        // Restores the last selected tab, with 0 as the default.
        currentHeader = mPrefs!!.getInt("todo_filter", 0)
        landingPage = mPrefs!!.getString("domain_landing_page", "D")

        if(intent!=null && intent.extras!=null)
        {
            if(intent.extras!!.containsKey("FROM_LINK"))
            {
                isFromLink =  intent.extras!!.getBoolean("FROM_LINK",false)
            }
            // Opening another user's list clears the cached lists of the other user so that
            // earlier data is not shown.
            if (intent.extras!!.containsKey("userID"))
            {
                userID = intent.extras!!.getString("userID","")
                ToDosCache.completedToDosOther.clear()
                ToDosCache.pendingToDosOther.clear()

            }
            if(intent.extras!!.containsKey("user_id")) {
                ToDosCache.selectedUserId = intent.extras!!.getString("user_id")
                userID = ToDosCache.selectedUserId

                ToDosCache.completedToDosOther.clear()
                ToDosCache.pendingToDosOther.clear()
            }
            if (intent.extras!!.containsKey("priority"))
            {
                scrollTo = intent.extras!!.getInt("priority")
            }
        }

        // Runs after all extras are read, because init depends on userID, isFromLink and
        // currentHeader.
        init()

        // updateUniversalComposeOptions can show the compose button. The userID check below
        // therefore has to run after it to keep the button hidden for another user's list.
        updateUniversalComposeOptions()
        if(intent.extras!=null) {
            openScreenFromPendingIntent(intent!!)
        }

        if(userID.isNotEmpty())
        {
            findViewById<TextAwesome>(R.id.compose_btn).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ToDosCache.selectedUserId = ""
    }

    /**
     * Puts the query into the header's search bar, then runs the same path as a submitted search.
     */
    override fun searchItem(searchKey: String) {
        headerBar.setSearchQuery(searchKey)
        searchOnServer(searchKey)
    }

    /**
     * Records the query in the recent search hints and hides the keyboard. It filters only if a
     * SearchTodoFragment is attached under its tag; otherwise the query is only recorded.
     */
    override fun searchOnServer(query: String) {
        RecentCache.recentlySearchHints.add(query)
        Utility.hideKeyboard(instance.get() as Activity?)

        val searchTodoFragment = supportFragmentManager.findFragmentByTag("SearchTodoFragment")
        if(searchTodoFragment != null)
            (searchTodoFragment as SearchTodoFragment).doFilter(query)
    }

    /**
     * Reacts only to an empty query, by showing the recent searches list. Non-empty text is left
     * to searchOnServer.
     */
    override fun filterQuery(searchQuery: String) {
        if (TextUtils.isEmpty(searchQuery)) {
            val searchTodoFragment = supportFragmentManager.findFragmentByTag("SearchTodoFragment")
            if(searchTodoFragment != null)
                (searchTodoFragment as SearchTodoFragment).attacheRecent()
        }
    }

    /**
     * Sets alpha to 0 as well as hiding, and showComposeBtn restores alpha 1, so a button left
     * faded by an animation comes back fully visible.
     */
    override fun hideComposeBtn() {
        findViewById<TextAwesome>( R.id.compose_btn).alpha = 0f
        findViewById<TextAwesome>( R.id.compose_btn).hide()
    }

    override fun showComposeBtn() {
        findViewById<TextAwesome>(R.id.compose_btn).alpha = 1f
        findViewById<TextAwesome>(R.id.compose_btn).show()
    }

    /**
     * Opening search swaps the pager and tabs for the search container and hides compose and the
     * bottom navigation. Closing reverses this and shows compose only if there are compose
     * options.
     */
    override fun isSearchUIEnable(isSearchOpened: Boolean) {
        if (isSearchOpened) {
            attachSearchFragment()
            findViewById<View>(R.id.searchBtn).hide()
            findViewById<TabLayout>(R.id.tabs)!!.hide()

            hideComposeBtn()
        } else {
            findViewById<View>(R.id.searchBtn).show()
            findViewById<TabLayout>(R.id.tabs)!!.show()
            if(composeOptions!=null && (!composeOptions!!.isEmpty())) {
                showComposeBtn()
            }
            findViewById<NonSwipeableViewPager>(R.id.view_pager)!!.show()
            findViewById<View>(R.id.bottomNavigation)!!.show()
        }
        // One view is hidden in both cases: the bottom navigation while searching, and the search
        // container otherwise.
        findViewById<View>(if (isSearchOpened) R.id.bottomNavigation else R.id.container)!!.hide()
    }

    /**
     * Any existing SearchTodoFragment is removed before a new one is put in the container under
     * the same tag, so searchOnServer and filterQuery find the fresh instance.
     */
    fun attachSearchFragment() {
        findViewById<View>(R.id.container)!!.show()
        findViewById<View>(R.id.view_pager)!!.hide()

        var nfragment =  supportFragmentManager.findFragmentByTag("SearchTodoFragment")
        if(nfragment != null){
            supportFragmentManager.beginTransaction().remove(nfragment).commit()
        }
        supportFragmentManager.beginTransaction().replace(R.id.container,
            SearchTodoFragment(), "SearchTodoFragment").commit()
    }

    /**
     * True only when the current tab is a BaseTodoFragment whose adapter's pw popup is on screen.
     * Back and home use this to consume the press instead of leaving.
     */
    private fun isPopupShowing(): Boolean
    {
        val currentFragment = getCurrentFragment()
        if(currentFragment is BaseTodoFragment) {
            if ((currentFragment).toDoAdapter?.pw != null)
                return (currentFragment).toDoAdapter!!.pw.isShowing
        }
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {

                if(isPopupShowing())
                    return true

                if(parent!=null)
                    parent.onKeyDown(keyCode, event)
                if (null != mMenuDrawer) {
                    val drawerState = mMenuDrawer.drawerState
                    if ((drawerState == MenuDrawer.STATE_OPEN
                                || drawerState == MenuDrawer.STATE_OPENING)
                    ) {
                        mMenuDrawer.closeMenu()
                    }else{
                        val preferences = PulsePreferencesUtility.get(instance.get() as Context)

                        // if landing page is TODO then not redirect because we are already on this page.
                        if(!preferences.getString("domain_landing_page", "D").equals("TODO",ignoreCase = true)) {
                            val defaultIndex = preferences.getInt("landing_page_index",Constants.DEFAULT_MODEL_POSITION)
                            MenuDrawer.setSelectedIndex(defaultIndex)
                            Utility.setActiveScreenPosition(instance.get() as Context, defaultIndex)
                            isActivityPerformed = true
                        }
                        finish()
                    }
                    return true
                }
            }
            else -> return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only what=1 messages posted by cacheModified are handled here, and everything else goes to
     * the base class. arg1 is the request type, arg2 is 3 on success and 4 on failure, and obj is
     * the response or an error text.
     */
    override fun handleUI(msg: Message?) {
        if (msg!!.what == 1) {
            when (msg.arg1) {
                162, 169, 453, 454, 164, 165, 168, 163 -> {
                    // On failure, only 164 and 165 redraw the list, which shows the isCompleted
                    // value that cacheModified set, and toast the error if one is present. Other
                    // failures are ignored here.
                    if (msg.arg2 != 3) {
                        if (msg.arg1 == 164 || msg.arg1 == 165) {
                            val errorMessage = msg.obj as String?
                            (getCurrentFragment() as BaseTodoFragment).setListData()
                            if (errorMessage != null)
                                MAToast.makeText(applicationContext, errorMessage, Toast.LENGTH_SHORT)
                        }
                        return
                    }
                    // Success redraws only if the current tab is a BaseTodoFragment whose view
                    // exists. For 164, 165, 163 and 168 the pending list is rebuilt from the
                    // cache's item list before the redraw.
                    if (null != getCurrentFragment().view && getCurrentFragment() is BaseTodoFragment) {
                        if (msg.arg1 == 164 || msg.arg1 == 165 || msg.arg1 == 163 || msg.arg1 == 168) {
                            ToDosCache.setPendingToDoList(ToDosCache.getPendingToDosItemsList())
                        }
                        (getCurrentFragment() as BaseTodoFragment).setListData()
                    }
                    return
                }

                // Redraws only when the shared-with-you tab is current and has a view. A failure
                // message for 452 is ignored.
                452 -> {
                    if (msg.arg2 == 3 && null != getCurrentFragment().view && getCurrentFragment() is ShareWithMeTodoFragment) {
                        (getCurrentFragment() as ShareWithMeTodoFragment).setListData()
                    }
                    return
                }

                // Redraws only when the Completed tab is current and has a view.
                171 -> {
                    if (msg.arg2 == 3 && null != getCurrentFragment().view && getCurrentFragment() is CompletedTodoFragment) {
                        (getCurrentFragment() as CompletedTodoFragment).setListData()
                    }
                    return
                }
            }
        }
        super.handleUI(msg)
    }

    /**
     * Lets the base class process the transaction first and returns its response unchanged.
     * Unhandled results for this screen's request types become handler messages, so UI work
     * happens later in handleUI.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        val response = transaction!!.mResponse.response
        val cacheResponse = super.cacheModified(transaction)
        val requestType = transaction.requestType
        if (!cacheResponse.isHandled) {
            if (!cacheResponse.isError) {
                when (requestType) {
                    // On success the cache's completed to-dos are cleared before the redraw
                    // message is posted.
                    171 -> {
                        ToDosCache.clearCompletedToDos()
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, response))
                    }
                    162, 163, 164, 165, 168, 169 -> {
                        // On success, 164 stamps the item passed in extraInfo with the current
                        // time as its lastActiveAt.
                        if (requestType == 164) {
                            (transaction.extraInfo as ToDoItem).lastActiveAt = System.currentTimeMillis()
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, response))
                    }
                    452, 453, 454 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, response))
                    }
                    else -> {
                        super.cacheModified(transaction)
                    }
                }
            } else {
                // The error text is dropped when the trimmed error code is non-empty and equals
                // "1003" ignoring case, so handleUI shows no toast for it.
                var errorMsg = cacheResponse.errorString
                val errorCode = cacheResponse.code
                if (errorCode != null) {
                        if (errorCode.trim { it <= ' ' }.length > 0 && cacheResponse.code.equals(
                                "1003",
                                ignoreCase = true)) {
                            errorMsg = null
                    }
                }
                when (requestType) {
                    162, 169, 453, 454 -> mHandler.sendMessage(mHandler.obtainMessage(
                        1,
                        requestType,
                        4,
                        errorMsg
                    ))
                    // Unlike the other failures, 452 posts the raw response rather than the error
                    // text.
                    452 -> mHandler.sendMessage(mHandler.obtainMessage(
                        1,
                        requestType,
                        4,
                        response
                    ))

                    // Before the redraw, the to-do item in extraInfo has isCompleted set to false
                    // for 164 and to true for 165.
                    164, 165 -> {
                        if(requestType == 164)
                        (transaction.extraInfo as ToDoItem).isCompleted = false
                        else
                        (transaction.extraInfo as ToDoItem).isCompleted = true

                        mHandler.sendMessage(mHandler.obtainMessage(
                        1,
                        requestType,
                        4,
                        errorMsg
                    ))
                    }
                    else -> super.cacheModified(transaction)
                }
            }
        } else {
            super.cacheModified(transaction)
        }
        return cacheResponse
    }

    /**
     * Only updates the stored value. The pager moves to it only the next time init runs.
     */
    protected fun setCurrentHeader(currentHeader: Int) {
        this.currentHeader = currentHeader
    }

    protected fun getCurrentHeader(): Int {
        return currentHeader
    }

    fun getSearchQuery(): String? {
        return headerBar.searchQuery();
    }

    /**
     * Builds "<search in> <to-do name>" and writes it into filter_edit_text as a side effect
     * before returning it.
     */
    override fun getHintText(): String {
        val text = getString(R.string.str_search_in) + " " + ConfigurationCache.ToDoSingularName
        (findViewById<View>(R.id.filter_edit_text) as TextView).text = text;

        return text;
    }

    /**
     * Returns true for every view, so the touch is always consumed, even after passing non-compose
     * views to the base class. On the compose button, down fades it to half, up re-reads the
     * compose options and opens the compose dialog, and cancel fades it back.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (view.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    view.startAnimation(UiUtility.getAnimation(1f, 0.5f))
                    if (view.id == R.id.compose_btn) {

                        updateUniversalComposeOptions()

                        Utility.openComposeDialog(instance.get() as Activity?, composeOptions).show()

                    }
                    view.performClick()
                }
                MotionEvent.ACTION_DOWN -> {
                    view.startAnimation(UiUtility.getAnimation(1f, 0.5f))
                }
                MotionEvent.ACTION_CANCEL -> {
                    view.startAnimation(UiUtility.getAnimation(0.5f, 1f))
                }
            }
        } else super.onTouch(view, event)
        return true
    }

    /**
     * Reloads the "To-Dos" share actions and shows the compose button, tinted, only when at least
     * one exists. Otherwise it hides the button.
     */
    fun updateUniversalComposeOptions()
    {
        composeOptions = ArrayList<String>(Utility.getAppsRelatedShareActions(instance.get() as Context?, "To-Dos", false).toList())

        if (!composeOptions.isNullOrEmpty()) {
            findViewById<View>(R.id.compose_btn).show()
            Utility.setComposeBtnColor(instance.get() as Context?, findViewById<View>(R.id.compose_btn))
        } else {
            findViewById<View>(R.id.compose_btn).hide()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            val matches = data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            Log.d("", matches.toString())
            if (null != matches && matches.isNotEmpty()) {
            val todoEditText = findViewById<EditText>(R.id.todo_edit)
                todoEditText.setText(todoEditText.text.toString() + " " + matches[0])
            }
        }
        else if (requestCode == 700 && resultCode == Activity.RESULT_OK) {
            if (userID.isBlank()) {
                hardRefresh()
                getCurrentFragment().onResume()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * View intents tagged with this app's own package id are first offered to
     * LinkifyWithMangoApps. Anything it does not handle is started normally.
     */
    override fun startActivity(intent: Intent) {
        val isRunning: Boolean
        if (TextUtils.equals(intent.action, Intent.ACTION_VIEW)) {
            val applicationPackage: String? = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID)
            if (TextUtils.equals(packageName, applicationPackage)) {
                val linkifyWithMangoApps = LinkifyWithMangoApps(this, intent)
                isRunning = linkifyWithMangoApps.handleLinkifyText()
            } else {
                isRunning = false
            }
        } else {
            isRunning = false
        }
        if (!isRunning) {
            try {
                isActivityPerformed = true
                super.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val url: Uri? = intent.data
                var strUrl: String? = null
                if (url != null) {
                    strUrl = url.toString().trim { it <= ' ' }
                }
                if (strUrl == null || strUrl.isEmpty()) {
                    MAToast.makeText(
                        this,
                        this.getString(R.string.url_app_not_available),
                        Toast.LENGTH_SHORT
                    )
                } else {

                    val webviewIntent = Intent(this, BaseWebView::class.java)
                    webviewIntent.putExtra("url", strUrl)
                    webviewIntent.putExtra("headertitle", "")
                    webviewIntent.putExtra("showHeaderBar", true)
                    webviewIntent.putExtra("fromFallBack", true)
                    isActivityPerformed = true
                    // This call comes back through this override. The intent has no view action,
                    // so it goes straight to the normal start.
                    startActivity(webviewIntent)
                }
            }
        }
    }

    /**
     * Uses request code 700, which onActivityResult matches to refresh the list afterwards.
     */
    fun openSetting()
    {
        val todoSetting = Intent(this@ToDoListActivity, ManageTodoActivity::class.java);
        isActivityPerformed = true;
        startActivityForResult(todoSetting, 700);
    }

    /**
     * Home closes the screen unless an adapter popup is showing. Every other item is reported as
     * handled without any action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {

                if(isPopupShowing())
                    return true

                isActivityPerformed = true
                finish()
                return super.onOptionsItemSelected(item);
            }
        }

        return true
    }

    /**
     * Opens the compose dialog from the "To-Dos" share actions fetched with the final argument
     * true, unlike updateUniversalComposeOptions, which passes false.
     */
    override fun onMoreClick() {
        val mediaNameList : ArrayList<String> = ArrayList<String>(Utility.getAppsRelatedShareActions(instance.get() as Context?, "To-Dos", true)?.toList()!!)
        Utility.openComposeDialog(instance.get() as Activity?,mediaNameList)!!.show()
    }
    /**
     * Shows a confirmation dialog with its title hidden. The yes and no buttons each only dismiss
     * the dialog.
     */
    fun clearCompletedList()
    {
        val confrmDlg = UiUtility.getDialogBox(instance.get() as Activity?, instance.get() as View.OnClickListener?
            , "", getString(R.string.clear_all_todo_msg))

        confrmDlg.findViewById<View>(R.id.signout_yes_btn_id)!!.setOnClickListener { confrmDlg.dismiss() }
        confrmDlg.findViewById<View>(R.id.signout_no_btn_id)!!.setOnClickListener { confrmDlg.dismiss() }

        confrmDlg.findViewById<View>(R.id.title)!!.visibility = View.GONE
        confrmDlg.show()
    }
    companion object {
        const val DEFAULT_TAB_INDEX = 0
    }
}
