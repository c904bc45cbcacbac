/*
 * Hosts the learning screens. Outside a project it builds a tab pager of learning fragments, and
 * configuration flags and server version checks decide which tabs appear. Inside a project it
 * shows a single team learning fragment in fragment_container. Drill-down views cover the tabs and
 * pager by adding fragments to the same container: a section's full course list, a category's
 * catalog, and search. The inSectionView and inCategoryView flags track these views, and the exit
 * methods, back and home undo them. Server results reach cacheModified, handleCacheResponse turns
 * them into handler messages, and handleUI routes each message by request type to the fragment
 * that getCurrentFragment reports.
 */
package com.ms.engage.ui.learns

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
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
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.model.LearnModel
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ProjectBaseActivity
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.ui.docs.ActionClickListener
import com.ms.engage.ui.learns.adapters.OnCourseCategoryListener
import com.ms.engage.ui.learns.adapters.OnViewAllCourse
import com.ms.engage.ui.learns.fragments.AllCourseFragment
import com.ms.engage.ui.learns.fragments.BaseCourseCatalogFragment
import com.ms.engage.ui.learns.fragments.BaseSectionLearningFragment
import com.ms.engage.ui.learns.fragments.CourseCatalogFragment
import com.ms.engage.ui.learns.fragments.CourseCategoryFragment
import com.ms.engage.ui.learns.fragments.MyCertificatesFragment
import com.ms.engage.ui.learns.fragments.MyLearningFragment
import com.ms.engage.ui.learns.fragments.MyStaffLearningFragment
import com.ms.engage.ui.learns.fragments.MyTranscriptsFragment
import com.ms.engage.ui.learns.fragments.TeamLearningFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderIconUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import com.ms.engage.tour.ShowcaseConfig
import com.ms.engage.tour.MaterialShowcaseSequence
import android.view.Gravity

class LMSActivity : ProjectBaseActivity(), OnComposeActionTouch, OnViewAllCourse,
    OnCourseCategoryListener, SearchBarListener {
    
    /**
     * Pulse preferences read in onCreate. They hold the saved tab index under "LMS_SELECTED_POS"
     * and the landing page index that onKeyDown reads when leaving.
     */
    var mPrefs: SharedPreferences? = null
    /**
     * Section whose full course list is open. It is set by onViewAllClick and cleared by
     * exitSectionView, and its name becomes the toolbar title while inSectionView is true.
     */
    private var selectedSection: LearnSectionModel? = null
    /**
     * Category whose catalog is open. It is set by onItemViewClick and cleared by
     * exitCategoryView, and its name is the toolbar title while inCategoryView is true.
     */
    private var selectedCategory: CourseCategoryModel? = null
    /**
     * Index of the selected tab. onCreate restores it from preferences and may shift it for link
     * launches, and onPageSelected overwrites and saves it on every page change.
     */
    var currentHeader = 0
    /**
     * Stays null in project mode, because no pager is built there. Any pager-based lookup then
     * yields null.
     */
    private var viewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Catalog fragment added by onItemViewClick and removed by exitCategoryView. It is lateinit,
     * so exitCategoryView depends on onItemViewClick having assigned it first.
     */
    lateinit var fragment: Fragment
    /**
     * Share action names for "Learns". An empty list hides the compose button in onCreate and
     * keeps it hidden when search closes.
     */
    private var shareActions: ArrayList<String>? = null
    /**
     * Own toolbar wrapper. updateHeaderBar may edit a parent's toolbar instead, but search, the
     * what's new icon and the more dialog always use this one.
     */
    lateinit var headerBar: MAToolBar
    var isProject = false
    /**
     * Weak self reference, cast throughout to context and listener types. It is assigned first in
     * onCreate, before anything reads it.
     */
    lateinit var instance: WeakReference<LMSActivity>
    /**
     * True while AllCourseFragment covers the pager. Back and home leave this view before the
     * category view.
     */
    private var inSectionView = false
    /**
     * True while a category's CourseCatalogFragment covers the pager. While it is set,
     * getCurrentFragment looks up that fragment's tag.
     */
    private var inCategoryView = false

    /**
     * Set by UIStale for request type 606, so getCurrentFragment returns AllCourseFragment instead
     * of the pager item. handleUI clears it after 593/602 for a catalog fragment, and after 606
     * when no AllCourseFragment view exists.
     */
    private var showAllCourses = false
    /**
     * True when the restored tab index is 0.
     */
    var firstTimeLandingPage = false
    /**
     * Toolbar filter button, recreated by every updateHeaderBar. It is shown only while the
     * certificates tab is current.
     */
    var filterIcon: TextView? = null

    /**
     * Toolbar add button, recreated by every updateHeaderBar. It is shown only while the
     * transcripts tab is current.
     */
    var addIcon: TextView? = null

    var moreOptionsPopup: PopupWindow? = null
    lateinit var settingPref: SharedPreferences
    private var learnsLabel: String = ConfigurationCache.LearnsLabel
    /**
     * Choice pending in the certificate filter dialog. It is copied to
     * Cache.selectedCertificateFilter only when OK is pressed and the value differs.
     */
    private var certificateFilter = "all"
    /**
     * Tabs in pager order. Each fragment added here is paired with one entry in titleList, so both
     * lists stay index-aligned for the adapter.
     */
    private val fragmentList = ArrayList<Fragment>()
    private val titleList = ArrayList<String>()

    /**
     * Handles toolbar action buttons by the drawable id they are keyed with, the same ids
     * updateHeaderBar passes when creating them. Any other view goes to the base class.
     */
    override fun onClick(v: View?) {

        when (v!!.id) {

            R.id.image_action_btn -> {

                when (v.tag as Int) {

                    R.drawable.main_menu_logo -> {

                        // When this activity is embedded in a ProjectDetailsView, that parent owns
                        // the drawer, so the toggle is sent to it.
                        val activityParent = parent

                        if (activityParent != null && activityParent is ProjectDetailsView) {

                            activityParent.toggleDrawerLayoutNew()

                        } else
                            toggleDrawerLayoutNew()

                    }


                    R.drawable.feed_filter -> {

                        val certificateList = resources.getStringArray(R.array.certificate_type)

                        val alert = AlertDialog.Builder(instance.get() as Context, R.style.AppCompatAlertDialogStyle)

                        // Picks the preselected row by prefix of the cached filter. For example,
                        // "expired" selects row 2, and an unrecognised value keeps row 0.
                        var lstindex = 0
                        // Resets the pending choice to the cached one. A cancelled dialog
                        // therefore leaves nothing pending, and OK without a change sends no
                        // request.
                        certificateFilter = Cache.selectedCertificateFilter

                        when {
                            Cache.selectedCertificateFilter.startsWith("all") -> {
                                lstindex = 0
                            }
                            Cache.selectedCertificateFilter.startsWith("expiring_soon") -> {
                                lstindex = 1
                            }
                            Cache.selectedCertificateFilter.startsWith("expired") -> {
                                lstindex = 2
                            }
                        }

                        alert.setIcon(0)
                        alert.setTitle(getString(R.string.str_filter))
                        // Tapping a row only records the choice through selectCertificateFilter.
                        // Nothing is applied until OK.
                        alert.setSingleChoiceItems(certificateList, lstindex,
                                DialogInterface.OnClickListener { di, i -> selectCertificateFilter(this, di, i) })

                        alert.setPositiveButton(getString(R.string.ok),
                                DialogInterface.OnClickListener { dialog, which ->
                                    dialog.dismiss()
                                    // Only a changed filter reloads. isReqSend is reset before
                                    // sendRequest, and only when the current tab is
                                    // MyCertificatesFragment.
                                    if (certificateFilter != Cache.selectedCertificateFilter) {
                                        Cache.selectedCertificateFilter = certificateFilter

                                        val frag: Fragment? = getCurrentFragment()
                                        if (frag is MyCertificatesFragment) {
                                            frag.isReqSend = false
                                            frag.sendRequest()
                                        }
                                    }
                                })

                        alert.setNegativeButton(getString(R.string.cancel_txt),
                                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

                        val alertDialog = alert.create().apply {
                            setCanceledOnTouchOutside(true)
                        }
                        UiUtility.showThemeAlertDialog(alertDialog, instance.get(), getString(R.string.str_filter))
                    }

                    R.drawable.add_icon -> {
                        // Starts AddTranscriptActivity for a result with request code 1010.
                        // isActivityPerformed is set first, as onKeyDown and onOptionsItemSelected
                        // also do before leaving.
                        val intent = Intent(instance.get() as Context, AddTranscriptActivity::class.java)
                        isActivityPerformed = true
                        startActivityForResult(intent, 1010)
                    }
                }
            }
            else -> {
                super.onClick(v)
            }
        }

    }

    /**
     * Sets up the layout, preferences, header and either the project fragment or the tab pager,
     * then wires the compose button. Layout inflation must come before any findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        instance = WeakReference(this)
        // A non-empty projectId extra selects the project drawer layout; anything else inflates
        // the standard LMS layout.
        if (intent != null && intent.extras != null && intent.extras!!.getString("projectId") != null && intent.extras!!.getString("projectId")!!.isNotEmpty())
            setProjectMenuDrawer(R.layout.learns_navigation_layout, true)
        else
            setMenuDrawer(R.layout.lms_layout)

        mPrefs = PulsePreferencesUtility.get(this)
        SettingPreferencesUtility.get(this)

        // Saved tab index, defaulting to 0, which is the first tab.
        currentHeader = mPrefs!!.getInt("LMS_SELECTED_POS", 0)
        val landingPage = mPrefs!!.getString("domain_landing_page", "D")!!
        this.landingPage = landingPage
        // The compose button is visible only when there are share actions.
        shareActions = ArrayList(listOf(*Utility.getAppsRelatedShareActions(instance.get(), "Learns", false)))
        if (shareActions!!.isNotEmpty()) {
            findViewById<View>(R.id.compose_btn).show()
        } else
            findViewById<View>(R.id.compose_btn).hide()

        openScreenFromPendingIntent(intent)
        readIntent()

        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolbar))
        headerBar.hideSearchIcon()
        learnsLabel = ConfigurationCache.LearnsLabel
        settingPref = SettingPreferencesUtility.get(this)
        // The mere presence of the projectId key sets project mode and copies the id, with an
        // empty default if the value is missing.
        if (intent.extras!!.containsKey("projectId")) {
            projectId = intent.extras!!.getString("projectId", "")
            isProject = true
        }

        updateHeaderBar()

        // The search bar is themed and wired only when there is no project id. Tapping the filter
        // field goes through ActionClickListener with 3.
        if (projectId.isEmpty()) {
            MAThemeUtil.setViewThemeDarkBackground(findViewById<CollapsingToolbarLayout>(R.id.searchBar))
            MAThemeUtil.setSearchBtnTheme(findViewById<LinearLayout>(R.id.searchContainer))
            headerBar.setSearchBar(instance.get())
            findViewById<TextView>(R.id.filter_edit_text).setOnClickListener(ActionClickListener(this, 3))
        }
        // Project mode hides the search bar and shows one team learning fragment instead of tabs.
        if (isProject) {
            findViewById<CollapsingToolbarLayout>(R.id.searchBar).hide()
            showTeamLearningFragment()
        } else {
            findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
            MAThemeUtil.setTabLayoutColor(instance.get()!!, findViewById<TabLayout>(R.id.tabs))
            findViewById<NonSwipeableViewPager>(R.id.viewpager).visibility = View.VISIBLE
            // Keeps up to three pages on each side of the current one alive, so their views
            // survive tab switches.
            findViewById<NonSwipeableViewPager>(R.id.viewpager).offscreenPageLimit = 3

            // The certificates fragment is built with fromProfileView false. It becomes a tab only
            // when the server version check below passes.
            val myCertificateFragment = MyCertificatesFragment()
            val bundle = Bundle()
            bundle.putBoolean("fromProfileView", false)
            myCertificateFragment.arguments = bundle

            // Tab order is: my learning, optional my staff, catalog or category, optional
            // certificates, optional transcripts.
            fragmentList.add(MyLearningFragment())
            titleList.add(getString(R.string.str_mylearning))
            if (ConfigurationCache.canShowMyStaffLearning) {
                if (Utility.isServerVersion15_5(instance.get())) {
                    fragmentList.add(MyStaffLearningFragment())
                    titleList.add(getString(R.string.str_my_staff_learning))

                    // For link launches the saved index is shifted to account for the my staff tab
                    // at position 1. For example, -1 becomes 1, 0 stays 0, and 2 becomes 3.
                    if (intent.extras!!.containsKey("FROM_LINK")) {
                        when (currentHeader) {
                            -1 -> currentHeader = 1
                            0 -> {
                            }
                            else -> {
                                currentHeader++
                            }
                        }
                    }
                }
            }

            // The category view flag chooses which fragment fills the catalog tab. Its title is
            // the catalog string formatted with the singular course label either way.
            if (ConfigurationCache.canShowLMSCategoryView) {
                fragmentList.add(CourseCategoryFragment())
            } else {
                fragmentList.add(CourseCatalogFragment())
            }
            titleList.add(String.format(getString(R.string.str_coursecatalog), ConfigurationCache.lmsCourseLabelSingular))
            if (Utility.isServerVersion14_4(instance.get())) {
                fragmentList.add(myCertificateFragment)
                titleList.add(getString(R.string.str_my_certificate))
            }

            if (ConfigurationCache.isLMSMyTranscriptsShown) {
                fragmentList.add(MyTranscriptsFragment())
                titleList.add(getString(R.string.str_my_transcript))
            }

            // With more than two tabs, the tab row becomes scrollable.
            if (fragmentList.size > 2)
                findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_SCROLLABLE
            viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragmentList, titleList)
            findViewById<NonSwipeableViewPager>(R.id.viewpager).adapter = viewPagerAdapter
            findViewById<NonSwipeableViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(pos: Int) {
                    // Shows fragment_container for catalog-type pages and hides it for the others.
                    val frag = getCurrentFragment()
                    if (frag is BaseCourseCatalogFragment) {
                        findViewById<FrameLayout>(R.id.fragment_container).show()
                    } else {
                        findViewById<FrameLayout>(R.id.fragment_container).hide()
                    }
                    // Shows the filter button only on the certificates tab and the add button only
                    // on the transcripts tab, mirroring the checks in updateHeaderBar.
                    if (getCurrentFragment() is MyCertificatesFragment) {
                        if (null != filterIcon) {
                            filterIcon!!.show()
                        }

                        if (null != addIcon) {
                            addIcon!!.hide()
                        }
                    } else if (getCurrentFragment() is MyTranscriptsFragment) {
                        if (null != addIcon) {
                            addIcon!!.show()
                        }

                        if (null != filterIcon) {
                            filterIcon!!.hide()
                        }
                    } else {
                        if (null != addIcon) {
                            addIcon!!.hide()
                        }

                        if (null != filterIcon) {
                            filterIcon!!.hide()
                        }
                    }
                    // When the category view is off, a CourseCatalogFragment page hides the
                    // container again, overriding the show above.
                    if (frag is CourseCatalogFragment && !ConfigurationCache.canShowLMSCategoryView)
                        findViewById<FrameLayout>(R.id.fragment_container).hide()
                    // The new index is persisted, so the next onCreate reopens this tab.
                    currentHeader = pos
                    val editor = mPrefs!!.edit()
                    editor.putInt("LMS_SELECTED_POS", currentHeader)
                    editor.apply()
                    Utility.hideKeyboard(instance.get())
                    findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
                }
            })

            findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<NonSwipeableViewPager>(R.id.viewpager))


            // Restores the saved tab. An index above the tab count falls back to 0 without moving
            // the pager.
            if (currentHeader<=fragmentList.size)
                findViewById<NonSwipeableViewPager>(R.id.viewpager).setCurrentItem(currentHeader)
            else
                currentHeader = 0
            firstTimeLandingPage = currentHeader == 0
        }
        findViewById<View>(R.id.compose_btn).apply {
            Utility.setComposeBtnColor(instance.get(), this)
            // Touches on the compose button are handled by onTouch in this activity.
            setOnTouchListener(instance.get() as View.OnTouchListener?)
        }
    }

    /**
     * Rebuilds the toolbar from scratch on every call. It clears all action views and iconList,
     * sets the title for the current view, then re-adds the actions that apply. onCreate, both
     * exit methods and both drill-down handlers call it after changing their flags.
     */
    fun updateHeaderBar() {

        var toolbarHeader = headerBar
        val activityParent = parent

        // Embedded in a ProjectDetailsView, the parent's toolbar is the one edited.
        if (activityParent != null && activityParent is ProjectDetailsView) {

            toolbarHeader = activityParent.headerBar
        }

        toolbarHeader.removeAllActionViews()
        iconList.clear()
        // Title priority is the section name, then the category name, then the learns label.
        when {
            inSectionView && selectedSection != null -> toolbarHeader.setActivityName(selectedSection!!.name, instance.get() as AppCompatActivity, inSectionView)
            inCategoryView -> toolbarHeader.setActivityName(selectedCategory?.name, instance.get() as AppCompatActivity, inCategoryView)
            else -> {
                toolbarHeader.setActivityName(learnsLabel, instance.get() as AppCompatActivity, parent == null && isProject)
            }
        }

        // Outside projects and outside section view, the filter and add buttons are created
        // hidden. Then one of them is shown for the certificates or transcripts tab.
        if (!isProject) {
            if (!inSectionView) {
                toolbarHeader.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, instance.get() as View.OnClickListener)
                filterIcon = toolbarHeader.getActionBtnTextByTag(R.drawable.feed_filter)
                filterIcon!!.setTextColor(ContextCompat.getColor(instance.get() as Context, Utility.getHeaderBarFilterColor(instance.get() as Context)))
                // iconList names the actions present. It is passed to
                // HeaderIconUtility.addUniversalMenuItems below.
                iconList.add("FILTER")
                filterIcon?.hide()

                toolbarHeader.setTextAwesomeButtonAction(R.drawable.add_icon, R.string.far_fa_plus_circle, instance.get() as View.OnClickListener)
                addIcon = toolbarHeader.getActionBtnTextByTag(R.drawable.add_icon)

                iconList.add("ADD_CO_WORKER")
                addIcon?.hide()

                if (getCurrentFragment() is MyCertificatesFragment) {
                    if (null != filterIcon) {
                        filterIcon!!.show()
                    }

                    if (null != addIcon) {
                        addIcon!!.hide()
                    }
                } else if (getCurrentFragment() is MyTranscriptsFragment) {
                    if (null != addIcon) {
                        addIcon!!.show()
                    }

                    if (null != filterIcon) {
                        filterIcon!!.hide()
                    }
                }

                // "Chat" is recorded only when setWhatsNewIcon reports that it placed the icon,
                // using the unread notification and conversation counts.
                if (headerBar.setWhatsNewIcon(instance.get() as View.OnClickListener, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount))
                    iconList.add("Chat")

                // With Solr-based search, the universal menu items are gathered and offered
                // through the more dialog on headerBar.
                if (ConfigurationCache.isSolrBaseSearch) {
                    val headerIconList = ArrayList<HeaderIconModel>()
                    HeaderIconUtility.addUniversalMenuItems(iconList, headerIconList, "", "", instance.get() as BaseActivity)
                    HeaderIconUtility.showMoreDialog(headerIconList, headerBar, instance.get() as BaseActivity)
                }
            } else {
                toolbarHeader.hideWhatsNewIcon()
            }
            // The category view also drops the what's new icon.
            if (inCategoryView)
                toolbarHeader.hideWhatsNewIcon()
        } else {
            toolbarHeader.hideWhatsNewIcon()
        }

        // When embedded, this activity's own action bar is hidden, because the parent's toolbar is
        // in use.
        if (parent != null) {
            supportActionBar?.hide()
        }
        // Project mode outside section view resets the title and adds the cubes button. onClick
        // routes that button, tagged main_menu_logo, to the drawer toggle.
        if (projectId.isNotEmpty() && !inSectionView && isProject) {
            toolbarHeader.setActivityName(learnsLabel, instance.get() as AppCompatActivity, true)
            toolbarHeader.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, instance.get() as View.OnClickListener)
        }
    }

    /**
     * Replaces the container's content with a TeamLearningFragment for projectId, under the tag
     * getCurrentFragment uses in project mode. commitAllowingStateLoss lets the commit run even
     * after state is saved, and any exception is only printed.
     */
    private fun showTeamLearningFragment() {

        val teamLearningFragment = TeamLearningFragment()
        val bundle = Bundle()
        bundle.putString("projectId", projectId)
        teamLearningFragment.arguments = bundle
        findViewById<TabLayout>(R.id.tabs).hide()
        findViewById<NonSwipeableViewPager>(R.id.viewpager).hide()
        findViewById<FrameLayout>(R.id.fragment_container).show()
        try {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, teamLearningFragment, "teamLearningFragment").commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Undoes onViewAllClick. It restores the project fragment or the tabs and pager, removes
     * AllCourseFragment, and shows compose and bottom navigation. The flag and section are cleared
     * before updateHeaderBar so the title reverts.
     */
    private fun exitSectionView() {
        if (isProject) {
            showTeamLearningFragment()
        } else {
            findViewById<TabLayout>(R.id.tabs).show()
            findViewById<NonSwipeableViewPager>(R.id.viewpager).show()
            findViewById<RelativeLayout>(R.id.bottomNavigation).show()
            findViewById<FrameLayout>(R.id.fragment_container).hide()
        }
        supportFragmentManager.findFragmentByTag("AllCourseFragment")?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
        showComposeBtn()
        findViewById<RelativeLayout>(R.id.bottomNavigation).show()
        inSectionView = false
        selectedSection = null
        updateHeaderBar()
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
    }

    /**
     * Undoes onItemViewClick by restoring the tabs, pager and bottom navigation and removing the
     * catalog fragment it stored in the fragment field. It clears the category before rebuilding
     * the header.
     */
    private fun exitCategoryView() {
        findViewById<TabLayout>(R.id.tabs).show()
        findViewById<NonSwipeableViewPager>(R.id.viewpager).show()
        findViewById<RelativeLayout>(R.id.bottomNavigation).show()
        findViewById<FrameLayout>(R.id.fragment_container).hide()
        supportFragmentManager.beginTransaction().remove(fragment).commit()
        inCategoryView = false
        selectedCategory = null
        updateHeaderBar()
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
    }

    /**
     * For 606 it sets showAllCourses and posts a success message. handleUI then asks the
     * all-courses or section fragment to send its request again.
     */
    override fun UIStale(requestType: Int) {
        when (requestType) {
            606 -> {
                showAllCourses = true
                mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3))
            }
            else -> super.UIStale(requestType)
        }
    }

    /**
     * Lets the base class process the transaction first, then handles it locally. The base
     * response is returned unchanged.
     */
    override fun cacheModified(mTransaction: MTransaction): MResponse {
        Log.d(TAG, "cacheModified() : BEGIN")
        val response = super.cacheModified(mTransaction)
        handleCacheResponse(mTransaction, response)
        Log.d(TAG, "cacheModified() : END")
        return response
    }

    // Messages carry the request type in arg1 and 3 (success) or 4 (failure) in arg2.
    private fun handleCacheResponse(mTransaction: MTransaction, response: MResponse) {
        // Skips anything the base class already handled.
        if (response.isHandled) return

        // On error, the listed types post a failure message with errorString as obj, which
        // handleUI shows as a toast for most types. Other types go back to the base class.
        if (response.isError) {
            when (mTransaction.requestType) {
                599, 602, 606, 651, 662, 684, in 593..596 ->
                    mHandler.sendMessage(mHandler.obtainMessage(1, mTransaction.requestType, 4, response.errorString))
                else -> super.cacheModified(mTransaction)
            }

            return
        }

        when (mTransaction.requestType) {
            606 -> {
                // A missing response or a missing "success" key posts nothing. Otherwise the flag
                // picks success or failure, and "message" travels as obj.
                val result = mTransaction.mResponse.response ?: return
                val success = result["success"]
                        ?: return

                val message = mTransaction.mResponse.response["message"]

                if (success as Boolean)
                    mHandler.sendMessage(mHandler.obtainMessage(1, mTransaction.requestType, 3, message))
                else
                    mHandler.sendMessage(mHandler.obtainMessage(1, mTransaction.requestType, 4, message))
            }
            // These types post success with no payload.
            593, 595, 596, 599, 602, 651 -> mHandler.sendMessage(mHandler.obtainMessage(1, mTransaction.requestType, 3))

            // extraInfo is forwarded as obj. handleUI reads it as a Boolean into isGotZero on
            // success.
            594, 662, 684 ->
                mHandler.sendMessage(mHandler.obtainMessage(1, mTransaction.requestType, 3, mTransaction.extraInfo))
            673 -> {
                // extraInfo holds "query|page". Results for a query that no longer matches the
                // search bar are dropped. For example, "java|2" while the bar shows "java" posts
                // the courses with page "2".
                val pageNo = mTransaction.extraInfo.toString().split("|")
                if (headerBar.searchQuery() == pageNo[0]) {
                    val responseData = mTransaction.mResponse.response["data"] as HashMap<String, Any>
                    val m = HashMap<String, Any?>()

                    m["data"] = responseData["courses"]
                    m["page"] = pageNo[1]

                    mHandler.sendMessage(mHandler.obtainMessage(1, mTransaction.requestType, 3, m))
                }
            }
            else -> super.cacheModified(mTransaction)
        }
    }

    /**
     * Local filtering is forwarded to the SearchCourseFragment, if one is open.
     */
    override fun filterQuery(query: String) {
        val fragment = supportFragmentManager.findFragmentByTag("SearchCourseFragment")
        if (fragment != null) {
            (fragment as SearchCourseFragment).filterSearch(query)
        }
    }

    /**
     * Points out the My learning header once; BaseSectionLearningFragment calls it on the first
     * landing.
     */
    fun showMyLearnHeaderTour() {
        val config = ShowcaseConfig(this)
        config.setDelay(100)
        val sequence = MaterialShowcaseSequence(this, "myLearn")
        sequence.setConfig(config)
        sequence.addSequenceItem(findViewById(R.id.myLearnHeaderLayout), getString(R.string.str_mylearning), getString(R.string.showcase_dismiss_text), Gravity.BOTTOM, 10)
        sequence.start()
    }

    /**
     * Lookup precedence is project fragment, then category catalog, then the all-courses fragment
     * while showAllCourses is set, then the pager's current item. inSectionView alone does not
     * select AllCourseFragment.
     */
    fun getCurrentFragment(): Fragment? {
        return when {
            isProject -> supportFragmentManager.findFragmentByTag("teamLearningFragment")
            inCategoryView -> supportFragmentManager.findFragmentByTag("CourseCatalogFragment")
            else -> if (!showAllCourses)
                viewPagerAdapter?.getItem(findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem)
            else
                supportFragmentManager.findFragmentByTag("AllCourseFragment")
        }
    }

    /**
     * Besides returning the hint, this writes it into the filter text view.
     */
    override fun getHintText(): String {
        val hint = getString(R.string.str_search_in) + " " + ConfigurationCache.lmsCourseLabelSingular
        findViewById<TextView>(R.id.filter_edit_text).text = hint
        return hint
    }

    /**
     * Messages with what 1 are routed by request type in arg1, and each handled type returns.
     * Anything else, or any other what, goes to the base class.
     */
    public override fun handleUI(message: Message?) {

        if (message == null) return

        if (message.what == 1) {

            when (message.arg1) {
                593, 602 -> {
                    // For these types a failure with a message shows a toast before the refresh.
                    if (message.arg2 == 4)
                        message.obj?.let { MAToast.makeText(this, it.toString(), 0) }

                    val frag = getCurrentFragment() ?: return
                    if (frag.isAdded) {
                        // Refreshes a section or catalog fragment. After a catalog refresh,
                        // showAllCourses is cleared so later lookups return to the pager item.
                        if (frag is BaseSectionLearningFragment) {
                            frag.setListData(true)
                        } else if (frag is BaseCourseCatalogFragment) {
                            frag.setListData(true)
                            showAllCourses = false
                        }
                    }
                    return
                }

                596 -> {
                    if (message.arg2 == 4)
                        message.obj?.let { MAToast.makeText(this, it.toString(), 0) }

                    // 596 always targets AllCourseFragment by tag, whatever showAllCourses says.
                    // It refreshes it only while its view exists.
                    val fragment = supportFragmentManager.findFragmentByTag("AllCourseFragment")

                    if (fragment != null && null != fragment.view && fragment is BaseCourseCatalogFragment) {
                        fragment.setListData(true)
                    }
                    return
                }

                594 -> {
                    if (message.arg2 == 4)
                        message.obj?.let { MAToast.makeText(this, it.toString(), 0) }

                    val frag = getCurrentFragment()
                    if (frag != null && frag.isAdded && frag is BaseCourseCatalogFragment) {

                        // On success, a Boolean payload is stored in isGotZero before the list is
                        // redrawn.
                        if (message.arg2 == 3) {

                            (message.obj as? Boolean)?.let {
                                frag.isGotZero = it
                            }
                        }
                        frag.setListData(true)
                    }
                    return
                }

                599 -> {
                    if (message.arg2 == 4)
                        message.obj?.let { MAToast.makeText(this, it.toString(), 0) }

                    val frag = getCurrentFragment()
                    // 599 refreshes only section learning fragments.
                    if (frag != null && frag.isAdded && frag is BaseSectionLearningFragment) {
                        frag.setListData(true)
                    }
                    return
                }

                595 -> {
                    if (message.arg2 == 4)
                        message.obj?.let { MAToast.makeText(this, it.toString(), 0) }

                    val categoryList = Cache.courseCategoriesHashMap["recommended_categories"]
                    val allCategoryList = Cache.courseCategoriesHashMap["all_categories"]

                    // If either the recommended or the all category list has entries, the category
                    // fragment is refreshed and the container hidden.
                    if (!categoryList.isNullOrEmpty() || !allCategoryList.isNullOrEmpty()) {

                        val frag = getCurrentFragment()
                        if (frag != null && frag.isAdded && frag is CourseCategoryFragment) {
                            frag.setListData(true)
                        }

                        findViewById<FrameLayout>(R.id.fragment_container).hide()
                    } else {

                        // With no categories and the category view on, the category fragment still
                        // refreshes, so its own empty state applies.
                        if (ConfigurationCache.canShowLMSCategoryView) {

                            val frag = getCurrentFragment()
                            if (frag != null && null != frag.view && frag is CourseCategoryFragment) {
                                frag.setListData(true)
                            }
                        } else {

                            val fragment = CourseCatalogFragment()
                            // Swaps the catalog tab for a fresh CourseCatalogFragment at the same
                            // position. Then that new fragment is also added to the container
                            // under the "CourseCatalogFragment" tag and shown.
                            val catalogIndex = fragmentList.indexOfFirst { it is CourseCatalogFragment || it is CourseCategoryFragment }
                            fragmentList.removeAt(catalogIndex)
                            fragmentList.add(catalogIndex, fragment)
                            viewPagerAdapter!!.notifyDataSetChanged()

                            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment, "CourseCatalogFragment").commit()
                            findViewById<FrameLayout>(R.id.fragment_container).show()
                        }
                    }
                    return
                }

                606 -> {
                    // On anything but failure, a visible AllCourseFragment re-requests. Otherwise
                    // showAllCourses is cleared and the current section fragment re-requests. The
                    // message is shown as a toast on both outcomes.
                    if (message.arg2 != 4) {
                        val fragment = supportFragmentManager.findFragmentByTag("AllCourseFragment")

                        when {
                            fragment != null && null != fragment.view -> (fragment as? BaseCourseCatalogFragment)?.sendRequest()
                            else -> {
                                showAllCourses = false
                                val frag = getCurrentFragment()
                                if (frag != null && frag.isAdded && frag is BaseSectionLearningFragment) {
                                    frag.sendRequest()
                                }

                            }
                        }
                    }

                    message.obj?.let { MAToast.makeText(this, it.toString(), 0) }
                    return
                }


                651 -> {

                    // 651 refreshes certificates and shows no toast on failure.
                    val frag = getCurrentFragment()
                    if (frag != null && frag.isAdded && frag is MyCertificatesFragment) {
                        frag.setListData(true)
                    }
                    return
                }

                662 -> {

                    if (message.arg2 == 4)
                        message.obj?.let { MAToast.makeText(this, it.toString(), 0) }

                    val frag = getCurrentFragment()
                    if (frag != null && frag.isAdded && frag is MyTranscriptsFragment) {

                        // As with 594, a successful Boolean payload sets isGotZero on the
                        // transcripts fragment.
                        if (message.arg2 == 3) {

                            (message.obj as? Boolean)?.let {
                                frag.isGotZero = it
                            }
                        }

                        frag.setListData(true)
                    }
                    return
                }

                673 -> {
                    if (message.arg2 == 3) {
                        // The query is read again at delivery and passed to the search fragment
                        // along with the courses and page number.
                        val searchResult = (message.obj ?: return) as HashMap<String, Any?>
                        val fragment = supportFragmentManager.findFragmentByTag("SearchCourseFragment")
                        if (fragment != null) {
                            (fragment as SearchCourseFragment).setSearchResult(headerBar.searchQuery(), searchResult["data"] as ArrayList<LearnModel>, searchResult["page"].toString())
                        }
                    }
                    return
                }

                684 -> {

                    val frag = getCurrentFragment()
                    // 684 refreshes the staff learning fragment and shows no toast on failure.
                    if (frag != null && frag.isAdded && frag is MyStaffLearningFragment) {

                        if (message.arg2 == 3) {

                            (message.obj as? Boolean)?.let {
                                frag.isGotZero = it
                            }
                        }

                        frag.setListData(true)
                    }
                    return
                }
            }
        }
        super.handleUI(message)
    }

    override fun hideComposeBtn() {
        val composeView = findViewById<View>(R.id.compose_btn)
        // Alpha is zeroed as well as the view hidden. showComposeBtn restores alpha to 1.
        composeView.alpha = 0f
        composeView.hide()
    }

    override fun isSearchUIEnable(visibility: Boolean) {

        // true adds a SearchCourseFragment to the container and hides the pager, search bar, tab
        // layout, compose and bottom navigation. false reverses this and removes the fragment.
        // Each true call adds another fragment under the same tag.
        if (visibility) {
            findViewById<FrameLayout>(R.id.fragment_container).show()
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, SearchCourseFragment(), "SearchCourseFragment").commit()
            findViewById<NonSwipeableViewPager>(R.id.viewpager).hide()
            findViewById<CollapsingToolbarLayout>(R.id.searchBar).hide()
            findViewById<CollapsingToolbarLayout>(R.id.tabLayout).hide()
            hideComposeBtn()
            findViewById<RelativeLayout>(R.id.bottomNavigation).hide()

        } else {
            findViewById<CollapsingToolbarLayout>(R.id.searchBar).show()
            findViewById<NonSwipeableViewPager>(R.id.viewpager).show()
            findViewById<CollapsingToolbarLayout>(R.id.tabLayout).show()
            findViewById<FrameLayout>(R.id.fragment_container).hide()
            supportFragmentManager.findFragmentByTag("SearchCourseFragment")?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
            headerBar.hideSearchIcon()
            // Compose comes back only with share actions, matching onCreate.
            if (!shareActions.isNullOrEmpty())
                showComposeBtn()
            findViewById<RelativeLayout>(R.id.bottomNavigation).show()
        }
    }


    /**
     * Category drill-down. It hides the tabs and shows a CourseCatalogFragment for the category,
     * storing it in fragment so exitCategoryView can remove it.
     */
    override fun onItemViewClick(category: CourseCategoryModel) {
        selectedCategory = category
        findViewById<TabLayout>(R.id.tabs).hide()
        findViewById<NonSwipeableViewPager>(R.id.viewpager).hide()
        findViewById<RelativeLayout>(R.id.bottomNavigation).hide()
        findViewById<FrameLayout>(R.id.fragment_container).show()
        hideComposeBtn()
        fragment = CourseCatalogFragment()
        val bundle = Bundle()
        bundle.putString("categoryId", category.id)
        // Id "-1" sets the uncategorized flag. Every other id clears it.
        if (category.id == "-1")
            bundle.putBoolean("uncategorized", true)
        else
            bundle.putBoolean("uncategorized", false)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment, "CourseCatalogFragment").commit()
        inCategoryView = true
        updateHeaderBar()
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
    }

    /**
     * Back checks in order: closes the drawer in either listed state, then leaves section view,
     * then category view, else finishes. It always returns true for back, while other keys return
     * false without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                when {
                    mMenuDrawer.drawerState == 8 || mMenuDrawer.drawerState == 4 -> mMenuDrawer.closeMenu()
                    inSectionView -> exitSectionView()
                    inCategoryView -> exitCategoryView()
                    else -> {
                        // Unless the landing page is "LEARN", the drawer selection and active
                        // screen are set to the saved landing_page_index before finishing.
                        if (!(landingPage.equals("LEARN", true))) {
                            val position = mPrefs!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                            MenuDrawer.setSelectedIndex(position)
                            Utility.setActiveScreenPosition(instance.get(), position)
                            isActivityPerformed = true
                        }
                        finish()
                    }
                }
                return true
            }
            else -> return false
        }
    }

    override fun onMoreClick() {
        // Builds the compose dialog from share actions fetched with the flag true, unlike the list
        // built in onCreate.
        Utility.openComposeDialog(instance.get() as Activity, ArrayList(Utility.getAppsRelatedShareActions(instance.get(), "Learns", true)?.toList()!!))!!.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home leaves section view, then category view. Otherwise project mode finishes,
            // calling super first only when not embedded, and other modes toggle the drawer. Every
            // home branch returns true.
            android.R.id.home -> {
                when {
                    inSectionView -> {
                        exitSectionView()
                        return true
                    }
                    inCategoryView -> {
                        exitCategoryView()
                        return true
                    }
                    else -> {
                        if (isProject) {
                            if (parent == null)
                                super.onOptionsItemSelected(item)
                            isActivityPerformed = true
                            finish()
                        } else {
                            mMenuDrawer?.toggleMenu()
                        }
                        return true
                    }
                }
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Compose button press feedback. ACTION_DOWN fades to 0.5 and ACTION_CANCEL fades back to 1.
     * ACTION_UP opens the compose dialog when startViewAnimation returns the compose id, then
     * performs the click.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {

            R.id.compose_btn -> {
                when (event.action) {

                    MotionEvent.ACTION_UP -> {

                        val id = ViewHelper.startViewAnimation(1F, 0.5F, v)

                        if (id == R.id.compose_btn) {

                            val dialogInterface = Utility.openComposeDialog(instance.get() as Activity, shareActions)
                            dialogInterface.show()
                        }
                        v.performClick()
                    }

                    MotionEvent.ACTION_DOWN -> v.startAnimation(UiUtility.getAnimation(1F, 0.5F))

                    MotionEvent.ACTION_CANCEL -> v.startAnimation(UiUtility.getAnimation(0.5F, 1F))
                }
            }

            else -> super.onTouch(v, event)
        }
        // Every event is reported consumed, including those passed to the base class for other
        // views.
        return true
    }

    /**
     * Section drill-down. It hides the tabs and adds an AllCourseFragment for the section's key,
     * marking project mode only when true, then rebuilds the header for inSectionView.
     */
    override fun onViewAllClick(section: LearnSectionModel) {
        selectedSection = section
        findViewById<TabLayout>(R.id.tabs).hide()
        findViewById<NonSwipeableViewPager>(R.id.viewpager).hide()
        findViewById<FrameLayout>(R.id.fragment_container).show()

        val fragment = AllCourseFragment()
        val bundle = Bundle()
        bundle.putString("sectionKey", section.keyName)
        if (isProject)
            bundle.putBoolean("isProject", isProject)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment, "AllCourseFragment").commit()
        hideComposeBtn()
        findViewById<RelativeLayout>(R.id.bottomNavigation).hide()
        inSectionView = true
        updateHeaderBar()
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
    }

    override fun searchOnServer(query: String) {

        // Shows the server-searching hint, then requests page 1. The 673 branch of
        // handleCacheResponse matches results against the current search text.
        val fragment = supportFragmentManager.findFragmentByTag("SearchCourseFragment")
        if (fragment != null) {
            (fragment as SearchCourseFragment).setServerSearchingHint()
        }

        RequestUtility.searchCourses(instance.get() as ICacheModifiedListener, query, 1)
    }

    override fun showComposeBtn() {
        findViewById<View>(R.id.compose_btn).apply {
            alpha = 1f
            show()
        }
    }

    companion object {
        const val TAG = "LMSActivity"
        /**
         * Maps the dialog row to a filter value: 1 gives "expiring_soon", 2 gives "expired", and
         * any other row gives "all". This is the reverse of the prefix match in onClick.
         */
        fun selectCertificateFilter(activity: LMSActivity, di: DialogInterface, i: Int) {
            activity.certificateFilter = when (i) {
                1 -> "expiring_soon"
                2 -> "expired"
                else -> "all"
            }
        }
    }

    /**
     * Serves fragments and titles by position from the activity's lists.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
     */
    inner class ViewPagerAdapter(
        fm: FragmentManager,
        val fragmentList: ArrayList<Fragment>,
        val titleList: ArrayList<String>
    ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = fragmentList.size
        override fun getItem(position: Int): Fragment = fragmentList[position]
        override fun getPageTitle(position: Int): CharSequence = titleList[position]
    }
    /**
     * Names of toolbar actions present. It is emptied and refilled by every updateHeaderBar.
     */
    var iconList : ArrayList<String> = ArrayList()
}
