/*
 * Activity that hosts the wiki lists in one of three layouts chosen in onCreate: tabs over a
 * pager, or a single fragment in the container for a team or for a wiki's sub-wikis. Server
 * replies arrive in cacheModified, which turns them into handler messages. handleUI handles search
 * results and action errors itself and passes the rest to the wiki list on screen, found through
 * currentFragment. Search swaps the tabs for SearchWikiFragment in the container. Back first pops
 * a sub-wiki opened from the tabs, then closes the screen.
 */
package com.ms.engage.ui.wikis

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.callback.SearchBarListener
import com.ms.engage.ui.DraftWikisFragment
import com.ms.engage.ui.ProjectBaseActivity
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.ui.RecentItemClick
import com.ms.engage.ui.ShareScreen
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * The wikis module, in three forms: all wikis in tabs (all, mine, pinned, recent, drafts; from the
 * menu or a link), one team's wikis ("type" 1 with the team "id"; ProjectWikiFragment), and the
 * sub-wikis of one wiki ("WikiName" with the wiki "id"; SubWikiFragment). The fragments send their
 * requests with this screen as listener; their answers are handed to the fragment on screen
 * (what 1, request type, 3/4, the page size or the error text). Search uses SearchWikiFragment.
 * Built like PostListView, on the same layouts.
 */
class WikiListView : ProjectBaseActivity(), SearchBarListener, RecentItemClick {

    lateinit var headerBar: MAToolBar
    /**
     * Set in onCreate before the layout is chosen, because it decides whether the team comes from
     * team_id or from the project.
     */
    var isForSubWiki = false
    private var wikiName: String? = null
    private var teamId = ""
    private var viewPager: NonSwipeableViewPager? = null

    /** The team whose wikis are shown ("" for the module and sub-wikis outside a team). */
    val projectID: String
        get() = if (isForSubWiki) teamId else if (project != null) project!!.id else ""

    /**
     * Reads as empty until the header bar exists, so fragments that ask early get "" instead of an
     * uninitialized-property error.
     */
    val searchQuery: String
        get() = if (::headerBar.isInitialized) headerBar.searchQuery() else ""

    /** The wiki list on screen: the container's fragment when one is shown, else the current tab. */
    val currentFragment: Fragment?
        get() {
            val inContainer = supportFragmentManager.findFragmentById(R.id.container)
            // The container counts only while visible, because the tab layout keeps an empty or
            // hidden container alongside the pager.
            if (inContainer != null && findViewById<View>(R.id.container).visibility == View.VISIBLE) return inContainer
            // Without a pager (team or sub-wiki forms), the container's fragment is the only
            // candidate, even if hidden.
            val pager = viewPager ?: return inContainer
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<item id>", and the
            // item id defaults to the position, so page 2 of a pager with id 7 is
            // "android:switcher:7:2".
            return supportFragmentManager.findFragmentByTag("android:switcher:" + pager.id + ":" + pager.currentItem)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: Bundle()
        wikiName = extras.getString("WikiName")
        // A wiki name is enough to mean sub-wikis; otherwise the isSubWiki flag is needed.
        isForSubWiki = wikiName != null || extras.getBoolean("isSubWiki")
        if (isForSubWiki) {
            // "id" is the wiki here, not a team.
            teamId = extras.getString("team_id", "")
            // Clearing the project keeps the sub-wiki form from being taken as the team form below
            // and makes projectID use teamId.
            project = null
        }
        // A team gets the project drawer, an opening from the side menu gets the main drawer, and
        // anything else gets a plain layout.
        if (project != null) setProjectMenuDrawer(R.layout.post_list_project, true)
        else if (intent.hasExtra("from_side_navigation")) setMenuDrawer(R.layout.post_list_layout)
        else setContentView(R.layout.post_list_layout)

        headerBar = MAToolBar(this, findViewById<View>(R.id.toolbar) as Toolbar)
        // When embedded in the team details screen, this toolbar is hidden and the host's header
        // bar is used, so titles and search appear there.
        if (parent is ProjectDetailsView) {
            headerBar.hide()
            headerBar = (parent as ProjectDetailsView).headerBar
        }
        val tabs = findViewById<TabLayout>(R.id.tabs)
        val pager = findViewById<NonSwipeableViewPager>(R.id.view_pager)
        when {
            isForSubWiki -> {
                headerBar.setActivityName(wikiName ?: ConfigurationCache.WikisLabel, this, true)
                tabs.hide()
                pager.hide()
                // The fragment receives the wiki's id, not a team id.
                showInContainer(SubWikiFragment.getInstance(extras.getString("id", "")), false)
            }
            project != null -> {
                headerBar.setActivityName(ConfigurationCache.WikisLabel, this, true)
                tabs.hide()
                pager.hide()
                showInContainer(ProjectWikiFragment.getInstance(), false)
            }
            else -> {
                // Only the tabbed form gets the search bar and button; the other forms show a
                // back-style title with no search.
                headerBar.setActivityName(ConfigurationCache.WikisLabel, this, false, false, true)
                headerBar.setSearchBar(this)
                findViewById<View>(R.id.container).hide()
                viewPager = pager
                pager.adapter = TabsAdapter(supportFragmentManager)
                // Five tabs, so a limit of 5 keeps every other tab alive and lets currentFragment
                // find any of them by tag.
                pager.offscreenPageLimit = 5
                tabs.tabMode = TabLayout.MODE_SCROLLABLE
                tabs.setupWithViewPager(pager)
                findViewById<View>(R.id.searchBtn).apply {
                    show()
                    setOnClickListener { headerBar.activateSearch() }
                }
            }
        }
        findViewById<View>(R.id.compose_btn).setOnClickListener { openComposer() }
    }

    private inner class TabsAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = 5
        override fun getItem(position: Int): Fragment = when (position) {
            // Positions 0 and any unexpected index both give the all-wikis tab, in step with
            // getPageTitle.
            1 -> MyWikiFragment.instance
            2 -> PinnedWikiFragment.getInstance()
            3 -> RecentWikiFragment.getInstance()
            4 -> DraftWikisFragment()
            else -> AllWikiFragment.instance
        }

        override fun getPageTitle(position: Int): CharSequence = when (position) {
            1 -> String.format(getString(R.string.str_my_per), ConfigurationCache.WikisLabel)
            2 -> String.format(getString(R.string.str_pinned_post_only), "")
            3 -> getString(R.string.str_recent)
            4 -> getString(R.string.str_dm_draft_list)
            else -> String.format(getString(R.string.str_all_post), ConfigurationCache.WikisLabel)
        }
    }

    private fun showInContainer(fragment: Fragment, addToBackStack: Boolean) {
        findViewById<View>(R.id.container).show()
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        // Only sub-wikis opened from the tabs are stacked; the first fragment of the team and
        // sub-wiki forms is not, so Back there closes the screen.
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    /** A wiki opened from the "all wikis" tab: its sub-wikis over the tabs, Back returns. */
    fun attachProjectFragment(id: String, name: String?) {
        findViewById<View>(R.id.tabs).hide()
        viewPager?.hide()
        headerBar.setActivityName(name ?: ConfigurationCache.WikisLabel, this, true)
        showInContainer(SubWikiFragment.getInstance(id), true)
    }

    /** A wiki row opened in place (WikiAdapter): its sub-wikis are fetched (384). */
    fun onLoadSubItem(post: Post) {
        // Page 1 with the final argument 0; replies come back as request type 384 through
        // cacheModified.
        RequestUtility.getSubWikisById(this, post.id, this, 1, 0)
    }

    private fun openComposer() {
        val intent = Intent(this, ShareScreen::class.java)
        intent.putExtra("FILTER_STRING", getString(R.string.create_a_wiki))
        // The new wiki is attached to the team only when one is known, so the module-wide composer
        // gets no project id.
        if (projectID.isNotEmpty()) intent.putExtra("projectId", projectID)
        isActivityPerformed = true
        startActivity(intent)
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        // Replies the base class already dealt with are not sent again.
        if (response.isHandled) return response
        val type = transaction.requestType
        val error = response.errorString
        when (type) {
            175, 177, 183, 184, 185, 384 -> {
                var count: Any? = null
                val data = response.response?.get("data")
                // On success the message carries how many posts the page returned (null if the
                // shape differs), and on error the error text.
                if (!response.isError && data is HashMap<*, *>) count = (data["posts"] as? ArrayList<*>)?.size
                mHandler.sendMessage(mHandler.obtainMessage(1, type, if (response.isError) 4 else 3, if (response.isError) error else count))
            }
            390 -> mHandler.sendMessage(mHandler.obtainMessage(1, 390, if (response.isError) 4 else 3,
                Cache.masterPostList[transaction.extraInfo as? String]))
            297 -> mHandler.sendMessage(mHandler.obtainMessage(1, 297, if (response.isError) 4 else 3,
                if (response.isError) error else transaction.extraInfo))
            385, 386, 387, 393, 569 -> mHandler.sendMessage(
                if (response.isError) mHandler.obtainMessage(1, type, 4, error) else mHandler.obtainMessage(2, -129, type))
        }
        return response
    }

    override fun handleUI(msg: Message) {
        when {
            // Search results go to SearchWikiFragment even when it is not the current list; on
            // success the extra info is passed on as text.
            msg.what == 1 && msg.arg1 == 297 -> {
                val search = supportFragmentManager.findFragmentByTag(SearchWikiFragment.TAG) as? SearchWikiFragment
                if (msg.arg2 == 3) search?.setServerData(msg.obj.toString())
                else if (msg.obj is String) MAToast.makeText(this, msg.obj as String, Toast.LENGTH_SHORT)
            }
            // Action errors are shown here rather than in the list, and the header's loader is
            // stopped.
            msg.what == 1 && msg.arg1 in intArrayOf(385, 386, 387, 393, 569) -> {
                headerBar.hideProgressLoaderInUI()
                if (msg.obj is String) MAToast.makeText(this, msg.obj as String, Toast.LENGTH_SHORT)
            }
            (msg.what == 1 || msg.arg1 == -129) && currentFragment is BaseWikiListFragment ->
                (currentFragment as BaseWikiListFragment).handleUI(msg)
            else -> super.handleUI(msg)
        }
    }

    /** What a wiki list does not take itself goes to the screen's own handling. */
    fun handleUiInParent(message: Message) {
        // Lets a wiki list hand back a message it does not handle, reaching the base screen
        // without coming through this class's handleUI again.
        super.handleUI(message)
    }

    override fun isSearchUIEnable(isEnable: Boolean) {
        if (isEnable) {
            findViewById<View>(R.id.tabs).hide()
            viewPager?.hide()
            findViewById<View>(R.id.searchBtn).hide()
            findViewById<View>(R.id.container).show()
            // The search fragment is tagged so that filterQuery, searchOnServer and handleUI can
            // find it later.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, SearchWikiFragment.getInstance(), SearchWikiFragment.TAG).commit()
        } else {
            // Removing the search fragment ends its results; showing the tabs again restores the
            // tabbed form.
            supportFragmentManager.findFragmentByTag(SearchWikiFragment.TAG)?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
            findViewById<View>(R.id.container).hide()
            findViewById<View>(R.id.tabs).show()
            viewPager?.show()
            findViewById<View>(R.id.searchBtn).show()
        }
    }

    override fun filterQuery(query: String) {
        (supportFragmentManager.findFragmentByTag(SearchWikiFragment.TAG) as? SearchWikiFragment)?.doFilter(query)
    }

    override fun searchOnServer(query: String) {
        // The query is kept as a recent hint before sending, so it is offered even if the search
        // fails.
        RecentCache.recentlySearchHints.add(query)
        Utility.hideKeyboard(this)
        (supportFragmentManager.findFragmentByTag(SearchWikiFragment.TAG) as? SearchWikiFragment)?.setServerSearchingHint()
        // Request type 297 starting at page 1, with Constants.SEARCH_COUNT_POST_WIKI as the page
        // size.
        RequestUtility.searchProjectPostsOrWikis(this, null, this, 297, 1, Constants.SEARCH_COUNT_POST_WIKI, query)
    }

    override fun searchItem(searchKey: String) {
        // A tapped recent search fills the bar first, so the shown query matches the results.
        headerBar.setSearchQuery(searchKey)
        searchOnServer(searchKey)
    }

    override fun getHintText(): String = getString(R.string.str_search_in) + " " + ConfigurationCache.WikisLabel

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A stacked sub-wiki is closed first, and the tabs and the searchable title are restored
        // for it.
        if (keyCode == KeyEvent.KEYCODE_BACK && supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            findViewById<View>(R.id.container).hide()
            findViewById<View>(R.id.tabs).show()
            viewPager?.show()
            headerBar.setActivityName(ConfigurationCache.WikisLabel, this, false, false, true)
            return true
        }
        // Back with nothing stacked closes the screen instead of the base handling; other keys go
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
