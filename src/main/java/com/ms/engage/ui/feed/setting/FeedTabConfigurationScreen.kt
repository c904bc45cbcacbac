/*
 * Hosts a two-page, non-swipeable pager for editing the primary and secondary feed tab
 * configuration, with two header buttons that switch pages and show item counts read from Cache.
 * onCreate asks RequestUtility for the configuration, passing this activity as the cache listener,
 * and shows a loader in the toolbar. A successful reply of request type 583 arrives in
 * cacheModified, is posted to mHandler, and handleUI then hides the loader, reloads the visible
 * fragment's list and refreshes the counts. Leaving through the back key or the toolbar home item
 * saves the configuration and returns RESULT_OK only when isDirty is true; otherwise it returns
 * RESULT_CANCELED.
 */
package com.ms.engage.ui.feed.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ViewClickDispatcher2
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager

import java.lang.ref.WeakReference

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class FeedTabConfigurationScreen : EngageBaseActivity(), UpdateCount {
    private lateinit var pagerAdapter: ViewPagerAdapter
    /**
     * Assigned at the start of onCreate; each use casts it back to this activity, either as
     * AppCompatActivity for the toolbar or as ICacheModifiedListener for requests.
     */
    lateinit var instance: WeakReference<FeedTabConfigurationScreen>
    lateinit var headerBar: MAToolBar
    /**
     * Backing field for isDirty; handleBack reads it to choose between saving with RESULT_OK and
     * leaving with RESULT_CANCELED.
     */
    private var dirty = false

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference<FeedTabConfigurationScreen>(this)
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.feed_tab_confi_screen)
        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById(R.id.toolBar))
        headerBar.setActivityName(
            getString(R.string.str_configure_tabs),
            instance.get() as AppCompatActivity,
            true
        )
        // Runs before pagerAdapter is assigned, so only the button labels change here; the
        // isInitialized check in updatedHeaderCount skips the fragment step.
        updatedHeaderCount()
        findViewById<TextView>(R.id.select_team_btn).setOnClickListener(ViewClickDispatcher2(this, 16))
        // Refreshes the counts and moves to page 1, the secondary fragment, which is the second
        // one added to the adapter below.
        findViewById<TextView>(R.id.select_people_btn).setOnClickListener {
            updatedHeaderCount()
            findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = 1
        }

        // The loader shown next stays visible until handleUI receives a message for request type
        // 583.
        RequestUtility.getFeedConfiguration(instance.get() as ICacheModifiedListener)
        headerBar.showProgressLoaderInUI()

        findViewById<View>(R.id.team_people_selector_layout).show()
        findViewById<RelativeLayout>(R.id.progressBar).hide()

        // The order of addFragment calls fixes the page indices: 0 is primary and 1 is secondary,
        // matching the currentItem values the buttons set.
        pagerAdapter = ViewPagerAdapter(supportFragmentManager)
        pagerAdapter.addFragment(PrimaryConfigurationFragment(), getString(R.string.str_primary))
        pagerAdapter.addFragment(SecondaryConfigurationFragment(), getString(R.string.str_secondary))
        MAThemeUtil.setViewThemeDarkBackground(findViewById(R.id.team_people_selector_layout))
        findViewById<NonSwipeableViewPager>(R.id.viewpager).adapter = pagerAdapter
        findViewById<NonSwipeableViewPager>(R.id.viewpager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            }
        )
        updateTabColors()

        // Pull-to-refresh is turned off; the data comes only from the request made above.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
    }

    /**
     * Paints the team button as selected and the people button as unselected. Both background
     * drawables must be layer lists with layer1 and layer2 ids, or the LayerDrawable casts below
     * throw.
     */
    private fun updateTabColors() {
        findViewById<TextView?>(R.id.select_team_btn)!!.background =
            ContextCompat.getDrawable(
                findViewById<TextView>(R.id.select_team_btn)!!.context,
                R.drawable.team_selector_bg_selected
            )
        findViewById<TextView>(R.id.select_team_btn)!!.setTextColor(
            ContextCompat.getColor(
                findViewById<TextView>(
                    R.id.select_team_btn
                )!!.context, R.color.compose_tab_selected
            )
        )
        var drawable =
            findViewById<TextView?>(R.id.select_team_btn)!!.background as LayerDrawable
        drawable.findDrawableByLayerId(R.id.layer1).colorFilter = KUtility.geColorFilter(
            ContextCompat.getColor(
                findViewById<TextView>(
                    R.id.select_team_btn
                )!!.context, R.color.compose_tab_selected
            ),
            BlendModeCompat.SRC_IN
        )
        drawable.findDrawableByLayerId(R.id.layer2).colorFilter = KUtility.geColorFilter(
            ContextCompat.getColor(
                findViewById<TextView>(
                    R.id.select_team_btn
                )!!.context, R.color.compose_tab_selected
            ),
            BlendModeCompat.SRC_IN
        )
        // Replaces the compose_tab_selected text colour set above, so the team button text always
        // ends up white.
        findViewById<TextView>(R.id.select_team_btn)!!.setTextColor(
            Color.WHITE
        )

        findViewById<TextView?>(R.id.select_people_btn)!!.background =
            ContextCompat.getDrawable(
                findViewById<TextView>(R.id.select_people_btn)!!.context,
                R.drawable.people_selector_bg_unselected
            )
        findViewById<TextView>(R.id.select_people_btn)!!.setTextColor(
            ContextCompat.getColor(
                findViewById<TextView>(
                    R.id.select_people_btn
                )!!.context, R.color.compose_tab_selected
            )
        )
        drawable =
            findViewById<TextView?>(R.id.select_people_btn)!!.background as LayerDrawable
        drawable.findDrawableByLayerId(R.id.layer1).colorFilter = KUtility.geColorFilter(
            ContextCompat.getColor(
                findViewById<TextView>(
                    R.id.select_team_btn
                )!!.context, R.color.compose_tab_selected
            ),
            BlendModeCompat.SRC_IN
        )
        // On the people button only layer2 gets the unselected colour; layer1 keeps the selected
        // colour, as on the team button.
        drawable.findDrawableByLayerId(R.id.layer2).colorFilter = KUtility.geColorFilter(
            ContextCompat.getColor(
                findViewById<TextView>(
                    R.id.select_team_btn
                )!!.context, R.color.compose_tab_unselected
            ),
            BlendModeCompat.SRC_IN
        )
        // Boolean resources override the people button text colour per build; when none of these
        // flags is true it keeps compose_tab_selected.
        if (resources.getBoolean(R.bool.isLeapApp) || resources.getBoolean(R.bool.isColgateApp) || resources.getBoolean(
                R.bool.showComposeTabSelectionWhite
            )
        )
            findViewById<TextView>(R.id.select_people_btn).setTextColor(
                ContextCompat.getColor(baseContext, R.color.ack_done_color)
            )
        else if (resources.getBoolean(R.bool.isAlteon))
            findViewById<TextView>(R.id.select_people_btn).setTextColor(
                ContextCompat.getColor(baseContext, R.color.home_text_color)
            )

    }

    companion object {
        /** The team tab: counts and colours are refreshed, then the pager shows page 0. */
        fun onTabConfigViewClick(screen: FeedTabConfigurationScreen, view: View) {
            screen.updatedHeaderCount()
            screen.updateTabColors()
            screen.findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = 0
        }
    }

    /**
     * Saving starts before finish(), with this activity still passed as the listener for the save
     * request.
     */
    private fun handleBack() {
        val intent = Intent()
        if (isDirty) {
            setResult(Activity.RESULT_OK, intent)
            RequestUtility.saveFeedConfiguration(instance.get() as ICacheModifiedListener)
        } else
            setResult(Activity.RESULT_CANCELED, intent)
        this.isActivityPerformed = true
        finish()
    }

    /**
     * Consumes the back key by returning true, so the default back handling does not run;
     * handleBack calls finish() itself.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The base class sees the transaction first; this method only acts on responses it left
     * unhandled. A null transaction throws at the !! below.
     */
    override fun cacheModified(paramMTransaction: MTransaction?): MResponse {
        val mResponse = super.cacheModified(paramMTransaction)
        val requestType = paramMTransaction!!.requestType
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                ProgressDialogHandler.dismiss(this, "DIALOG")
                var errorResult: String? = mResponse.errorString
                // An error code of "1003", compared ignoring case, clears the message, so the
                // posted message carries a null error string.
                if (mResponse.code?.trim { it <= ' ' }
                        ?.isNotEmpty() == true && mResponse.code.equals("1003", true)) {
                    errorResult = null
                }
                // 583: feed configuration request
                if (requestType == 583)
                    // Posts what 1, arg1 set to the request type and arg2 4 for an error; handleUI
                    // only hides the loader for arg2 4 and does not use the error text.
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, errorResult))
            } else {
                if (requestType == 583)
                    // On success arg2 is 3 and the transaction's extraInfo is attached as the
                    // message object.
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            requestType,
                            3,
                            paramMTransaction.extraInfo
                        )
                    )
            }
        }
        return mResponse
    }

    override fun handleUI(paramMessage: Message?) {
        // Only what 1 with arg1 583 is handled here; every other message goes to the base class.
        if (paramMessage!!.what == 1) {
            when (paramMessage.arg1) {
                583 -> {
                    headerBar.hideProgressLoaderInUI()
                    when (paramMessage.arg2) {
                        3 -> {
                            val pager = findViewById<NonSwipeableViewPager>(R.id.viewpager)
                            (pagerAdapter.instantiateItem(pager, pager.currentItem) as BaseFeedConfigFragment).setListData()
                            updatedHeaderCount()
                        }
                    }
                }
                else ->
                    super.handleUI(paramMessage)
            }
        } else
            super.handleUI(paramMessage)

    }

    /**
     * Builds labels from the string resource plus the cached item count. For example, with three
     * primary items and str_primary as "Primary", the team button reads "Primary (3)"; with no
     * items it reads "Primary " with a trailing space.
     */
    override fun updatedHeaderCount() {

        val txtPrimary = StringBuilder()
        txtPrimary.append(getString(R.string.str_primary)).append(' ').append(
            if (Cache.primaryConfigItems.isNotEmpty()) "(${Cache.primaryConfigItems.size})" else ""
        )

        val txtSecondary = StringBuilder()
        txtSecondary.append(getString(R.string.str_secondary)).append(' ').append(
            if (Cache.secondaryConfigItems.isNotEmpty()) "(${Cache.secondaryConfigItems.size})" else ""
        )

        findViewById<TextView>(R.id.select_team_btn).text = txtPrimary.toString()
        findViewById<TextView>(R.id.select_people_btn).text = txtSecondary.toString()

        // Guards the first call from onCreate, which runs before the adapter is created; after
        // that, the current page's fragment refreshes its empty state.
        if (::pagerAdapter.isInitialized) {
            val pager = findViewById<NonSwipeableViewPager>(R.id.viewpager)
            (pagerAdapter.instantiateItem(pager, pager.currentItem) as BaseFeedConfigFragment).updateEmpty()
        }
    }

    /**
     * UpdateCount property; the getter and setter only read and write dirty, so whatever sets it
     * to true decides whether leaving saves.
     */
    override var isDirty: Boolean
        get() = dirty
        set(newDirty) {
            dirty = newDirty
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // After handleBack finishes the activity, the base implementation still runs and its
            // result is returned.
            android.R.id.home -> handleBack()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed state.
     * The adapter stores the fragment instances it is given and returns them by position.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * fragmentList and titleList are parallel lists; addFragment keeps them the same length so
         * a position indexes both.
         */
        private val fragmentList: ArrayList<Fragment>
        private val titleList: ArrayList<String>

        init {
            fragmentList = ArrayList()
            titleList = ArrayList()
        }

        internal fun addFragment(fragment: Fragment, title: String) {
            fragmentList.add(fragment)
            titleList.add(title)
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titleList[position]
        }
    }

}
