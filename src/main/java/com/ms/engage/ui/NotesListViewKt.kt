/*
 * Shows a notes screen that pages between three note lists (all, pinned, mine) in a tab strip,
 * with a toolbar sort action, an optional search overlay and a compose button. onCreate builds the
 * toolbar and pager and reopens the tab stored in ConfigurationCache.notesFilter; each new tab
 * selection is written back to that cache and to preferences. Server results reach cacheModified,
 * which turns the request types it knows into what=1 messages on mHandler. handleUI then hands
 * those messages to whichever pager fragment is current, and other messages go to the base
 * activity. Picking a new sort order writes ConfigurationCache.notesSorting, refreshes the current
 * list and clears the cached note lists.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.model.NoteModel
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.storage.ConfigurationPreferencesManager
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
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference
import java.util.Locale

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

open class NotesListViewKt : EngageBaseActivity(), OnComposeActionTouch,
    SearchBarListener {
    /**
     * Pulse preferences, read for the landing page key and the landing page index used when the
     * back key is pressed.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Filled by updateUniversalComposeOptions; when it is empty the compose button stays hidden,
     * even after the search overlay closes.
     */
    private var composeOptions: ArrayList<String?>? = null

    /**
     * Domain landing page from preferences, "D" when unset; onKeyDown compares it
     * case-insensitively with "NOTES".
     */
    var landingPage: String? = null

    /**
     * Index of the selected pager tab, kept equal to ConfigurationCache.notesFilter; 0 is all
     * notes, 1 pinned, 2 mine, following the fragment list order.
     */
    var currentHeader: Int = 0

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: NonSwipeableViewPager
    private lateinit var viewPagerAdapter: NotesListViewKt.ViewPagerAdapter

    var filterEditText: TextView? = null

    var moreOptionsPopup: PopupWindow? = null

    private var sortDialog: AlertDialog? = null

    lateinit var headerBar: MAToolBar
    /**
     * Set first thing in onCreate; most later calls use instance.get()!!, so nothing that reads it
     * may run before that assignment.
     */
    lateinit var instance: WeakReference<NotesListViewKt?>

    protected var projID: String? = ""


    /**
     * Text placed in the "all" tab title; onCreate reloads it and lowercases it when the user
     * locale is Dutch.
     */
    var configNoteName: String = ConfigurationCache.NotesPluralName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference<NotesListViewKt?>(this)
        // Inflates the notes layout; every findViewById below, including the one inside
        // updateUniversalComposeOptions, depends on this running first.
        setMenuDrawer(R.layout.notes_list_layout)

        preferences = PulsePreferencesUtility[this]

        val spref: SharedPreferences = SettingPreferencesUtility[this]
        // The second argument is the default, so a missing key yields "D".
        landingPage = preferences!!.getString("domain_landing_page", "D")

        // Runs before the compose button gets its colour and touch listener, so the button's shown
        // or hidden state is settled from the compose options first.
        updateUniversalComposeOptions()

        val intent = intent
        openScreenFromPendingIntent(intent!!)
        val context: Context = instance.get()!!

        headerBar = MAToolBar(
            instance.get(),
            findViewById<Toolbar>(R.id.toolbar)
        )
        // The stored filter must be read before updateHeaderBar and setCurrentItem, which both
        // rely on currentHeader.
        currentHeader = ConfigurationCache.notesFilter

        updateHeaderBar()

        configNoteName = ConfigurationCache.NotesPluralName

        // When no locale is stored, the app's default language string is compared instead; only a
        // Dutch match lowercases the note name.
        if (spref.getString("user_locale", this.getString(R.string.default_lang))!!.equals(
                Constants.LANGUAGE_DUTCH, ignoreCase = true)
        ) {
            configNoteName = configNoteName.lowercase(Locale.getDefault())
        }

        tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout.visibility = View.VISIBLE
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE

        MAThemeUtil.setTabLayoutColor(context, findViewById<TabLayout>(R.id.tabs))

        viewPager = findViewById<NonSwipeableViewPager>(R.id.viewpager)
        viewPager.visibility = View.VISIBLE
        // With three pages, a limit of 3 keeps every page's fragment alive while the user switches
        // tabs.
        viewPager.offscreenPageLimit = 3

        val all = AllNotesFragment.getInstance()
        val pinned = PinnedNotesFragment.instance
        val notes = MyNotesFragment.getInstance()

        // The insertion order fixes each tab's index; it must stay in step with the titles in
        // getPageTitle and with the saved notesFilter values.
        val fragments = ArrayList<BaseNotesFragment>()
        fragments.add(all)
        fragments.add(pinned)
        fragments.add(notes)

        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragments)
        viewPager.setAdapter(viewPagerAdapter)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Saving the index to ConfigurationCache and to the "default_notes_filter" preference
            // is what lets onCreate reopen the same tab next time.
            override fun onPageSelected(position: Int) {
                currentHeader = position
                ConfigurationCache.notesFilter = currentHeader
                ConfigurationPreferencesManager.getInstance(baseContext).setValue(
                    "default_notes_filter", ConfigurationCache.notesFilter
                )

                Utility.hideKeyboard(instance.get() as Activity?)
                // Expands the app bar on each tab change so that the tabs and the search bar come
                // back into view.
                findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
            }
        })

        // The tab labels come from ViewPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
        // The listener is already attached, so a stored index other than 0 triggers
        // onPageSelected, which writes the same value back.
        viewPager.setCurrentItem(currentHeader)
        val composeBtn = findViewById<View>(R.id.compose_btn)
        Utility.setComposeBtnColor(instance.get(), composeBtn)
        // The activity is the touch listener; onTouch runs the press animation and opens the
        // compose dialog.
        composeBtn.setOnTouchListener(instance.get())

        val search_view_txt = findViewById<View>(R.id.common_search_box_layout)
        filterEditText = search_view_txt.findViewById<View>(R.id.filter_edit_text) as TextView

        // The search bar is themed, wired and shown only when KUtility.canDoModuleSearch approves
        // it; otherwise it keeps its state from the layout.
        if (KUtility.canDoModuleSearch(findViewById<CollapsingToolbarLayout>(R.id.searchBar), instance.get()!!)) {
            headerBar.setSearchBar(instance.get() as SearchBarListener?)
            MAThemeUtil.setViewThemeDarkBackground(findViewById<CollapsingToolbarLayout>(R.id.searchBar))
            MAThemeUtil.setSearchBtnTheme(findViewById<LinearLayout>(R.id.searchContainer))
            filterEditText!!.setOnClickListener(ClickDispatcher2(this, 2))
            findViewById<CollapsingToolbarLayout>(R.id.searchBar).show()
        }
    }

    /**
     * Rebuilds the toolbar from scratch, recording each icon name in iconList. Example: sort plus
     * chat gives size 2, so addMoreMenu(false) builds the universal menu; if it shows, the
     * notification icon is skipped. With sort alone, addMoreMenu(false) returns false, the
     * notification icon may be added, and a "more" menu is still forced when Solr search is on and
     * fewer than three icons exist.
     */
    fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        // Clearing the list keeps repeated calls from counting icons left over from an earlier
        // build.
        iconList.clear()
        headerBar.setActivityName(
            ConfigurationCache.NotesLabel,
            instance.get(),
            false,
            false,
            true
        )
        headerBar.setTextAwesomeButtonAction(
            R.drawable.sort_action,
            R.string.far_fa_exchange,
            instance.get()
        )
        iconList.add("SORT")
        if (headerBar.setWhatsNewIcon(
                instance.get(),
                Cache.allUnreadNotifyCount,
                MAConversationCache.convUnreadCount
            )
        ) iconList.add("Chat")
        if (!addMoreMenu(false) && headerBar.showNotificationIcon(instance.get())) iconList.add("NOTIFICATION")
        if (iconList.size < 3 && ConfigurationCache.isSolrBaseSearch) {
            addMoreMenu(true)
        }
    }

    /**
     * Names of the toolbar icons added by updateHeaderBar; its size decides when the "more" menu
     * appears, and it is passed to HeaderIconUtility.addUniversalMenuItems.
     */
    val iconList: ArrayList<String> = ArrayList<String>()


    /**
     * Unless forced, this acts only when exactly two icons are present; it returns whatever
     * HeaderIconUtility.showMoreDialog reports and false when it does nothing.
     */
    private fun addMoreMenu(forcefully: Boolean): Boolean {
        if (iconList.size == 2 || forcefully) {
            val iconModels = ArrayList<HeaderIconModel>()
            HeaderIconUtility.addUniversalMenuItems(
                iconList, iconModels, ConfigurationCache.NotesLabel, "note",
                instance.get()!!
            )
            return HeaderIconUtility.showMoreDialog(iconModels, headerBar, instance.get()!!)
        } else return false
    }

    /**
     * The base class runs first. When it has not handled the response, the request type picks a
     * message with what=1, arg1=request type and arg2=4 for an error or 3 for success. Other
     * request types are returned without a message. When the base has handled the response,
     * super.cacheModified is called again and the response is returned.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        val response = super.cacheModified(transaction)
        val requestType = transaction!!.requestType
        if (!response.isHandled) {
            var msg: Message

            if (response.isError) {
                // An error closes the progress dialog tagged "DIALOG" before the message is built.
                ProgressDialogHandler.dismiss(this, "DIALOG")

                var mesgStr: String? = response.errorString
                val _mesg_code = response.code
                if (_mesg_code != null) {
                    val mesgtemp = _mesg_code
                    // Finds the code's non-blank span by hand: initialPosition moves past leading
                    // characters at or below a space, then lastPosition moves back past trailing
                    // ones. Example: " 1003 " starts with 0..5, skips to 1, switches at '1', drops
                    // index 5 and stops at '3', giving "1003".
                    var initialPosition = 0
                    var lastPosition = mesgtemp.length - 1
                    var extractStarting = false
                    while ((initialPosition <= lastPosition)) {
                        val ch = mesgtemp[if (extractStarting == false) initialPosition else lastPosition]
                        if ((ch.code <= ' '.code)) {
                            if (extractStarting == false) {
                                initialPosition++
                            } else {
                                lastPosition--
                            }
                        } else {
                            if (extractStarting == false) {
                                extractStarting = true
                            } else {
                                break
                            }
                        }
                    }
                    // A non-blank "1003" code sends no error text
                    if (mesgtemp.subSequence(initialPosition, lastPosition + 1).toString().length > 0
                        && response.code.equals("1003", ignoreCase = true)
                    ) {
                        mesgStr = null
                    }
                }
                // Only note request types 528 to 531 and 547 post an error message; any other type
                // is passed back to the base class.
                when (requestType) {
                    528, 529, 530, 531 -> msg = mHandler.obtainMessage(
                        1,
                        requestType,
                        4,
                        mesgStr
                    )

                    547 -> msg = mHandler.obtainMessage(1, requestType, 4, mesgStr)
                    else -> {
                        super.cacheModified(transaction)
                        return response
                    }
                }
            } else {
                when (requestType) {
                    528, 529, 530, 531 -> {
                        // For these request types the transaction's extraInfo travels as the
                        // message object.
                        msg = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo)
                    }

                    534, 544 -> {
                        // The request type itself is the message object here.
                        msg = mHandler.obtainMessage(1, requestType, 3, requestType)
                    }

                    533, 542, 543 -> {
                        // The note is taken from the "note" key of the response's "data" map; when
                        // data is missing or not a HashMap, null is sent.
                        var noteModel: NoteModel? = null
                        val responseData = transaction.mResponse.response.get("data")
                        if (responseData != null && responseData is HashMap<*, *>) {
                            noteModel = responseData["note"] as NoteModel?
                        }
                        msg = mHandler.obtainMessage(1, requestType, 3, noteModel)
                    }

                    else -> {
                        // Success results for types not listed post nothing.
                        return response
                    }
                }
            }
            // Every branch that reaches this point has assigned msg.
            mHandler.sendMessage(msg)
        } else {
            super.cacheModified(transaction)
        }
        return response
    }

    /**
     * Typed queries go only to a SearchNotesFragment added under that tag; when none exists the
     * query is dropped.
     */
    override fun filterQuery(searchQuery: String) {
        val fragment =
            supportFragmentManager.findFragmentByTag("SearchNotesFragment")

        if (fragment != null) {
            (fragment as SearchNotesFragment).doFilter(
                searchQuery
            )
        }
    }

    /**
     * Swaps between the tab pager and the search fragment container by changing view visibility.
     */
    override fun isSearchUIEnable(isEnable: Boolean) {
        if (isEnable) {
            val searchFragment: Fragment = SearchNotesFragment()
            val transaction: FragmentTransaction =
                supportFragmentManager.beginTransaction()
            // A fragment commit does not run at once, so the new fragment's view is normally still
            // null here and setListData is skipped.
            transaction.replace(
                R.id.fragment_container, searchFragment, "SearchNotesFragment"
            ).commitAllowingStateLoss()
            if (searchFragment.view != null) {
                (searchFragment as SearchNotesFragment).setListData()
            }
            // Alpha 0 alone would still leave the button in place, so it is also set to GONE.
            hideComposeBtn()
            findViewById<View>(R.id.compose_btn).visibility = View.GONE
            findViewById<View>(R.id.bottomNavigation).visibility = View.GONE
            findViewById<View>(R.id.searchBar).visibility = View.GONE
            findViewById<View>(R.id.tabLayout).visibility = View.GONE
            findViewById<View>(R.id.viewpager).visibility = View.GONE
            findViewById<View>(R.id.fragment_container).visibility =
                View.VISIBLE
        } else {
            showComposeBtn()
            // The compose button comes back only when compose options exist, the same rule
            // updateUniversalComposeOptions follows.
            if (composeOptions != null && !composeOptions!!.isEmpty()) {
                findViewById<View>(R.id.compose_btn).visibility =
                    View.VISIBLE
            }
            findViewById<View>(R.id.bottomNavigation).visibility =
                View.VISIBLE
            findViewById<View>(R.id.searchBar).visibility = View.VISIBLE
            findViewById<View>(R.id.tabLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.viewpager).visibility = View.VISIBLE
            findViewById<View>(R.id.fragment_container).visibility =
                View.GONE
        }
    }

    /**
     * An inner class so the titles can call getString and read configNoteName. Under
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed.
     */
    inner class ViewPagerAdapter(
        fm: FragmentManager,
        val fragment: ArrayList<BaseNotesFragment>
    ) :
        FragmentPagerAdapter(
            fm,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
        /**
         * Titles follow the fragment order: all notes (with the note name), pinned, mine; a
         * position above 2 would go past the array.
         */
        override fun getPageTitle(position: Int): CharSequence {
            val mTabs =
                arrayOf<CharSequence?>(
                    getString(R.string.str_all_questions, configNoteName),
                    getString(R.string.notes_filter_pinned),
                    getString(R.string.notes_filter_my)
                )
            return mTabs[position]!!
        }

        /**
         * Returns the instances built in onCreate; FragmentPagerAdapter asks for an item only when
         * the manager does not already hold that page.
         */
        override fun getItem(position: Int): Fragment {
            return fragment.get(position)
        }

        override fun getCount(): Int {
            return fragment.size
        }
    }

    /**
     * Reads the pager's current index; the returned fragment may not have a view yet, which is why
     * callers check getView() for null.
     */
    fun getCurrentFragment(): BaseNotesFragment {
        return viewPagerAdapter.getItem(findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem) as BaseNotesFragment
    }

    /**
     * Writes the hint into filterEditText as well as returning it, so this must not run before
     * onCreate assigns that field.
     */
    override fun getHintText(): String {
        val hint =
            getString(R.string.str_search_in) + " " + ConfigurationCache.NotesLabel

        filterEditText!!.text = hint
        return hint
    }




    fun openTeamFilter() {
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
    }

    /**
     * Turns notesSorting into a label: 0 is title, 1 recently modified, anything else last
     * accessed by me; these are the values onClick stores.
     */
    fun getSelectedFilter(): String {
        val selectedFilter = ConfigurationCache.notesSorting
        when (selectedFilter) {
            0 -> return "Title"
            1 -> return "Recently Modified"
            else -> return "Recently Accessed By Me"
        }

    }


    /**
     * Note results with what=1 go to the current fragment, and a fragment without a view drops
     * them. Type 538 refreshes the current fragment and then still reaches the base handler, as
     * does every other message.
     */
    override fun handleUI(msgObj: Message?) {
        headerBar.hideProgressLoaderInUI()
        when (msgObj!!.what) {
            1 -> {
                when (msgObj.arg1) {

                    528, 529, 530, 531, 533, 534, 542, 543, 544 -> {
                        headerBar.hideProgressLoaderInUI()
                        val currentFragment = getCurrentFragment()
                        if (currentFragment.getView() == null) return
                        currentFragment.handleUI(msgObj)
                        return
                    }

                    538 -> {
                        val currentFragment = getCurrentFragment()
                        if (currentFragment.getView() != null) {
                            currentFragment.onRefresh()
                        }
                    }

                    547 -> {
                        val currentFragment = getCurrentFragment()
                        if (currentFragment.getView() == null) return
                        currentFragment.handleUI(msgObj)
                        return
                    }




                }
            }

        }
        handleUiInParent(msgObj)
    }
    /**
     * Gives callers a way to reach the base activity's handleUI, skipping the routing above.
     */
    fun handleUiInParent(message: Message) {
        super.handleUI(message)
    }

    override fun onClick(view: View?) {
        if (view!!.id == R.id.image_action_btn) {
            // The button tag is read as an Int drawable id; only the sort_action id opens the sort
            // dialog.
            when (view.tag as Int) {
                R.drawable.sort_action -> {
                    val selectedFilter = ConfigurationCache.notesSorting

                    val dialogLayout =
                        LayoutInflater.from(instance.get()).inflate(R.layout.task_sort_layout, null)


                    sortDialog =
                        AlertDialog.Builder(this).setTitle(R.string.str_sort_by).setView(dialogLayout)
                            .create()
                    sortDialog?.setCanceledOnTouchOutside(true)

                    // Reuses the task sort layout with new labels: by_sequence means last accessed
                    // by me (value 2), by_priority recently modified (1), by_due_date title (0).
                    val by_sequence: TextView = dialogLayout.findViewById(R.id.by_sequence)
                    val by_priority: TextView = dialogLayout.findViewById(R.id.by_priority)
                    val by_due_date: TextView = dialogLayout.findViewById(R.id.by_due_date)

                    by_sequence.setText(R.string.str_last_accessed_by_me)
                    by_priority.setText(R.string.str_recently_modified)
                    by_due_date.setText(R.string.notes_sort_by_title)

                    val mainLayout = dialogLayout.findViewById(R.id.mainLayout) as View?
                    mainLayout!!.minimumWidth = UiUtility.dpToPx(instance.get(), 230f)

                    by_due_date.setOnClickListener(this)
                    by_priority.setOnClickListener(this)
                    by_sequence.setOnClickListener(this)
                    PressEffectHelper.attach(by_due_date)
                    PressEffectHelper.attach(by_priority)
                    PressEffectHelper.attach(by_sequence)


                    // The option matching the current sorting value gets the checkmark.
                    val v = when (selectedFilter) {
                        0 -> by_due_date
                        1 -> by_priority
                        else -> by_sequence
                    }

                    v?.setEms(8)
                    v?.compoundDrawablePadding = 4
                    val d = ContextCompat.getDrawable(instance.get()!!, R.drawable.checkmark)
                    // The checkmark takes the theme colour unless the app type is 6, when its own
                    // colours stay.
                    if (EngageApp.getAppType() != 6) d!!.setColorFilter(
                        PorterDuffColorFilter(
                            ContextCompat.getColor(
                                instance.get()!!, R.color.theme_color
                            ), PorterDuff.Mode.SRC_IN
                        )
                    )
                    v?.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null)

                    sortDialog?.setOnDismissListener { }
                    UiUtility.showThemeAlertDialog(
                        sortDialog!!,
                        instance.get(),
                        this.getString(R.string.str_sort_by)
                    )

                }
            }
        } else if (view.id == R.id.by_sequence || view.id == R.id.by_priority || view.id == R.id.by_due_date) {
            // Maps the tapped option back to the notesSorting value that getSelectedFilter reads.
            val selectedFilter = when (view.id) {
                R.id.by_sequence -> 2
                R.id.by_priority -> 1
                else -> 0

            }
            // Only a real change persists the value, shows the toolbar loader, refreshes the
            // current list and clears the four cached note lists; picking the current option just
            // closes the dialog.
            if (selectedFilter != ConfigurationCache.notesSorting) {
                openTeamFilter()
                ConfigurationCache.notesSorting = selectedFilter
                ConfigurationPreferencesManager.getInstance(baseContext).setValue(
                    "default_notes_sorting",
                    ConfigurationCache.notesSorting
                )
                headerBar.showProgressLoaderInUI()
                getCurrentFragment().onRefresh()
                Cache.allNotes.clear()
                Cache.pinnedNotes.clear()
                Cache.sharedNotes.clear()
                Cache.myNotes.clear()
            }
            sortDialog!!.dismiss()

        } else super.onClick(view)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button opens or closes the menu drawer and consumes the event.
            android.R.id.home -> {
                // Toggles the menu
                mMenuDrawer?.toggleMenu()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the back key is handled and consumed; other keys return false without reaching the base
     * class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val currentDrawerState = mMenuDrawer.drawerState
                // Drawer open (8) or opening (4)
                if (currentDrawerState == 8 || currentDrawerState == 4) {
                    mMenuDrawer.closeMenu()
                } else if (landingPage.equals("NOTES", ignoreCase = true) == false) {
                    val default_screen_index = preferences!!.getInt(
                        "landing_page_index", Constants.DEFAULT_MODEL_POSITION
                    )
                    MenuDrawer.setSelectedIndex(default_screen_index)
                    Utility.setActiveScreenPosition(instance.get(), default_screen_index)
                    isActivityPerformed = true
                    finish()
                } else {
                    finish()
                }
                return true
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e("Request Code$requestCode", "Result Code$resultCode")
        // For request 1000 with RESULT_OK, the pinned page rebuilds its list and any other page
        // makes the adapter refresh. Returned data also triggers a refresh of the current
        // fragment.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                val currentFragment = getCurrentFragment()
                if (currentFragment is PinnedNotesFragment) {
                    currentFragment.buildListView()
                } else {
                    viewPagerAdapter.notifyDataSetChanged()
                }
                if (data != null) {
                    getCurrentFragment().onRefresh()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Always returns true, consuming every touch. On the compose button, a press starts the shrink
     * animation, a release opens the compose dialog when the animation helper returns the button's
     * id, and a cancel restores the scale.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f))

                MotionEvent.ACTION_UP -> {
                    val idAfterAnimation = ViewHelper.startViewAnimation(1.0f, 0.5f, v)
                    if (idAfterAnimation == R.id.compose_btn) {
                        val popupDialog =
                            Utility.openComposeDialog(instance.get(), composeOptions)
                        popupDialog.show()
                    }
                    v.performClick()
                }

                MotionEvent.ACTION_CANCEL -> v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f))
            }
        } else {
            super.onTouch(v, event)
        }
        return true
    }

    /**
     * Unlike updateUniversalComposeOptions, this asks for the notes share actions with the flag
     * set to true and shows them in a compose dialog.
     */
    override fun onMoreClick() {
        val optionList = Utility.getAppsRelatedShareActions(
            instance.get(), "Notes", true
        )
        val composeDialog =
            Utility.openComposeDialog(instance.get(), ArrayList<String?>(optionList!!.toList()))
        composeDialog!!.show()
    }

    /**
     * Only alpha changes, so the button keeps its space in the layout, unlike the hide() call in
     * updateUniversalComposeOptions.
     */
    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 0f
    }

    override fun showComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 1f
    }

    /**
     * Called from onCreate after the layout exists; an empty option list hides the compose button,
     * otherwise it is shown.
     */
    fun updateUniversalComposeOptions() {
        val options =
            Utility.getAppsRelatedShareActions(instance.get(), "Notes", false)
        composeOptions = ArrayList<String?>(options!!.toList())
        if (composeOptions!!.isEmpty()) {
            findViewById<TextAwesome>(R.id.compose_btn).hide()
        } else {
            findViewById<TextAwesome>(R.id.compose_btn).show()
        }
    }

    override fun searchOnServer(query: String) {
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
