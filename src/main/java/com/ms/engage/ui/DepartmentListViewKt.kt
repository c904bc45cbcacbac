/*
 * Drives the department list screen on top of TeamBaseView: it fills the header bar with filter,
 * add, chat and notification actions, and sets up a pager with a My page and, for non-guest users,
 * an All page. It also handles the back and home keys. The selected category and the last page are
 * kept in Cache or in preferences, so the screen reopens in the same state. iconList is rebuilt on
 * each updateHeaderBar call and decides when further actions go into a more menu.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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

class DepartmentListViewKt : TeamBaseView() {
    var moreOptionsPopup: PopupWindow? = null
    /**
     * Tags of the header actions added in the current updateHeaderBar pass; addMoreMenu checks its
     * size and passes it to HeaderIconUtility when building the menu.
     */
    val iconList = ArrayList<String>()

    override fun updateHeaderBar() {
        headerBar!!.setActivityName(
            ConfigurationCache.DepartmentLabel, instance.get() as AppCompatActivity?,
            false, false, true
        )
        // Clear the head bar action.
        headerBar!!.removeAllActionViews()
        // Emptied together with the header views, since tags left from an earlier pass would
        // inflate the count that addMoreMenu checks.
        iconList.clear()
        headerBar!!.setTextAwesomeButtonAction(
            R.drawable.feed_filter,
            R.string.far_fa_filter, instance.get() as View.OnClickListener?
        )
        iconList.add("FILTER")
        if (!Engage.isGuestUser && AppManager.canCreateDepartment) {
            if (Utility.isServerVersion13_2(instance.get() as Context?)) {
                headerBar!!.setTextAwesomeButtonAction(
                    R.drawable.action_add,
                    R.string.far_fa_plus_circle, instance.get() as View.OnClickListener?
                )
                iconList.add("ADD_CO_WORKER")
            }
        }
        // Once two tags are present, addMoreMenu builds the more menu, and if it reports true the
        // next icon is left out. Example: a guest has only FILTER (size 1), so this returns false
        // and the chat icon may be added, making size 2 for the next check.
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
        // With fewer than three tags and Solr-based search on, the menu is built regardless of
        // count through searchVisible.
        if (iconList.size < 3 && ConfigurationCache.isSolrBaseSearch) {
            addMoreMenu(true)
        }
    }

    /**
     * Returns false without touching the header unless exactly two tags are present or
     * searchVisible is true; otherwise it returns whatever showMoreDialog reports.
     */
    private fun addMoreMenu(searchVisible:Boolean) : Boolean {
        if (iconList.size == 2 || searchVisible) {
            val mPopUpMenuModel:ArrayList<HeaderIconModel> = ArrayList()
            HeaderIconUtility.addUniversalMenuItems(iconList,mPopUpMenuModel,
                getString(R.string.str_header_teams),"team", instance.get()!! as BaseActivity)
            return HeaderIconUtility.showMoreDialog(mPopUpMenuModel,
                headerBar!!, instance.get()!! as BaseActivity)
        }
        return false
    }

    override val filterCatID: String
        get() = Cache.selectedDepartmentCategoryID

    override fun getHintText(): String {
            // The same text is written into the filter field and returned to the caller.
            val editText = getString(R.string.str_search_in) + " " + ConfigurationCache.DepartmentLabel
            (findViewById<View>(R.id.filter_edit_text) as TextView).text = editText
            return editText
        }
    /**
     * Passed to Utility.getTeamType by searchOnServer, through the current fragment's parent
     * activity.
     */
    override val whichTeam: String?
        get() = "DEP"

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Drawer open (8) or opening (4)
                if ((mMenuDrawer.drawerState == 8) || (mMenuDrawer.drawerState == 4)) {
                    mMenuDrawer.closeMenu()
                } else {
                    // When the landing page is another screen, the drawer selection and active
                    // screen position are reset to the stored landing index and
                    // isActivityPerformed is set before finishing.
                    if (!landingPage.equals("DEPARTMENT", ignoreCase = true)) {
                        val index = mPrefs!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                        MenuDrawer.setSelectedIndex(index)
                        Utility.setActiveScreenPosition(instance.get() as Context?, index)
                        isActivityPerformed = true
                    }
                    finish()
                }
                return true
            }
            KeyEvent.KEYCODE_HOME -> {
                // Home exits directly only when no exit dialog was shown; either way the event
                // then falls through to super.
                if (!showExitDialog()) {
                    exitApp()
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun searchOnServer(query: String) {
        val searchHints = RecentCache.recentlySearchHints
        searchHints.add(query)
        RequestUtility.sendSearchProjectRequest(
            Utility.getTeamType(getCurrentFragment().parentActivity.whichTeam), query,
            getCurrentFragment().parentActivity, instance.get() as Context?, false
        )
        // Only an attached SearchTeamFragment is told that a server search is under way.
        val fragment = supportFragmentManager.findFragmentByTag("SearchTeamFragment")
        if (fragment != null) {
            (fragment as SearchTeamFragment).setServerSearchingHint()
        }
    }

    override fun setFilterCatIdFromFilter(categoryID: String?) {
    }

    override fun setFilterCatId(categoryID: String?) {
        // The Cache copy is what filterCatID reads; the preference copy persists it.
        Cache.selectedDepartmentCategoryID = categoryID
        val editor = SettingPreferencesUtility.get(instance.get() as Context).edit()
        editor.putString("selected_department_category_id", categoryID)
        editor.commit()
    }

    public override fun setupViewPager() {
        adapterPager = ViewPagerAdapter(supportFragmentManager)
        val args = Bundle()
        val myFragment: Fragment = MyDepartmentFragment()
        myFragment.arguments = args
        adapterPager.addFragment(
            myFragment,
            String.format(getString(R.string.str_my_per), ConfigurationCache.DepartmentPluralName)
        )
        // Guests get only the My page and no tabs; others get My at index 0 and All at index 1.
        if (!Engage.isGuestUser) {
            val allFragment: Fragment = AllDepartmentFragment()
            allFragment.arguments = args
            adapterPager.addFragment(
                allFragment,
                String.format(getString(R.string.str_all_post), ConfigurationCache.DepartmentPluralName)
            )
            MAThemeUtil.setTabLayoutColor(
                instance.get()!! as Context,
                findViewById<TabLayout>(R.id.tabs)
            )
        } else {
            findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        }
        findViewById<NonSwipeableViewPager>(R.id.viewpager).adapter = adapterPager
        findViewById<NonSwipeableViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                val editor = mPrefs!!.edit()
                // The chosen page is saved under dept_filter and becomes the start page next time.
                editor.putInt("dept_filter", position)
                editor.apply()
                Utility.hideKeyboard(instance.get() as Activity?)
                expandTabLayout()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Default start page when nothing is saved: 1 (All) if MATeamsCache.projects is empty,
        // else 0 (My).
        var pos = mPrefs!!.getInt("dept_filter", -1)
        if (pos == -1) {
            pos = if (MATeamsCache.projects.isEmpty()) {
                1
            } else {
                0
            }
        }
        findViewById<NonSwipeableViewPager>(R.id.viewpager)
            .currentItem =
            if (isAll) {
                1
            } else {
                if (isMy) {
                    0
                } else {
                    mPrefs!!.getInt("dept_filter", pos)
                }
            }
    }
}
