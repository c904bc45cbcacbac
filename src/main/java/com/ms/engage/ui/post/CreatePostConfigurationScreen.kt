/*
 * Lets the user pick a post template in one of two tabs before composing a post. onCreate reads
 * the project extras, sets up the header and the two tab buttons, and either shows cached
 * templates or starts request 694 with the refresh spinner on. When 694 completes, cacheModified
 * posts a message and handleUI turns the spinner off, shows any error, and rebuilds the pager
 * through showTemplates. Pull-to-refresh and onRefresh repeat the request. onViewClicked switches
 * to the content tab.
 */
package com.ms.engage.ui.post

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ViewClickListener
import com.ms.engage.ui.feed.questions.QuestionsClickRouter
import com.ms.engage.ui.hashtag.fragment.HashTagRefreshListener
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * "Write a post" on newer servers: pick a template first, from the content templates (first tab)
 * or the alert templates (second tab), each a PostTemplateFragment that goes on to ShareScreen
 * ("FILTER_STRING", "projectId", "isProject" are passed through). The templates come from request
 * 694 (Cache.postTemplateList / alertPostTemplateList); pull to refresh asks again.
 */
class CreatePostConfigurationScreen : EngageBaseActivity() {

    var projectId: String = ""
    var isProject: Boolean = false
    private lateinit var headerBar: MAToolBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_post_configuration_layout)
        projectId = intent.getStringExtra("projectId") ?: ""
        // Without an explicit flag, the screen counts as a project post whenever a project id was
        // passed.
        isProject = intent.getBooleanExtra("isProject", projectId.isNotEmpty())
        headerBar = MAToolBar(this, findViewById<View>(R.id.headerBar) as Toolbar)
        headerBar.setActivityName(intent.getStringExtra("FILTER_STRING") ?: getString(R.string.str_write_a_post), this, true)

        findViewById<TextView>(R.id.select_team_btn).text = ConfigurationCache.PostSingularName
        findViewById<TextView>(R.id.select_people_btn).setText(R.string.str_alert_label)
        // Tab-button taps are routed through helper listeners, content by kind 13 and alerts by
        // kind 4, rather than through this activity's onClick.
        findViewById<View>(R.id.select_team_btn).setOnClickListener(ViewClickListener(this, 13))
        findViewById<View>(R.id.select_people_btn).setOnClickListener(QuestionsClickRouter(this, 4))
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(HashTagRefreshListener(this, 1))

        // The request is sent only when both cached lists are empty; if either has templates, they
        // are shown at once and a fresh copy needs a manual refresh.
        if (Cache.postTemplateList.isEmpty() && Cache.alertPostTemplateList.isEmpty()) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            RequestUtility.getAlertPostTemplates(this)
        } else {
            showTemplates()
        }
    }

    /** The two template lists, built again whenever new templates arrive. */
    private fun showTemplates() {
        // Index 0 is the content templates (isContent true) and index 1 the alert templates.
        val pages = listOf(true, false).map { content ->
            PostTemplateFragment().apply { arguments = Bundle().apply { putBoolean("isContent", content) } }
        }
        val pager = findViewById<NonSwipeableViewPager>(R.id.viewpager)
        // Setting a new adapter puts the pager back on page 0, so the current page is saved here
        // and restored below to keep the user on the alert tab after a refresh.
        val current = pager.currentItem
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int): Fragment = pages[position]
            // FragmentPagerAdapter looks for an existing fragment by its item id and reuses it, so
            // the ids must be new each time. Otherwise the old fragments, holding the old template
            // lists, would be reattached instead of these.
            override fun getItemId(position: Int): Long = System.identityHashCode(pages[position]).toLong()
        }
        pager.currentItem = current
        // The buttons are restyled only for the content tab; the alert tab's styling is left as it
        // was.
        if (current == 0) selectContentTab()
    }

    private fun selectContentTab() {
        val team = findViewById<TextView>(R.id.select_team_btn)
        val people = findViewById<TextView>(R.id.select_people_btn)
        team.background = ContextCompat.getDrawable(this, R.drawable.team_selector_bg_selected)
        team.setTextColor(ContextCompat.getColor(this, R.color.white))
        people.background = ContextCompat.getDrawable(this, R.drawable.people_selector_bg_unselected)
        people.setTextColor(ContextCompat.getColor(this, R.color.compose_tab_selected))
        findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = 0
    }

    fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        RequestUtility.getAlertPostTemplates(this)
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        if (transaction.requestType == 694)
            // Error becomes arg2 4 and success 3, with the error text as obj. The work is handed
            // to the handler so handleUI updates the views.
            mHandler.sendMessage(mHandler.obtainMessage(1, 694, if (response.isError) 4 else 3, response.errorString))
        return response
    }

    override fun handleUI(msg: Message) {
        // Only 694 results are handled here; everything else keeps the base screen's handling.
        if (msg.what != 1 || msg.arg1 != 694) {
            super.handleUI(msg)
            return
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // An error still rebuilds the pager below, so whatever templates are cached stay visible.
        if (msg.arg2 == 4 && msg.obj is String) MAToast.makeText(this, msg.obj as String, android.widget.Toast.LENGTH_SHORT)
        showTemplates()
    }

    override fun onClick(v: View) {
        // The title and the back button both close the screen; other views go to the base handler.
        if (v.id == R.id.activity_title || v.id == R.id.header_back_btn) {
            isActivityPerformed = true
            finish()
        } else {
            super.onClick(v)
        }
    }

    companion object {
        /** The content tab button (the alert tab goes through QuestionsClickRouter kind 4). */
        @JvmStatic
        fun onViewClicked(screen: CreatePostConfigurationScreen, view: View) {
            // Only the content button is acted on; any other view passed in is ignored.
            if (view.id == R.id.select_team_btn) screen.selectContentTab()
        }
    }
}
