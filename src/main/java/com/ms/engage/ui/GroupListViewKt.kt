/*
 * Runs the group list screen on top of TeamBaseView. It supplies the category filter, the team
 * type "GRP", a pager of my and all groups, header bar icons, back-key handling and server search.
 * The filter category is shared through Cache.selectedGroupCategoryID, and the chosen pager tab is
 * kept in mPrefs under "group_filter". setupViewPager both writes that tab key and reads it back.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.Fragment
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
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.util.ArrayList

open class GroupListViewKt : TeamBaseView() {

    var moreOptionsPopup: PopupWindow? = null
    /**
     * Names of the header icons shown by the last updateHeaderBar; its size decides when the more
     * menu is built.
     */
    val iconList = ArrayList<String>()



    /**
     * A GroupFilterList launched with extras uses its "prjCatFilter" extra, defaulting to "0". All
     * other cases read the shared cache.
     */
    override val filterCatID: String get() {
        val bundle = intent.extras
        return if (this is GroupFilterList && bundle != null) {
            bundle.getString("prjCatFilter", "0")
        } else {
            Cache.selectedGroupCategoryID
        }
    }

    /**
     * Saves the category both in memory and in preferences, with a blocking commit;
     * setFilterCatIdFromFilter below only updates memory.
     */
    override fun setFilterCatId(selectedCategoryID: String?) {
        Cache.selectedGroupCategoryID = selectedCategoryID
        val editor = SettingPreferencesUtility[this].edit()
        editor.putString("selected_group_category_id", selectedCategoryID)
        editor.commit()
    }

    override fun setFilterCatIdFromFilter(selectedGroupCategoryID: String?) {
        Cache.selectedGroupCategoryID = selectedGroupCategoryID
    }

    /**
     * Also writes the hint into the filter_edit_text view as a side effect, so that view must be
     * in the layout.
     */
    override fun getHintText(): String {
        val label = getString(R.string.str_search_in) + " " + ConfigurationCache.GroupLabel
        val myTextView = findViewById<View>(R.id.filter_edit_text) as TextView
        myTextView.text = label
        return label
    }

    override val whichTeam: String? get() {
        return "GRP"
    }

    /**
     * HOME does not return early, so after the exit check it still reaches super.onKeyDown. BACK
     * always returns true.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_HOME ->
                if (!showExitDialog()) {
                    exitApp()
                }
            KeyEvent.KEYCODE_BACK -> {
                val menuDrawerState: Int = mMenuDrawer.drawerState
                // in drawer states 4 and 8 back closes the menu instead of leaving the screen
                if (menuDrawerState != 4 && menuDrawerState != 8) {
                    // When groups are not the landing page, the menu selection and the active
                    // screen go back to the stored landing index before finishing.
                    if (!landingPage.equals("GROUP", ignoreCase = true)) {
                        val landingPageIndex = mPrefs!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                        MenuDrawer.setSelectedIndex(landingPageIndex)
                        Utility.setActiveScreenPosition(instance.get(), landingPageIndex)
                        isActivityPerformed = true
                    }
                    finish()
                } else {
                    mMenuDrawer.closeMenu()
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * "My" is always page 0. "All" is added as page 1 only for non-guests, and guests get no tabs.
     * Both fragments share the same empty Bundle.
     */
    override fun setupViewPager() {
        adapterPager = ViewPagerAdapter(supportFragmentManager)
        val bundle = Bundle()
        var fragment: Fragment = MyGroupFragment()
        fragment.arguments = bundle
        adapterPager.addFragment(fragment, String.format(getString(R.string.str_my_per), ConfigurationCache.GroupPluralName))
        if (!Engage.isGuestUser) {
            fragment = AllGroupFragment()
            fragment.arguments = bundle
            adapterPager.addFragment(fragment, String.format(getString(R.string.str_all_post), ConfigurationCache.GroupPluralName))
            MAThemeUtil.setTabLayoutColor(instance.get()!!, findViewById(R.id.tabs))
        } else {
            findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        }
        findViewById<NonSwipeableViewPager>(R.id.viewpager).adapter = adapterPager
        findViewById<NonSwipeableViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Saving each selected page here is what restores the same tab on the next visit.
            override fun onPageSelected(position: Int) {
                val editor = mPrefs!!.edit()
                editor.putInt("group_filter", position)
                editor.apply()
                Utility.hideKeyboard(instance.get())
                expandTabLayout()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        val tmp = mPrefs!!.getInt("group_filter", -1)
        // The fallback is used only when nothing is saved. For example, with no saved tab and an
        // empty MATeamsCache.projects, filter is 1, so "All" opens.
        val filter = if (tmp != -1) tmp else if (MATeamsCache.projects.isEmpty()) 1 else 0
        // isAll and isMy override the saved tab. Otherwise getInt returns the saved value, or
        // filter when none is saved.
        findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = if (isAll) 1 else if (isMy) 0 else mPrefs!!.getInt("group_filter", filter)
    }

    /**
     * Rebuilds the header from scratch on every call. Non-guests get a filter icon, plus an add
     * icon when AppManager.canCreateGroup allows it. The chat and notification icons are each
     * tried only if addMoreMenu(false) did not show the more menu.
     */
    override fun updateHeaderBar() {
        headerBar!!.setActivityName(ConfigurationCache.GroupLabel, instance.get(), false, false, true)
        headerBar!!.removeAllActionViews()
        iconList.clear()
        if (!Engage.isGuestUser) {
            headerBar!!.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, instance.get())
            iconList.add("FILTER")
            if (AppManager.canCreateGroup) {
                headerBar!!.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, instance.get())
                iconList.add("ADD_CO_WORKER")
            }
        }
        if (!addMoreMenu(false)) {
            if (headerBar!!.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount,
                            MAConversationCache.convUnreadCount)) {
                iconList.add("Chat")
            }
        }
        if (!addMoreMenu(false)) {
            if (headerBar!!.showNotificationIcon(instance.get())) {
                iconList.add("NOTIFICATION")
            }
        }
        // With fewer than three icons, Solr-based search forces the more menu regardless of the
        // icon count.
        if (iconList.size < 3) {
            if (ConfigurationCache.isSolrBaseSearch) {
                addMoreMenu(true)
            }
        }
    }

    /**
     * Without flag, the menu is built only when exactly two icons are listed. Each call rebuilds
     * the model list and returns whether showMoreDialog displayed it.
     */
    private fun addMoreMenu(flag: Boolean): Boolean {
        var moreMenuShown = false
        if (iconList.size == 2 || flag) {
            val headerIconModels = ArrayList<HeaderIconModel>()
            HeaderIconUtility.addUniversalMenuItems(iconList, headerIconModels, getString(R.string.str_header_teams), "team", instance.get()!! as BaseActivity)
            moreMenuShown = HeaderIconUtility.showMoreDialog(headerIconModels, headerBar!!, instance.get()!! as BaseActivity)
        }
        return moreMenuShown
    }

    /**
     * The query is saved to the recent hints before the request is sent. The team type comes from
     * the current fragment's activity, which here is "GRP".
     */
    override fun searchOnServer(query: String) {
        RecentCache.recentlySearchHints.add(query)
        RequestUtility.sendSearchProjectRequest(Utility.getTeamType(getCurrentFragment().parentActivity.whichTeam), query, getCurrentFragment().parentActivity, instance.get(), false)
        val searchTeamFragment = supportFragmentManager.findFragmentByTag("SearchTeamFragment")
        // The hint is updated only if a SearchTeamFragment is currently attached under that tag.
        if (searchTeamFragment != null) {
            val fragment = searchTeamFragment as SearchTeamFragment
            fragment.setServerSearchingHint()
        }
    }
}
