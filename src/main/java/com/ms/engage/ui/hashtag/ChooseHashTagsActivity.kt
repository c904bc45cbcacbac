/*
 * Hosts one fragment in a single container, picked once in init from the "class" intent extra, and
 * sets up the toolbar title and action button to match it. With no "class" extra it shows the
 * hashtag chooser fragment with a done button. The tag field records when the activity feed
 * fragment is hosted, so cacheModified and handleUI can send cache updates and UI messages to that
 * fragment instead of only to the base class. Both the toolbar home button and the back key go
 * through handleBack, which returns RESULT_OK and finishes.
 */
package com.ms.engage.ui.hashtag

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.StringFormatter
import com.ms.engage.R
import com.ms.engage.datetimepicker.ClickActionListener
import com.ms.engage.datetimepicker.ClickDispatcher
import com.ms.engage.reactactivity.ResourceReservationFragment
import com.ms.engage.reactactivity.ViewHelper
import com.ms.engage.ui.ActivitiesFragment
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.TeamActivitiesFragment
import com.ms.engage.ui.feed.MultipleTeamList
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

class ChooseHashTagsActivity : EngageBaseActivity(), HeaderBarInterface {

    /**
     * Created in init. Because it is lateinit, getMAHeaderBar and toggleActionButton throw if they
     * are called before init has run.
     */
    lateinit var headerBar: MAToolBar
    /**
     * Stays empty unless init hosts the feed fragment. Any value other than the two fragment tags
     * makes the routing methods fall through to base handling.
     */
    var tag: String = ""
    /**
     * Filled by updateUniversalComposeOptions just before the compose dialog opens.
     */
    private var composeOptions: java.util.ArrayList<String>? = null

    lateinit var instance:WeakReference<ChooseHashTagsActivity>

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before init, which dereferences it to get the activity for the toolbar and
        // dialogs.
        instance = WeakReference(this)
        setMenuDrawer(R.layout.choose_hash_tags_activity)

        // Runs after the layout call because it looks up the toolbar, container and bottom
        // navigation views by id.
        init()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            handleBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The back key takes the same path as the toolbar home button. Any other key returns false,
     * reporting it as unhandled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return false
    }

    override fun getMAHeaderBar(): MAToolBar {
        return headerBar
    }

    /**
     * Passes the transaction to the hosted feed fragment when one is found under the tag, then
     * always to the base class. If the fragment is not attached yet, the safe cast gives null and
     * the fragment call is skipped.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        if (tag == ActivitiesFragment.TAG) {
            (supportFragmentManager.findFragmentByTag(ActivitiesFragment.TAG) as? ActivitiesFragment)?.cacheModified(transaction!!)
        } else if (tag == TeamActivitiesFragment.TAG) {
            (supportFragmentManager.findFragmentByTag(TeamActivitiesFragment.TAG) as? TeamActivitiesFragment)?.cacheModified(transaction!!)
        }
        return super.cacheModified(transaction)
    }

    /**
     * Unlike cacheModified, a message goes either to the feed fragment or to the base class, never
     * to both.
     */
    override fun handleUI(message: Message?) {
        if (tag == ActivitiesFragment.TAG) {
            (supportFragmentManager.findFragmentByTag(ActivitiesFragment.TAG) as? ActivitiesFragment)?.handleUI(message!!)
        } else if (tag == TeamActivitiesFragment.TAG) {
            (supportFragmentManager.findFragmentByTag(TeamActivitiesFragment.TAG) as? TeamActivitiesFragment)?.handleUI(message!!)
        } else {
            super.handleUI(message)
        }
    }
    /**
     * Lets a hosted fragment reach the base class handling directly, bypassing the routing in
     * handleUI.
     */
    fun handleUIinParent(message: Message) {
        super.handleUI(message)
    }

    fun init() {
        headerBar = MAToolBar(
            instance!!.get() as AppCompatActivity,
            findViewById<Toolbar>(R.id.toolbar)
        )

        if (intent != null && intent.extras != null && intent.extras?.containsKey("class") == true) {
            val extras = intent.extras!!
            // Both feed tags load ActivitiesFragment under ActivitiesFragment.TAG, so
            // findFragmentByTag in the routing methods can locate it.
            if (extras.getString("class", "") == ActivitiesFragment.TAG || extras.getString(
                    "class",
                    ""
                ) == TeamActivitiesFragment.TAG
            ) {
                tag = ActivitiesFragment.TAG
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, ActivitiesFragment(), ActivitiesFragment.TAG)
                    .commit()

                // The bottom navigation is shown only when the caller passes the
                // from_side_navigation extra.
                if (intent.hasExtra("from_side_navigation")) {
                    findViewById<RelativeLayout>(R.id.bottomNavigation).show()

                }
            } else if (extras.getString("class") == "MultipleTeamList") {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, MultipleTeamList()).commit()
                headerBar.setActivityName(
                    getString(R.string.str_header_teams), instance!!.get() as AppCompatActivity, true, true
                )
            } else if (extras.getString("class") == "ResourceReservationFragment") {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, ResourceReservationFragment()).commit()
                // The title puts the resources string into the select template. The Apply button
                // then dispatches through ClickActionListener with code 9.
                headerBar.setActivityName(
                    StringFormatter.format(
                        arrayOf(getString(R.string.str_resources)),
                        1,
                        getString(R.string.str_select_formatted),
                        "format(format, *args)"
                    ),
                    instance!!.get() as AppCompatActivity,
                    true,
                    false
                )
                // Clears any earlier action views so only the Apply button remains.
                headerBar.removeAllActionTextViews()
                headerBar.setTextButtonAction(
                    R.string.str_apply,
                    getString(R.string.str_apply),
                    ClickActionListener(this, 9)
                )
            }

        } else {
            // This default path is the hashtag chooser, titled with the configured plural name and
            // given a done button dispatched with code 11.
            headerBar.setActivityName(
                ConfigurationCache.HashTagPluralName, instance!!.get() as AppCompatActivity, true
            )
            headerBar.removeAllActionTextViews()
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ChooseHashTagFragment()).commit()
            headerBar.setTextButtonAction(
                R.string.done,
                getString(R.string.done),
                ClickDispatcher(this, 11)
            )
        }
    }
    /**
     * Shows the toolbar action button only while the cached reservation list has entries.
     */
    fun toggleActionButton(){
        val actionButton = headerBar.actionButton
        if (Cache.severResourcesReservationList.isNotEmpty())
            actionButton.show()
        else
            actionButton.hide()

    }
    /**
     * Returns RESULT_OK whether or not anything was chosen. The pending-transition flag is set
     * except when the feed fragment is hosted.
     */
    fun handleBack() {
        Utility.hideKeyboard(this)
        setResult(Activity.RESULT_OK)
        isActivityPerformed = true
        if (tag != ActivitiesFragment.TAG)
            isOverridePendingTransition = true
        finish()
    }

    /**
     * The compose button shrinks on press and is restored on cancel. On release it opens the
     * compose dialog when the animation helper returns its id and no toolbar search is active.
     * Every other view gets base handling, and true is always returned, consuming each event.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when(event.action){
            MotionEvent.ACTION_DOWN -> if (v.id == R.id.compose_btn) v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f)) else super.onTouch(
                v,
                event
            )
            MotionEvent.ACTION_UP ->{
                if (v.id == R.id.compose_btn) {
                    if (ViewHelper.startViewAnimation(1.0f, 0.5f, v) == R.id.compose_btn && !KUtility.isSearchActive(
                            headerBar
                        )
                    ) {
                        updateUniversalComposeOptions()
                        Utility.openComposeDialog(
                            instance!!.get() as Activity,
                            composeOptions
                        ).show()
                    }
                    // Runs on every release of the compose button, whether or not the dialog
                    // opened.
                    v.performClick()
                } else super.onTouch(v, event)
            }
            MotionEvent.ACTION_CANCEL -> if (v.id == R.id.compose_btn) v.startAnimation(
                UiUtility.getAnimation(
                    0.5f,
                    1.0f
                )
            ) else super.onTouch(v, event)
            else -> if (v.id != R.id.compose_btn) super.onTouch(v, event)
        }
        return true
    }

    /**
     * Rebuilds the options from the share actions for "DashBoard". The compose button is shown
     * only when at least one option exists.
     */
    fun updateUniversalComposeOptions() {
        composeOptions = ArrayList(
            listOf(*Utility.getAppsRelatedShareActions(instance!!.get() as Context, "DashBoard", false))
        )
        if (composeOptions!!.isNotEmpty()) findViewById<TextAwesome>(R.id.compose_btn).show() else findViewById<TextAwesome>(
            R.id.compose_btn
        ).hide()
    }
}
