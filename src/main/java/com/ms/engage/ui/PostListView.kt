/*
 * Shows the post list in one of two modes, depending on whether the base class supplies a project.
 * Without a project it builds a tabbed, non-swipeable pager of post pages with a category filter,
 * module search and a compose button. With a project it places a single ProjectPostFragment in the
 * container and shows a project-style header. Server replies reach cacheModified, which turns them
 * into handler messages; handleUI reads their what, arg1 and arg2 to refresh fragments, show
 * toasts or open subscription links. The selected tab index and the chosen category are saved in
 * preferences, so the next onCreate restores them.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.Browser
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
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

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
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
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.ui.post.SearchPostFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderIconUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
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

class PostListView : ProjectBaseActivity(), OnComposeActionTouch,
    SearchBarListener, RecentItemClick {
    /**
     * Read in onCreate and force-unwrapped after that; it holds the saved tab index, category id,
     * landing page and landing page index.
     */
    var mPrefs: SharedPreferences? = null
    /**
     * Set each time the more-actions popup opens, so the item listener can dismiss it.
     */
    var moreOptionsPopup: PopupWindow? = null
    /**
     * Rebuilt by updateUniversalComposeOptions and null until that first runs. An empty list keeps
     * the compose button hidden.
     */
    private var composeActions: ArrayList<String>? = null
    /**
     * Index of the selected pager page, restored from "POST_SELECTED_POS". Page 0 is the all-posts
     * page, the only page where the filter icon is visible.
     */
    var currentFilter : Int = 0
    private lateinit var tabLayout : TabLayout
    /**
     * Assigned only when there is no project. getCurrentFragment checks whether it is initialized
     * to tell the two modes apart.
     */
    private lateinit var viewPager : NonSwipeableViewPager
    /**
     * updateHeaderBar swaps this for the parent's header bar when the activity is hosted by
     * ProjectDetailsView.
     */
    lateinit var headerBar : MAToolBar
    private lateinit var viewPagerAdapter : ViewPagerAdapter
    /**
     * Set first in onCreate; passed as the context or listener to most helper calls in this class.
     */
    lateinit var instance: WeakReference<PostListView>
    /**
     * Compared with SUBSCRIBE_PODCAST_RSS when a subscribe URL arrives, to choose between copying
     * the URL and opening it.
     */
    private var subscribeType = ""
    /**
     * Names of the header icons added so far. updateHeaderBar counts them to decide whether the
     * more menu or the notification icon is added.
     */
    val iconList = ArrayList<String>()
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        // Project mode uses the project drawer layout. Otherwise the "from_side_navigation" extra
        // chooses the menu drawer over a plain content view.
        if(project != null) {
            super.setProjectMenuDrawer(R.layout.post_list_project, true)
        } else {
            if (intent.hasExtra("from_side_navigation"))
                super.setMenuDrawer(R.layout.post_list_layout);
            else
                setContentView(R.layout.post_list_layout)
        }

        mPrefs = PulsePreferencesUtility.get(this)
        SettingPreferencesUtility.get(this)
        // Falls back to "D" when nothing is stored; onKeyDown compares this value with "POST".
        landingPage = mPrefs!!.getString(
            "domain_landing_page", "D"
        )!!
        currentFilter = mPrefs!!.getInt("POST_SELECTED_POS", 0)
        Cache.selectedPostCategoryID = mPrefs!!.getString("selected_post_category_id","0")
        if(intent.extras != null) {
            // A postCatFilter extra, while the all-posts tab is the saved tab, empties the cached
            // all-posts list before any page is created.
            if(intent.extras!!.containsKey("postCatFilter")) {
                if(currentFilter == 0) {
                    FeedsCache.postAll.clear()
                }
            }
        }
        // Must be created before updateHeaderBar below, which clears and rebuilds this bar's
        // action buttons.
        headerBar = MAToolBar(
            instance.get() as AppCompatActivity, findViewById<Toolbar?>(
                R.id.toolbar
            )
        )
        updateHeaderBar()

        if(project == null) {
            tabLayout = findViewById<TabLayout?>(R.id.tabs)
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
            MAThemeUtil.setTabLayoutColor(instance.get()!!,tabLayout)
            tabLayout.setVisibility(View.VISIBLE)
            viewPager = findViewById<NonSwipeableViewPager?>(R.id.view_pager)
            viewPager.setVisibility(View.VISIBLE)
            findViewById<View>(R.id.container).setVisibility(View.GONE)
            viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
            viewPager.setAdapter(viewPagerAdapter)
            // The page limit equals the page count, so every page stays created once built. With
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
            viewPager.setOffscreenPageLimit(viewPagerAdapter.getCount())
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    arg0: Int,
                    arg1: Float,
                    arg2: Int
                ) {
                }

                override fun onPageSelected(pos: Int) {
                    // Selecting the stored page again returns early. The
                    // setCurrentItem(currentFilter) call below therefore does not rewrite the
                    // preference.
                    if (currentFilter == pos) return
                    currentFilter = pos
                    // The filter icon shows only on page 0, because the category result handler
                    // refreshes only an AllPostFragment.
                    if (headerBar.getActionBtnTextByTag(R.drawable.filter) != null) {
                        if (pos == 0) headerBar.getActionBtnTextByTag(R.drawable.filter).show()
                        else headerBar.getActionBtnTextByTag(R.drawable.filter).hide()
                    }
                    // Saving the index makes the next onCreate reopen on this tab.
                    val editor = mPrefs!!.edit()
                    editor.putInt("POST_SELECTED_POS", currentFilter)
                    editor.apply()
                    expandTabLayout()
                }
            })
            // Runs after the adapter is attached, so the tabs take their labels from getPageTitle;
            // then the saved page is selected.
            tabLayout.setupWithViewPager(viewPager)
            viewPager.setCurrentItem(currentFilter)
        } else {
            findViewById<NonSwipeableViewPager?>(R.id.view_pager).hide()
            findViewById<FrameLayout?>(R.id.container).show()
            // The "ProjectPostFragment" tag is how getCurrentFragment and cacheModified find this
            // fragment again.
            var projectPostFragment = ProjectPostFragment()
            var bundle = Bundle()
            bundle.putString("projectID", project!!.id)
            projectPostFragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, projectPostFragment,"ProjectPostFragment")
                .commit()
        }

        // The activity itself is the compose button's touch listener; onTouch opens the compose
        // dialog.
        findViewById<View>(R.id.compose_btn).also {
            Utility.setComposeBtnColor(instance.get(),it)
            it.setOnTouchListener(instance.get())
        }
        if (intent.extras != null) {
            openScreenFromPendingIntent(intent)
        }

        // Search is wired only when canDoModuleSearch allows it and only outside project mode.
        // ClickDispatcher2 with index 4 receives the search button's clicks.
        if (KUtility.canDoModuleSearch(findViewById<View?>(R.id.searchBtn),instance.get()!!)) {
            if (project == null) {
                headerBar.setSearchBar(instance.get())
                MAThemeUtil.setViewThemeDarkBackground(findViewById<CollapsingToolbarLayout>(R.id.searchBar))
                MAThemeUtil.setSearchBtnTheme(findViewById<LinearLayout?>(R.id.searchContainer))
                findViewById<View?>(R.id.searchBtn).show()
                findViewById<View?>(R.id.searchBtn).setOnClickListener(ClickDispatcher2(this, 4))
            }
        }
        updateUniversalComposeOptions()
    }

    fun updateHeaderBar() {
        // When the activity is hosted by ProjectDetailsView, its own toolbar is hidden and the
        // parent's bar is rebuilt instead.
        if(parent != null) {
            headerBar.hide()
            headerBar = (parent as ProjectDetailsView).headerBar
        }
        // Clearing the actions and iconList first lets this method be called again without adding
        // the same icons twice.
        headerBar.removeAllActionViews()
        iconList.clear()
        if (project == null) {
            headerBar.setActivityName(
                ConfigurationCache.PostLable,
                instance.get(), false,false,true
            )
            headerBar.setTextAwesomeButtonAction(
                R.drawable.filter,
                R.string.far_fa_filter, instance.get()
            )
            iconList.add("FILTER")
            // Gives the restored tab the same filter visibility that onPageSelected applies on
            // later tab changes.
            if (headerBar.getActionBtnTextByTag(R.drawable.filter) != null) {
                if (currentFilter == 0) headerBar.getActionBtnTextByTag(R.drawable.filter).show()
                else headerBar.getActionBtnTextByTag(R.drawable.filter).hide()
            }

            if (headerBar.getActionBtnTextByTag(R.drawable.filter) != null) {
                // Any category id other than "0" tints the filter icon with the header filter
                // colour. The activity result callback sets it back to the plain icon colour for
                // "0".
                if(Cache.selectedPostCategoryID != "0")
                    headerBar.getActionBtnTextByTag(R.drawable.filter)
                        .setTextColor(
                            ContextCompat.getColor(
                                instance.get()!!,
                                Utility.getHeaderBarFilterColor(
                                    instance.get()!!
                                )
                            )
                        )
            }
            // "Chat" is counted only when setWhatsNewIcon reports that it added the icon.
            if(headerBar.setWhatsNewIcon(
                instance.get(), Cache.allUnreadNotifyCount,
                MAConversationCache.convUnreadCount)) iconList.add("Chat")
            // Example: FILTER and Chat make two icons, so the more menu is tried. If it shows, no
            // notification icon is added. With only FILTER, addMoreMenu returns false, the
            // notification icon is added, and with Solr search the size check below forces the
            // more menu.
            if (!addMoreMenu(false)) {
                if (headerBar.showNotificationIcon(instance.get()))
                    iconList.add("NOTIFICATION")
            }
            if(iconList.size < 3 && ConfigurationCache.isSolrBaseSearch) {
                addMoreMenu(true)
            }
        } else {
            headerBar.setActivityName(
                ConfigurationCache.PostLable,
                instance.get(),true
            )
            // Project mode hides the tabs and the search bar and adds a cubes icon, whose clicks
            // go to ViewClickDispatcher3 with index 6.
            findViewById<TabLayout?>(R.id.tabs).hide()
            findViewById<CollapsingToolbarLayout?>(R.id.searchBar).hide()
            headerBar.setTextAwesomeButtonAction(
                R.drawable.main_menu_logo,
                R.string.far_fa_cubes,
                ViewClickDispatcher3(this, 6)
            )
        }
    }

    /**
     * Builds the more menu only when exactly two icons are present, or when checkOnly is true,
     * which forces it. It returns showMoreDialog's result in that case and false otherwise.
     */
    private fun addMoreMenu(checkOnly:Boolean):Boolean {
        if(iconList.size == 2 || checkOnly) {
            val actionsListNew = ArrayList<HeaderIconModel>()
            HeaderIconUtility.addUniversalMenuItems(
                iconList,actionsListNew,
                ConfigurationCache.PostLable,"post", instance.get()!!
            )
            return HeaderIconUtility.showMoreDialog(
                actionsListNew,headerBar, instance.get()!!
            )
        }
        return false
    }

    inner class ViewPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Seven pages need both the new144features flag and the 14.4 server check. Six pages need
         * the 13.2 check. Otherwise the pager keeps four pages: all, announcements, must read and
         * pinned.
         */
        override fun getCount(): Int {
            return if (resources.getBoolean(R.bool.new144features) && Utility.isServerVersion14_4(instance.get())) 7
            else if (Utility.isServerVersion13_2(instance.get())) 6
            else 4
        }

        /**
         * Index 0, and any index outside 1 to 6, gives AllPostFragment.
         */
        override fun getItem(i: Int): Fragment {
            return when (i) {
                1 -> AnnounceFragment.getInstance()
                2 -> MustReadFragment.getInstance()
                3 -> PinnedPostFragment.instance
                4 -> DraftPostFragment.instance
                5 -> SchedulePostFragment.getInstance()
                6 -> ArchivedPostFragment.instance
                else -> AllPostFragment.getInstance()
            }
        }

        /**
         * Titles follow getItem's index order. The all-posts title inserts the configured post
         * label, and the must-read and pinned formats get an empty argument.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when(position) {
                0 -> return String.format(getString(R.string.str_all_post),
                    ConfigurationCache.PostLable)
                1 -> return getString(R.string.str_announcement_post)
                2 -> return String.format(getString(R.string.str_must_read_post),"")
                3 -> return String.format(getString(R.string.str_pinned_post_only),"")
                4 -> return getString(R.string.str_dm_draft_list)
                5 -> return getString(R.string.str_scheduled)
                6 -> return getString(R.string.str_dm_archived_list)
                else -> return ""
            }
        }
    }

    override fun onClick(v : View?) {
        super.onClick(v)
        val id = v!!.id
        if (id == R.id.image_action_btn) {
            // Header image buttons carry their drawable id as the tag; that tag selects the
            // action.
            when (v.tag as Int) {
                R.drawable.more_action -> {
                    // The popup lists only the subscribe item, plus the mark-everything-as-read
                    // text.
                    moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(
                        intArrayOf(R.string.str_subscribe), instance.get(),
                        MoreOptionsItemClickListener(),
                        getString(R.string.str_mark_everything_as_read)
                    )
                    // Anchored at the top end. For example, a 56px header and 8px arrow padding
                    // give x = 8 and y = 28 + 8 = 36.
                    moreOptionsPopup!!.showAtLocation(
                        findViewById<View>(R.id.image_action_btn), Gravity.TOP or Gravity.END,
                        resources.getDimension(R.dimen.arrow_padding).toInt(),
                        (resources.getDimension(R.dimen.headerbar_height) / 2).toInt()
                                + resources.getDimension(R.dimen.arrow_padding).toInt()
                    )
                }
                R.drawable.filter -> {
                    // A single-selection category chooser; its result comes back through
                    // activityResultLauncher.
                    val intent = Intent(instance.get(), CategoryChooserView::class.java)
                    intent.putExtra("isMultipleSelection", false)
                    intent.putExtra("fromPost", true)
                    isActivityPerformed = true
                    activityResultLauncher.launch(intent)
                }
            }
        } else if (id == R.id.post_container && v.tag != null && v.tag is Post) {
            val post = v.tag as Post
            val intent = Intent(instance.get(), NewReaderPostDetailActivity::class.java)
            intent.putExtra("id", post.id)
            intent.putExtra("type", 3)
            intent.putExtra("post_type", "P")
            intent.putExtra("isFromLink", true)
            intent.putExtra("headertitle", post.name ?: "")
            intent.putExtra("showHeaderBar", true)
            isActivityPerformed = true
            startActivity(intent)
        }
    }

    /**
     * Returns true for every event, including those passed to super.onTouch, so this listener
     * consumes them all.
     */
    override fun onTouch(v : View,  event : MotionEvent) : Boolean {
        when (v.id) {
            R.id.compose_btn -> {
                when (event.action) {
                    // The press starts an animation from 1 to 0.5, and ACTION_CANCEL plays it back
                    // from 0.5 to 1.
                    MotionEvent.ACTION_DOWN -> {
                        v.startAnimation(UiUtility.getAnimation(1f, 0.5f));
                    }
                    MotionEvent.ACTION_MOVE -> {
                    }
                    MotionEvent.ACTION_UP -> {
                        // startViewAnimation returns a view id. The dialog opens only if that id
                        // is compose_btn and header search is not active; actions are refreshed
                        // first so the dialog matches current settings.
                        val btnId = ViewHelper.startViewAnimation(
                            1f, 0.5f, v
                        )
                        if ((btnId == R.id.compose_btn) && !KUtility.isSearchActive(headerBar)){
                            updateUniversalComposeOptions()
                            Utility.openComposeDialog(instance.get() as Activity?,composeActions).show()
                        }
                        // Since the event is consumed here, performClick keeps the view's click
                        // handling and accessibility behaviour.
                        v.performClick()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.startAnimation(UiUtility.getAnimation(0.5f, 1f))
                    }

                    else -> {
                    }
                }
            }
            else -> {
                super.onTouch(v,event)
            }
        }
        return true
    }

    override fun updateUniversalComposeOptions() {
        // Passes false as the last argument, while onMoreClick passes true for its own action
        // list.
        val filterArray: Array<String> = Utility.getAppsRelatedShareActions(instance.get(), "Posts", false)
        composeActions = ArrayList(listOf(*filterArray))
        val fabView = findViewById<TextAwesome>(R.id.compose_btn)
        val hasComposeActions = !composeActions.isNullOrEmpty()
        if (hasComposeActions) {
            fabView.show()
        } else {
            fabView.hide()
        }
    }

    /**
     * Showing search swaps the tabs, compose button and bottom navigation for SearchPostFragment
     * in the container. An existing fragment with that tag is reused rather than recreated.
     */
    override fun isSearchUIEnable(isVisible : Boolean) {
        if (isVisible) {
            findViewById<View>(R.id.searchBtn).hide()
            hideComposeBtn()
            findViewById<RelativeLayout>(R.id.bottomNavigation).hide()
            findViewById<TabLayout>(R.id.tabs).hide()
            findViewById<FrameLayout>(R.id.container).show()
            val fragmentManager = supportFragmentManager
            var searchPostFragment = fragmentManager.findFragmentByTag("SearchPostFragment")
            if(searchPostFragment == null)
                searchPostFragment  = SearchPostFragment()
            fragmentManager.beginTransaction()
                .replace(R.id.container,searchPostFragment,"SearchPostFragment").commit()
            // setListData is called here only when the reused fragment already has a view, that
            // is, when it was shown by an earlier search.
            if(searchPostFragment.view != null)
                (searchPostFragment as SearchPostFragment).setListData()
        }
        else {
            findViewById<View>(R.id.searchBtn).show()
            findViewById<RelativeLayout>(R.id.bottomNavigation).show()
            findViewById<TabLayout?>(R.id.tabs).show()
            // composeActions is set by updateUniversalComposeOptions at the end of onCreate. The
            // compose button comes back only if that left at least one action.
            if (!composeActions!!.isEmpty()) showComposeBtn()
            findViewById<FrameLayout?>(R.id.container).hide()
        }
    }

    /**
     * Called on every tab change and in onResume, so the tab bar inside the collapsing app bar is
     * never left scrolled away.
     */
    fun expandTabLayout() {
        (findViewById<AppBarLayout?>(R.id.appBar))
            .setExpanded(true, true)
    }

    override fun onMoreClick() {
        // Both the action array and the dialog are force-unwrapped, so a null from either helper
        // throws here.
        Utility.openComposeDialog(
            instance.get() as Activity?,
            ArrayList(Utility.getAppsRelatedShareActions(instance.get(),
                "Posts", true)!!.toList())
        )!!.show()
    }

    /**
     * Both alpha and visibility change, so showComposeBtn has to restore both.
     */
    override fun hideComposeBtn() {
        (findViewById<TextAwesome>(R.id.compose_btn)).alpha = 0f
        (findViewById<TextAwesome>(R.id.compose_btn)).hide()
    }

    override fun showComposeBtn() {
        (findViewById<TextAwesome>(R.id.compose_btn)).alpha = 1f
        (findViewById<TextAwesome>(R.id.compose_btn)).show()
    }

    /**
     * Handles ACTION_VIEW intents, such as those from Linkify's URL spans, which set
     * EXTRA_APPLICATION_ID to the app's package name. Those intents go first to the in-app link
     * handler; only unhandled intents reach the normal start. The subscription link in handleUI
     * also passes through here.
     */
    override fun startActivity(intent: Intent) {
        var isLinkifyHandled = false
        if (TextUtils.equals(intent.action, Intent.ACTION_VIEW)) {
            val ourApp = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID)
            if(this.intent != null) {
                // Carries this screen's "title" extra over to the outgoing link intent.
                if(this.intent.extras?.getString("title") != null) intent.putExtra(
                    "title", this.intent.extras!!.getString("title"))
            }

            if (TextUtils.equals(applicationContext.packageName, ourApp)) {
                val linkDataManager = LinkifyWithMangoApps(instance.get(), intent)
                isLinkifyHandled = linkDataManager.handleLinkifyText()
            }
        }
        if (!isLinkifyHandled) {
            super.startActivity(intent)
        }
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed, before it starts, as the Activity Result API requires.
     */
    private var activityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.data != null) {
            val extras = result.data!!.extras
            if (extras != null) {
                val selectedCategoryId = extras.getString("SELECTED_PROJECT_CATEGORY_ID")
                // Only a changed category refreshes and persists. A result with no data or extras
                // skips straight to the colour update below.
                if(selectedCategoryId != Cache.selectedPostCategoryID) {
                    Cache.selectedPostCategoryID = selectedCategoryId
                    val fragment : Fragment? = getCurrentFragment()
                    // Only a visible AllPostFragment is refreshed. Its view is force-unwrapped, so
                    // that fragment must have created its layout.
                    if (fragment != null && fragment is AllPostFragment) {
                        val postFragment : AllPostFragment? = fragment
                        postFragment!!.view!!.findViewById<SwipeRefreshLayout>(
                            R.id.swipeRefreshLayout).isRefreshing = true
                        postFragment.onRefresh()
                    }
                    val editor = mPrefs!!.edit()
                    editor.putString("selected_post_category_id", selectedCategoryId)
                    editor.apply()
                }
            }
        }
        // Runs on every result, including cancelled ones, so the icon colour always follows
        // Cache.selectedPostCategoryID.
        if (headerBar.getActionBtnTextByTag(R.drawable.filter) != null) {
            headerBar.getActionBtnTextByTag(R.drawable.filter).setTextColor(
                ContextCompat.getColor(instance.get()!!,
                    if(Cache.selectedPostCategoryID != "0") Utility.getHeaderBarFilterColor(
                        instance.get()!!) else R.color.header_bar_icon_txt_color))
        }
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        // In project mode every menu item, not only home, finishes the activity.
        if(project != null) {
            isActivityPerformed = true
            finish()
            return true
        }
        when (item.itemId) {
            android.R.id.home -> {
                mMenuDrawer?.toggleMenu()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class MoreOptionsItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(
            parent : AdapterView<*>,
            view : View,
            position : Int,  id : Long
        ) {
            // Only rows of more_option_list are handled, and only the subscribe row has an action.
            if (parent.id == R.id.more_option_list) {
                when (view.tag as Int) {
                    R.string.str_subscribe -> {
                        moreOptionsPopup!!.dismiss()
                        toggleBottomSheet()
                    }
                }
            }
        }
    }

    // The bottom sheet behaviour is never set up, so this always fails.
    fun toggleBottomSheet() {
        throw UninitializedPropertyAccessException("lateinit property sheetBehavior has not been initialized")
    }

    override fun handleUI(msg : Message?) {
        // For what 1, cacheModified puts the request type in arg1 and the status in arg2, 3 on
        // success and 4 on error; search replies are the exception noted below.
        when (msg!!.what) {
            1 -> {
                when(msg.arg1) {
                    // podcast subscription
                    496 -> {
                        toggleBottomSheet()
                        if (msg.arg2 == 4) {
                            val errString = msg.obj as String?
                            if (errString != null) MAToast.makeText(this, errString, Toast.LENGTH_SHORT)
                        }
                        if (msg.arg2 == 3) {
                            // On success the object is the response map, and the link is read from
                            // its "subscribe_url" entry.
                            val data: HashMap<*, *> = msg.obj as HashMap<*, *>
                            Log.d("PostListView",data["subscribe_url"].toString())
                            val subscribeUrl = data["subscribe_url"] as String?
                            if (subscribeUrl != null) {
                                if (subscribeType == SUBSCRIBE_PODCAST_RSS) {
                                    Utility.copytext(subscribeUrl,instance.get())
                                    MAToast.makeText(instance.get(),
                                        getString(R.string.copied_to_clipboard), 0)
                                } else {
                                    val intent = Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(subscribeUrl.replace("pcast://","https://"))
                                    )
                                    try {
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                        // A missing handler shows its message as a toast; any
                                        // other exception is only printed.
                                        if(e is ActivityNotFoundException)
                                            MAToast.makeText(this,e.localizedMessage, Toast.LENGTH_SHORT)
                                        else e.printStackTrace()
                                    }
                                }
                            } else {
                                MAToast.makeText(this, getString(R.string.reminder_str_error), 0)
                            }
                        }
                    }

                    385 -> {
                        // The pinned list is refreshed only on success, and only if a fragment
                        // tagged "PinnedPostFragment" is found.
                        if (msg.arg2 == 3) {
                            var fragment: Fragment? =
                                supportFragmentManager.findFragmentByTag("PinnedPostFragment")
                            if(fragment != null) {
                                (fragment as PinnedPostFragment).setListData(false)
                            }
                        }
                    }

                    343 -> {
                        if (msg.arg2 == 4) {
                            if(msg.obj != null) {
                                val data = msg.obj as HashMap<*,*>
                                val message = data["message"] as String?
                                val status = data["status"] as String?
                                if(status == null || !status.equals("POST_ALREADY_ACKNOWLEDGED", true)) {
                                    if (message != null && message.isNotEmpty()) MAToast.makeText(
                                        CompanyNewsScreen._instance.get(),
                                        message, 0
                                    )
                                }
                            }
                        }
                        // headerBar is checked because a message can be handled before onCreate
                        // has created it.
                        if (::headerBar.isInitialized) headerBar.hideProgressLoaderInUI()
                        // Runs for both success and error, so the visible page is redrawn from its
                        // current data either way.
                        var fragment: Fragment? = getCurrentFragment()
                        if (fragment != null && fragment is BasePostFragment) {
                            fragment.setListData(true)
                        } else if (fragment != null && fragment is BasePost1Fragment) {
                            fragment.setListData(true)
                        }
                    }

                    else -> {
                        // search results carry the status in arg1 and the request type in arg2
                        if (msg.arg2 == 296) {
                            if (msg.arg1 == 3) {
                                (supportFragmentManager.
                                findFragmentByTag("SearchPostFragment")!! as
                                        SearchPostFragment).setServerData(msg.obj.toString())
                            }
                        } else {
                            super.handleUI(msg)
                        }
                    }
                }
            }
            -129 -> mHandler.postDelayed(
                RunnableDispatcher(this,3),1000L
            )
            else -> super.handleUI(msg)
        }
    }

    /**
     * Only request types 340, 567 and 680 schedule anything; other stale types are ignored.
     */
    override fun UIStale(requestType : Int) {
        when(requestType) {
            340,
            567,
            680 -> {
                // Sends what -129 with the request type in arg1. handleUI then posts
                // RunnableDispatcher(this, 3) to run 1000 ms later.
                val msg = mHandler.obtainMessage(-129,
                    requestType, -129)
                mHandler.sendMessage(msg)
            }
        }
    }

    override fun cacheModified(transaction : MTransaction) : MResponse {
        val response = transaction.mResponse.response
        // The base class sees the transaction first; its isHandled flag decides whether the
        // branches below run at all.
        val baseResponse: MResponse = super.cacheModified(transaction)
        val requestType = transaction.requestType
        // The request types below are handled only when the base class left the response
        // unhandled. The base response is returned either way; a handled post page error (such as
        // no network) still lets the post list ask for a page again.
        if (baseResponse.isHandled && (requestType == 176 || requestType == 182))
            (supportFragmentManager.findFragmentByTag("ProjectPostFragment") as ProjectPostFragment?)?.isReqSend = false
        if (!baseResponse.isHandled) {
            if (baseResponse.isError) {
                ProgressDialogHandler.dismiss(this,"DIALOG")
                var errString: String? = baseResponse.errorString
                // errString is cleared only when the raw code equals "1003", ignoring case.
                // Example: code "1003" gives st = 0 and length 4 > 0, so errString is null and a
                // 496 error shows no toast. An empty or all-blank code gives length 0 and keeps
                // the message.
                baseResponse.code?.let { code->
                    var st = 0
                    var et = code.length - 1
                    var ad = true // leading whitespace is skipped first, then trailing
                    for (i in st..et) {
                        val ch : Char= if(ad) code[i] else code[et]
                        if (ch <= ' ') {
                            if(ad) st++ else et--
                        } else {
                            if(ad){
                                ad = false
                            } else break
                        }
                    }
                    val length = code.length - st
                    if(length > 0) if (baseResponse.code.equals("1003", ignoreCase = true)) errString = null
                }
                when (requestType) {
                    176,
                    182 -> {
                        (supportFragmentManager.findFragmentByTag("ProjectPostFragment"))
                            ?.let { (it as ProjectPostFragment).cacheModified(transaction) }
                    }

                    343 -> {
                        // The object is the response's "error" entry, which handleUI's 343 branch
                        // casts to a map to read its "message" and "status".
                        var message: Message = mHandler.obtainMessage(
                            1, requestType,
                            4, transaction.mResponse.response["error"]
                        )
                        mHandler.sendMessage(message)
                    }

                    496 -> {
                        var message = mHandler.obtainMessage(1, requestType,
                            4, errString)
                        mHandler.sendMessage(message)
                    }

                    else -> super.cacheModified(transaction)
                }
            } else {
                var message: Message
                when (requestType) {
                    176,
                    182 -> {
                        (supportFragmentManager.findFragmentByTag("ProjectPostFragment"))
                            ?.let { (it as ProjectPostFragment).cacheModified(transaction) }
                    }

                    296 -> {
                        // The argument order is swapped here: arg1 is 3 and arg2 is 296, which
                        // sends it to handleUI's fallback branch. extraInfo's text reaches
                        // SearchPostFragment.setServerData.
                        var searchString = transaction.extraInfo.toString()
                        message = mHandler.obtainMessage(1,
                            3, requestType, searchString)
                        mHandler.sendMessage(message)
                    }

                    343 -> {
                        // No object is attached; handleUI only hides the loader and refreshes the
                        // visible page.
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3))
                    }

                    385,
                    496 -> {
                        // The progress dialog is dismissed on success only for 496; 385 leaves it
                        // alone.
                        if (requestType == 496) ProgressDialogHandler.dismiss(this,"DIALOG")
                        message = mHandler.obtainMessage(1,requestType,
                            3, response)
                        mHandler.sendMessage(message)
                    }
                    else -> super.cacheModified(transaction)
                }
            }
        }
        return baseResponse
    }

    override fun searchItem(searchKey: String) {
        headerBar.setSearchQuery(searchKey)
        // searchItem first puts the key into the header search field, then runs the same server
        // search as a direct query.
        searchOnServer(searchKey)
    }

    override fun searchOnServer(query: String) {
        // Each query is added to the recent hints before the keyboard is hidden and the fragment
        // shows its searching hint.
        RecentCache.recentlySearchHints.add(query)
        Utility.hideKeyboard(instance.get() as Activity?)
        var searchPostFragment = supportFragmentManager.findFragmentByTag("SearchPostFragment")
        if(searchPostFragment != null) (searchPostFragment as SearchPostFragment).setServerSearchingHint()
        // Sent with request type 296, so the reply returns through cacheModified and handleUI to
        // SearchPostFragment.
        RequestUtility.searchProjectPostsOrWikis(
            instance.get(),null,
            instance.get(),296,1, Constants.SEARCH_COUNT_POST_WIKI,query)
    }

    fun getSearchQuery(): String {
        return headerBar.searchQuery()
    }

    override fun filterQuery(searchQuery: String) {
        val postFragment = (supportFragmentManager
            .findFragmentByTag("SearchPostFragment"))
        if (postFragment != null) {
            (postFragment as SearchPostFragment).doFilter(searchQuery)
        }
    }

    override fun getHintText(): String {
        // Apart from returning the hint, this also writes it into filter_edit_text.
        val hintText = getString(R.string.str_search_in) + " " + ConfigurationCache.PostLable
        (findViewById<TextView?>(R.id.filter_edit_text)).text = hintText
        return hintText
    }

    /**
     * In project mode Back finishes the activity but returns false. Outside it, Back always
     * returns true. Every other key returns false without calling super.
     */
    override fun onKeyDown(keyCode : Int, event : KeyEvent?) : Boolean {
        if (project != null && keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true
            finish()
        } else if (project == null && keyCode == KeyEvent.KEYCODE_BACK) {
            // 8 and 4 are the drawer's open and opening states
            if (mMenuDrawer.drawerState == 8 || mMenuDrawer.drawerState == 4) {
                mMenuDrawer.closeMenu()
            } else {
                // Unless posts are the landing page, the drawer selection and active screen go
                // back to the stored landing index, with Constants.DEFAULT_MODEL_POSITION as the
                // default, before finishing.
                if(!landingPage.equals("POST", ignoreCase = true)) {
                    val landingPageIndex = mPrefs!!.getInt(
                        "landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                    MenuDrawer.setSelectedIndex(landingPageIndex)
                    Utility.setActiveScreenPosition(instance.get(), landingPageIndex)
                    isActivityPerformed = true
                }
                finish()
            }
            return true
        }
        return false
    }

    fun getCurrentFragment() : Fragment? {
        // FragmentPagerAdapter's default tags take the form "android:switcher:<pager
        // id>:<position>", so page 2 is found under ":2". In project mode there is no pager, and
        // the project fragment's tag is used.
        return if(::viewPager.isInitialized)
            supportFragmentManager.findFragmentByTag(
                "android:switcher:" + viewPager.id + ":" + viewPager.currentItem) else
            supportFragmentManager.findFragmentByTag("ProjectPostFragment")
    }

    override fun onResume() {
        super.onResume()
        // Re-expands the app bar whenever the screen returns to the foreground.
        expandTabLayout()
    }

    companion object {
        const val CAT_FILTER_REQ = 150
        const val SUBSCRIBE_PODCAST_APPLE = "apple"
        const val SUBSCRIBE_PODCAST_GOOGLE = "google"
        const val SUBSCRIBE_PODCAST_RSS = "rss"
    }
}
