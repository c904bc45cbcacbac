/*
 * Base activity for screens that list teams in a tabbed, non-swipeable view pager, with a search
 * mode that swaps the pager for a SearchTeamFragment placed in a separate container. cacheModified
 * turns finished transactions into Handler messages, and handleUI matches those messages by their
 * codes (what 1 for request results with arg2 3 for success and 4 for failure, what 2 for UI
 * events). It then refreshes the visible page, shows toasts or opens a detail screen. Subclasses
 * supply the team kind, the selected category id, the header setup and the pager pages;
 * setupViewPager must fill adapterPager before any refresh reads the current page. onCreate stores
 * a soft reference to the activity first, because most later calls reach the activity through it.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.utils.Constants
import com.ms.engage.utils.GreaterThanElevenHelper
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager

import java.lang.ref.SoftReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Subclasses are expected to fill the pager with BaseTeamFragment pages only, because
 * getCurrentFragment casts every page to that type.
 */
abstract class TeamBaseView : EngageBaseActivity(), OnComposeActionTouch, SearchBarListener, RecentItemClick {

    /**
     * Set from PulsePreferencesUtility in onCreate; landingPage is read from it once, defaulting
     * to "D" when the key is absent.
     */
    var mPrefs: SharedPreferences? = null
    var landingPage: String? = null
    var headerBar: MAToolBar? = null

    /**
     * Read from the shared preferences in onCreate, and only when the launching intent carries
     * extras; otherwise it stays null.
     */
    var tempImportedDocPath: String? = null

    /**
     * Rebuilt by updateUniversalComposeOptions each time the compose button is released, so the
     * dialog always shows the current share actions.
     */
    private var composeOptions: ArrayList<String>? = null

    /**
     * At most one of isAll and isMy is set from the intent: "all" is checked first and "my" is
     * only read when "all" is absent.
     */
    var isAll: Boolean = false
    var isMy: Boolean = false

    /**
     * Must be assigned inside setupViewPager; getCurrentFragment and every refresh path throw if
     * it is still uninitialized.
     */
    lateinit var adapterPager: ViewPagerAdapter

    /**
     * Assigned at the start of onCreate and then used in place of "this" for contexts, listeners
     * and toasts.
     */
    lateinit var instance: SoftReference<TeamBaseView>

    /**
     * Skips the refresh when the page has no view yet, so list data is never pushed into a
     * fragment whose layout does not exist.
     */
    private fun refreshCurrentFragment(forceCall: Boolean = false) {
        val fragment = getCurrentFragment()
        if (fragment.view != null) {
            fragment.setListData(forceCall)
        }
    }

    /**
     * Every matched case returns early; super.handleUI runs only when what is 1 or 2 and arg1
     * matches no case here, while any other what value is dropped.
     */
    override fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                when (message.arg1) {
                    // team search on server
                    38 -> {
                        // arg2 3 is success and arg2 4 is failure; other values end the branch
                        // without any UI change.
                        when (message.arg2) {
                            3 -> {
                                val parsedObj = message.obj as String
                                headerBar!!.hideProgressLoaderInUI()
                                refreshCurrentFragment()
                                findViewById<View>(R.id.search_on_server_txt).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.search_on_server_txt).text = getString(R.string.search_next_on_server)
                                parsedObj.trim { it <= ' ' }
                                return
                            }
                            // The failure map carries "requestType" and "errString", which is the
                            // shape cacheModified builds for requests 38 and 126.
                            4 -> {
                                val failureMap = message.obj as HashMap<*, *>
                                val requestType = failureMap["requestType"] as Int
                                val errorString = failureMap["errString"] as String
                                headerBar!!.hideProgressLoaderInUI()
                                if (requestType == 38) {
                                    findViewById<View>(R.id.search_on_server_txt).visibility = View.VISIBLE
                                }

                                // The loop clears isError as soon as one character sorts above a
                                // space, so an empty or whitespace-only error string shows no
                                // toast. For example, "  " keeps isError true, while " x" clears
                                // it at 'x'.
                                var isError = true
                                for (element in errorString) {
                                    if (element > ' ') {
                                        isError = false
                                        break
                                    }
                                }
                                if (!isError) {
                                    MAToast.makeText(instance.get(), errorString, Toast.LENGTH_SHORT)
                                }
                                return
                            }
                        }
                        return
                    }
                    // Only success messages refresh the page here, without forcing a reload;
                    // unlike the 24/428/518/519 case below, forceCall stays false.
                    53, 429 -> {
                        if (message.arg2 == 3) {
                            refreshCurrentFragment()
                        }
                        return
                    }
                    291 -> {
                        if (message.arg2 == 3) {
                            // The search fragment is looked up by the tag used in
                            // isSearchUIEnable; if search mode was never entered, the text is
                            // dropped.
                            val fragment = supportFragmentManager.findFragmentByTag("SearchTeamFragment")
                            if (fragment != null) {
                                (fragment as SearchTeamFragment).setSearchData(message.obj as String)
                            }
                        }
                        return
                    }
                    // Same as refreshCurrentFragment(true): these results force the page to reload
                    // its list.
                    24, 428, 518, 519 -> {
                        if (message.arg2 == 3) {
                            val currentFrag = getCurrentFragment()
                            if (currentFrag.view != null) {
                                currentFrag.setListData(true)
                            }
                        }
                        return
                    }
                    -131 -> {
                        return
                    }
                    1 -> {
                        refreshCurrentFragment()
                        return
                    }
                    // join team
                    126 -> {
                        when (message.arg2) {
                            3 -> {
                                val hashMap = message.obj as HashMap<*, *>
                                val addedProject = hashMap["addedProject"] as Project
                                val selProject = hashMap["selProject"] as Project
                                val successString = StringBuffer().append(getString(R.string.str_have_joined)).append(" '").append((selProject).name).append("' ")

                                // Team type 2 uses the group plural and type 3 uses the department
                                // plural; any other type keeps the project plural.
                                var teamValue = ConfigurationCache.ProjectPluralName

                                when (selProject.teamType) {
                                    2 -> teamValue = ConfigurationCache.GroupPluralName
                                    3 -> teamValue = ConfigurationCache.DepartmentPluralName
                                }

                                successString.append(teamValue + " ").append(getString(R.string.successfully)).append(".")
                                // Builds the action list for the added project before its detail
                                // screen starts, and that screen receives only the id through
                                // "projectId".
                                Cache.getInstance().buildProjectActionList(applicationContext, addedProject)
                                val appString: String = successString.toString()
                                val intent = Intent(instance.get(), ProjectDetailsView::class.java)
                                intent.putExtra("projectId", addedProject.id)
                                isActivityPerformed = true
                                startActivity(intent)
                                MAToast.makeText(instance.get(), appString, Toast.LENGTH_SHORT)
                                return
                            }
                            4 -> {
                                val failureMap = message.obj as HashMap<*, *>
                                val requestType = failureMap["requestType"] as Int
                                val errorString = failureMap["errString"] as String

                                headerBar!!.hideProgressLoaderInUI()
                                if (requestType == 38) {
                                    findViewById<View>(R.id.search_on_server_txt).visibility = View.VISIBLE
                                }

                                var isError = true
                                for (element in errorString) {
                                    if (element > ' ') {
                                        isError = false
                                        break
                                    }
                                }
                                if (!isError) {
                                    MAToast.makeText(instance.get(), errorString, Toast.LENGTH_SHORT)
                                }

                                return
                            }
                        }
                        return
                    }
                }
            }
            2 -> {
                when (message.arg1) {
                    -148 -> {
                        headerBar!!.showProgressLoaderInUI()
                        return
                    }
                    -129 -> {
                        return
                    }
                    -149 -> {
                        headerBar!!.hideProgressLoaderInUI()
                        return
                    }
                    -133 -> {
                        // Refreshes the what's-new badge from the cached notification and
                        // conversation unread counts, then redraws the bottom menu so it shows the
                        // same counts.
                        headerBar?.apply {
                            setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
                            bottomMenuAdapter?.run {
                                notifyDataSetChanged()
                            }
                        }
                        return
                    }
                    // With no cached projects, the page is refreshed only when the last projects
                    // request ended with response 2 or 3; codes 1, -1 and anything else return
                    // without touching the UI. With projects present, the large progress view is
                    // replaced by the list first.
                    2 -> {
                        if (MATeamsCache.projects.size == 0) {
                            val requestResponse = Cache.projectsRequestResponse
                            if (requestResponse == 1 || requestResponse == -1 || requestResponse != 3 && requestResponse != 2) {
                                return
                            }
                            val projects = MATeamsCache.projects
                            if (projects != null && projects.size != 0) {
                                return
                            }
                        } else {
                            findViewById<View>(R.id.progress_large).visibility = View.GONE
                            findViewById<View>(R.id.projects_list_id).visibility = View.VISIBLE
                        }
                        refreshCurrentFragment()
                        return
                    }
                    // Refreshes only when the projects cache is null or empty; a non-empty cache
                    // returns without touching the UI.
                    3 -> {
                        val projects = MATeamsCache.projects
                        if (projects != null && projects.size != 0) {
                            return
                        }
                        refreshCurrentFragment()
                        return
                    }
                    -138 -> {
                        try {
                            // Alternates the counter: a value of 0 becomes 1, and the next -138
                            // finds 1 and resets it to 0.
                            if (Engage.autoLoginCounter > 0) {
                                Engage.autoLoginCounter = 0
                                return
                            } else {
                                Engage.autoLoginCounter++
                            }

                        } catch (e: Exception) {
                        }
                        return
                    }
                    -135 -> {
                        //Here we are trying to regenerate the menu
                        GreaterThanElevenHelper.invalidateOptionsMenu(instance.get() as Activity?)
                        return
                    }
                }
            }
            else -> return
        }
        super.handleUI(message)
    }

    /**
     * Entering search hides the compose button, bottom navigation, badge icon, search button and
     * tabs, expands the app bar, and shows the container in place of the pager.
     */
    override fun isSearchUIEnable(isEnable: Boolean) {
        if (isEnable) {
            hideComposeBtn()
            findViewById<View>(R.id.bottomNavigation).visibility = View.GONE
            headerBar!!.hideWhatsNewIcon()
            findViewById<View>(R.id.searchBtn).visibility = View.GONE
            (findViewById<View>(R.id.appBar) as AppBarLayout).setExpanded(true)
            findViewById<TabLayout>(R.id.tabs).hide()
            findViewById<FrameLayout>(R.id.container).show()
            findViewById<NonSwipeableViewPager>(R.id.viewpager).hide()
            // Any earlier search fragment is removed first so the tag lookup in handleUI and
            // filterQuery finds only the new instance.
            val searchTeamFragment = supportFragmentManager.findFragmentByTag("SearchTeamFragment")
            searchTeamFragment?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNow()
            }
            val fragment = SearchTeamFragment()
            // commitNow attaches the fragment synchronously, so its view can exist on the next
            // line and setListData can run immediately.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment, "SearchTeamFragment").commitNow()
            if (fragment.view != null) {
                fragment.setListData()
            }
        } else {
            showComposeBtn()
            findViewById<View>(R.id.bottomNavigation).visibility = View.VISIBLE
            headerBar!!.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
            findViewById<View>(R.id.searchBtn).visibility = View.VISIBLE
            // Tabs come back only for non-guest users, matching whatever tab visibility the rest
            // of the screen uses for guests.
            if (!Engage.isGuestUser) findViewById<TabLayout>(R.id.tabs).show()
            findViewById<FrameLayout>(R.id.container).hide()
            findViewById<NonSwipeableViewPager>(R.id.viewpager).show()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // The action button's tag holds the drawable id it was given, and that id decides which
        // screen opens.
        when (v!!.id) {
            R.id.image_action_btn -> {
                when (v.tag) {
                    (R.drawable.feed_filter) -> {
                        // Opens the category chooser in single-selection mode; the result returns
                        // under SELECT_PROJECT_CATEGORY and is passed on to the current page by
                        // onActivityResult.
                        val intent = Intent(instance.get(), CategoryChooserView::class.java)
                        intent.putExtra("isMultipleSelection", false)
                        intent.putExtra("fromCompose", false)
                        intent.putExtra("whichTeam", whichTeam)

                        isActivityPerformed = true
                        startActivityForResult(intent, SELECT_PROJECT_CATEGORY)
                    }
                    (R.drawable.action_add) -> {
                        // Request code 433 marks the add-team screen's result; like every other
                        // result, it is forwarded to the current page.
                        val intentAddEditTeamScreen = Intent(instance.get(), AddEditTeamScreen::class.java).apply {
                            putExtra("whichTeam", whichTeam) }
                        isActivityPerformed = true
                        startActivityForResult(intentAddEditTeamScreen, 433)
                    }
                }
            }
        }
    }

    /**
     * The team kind passed to the category chooser and the add/edit screen as "whichTeam".
     */
    abstract val whichTeam: String?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = SoftReference(this)

        // The layout is inflated here, so every findViewById below depends on this call coming
        // before it.
        super.setMenuDrawer(R.layout.team_base_layout)

        mPrefs = PulsePreferencesUtility.get(this)
        landingPage = mPrefs!!.getString("domain_landing_page", "D")

        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolBar))
        MAThemeUtil.setViewThemeDarkBackground(findViewById<View>(R.id.appBar))

        // The search button is wired only when module search is allowed. Filter-list subclasses
        // keep search wired but hide the button.
        if (KUtility.canDoModuleSearch(findViewById<View>(R.id.searchBtn), instance.get()!!)) {
            headerBar!!.setSearchBar(this)
            MAThemeUtil.setSearchBtnTheme(findViewById<LinearLayout>(R.id.searchContainer))

            findViewById<View>(R.id.searchBtn).setOnClickListener { headerBar!!.activateSearch() }

            if (this is ProjectFilterList || this is GroupFilterList) {
                findViewById<View>(R.id.searchBtn).hide()
            } else {
                findViewById<View>(R.id.searchBtn).show()
            }
        }

        var v: View = findViewById(R.id.compose_btn)
        Utility.setComposeBtnColor(instance.get(), v)
        // The activity itself handles touches on the compose button; see onTouch, which opens the
        // compose dialog on release.
        v.setOnTouchListener(instance.get())

        val bundle = intent.extras
        if (bundle != null) {
            tempImportedDocPath = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("temp_import_doc_path", null)
            //custom intent extras
            if (bundle.containsKey("all")) {
                isAll = bundle.getBoolean("all", false)
            } else if (bundle.containsKey("my")) {
                isMy = bundle.getBoolean("my", false)
            }
            // Either flag clears the shared filtered-project list, so a new all/my screen does not
            // show results left from an earlier filter.
            if (isAll || isMy) {
                MATeamsCache.allFilteredProjects.clear()
            }

            // Filter-list subclasses take the category id from the intent. Other screens, when the
            // extra is missing or "0", reload the saved project, group and department category ids
            // from settings.
            if (this is ProjectFilterList || this is GroupFilterList) {
                setFilterCatIdFromFilter(bundle.getString("prjCatFilter", "0"))
            } else {
                val filter = bundle.getString("prjCatFilter", "0")
                if (filter == "0") {
                    SettingPreferencesUtility.get(BaseActivity.baseIntsance.get() as Context).run {
                        // we need to assign the values to variable for the project and group.
                        Cache.selectedProjectCategoryID = this.getString("selected_project_category_id", "0")
                        Cache.selectedGroupCategoryID = this.getString("selected_group_category_id", "0")
                        Cache.selectedDepartmentCategoryID = this.getString("selected_department_category_id", "0")
                    }
                }
            }
        }

        updateHeaderBar()
        MAThemeUtil.setTabLayoutColor(instance.get()!!, findViewById<TabLayout>(R.id.tabs))
        // The tabs are bound to the pager before setupViewPager adds the pages; their titles come
        // from the adapter's getPageTitle.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<NonSwipeableViewPager>(R.id.viewpager))
        setupViewPager()

        updateUniversalComposeOptions()

        if (intent.extras != null) {
            // Runs last so the pager and header already exist when a pending-intent target opens.
            openScreenFromPendingIntent(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // The filter button's text takes the highlight color while a category other than "0" is
        // selected, and the default color otherwise.
        if (headerBar!!.getActionBtnTextByTag(R.drawable.feed_filter) != null) {
            if (filterCatID != "0") {
                headerBar!!.getActionBtnTextByTag(R.drawable.feed_filter)!!.setTextColor(ContextCompat.getColor(instance.get()!!, Utility.getHeaderBarFilterColor(instance.get()!!)))
            } else {
                headerBar!!.getActionBtnTextByTag(R.drawable.feed_filter)!!.setTextColor(ContextCompat.getColor(instance.get()!!, Utility.getHeaderBarDefaultFilterColor(instance.get()!!)))
            }
        }
        expandTabLayout()
    }

    abstract fun updateHeaderBar()

    /**
     * Results the base class did not handle are turned into what-1 messages (arg1 is the request
     * type, arg2 is 3 or 4) so the UI work happens in handleUI.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val mResponse = transaction.mResponse.response
        var iResult = super.cacheModified(transaction)
        val requestType = transaction.requestType

        if (!iResult.isHandled) {
            if (!iResult.isError) {
                when (requestType) {
                    53 -> {
                        val mcompletion = mHandler.obtainMessage(1, requestType, 3)
                        mHandler.sendMessage(mcompletion)
                    }
                    126 -> {
                        // The join request's extras carry both the selected and the added project;
                        // the server's message is stored beside them as "successString".
                        val mapDetail = transaction.extraInfo as HashMap<*, *>
                        val selProject = mapDetail["project"] as Project
                        val addedProject = mapDetail["addedProject"] as Project
                        val data = mResponse["data"] as HashMap<*, *>
                        val addTeamMap = HashMap<String, Any?>()
                        addTeamMap["selProject"] = selProject
                        addTeamMap["addedProject"] = addedProject
                        addTeamMap["successString"] = data["message"] as String

                        val success = mHandler.obtainMessage(1, requestType, 3, addTeamMap)
                        mHandler.sendMessage(success)
                    }
                    291 -> {
                        // The searched string travels as the message object and reaches
                        // SearchTeamFragment.setSearchData in handleUI.
                        val transactionMap = transaction.extraInfo as HashMap<*, *>
                        val searchStr = transactionMap["strToBeSearch"] as String
                        val mcompletion = mHandler.obtainMessage(1, requestType, 3, searchStr)
                        mHandler.sendMessage(mcompletion)
                    }
                    429 -> {
                        val mcompletion = mHandler.obtainMessage(1, requestType, 3)
                        mHandler.sendMessage(mcompletion)
                    }
                    24, 428, 518, 519 -> {
                        val mcompletion = mHandler.obtainMessage(1, requestType, 3)
                        mHandler.sendMessage(mcompletion)
                        // Only 24 and 428 inspect the returned "teams" list; 518 and 519 just
                        // trigger the forced refresh.
                        if (mResponse["data"] != null && requestType != 518 && requestType != 519) {
                            val setData = mResponse["data"] as HashMap<*, *>
                            val sideList = setData["teams"] as ArrayList<*>
                            // An empty returned list while projects are cached (request 24 only),
                            // or while pinned projects exist (24 or 428), posts code -131, which
                            // handleUI accepts and ignores.
                            if (MATeamsCache.getInstance().getSizeByType("projects") > 0 && sideList.size == 0 && requestType == 24
                                || MATeamsCache.getInstance().getPinnedSizeByType("projects") > 0 && sideList.size == 0) {
                                val syncComplete = mHandler.obtainMessage(1, -131, 3)
                                mHandler.sendMessage(syncComplete)
                            }
                        }
                    }
                }
            } else {
                val errorString = iResult.errorString
                // Only search (38) and join (126) failures reach the UI; errors from other request
                // types are not shown here.
                if (requestType == 38 || requestType == 126) {
                    val errorMap = HashMap<String, Any?>()
                    errorMap["requestType"] = requestType
                    errorMap["errString"] = errorString

                    val mcompletion = mHandler.obtainMessage(1, requestType, 4, errorMap)
                    mHandler.sendMessage(mcompletion)
                }
            }
        } else if (iResult.isError) {
            val bgMsg = mHandler.obtainMessage(2, -149, -149)
            mHandler.sendMessage(bgMsg)
        }
        // Posted after every transaction, whatever the result, so the options menu is rebuilt each
        // time.
        val bgMsg = mHandler.obtainMessage(2, -135, -135)
        mHandler.sendMessage(bgMsg)
        return iResult
    }

    fun expandTabLayout() {
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
    }

    override fun filterQuery(newText: String) {
        val searchFragment = supportFragmentManager.findFragmentByTag("SearchTeamFragment")
        if (searchFragment != null && searchFragment is SearchTeamFragment) searchFragment.doFilter(newText)
    }

    /**
     * Reads the page from the adapter's own list at the pager's current index, not from the
     * fragment manager.
     */
    fun getCurrentFragment(): BaseTeamFragment {
        return adapterPager.getItem(findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem) as BaseTeamFragment
    }

    /**
     * Returns what category id should be used to identidy whether one category is selected or not.
     */
    abstract val filterCatID: String

    /**
     * Sets which category id should be used to identidy whether one category is selected or not.
     */
    abstract fun setFilterCatId(selCatIds: String?)

    /**
     * Sets the category id passed to a filter list screen.
     * @param selCatIds
     */
    abstract fun setFilterCatIdFromFilter(selCatIds: String?)

    /**
     * Must add the pages and assign adapterPager; onCreate calls it after the tabs are bound to
     * the pager.
     */
    abstract fun setupViewPager()


    /**
     * Only the alpha changes; the button's visibility is left to updateUniversalComposeOptions,
     * which calls show or hide.
     */
    override fun hideComposeBtn() {
        val view = findViewById<View>(R.id.compose_btn)
        view.alpha = 0f
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded to the visible page, including the category chooser
        // and add-team results started in onClick.
        getCurrentFragment().onActivityResult(requestCode, resultCode, data)
    }

    override fun onMoreClick() {
        //Other modules
        val moreOptionsSet = Utility.getAppsRelatedShareActions(instance.get(), "MangoProjects", true)
        val moreOptionsList = moreOptionsSet?.toList()
        val moreOptions = Utility.openComposeDialog(instance.get() as Activity?, ArrayList(moreOptionsList!!))
        moreOptions!!.show()
    }

    companion object {

        /**
         * Request code for the category chooser opened from the filter button.
         */
        const val SELECT_PROJECT_CATEGORY = 8
        const val PROJECT_DETAIL_VIEW = 40
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            R.id.compose_btn -> when (event.action) {
                // Press dims the button to half opacity; cancel restores it. On release, the
                // compose dialog opens only if the animation helper reports the compose button and
                // search is not active.
                MotionEvent.ACTION_DOWN -> v.startAnimation(UiUtility.getAnimation(1f, .5f))
                MotionEvent.ACTION_UP -> {
                    when (ViewHelper.startViewAnimation(1f, .5f, v)) {
                        R.id.compose_btn -> if (!KUtility.isSearchActive(headerBar)) {
                            updateUniversalComposeOptions()
                            //All Other module options including create group chat etc.
                            Utility.openComposeDialog(instance.get() as Activity?, composeOptions).show()
                        }
                    }

                    // performClick runs on every release, whether or not the dialog opened.
                    v.performClick()
                }
                MotionEvent.ACTION_CANCEL -> v.startAnimation(UiUtility.getAnimation(.5f, 1f))
            }
            else -> super.onTouch(v, event)
        }
        // Always returns true, so the touch is consumed, even for views passed to super.onTouch,
        // whose result is not used.
        return true
    }

    override fun searchItem(searchKey: String) {
        if (headerBar != null) {
            headerBar!!.setSearchQuery(searchKey)
            // The query is shown in the header first, then the server search starts; nothing
            // happens if the header bar was never created.
            searchOnServer(searchKey)
        }
    }

    /**
     * Reloads the universal compose options and shows or hides the compose button.
     */
    fun updateUniversalComposeOptions() {
        //Project universal options
        val projectShareActions = Utility.getAppsRelatedShareActions(instance.get(), "MangoProjects", false)
        // Fails with a null-pointer error if no share actions are returned; an empty list hides
        // the compose button.
        composeOptions = ArrayList(projectShareActions?.toList()!!)
        if (!composeOptions!!.isEmpty())
            findViewById<View>(R.id.compose_btn).show()
        else
            findViewById<View>(R.id.compose_btn).hide()
    }

    /**
     * Restores full opacity set to 0 by hideComposeBtn; visibility is not changed.
     */
    override fun showComposeBtn() {
        val view = findViewById<View>(R.id.compose_btn)

        view.alpha = 1f
    }


    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed state;
     * the others stay started.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


        /**
         * fragments and titles are parallel lists kept in step by addFragment, so a position gives
         * a page and its matching tab title.
         */
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()

        internal fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Returns the instance stored by addFragment, so getCurrentFragment always sees the same
         * page objects that were added.
         */
        override fun getItem(position: Int): Fragment {

            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
