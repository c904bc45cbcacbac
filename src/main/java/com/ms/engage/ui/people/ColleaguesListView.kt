/*
 * Shows the colleagues screen in one of two modes. When a non-empty "filter_users" extra arrives,
 * it shows a single FilterColleagueFragment in a container. Otherwise it shows four tabbed lists
 * in a pager. onCreate reads the extras, fills the user cache from the database if it is empty,
 * builds the header icons and then sets up the fragments. Request results reach cacheModified,
 * which mostly posts messages to mHandler. handleUI then hides loaders and, in most branches,
 * refreshes whichever fragment getCurrentFragment returns. Search mode hides the pager and puts a
 * fresh SearchColleagueFragment in the same container; later calls find it by its tag. The push
 * notifier is registered in onStart and removed in onStop.
 */
package com.ms.engage.ui.people

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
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
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.OrgUserCache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IPushNotifier
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.communication.PushService
import com.ms.engage.storage.DBManager
import com.ms.engage.storage.UsersTable
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.LocationSelection
import com.ms.engage.ui.MAAddInviteColleagueScreen
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.ui.orgchart.OrgChartActivity
import com.ms.engage.ui.people.fragment.BaseColleaguesFragment
import com.ms.engage.ui.people.fragment.EveryoneColleagueFragment
import com.ms.engage.ui.people.fragment.FilterColleagueFragment
import com.ms.engage.ui.people.fragment.IAmFollowingColleagueFragment
import com.ms.engage.ui.people.fragment.MyFollowerColleagueFragment
import com.ms.engage.ui.people.fragment.RecentColleagueFragment
import com.ms.engage.ui.people.fragment.SearchColleagueFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.GreaterThanElevenHelper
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
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.SoftReference
import java.util.Vector

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import com.ms.engage.ui.docs.ClickDispatchListener

/**
 * The activity is also the listener for its own touch, click, push and search callbacks. Many
 * calls cast instance.get() to View.OnClickListener, View.OnTouchListener, IPushNotifier or
 * BaseActivity, so it has to keep implementing those types.
 */
class ColleaguesListView : EngageBaseActivity(), OnComposeActionTouch, IPushNotifier, SearchBarListener, RecentItemClick {

    /**
     * Set in onCreate and read by the tab listener and the back key. cacheModified assigns it
     * again when it handles request 14.
     */
    var mPrefs: SharedPreferences? = null
    private lateinit var pagerAdapter: ViewPagerAdapter
    /**
     * Falls back to "D" when the preference is missing. The back key only compares it with
     * "PEOPLE".
     */
    var landingPage: String? = null
    var headerBar: MAToolBar? = null
    var tempImportedDocPath: String? = null
    private var composeOptions: ArrayList<String>? = null
    /**
     * Stays true unless the extras carry "following" set to false. In this class it is only
     * logged.
     */
    var followingColleaguesFlag = false
    /**
     * When true, the pager opens on the EVERYONE index instead of the tab saved under
     * "colleague_filter".
     */
    private var toEveryoneTab = false
    var moreOptionsPopup: PopupWindow? = null

    /**
     * Soft reference to this activity, set first in onCreate. Most methods dereference it with !!
     * or cast it, so it must be assigned before any other step runs.
     */
    lateinit var instance: SoftReference<ColleaguesListView>
    /**
     * An empty string means tab mode; any other value switches to the single filter-fragment mode.
     * Both onCreate and getCurrentFragment branch on it.
     */
    var filterUsers: String? = ""
    /**
     * Holds the names of the header icons that updateHeaderBar has added. Its size decides when
     * addMoreMenu folds the remaining actions into a more menu.
     */
    val iconList = ArrayList<String>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before everything below, because each later step reads instance.get().
        instance = SoftReference(this)
        super.setMenuDrawer(R.layout.colleague_base_layout)
        mPrefs = PulsePreferencesUtility.get(this)
        landingPage = mPrefs!!.getString("domain_landing_page", "D")

        val mainActivity = instance.get() as AppCompatActivity
        val toolbar: Toolbar = findViewById(R.id.toolBar)
        headerBar = MAToolBar(mainActivity, toolbar)

        val composeBtn: View = findViewById(R.id.compose_btn)
        Utility.setComposeBtnColor(instance.get(), composeBtn)
        // Touches on the compose button go to onTouch further down, not to onClick.
        composeBtn.setOnTouchListener(instance.get() as View.OnTouchListener)

        //receive extras
        intent.extras?.apply {
            // A missing "following" key yields true.
            followingColleaguesFlag = if (containsKey("following")) {
                getBoolean("following")
            } else true

            if (containsKey("toHeaderEveryone"))
                toEveryoneTab = getBoolean("toHeaderEveryone")
            // A location list in the extras replaces the global selection and clears the cached
            // location-based "everyone" list. It is also saved as JSON under
            // "colleague_location_filter".
            if (containsKey("locationList")) {
                Cache.selectedLocations = getStringArrayList("locationList")
                MAColleaguesCache.locationBaseEveryone.clear()

                val editor: SharedPreferences.Editor = PulsePreferencesUtility.get(this@ColleaguesListView).edit()
                editor.putString("colleague_location_filter", Utility.gson.toJson(Cache.selectedLocations))
                editor.apply()
            }
            if (containsKey("filter_users"))
                filterUsers = getString("filter_users")

            Log.d("ColleaguesListView", "onCreate() - followingColleaguesFlag :: $followingColleaguesFlag")

        } ?: {
            // Runs only when the intent has no extras, because apply returns the non-null bundle
            // otherwise. finish() does not return from onCreate, so the steps below still run.
            isActivityPerformed = true
            finish()
        }()

        // The users table is loaded only when both the follower and colleague caches are empty.
        // Synchronising on Cache.lock orders this load against other code that locks the same
        // object.
        if (MAColleaguesCache.followers.size == 0 && MAColleaguesCache.colleaguesList.size == 0) {
            synchronized(Cache.lock) {
                var mDatabase: SQLiteDatabase? = null
                try {
                    val dbManager = DBManager(instance.get())
                    mDatabase = dbManager.readableDatabase
                    UsersTable.loadToCache(mDatabase)
                } catch (e: Exception) {
                    // Recreate the users table when it cannot be loaded
                    try {
                        // If loading fails, the table is dropped and recreated. If
                        // readableDatabase itself threw, mDatabase is null, the !! throws, and the
                        // inner catch swallows that error.
                        mDatabase!!.execSQL("DROP TABLE IF EXISTS users_table")
                        val dbManager = DBManager(BaseActivity.baseIntsance.get())
                        dbManager.createUsersTable(mDatabase)
                    } catch (e: Exception) {
                    }
                } finally {
                    // Runs on success and on failure, so the database is closed in every path.
                    mDatabase?.close()
                }
            }
        }
        headerBar!!.setActivityName(ConfigurationCache.ColleagueLabel, instance.get(), false)

        val relativeSearchLayout: CollapsingToolbarLayout = findViewById(R.id.searchBar)
        // The search bar is themed and wired only when KUtility.canDoModuleSearch allows it for
        // this layout.
        if (KUtility.canDoModuleSearch(relativeSearchLayout, instance.get()!!)) {
            MAThemeUtil.setViewThemeDarkBackground(findViewById<CollapsingToolbarLayout>(R.id.searchBar))
            MAThemeUtil.setSearchBtnTheme(findViewById<LinearLayout>(R.id.searchContainer))
            headerBar!!.setSearchBar(instance.get())
            findViewById<TextView>(R.id.filter_edit_text).setOnClickListener(ClickDispatchListener(this, 5))
        }

        // Runs before the mode check, so filter mode below first builds the icons and then removes
        // all action views again.
        updateHeaderBar()

        if (filterUsers!!.isNotEmpty()) {
            headerBar!!.removeAllActionViews()
            headerBar!!.hideWhatsNewIcon()
            hideComposeBtn()
            // The bottom navigation stays visible only when fromCustomLanding is set.
            if (!fromCustomLanding)
                findViewById<View>(R.id.bottomNavigation_layout).hide()
            headerBar!!.setActivityName(getString(R.string.filter_lists), instance.get(), true)
            headerBar!!.toolbar.setNavigationOnClickListener { onBackPressed() }
            MAColleaguesCache.locationBaseEveryone.clear()
            findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
            val container = findViewById<FrameLayout>(R.id.container)
            container.visibility = View.VISIBLE
            // The tag "FilterColleagueFragment" must match the lookup in getCurrentFragment.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    FilterColleagueFragment(),
                    "FilterColleagueFragment"
                ).commit()

        } else {
            //Inflate tabs below header
            val tabLayout: TabLayout = findViewById(R.id.tabs)
            tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            MAThemeUtil.setTabLayoutColor(instance.get()!!, tabLayout)
            tabLayout.setupWithViewPager(findViewById(R.id.viewpager))
            pagerAdapter = ViewPagerAdapter(supportFragmentManager)

            // One empty Bundle is shared as the arguments of all four fragments.
            val arguments = Bundle();

            val recent = RecentColleagueFragment()
            recent.arguments = arguments
            pagerAdapter.addFragment(recent, getString(R.string.str_recent))

            val following = IAmFollowingColleagueFragment()
            following.arguments = arguments
            pagerAdapter.addFragment(following, getString(R.string.str_i_am_following))

            val followers = MyFollowerColleagueFragment()
            followers.arguments = arguments
            pagerAdapter.addFragment(followers, getString(R.string.my_followers));

            val everyone = EveryoneColleagueFragment()
            everyone.arguments = arguments
            pagerAdapter.addFragment(everyone, getString(R.string.everyone));

            findViewById<NonSwipeableViewPager>(R.id.viewpager).adapter = pagerAdapter
            findViewById<NonSwipeableViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    // Saves the selected index so the next onCreate reopens the same tab.
                    val editor: SharedPreferences.Editor = mPrefs!!.edit()
                    editor.putInt("colleague_filter", position)
                    editor.apply()

                    Utility.hideKeyboard(instance.get()) //  hide keyboard
                    val text = headerBar!!.getActionBtnTextByTag(R.drawable.feed_filter)

                    // The location filter is shown only on the last tab
                    if (position == pagerAdapter.count - 1) {
                        text?.show()
                    } else {
                        text?.hide()
                    }
                    expandTabLayout()
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })

            // toEveryoneTab overrides the saved index. Without a saved preference the pager opens
            // on 0, the Recent tab.
            findViewById<NonSwipeableViewPager>(R.id.viewpager).setCurrentItem(
                    if (toEveryoneTab) {
                        EVERYONE
                    } else {
                        mPrefs!!.getInt("colleague_filter", 0)
                    }
            )
            // With four pages, a limit of 3 keeps every other page alive next to the current one.
            findViewById<NonSwipeableViewPager>(R.id.viewpager).offscreenPageLimit = 3
        }

        updateUniversalComposeOptions()

        // Pending-intent handling runs only when extras exist.
        if (intent.extras != null) openScreenFromPendingIntent(intent)
    }

    /**
     * True only for a non-guest user whose domain does not have LDAP disabled and whose invite
     * access is not "D", compared case-insensitively. For example, an access value of "d" gives
     * false.
     */
    fun canShowInviteMenuInColleague() : Boolean {
        return  (!Engage.isGuestUser && !Engage.isDomainLDAPDisabled &&
                !Engage.inviteOtherEmployeesAccess.equals ("D", ignoreCase = true))
    }

    /**
     * Both the server version check and the org chart configuration must pass.
     */
    fun canShowOrgChat(context: Context) : Boolean {
        return (Utility.isServerVersion15_5(context) && ConfigurationCache.isOrgChartEnable)
    }

    /**
     * Adds icons in a fixed order: org chart, filter, invite, what's new, then notification. Each
     * later addMoreMenu(false) check acts only once iconList holds exactly two entries. If
     * showMoreDialog then returns true, that icon is skipped. At the end, fewer than three icons
     * together with Solr search forces the more menu.
     */
    fun updateHeaderBar () {
        headerBar!!.removeAllActionViews()
        iconList.clear()
        if (canShowOrgChat(instance.get()!!)) {
            headerBar!!.setTextAwesomeButtonAction(R.drawable.placeholde_map, R.string.far_fa_sitemap,
                    instance.get() as View.OnClickListener)
            iconList.add("ORG_CHAT")
        }
        if (Engage.isOfficeLocation) {
            headerBar!!.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter,
                    instance.get() as View.OnClickListener
            )
            // The filter icon starts hidden, and onPageSelected shows it only on the last tab.
            headerBar!!.getActionBtnTextByTag(R.drawable.feed_filter).hide()
            updateFilterColor()
            iconList.add("FILTER")
        }
        if (!addMoreMenu(false) && canShowInviteMenuInColleague()) {
            if (!resources.getBoolean(R.bool.isYard4App) || Engage.isAdmin) { //when app is Yard4 then only admin may have an access to add or invite user
                headerBar!!.setTextAwesomeButtonAction(R.drawable.invite_colleague, R.string.far_fa_user_plus, instance.get() as View.OnClickListener)
                iconList.add("ADD_CO_WORKER")
            }

        }
        if (!addMoreMenu(false) && headerBar!!.setWhatsNewIcon(
                        instance.get() as View.OnClickListener,
                        Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)) {
            iconList.add("Chat")
        }

        if (!addMoreMenu(false) && headerBar!!.showNotificationIcon(instance.get() as BaseActivity)) {
            iconList.add("NOTIFICATION")
        }

        // For example, org chart alone gives a size of 1, so with Solr search addMoreMenu(true)
        // builds the more menu anyway.
        if (iconList.size < 3 && ConfigurationCache.isSolrBaseSearch) {
            addMoreMenu(true)
        }
    }

    /**
     * In filter mode it returns the tagged filter fragment, or null if that fragment is absent. In
     * tab mode it returns the adapter's stored fragment at the pager's current index. When
     * pagerAdapter was never initialised, it returns null.
     */
    private fun getCurrentFragment(): BaseColleaguesFragment? {
        if (filterUsers!!.isNotEmpty()) {
            // The elvis returns null before the cast, so a missing fragment never reaches the
            // cast.
            return (supportFragmentManager.findFragmentByTag("FilterColleagueFragment")
                    ?: return null) as BaseColleaguesFragment
        } else {
            if (::pagerAdapter.isInitialized) {
                Log.d("@@", "getCurrentFragment: ${pagerAdapter.getItem(findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem) as BaseColleaguesFragment}")
                return pagerAdapter.getItem(findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem) as BaseColleaguesFragment
            } else return null
        }

    }

    /**
     * Header action buttons are told apart by the drawable id stored in their tag. Views without
     * that id or tag go to the base class.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.image_action_btn && v.tag != null) {
            if (v.tag as Int == R.drawable.feed_filter) {
                val intent = Intent(instance.get(), LocationSelection::class.java)
                // Makes sure a non-null list is passed to LocationSelection. The result comes back
                // in onActivityResult under FILTER_LOCATION.
                if (Cache.selectedLocations == null) {
                    Cache.selectedLocations = ArrayList<String>()
                }
                intent.putExtra(Constants.SELECTED_LOCATION, Cache.selectedLocations)
                isActivityPerformed = true
                startActivityForResult(intent, Constants.FILTER_LOCATION)
            } else if (v.tag as Int == R.drawable.invite_colleague) {
                openInviteScreen()
            } else if (v.tag as Int == R.drawable.placeholde_map) {
                openOrgChart()
            } else if (v.tag as Int == R.drawable.more_action) {
                // The more popup always offers two entries, org chart and invite, and
                // CustomItemClickListener maps each one back by its string resource id.
                val optionsList = ArrayList<Int>()
                optionsList.add(R.string.str_org_chart)
                optionsList.add(R.string.invite_colleague_str)

                val size = optionsList.size
                val options = IntArray(size)
                for (i in 0 until size) {
                    options[i] = optionsList[i]
                }
                moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(options, instance.get(),
                        CustomItemClickListener(), getString(R.string.share_an_update))
                // Anchored at the top end of the screen. The x offset is the arrow padding; the y
                // offset is half the header height plus the arrow padding.
                moreOptionsPopup!!
                        .showAtLocation(findViewById<View>(R.id.image_action_btn), Gravity.TOP or Gravity.END, resources.getDimension(R.dimen.arrow_padding).toInt(), (resources.getDimension(R.dimen.headerbar_height) / 2).toInt() + resources.getDimension(R.dimen.arrow_padding).toInt())
            }
        } else {
            super.onClick(v)
        }
    }

    fun openInviteScreen() {
        val intent = Intent(instance.get(), MAAddInviteColleagueScreen::class.java)
        intent.putExtra("invite_coll", true)
        isActivityPerformed = true
        startActivity(intent)
    }

    /**
     * Clears OrgUserCache before launching the chart with "forTop" set.
     */
    private fun openOrgChart() {
        OrgUserCache.clear()
        val intent = Intent(instance.get(), OrgChartActivity::class.java)
        intent.putExtra("forTop", true)
        isActivityPerformed = true
        startActivityForResult(intent, 13)
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Exits the app only when showExitDialog returns false.
            KeyEvent.KEYCODE_HOME -> if (!showExitDialog()) {
                exitApp()
            }
            KeyEvent.KEYCODE_BACK -> {
                // Leave the screen unless the menu drawer is opening or open, which is closed instead
                val drawerState = mMenuDrawer.drawerState
                if (drawerState != 4 && drawerState != 8) {
                    // When this screen is not the landing page, the menu selection and active
                    // screen are reset to the saved landing index before the screen closes.
                    if (!landingPage.equals("PEOPLE", ignoreCase = true)) {
                        val selectedPosition = mPrefs!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                        MenuDrawer.setSelectedIndex(selectedPosition)
                        Utility.setActiveScreenPosition(instance.get(), selectedPosition)
                        isActivityPerformed = true
                    }
                    finish()
                } else {
                    mMenuDrawer.closeMenu()
                }
                // Back is always consumed here, so it never reaches the base class.
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun UIStale(requestType: Int) {
        super.UIStale(requestType)
        // A stale 354 is posted as a success message, which handleUI sends down its refresh path.
        if (requestType == 354) {
            mHandler.sendMessage(mHandler.obtainMessage(1, requestType, Constants.MSG_RESPONSE_SUCCESS))
        }
    }

    /**
     * Does nothing when no current fragment exists or its view has not been created yet.
     */
    private fun refreshListData() {
        val fragment = getCurrentFragment() ?: return
        if (fragment.view != null) {
            fragment.setListData()
        }
    }

    /**
     * Clears Cache.requestInProgress and lets the base class handle the transaction first. Only
     * responses the base class left unhandled are dispatched below, mostly as what-1 messages
     * whose arg1 is the request type.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        // stop progress and update ui
        val response = transaction.mResponse.response
        Cache.requestInProgress = false
        val mResponse = super.cacheModified(transaction)
        val keyCode: Int = transaction.requestType
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                when (keyCode) {
                    14 -> {
                        // Sets colleaguesRequestResponse to 3 when a request 14 fails, then posts
                        // the failure.
                        Cache.colleaguesRequestResponse = 3
                        mHandler.sendMessage(mHandler.obtainMessage(1, keyCode, Constants.MSG_RESPONSE_FAILURE))
                    }
                    38, 54, 110 -> mHandler.sendMessage(mHandler.obtainMessage(1, keyCode, Constants.MSG_RESPONSE_FAILURE))
                }
                // Only a non-blank error text is posted, as what -1 with the text in obj.
                mResponse.errorString?.let { bVal ->
                    if (bVal.trim { it <= ' ' }.isNotEmpty()) {
                        mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, bVal))
                    }
                }
            } else {
                // Dismisses the progress dialog tagged "1" for every successful request type.
                ProgressDialogHandler.dismiss(instance.get(), "1")

                when (keyCode) {
                    14 -> {
                        mPrefs = PulsePreferencesUtility.get(instance.get()!!)
                        // "last_logged_in" defaults to true. Only an explicit false marks the
                        // response handled and refreshes the list at once.
                        if (!mPrefs!!.getBoolean("last_logged_in", true)) {
                            mResponse.isHandled = true
                            refreshListData()
                        }
                    }
                    17 ->
                        mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, getString(R.string.invitation_successful)))

                    38 -> {
                        // The result map pairs the colleague list with the "PE" string under
                        // colleagueList and searchPageStr. Both casts fail if the response holds
                        // other types.
                        val colleagueList = response["COLLEAGUE_LIST"] as ArrayList<*>
                        val peStr = response["PE"] as String
                        val map = HashMap<String, Any>()
                        map["colleagueList"] = colleagueList
                        map["searchPageStr"] = peStr
                        mHandler.sendMessage(mHandler.obtainMessage(1, keyCode, Constants.MSG_RESPONSE_SUCCESS, map))
                    }
                    54 -> if (!PulsePreferencesUtility.get(this).getBoolean("last_logged_in", true)) {
                        mResponse.isHandled = true
                        refreshListData()
                    }
                    110 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, keyCode, Constants.MSG_RESPONSE_SUCCESS))
                        refreshListData()
                    }
                    290 -> {
                        // extraInfo must be a HashMap whose "searchString" is a String; otherwise
                        // the casts throw.
                        val extraInfo = transaction.extraInfo as HashMap<*, *>
                        val toBeSearched = extraInfo["searchString"] as String
                        mHandler.sendMessage(mHandler.obtainMessage(1, keyCode, Constants.MSG_RESPONSE_SUCCESS, toBeSearched))
                    }
                    354 -> mHandler.sendMessage(mHandler.obtainMessage(1, keyCode, Constants.MSG_RESPONSE_SUCCESS))

                    355, 515, 516 -> mHandler.sendMessage(mHandler.obtainMessage(1, keyCode, Constants.MSG_RESPONSE_SUCCESS, response["data"]))

                    356 -> if (!PulsePreferencesUtility.get(instance.get()!!).getBoolean("last_logged_in", true)) {
                        mResponse.isHandled = true
                        refreshListData()
                    }
                }
            }
        }

        // Posted after every transaction, handled or not. Its arg2 is always RESPONSE_SUCCESSFUL,
        // so handleUI's -135 branch always invalidates the options menu.
        mHandler.sendMessage(mHandler.obtainMessage(2, -135, Constants.RESPONSE_SUCCESSFUL))
        return mResponse
    }

    /**
     * Only the visible page is resumed. fragmentList and titleList are parallel lists, so a title
     * shares the index of its fragment.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val fragmentList = ArrayList<Fragment>()
        private val titleList = ArrayList<String>()

        internal fun addFragment(fragment: Fragment, title: String) {
            fragmentList.add(fragment)
            titleList.add(title)
        }

        /**
         * Returns the instance stored by addFragment. getCurrentFragment casts it to
         * BaseColleaguesFragment, so every page added must be one.
         */
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }


        override fun getPageTitle(position: Int): CharSequence {
            return titleList[position]
        }
    }


    /**
     * Only the codes ERR_001, ERR_002, MSSUB_001 and MSSUB_002 are forwarded, with their "text";
     * other codes return early. A "pushType" entry resets autoLoginCounter and must be an Int.
     * Type 8 posts a presence refresh.
     */
    override fun gotPush(hm: HashMap<*, *>?) {
        Log.d("ColleaguesListView", "gotPush - begin -$hm")
        if (hm != null && hm.size > 0) {
            if (hm.containsKey("code")) {
                val code = hm["code"] as String
                when (code) {
                    "ERR_001", "ERR_002", "MSSUB_001", "MSSUB_002" -> {
                        val text = hm["text"] as String
                        mHandler.sendMessage(mHandler.obtainMessage(2, Constants.MSG_PUSH_ERROR, Constants.MSG_PUSH_ERROR, text))
                    }
                    else -> {
                        Log.d("ColleaguesListView", "gotPush - end --")
                        return
                    }
                }
            } else if (hm.containsKey("pushType")) {
                Engage.autoLoginCounter = 0
                val type = hm["pushType"] as Int
                if (type == 8)
                {
                    val msg: Message = mHandler.obtainMessage(2, Constants.MSG_PUSH_PRESENCE, Constants.MSG_PUSH_PRESENCE)
                    mHandler.sendMessage(msg)
                }
            }
        }
        Log.d("ColleaguesListView", "gotPush - end --")
    }


    override fun onStart() {
        super.onStart()

        // Pairs with onStop, so pushes reach this screen only while it is started.
        val pushService = PushService.getPushService()
        pushService?.registerPushNotifier(instance.get() as IPushNotifier)

        // Recolours the filter icon, for example after returning from LocationSelection.
        updateFilterColor()
    }

    override fun onStop() {
        super.onStop()
        val pushService = PushService.getPushService()
        pushService?.unRegisterPushNotifier(instance.get() as IPushNotifier)
    }

    /**
     * what 1 carries request results with the request type in arg1; branches that do not return
     * fall through to refreshListData. what 2 carries UI signals. Any other what value is ignored.
     */
    override fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                when (message.arg1) {
                    // Request 14 refreshes only when arg2 is 4.
                    14 -> if (message.arg2 != 4) return

                    // When arg2 is 4, requests 54 and 38 hide the loaders, and 38 also shows the
                    // server-search text. These requests never refresh the list.
                    54, 38 -> {
                        if (message.arg2 == 4) {
                            headerBar!!.hideProgressLoaderInUI()
                            ProgressDialogHandler.dismiss(instance.get(), "1")
                            if (message.arg1 == 38) {
                                findViewById<View>(R.id.search_on_server_txt).visibility = View.VISIBLE
                            }
                        }
                        return
                    }
                    // These types only refresh the list.
                    15, 110, 354 -> {
                    }
                    290 -> {
                        val fragment = supportFragmentManager.findFragmentByTag("SearchColleagueFragment")
                        if (fragment != null && fragment is SearchColleagueFragment) {
                            fragment.setSearchData(message.obj.toString())
                        }
                        return
                    }
                    // The loader is hidden for every arg2, and then the list refreshes.
                    515 -> {
                        if (message.arg2 != 4) {
                            if (message.arg2 == 3) {
                                headerBar!!.hideProgressLoaderInUI()
                            }
                        }
                        headerBar!!.hideProgressLoaderInUI()
                    }
                    // An empty "users" list marks the fragment isGotEmpty. In every case isReqSend
                    // is cleared before the refresh.
                    355 -> {
                        if (getCurrentFragment() == null) {
                            return
                        }
                        if (message.obj != null && (message.obj as HashMap<String, Any>)["users"] != null) {
                            if (((message.obj as HashMap<String, Any>)["users"] as ArrayList<EngageUser>).size == 0) {
                                getCurrentFragment()!!.isGotEmpty = true
                            }
                        }
                        getCurrentFragment()!!.isReqSend = false
                    }
                    // Refreshes when arg2 is 4, or when it is 3 with a non-null obj. Any other
                    // value returns without refreshing.
                    516 -> {
                        if (message.arg2 != 4) {
                            if (message.arg2 != 3) {
                                return
                            }
                            headerBar!!.hideProgressLoaderInUI()
                            if (message.obj == null)
                                return
                            val ppl = (message.obj as HashMap<*, *>)["users"] as ArrayList<*>
                        }
                    }
                    290 -> {
                        getCurrentFragment()?.setSearchData("")
                        return
                    }
                    else -> {
                        super.handleUI(message)
                        return
                    }
                }
                refreshListData()
            }

            2 -> {
                when (message.arg1) {
                    -148 -> {
                        headerBar!!.showProgressLoaderInUI()
                        return
                    }
                    -149 -> {
                        headerBar!!.hideProgressLoaderInUI()
                        return
                    }
                    -129 -> {
                        // Re-sorts the colleague cache by name and notifies the fragment without
                        // calling setListData.
                        Cache.sortColleaguesByName(MAColleaguesCache.colleaguesList)
                        getCurrentFragment()?.notifyData()
                        return
                    }
                    Constants.MSG_PUSH_ERROR -> {
                        val errMsg = message.obj as String
                        try {
                            // The counter alternates: a first error raises it from 0 to 1
                            // silently, and the next one shows the toast and resets it to 0.
                            // gotPush resets it to 0 whenever a pushType arrives.
                            if (Engage.autoLoginCounter > 0) {
                                // We show auto login message only once.
                                Engage.autoLoginCounter = 0
                                MAToast.makeText(instance.get(), errMsg, Toast.LENGTH_LONG)
                            } else {
                                Engage.autoLoginCounter = Engage.autoLoginCounter + 1
                            }

                        } catch (e: Exception) {
                            return
                        }
                        return
                    }
                    Constants.MSG_PUSH_PRESENCE -> {
                        getCurrentFragment()?.notifyData()
                        return
                    }
                    -150 -> {
                        // Refreshes only when arg2 is 2 and the obj vector is non-null and
                        // non-empty.
                        if (message.arg2 != 2) {
                            return
                        }
                        val everyoneList = message.obj as Vector<EngageUser>?

                        if (everyoneList == null || everyoneList.isEmpty()) {
                            return
                        }
                    }
                    -135 -> {
                        if (message.arg2 == Constants.RESPONSE_SUCCESSFUL) {
                            GreaterThanElevenHelper.invalidateOptionsMenu(instance.get() as Activity)
                        }
                        return
                    }
                    -186 -> {
                        // arg2 3 refreshes. arg2 4 with a non-empty everyone cache refreshes,
                        // shows the no-colleagues toast and returns; with an empty cache it just
                        // refreshes. Any other arg2 returns.
                        when (message.arg2) {
                            3 -> {
                            }
                            4 -> if (MAColleaguesCache.everyone.size != 0) {
                                refreshListData()
                                MAToast.makeText(applicationContext, getString(R.string.no_colleagues_available), Toast.LENGTH_SHORT)
                                return
                            }
                            else -> return
                        }
                    }
                    -133 -> {
                        // Redraws the what's-new badge counts and the bottom menu when the header
                        // exists.
                        if (headerBar != null) {
                            headerBar!!.setWhatsNewIcon(instance.get() as View.OnClickListener, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
                            bottomMenuAdapter?.notifyDataSetChanged()
                        }
                        return
                    }
                    else -> return
                }
                refreshListData()
                return
            }
            else -> return
        }
    }

    //    right side menu action
    private fun addMoreMenu(isShowMoreOption: Boolean) : Boolean {
        // Acts only when exactly two icons are in the header or the call forces it. The invite
        // entry is added only when invite is allowed and not already an icon, and universal items
        // are appended after it. The return value is whatever showMoreDialog reports.
        if (iconList.size == 2 || isShowMoreOption) {
            val moreActionList = ArrayList<HeaderIconModel>()
            if (!iconList.contains("ADD_CO_WORKER") && canShowInviteMenuInColleague()) {
                moreActionList.add(HeaderIconModel(
                        getString(R.string.str_invite) + " " + ConfigurationCache.ColleagueLabel, 0,
                        3, { openInviteScreen() }))
            }
            HeaderIconUtility.addUniversalMenuItems(iconList, moreActionList,
                    ConfigurationCache.ColleagueLabel, "people", instance.get()!!)

            return HeaderIconUtility.showMoreDialog(moreActionList, headerBar!!, instance.get()!!)
        }
        else
            return false
    }


    //update config of compose on universal settings
    fun updateUniversalComposeOptions() {
        // The compose button is shown only when "Colleagues" has share actions. isSearchUIEnable
        // reads composeOptions later, so this must run first.
        val filterArray = Utility.getAppsRelatedShareActions(instance.get(), "Colleagues", false)
        composeOptions = ArrayList(listOf(*filterArray))
        if (composeOptions!!.isEmpty()) {
            findViewById<TextAwesome>(R.id.compose_btn).hide()
        } else {
            findViewById<TextAwesome>(R.id.compose_btn).show()
        }
    }

    /**
     * Setting alpha to zero and hiding the view together keep the button invisible whichever one
     * is undone first.
     */
    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 0f
        findViewById<View>(R.id.compose_btn).hide()
    }

    override fun showComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 1f
        findViewById<View>(R.id.compose_btn).show()
    }

    /**
     * For a FILTER_LOCATION result, the old and new selections are compared as comma-joined
     * strings. For example, ["A","B"] becomes "A,B", so a reordering counts as a change. A change
     * resets everyonePplReqSend to -1 and clears the location cache. In every case the current
     * fragment's isReqSend is cleared and the list refreshes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d("", data.toString())
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constants.FILTER_LOCATION -> if (data != null) {
                    val previousFilters = TextUtils.join(",", Cache.selectedLocations)
                    Cache.selectedLocations = data.extras!!.getStringArrayList(Constants.SELECTED_LOCATION)
                    val newFilters = TextUtils.join(",", Cache.selectedLocations)

                    if (newFilters != previousFilters) {
                        Cache.everyonePplReqSend = -1
                        MAColleaguesCache.locationBaseEveryone.clear()
                    }

                    getCurrentFragment()?.let { currentFragment ->
                        currentFragment.isReqSend = false
                        refreshListData()
                    }
                }
            }
        }
    }


    /**
     * Only the compose button is handled here. It animates from 1 to 0.5 on press and back on
     * release or cancel. Releasing it opens the compose dialog unless a search is active.
     * Returning true consumes every touch, so performClick is called explicitly.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.startAnimation(UiUtility.getAnimation(1f, 0.5f))
                MotionEvent.ACTION_UP -> {
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1f))
                    if (v.id == R.id.compose_btn && !KUtility.isSearchActive(headerBar))
                        Utility.openComposeDialog(instance.get(), composeOptions).show()
                    v.performClick()
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.startAnimation(UiUtility.getAnimation(0.5f, 1f))
                }
            }
        } else {
            super.onTouch(v, event)
        }
        return true
    }

    fun expandTabLayout() {
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Search results are cleared when the screen is destroyed.
        Cache.searchColleagues?.clear()
    }

    override fun filterQuery(searchQuery: String) {
        // The query reaches the search fragment only while it exists under its tag.
        val fragment = supportFragmentManager.findFragmentByTag("SearchColleagueFragment")
        fragment?.let {
            (fragment as SearchColleagueFragment).doFilter(searchQuery)
        }
    }

    /**
     * Entering search hides the tabs, search bar, compose button, bottom navigation and pager, and
     * shows the container. commitNow removes any old search fragment and adds a fresh one right
     * away, so its view exists for setListData. Leaving search restores the views, showing compose
     * only when options exist.
     */
    override fun isSearchUIEnable(isVisible: Boolean) {
        if (isVisible) {
            findViewById<TabLayout>(R.id.tabs).hide()
            findViewById<CollapsingToolbarLayout>(R.id.searchBar).hide()

            hideComposeBtn()
            findViewById<View>(R.id.bottomNavigation_layout).hide()
            findViewById<FrameLayout>(R.id.container).show()
            findViewById<NonSwipeableViewPager>(R.id.viewpager).hide()

            val isFragmentExist: Fragment? = supportFragmentManager.findFragmentByTag("SearchColleagueFragment")
            if (isFragmentExist != null) {
                supportFragmentManager.beginTransaction().remove(isFragmentExist).commitNow()
            }

            val fragment = SearchColleagueFragment()
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment, "SearchColleagueFragment").commitNow()

            if (fragment.view != null) {
                fragment.setListData()
            }
        } else {
            findViewById<TabLayout>(R.id.tabs).show()
            findViewById<CollapsingToolbarLayout>(R.id.searchBar).show()
            if (composeOptions!!.isNotEmpty()) showComposeBtn()
            findViewById<FrameLayout>(R.id.container).hide()
            findViewById<View>(R.id.bottomNavigation_layout).show()
            findViewById<NonSwipeableViewPager>(R.id.viewpager).show()
        }
    }

    override fun getHintText(): String {
        val hint = getString(R.string.str_search_in) + " " + ConfigurationCache.ColleagueLabel
        // Writes the hint into the filter field as well as returning it.
        findViewById<TextView>(R.id.filter_edit_text).text = hint
        return hint
    }

    public override fun onResume() {
        super.onResume()
        // The app bar is expanded again each time the screen resumes.
        expandTabLayout()
    }

    inner class CustomItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (parent.id == R.id.more_option_list) {
                // Each option row's tag holds the string resource id that was passed to the popup.
                val res_string = view.tag as Int
                when {
                    res_string == R.string.str_org_chart -> openOrgChart()
                    res_string == R.string.invite_colleague_str -> openInviteScreen()
                }
                if (moreOptionsPopup != null) {
                    moreOptionsPopup!!.dismiss()
                }
            }
        }
    }


    override fun searchItem(searchKey: String) {
        // Nothing happens when headerBar is null.
        headerBar?.let {
            it.setSearchQuery(searchKey)
            searchOnServer(searchKey)
        }
    }

    override fun searchOnServer(query: String) {
        // Stores the query as a recent hint and, if the search fragment exists, shows its
        // server-searching state before the request is sent.
        RecentCache.recentlySearchHints.add(query)
        val fragment = supportFragmentManager.findFragmentByTag("SearchColleagueFragment")
        fragment?.let {
            (fragment as SearchColleagueFragment).setServerSearchingHint()
        }
        RequestUtility.sendSearchColleagueRequest(query, instance.get(), instance.get(), false, "")
    }

    private fun updateFilterColor() {
        // Returns early when no filter icon exists, which happens when office location is off. Any
        // selected location switches the icon to the filter colour.
        val textAwesome = headerBar!!.getActionBtnTextByTag(R.drawable.feed_filter) ?: return
        if (Cache.selectedLocations.isNotEmpty()) {
            textAwesome.setTextColor(ContextCompat.getColor(instance.get()!!, Utility.getHeaderBarFilterColor(instance.get()!!)))
        } else {
            textAwesome.setTextColor(ContextCompat.getColor(instance.get()!!, Utility.getHeaderBarDefaultFilterColor(instance.get()!!)))
        }
    }

    override fun onMoreClick() {
        // Passing true requests the full set of share actions for the dialog.
        val shareOptions = Utility.getAppsRelatedShareActions(instance.get(), "Colleagues", true)
        val dialog: Dialog = Utility.openComposeDialog(instance.get() as Activity, ArrayList(shareOptions?.toList()!!))!!
        dialog.show()
    }

    companion object {
        /**
         * Index of the Everyone page. It must stay equal to that page's position in the
         * addFragment order.
         */
        const val EVERYONE = 3
    }
}
