/*
 * Fills the hooks of TeamBaseView for the project list screen: a two-tab pager, header icons, the
 * project category filter, key handling and server search. setupViewPager builds the tabs and
 * reopens the tab saved in mPrefs, saving every later selection back. updateHeaderBar adds icons
 * while iconList records them, and addMoreMenu uses that count to decide when further items go
 * into a more menu. The category filter lives in Cache.selectedProjectCategoryID and is also
 * persisted by setFilterCatId.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderIconUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.menudrawer.MenuDrawer

open class ProjectListViewKt : TeamBaseView() {
    var moreOptionsPopup: PopupWindow? = null
    /**
     * Tags of icons placed in the current updateHeaderBar pass; cleared at the start of each pass
     * and counted by addMoreMenu.
     */
    val iconList: ArrayList<String> = ArrayList()

    override fun setupViewPager() {
        // Guest users get only the my-projects page, so the tab strip is hidden.
        adapterPager = ViewPagerAdapter(supportFragmentManager)
        val bundle = Bundle()
        val myTeamFragment = MyProjectFragment()
        myTeamFragment.arguments = bundle
        adapterPager!!.addFragment(myTeamFragment, String.format(getString(R.string.str_my_per), ConfigurationCache.ProjectPluralName))
        if (!Engage.isGuestUser) {
            val allTeamFragment = AllProjectFragment()
            allTeamFragment.arguments = bundle
            adapterPager!!.addFragment(allTeamFragment, String.format(getString(R.string.str_all_post), ConfigurationCache.ProjectPluralName))
        } else {
            findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        }
        findViewById<NonSwipeableViewPager>(R.id.viewpager).adapter = adapterPager
        findViewById<NonSwipeableViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Each page selection is stored under project_filter so the next setup reopens
                // that tab.
                val spe = mPrefs!!.edit()
                spe.putInt("project_filter", position)
                spe.apply()
                Utility.hideKeyboard(instance.get() as Activity?)
                expandTabLayout()
            }
        })
        // Tab 0 shows the user's own projects, tab 1 all projects
        var tabPos = mPrefs!!.getInt("project_filter", -1)
        // -1 means no tab was ever saved; then an empty MATeamsCache.projects opens the
        // all-projects tab (1), otherwise the own-projects tab (0).
        if (tabPos == -1) {
            tabPos = if (MATeamsCache.projects.isEmpty()) 1 else 0
        }
        // isAll and isMy override the saved tab, with isAll checked first.
        findViewById<NonSwipeableViewPager>(R.id.viewpager).setCurrentItem(if (isAll) 1 else if (isMy) 0 else tabPos)
    }

    /**
     * Read by searchOnServer through the current fragment's parent activity and turned into a team
     * type by Utility.getTeamType.
     */
    override val whichTeam: String get() {
        return "PRJ"
    }

    override fun setFilterCatIdFromFilter(categoryId: String?) {
        Cache.selectedProjectCategoryID = categoryId
    }

    override fun updateHeaderBar() {
        headerBar!!.setActivityName(ConfigurationCache.ProjectLabel, instance.get() as AppCompatActivity?, false, false, true)
        headerBar!!.removeAllActionViews()
        iconList.clear()
        // Guests get neither the filter nor the add icon.
        if (!Engage.isGuestUser) {
            headerBar!!.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, instance.get() as View.OnClickListener?)
            iconList.add("FILTER")
            if (AppManager.canCreateProject) {
                headerBar!!.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, instance.get() as View.OnClickListener?)
                iconList.add("ADD_CO_WORKER")
            }
        }
        // addMoreMenu(false) acts only when exactly two icons are placed; e.g. a non-guest allowed
        // to create projects already has FILTER and ADD_CO_WORKER, so the more menu is built, and
        // if it shows, the chat icon is not added.
        if (!addMoreMenu(false)) {
            if (headerBar!!.setWhatsNewIcon(instance.get() as View.OnClickListener?, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)) {
                iconList.add("Chat")
            }
        }
        if (!addMoreMenu(false)) {
            if (headerBar!!.showNotificationIcon(instance.get() as BaseActivity?)) {
                iconList.add("NOTIFICATION")
            }
        }
        // With fewer than three icons and Solr search enabled, the more menu is added regardless
        // of count.
        if (iconList.size < 3) {
            if (ConfigurationCache.isSolrBaseSearch) addMoreMenu(true)
        }
    }

    private fun addMoreMenu(search: Boolean): Boolean {
        // Proceeds only when exactly two icons are placed or the search flag forces it; returns
        // whether the more dialog was shown.
        if (!(iconList.size == 2 || search)) {
            return false
        }
        val menuList: ArrayList<HeaderIconModel> = ArrayList()
        HeaderIconUtility.addUniversalMenuItems(iconList, menuList, getString(R.string.str_header_teams), "team", instance.get() as BaseActivity)
        return HeaderIconUtility.showMoreDialog(menuList, headerBar!!, instance.get() as BaseActivity)
    }

    /**
     * Besides returning the hint, writes it into filter_edit_text.
     */
    override fun getHintText(): String {
            val hint = getString(R.string.str_search_in) + " " + ConfigurationCache.ProjectLabel
            val filterEdit = findViewById<TextView>(R.id.filter_edit_text)
            filterEdit.text = hint
            return hint
        }
    /**
     * A ProjectFilterList instance started with extras reads prjCatFilter, defaulting to "0";
     * every other case uses the cached selection.
     */
    override val filterCatID: String
        get() = if (this is ProjectFilterList && intent.extras != null) intent.extras!!.getString("prjCatFilter", "0") else Cache.selectedProjectCategoryID

    override fun setFilterCatId(catID: String?) {
        Cache.selectedProjectCategoryID = catID
        //Add to shared preferenes
        val settingChange = SettingPreferencesUtility.get(this).edit()
        // commit writes synchronously, unlike the apply used for the saved tab index.
        settingChange.putString("selected_project_category_id", catID)
        settingChange.commit()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d("", "onNewIntent $intent")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_HOME -> {
                // Home exits directly only when showExitDialog returns false, then falls through
                // to super.onKeyDown.
                if (!showExitDialog()) {
                    exitApp()
                }
            }
            KeyEvent.KEYCODE_BACK -> {
                val drawerState = mMenuDrawer!!.drawerState
                // 4 and 8: drawer opening or open
                if (drawerState == 4 || drawerState == 8) mMenuDrawer!!.closeMenu() else {
                    // When projects are not the landing page, the drawer selection and active
                    // screen are reset to the saved landing page index before finishing; the Back
                    // key is then consumed by returning true.
                    if (!landingPage.equals("PROJECT", ignoreCase = true)) {
                        val index = mPrefs!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                        MenuDrawer.setSelectedIndex(index)
                        Utility.setActiveScreenPosition(instance.get() as Context?, index)
                        isActivityPerformed = true
                    }
                    finish()
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun searchOnServer(query: String) {
        // The query is recorded among recent hints before the request, and an open
        // SearchTeamFragment is switched to its server-searching hint.
        RecentCache.recentlySearchHints.add(query)
        RequestUtility.sendSearchProjectRequest(Utility.getTeamType(getCurrentFragment().parentActivity.whichTeam), query, getCurrentFragment().parentActivity, instance.get() as Context?, false)
        val curFrag = supportFragmentManager.findFragmentByTag("SearchTeamFragment")
        if (curFrag != null) {
            (curFrag as SearchTeamFragment).setServerSearchingHint()
        }
    }
}
