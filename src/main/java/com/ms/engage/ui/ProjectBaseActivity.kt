/*
 * Serves as the shared base for team screens: it works out which team to show from the launch
 * extras, builds that team's right-hand drawer of modules, and routes taps on the drawer, the
 * compose button and the join controls to the right module screens. onCreate stores a weak self
 * reference and calls readIntent, which looks the Project up in MATeamsCache. A subclass then
 * calls setProjectMenuDrawer, and setupDrawerHeader turns the shared Cache.tempprojectActionsList
 * into titles and icons for RHSCustomOptionAdapter. onClick compares each tapped title with
 * currentTab and landingPage to decide what to launch. cacheModified finishes the join request
 * that the join controls send as request type 126.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.Cache.TaskCache
import com.ms.engage.Engage
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.reactactivity.RoosterReactActivity
import com.ms.engage.service.AudioExoService
import com.ms.engage.ui.docs.DocsListView
import com.ms.engage.ui.feed.team.ProjectWallScreen
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.post.CreatePostConfigurationScreen
import com.ms.engage.ui.trackers.TrackersListView
import com.ms.engage.ui.wikis.WikiListView
import com.ms.engage.utils.Constants
import com.ms.engage.utils.HeaderIconUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Arrays

/**
 * Most module screens launched from here receive the team id as "projectId" and, where shown,
 * "FROM_LINK", which readIntent in the next screen reads back.
 */
@SuppressLint("Registered")
open class ProjectBaseActivity : EngageBaseActivity(), AdapterView.OnItemClickListener {

    /**
     * Weak self reference set in onCreate and restored by checkActivityInstance. Nearly every
     * method reads it with !!, so it must be set before any of them runs.
     */
    private var activityRef: WeakReference<ProjectBaseActivity>? = null
    private var optionsList: RecyclerView? = null
    /**
     * Team shown by this screen. It is looked up by projectId in readIntent, or taken from
     * MATeamsCache.tempProject for link launches, and stays null when neither has it. Many paths
     * dereference it with !!.
     */
    var project: Project? = null
    /**
     * Stays empty when the extras carry none of the id keys that readIntent checks.
     */
    var projectId: String = ""
    var isJoinVisible: Boolean = false
    /**
     * Title of the team's landing module, taken from the action list. onClick compares it with the
     * tapped drawer title, and setupDrawerHeader passes it to the adapter.
     */
    var landingPage: String = ""
    /**
     * Container id last passed to attacheProjectJoinFragment. cacheModified reuses it to rebuild
     * the join fragment after a join response; it is -1 until the first attach.
     */
    private var joinFragmentId = -1
    protected var isFromLink: Boolean = false
    protected var isProjectLanding: Boolean = false
    /**
     * Title of the module this screen shows. onClick checks it so that tapping the current module
     * keeps the screen instead of launching it again.
     */
    private var currentTab: String = ""
    /**
     * Compose dialog options. updateUniversalComposeOptions rebuilds this list, and onTouch then
     * adds or removes the start-chat entry before the dialog opens.
     */
    protected var list: ArrayList<String>? = null
    /**
     * Read from the "type" extra. openPostOrWikiList writes 0 for posts and 1 for wikis, and
     * setupDrawerHeader checks those values to mark the matching entry as current.
     */
    private var listType = -1
    private var fromChat = false
    private var isAdhoc = false
    /**
     * From the "join" extra. When true, the join layout is shown even to a member of a public
     * team.
     */
    private var joinRequested = false
    /**
     * Chooses between the two public department join strings in buildJoinDescription.
     */
    private var supportsDepartmentJoin = true
    /**
     * Drawer position forwarded by ProjectDummyActivity. When it is not -1 it replaces the
     * computed selection, minus 2.
     */
    private var selectedTagIndex = -1
    /**
     * Gallery filter codes from the intent, translated into list filter indexes just before
     * MediaGalleryListActivity opens.
     */
    private var mediaFilters: String? = ""


    /**
     * Takes the team id from the first key present, in this order: projectId, projectID, id,
     * conv_id, project_id. For example, a bundle with both id and conv_id uses id. With no extras
     * at all, the screen finishes through handleBack.
     */
    fun readIntent() {
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.containsKey("projectId")) {
                projectId = bundle.getString("projectId", "")
            } else if (bundle.containsKey("projectID")) {
                projectId = bundle.getString("projectID", "")
            } else if (bundle.containsKey("id")) {
                projectId = bundle.getString("id", "")
            } else if (bundle.containsKey("conv_id")) {
                projectId = bundle.getString("conv_id", "")
            } else if (bundle.containsKey("project_id")) {
                projectId = bundle.getString("project_id")!!
            }

            if (bundle.containsKey("FROM_LINK")) {
                isFromLink = bundle.getBoolean("FROM_LINK")
            }
            if (bundle.containsKey("type")) {
                listType = bundle.getInt("type")
            }
            if (bundle.containsKey("isProjectLanding")) {
                isProjectLanding = bundle.getBoolean("isProjectLanding")
            }
            // The index is read only when the "selTag" key is also present, as in the intent built
            // for ProjectDummyActivity, and defaults to -1.
            if (bundle.containsKey("selTag")) {
                selectedTagIndex = bundle.getInt("selTagIndex", -1)
            }
            if (bundle.containsKey("mediaGalleryFilters")) {
                mediaFilters = bundle.getString("mediaGalleryFilters")
            }
            // These two are read without a key check; a missing key reads as false.
            joinRequested = bundle.getBoolean("join")
            isAdhoc = bundle.getBoolean("isAdhoc")
            if (bundle.containsKey("fromChat")) {
                fromChat = bundle.getBoolean("fromChat")
            }
            // The temporary project is used only for link launches, and only when the cache has no
            // team with this id.
            project = MATeamsCache.getProject(projectId)
            if (project == null && isFromLink) {
                project = MATeamsCache.tempProject
            }
        } else {
            handleBack()
        }
    }

    /**
     * Marks the activity as performed before finishing. Unlike markActivityAsPerformed, it does
     * not notify a ProjectDetailsView parent.
     */
    private fun handleBack() {
        isActivityPerformed = true
        finish()
    }

    /**
     * With isContain set, installs the drawer layout, shows the options list, derives the landing
     * title and builds the header. Otherwise it sets a plain content view with the drawer locked
     * closed. Both paths then refresh the compose button.
     */
    fun setProjectMenuDrawer(contentId: Int, isContain: Boolean = false) {
        if (isContain) {
            super.setMenuDrawer(contentId)
            optionsList = findViewById<View>(R.id.nav_view).findViewById<View>(R.id.options_list_id) as RecyclerView
            optionsList!!.visibility = View.VISIBLE
            // Entries of tempprojectActionsList are string resource ids, so getString turns them
            // into titles. The list may still be empty here if onStart has not yet built it, in
            // which case landingPage and currentTab stay as they were.
            if (Cache.tempprojectActionsList.size > 0 && project != null) {
                val tempLandingPage: String
                // The stored landing index is used only when it is set and the landing page is the
                // pages or wall constant; otherwise the first action is the landing page. For
                // example, index 2 with a wall landing page gives the title of the third action.
                if (project!!.landingPageIndex != -1 && project!!.landingPage != null && (project!!.landingPage == Constants.PROJECT_LANDING_PAGE_PAGES || project!!.landingPage == Constants.PROJECT_LANDING_PAGE_WALL)) {
                    tempLandingPage = getString(Cache.tempprojectActionsList[project!!.landingPageIndex]!!.toInt())
                } else {
                    tempLandingPage = getString(Cache.tempprojectActionsList[0]!!.toInt())
                }
                currentTab = tempLandingPage
                landingPage = tempLandingPage
            }
            // readIntent runs again when the project was not found, so the header can still be
            // built.
            if (project == null) {
                readIntent()
            }
            setupDrawerHeader()
        } else {
            super.setContentView(contentId)
            // The drawer exists in the layout but cannot be swiped open on screens that use this
            // path.
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        updateComposeActions()
    }

    /**
     * Uses the drawer on the END side. Each opening re-reads the intent if needed and rebuilds the
     * whole header, so the drawer reflects the current project state; the method does nothing when
     * the layout has no drawer.
     */
    fun toggleDrawerLayoutNew() {

        if (findViewById<View?>(R.id.drawer_layout) != null) {
            val drawer: DrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
            if (drawer.isDrawerOpen(GravityCompat.END)) {
                drawer.closeDrawer(GravityCompat.END, true)
            } else {
                drawer.openDrawer(GravityCompat.END, true)
                if (project == null) {
                    readIntent()
                }
                setupDrawerHeader()
            }
        }
    }

    /**
     * Returns at once without a project. Otherwise it fills two parallel lists, options for titles
     * and actions for icon string resources, with one entry per module, and also sets up the join,
     * share and search rows.
     */
    private fun setupDrawerHeader() {
        if (project == null) return
        val options = ArrayList<String>()
        val actions = ArrayList<Int>()

        // Set Conversation Profile Photo. Show generic photo if photo not set.
        findViewById<View>(R.id.nav_view).findViewById<View>(R.id.profile_layout).show()

        findViewById<View>(R.id.nav_view).findViewById<View>(R.id.profile_layout).setOnClickListener(DispatchClickListener3(this, 5))

        findViewById<View>(R.id.nav_view).findViewById<View>(R.id.closeDrawer).setOnClickListener { toggleDrawerLayoutNew() }
        val profileImage = findViewById<View>(R.id.nav_view).findViewById<View>(R.id.profile_image) as SimpleDraweeView
        val name = findViewById<View>(R.id.nav_view).findViewById<View>(R.id.project_name) as TextView
        name.text = project!!.name
        val lastActiveTime = findViewById<View>(R.id.nav_view).findViewById<View>(R.id.last_active_time) as TextView
        // Combines the localized "last activity" prefix with the formatted time of the team's last
        // activity.
        lastActiveTime.text = getString(R.string.last_activity)+" "+ TimeUtility.formatTime(project!!.timeOfLastActivity)

        profileImage.visibility = View.VISIBLE
        // When getPhotoShape returns 2 the photo is drawn as a circle. The existing rounding
        // params are changed and set back, and nothing changes when the hierarchy has none.
        val shape = Utility.getPhotoShape(activityRef!!.get())
        if (shape == 2) {
            val roundingParams: RoundingParams? = profileImage.hierarchy.roundingParams
            roundingParams?.let {
                it.roundAsCircle = true
                profileImage.hierarchy.roundingParams = it
            }
        }

        // A colour of 0 counts as unassigned. The next colour is stored on the project, so later
        // placeholders for this team reuse it.
        if (project!!.bgColor == 0) {
            project!!.bgColor = UiUtility.getNextColor()
        }
        profileImage.hierarchy.setPlaceholderImage(
            Cache.getDefaultDrawableFromConvName(
                activityRef!!.get(), project,
                UiUtility.dpToPx(activityRef!!.get(), 110f)
            )
        )
        // A team with a default photo gets an empty URI, so the placeholder shows. Spaces in the
        // URL are encoded, for example "a b.png" becomes "a%20b.png".
        val profileUrl = if (project!!.hasDefaultPhoto) "" else project!!.profileImageUrl?.replace(" ".toRegex(), "%20") ?: ""
        profileImage.setImageURI(profileUrl)
        // Selection starts at the landing index and is refined by the loop and the checks after
        // it.
        var selIndex = project!!.landingPageIndex
        // Adhoc groups skip the module list and only get the Members entry appended below.
        if (!isAdhoc && Cache.tempprojectActionsList.size > 0) {
            for (i in 0..<Cache.tempprojectActionsList.size) {
                // The wall and calendar action constants map to the feed and calendar strings;
                // every other action id is already a string resource id and is used as is.
                val moduleStrId = when (Cache.tempprojectActionsList[i]) {
                    Constants.PROJECT_ACTIONS_WALL -> R.string.tab_feeds_str
                    Constants.PROJECT_ACTIONS_CALENDAR -> R.string.str_calendar
                    else -> Cache.tempprojectActionsList[i]!!
                }
                val actionTitle = getString(Cache.tempprojectActionsList[i]!!.toInt())
                // Team or network labels replace the default titles, matched case-insensitively.
                // For example, the Files action shows FilesLabel, and Tasks shows
                // TaskCache.taskNamePlural.
                val moduleTitle = when {
                    actionTitle.equals(getString(R.string.str_pages), true) -> project!!.pageLable
                    actionTitle.equals(getString(R.string.str_media_galleries), true) -> ConfigurationCache.mediaGalleryLabel
                    actionTitle.equals(getString(R.string.str_trackers_module_title), true) -> ConfigurationCache.TrackersLabel
                    actionTitle.equals(getString(R.string.str_learns_module_title), true) -> ConfigurationCache.LearnsLabel
                    actionTitle.equals(getString(R.string.str_wikis), true) -> ConfigurationCache.WikisLabel
                    actionTitle.equals(getString(R.string.tab_wall_str), true) -> ConfigurationCache.InboxLabel
                    actionTitle.equals(getString(R.string.str_files), true) -> ConfigurationCache.FilesLabel
                    actionTitle.equals(getString(R.string.str_posts), true) -> ConfigurationCache.PostLable
                    actionTitle.equals(getString(R.string.str_tasks), true) -> TaskCache.taskNamePlural
                    actionTitle.equals(getString(R.string.str_learns_module_project), true) -> ConfigurationCache.LearnsLabel
                    else -> getString(moduleStrId)
                }
                options.add(moduleTitle)
                // The icon comes from the resource title, not the configured label, so a renamed
                // module keeps its icon.
                actions.add(getModuleIcon(moduleStrId))

                // Mark the module of the current screen as the selected option.
                val moduleStr = getString(moduleStrId)
                // Each branch pairs a module title with the screen class that shows it, and some
                // also check listType. The loop keeps running, so the last matching entry sets
                // selIndex.
                var isCurrent = true
                when {
                    moduleStr.equals(getString(R.string.members_txt), true) && this is ProjectMembersScreen ->
                        currentTab = getString(R.string.members_txt)
                    moduleStr.equals(getString(R.string.tab_feeds_str), true) && this is ProjectWallScreen ->
                        currentTab = getString(R.string.tab_feeds_str)
                    moduleStr.equals(getString(R.string.str_files), true) && this is DocsListActivity ->
                        currentTab = getString(R.string.str_files)
                    (moduleStr.equals(getString(R.string.str_tasks), true) || moduleStr.equals(TaskCache.taskNamePlural, true)) && this is TaskListNewScreen ->
                        currentTab = getString(R.string.str_tasks)
                    moduleStr.equals(getString(R.string.str_posts), true) && this is PostListView && listType == 0 ->
                        currentTab = getString(R.string.str_posts)
                    moduleStr.equals(getString(R.string.str_wikis), true) && this is WikiListView && listType == 1 ->
                        currentTab = ConfigurationCache.WikisLabel
                    moduleStr.equals(getString(R.string.settings_str), true) -> {}
                    (moduleStr.equals(getString(R.string.str_pages), true) || moduleStr.equals(project!!.pageLable, true))
                            && (this is NewReaderPostDetailActivityAsLandingPage || this is PageDetailActivity || this is CompanyInfoActivity) ->
                        currentTab = project!!.pageLable
                    (moduleStr.equals(ConfigurationCache.IdeaLabel, true) || moduleStr.equals(getString(R.string.str_ideas), true)) && this is IdeaListView ->
                        currentTab = getString(R.string.str_ideas)
                    moduleStr.equals(getString(R.string.str_messenger), true) && this is MAComposeScreen ->
                        currentTab = getString(R.string.str_messenger)
                    moduleStr.startsWith(getString(R.string.str_calendar)) && this is RoosterReactActivity ->
                        currentTab = getString(R.string.str_calendar)
                    // A title equal to the media gallery label, or starting with the gallery
                    // string, is marked current on the media gallery screen.
                    moduleStr.equals(ConfigurationCache.mediaGalleryLabel, true) && this is MediaGalleryListActivity ->
                        currentTab = ConfigurationCache.mediaGalleryLabel
                    moduleStr.startsWith(getString(R.string.str_media_galleries)) && this is MediaGalleryListActivity ->
                        currentTab = ConfigurationCache.mediaGalleryLabel
                    (moduleStr.equals(ConfigurationCache.TrackersLabel, true) || moduleStr.startsWith(getString(R.string.str_trackers_module_title))) && this is TrackersListView ->
                        currentTab = ConfigurationCache.TrackersLabel
                    (moduleStr.equals(ConfigurationCache.LearnsLabel, true) || moduleStr.startsWith(getString(R.string.str_learns_module_title))) && this is LMSActivity ->
                        currentTab = ConfigurationCache.LearnsLabel
                    else -> isCurrent = false
                }
                // On ProjectSummaryScreen, any entry that does not match clears the selection to
                // -1.
                if (isCurrent) {
                    selIndex = i
                } else if (activityRef!!.get() is ProjectSummaryScreen) {
                    selIndex = -1
                }
            }
        }
        // Adhoc groups always get Members as their last option.
        if (Utility.isAdhocGroup(project)) {
            options.add(getString(R.string.members_txt))
            actions.add(getModuleIcon(R.string.members_txt))
        }

        // Only the media gallery screen shows the share row, labelled with the gallery label;
        // tapping it opens team-scoped search.
        if(this is MediaGalleryListActivity) {
            val shareTxt = findViewById<View>(R.id.nav_view).findViewById<View>(R.id.share) as TextView
            shareTxt.text =
                getString(R.string.str_share) + " " + ConfigurationCache.mediaGalleryLabel

            findViewById<View>(R.id.nav_view).findViewById<View>(R.id.rhsShare).show()

            findViewById<View>(R.id.nav_view).findViewById<View>(R.id.rhsShare)
                .setOnClickListener { view: View ->
                    openSearchFromHeader(
                        view
                    )
                }
        }else{
            findViewById<View>(R.id.nav_view).findViewById<View>(R.id.rhsShare).hide()
        }
        //set up for Group Settings screen.
        if (activityRef!!.get() is MAGroupSettingsScreen) {
            selIndex = actions.size - 1
        }
        // For app type 7, when the team's creator is Engage.felixId, the join layout is left
        // untouched.
        if (!(EngageApp.getAppType() == 7 && project!!.creatorID == Engage.felixId)) {
            // Public, unarchived teams hide the join layout only for members who did not arrive
            // with a join request. Private or archived teams hide it for members. For example, a
            // member opening a public team with join=true still sees the layout.
            if (!project!!.isPrivate && !project!!.isArchived) {
                if (!joinRequested && project!!.isMyGroup) {
                    hideTeamJoinLayout()
                } else {
                    showTeamJoinLayout()
                    setupTeamJoinLayout()
                }
            } else {
                if (project!!.isMyGroup) {
                    hideTeamJoinLayout()
                } else {
                    showTeamJoinLayout()
                    setupTeamJoinLayout()
                }
            }
        }
        // A forwarded tag index wins over the computed selection; for example, selTagIndex 5
        // selects position 3.
        selIndex = if (selectedTagIndex != -1) selectedTagIndex - 2 else selIndex
        // Search within the team needs server 16.0 and Solr-based search, and is hidden from
        // non-members of private teams. Full-network search needs the same server conditions.
        if (Utility.isServerVersion16_0(activityRef!!.get()) && ConfigurationCache.isSolrBaseSearch) {
            if (project!!.isPrivate && !project!!.isMyGroup) {
                findViewById<View>(R.id.nav_view).findViewById<View>(R.id.rhsSearchIn).visibility = View.GONE
            } else {
                (findViewById<View>(R.id.nav_view).findViewById<View>(R.id.searchInText) as TextView).text =
                    String.format(
                        activityRef!!.get()!!.getString(R.string.str_search_in_project),
                        project!!.name
                    )
                findViewById<View>(R.id.nav_view).findViewById<View>(R.id.rhsSearchIn).visibility = View.VISIBLE
            }
        } else {
            findViewById<View>(R.id.nav_view).findViewById<View>(
                R.id.rhsSearchIn
            ).visibility = View.GONE
        }
        if (Utility.isServerVersion16_0(activityRef!!.get()) && ConfigurationCache.isSolrBaseSearch) {
            findViewById<View>(R.id.nav_view).findViewById<View>(R.id.rhsSearchFullNetwork)
                .visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.nav_view).findViewById<View>(
                R.id.rhsSearchIn
            ).visibility = View.GONE
            findViewById<View>(R.id.nav_view).findViewById<View>(R.id.rhsSearchFullNetwork)
                .visibility = View.GONE
        }

        // Listeners are attached whether or not these rows are visible.
        findViewById<View>(R.id.nav_view).findViewById<View>(R.id.rhsSearchIn)
            .setOnClickListener { view: View -> openSearchFromHeader(view) }
        findViewById<View>(R.id.nav_view).findViewById<View>(R.id.rhsSearchFullNetwork)
            .setOnClickListener { view: View -> openSearchDefault(view) }

        findViewById<View>(R.id.nav_view).findViewById<View>(R.id.rhsSettings)
            .setOnClickListener { openGroupSettings() }


        // Options are laid out in a two-column grid, with the landing page passed to the adapter
        // after it is set.
        val optionsListAdapter = RHSCustomOptionAdapter(
            options, actions, selIndex,
            activityRef!!.get(),
            activityRef!!.get()
        )
        optionsList!!.setLayoutManager(
            GridLayoutManager(
                activityRef!!.get(),
                2
            )
        )
        optionsList!!.setAdapter(optionsListAdapter)
        // A landing page named "Pages" is replaced by the team's page label, so it matches the
        // title shown in the options.
        if(getString(R.string.str_pages).equals(landingPage, ignoreCase = true)) landingPage = project!!.pageLable
        optionsListAdapter.setLandingPage(landingPage)
    }

    /**
     * Opens search limited to this team, passing the team name, so a project must be set.
     */
    fun openSearchFromHeader(view: View) {
        HeaderIconUtility.openSearch(
            activityRef!!.get() as android.content.Context,
            activityRef!!.get() as BaseActivity,
            projectId,
            project!!.name,
            true
        )
    }
    /**
     * Opens the summary for the same team, passing the link flag on.
     */
    fun openProjectSummary(view: View) {
        val intent =
            Intent(activityRef!!.get(), ProjectSummaryScreen::class.java)
        intent.putExtra("projectId", project!!.id)
        intent.putExtra("FROM_LINK", isFromLink)
        markActivityAsPerformed()
        startActivity(intent)
    }

    /**
     * Opens search with no team id or name and the scope flag off.
     */
    private fun openSearchDefault(view: View) {
        HeaderIconUtility.openSearch(
            activityRef!!.get() as android.content.Context,
            activityRef!!.get() as BaseActivity,
            "", "", false
        )
    }
    /**
     * On MAComposeScreen the compose button is hidden. Elsewhere it is coloured, routes its
     * touches to onTouch here and refreshes the options; layouts without compose_btn are left
     * alone.
     */
    open fun updateComposeActions() {

        val fab: View? = findViewById<View?>(R.id.compose_btn)
        if (fab!=null && activityRef!!.get() is MAComposeScreen) {
            fab.visibility = View.GONE
        }else if (fab != null) {
            fab.visibility = View.VISIBLE
            Utility.setComposeBtnColor(activityRef!!.get(), fab)
            fab.setOnTouchListener(activityRef!!.get())
            updateUniversalComposeOptions()
        }
    }

    /**
     * Rebuilds the compose options from the app's share actions. An empty list hides the button;
     * otherwise, while an audio player exists, the bottom margin becomes 90dp for relative or
     * linear layout params, and other param types are left unchanged.
     */
    open fun updateUniversalComposeOptions() {
        val str: Array<String> = Utility.getAppsRelatedShareActions(activityRef!!.get())
        list = ArrayList(Arrays.asList(*str))
        if (list!!.isEmpty()) {
            findViewById<View>(R.id.compose_btn).visibility = View.GONE
        }else if(AudioExoService.player != null){
            val  params = findViewById<View>(R.id.compose_btn).layoutParams
            if (params is RelativeLayout.LayoutParams) {
                params.bottomMargin = UiUtility.dpToPx(activityRef!!.get(), 90f);
            }else if(params is LinearLayout.LayoutParams){
                params.bottomMargin = UiUtility.dpToPx(activityRef!!.get(), 90f);
            }
        }
    }

    /**
     * For the compose button, plays a 1.0 to 0.5 animation on press and 0.5 to 1.0 on release or
     * cancel; release also opens the compose dialog. Other views go to the base handler, and every
     * event is reported as consumed.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (view.id == R.id.compose_btn) {
            var outAnim = 0f
            var inAnim = 0f
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    outAnim = 1.0f
                    inAnim = 0.5f
                    view.startAnimation(UiUtility.getAnimation(outAnim, inAnim))
                }

                MotionEvent.ACTION_UP -> {
                    outAnim = 0.5f
                    inAnim = 1.0f
                    view.startAnimation(UiUtility.getAnimation(outAnim, inAnim))
                    if (view.id == R.id.compose_btn) {
                        // Guests in a chat-enabled team where guests can chat get a fresh list
                        // with "start chat" added. Rebuilding first keeps repeated taps from
                        // adding duplicates. The team health app puts it before the last option,
                        // so [A, B, C] becomes [A, B, start chat, C].
                        if (Engage.isGuestUser && AppManager.isMangoChat && project!!.isChatEnabled && project!!.canGuestDoChat) {
                            updateUniversalComposeOptions()
                            // Team health app shows 'Start Chat' before the last option.
                            if (resources.getBoolean(R.bool.isTeamHealthApp)) {
                                list!!.add(
                                    list!!.size - 1,
                                    getString(R.string.start_chat)
                                )
                            } else {
                                list!!.add(getString(R.string.start_chat))
                            }
                        } else if (project != null && !project!!.isChatEnabled) {
                            list!!.remove(getString(R.string.start_chat))
                        }
                        // The dialog is opened only while the activity is still alive.
                        if (UiUtility.isActivityAlive(activityRef!!.get())) {
                            val dialog = Utility.openComposeDialog(
                                activityRef!!.get(),
                                list
                            )
                            dialog.show()
                        }
                        return true
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    outAnim = 0.5f
                    inAnim = 1.0f
                    view.startAnimation(UiUtility.getAnimation(outAnim, inAnim))
                }
            }
        } else {
            super.onTouch(view, motionEvent)
        }
        return true
    }

    /**
     * Handles three kinds of click. Compose dialog rows carry their option string as the tag. The
     * join button is matched by id. Drawer rows have no id and carry a ViewHolder tag. Everything
     * else goes to the base handler.
     */
    override fun onClick(view: View?) {
        val id = view!!.id
        if (id == R.id.compose_title || id == R.id.compose_image) {
            val tag = view.tag as String
            if (getString(R.string.create_a_note).equals(tag, ignoreCase = true)) {
                UiUtility.showNoteDialog(
                    activityRef!!.get(),
                    null,
                    538
                )
                return
            }
            // Matched by prefix, so any option starting with the reminder string opens the
            // reminder screen scoped to this team.
            if (tag.startsWith(getString(R.string.str_set_reminder))) {
                val rooster = Intent(
                    this,
                    RoosterReactActivity::class.java
                )
                rooster.putExtra("eventID", "")
                rooster.putExtra("conv_id", projectId)
                rooster.putExtra("screenType", "setreminder")
                startActivity(rooster)
                return
            }
            if (getString(R.string.add_a_todo).equals(tag, ignoreCase = true)) {
                UiUtility.showAddTODOs(activityRef!!.get())
                return
            }
            // Wiki and poll creation go through openShareScreen, which decides whether to attach
            // the team id.
            if (getString(R.string.create_a_wiki).equals(tag, ignoreCase = true) || getString(
                    R.string.str_create_a_poll
                ).equals(tag, ignoreCase = true)
            ) {
                openShareScreen(tag)
            } else if (getString(R.string.str_write_a_post).equals(tag, ignoreCase = true)) {
                checkActivityInstance()
                val intent =
                    Intent(
                        activityRef!!.get(), if (Utility.isServerVersion15_6(
                                activityRef!!.get()
                            )
                        ) CreatePostConfigurationScreen::class.java else ShareScreen::class.java
                    )
                intent.putExtra("FILTER_STRING", tag)
                if (project != null) {
                    if (!Utility.isAdhocGroup(project)) {
                        if (project!!.isPostEnabled && !project!!.isArchived ) {
                            if (project!!.isMyGroup || MATeamsCache.projects.contains(project)) {
                                intent.putExtra("projectId", project!!.id)
                            } else if (!project!!.isPrivate) {
                                intent.putExtra("projectId", project!!.id)
                            }
                        }
                    }
                    intent.putExtra("isProject", true)
                }
                markActivityAsPerformed()
                startActivityForResult(intent, 55)
            } else if (tag.startsWith(getString(R.string.str_create_a), true)) {
                val intent = Intent(
                    activityRef!!.get(), AdvancedTaskDetails::class.java
                )
                intent.putExtra("feed_to_task", false)
                if (project != null) {
                    // The team id is attached only for non-archived teams with tasks enabled, and
                    // only when the team is the user's group, is in MATeamsCache.projects, or is
                    // private.
                    if (!Utility.isAdhocGroup(project)) { // adhoc can not create task
                        if (project!!.isTaskEnabled && !project!!.isArchived) {
                            if (project!!.isMyGroup || MATeamsCache.projects.contains(project)) {
                                intent.putExtra("createTaskForProjectID", project!!.id)
                            } else if (project!!.isPrivate) {
                                intent.putExtra("createTaskForProjectID", project!!.id)
                            }
                        }
                    }
                }
                markActivityAsPerformed()
                startActivity(intent)
            } else if (getString(R.string.add_to_media_lib) == tag) {
                if (project != null && Utility.canUploadTeamMedia(project) &&
                    project!!.modulePrefs.contains(getString(R.string.str_media_galleries))
                ) {
                    UiUtility.showAddMediaDialog(this, projectId)
                } else {
                    UiUtility.showAddMediaDialog(this, null)
                }
            } else if (tag.startsWith(getString(R.string.start_chat))) {
                if (project == null) {
                    if (fromChat) {
                        isActivityPerformed = true
                        finish()
                    } else {
                        openChat()
                    }
                } else {
                    if (!project!!.isMyGroup) {
                        openTaskList(true)
                        toggleDrawerLayoutNew()
                    } else {

                        if (fromChat) {
                            isActivityPerformed = true
                            finish()
                        } else {
                            openChat()
                        }
                    }
                }
            } else if (tag.startsWith(getString(R.string.str_post_photo_video))) {
                UiUtility.showTakePhotoVideoDialog(
                    activityRef!!.get(),
                    project?.folderID,
                    projectId
                )
            } else {
                // Creation is refused with a toast when a project is set and team event categories
                // are off, or whenever the event category is null. Otherwise the event screen
                // opens, scoped to the team only if its calendar is enabled.
                if (tag.startsWith(getString(R.string.str_plan_an_event))) {
                    if (project != null && !Utility.checkTeamEventCategoryIsEnabled() || Utility.checkEventCategoryIsNull()) {
                        Utility.showHeaderToast(
                            activityRef!!.get(),
                            getString(R.string.str_not_allowed_to_create_event), 1
                        )
                        return
                    }
                    val intent = Intent(
                        this,
                        RoosterReactActivity::class.java
                    )
                    intent.putExtra("eventID", "")
                    intent.putExtra("screenType", "createevent")
                    if (project != null && project!!.isCalendarEnabled) {
                        intent.putExtra("conv_id", project!!.id)
                        intent.putExtra("conv_name", project!!.name)
                    }

                    startActivity(intent)
                } else {
                    // Any option not matched above goes to openShareScreen, which uses the tag as
                    // the share filter.
                    openShareScreen(tag)
                }
            }
        } else if (id == R.id.join_btn) {
            if (Engage.isGuestUser) {
                MAToast.makeText(activityRef!!.get(), getString(R.string.not_authorized), 0)
            } else {
                if (Utility.isNetworkAvailable(activityRef!!.get())) {
                    ProgressDialogHandler.show(
                        activityRef!!.get(),
                        getString(R.string.processing_str), true, false, ProjectBaseActivity.DIALOG_CHOICE_PROCESSING
                    )
                    RequestUtility.sendTeamJoinRequest(activityRef!!.get(), project, 126)

                    if (project!!.isPrivate) {
                        Cache.jointReqTeamList.set(projectId, "")
                    }
                }
            }
        } else if (id == -1 && view.tag != null) {
            // The adapter position is forwarded as selTagIndex when the tap is rerouted through
            // ProjectDummyActivity.
            val layoutPosition = (view.tag as RHSCustomOptionAdapter.ViewHolder).layoutPosition
            var openProject = false
            if (view.tag != null) {
                // The tag's string form is compared with module titles and labels in the branches
                // below.
                val selTag = view.tag.toString()
                // Non-members of a private team open these modules through ProjectDummyActivity.
                if (project!!.isPrivate && !project!!.isMyGroup && selTag != getString(Constants.PROJECT_ACTIONS_GET_WIKIS) && selTag != getString(
                        Constants.PROJECT_ACTIONS_GET_PAGES
                    ) && selTag != getString(Constants.PROJECT_ACTIONS_SETTINGS)
                ) {
                    toggleDrawerLayoutNew()
                    openProject = true
                }
                if (openProject) {
                    // On the settings screen nothing is launched; the screen just finishes. On
                    // NewReaderPostDetailActivity the screen stays open under the new one.
                    if (this !is MAGroupSettingsScreen) {
                        val intent = Intent(
                            this,
                            ProjectDummyActivity::class.java
                        )
                        intent.putExtra("projectId", projectId)
                        intent.putExtra("selTag", selTag)
                        intent.putExtra("selTagIndex", layoutPosition)
                        startActivity(intent)
                        if (this is NewReaderPostDetailActivity) {
                            return
                        }
                    }
                    isActivityPerformed = true
                    finish()
                } else {
                    // Tapping the landing module, including its wall, calendar and learns aliases,
                    // skips every branch and falls through to handleBack, so this screen closes
                    // and goes back.
                    if (landingPage != selTag
                        && !(landingPage.equals(getString(Constants.PROJECT_ACTIONS_WALL), true) && getString(R.string.tab_feeds_str) == selTag)
                        && !(landingPage.equals(getString(Constants.PROJECT_ACTIONS_CALENDAR), true) && getString(R.string.str_calendar) == selTag)
                        && !(landingPage.equals(getString(Constants.PROJECT_ACTIONS_LEARNS), true) && getString(R.string.str_learns_module_title) == selTag)
                    ) {
                        // toggleDrawer closes the drawer after a launch. closeScreen false keeps
                        // this screen when its module is already shown. Otherwise the screen
                        // finishes at the end, so each module screen replaces the one before it.
                        var toggleDrawer = true
                        var closeScreen = true
                        if (selTag == getString(Constants.PROJECT_ACTIONS_GET_TASKS) || selTag == TaskCache.taskNamePlural) {
                            if (currentTab == getString(Constants.PROJECT_ACTIONS_GET_TASKS) || currentTab == TaskCache.taskNamePlural) {
                                //already in the list.
                                closeScreen = false
                            } else {
                                // Resets the cached team task map before the task list opens.
                                TaskCache.initProjectTaskMap()
                                openTaskList(false)
                            }
                        }  else if (selTag == getString(Constants.PROJECT_ACTIONS_GET_FILES) || selTag ==
                            ConfigurationCache.FilesLabel) {
                            if (currentTab == selTag) {
                                //already in the list.
                                closeScreen = false
                            } else if (!Utility.canShowImage(activityRef!!.get())) {
                                UiUtility.showAlertDialog(
                                    activityRef!!.get(),
                                    getString(R.string.str_not_logged_into_box),
                                    getString(R.string.str_not_configured)
                                )
                                toggleDrawer = false
                            } else if (project != null && MATeamsCache.getProject(projectId) != null) {
                                val folder = DocsCache.getInstance().getDocFromTeamId(
                                    projectId,
                                    project!!.folderID
                                )
                                if(folder != null) {
                                    folder.parentDocID = "0"
                                    val intent = Intent(
                                        activityRef!!.get(),
                                        DocsListView::class.java
                                    )
                                    intent.putExtra("intentDocId", folder.id)
                                    intent.putExtra("isShareFlow", false)
                                    intent.putExtra("isShortcutFlow", false)
                                    intent.putExtra("isFromProjectAction", true)
                                    intent.putExtra("projectId", projectId)
                                    markActivityAsPerformed()
                                    startActivity(intent)

                                }else {
                                    ProgressDialogHandler.show(
                                        activityRef!!.get(),
                                        getString(R.string.processing_str),
                                        true, false, DIALOG_CHOICE_PROCESSING
                                    )
                                    RequestUtility.sendDocFolderRequestWithTeamID(
                                        activityRef!!.get(),
                                        project!!.folderID,
                                        applicationContext
                                    )
                                }
                            }
                        } else if (selTag == getString(Constants.PROJECT_ACTIONS_GET_WIKIS) || selTag ==
                                   ConfigurationCache.WikisLabel
                        ) {
                            if (currentTab == selTag) {
                                //already in the list.
                                closeScreen = false
                            } else {
                                openPostOrWikiList(2)
                            }
                        } else if (selTag == getString(Constants.PROJECT_ACTIONS_GET_POSTS) || selTag ==
                                   ConfigurationCache.PostLable
                        ) {
                            if (currentTab == selTag) {
                                //already in the list.
                                closeScreen = false
                            } else {
                                openPostOrWikiList(1)
                            }
                        } else if (selTag == getString(Constants.PROJECT_ACTIONS_WALL) || selTag == getString(R.string.tab_feeds_str) ||
                                   selTag == ConfigurationCache.InboxLabel
                        ) {
                            // Feed and wall both count as current, so tapping the wall from the
                            // feed screen keeps the screen.
                            if (currentTab == getString(Constants.PROJECT_ACTIONS_WALL) || currentTab == getString(R.string.tab_feeds_str)) {
                                //already in the list.
                                closeScreen = false
                            } else {
                                val intent = Intent(
                                    activityRef!!.get(),
                                    ProjectWallScreen::class.java
                                )
                                intent.putExtra("showHeader", true)
                                intent.putExtra("projectId", project!!.id)
                                intent.putExtra("FROM_LINK", isFromLink)
                                markActivityAsPerformed()
                                startActivity(intent)
                            }
                        } else if (selTag == getString(Constants.PROJECT_ACTIONS_MEMBERS)) {
                            if (currentTab == selTag) {
                                //already in the list.
                                closeScreen = false
                            } else {
                                val intent = Intent(
                                    activityRef!!.get(),
                                    ProjectMembersScreen::class.java
                                )
                                intent.putExtra("projectId", project!!.id)
                                intent.putExtra("FROM_LINK", isFromLink)
                                intent.putExtra("showHeader", true)
                                markActivityAsPerformed()
                                startActivity(intent)
                            }
                        } else if (selTag == getString(Constants.PROJECT_ACTIONS_GET_IDEAS)) {
                            if (currentTab == selTag) {
                                //already in the list.
                                closeScreen = false
                            } else {
                                val intent = Intent(
                                    activityRef!!.get(),
                                    IdeaListView::class.java
                                )
                                intent.putExtra("projectId", project!!.id)
                                intent.putExtra("FROM_LINK", isFromLink)
                                intent.putExtra("showHeader", true)
                                markActivityAsPerformed()
                                startActivity(intent)
                            }
                        } else if (selTag == getString(Constants.PROJECT_ACTIONS_SETTINGS)) {
                            if (currentTab == selTag) {
                                //already in the list.
                                closeScreen = false
                            } else {
                                openGroupSettings()
                            }
                        } else if (selTag == getString(Constants.PROJECT_ACTIONS_GET_PAGES) || selTag == project!!.pageLable) {
                            if (currentTab == getString(Constants.PROJECT_ACTIONS_GET_PAGES) || currentTab == project!!.pageLable) {
                                //already in the list.
                                closeScreen = false
                            } else {
                                openCompanyPages(selTag)
                            }
                        } else if (selTag == getString(R.string.share_an_update)) {
                            openShareScreen(selTag)
                            toggleDrawer = false
                        } else if (selTag == getString(R.string.str_join)) {
                            toggleDrawerLayoutNew()
                            closeScreen = false
                            // A guest gets a toast and the drawer is not toggled again after the
                            // toggle above. Others send join request type 126 behind a processing
                            // dialog.
                            if (Engage.isGuestUser) {
                                MAToast.makeText(activityRef!!.get(), getString(R.string.not_authorized), 0)
                                toggleDrawer = false
                            } else {
                                ProgressDialogHandler.show(
                                    activityRef!!.get(),
                                    getString(R.string.processing_str),
                                    true, false, DIALOG_CHOICE_PROCESSING
                                )
                                RequestUtility.sendTeamJoinRequest(activityRef!!.get(), project, 126)
                            }
                        } else if (selTag == getString(Constants.PROJECT_ACTIONS_CHAT)) {
                            // Members open the chat, with the drawer closed first and not toggled
                            // again. Non-members get the task list in chat mode.
                            if (project!!.isMyGroup) {
                                if (currentTab == selTag) {
                                    //already in the list.
                                    closeScreen = false
                                } else {
                                    toggleDrawerLayoutNew()
                                    openChat()
                                    toggleDrawer = false
                                }
                            } else {
                                openTaskList(true)
                            }
                        } else if (selTag == getString(Constants.PROJECT_ACTIONS_CALENDAR) || selTag == getString(R.string.str_calendar)) {
                            // Uses a prefix match, so a current tab that starts with the calendar
                            // title counts as already shown.
                            if (currentTab.startsWith(selTag)) {
                                //already in the list.
                                closeScreen = false
                            } else {
                                checkActivityInstance()
                                if (project != null) {
                                    val intent = Intent(
                                        activityRef!!.get(),
                                        RoosterReactActivity::class.java
                                    )
                                    intent.putExtra("conv_id", project!!.id)
                                    intent.putExtra("screenType", "calendarproject")
                                    intent.putExtra("conv_name", project!!.name)
                                    markActivityAsPerformed()
                                    startActivity(intent)
                                }
                            }
                        } else if (selTag == getString(Constants.PROJECT_ACTIONS_MEDIA_GALLERY) || selTag == ConfigurationCache.mediaGalleryLabel) {
                            if (currentTab == selTag) {
                                //already in the list.
                                closeScreen = false
                            } else if (project != null && (project!!.isMyGroup || !project!!.isPrivate)) {
                                val intent = Intent(
                                    activityRef!!.get(),
                                    MediaGalleryListActivity::class.java
                                )
                                intent.putExtra("projectId", projectId)
                                intent.putExtra("projectName", "")
                                // Map the gallery filter types from the intent to the media list filter indexes.
                                if (mediaFilters!!.isNotEmpty()) {
                                    val filters = ArrayList<String>()
                                    if (mediaFilters!!.contains("4")) {
                                        filters.add("0")
                                    }
                                    if (mediaFilters!!.contains("6")) {
                                        filters.add("1")
                                    }
                                    if (mediaFilters!!.contains("5")) {
                                        filters.add("2")
                                    }
                                    if (mediaFilters!!.contains("2,8")) {
                                        filters.add("3")
                                    }
                                    Cache.teamMediaFilter = TextUtils.join(",", filters)
                                }
                                markActivityAsPerformed()
                                startActivity(intent)
                            }
                        } else if (selTag == getString(Constants.PROJECT_ACTIONS_TRACKERS) || selTag == ConfigurationCache.TrackersLabel) {
                            if (currentTab == selTag) {
                                //already in the list.
                                closeScreen = false
                            } else if (project != null && (project!!.isMyGroup || !project!!.isPrivate)) {
                                val intent = Intent(
                                    activityRef!!.get(),
                                    TrackersListView::class.java
                                )
                                intent.putExtra("projectId", projectId)
                                intent.putExtra("projectName", "")
                                markActivityAsPerformed()
                                startActivity(intent)
                            }
                        } else if (selTag == getString(Constants.PROJECT_ACTIONS_LEARNS) || selTag == ConfigurationCache.LearnsLabel) {
                            if (currentTab == selTag) {
                                //already in the list.
                                closeScreen = false
                            } else if (project != null && (project!!.isMyGroup || !project!!.isPrivate)) {
                                val intent = Intent(
                                    activityRef!!.get(),
                                    LMSActivity::class.java
                                )
                                intent.putExtra("projectId", projectId)
                                intent.putExtra("projectName", "")
                                markActivityAsPerformed()
                                startActivity(intent)
                            }
                        } else {
                            toggleDrawer = false
                        }
                        if (toggleDrawer) {
                            toggleDrawerLayoutNew()
                        }
                        // CompanyInfoActivity reports RESULT_OK when it belongs to a team whose
                        // landing page is not Pages.
                        if (this is CompanyInfoActivity && projectId.isNotEmpty() && !landingPage.equals(getString(R.string.str_pages), true)) {
                            setResult(RESULT_OK)
                        }
                        // Landing screens, screens hosted inside a parent activity, and screens
                        // that already show the tapped module stay open; all others finish.
                        if (isProjectLanding || parent != null || !closeScreen) {
                            return
                        }
                    }
                    handleBack()
                }
            }
        } else {
            super.onClick(view)
        }
    }

    /**
     * Always opens the company pages screen as a temporary view, with the team's type and the
     * default pages header.
     */
    private fun openCompanyPages(tag: String?) {
        val intent: Intent = Intent(
            activityRef!!.get(),
            CompanyInfoActivity::class.java
        )
        intent.putExtra("projectId", project!!.id)
        intent.putExtra("isTemp", true)
        intent.putExtra("teamType", project!!.teamType)
        intent.putExtra("headerName", getString(R.string.str_pages))
        markActivityAsPerformed()
        startActivity(intent)
    }

    /**
     * Maps a module title to an icon string resource by checking titles in order and taking the
     * first match. Pages and files share one icon, calendar is matched by a case-sensitive prefix,
     * and unknown titles fall back to the inbox icon.
     */
    private fun getModuleIcon(moduleStrRes: Int): Int {
        val moduleTitle = getString(moduleStrRes)
        return when {
            getString(R.string.members_txt).equals(
                moduleTitle,
                true
            ) -> R.string.far_fa_user

            getString(R.string.tab_wall_str).equals(
                moduleTitle,
                true
            ) -> R.string.far_fa_inbox

            getString(R.string.str_files).equals(
                moduleTitle,
                true
            ) -> R.string.far_fa_file

            getString(R.string.str_tasks).equals(
                moduleTitle,
                true
            ) || TaskCache.taskNamePlural.equals(
                moduleTitle,
                true
            ) -> R.string.far_fa_tasks

            getString(R.string.str_posts).equals(
                moduleTitle,
                true
            ) -> R.string.far_fa_quote_left

            getString(R.string.str_wikis).equals(
                moduleTitle,
                true
            ) -> R.string.far_fa_file_word

            getString(R.string.settings_str).equals(
                moduleTitle,
                true
            ) -> R.string.far_fa_cog

            getString(R.string.str_pages).equals(
                moduleTitle,
                true
            ) || project!!.pageLable.equals(
                moduleTitle,
                true
            ) -> R.string.far_fa_file

            ConfigurationCache.IdeaLabel.equals(
                moduleTitle,
                true
            ) || getString(R.string.str_ideas).equals(
                moduleTitle,
                true
            ) -> R.string.far_fa_lightbulb

            getString(R.string.str_messenger).equals(
                moduleTitle,
                true
            ) -> R.string.far_fa_comment

            moduleTitle.startsWith(getString(R.string.str_calendar)) -> R.string.far_fa_calendar

            getString(R.string.str_media_galleries).equals(
                moduleTitle,
                true
            ) || moduleTitle.startsWith(
                getString(R.string.str_media_gallery)
            ) -> R.string.far_fa_video

            getString(R.string.str_trackers_module_title).equals(
                moduleTitle,
                true
            ) || moduleTitle.startsWith(
                getString(R.string.str_trackers_module_title)
            ) -> R.string.far_fa_table

            getString(R.string.str_learns_module_title).equals(
                moduleTitle,
                true
            ) || moduleTitle.startsWith(
                getString(R.string.str_learns_module_title)
            ) -> R.string.far_fa_book_reader

            else -> R.string.far_fa_inbox
        }
    }

    /**
     * The base handler runs first and its response is returned. The processing dialog is dismissed
     * for every transaction. Only responses the base left unhandled are processed here, and
     * request type 126 is the only one given its own handling.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val jsonData = transaction.mResponse.response

        val mResponse = super.cacheModified(transaction)

        val transID = transaction.requestType
        ProgressDialogHandler.dismiss(activityRef!!.get(), DIALOG_CHOICE_PROCESSING)
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                ProgressDialogHandler.dismiss(this, "DIALOG")
                var errMsg: String? = mResponse.errorString
                // Error code 1003 clears the message, so no error is posted for it.
                if (mResponse.code != null) {
                    if (mResponse.code.trim { it <= ' ' }.isNotEmpty() && mResponse.code.equals("1003", ignoreCase = true)) {
                        errMsg = null
                    }
                }
                // Join errors go to mHandler as a message with what -1, unless the text is blank
                // or is the group-info-not-available string. Other failed transactions are passed
                // to the base handler a second time.
                if (transID == 126) {
                    if (errMsg != null && errMsg.trim { it <= ' ' }.isNotEmpty() && errMsg!=applicationContext.getString(R.string.group_info_not_available)) {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                -1,
                                0,
                                0,
                                errMsg
                            )
                        )
                    }
                } else {
                    super.cacheModified(transaction)
                }
            } else {
                if (transID == 126) {
                    // The request's extra info must be a map, and when it has "addedProject" it
                    // must also hold the Project under "project".
                    val requestData = transaction.extraInfo as HashMap<String?, Any?>
                    val responseData = jsonData["data"] as HashMap<String?, Any?>
                    if (activityRef!!.get() != null && responseData["message"] != null) {
                        MAToast.makeText(
                            activityRef!!.get(),
                            responseData["message"].toString(),
                            0
                        )
                    }

                    // After joining a public team, a standalone screen finishes with result 1016
                    // and sets Cache.isTeamJoin. A screen hosted in a ProjectDetailsView finishes
                    // and starts that parent's intent again.
                    if (requestData["addedProject"] != null) {
                        if (!(requestData["project"] as Project).isPrivate) {
                            val parent = parent
                            markActivityAsPerformed()
                            if (parent == null) {
                                setResult(1016)
                                Cache.isTeamJoin = true
                                finish()
                            } else {
                                finish()
                                val intent = (getParent() as ProjectDetailsView).intent
                                startActivity(intent)
                            }
                        }
                    }
                    // Remember the join request message for this team.
                    Cache.jointReqTeamList.set(projectId, responseData["message"].toString())
                    attacheProjectJoinFragment(joinFragmentId, project!!)
                } else {
                    super.cacheModified(transaction)
                }
            }
        }
        return mResponse
    }


    /**
     * Besides setting the flag, tells a ProjectDetailsView parent that its child acted.
     */
    fun markActivityAsPerformed() {
        isActivityPerformed = true
        val parent = parent
        if (parent is ProjectDetailsView) {
            val v = parent
            v.updateChildActivityPerformed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the reference exists before any method here reads it
        // through activityRef!!.
        activityRef = WeakReference(this)
        super.onCreate(savedInstanceState)
        readIntent()
    }

    override fun onItemClick(aView: AdapterView<*>, clickView: View, position: Int, id: Long) {

    }

    /**
     * Builds the shared project action list once per team visit, and only when it is empty and a
     * project is known. The drawer reads that list.
     */
    override fun onStart() {
        super.onStart()
        if (project != null) {
            if (Cache.tempprojectActionsList.isEmpty()) {
                Cache.getInstance().buildProjectActionList(activityRef!!.get(), project)
            }
        }
        Log.d("ProjectBaseActivity", "onStart()")
    }

    /**
     * Replaces whatever the container holds with a new join fragment for the project and remembers
     * the container for the join response. Committing with state loss allowed lets this run after
     * the state is saved; exceptions are only printed.
     */
    open fun attacheProjectJoinFragment(switchId: Int, project: Project) {
        val mProjectJoinFragment = ProjectJoinFragment()
        mProjectJoinFragment.project = project
        this.joinFragmentId = switchId
        try {
            supportFragmentManager
                .beginTransaction()
                .replace(switchId, mProjectJoinFragment, "tag")
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The join button is shown only for non-special teams that allow others to join and are not
     * departments, meaning teamType 3; taps reach onClick's join_btn branch. A recorded request
     * hides the button and shows the stored message instead.
     */
    @SuppressLint("InflateParams")
    private fun setupTeamJoinLayout() {
        val joinContainerLayout =
            findViewById<View>(R.id.nav_view).findViewById<View>(R.id.teamJoinLayout) as LinearLayout
        val joinLayoutMessage =
            joinContainerLayout.findViewById<View?>(R.id.join_txt) as TextView
        val joinLayoutbtn = joinContainerLayout.findViewById<View?>(R.id.join_btn) as TextView

        val mDepartment = project!!.teamType == 3

        val joinDescription = buildJoinDescription(project!!.teamType)


        //Set join button text and color according as teamType
        if (!project!!.convSpecialType) {
            if (project!!.otherUsersCanJoin && !mDepartment) {

                joinLayoutbtn.visibility = View.VISIBLE

                joinLayoutbtn.tag = "from"

                joinLayoutbtn.setBackgroundColor(
                    ContextCompat.getColor(
                        activityRef!!.get()!!,
                        R.color.compose_final_action_color
                    )
                )
                joinLayoutbtn.setTextColor(
                    MAThemeUtil.getButtonTextColor(
                        activityRef!!.get()!!
                    )
                )
                joinLayoutbtn.setOnClickListener(activityRef!!.get())
            } else {
                joinLayoutbtn.visibility = View.GONE
            }
        } else {
            joinLayoutbtn.visibility = View.GONE
        }

        if (Cache.jointReqTeamList.containsKey(project!!.id)) {
            joinLayoutbtn.visibility = View.GONE
            val str = Cache.jointReqTeamList[project!!.id]
            val reqSentTv =
                joinContainerLayout.findViewById<View?>(R.id.joinSummary) as TextView
            reqSentTv.text = str
            joinContainerLayout.findViewById<View?>(R.id.joinSummary)!!.visibility = View.VISIBLE
        }

        joinLayoutMessage.text = joinDescription
    }

    /**
     * A non-empty team description wins. Otherwise private teams use the project, group or
     * department name for teamType 1, 2 or 3, and "Opportunity" for any other type. For example, a
     * private joinable group named "Design" passes "'Design' " plus the group name first. Public
     * teams use the two-argument strings.
     */
    private fun buildJoinDescription(teamType: Int): String {
        val res = resources
        if (project!!.description != null && project!!.description.length > 0) {
            return project!!.description
        } else if (project!!.isPrivate == true) {
            if (project!!.teamType == 1) {
                if (!project!!.convSpecialType && project!!.otherUsersCanJoin)
                {
                    val formatString = res.getString(R.string.str_join_private_team)
                    val s = String.format(
                        formatString,
                        "'" + project!!.name + "' " + ConfigurationCache.ProjectSingularName,
                        ConfigurationCache.ProjectSingularName,
                        ConfigurationCache.ProjectSingularName,
                        ConfigurationCache.ProjectSingularName
                    )
                    return s
                } else {
                    val formatString = res.getString(R.string.str_special_team_join_msg)
                    val s = String.format(
                        formatString,
                        "'" + project!!.name + "' ",
                        ConfigurationCache.ProjectSingularName,

                        )
                    return s
                }
            } else if (project!!.teamType == 2) {
                if (!project!!.convSpecialType && project!!.otherUsersCanJoin) {
                    val formatString = res.getString(R.string.str_join_private_team)
                    val s = String.format(
                        formatString,
                        "'" + project!!.name + "' " + ConfigurationCache.GroupSingularName,
                        ConfigurationCache.GroupSingularName,
                        ConfigurationCache.GroupSingularName,
                        ConfigurationCache.GroupSingularName
                    )
                    return s
                } else {
                    val formatString = res.getString(R.string.str_special_team_join_msg)
                    val s = String.format(
                        formatString,
                        "'" + project!!.name + "' ",
                        ConfigurationCache.GroupSingularName,

                        )
                    return s
                }
            } else if (project!!.teamType == 3) {
                val formatString = res.getString(R.string.str_join_pvt_dept)
                val s = String.format(
                    formatString,
                    "'" + project!!.name + "' " + ConfigurationCache.DepartmentSingularName,
                    ConfigurationCache.DepartmentSingularName,
                    ConfigurationCache.DepartmentSingularName
                )
                return s
            } else {
                val formatString = res.getString(R.string.str_join_private_team)
                val s = String.format(
                    formatString,
                    "'" + project!!.name + "' " + "Opportunity",
                    "Opportunity",
                    "Opportunity",
                    "Opportunity"
                )
                return s
            }
        }
        //public teams
        else {
            if (teamType == 1) {
                val formatString = res.getString(R.string.str_join_public_team)
                val s = String.format(
                    formatString, ConfigurationCache.ProjectSingularName,
                    ConfigurationCache.ProjectSingularName

                )
                return s
            } else if (teamType == 2) {
                val formatString = res.getString(R.string.str_join_public_team)
                val s =
                    String.format(
                        formatString,
                        ConfigurationCache.GroupSingularName,
                        ConfigurationCache.GroupSingularName
                    )
                return s
            } else if (teamType == 3) {
                // Public departments choose their string by supportsDepartmentJoin.
                val formatString = if (!supportsDepartmentJoin) {
                    res.getString(R.string.str_join_public_dept_old_server)
                } else {
                    res.getString(R.string.str_join_public_dept)
                }
                val s = String.format(
                    formatString,
                    ConfigurationCache.DepartmentSingularName,
                    ConfigurationCache.DepartmentSingularName
                )
                return s
            } else {
                val formatString = res.getString(R.string.str_join_public_team)
                val s = String.format(formatString, "Opportunity", "Opportunity")
                return s
            }
        }
    }


    /**
     * Opens settings for this team with request code 54.
     */
    private fun openGroupSettings() {
        val intent = Intent(
            activityRef!!.get(),
            MAGroupSettingsScreen::class.java
        )
        intent.putExtra("projectId", project!!.id)
        markActivityAsPerformed()
        startActivityForResult(intent, 54)
    }

    /**
     * Always opens ShareScreen with request code 55 and decides whether to attach the team id.
     * Wikis need wikis enabled, ideas need ideas enabled, and any other tag needs a wall entry
     * anywhere in the action list. Non-members of a private team outside MATeamsCache.projects
     * never get the id.
     */
    private fun openShareScreen(tag: String?) {
        checkActivityInstance()
        val intent = Intent(activityRef!!.get(), ShareScreen::class.java)
        intent.putExtra("FILTER_STRING", tag)
        if (getString(R.string.create_a_wiki).equals(tag, ignoreCase = true)) {
            if (project != null && !Utility.isAdhocGroup(project) && !project!!.isArchived && project!!.isWikiEnabled) {
                if (project!!.isMyGroup || MATeamsCache.projects.contains(project)) {
                    intent.putExtra("projectId", project!!.id)
                } else if (!project!!.isPrivate) {
                    intent.putExtra("projectId", project!!.id)
                }
            }
        } else if (getString(R.string.post_an_idea).equals(tag, ignoreCase = true)) {
            if (project != null && !Utility.isAdhocGroup(project) && !project!!.isArchived && project!!.isIdeaEnabled) {
                if (project!!.isMyGroup || MATeamsCache.projects.contains(project)) {
                    intent.putExtra("projectId", project!!.id)
                } else if (!project!!.isPrivate) {
                    intent.putExtra("projectId", project!!.id)
                }
            }
        } else {
            if (project != null && !Utility.isAdhocGroup(project) && !project!!.isArchived && (Cache.tempprojectActionsList != null && Cache.tempprojectActionsList.size > 0 && (Cache.tempprojectActionsList[0] == Constants.PROJECT_ACTIONS_WALL || (1..<Cache.tempprojectActionsList.size).any {
                    Cache.tempprojectActionsList[it] == Constants.PROJECT_ACTIONS_WALL
                }))
            ) { //non-adhoc team with a wall
                if (project!!.isMyGroup || MATeamsCache.projects.contains(project) || !project!!.isPrivate) {
                    // On server 13.1, awards also require team awards to be allowed and the team
                    // not to be secret; otherwise no team id is attached.
                    if (Utility.isServerVersion13_1(activityRef!!.get()) && getString(R.string.str_give_an_award).equals(
                            tag,
                            ignoreCase = true
                        )
                    ) {
                        if (ConfigurationCache.allowTeamAwards && !project!!.isSecret) {
                            intent.putExtra("projectId", project!!.id)
                        }
                    } else {
                        intent.putExtra("projectId", project!!.id)
                    }
                }
            }
        }
        markActivityAsPerformed()
        startActivityForResult(intent, 55)
    }
    /**
     * Restores the self reference when it was never set or has been cleared.
     */
    private fun checkActivityInstance() {
        if (activityRef == null || activityRef!!.get() == null) {
            activityRef = WeakReference<ProjectBaseActivity>(this)
        }
    }

    /**
     * A member of an unarchived, chat-enabled team opens the team chat, or nothing happens if this
     * is already the chat screen. In every other case the conversation screen opens instead.
     */
    private fun openChat() {
        checkActivityInstance()

        val intent: Intent
        if (project != null && !project!!.isArchived && project!!.isMyGroup && project!!.isChatEnabled) {
            intent = Intent(
                activityRef!!.get(),
                MAComposeScreen::class.java
            )
            if (this is MAComposeScreen) return
            // Add the team to the chat cache if it is not there yet.
            if (project!!.id != null && project!!.id.trim { it <= ' ' }.isNotEmpty() && Cache.getConversation(project!!.id) == null) {
                project!!.isDataStale = true
                Cache.getInstance().addChat(project)
            }
            intent.putExtra("conv_id", project!!.id)
            intent.putExtra("isNewConversation", false)
            intent.putExtra("fromInfo", true)
            intent.putExtra("fromProject", true)
            if (!project!!.isDataStale) {
                intent.putExtra("FROM_NOTIFICATION", true)
            }
        } else {
            intent = Intent(
                activityRef!!.get(),
                MAConversationScreen::class.java
            )
        }
        markActivityAsPerformed()
        startActivity(intent)
    }

    /**
     * The drawer must contain the join layout, because the lookup is dereferenced with !!.
     */
    private fun hideTeamJoinLayout() {
        val joinContainerLayout =
            findViewById<View>(R.id.nav_view).findViewById<LinearLayout?>(R.id.teamJoinLayout)
        joinContainerLayout!!.hide()
    }

    private fun showTeamJoinLayout() {
        val joinContainerLayout =
            findViewById<View>(R.id.nav_view).findViewById<LinearLayout?>(R.id.teamJoinLayout)
        joinContainerLayout!!.show()
    }

    /**
     * Opens this team's task list with fixed extras; the chat flag is added only for chat-mode
     * launches.
     */
    private fun openTaskList(isChat: Boolean) {
        val intent_taskList = Intent(
            activityRef!!.get(),
            TaskListNewScreen::class.java
        )
        intent_taskList.putExtra("fromProject", true)
        if (isChat) intent_taskList.putExtra("isChat", true)
        intent_taskList.putExtra("extra_info", 7)
        intent_taskList.putExtra("hName", "")
        intent_taskList.putExtra("project_id", projectId)
        markActivityAsPerformed()
        startActivity(intent_taskList)
    }

    /**
     * Type 1 opens posts with list type 0, and type 2 opens wikis with list type 1, which
     * setupDrawerHeader checks. Any other type opens PostListView without action or list type.
     */
    private fun openPostOrWikiList(type: Int) {
        var intent = Intent(
            activityRef!!.get(),
            PostListView::class.java
        )
        if (type == 1) {
            intent.putExtra("action", "Posts")
            intent.putExtra("type", 0)
        } else if (type == 2) {
            intent = Intent(
                activityRef!!.get(),
                WikiListView::class.java
            )
            intent.putExtra("action", "Wikis")
            intent.putExtra("type", 1)
        }
        intent.putExtra("id", project!!.id)
        markActivityAsPerformed()
        startActivity(intent)
    }

    companion object {
        /**
         * Key used to show and dismiss the processing dialog through ProgressDialogHandler.
         */
        const val DIALOG_CHOICE_PROCESSING = "3"

        /** The drawer's team header opens the team summary. */
        @JvmStatic
        fun onViewClicked(activity: ProjectBaseActivity, view: View) = activity.openProjectSummary(view)
    }
}
