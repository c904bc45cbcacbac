/*
 * Shows who upvoted and who downvoted an answer or a review as two tabs over a non-swipeable
 * pager, each holding a fragment that receives the answer or review id from the launching intent.
 * Tab labels start bare and get a count appended when a fragment reports its total through
 * onReactionListloaded. Cache results for request types 631, 632, 641 and 642 go from
 * cacheModified through mHandler to handleUI, which shows any error and reloads the matching
 * fragment if it is on screen. Every way out clears the shared upvote and downvote lists in Cache
 * before finishing.
 */
package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.OnReactionListLoadedListener
import com.ms.engage.ui.learns.fragments.DownvoteFragment
import com.ms.engage.ui.learns.fragments.UpvoteFragment
import com.ms.engage.utils.hide
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class UpvoteDownvoteActivity : EngageBaseActivity(), OnReactionListLoadedListener {

    /**
     * Set in onCreate before init runs; init and createTabView dereference it with !!, so that
     * order must hold.
     */
    lateinit var instance: WeakReference<UpvoteDownvoteActivity>
    lateinit var headerBar: MAToolBar
    /**
     * Filled once by init with the upvote fragment at index 0 and the downvote fragment at index
     * 1; tab positions and onReactionListloaded rely on that order.
     */
    var fragmentList = ArrayList<Fragment>()
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    /**
     * Only the visible page is resumed; the other is held at started. getCount and getItem read
     * the activity's fragmentList, not the fragment parameter.
     */
    inner class ViewPagerAdapter(fm: FragmentManager, val fragment: ArrayList<Fragment>) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        /**
         * Titles stay empty because init gives each tab its own custom view with the label.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }
    }

    fun init() {

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        headerBar = MAToolBar(instance.get() as AppCompatActivity, toolbar)
        headerBar.removeAllActionViews()
        headerBar.setActivityName(
            getString(R.string.str_vote),
            instance.get() as AppCompatActivity, true
        )

        // If the extras hold both keys, isAnswer ends false because the reviewID check runs
        // second; with neither key the bundle stays empty.
        val bundle = Bundle()
        val intent = intent.extras
        if (intent != null) {
            if (intent.containsKey("answerID")) {
                bundle.putString("answerID", intent.getString("answerID"))
                bundle.putBoolean("isAnswer", true)
            }
            if (intent.containsKey("reviewID")) {
                bundle.putString("reviewID", intent.getString("reviewID"))
                bundle.putBoolean("isAnswer", false)
            }
        }
        val upvoteFragment = UpvoteFragment()
        val downvoteFragment = DownvoteFragment()

        // Both fragments share this one Bundle instance.
        upvoteFragment.arguments = bundle
        downvoteFragment.arguments = bundle

        fragmentList.add(upvoteFragment)
        fragmentList.add(downvoteFragment)

        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragmentList)
        findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter = viewPagerAdapter

        findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem = 0

        findViewById<NonSwipeableViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                instance.get()!!,
                R.color.tab_indicator_color
            )
        )
        // Builds one tab per pager page, so tabs 0 and 1 exist for the !! below; custom views are
        // set after this call because it creates the tabs.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<NonSwipeableViewPager>(R.id.viewPager))

        val toUpvote = findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!
        toUpvote.customView = createTabView(0, "0")

        val toDownvote = findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!
        toDownvote.customView = createTabView(1, "0")
    }

    /**
     * Builds the custom tab view, labeled upvoted for position 0 and downvoted for position 1. A
     * count of "0" gives the bare label, while "5" gives the label followed by "(5)". Any other
     * position keeps the layout's own text.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun createTabView(position: Int, count: String): View {
        val root = LayoutInflater.from(this).inflate(R.layout.main_tabs_layout_single_tab, null)
        val tabLabel = root.findViewById<TextView>(R.id.tabLabel)
        root.findViewById<LinearLayout>(R.id.updateCountIcon_layout).hide()

        tabLabel.setTextColor(ContextCompat.getColor(instance.get()!!, R.color.black))
        tabLabel.setTypeface(null, Typeface.BOLD)

        when (position) {
            0 -> {

                if (count == "0") {
                    tabLabel.text = getString(R.string.str_upvoted)
                } else {
                    tabLabel.text = getString(R.string.str_upvoted) + "(" + count + ")"
                }
            }
            1 -> {
                if (count == "0") {
                    tabLabel.text = getString(R.string.str_downvoted)
                } else {
                    tabLabel.text = getString(R.string.str_downvoted) + "(" + count + ")"
                }
            }
        }

        return root
    }

    /**
     * Shared exit path for the back key, the toolbar home item and the action button. The Cache
     * lists are cleared so the next opening of this screen does not show these entries.
     */
    private fun handleBack() {
        Cache.upvoteList.clear()
        Cache.downvoteList.clear()
        this.finish()
    }

    /**
     * Runs the base handling first and only forwards results the base left unhandled. A forwarded
     * message has what 1, arg1 set to the request type, and arg2 set to 4 with the error string as
     * obj on failure, or 3 on success. Other request types are returned unchanged.
     */
    public override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)

        val requestType = transaction.requestType

        // Vote request results are passed on to handleUI
        if (!response.isHandled) {
            val handler = mHandler
            if (response.isError) {
                when (requestType) {
                    631, 632, 641, 642 -> {
                        val msg = handler.obtainMessage(
                            1,
                            requestType,
                            4,
                            response.errorString
                        )
                        handler.sendMessage(msg)
                    }
                }
            } else {
                when (requestType) {
                    631, 632, 641, 642 -> {
                        val msg = handler.obtainMessage(1, requestType, 3)
                        handler.sendMessage(msg)
                    }
                }
            }
        }
        return response
    }

    /**
     * Returns null until init has created the adapter, so handleUI can run safely before setup.
     */
    fun getCurrentFragment(): Fragment? {
        var fragment: Fragment? = null
        if (this::viewPagerAdapter.isInitialized) {
            fragment = viewPagerAdapter.getItem(findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem)
        }
        return fragment
    }

    /**
     * Handles the messages built in cacheModified: 631 and 641 map to the upvote list, and 632 and
     * 642 to the downvote list.
     */
    override fun handleUI(msg: Message?) {

        if (msg != null) {
            val i = msg.what
            if (i == 1) {
                when (msg.arg1) {
                    631, 641 -> {
                        // A toast appears only for failures (arg2 4). The list is reloaded on both
                        // success and failure.
                        if (msg.arg2 == 4 && msg.obj != null) {
                            MAToast.makeText(instance.get(), msg.obj.toString(), 0)
                        }
                        val currentFragment = getCurrentFragment()
                        // The reload happens only when the attached page is the matching fragment;
                        // a 632 result that arrives while the upvote tab is shown changes nothing.
                        if (currentFragment != null && currentFragment.isAdded && currentFragment is UpvoteFragment) {
                            currentFragment.setListData(true)
                        }
                    }
                    632, 642 -> {
                        if (msg.arg2 == 4 && msg.obj != null) {
                            MAToast.makeText(instance.get(), msg.obj.toString(), 0)
                        }
                        val currentFragment = getCurrentFragment()
                        if (currentFragment != null && currentFragment.isAdded && currentFragment is DownvoteFragment) {
                            currentFragment.setListData(true)
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Only the action button is handled; a null view throws here.
        if (v!!.id == R.id.action_btn) {
            handleBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        instance = WeakReference(this)
        setContentView(R.layout.activity_review_vote)
        init()

    }

    /**
     * The back key is consumed and returns true, so the default back handling never runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        return when {
            keyCode == KeyEvent.KEYCODE_BACK -> {
                handleBack()
                true
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    /**
     * The home item calls handleBack and still passes the event to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            handleBack()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called by a fragment with its tab position and total. Position 1 with a total of 12 sets the
     * label to downvoted followed by "(12)", while a total of 0 restores the bare label. The tab
     * must already hold the view from createTabView, or the !! throws.
     */
    @SuppressLint("SetTextI18n")
    override fun onReactionListloaded(position: Int, totalCount: Int) {

        val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)!!
        val tabView = tab.customView!!
        val title = tabView.findViewById<TextView>(R.id.tabLabel)

        when (position) {
            0 -> {
                if (totalCount == 0) {
                    title.text = getString(R.string.str_upvoted)
                } else {
                    title.text = getString(R.string.str_upvoted) + "(" + totalCount + ")"
                }
            }
            1 -> {
                if (totalCount == 0) {
                    title.text = getString(R.string.str_downvoted)
                } else {
                    title.text = getString(R.string.str_downvoted) + "(" + totalCount + ")"
                }
            }
        }
    }
}
