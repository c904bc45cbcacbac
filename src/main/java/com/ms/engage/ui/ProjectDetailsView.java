/*
 * Shows one team (a project, group or department) and hosts its landing module as a child activity
 * inside a TabHost driven by a LocalActivityManager. onCreate checks the team against the cache
 * and the enabled module flags, and loadTeamDetails then asks the server for details. The reply
 * reaches cacheModified, which builds Cache.tempprojectActionsList, sets the header, calls
 * setupTabs and then openLandingPage, which may jump straight to a module named by intent flags.
 * The right-hand drawer lists the same actions through buildRhsOptions, and its taps go through
 * onRHSItemClick. Non-members get a join screen whose request result comes back through
 * cacheModified and handleUI.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.tour.IShowcaseListener;
import com.ms.engage.tour.MaterialShowcaseView;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.post.CreatePostConfigurationScreen;
import com.ms.engage.ui.trackers.TrackersListView;
import com.ms.engage.ui.wikis.WikiListView;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.HeaderIconUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.menudrawer.Position;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

@SuppressLint({"NewApi", "InflateParams"})
public class ProjectDetailsView extends EngageBaseActivity implements
        TabHost.OnTabChangeListener, AdapterView.OnItemClickListener, OnHeaderItemClickListener,
        OnComposeActionTouch {
    // Index of the only tab setupTabs ever adds, so selecting it always picks the landing module.
    public static final int defaultTabIndex = 0;
    // Static so that createTabIndicator can reuse it. setupTabs assigns it before it adds any tab,
    // and indicators are only built after that point.
    private static LinearLayout.LayoutParams tabLayoutParams;
    public TabHost tabHost;
    private TabWidget tabWidget;
    private LayoutInflater inflater;
    // Starts as an empty string, but it becomes null when the extras carry no "projectId".
    // onCreate then falls back to "ID_FROM_LINK".
    private String projectId = "";
    private RecyclerView optionsList;
    private MenuDrawer menuDrawer;
    // Almost every Context, listener and callback argument in this class goes through this
    // reference. checkActivityInstance rebuilds it if it has been cleared.
    private WeakReference<ProjectDetailsView> activityRef;
    private TextView noModuleTextView;
    // Read from the "join" extra and cleared in handleUI after a successful join. While it is
    // true, the module menu button does nothing, setupTabs shows the join layout in place of tabs,
    // and loading skips the showcase.
    private boolean joinRequested;
    // True when this screen was opened from a chat. Starting a chat then just finishes this
    // activity and returns to that chat, instead of opening a new chat screen.
    private boolean fromChat;
    // When true, the header setup methods for members, ideas, media gallery, trackers and learns
    // leave the toolbar alone, and cacheModified only sets the title.
    boolean headerHidden;
    // An ad hoc team gets a single Members tab and no module actions, both in setupTabs and in the
    // drawer grid.
    private boolean isAdhoc;
    // Reused by every createActionIntent call and overwritten in each branch, so it only holds the
    // intent for the most recent tab.
    private Intent pendingIntent = null;
    // Tracks the parent's pause state for isParentOnPauseCalled. It is set before super.onPause
    // and cleared before super.onResume.
    private boolean paused = false;
    // isLatestServer chooses the upload screen and the join wording. hasWallTab is recomputed from
    // the action list after details load, and openShareScreen uses it to decide whether a share
    // may target this team.
    private boolean isLatestServer, hasWallTab = false;
    // Deep-link style flags from the extras. openLandingPage uses them, together with the show*
    // flags below, to jump from the landing tab to one specific module.
    boolean openCalendar, openMembers, openTeamFeeds;
    boolean showWiki, showPost, showFile, showIdea, showTask, showChat, showPage, showMediaGallery, showTrackers, showLearns;
    // Comma-separated filter codes from the extras. The media gallery branches translate them into
    // Cache.teamMediaFilter.
    private String mediaGalleryFilters = "";
    // Folder the docs tab is showing. It is set through updateCurrentDocId. The upload button
    // attaches it as the target folder unless it is null or "0".
    private String currentDocId = "";
    // True when opened from a link. It selects the placeholder-project path in loadTeamDetails and
    // is passed to child screens as FROM_LINK. The media gallery, trackers and learns tabs reset
    // it to false.
    private boolean fromLink;
    // Label of the tab that setupTabs created. onRHSItemClick compares it with the tapped drawer
    // item, so the module already on screen only closes the drawer.
    private String landingTabName = "";

    public MAToolBar headerBar;
    // Owns the child activity shown in the tab. The lifecycle overrides forward resume, pause,
    // stop and destroy to it. Many handlers fetch the current child through it to forward clicks,
    // results and permissions.
    public LocalActivityManager mLocalActivityManager;
    protected Project project;

    // Compose options last built by updateUniversalComposeOptions or onMoreClick. It is shown by
    // Utility.openComposeDialog.
    protected ArrayList<String> list;

    // Set in onStop and cleared in onStart. While it is set, openLandingPage defers its work
    // instead of launching another screen.
    boolean stopped;
    // State 1 means nothing is pending. cacheModified sets 2 once details are loaded.
    // openLandingPage sets 3 when it runs while stopped. onStart calls openLandingPage again for
    // any state other than 1.
    int projectLoadState = 1;
    // Kept so setupTabs can pass it to LocalActivityManager.dispatchCreate later, when the details
    // reply arrives or a join succeeds.
    private Bundle savedInstanceState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        // Bottom navigation uses a layout with a DrawerLayout, which toggleDrawerLayoutNew drives.
        // Otherwise setMenuDrawer attaches a right-side MenuDrawer.
        setMenuDrawer(BaseActivity.isBottomNavigationOn ? R.layout.project_details_layout_navigation : R.layout.project_details_layout);
        this.savedInstanceState = savedInstanceState;

        // onResume restarts this screen when the flag is set and the project has become the user's
        // group. Clearing it here stops a leftover flag from an earlier screen from triggering
        // that restart.
        Cache.isTeamJoin = false;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            projectId = bundle.getString("projectId");
            joinRequested = bundle.getBoolean("join");
            isAdhoc = bundle.getBoolean("isAdhoc");
            if (bundle.containsKey("fromChat")) {
                fromChat = bundle.getBoolean("fromChat");
            }
            if (bundle.containsKey("FROM_LINK")){
                fromLink = bundle.getBoolean("FROM_LINK");
            }
            // Link launches may carry the id only under "ID_FROM_LINK". That key is read only when
            // "projectId" gave null.
            if (projectId==null){
                if (bundle.containsKey("ID_FROM_LINK")){
                    projectId = bundle.getString("ID_FROM_LINK");
                }
            }
            if (bundle.containsKey("openCalendar")) {
                openCalendar = bundle.getBoolean("openCalendar");
            }
            if (bundle.containsKey("openMembers")) {
                openMembers = bundle.getBoolean("openMembers");
            }
            if (bundle.containsKey("openTeamFeeds")) {
                openTeamFeeds = bundle.getBoolean("openTeamFeeds");
            }
            if (bundle.containsKey("showWiki")) {
                showWiki = bundle.getBoolean("showWiki");
            }
            if (bundle.containsKey("showPost")) {
                showPost = bundle.getBoolean("showPost");
            }
            if (bundle.containsKey("showFile")) {
                showFile = bundle.getBoolean("showFile");
            }
            if (bundle.containsKey("showIdea")) {
                showIdea = bundle.getBoolean("showIdea");
            }
            if (bundle.containsKey("showTask")) {
                showTask = bundle.getBoolean("showTask");
            }
            if (bundle.containsKey("showChat")) {
                showChat = bundle.getBoolean("showChat");
            }
            if (bundle.containsKey("showPage")) {
                showPage = bundle.getBoolean("showPage");
            }
            if (bundle.containsKey("showMediaGallery")) {
                showMediaGallery = bundle.getBoolean("showMediaGallery");
            }
            if (bundle.containsKey("showTrackers")) {
                showTrackers = bundle.getBoolean("showTrackers");
            }
            if (bundle.containsKey("showLearns")) {
                showLearns = bundle.getBoolean("showLearns");
            }
            if (bundle.containsKey("mediaGalleryFilters")) {
                mediaGalleryFilters = bundle.getString("mediaGalleryFilters");
            }


        }
        // Utility.isLatestServer returns an int, and only the value 1 counts as the latest server.
        isLatestServer = Utility.isLatestServer(activityRef.get()) == 1;

        ProgressBar Loader = findViewById(R.id.progressloader);
        MAThemeUtil.INSTANCE.setProgressBarColor(Loader);

        // May be null for teams not yet in the cache. Such a team is only kept when at least one
        // of the project, group or department modules is on, so loadTeamDetails can find or build
        // it later.
        project = MATeamsCache.getProject(projectId);
        Log.d("ProjectDetailsView","project :: "+project);

        // The screen closes when the team's type has its module switched off. Type 1 needs
        // isMangoProjects, type 2 needs isMangoGroups and type 3 needs isMangoDepartments.
        // markActivityAsPerformed comes before each finish so the base activity treats the exit as
        // deliberate.
        boolean finish = false;
        if (project == null) {
            if(!(AppManager.isMangoProjects||AppManager.isMangoGroups||AppManager.isMangoDepartments)){
                markActivityAsPerformed();
                finish();
                finish = true;
            }
        } else if ((project.teamType == 1 && !AppManager.isMangoProjects) || (project.teamType == 2 && !AppManager.isMangoGroups) || (project.teamType == 3 && !AppManager.isMangoDepartments)) {
            markActivityAsPerformed();
            finish();
            finish = true;
        }

        if (!finish) {
            // Conversations whose convSubType is "C" (in any case) are not shown here, so the
            // screen finishes without any setup.
            if((project != null)
                    && (project.convSubType != null) && project.convSubType.equalsIgnoreCase("C")){
                markActivityAsPerformed();
                finish();
            }else{
                noModuleTextView = findViewById(R.id.no_module_enabled_txt);
                View composeBtn = findViewById(R.id.compose_btn);
                Utility.setComposeBtnColor(activityRef.get(), composeBtn);
                // The compose button's touches go to onTouch, which animates it and opens the
                // compose dialog on release.
                composeBtn.setOnTouchListener(activityRef.get());
                final String action = intent.getAction();
                SharedPreferences sharedPrefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                boolean wasLastLoggedIn = sharedPrefs.getBoolean("last_logged_in", true);
                // Normal setup runs for any launch other than the shortcut action, and for a
                // shortcut launch when "last_logged_in" is false. A shortcut launch with that
                // preference true, which is also its default, opens LoginView and finishes
                // instead.
                if (!"com.ms.engage.action.SHORTCUT_CLICKED".equals(action)||!wasLastLoggedIn) {
                    setHeaderBarUI("");
                    if ("com.ms.engage.action.SHORTCUT_CLICKED".equals(action)) {
                        // Only reached for a shortcut launch with "last_logged_in" false. The
                        // action list is built here so the header and compose options below read a
                        // filled Cache.tempprojectActionsList.
                        Cache.getInstance().buildProjectActionList(getApplicationContext(), project);
                    }
                    updateUniversalComposeOptions();
                    // Details are only requested after the one-time "projects" showcase on the
                    // module button is out of the way. A pending join skips the showcase and loads
                    // at once.
                    if (!joinRequested) {
                        if (headerBar.getActionBtnTextByTag(R.drawable.main_menu_logo) != null) {
                            MaterialShowcaseView showcaseView = new MaterialShowcaseView.Builder(
                                    activityRef.get()).setGravity(Gravity.TOP | Gravity.RIGHT)
                                    .setShapePadding(-10).setTarget(headerBar.getActionBtnTextByTag(R.drawable.main_menu_logo))
                                    .setDismissText(getResources().getString(R.string.showcase_dismiss_text))
                                    .setContentText(getResources().getString(R.string.project_showcase_text_one))
                                    .setDelay(100).singleUse("projects").setDismissOnTouch(false)
                                    .setListener(new IShowcaseListener() {
                                        @Override
                                        public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

                                        }

                                        @Override
                                        public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                                            // The showcase may fire this callback while it is
                                            // still visible, so loading waits until the view is no
                                            // longer shown.
                                            if (showcaseView.getVisibility() != View.VISIBLE){
                                                loadTeamDetails();
                                            }
                                        }
                                    }).show();
                            // After 200 ms, if the single-use showcase is not on screen (for
                            // example because it was already seen), this loads the details. That
                            // way loading does not wait for a dismissal that will never come.
                            mHandler.postDelayed(() -> onShowcaseDismissed(this, showcaseView), 200);
                        }
                    } else {
                        loadTeamDetails();
                    }

                } else {
                    // The login path starts LoginView with FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and
                    // closes this screen.
                    Intent loginIntent = new Intent(getApplicationContext(), LoginView.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(loginIntent);
                    markActivityAsPerformed();
                    finish();
                }
            }
        }

    }

    // Rebuilds the drawer's module grid from scratch each time a drawer opens, so labels and join
    // state follow the latest cache. It refreshes the action list, maps each action id to a title
    // and icon, sets up the share, search and settings rows, and installs a two-column
    // RHSCustomOptionAdapter. It returns early with no project.
    private void buildRhsOptions() {
        if (project == null) return;

        Cache.getInstance().buildProjectActionList(activityRef.get(), project);

        View parentRHSView = findViewById(R.id.nav_view);
        parentRHSView.findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
        bindProfileHeader();

        // The landing tab's position is passed to the adapter as the selected item, so the grid
        // highlights the module on screen.
        int selectedPosition = project.landingPageIndex;

        ArrayList<Integer> actionImages = new ArrayList<>();
        ArrayList<String> actionStrList = new ArrayList<>();
        int[] projectActions = null;
        // Ad hoc teams skip module entries entirely. For others, each cached action id becomes one
        // grid entry, kept in the same order as Cache.tempprojectActionsList.
        if (!isAdhoc && Cache.tempprojectActionsList.size() > 0) {
            projectActions = new int[Cache.tempprojectActionsList.size()];
            for (int i = 0; i < Cache.tempprojectActionsList.size(); i++) {
                int action = Cache.tempprojectActionsList.get(i);
                // Wall and calendar actions are shown under the tab_feeds_str and str_calendar
                // strings. These replacement ids are what the final else branch and getActionIcon
                // use.
                if (action == Constants.PROJECT_ACTIONS_WALL) {
                    projectActions[i] = R.string.tab_feeds_str;
                } else if (action == Constants.PROJECT_ACTIONS_CALENDAR) {
                    projectActions[i] = R.string.str_calendar;
                } else {
                    projectActions[i] = action;
                }

                // The title starts from the action's own string. Known module names are then
                // swapped for the team's or configuration's custom labels. For example, an action
                // whose string equals str_tasks shows TaskCache.taskNamePlural. Any action that
                // matches none of them uses the string of its replacement id.
                String tab = getString(action);
                if (tab.equalsIgnoreCase(getString(R.string.str_pages))) {
                    tab = project.pageLable;
                } else if (tab.equalsIgnoreCase(getString(R.string.str_tasks))) {
                    tab = TaskCache.taskNamePlural;
                } else if (tab.equalsIgnoreCase(getString(R.string.str_media_galleries))) {
                    tab = ConfigurationCache.mediaGalleryLabel;
                } else if (tab.equalsIgnoreCase(getString(R.string.str_trackers_module_title))) {
                    tab = ConfigurationCache.TrackersLabel;
                } else if (tab.equalsIgnoreCase(getString(R.string.str_learns_module_project))) {
                    tab = ConfigurationCache.LearnsLabel;
                } else if (tab.equalsIgnoreCase(getString(R.string.str_wikis))) {
                    tab = ConfigurationCache.WikisLabel;
                } else if (tab.equalsIgnoreCase(getString(R.string.tab_wall_str))) {
                    tab = ConfigurationCache.InboxLabel;
                } else if (tab.equalsIgnoreCase(getString(R.string.str_files))) {
                    tab = ConfigurationCache.FilesLabel;
                } else if (tab.equalsIgnoreCase(getString(R.string.str_posts))) {
                    tab = ConfigurationCache.PostLable;
                } else {
                    tab = getString(projectActions[i]);
                }
                actionStrList.add(tab);
                actionImages.add(getActionIcon(projectActions[i]));
            }
        }

        // Ad hoc groups get one extra Members entry, added after any module entries.
        if (Utility.isAdhocGroup(project)) {
            actionStrList.add(getString(R.string.members_txt));
            actionImages.add(getActionIcon(R.string.members_txt));
        }

        // The share row only appears while the media gallery is the current tab. It opens that
        // child's share-link dialog, so it needs the live child activity.
        if (mLocalActivityManager != null && tabHost != null && tabHost.getCurrentTabTag() != null) {
            Activity currentTabActivity = mLocalActivityManager.getActivity(tabHost.getCurrentTabTag());
            if (currentTabActivity instanceof MediaGalleryListActivity) {
                MediaGalleryListActivity mediaGalleryListActivity = (MediaGalleryListActivity) currentTabActivity;
                ((TextView) parentRHSView.findViewById(R.id.share)).setText(getString(R.string.str_share) + " " + ConfigurationCache.mediaGalleryLabel);
                parentRHSView.findViewById(R.id.rhsShare).setVisibility(View.VISIBLE);
                parentRHSView.findViewById(R.id.rhsShare).setOnClickListener(v -> mediaGalleryListActivity.showShareLinkDialog());
            } else {
                parentRHSView.findViewById(R.id.rhsShare).setVisibility(View.GONE);
            }
        }

        // The join check is skipped when the app type is 7 and the user created the team.
        // Otherwise the join panel shows for a public, unarchived team when a join was requested
        // or the user is not a member. For a private or archived team it shows only when the user
        // is not a member.
        if (EngageApp.getAppType() != 7 || !project.creatorID.equals(Engage.felixId)) {
            if ((!project.isPrivate && !project.isArchived) ? (joinRequested || !project.isMyGroup) : !project.isMyGroup) {
                showTeamJoinLayout();
                updateTeamJoinUi();
            } else {
                hideTeamJoinLayout();
            }
        }

        // "Search in team" needs server version 16.0 and Solr search. It also needs the team to be
        // public or the user to be a member. Network-wide search needs only the first two.
        if (Utility.isServerVersion16_0(activityRef.get()) && ConfigurationCache.isSolrBaseSearch && (!project.isPrivate || project.isMyGroup)) {
            ((TextView) parentRHSView.findViewById(R.id.searchInText)).setText(String.format(activityRef.get().getString(R.string.str_search_in_project), project.name));
            parentRHSView.findViewById(R.id.rhsSearchIn).setVisibility(View.VISIBLE);
        } else {
            parentRHSView.findViewById(R.id.rhsSearchIn).setVisibility(View.GONE);
        }

        if (Utility.isServerVersion16_0(activityRef.get()) && ConfigurationCache.isSolrBaseSearch) {
            parentRHSView.findViewById(R.id.rhsSearchFullNetwork).setVisibility(View.VISIBLE);
        } else {
            parentRHSView.findViewById(R.id.rhsSearchFullNetwork).setVisibility(View.GONE);
        }

        // Static helpers take this activity explicitly. onProjectSearchClick reads project.name,
        // which the early return above guarantees is set when this listener is installed.
        parentRHSView.findViewById(R.id.rhsSearchIn).setOnClickListener(v -> onProjectSearchClick(this, v));
        parentRHSView.findViewById(R.id.rhsSearchFullNetwork).setOnClickListener(v -> onSearchClick(this, v));
        parentRHSView.findViewById(R.id.rhsSettings).setOnClickListener(v -> onGroupSettingsClick(this, v));

        RHSCustomOptionAdapter adapter =
                new RHSCustomOptionAdapter(actionStrList, actionImages, selectedPosition, activityRef.get(), activityRef.get());
        adapter.setLandingPage(landingTabName);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(activityRef.get(), 2);
        optionsList.setLayoutManager(mGridLayoutManager);
        optionsList.setHasFixedSize(true);
        optionsList.setAdapter(adapter);
    }

    // For a link launch with no cached team, this builds a placeholder Project from the id and the
    // "projectName" extra, or "tempProject" when that extra is absent. Otherwise it looks in
    // Cache.searchTeams and closes the screen for missing or "C" subtype teams. In every case with
    // a project, it sends the details request whose reply cacheModified handles in its
    // team-details case.
    final void loadTeamDetails() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (fromLink && project == null) {
            findViewById (R.id.join_layout).setVisibility (View.GONE);
            findViewById (R.id.loader_layout).setVisibility (View.VISIBLE);
            String projectName="tempProject";
            if (bundle != null && bundle.containsKey("projectName"))
                projectName = "" +bundle.getString("projectName");
            project = new Project(projectId,projectName);
            // The placeholder is typed as 1. That type selects the project wording in
            // getJoinMessage and the projects check used elsewhere.
            project.teamType = 1;
        }else {
            if (project == null && Cache.searchTeams != null && !Cache.searchTeams.isEmpty()) {
                project = MATeamsCache.getProject(Cache.searchTeams, projectId);
            }

            if (project == null) {
                markActivityAsPerformed();
                finish();
            }else
            if((project != null)
                    && (project.convSubType != null) && project.convSubType.equalsIgnoreCase("C")){
                markActivityAsPerformed();
                finish();
            }

            bindProfileHeader();
            findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
            // Clearing the shared team feed list before the request keeps a previous team's feed
            // items from showing while this one loads.
            Project.masterTeamFeedsList.clear();
        }
        if (project != null) {
            RequestUtility.sendTeamDetailsRequest(activityRef.get(), project, activityRef.get(),fromLink);
        }
    }

    // Returns true when any entry of the cached action list is the wall action. A null or empty
    // list gives false. cacheModified stores the result in hasWallTab.
    private boolean hasWallAction() {
        boolean status = false;
        if (Cache.tempprojectActionsList != null) {
            if (Cache.tempprojectActionsList.size() > 0) {
                if (Cache.tempprojectActionsList.get(0) == Constants.PROJECT_ACTIONS_WALL) {
                    status = true;
                }

                if (!status) {
                    for (int i=1; i< Cache.tempprojectActionsList.size(); i++) {
                        if (Cache.tempprojectActionsList.get(i) == Constants.PROJECT_ACTIONS_WALL) {
                            status = true;
                            break;
                        }
                    }
                }
            }
        }
        return status;
    }

    // Sets the toolbar for the Members tab: the title, an add button when the user may add people,
    // and the module menu button. Opening or starting to open the MenuDrawer rebuilds the grid so
    // it matches the current team. The method does nothing when the header is hidden or missing.
    final void setupMembersHeader() {
        if (headerBar != null && !headerHidden) {
            headerBar.removeAllActionViews();
            headerBar.setActivityName(getString(R.string.members_txt), activityRef.get(), true);

            boolean guestAdmin = false;
            // Within this block the user is not a guest and is a member, so guestAdmin ends up
            // true exactly when the team has guests enabled. In that case the add button is shown
            // without the admin checks below.
            if (project.isMyGroup && !project.convSpecialType && !Engage.isGuestUser) {
                if ((Engage.isGuestUser && (!Engage.isGuestUser || !project.canGuestInviteMembers)) || (!project.isGuestEnabled) || !(project.isMyGroup)) {
                    guestAdmin = false;
                } else {
                    guestAdmin = true;
                }
                if (!guestAdmin) {
                    // Domain admins and team admins may add people. So may anyone when the team
                    // both lets members invite and has its invitation settings on.
                    boolean canAddParticipants = Utility.isDomainAdmin(activityRef.get()) || project.isTeamAdmin ||
                            (project.canInviteMembers && project.invitationSettings);
                    if (canAddParticipants && !(Engage.isGuestUser || !project.isMyGroup)) {
                        headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, activityRef.get());
                    }
                } else {
                    headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, activityRef.get());
                }
            }
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, activityRef.get());
            if (menuDrawer != null) {
                // 8 and 4 are the open and opening drawer states
                menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
                    if (newState == 8 || newState == 4) {
                        buildRhsOptions();
                    }
                });
            }
        }
    }

    // Unlike the other header setups, this one keeps the existing action buttons and ignores
    // headerHidden. It only retitles the bar with the plural task name and re-arms the grid
    // rebuild on drawer open.
    final void setupTaskHeader() {
        if (headerBar != null) {
            headerBar.setActivityName(TaskCache.taskNamePlural, activityRef.get(), true);
            if (menuDrawer != null) {
                menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
                    if (newState == 8 || newState == 4) {
                        buildRhsOptions();
                    }
                });
            }
        }
    }

    // Ideas header: title plus the module menu button. The grid is rebuilt when the MenuDrawer
    // opens.
    final void setupIdeaHeader() {
        if (headerBar != null && !headerHidden) {
            headerBar.removeAllActionViews();
            headerBar.setActivityName(getString(R.string.str_ideas), activityRef.get(), true);
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, activityRef.get());
            if (menuDrawer != null) {
                menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
                    if (newState == 8 || newState == 4) {
                        buildRhsOptions();
                    }
                });
            }
        }
    }

    // Gives every tab the unselected style, then marks the current tab with the divider and theme
    // colour. Each time a tab is marked selected, it also flags the activity as performed and
    // stores isMinimized false and isPasscodeScreenShown true. Callers are setupTabs, onTabChanged
    // and onResume (except on link launches).
    private void updateTabSelection() {
        if (tabWidget != null) {
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                View view = tabWidget.getChildAt(i);
                view.findViewById(R.id.tabSelectedDivider).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.tabLabel)).setTextColor(getResources().getColor(R.color.chat_bubble_text_color));// Unselected Tab
            }
        }
        if (tabHost != null) {
            View selectedView = tabHost.getCurrentTabView();
            if (selectedView != null) {
                selectedView.findViewById(R.id.tabSelectedDivider).setVisibility(View.VISIBLE);
                ((TextView) selectedView.findViewById(R.id.tabLabel)).setTextColor(getResources().getColor(R.color.theme_color)); // Selected Tab
                isActivityPerformed = true;
                SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
                editor.putBoolean("isMinimized", false);
                editor.putBoolean("isPasscodeScreenShown", true);
                editor.apply();
            }
        }
    }

    // Static click targets used by the lambdas in buildRhsOptions. They receive the activity
    // explicitly.
    public static void onGroupSettingsClick(ProjectDetailsView projectDetailsView, View view) {
        projectDetailsView.openGroupSettings();
    }

    // Opens search across the whole network, with empty scope arguments.
    public static void onSearchClick(ProjectDetailsView projectDetailsView, View view) {
        HeaderIconUtility.INSTANCE.openSearch(projectDetailsView.activityRef.get(), projectDetailsView.activityRef.get(), "", "", false);
        projectDetailsView.markActivityAsPerformed();
    }

    // Same check as the showcase listener in onCreate. It loads details only once the showcase is
    // no longer visible, and runs from the 200 ms delayed post there.
    public static void onShowcaseDismissed(ProjectDetailsView projectDetailsView, MaterialShowcaseView showcaseView) {
        if (showcaseView.getVisibility() != View.VISIBLE){
            projectDetailsView.loadTeamDetails();
        }
    }

    // Opens search scoped to this team by passing its id and name with the scope flag set. It
    // needs a loaded project.
    public static void onProjectSearchClick(ProjectDetailsView projectDetailsView, View View) {
        HeaderIconUtility.INSTANCE.openSearch(projectDetailsView.activityRef.get(), projectDetailsView.activityRef.get(), projectDetailsView.projectId, projectDetailsView.project.name, true);
        projectDetailsView.markActivityAsPerformed();
    }

    // Codes this screen started are handled here: 54 is group settings, 55 is share or post, 103
    // is upload and 1200 is the media filter. Other codes are forwarded to whichever child
    // activity is the current tab, based on its type, since children inside a LocalActivityManager
    // do not get results directly. The superclass is called for every code.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ProjectDetailsView","onActivityResult() BEGIN"+requestCode+resultCode);

        switch(requestCode) {
            case 52:
            case 53:

                // Clearing the cached member list on success makes the members data load again the
                // next time it is shown.
                if (resultCode == RESULT_OK) {
                    project.members.clear();
                }
                break;

            case 54:

                // Group settings returning 1016 restart this screen with the same intent.
                // Returning 1015 clears the team's cached data and passes 1015 up to the caller
                // before closing.
                if (resultCode == 1016 ) {
                    markActivityAsPerformed();
                    finish();

                    Intent intent = getIntent();
                    startActivity(intent);
                }else if(resultCode == 1015){
                    Utility.cleanProjectData(project);
                    markActivityAsPerformed();
                    setResult(1015);
                    finish();

                }
                break;
            case 5000:

            case 5001:

                // Both codes always clear the team data and close the screen, whatever the result
                // code.
                Utility.cleanProjectData(project);
                markActivityAsPerformed();
                finish();

                break;
            case 55:
                // A successful share or post refreshes the member list when the Members tab is
                // current. Other tabs ignore it.
                if (resultCode == Activity.RESULT_OK) {
                    if (mLocalActivityManager != null) {
                        Activity activity = this.mLocalActivityManager.getActivity(this.tabHost.getCurrentTabTag());
                        if (activity != null && activity instanceof ProjectMembersScreen) {
                            ProjectMembersScreen membersListView = (ProjectMembersScreen) activity;
                            membersListView.refreshTeamMembers();
                        }
                    }
                }
                break;
            case 1:
                if (mLocalActivityManager != null && tabHost != null && tabHost.getCurrentTabTag() != null) {
                    Activity activity = this.mLocalActivityManager.getActivity(this.tabHost.getCurrentTabTag());
                    if (activity != null && activity instanceof TaskListNewScreen) {
                        ((TaskListNewScreen) activity).onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case 103:
            case 107:
            case 6:
            case 8:
            case 2:
                if (mLocalActivityManager != null && tabHost != null && tabHost.getCurrentTabTag() != null) {
                    Activity activity = this.mLocalActivityManager.getActivity(this.tabHost.getCurrentTabTag());
                    if (activity != null && activity instanceof DocsListView) {
                        ((DocsListView) activity).handleOnActivityResult(requestCode, resultCode, data);
                    }else if (activity != null && activity instanceof MAComposeScreen) {
                        ((MAComposeScreen) activity).onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case 10001:
            case 40001:
                if (mLocalActivityManager != null && tabHost != null && tabHost.getCurrentTabTag() != null) {
                    Activity activity = this.mLocalActivityManager.getActivity(this.tabHost.getCurrentTabTag());
                    if (activity != null) {
                        if (activity instanceof PostListView)
                            ((PostListView) activity).onActivityResult(requestCode, resultCode, data);
                        else if (activity instanceof MAComposeScreen)
                            ((MAComposeScreen) activity).onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            default:
                // Unlisted codes go to the chat child when it is the current tab. Otherwise, a
                // 3001 result with data goes to a chat child, and 1200 (the media filter) goes to
                // the media gallery child.
                if (mLocalActivityManager != null && tabHost != null && tabHost.getCurrentTabTag() != null
                        && mLocalActivityManager.getActivity(this.tabHost.getCurrentTabTag()) instanceof MAComposeScreen) {
                    Activity activity = this.mLocalActivityManager.getActivity(this.tabHost.getCurrentTabTag());
                    if (activity != null && activity instanceof MAComposeScreen) {
                        ((MAComposeScreen) activity).onActivityResult(requestCode, resultCode, data);
                    }
                } else if (resultCode == 3001) {
                    if (data != null) {
                        Activity activity = this.mLocalActivityManager.getActivity(this.tabHost.getCurrentTabTag());
                        if (activity != null && activity instanceof MAComposeScreen) {
                            ((MAComposeScreen) activity).onActivityResult(requestCode, resultCode, data);
                        }
                    }
                } else if (requestCode == 1200) {
                    Activity activity = this.mLocalActivityManager.getActivity(this.tabHost.getCurrentTabTag());
                    if (activity != null && activity instanceof MediaGalleryListActivity) {
                        ((MediaGalleryListActivity) activity).onActivityResult(requestCode, resultCode, data);
                    }
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Dispatches clicks on header action buttons by their drawable tag, then handles the drawer
    // profile row, logos, the join button, chat and IM buttons, and the compose options, whose
    // view tag is the option's display string. Views with id -1 and a tag are forwarded as drawer
    // grid taps.
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_action_btn) {
            int tag = (Integer) v.getTag();
            // The module menu toggles the DrawerLayout under bottom navigation and the MenuDrawer
            // otherwise. It is ignored while a join is pending.
            if (tag == R.drawable.main_menu_logo) {
                if (!joinRequested) {
                    Utility.hideKeyboard(activityRef.get());
                    if (BaseActivity.isBottomNavigationOn) {
                        toggleDrawerLayoutNew();
                    } else if (menuDrawer != null) {
                        int drawerState = menuDrawer.getDrawerState();
                        // 8 and 4 are the open and opening drawer states
                        if (drawerState != 8 && drawerState != 4) {
                            menuDrawer.openMenu();
                        } else {
                            menuDrawer.closeMenu();
                        }
                    }
                }
            } else if (tag == R.drawable.md_upload) {
                // Upload needs Utility.canShowImage to pass, otherwise a not-configured alert is
                // shown. Latest servers use ShareScreen with shareValue 230; older ones use
                // UploadImportedDocument.
                if (!Utility.canShowImage(activityRef.get())) {
                    UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                    return;
                }
                Intent uploadIntent;
                if (isLatestServer) {
                    uploadIntent = new Intent(activityRef.get(), ShareScreen.class);
                    uploadIntent.putExtra("isProject", true);
                    uploadIntent.putExtra("shareValue", 230);
                } else {
                    uploadIntent = new Intent(getApplicationContext(), UploadImportedDocument.class);
                    uploadIntent.putExtra("isShareFlow", true);
                }
                // When the docs tab is inside a folder, which is any currentDocId other than null
                // or "0", the folder is looked up in the master list and then the search list.
                // Only a folder is attached as the upload target.
                if (currentDocId != null && !currentDocId.equalsIgnoreCase("0")) {
                    AdvancedDocument document = DocsCache.masterDocsList.get(currentDocId);
                    if (document == null) {
                        document = DocsCache.searchDocsList.getElement(currentDocId);
                    }
                    if (document != null && document.isFolder) {
                        Project folderProject = MATeamsCache.getProjectByFolderId(currentDocId);
                        // Uploads are blocked when the folder's team has uploadAccess 1 and the
                        // user is not its creator, a domain admin or a team admin. The alert names
                        // the team when it is cached, and uses a generic message otherwise.
                        if (folderProject != null && folderProject.uploadAccess == 1
                                && !Engage.felixId.equals(folderProject.creatorID)
                                && !Utility.isDomainAdmin(activityRef.get()) && !folderProject.isTeamAdmin) {
                            Project team = MATeamsCache.getProject(folderProject.id);
                            String alertMessage = team != null
                                    ? String.format(getString(R.string.str_restricted_access), team.name)
                                    : getString(R.string.str_disbale_upload_access);
                            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(),
                                    R.style.customMaterialDialogNoTiitle);
                            builder.setMessage(alertMessage);
                            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                            UiUtility.showThemeAlertDialog(builder.create(), activityRef.get(), null);
                            return;
                        }
                        uploadIntent.putExtra("docFolderPath", document.name);
                        uploadIntent.putExtra("folderId", currentDocId);
                    }
                }
                markActivityAsPerformed();
                startActivityForResult(uploadIntent, 103);
            } else if (tag == R.drawable.action_add) {
                // The add, sort, filter and more buttons belong to the child screen. Each is
                // forwarded to the current tab activity only when it is of the matching type.
                if (mLocalActivityManager != null && tabHost != null) {
                    Activity activity = mLocalActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if (activity instanceof IdeaListView) {
                        ((IdeaListView) activity).onClick(v);
                    } else if (activity instanceof RoosterReactActivity) {
                        ((RoosterReactActivity) activity).onClick(v);
                    } else if (activity instanceof ProjectMembersScreen) {
                        ((ProjectMembersScreen) activity).onClick(v);
                    } else if (activity instanceof TaskListNewScreen) {
                        ((TaskListNewScreen) activity).onClick(v);
                    }
                }
            } else if (tag == R.drawable.sort_action) {
                if (mLocalActivityManager != null && tabHost != null) {
                    Activity activity = mLocalActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if (activity instanceof TrackersListView) {
                        ((TrackersListView) activity).showSortPopup(v);
                    }
                }
            } else if (tag == R.drawable.feed_filter) {
                if (mLocalActivityManager != null && tabHost != null) {
                    Activity activity = mLocalActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if (activity instanceof MediaGalleryListActivity) {
                        // Servers before 14.4 show the gallery's own filter dialog. Newer ones
                        // open MediaFilterActivity with request code 1200, whose result
                        // onActivityResult sends back to the gallery child.
                        if (!Utility.isServerVersion14_4(activityRef.get())) {
                            ((MediaGalleryListActivity) activity).showMediaFilterDialog();
                        } else {
                            Intent filterIntent = new Intent(activityRef.get(), MediaFilterActivity.class);
                            filterIntent.putExtra("projectId", projectId);
                            markActivityAsPerformed();
                            startActivityForResult(filterIntent, 1200);
                        }
                    }
                }
            } else if (tag == R.drawable.more_action) {
                if (mLocalActivityManager != null && tabHost != null) {
                    Activity activity = mLocalActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if (activity instanceof MediaGalleryListActivity) {
                        ((MediaGalleryListActivity) activity).showMoreOptionDialog();
                    }
                }
            }
        } else if (id == R.id.profile_layout) {
            Intent summaryIntent = new Intent(activityRef.get(), ProjectSummaryScreen.class);
            summaryIntent.putExtra("projectId", project.id);
            summaryIntent.putExtra("FROM_LINK", fromLink);
            markActivityAsPerformed();
            startActivity(summaryIntent);
        } else if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            markActivityAsPerformed();
            finish();
        } else if (id == R.id.join_btn) {
            // Guests cannot join. Without a network the tap does nothing. Otherwise the drawer is
            // closed, the join panel hidden, and progress dialog "3" shown until cacheModified
            // answers request 126.
            if (Engage.isGuestUser) {
                MAToast.makeText(activityRef.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
                return;
            }
            if (Utility.isNetworkAvailable(activityRef.get())) {
                if (menuDrawer != null) {
                    menuDrawer.closeMenu();
                } else if (v.getTag() != null) {
                    toggleDrawerLayoutNew();
                }
                hideTeamJoinLayout();
                ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "3");
                RequestUtility.sendTeamJoinRequest(activityRef.get(), project, 126);
            }
        } else if (id == R.id.status_update_btn) {
            openShareScreen(getString(R.string.share_an_update));
        } else if (id == R.id.send_im_btn) {
            if (!fromChat) {
                openChatScreen();
            } else {
                markActivityAsPerformed();
                finish();
            }
        } else if (id == R.id.compose_title || id == R.id.compose_image) {
            // Options are matched by comparing with localized strings, so the order of these
            // checks matters. The wiki and poll options are tested before the generic "create a"
            // prefix, which would otherwise also catch them.
            String option = (String) v.getTag();
            if (option.equalsIgnoreCase(getString(R.string.create_a_wiki))
                    || option.equalsIgnoreCase(getString(R.string.str_create_a_poll))) {
                openShareScreen(option);
            } else if (option.equalsIgnoreCase(getString(R.string.create_a_note))) {
                UiUtility.showNoteDialog(activityRef.get(), null, 538);
            } else if (option.equalsIgnoreCase(getString(R.string.str_write_a_post))) {
                checkActivityInstance();
                if (project != null) {
                    Intent postIntent = new Intent(activityRef.get(),
                            Utility.isServerVersion15_6(activityRef.get()) ? CreatePostConfigurationScreen.class
                                    : ShareScreen.class);
                    postIntent.putExtra("FILTER_STRING", option);
                    // The post is tied to this team only if the team is not ad hoc, has posts
                    // enabled, is not archived, and the user can see it (member, cached, or
                    // public). Otherwise the post screen opens without a team.
                    if (!Utility.isAdhocGroup(project) && project.isPostEnabled && !project.isArchived
                            && (project.isMyGroup || MATeamsCache.projects.contains(project) || !project.isPrivate)) {
                        postIntent.putExtra("projectId", project.id);
                    }
                    postIntent.putExtra("isProject", true);
                    markActivityAsPerformed();
                    startActivityForResult(postIntent, 55);
                }
            } else if (option.startsWith(getString(R.string.str_create_a))) {
                Intent taskIntent = new Intent(activityRef.get(), AdvancedTaskDetails.class);
                taskIntent.putExtra("feed_to_task", false);
                // Task creation gets the team preset only under the same visibility rules, with
                // tasks enabled.
                if (project != null && !Utility.isAdhocGroup(project) && !project.isArchived && project.isTaskEnabled
                        && (project.isMyGroup || MATeamsCache.projects.contains(project) || !project.isPrivate)) {
                    taskIntent.putExtra("createTaskForProjectID", project.id);
                }
                markActivityAsPerformed();
                startActivity(taskIntent);
            } else if (option.equals(getString(R.string.add_to_media_lib))) {
                // Media goes straight to this team only when the user may upload team media and
                // the team's module list includes media galleries. Otherwise the dialog opens
                // without a team.
                if (project != null && Utility.canUploadTeamMedia(project)
                        && project.modulePrefs.contains(getString(R.string.str_media_galleries))) {
                    UiUtility.showAddMediaDialog(this, projectId);
                } else {
                    UiUtility.showAddMediaDialog(this, null);
                }
            } else if (option.equalsIgnoreCase(getString(R.string.add_a_todo))) {
                UiUtility.showAddTODOs(activityRef.get());
            } else if (option.startsWith(getString(R.string.str_set_reminder))) {
                Intent reminderIntent = new Intent(activityRef.get(), RoosterReactActivity.class);
                reminderIntent.putExtra("eventID", "");
                reminderIntent.putExtra("conv_id", projectId);
                reminderIntent.putExtra("screenType", "setreminder");
                markActivityAsPerformed();
                startActivity(reminderIntent);
            } else if (option.startsWith(getString(R.string.start_chat))) {
                if (!fromChat) {
                    openChatScreen();
                } else {
                    markActivityAsPerformed();
                    finish();
                }
            } else if (option.startsWith(getString(R.string.str_post_photo_video))) {
                UiUtility.showTakePhotoVideoDialog(activityRef.get(), project != null ? project.folderID : null, projectId);
            } else if (option.startsWith(getString(R.string.str_plan_an_event))) {
                // Since && binds tighter than ||, creation is refused when the team's event
                // category is disabled, or whenever no event category exists at all, even without
                // a project.
                if (project != null && !Utility.checkTeamEventCategoryIsEnabled()
                        || Utility.checkEventCategoryIsNull()) {
                    Utility.showHeaderToast(EngageApp.baseAppIntsance.get().getApplicationContext(),
                            getString(R.string.str_not_allowed_to_create_event), Toast.LENGTH_LONG);
                    return;
                }
                Intent eventIntent = new Intent(activityRef.get(), RoosterReactActivity.class);
                eventIntent.putExtra("eventID", "");
                eventIntent.putExtra("screenType", "createevent");
                if (project != null && project.isCalendarEnabled) {
                    eventIntent.putExtra("conv_id", project.id);
                    eventIntent.putExtra("conv_name", project.name);
                }
                startActivity(eventIntent);
            } else {
                openShareScreen(option);
            }
        } else if (id == -1 && v.getTag() != null) {
            // The grid item's ViewHolder gives its adapter position, which onRHSItemClick passes
            // to ProjectDummyActivity.
            onRHSItemClick(v, ((RHSCustomOptionAdapter.ViewHolder) v.getTag()).getLayoutPosition());
        }
    }

    @Override
    protected void onResume() {
        // paused is cleared before the superclass runs, so code reached from super.onResume
        // already sees the parent as resumed.
        paused = false;
        super.onResume();
        if(mLocalActivityManager != null) mLocalActivityManager.dispatchResume();
        // Link launches skip restyling the tab here. updateTabSelection writes preferences and
        // marks the activity as performed.
        if (!fromLink) {
            updateTabSelection();
        }
        // After a join completes elsewhere (Cache.isTeamJoin) and the team is now the user's
        // group, the screen relaunches itself with the same intent to load the member view. The
        // flag is cleared so the restart happens once.
        if(Cache.isTeamJoin && project != null && project.isMyGroup) {
            markActivityAsPerformed();
            this.finish();
            Cache.isTeamJoin = false;
            startActivity(this.getIntent());
        }
        Utility.hideKeyboard(activityRef.get());
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
        // The children are told whether the parent is finishing, so they can treat the pause as
        // final.
        if(mLocalActivityManager != null) mLocalActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        // Each start refreshes the action list. If a landing-page jump was deferred while stopped
        // (state 3), or details arrived but the jump never ran (state 2), it is retried now.
        if (project != null) {
            Cache.getInstance().buildProjectActionList(activityRef.get(), project);
            if (projectLoadState !=1 ) {
                openLandingPage();
            }
        }
        Log.d("ProjectDetailsView","onStart()");
    }

    // Handles a tap on a drawer grid item; the view's tag string identifies the module. A
    // non-member of a private team who taps anything other than settings, wikis, files or pages is
    // sent to ProjectDummyActivity. Tapping the module already on the landing tab only closes the
    // MenuDrawer. Most other taps open that module's screen and then toggle the bottom-navigation
    // drawer at the end.
    public void onRHSItemClick(View v, int pos) {
        if(v.getTag() != null) {
            String strAction = v.getTag().toString();

            boolean isGuestUserOrAdhoc = false;
            // Settings, wikis, files and pages, under both their resource strings and their custom
            // labels, stay open to non-members of private teams. Every other action sends them to
            // the dummy screen.
            if (!strAction.equals(getString(Constants.PROJECT_ACTIONS_SETTINGS)) && !strAction.equals(getString(Constants.PROJECT_ACTIONS_GET_WIKIS))
                    && !strAction.equals(getString(Constants.PROJECT_ACTIONS_GET_FILES))
                    && !strAction.equals(getString(Constants.PROJECT_ACTIONS_GET_PAGES))
                    && !strAction.equals(ConfigurationCache.WikisLabel) && !strAction.equals(ConfigurationCache.FilesLabel)
                    && !strAction.equals(project.pageLable)) {
                if(!project.isMyGroup && project.isPrivate){
                    isGuestUserOrAdhoc = true;
                }
            }
            if (isGuestUserOrAdhoc) {
                toggleDrawerLayoutNew();
                Intent dummyIntent = new Intent(activityRef.get(), ProjectDummyActivity.class);
                dummyIntent.putExtra("projectId", projectId);
                dummyIntent.putExtra("selTag", strAction);
                dummyIntent.putExtra("selTagIndex", pos);
                markActivityAsPerformed();
                startActivity(dummyIntent);
                return;
            } else if (strAction.equals(getString(Constants.PROJECT_ACTIONS_GET_TASKS))
                    || strAction.equals(TaskCache.taskNamePlural)) {
                // When the MenuDrawer is absent (bottom navigation), tapping the current module
                // falls through to the final toggleDrawerLayoutNew, which just closes the drawer.
                if (landingTabName.equals(getString(Constants.PROJECT_ACTIONS_GET_TASKS)) || landingTabName.equals(TaskCache.taskNamePlural)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    // The project task map is reset before the task list opens. createActionIntent
                    // does the same for the tasks tab.
                    TaskCache.initProjectTaskMap();

                    openTasksScreen(false);
                }

            } else if ((strAction.equals(getString(Constants.PROJECT_ACTIONS_GET_FILES)))
                    || (strAction.equals(ConfigurationCache.FilesLabel))) {
                if (landingTabName.equals(strAction)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    // Files need the same Utility.canShowImage check as uploads. Failing it shows
                    // the alert and leaves the drawer open.
                    if (!Utility.canShowImage(activityRef.get())) {
                        UiUtility.showAlertDialog(activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));

                        return;
                    }
                    openDocs();
                }
            } else if ((strAction.equals(getString(Constants.PROJECT_ACTIONS_GET_WIKIS)))
                    || (strAction.equals(ConfigurationCache.WikisLabel))) {
                if (landingTabName.equals(strAction)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    openPostOrWiki(2);
                }
            } else if (strAction.equals(getString(Constants.PROJECT_ACTIONS_GET_POSTS))
                    || (strAction.equals(ConfigurationCache.PostLable))) {
                if (landingTabName.equals(strAction)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    openPostOrWiki(1);
                }
            } else if (strAction.equals(getString(Constants.PROJECT_ACTIONS_WALL))
                    || strAction.equals(getString(R.string.tab_feeds_str))
                    || strAction.equals(ConfigurationCache.InboxLabel)) {
                if (landingTabName.equals(getString(Constants.PROJECT_ACTIONS_WALL)) || landingTabName.equals(getString(R.string.tab_feeds_str))) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    openWallScreen();
                }

            } else if (strAction.equals(getString(Constants.PROJECT_ACTIONS_MEMBERS))) {
                if (landingTabName.equals(strAction)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    openMembersScreen();
                }

            } else if (strAction.equals(getString(Constants.PROJECT_ACTIONS_GET_IDEAS))) {
                if (landingTabName.equals(strAction)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    openIdeasScreen();
                }
            } else if (strAction.equals(getString(Constants.PROJECT_ACTIONS_SETTINGS))) {
                if (landingTabName.equals(strAction)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    openGroupSettings();
                }
            } else if (strAction.equals(getString(Constants.PROJECT_ACTIONS_GET_PAGES))
                    || strAction.equals(project.pageLable)) {
                if (landingTabName.equals(getString(Constants.PROJECT_ACTIONS_GET_PAGES)) || landingTabName.equals(project.pageLable)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    openCompanyPages();
                }
            } else if (strAction.equals(getString(R.string.share_an_update))) {
                openShareScreen(strAction);
                return;
            } else if (strAction.equals(getString(R.string.str_send_im))) {
                // Members get the team chat, or return to it when opened from chat. Non-members
                // are routed to the task list in its chat mode, and then the drawer is toggled.
                if (project.isMyGroup) {
                    if (fromChat) {
                        markActivityAsPerformed();
                        finish();
                    } else {
                        openChatScreen();
                    }
                    return;
                }else{
                    openTasksScreen(true);
                }
            } else if (strAction.equals(getString(R.string.str_join))) {
                // Join always closes whichever drawer is present before the guest check, so a
                // refused guest is left with the drawer closed. The request is then sent with code
                // 126.
                if (menuDrawer != null) {
                    menuDrawer.closeMenu();
                } else {
                    toggleDrawerLayoutNew();
                }
                if (Engage.isGuestUser) {
                    MAToast.makeText(activityRef.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);

                    return;
                }
                ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "3");
                RequestUtility.sendTeamJoinRequest(activityRef.get(), project, 126);
                return;

            } else if (strAction.equals(getString(Constants.PROJECT_ACTIONS_CHAT))) {
                if (!project.isMyGroup) {
                    openTasksScreen(true);
                } else {
                    if (landingTabName.equals(strAction)) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();

                            return;
                        }
                    } else {
                        openChatScreen();
                    }
                }
            } else if (strAction.equals(getString(Constants.PROJECT_ACTIONS_CALENDAR))
                    || strAction.equals(getString(R.string.str_calendar))) {
                // startsWith rather than equals lets a landing tab title that begins with the
                // calendar label still count as the current module.
                if (landingTabName.startsWith(strAction)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    openCalendarScreen();
                }

            } else if (strAction.equals(getString(Constants.PROJECT_ACTIONS_MEDIA_GALLERY))
                    || strAction.equals(getString(R.string.str_media_gallery))
                    || strAction.equals(ConfigurationCache.mediaGalleryLabel)) {
                if (landingTabName.equals(strAction)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    openMediaGalleryScreen();
                }
            } else if ((strAction.equals(getString(Constants.PROJECT_ACTIONS_TRACKERS))
                    || strAction.equals(getString(R.string.str_trackers_module_title))
                    || strAction.equals(ConfigurationCache.TrackersLabel))) {
                if (landingTabName.equals(strAction)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    openTrackersScreen();
                }

            } else if ((strAction.equals(getString(Constants.PROJECT_ACTIONS_LEARNS))
                    || strAction.equals(getString(R.string.str_learns_module_title))
                    || strAction.equals(ConfigurationCache.LearnsLabel))) {
                if (landingTabName.equals(strAction)) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();

                        return;
                    }
                } else {
                    openLearnsScreen();
                }
            } else {
                return;
            }
            toggleDrawerLayoutNew();
        }
    }

    // Type 1 opens PostListView for posts, and type 2 swaps in WikiListView with the custom wiki
    // label. Any other type keeps PostListView with only the team id.
    private void openPostOrWiki(int type) {
        Intent intent = new Intent(activityRef.get(), PostListView.class);
        if (type == 1) {
            intent.putExtra("action", getString(R.string.str_posts));
            intent.putExtra("type", 0);
        } else if (type == 2) {
            intent = new Intent(activityRef.get(), WikiListView.class);
            intent.putExtra("action", ConfigurationCache.WikisLabel);
            intent.putExtra("type", 1);
        }
        intent.putExtra("id", project.id);
        markActivityAsPerformed();
        startActivity(intent);
    }

    private void openWallScreen() {
        Intent wallIntent = new Intent(activityRef.get(), ProjectWallScreen.class);
        wallIntent.putExtra("showHeader", true);
        wallIntent.putExtra("projectId", project.id);
        wallIntent.putExtra("FROM_LINK", fromLink);
        markActivityAsPerformed();
        startActivity(wallIntent);
    }

    private void openMembersScreen() {
        Intent membersIntent = new Intent(activityRef.get(), ProjectMembersScreen.class);
        membersIntent.putExtra("projectId", project.id);
        membersIntent.putExtra("FROM_LINK", fromLink);
        membersIntent.putExtra("showHeader", true);
        markActivityAsPerformed();
        startActivity(membersIntent);
    }

    private void openIdeasScreen() {
        Intent ideaIntent = new Intent(activityRef.get(), IdeaListView.class);
        ideaIntent.putExtra("projectId", project.id);
        ideaIntent.putExtra("FROM_LINK", fromLink);
        ideaIntent.putExtra("showHeader", true);
        markActivityAsPerformed();
        startActivity(ideaIntent);
    }

    // fromCreateTask adds "isChat"; the drawer's chat and IM entries pass true for non-members.
    // extra_info is 7 here, while the tasks tab in createActionIntent uses 1.
    private void openTasksScreen(boolean fromCreateTask) {
        Intent taskIntent = new Intent(activityRef.get(), TaskListNewScreen.class);
        taskIntent.putExtra("fromProject", true);
        if (fromCreateTask){
            taskIntent.putExtra("isChat", true);
        }
        taskIntent.putExtra("extra_info", 7);
        taskIntent.putExtra("hName", "");
        taskIntent.putExtra("project_id", projectId);
        markActivityAsPerformed();
        startActivity(taskIntent);
    }

    // Only teams present in MATeamsCache open their files. A cached root folder opens at once,
    // with its parent reset to "0". Otherwise progress dialog "3" is shown and the folder is
    // requested by the team's folder id.
    private void openDocs(){
        if(project != null && MATeamsCache.getProject(projectId)!=null)
        {
            MFolder mFolder = DocsCache.getInstance().getDocFromTeamId(projectId,project.folderID);
            if (mFolder != null) {
                mFolder.parentDocID = "0";
                openDocsList(mFolder);
            } else {
                ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "3");
                RequestUtility.sendDocFolderRequestWithTeamID(activityRef.get(), project.folderID,
                        getApplicationContext());
            }
        }
    }

    // Uses request code 54, whose results 1016 and 1015 onActivityResult turns into a restart or a
    // close.
    private void openGroupSettings() {
        Intent intent = new Intent(activityRef.get(), MAGroupSettingsScreen.class);
        intent.putExtra("projectId", project.id);
        markActivityAsPerformed();
        startActivityForResult(intent,54);
    }

    private void openMediaGalleryScreen() {
        checkActivityInstance();
        if (project != null) {
            Intent mediaIntent;
            // Non-members of private teams get ProjectDummyActivity with an empty tag and index 0
            // in place of the module screen. The trackers, learns and calendar openers follow the
            // same rule.
            if(!project.isMyGroup && project.isPrivate){
                mediaIntent = new Intent(activityRef.get(), ProjectDummyActivity.class);
                mediaIntent.putExtra("projectId",projectId);
                mediaIntent.putExtra("selTag","");
                mediaIntent.putExtra("selTagIndex",0);
            }else{
                mediaIntent = new Intent(activityRef.get(), MediaGalleryListActivity.class);
                mediaIntent.putExtra("projectId", project.id);
                mediaIntent.putExtra("projectName", project.name);
                // Each known code in mediaGalleryFilters becomes one gallery filter index, and the
                // result is stored in Cache.teamMediaFilter. For example, "4,6" adds "0" and then
                // "1", giving "0,1". "2,8" is matched as a whole substring and adds "3".
                if (mediaGalleryFilters != null && !mediaGalleryFilters.isEmpty()) {
                    ArrayList<String> filters = new ArrayList<>();
                    if (mediaGalleryFilters.contains("4")) {
                        filters.add("0");
                    }
                    if (mediaGalleryFilters.contains("6")) {
                        filters.add("1");
                    }
                    if (mediaGalleryFilters.contains("5")) {
                        filters.add("2");
                    }
                    if (mediaGalleryFilters.contains("2,8")) {
                        filters.add("3");
                    }
                    Cache.teamMediaFilter = TextUtils.join(",", filters);
                }
            }
            markActivityAsPerformed();
            startActivity(mediaIntent);
        }
    }

    private void openTrackersScreen() {
        checkActivityInstance();
        if (project != null) {
            Intent trackersIntent;
            if(!project.isMyGroup && project.isPrivate){
                trackersIntent = new Intent(activityRef.get(), ProjectDummyActivity.class);
                trackersIntent.putExtra("projectId",projectId);
                trackersIntent.putExtra("selTag","");
                trackersIntent.putExtra("selTagIndex",0);
            }else{
                trackersIntent = new Intent(activityRef.get(), TrackersListView.class);
                trackersIntent.putExtra("projectId", project.id);
                trackersIntent.putExtra("projectName", project.name);
            }
            markActivityAsPerformed();
            startActivity(trackersIntent);
        }
    }

    private void openLearnsScreen() {
        checkActivityInstance();
        if (project != null) {
            Intent learnsIntent;
            if(!project.isMyGroup && project.isPrivate){
                learnsIntent = new Intent(activityRef.get(), ProjectDummyActivity.class);
                learnsIntent.putExtra("projectId",projectId);
                learnsIntent.putExtra("selTag","");
                learnsIntent.putExtra("selTagIndex",0);
            }else{
                learnsIntent = new Intent(activityRef.get(), LMSActivity.class);
                learnsIntent.putExtra("projectId", project.id);
                learnsIntent.putExtra("projectName", project.name);
            }
            markActivityAsPerformed();
            startActivity(learnsIntent);
        }
    }

    private void openChatScreen() {
        checkActivityInstance();
        if (project != null) {
            Intent intent;
            // The in-team chat opens only for an unarchived team that the user belongs to and that
            // has chat enabled. In every other case the general conversation list opens.
            if(!project.isArchived && project.isMyGroup && project.isChatEnabled){
                intent = new Intent(activityRef.get(), MAComposeScreen.class);

                if ((project.id != null)) {
                    // A team with no cached conversation and a non-empty id is marked stale and
                    // added as a chat. The FROM_NOTIFICATION extra is added only for a project not
                    // marked stale, which includes any project marked stale earlier.
                    if ((Cache.getConversation(project.id)) == null)
                    {
                        if ((project.id != null) && (project.id.isEmpty())) {
                        } else {
                            project.isDataStale = true;
                            Cache.getInstance().addChat(project);
                        }
                    }
                }
                intent.putExtra("conv_id", project.id);
                intent.putExtra("conv_name", project.name);
                intent.putExtra("isNewConversation", false);
                intent.putExtra("fromInfo", true);
                intent.putExtra("fromProject", true);
                if (!project.isDataStale) {
                    intent.putExtra("FROM_NOTIFICATION", true);
                }
            }else{
                intent = new Intent(activityRef.get(), MAConversationScreen.class);
            }
            markActivityAsPerformed();
            startActivity(intent);
        }
    }

    // The share screen gets this team as its target only when the chosen option's module is
    // enabled and the team is visible to the user. Result code 55 comes back through
    // onActivityResult.
    private void openShareScreen(String option) {
        checkActivityInstance();
        Intent sharingIntent = new Intent(activityRef.get(), ShareScreen.class);
        sharingIntent.putExtra("FILTER_STRING", option);
        if (getString(R.string.create_a_wiki).equalsIgnoreCase(option)) {
            if(project != null && !Utility.isAdhocGroup(project) && !project.isArchived && project.isWikiEnabled
                    && (project.isMyGroup || MATeamsCache.projects.contains(project) || !project.isPrivate))
                sharingIntent.putExtra("projectId", project.id);
        } else if (getString(R.string.post_an_idea).equalsIgnoreCase(option))  {
            if(project != null && !Utility.isAdhocGroup(project) && !project.isArchived && project.isIdeaEnabled
                    && (project.isMyGroup || MATeamsCache.projects.contains(project) || !project.isPrivate))
                sharingIntent.putExtra("projectId", project.id);
        } else {
            // Generic shares need the team to have a wall (hasWallTab). From server 13.1, awards
            // also need team awards allowed and a team that is not secret, and then they target
            // all members.
            if(project != null && !Utility.isAdhocGroup(project) && !project.isArchived && hasWallTab
                    && (project.isMyGroup || MATeamsCache.projects.contains(project) || !project.isPrivate)) {
                if (Utility.isServerVersion13_1(activityRef.get())
                        && getString(R.string.str_give_an_award).equalsIgnoreCase(option)) {
                    if (ConfigurationCache.allowTeamAwards
                            && !project.isSecret) {
                        sharingIntent.putExtra("projectId", project.id);
                        sharingIntent.putExtra("allMember", true);
                    }
                } else {
                    sharingIntent.putExtra("projectId", project.id);
                }
            }
        }
        markActivityAsPerformed();
        startActivityForResult(sharingIntent, 55);
    }

    // Both join panel helpers do nothing when the drawer view is not in the layout.
    private void hideTeamJoinLayout() {
        View parentRHSView = findViewById(R.id.nav_view);
        if (parentRHSView != null) {
            parentRHSView.findViewById(R.id.teamJoinLayout).setVisibility(View.GONE);
        }
    }

    private void showTeamJoinLayout() {
        View parentRHSView = findViewById(R.id.nav_view);
        if (parentRHSView != null) {
            parentRHSView.findViewById(R.id.teamJoinLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. When this screen was opened from the app's menu drawer, that
        // drawer's selection is restored from "landing_page_index" before handleBackKey closes the
        // screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (getIntent()!=null && getIntent().hasExtra("from_menu_drawer")) {
                SharedPreferences sharedPrefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                MenuDrawer.setSelectedIndex(sharedPrefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION));
            }
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Rebuilds the weak reference when it is missing or cleared, so the openers that call it have
    // a Context to build their intents with.
    private void checkActivityInstance() {
        if (activityRef == null || activityRef.get() == null) {
            activityRef = new WeakReference<>(this);
        }
    }

    // Marks this activity, and the current child, as performed. Every deliberate navigation away
    // calls it before starting another screen or finishing.
    public void markActivityAsPerformed() {
        isActivityPerformed = true;
        updateChildActivityPerformed();
    }

    private void openCompanyPages() {
        Intent intent = new Intent(activityRef.get(), CompanyInfoActivity.class);
        intent.putExtra("projectId", project.id);
        intent.putExtra("isTemp", true);
        intent.putExtra("teamType", project.teamType);
        intent.putExtra("headerName", getString(R.string.str_pages));
        markActivityAsPerformed();
        startActivity(intent);
    }

    // dispatchDestroy(true) finishes all child activities before the parent is destroyed.
    @Override
    protected void onDestroy() {
        if(mLocalActivityManager != null) mLocalActivityManager.dispatchDestroy(true);
        super.onDestroy();
    }


    /* Simple Method Section */
    @Override
    protected void setMenuDrawer(int contentId) {
        // Bottom navigation lets the base class set the content and uses the grid inside nav_view.
        // Otherwise a MenuDrawer is attached on the right, with the team modules layout as its
        // menu. buildRhsOptions runs right away only on the bottom-navigation path, and the
        // MenuDrawer path builds the grid when the drawer opens.
        if(BaseActivity.isBottomNavigationOn){
            super.setMenuDrawer(contentId);
            optionsList = findViewById(R.id.nav_view).findViewById(R.id.options_list_id);
            optionsList.setVisibility(View.VISIBLE);
            buildRhsOptions();

        }else {
            menuDrawer = MenuDrawer.attach(BaseActivity.baseIntsance.get(), 1, Position.RIGHT);
            menuDrawer.setContentView(contentId);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.team_modules_right_drawer, null);
            menuDrawer.setMenuView(view);
            optionsList = menuDrawer.findViewById(R.id.options_list_id);
            optionsList.setVisibility(View.VISIBLE);
        }
    }

    /* Tab Bar Section */
    private void setupTabs(Bundle savedInstanceState) {
        // Guests may only view teams they belong to, unless the screen was opened as a custom
        // landing page.
        if (Engage.isGuestUser && !project.isMyGroup && !fromCustomLanding) {
            MAToast.makeText(this, getString(R.string.str_you_do_not_permission), Toast.LENGTH_SHORT);
            isActivityPerformed = true;
            finish();
            return;
        }

        bindProfileHeader();

        // A non-member of a team whose landing page is the default and whose first module is
        // "chats" (in any case) gets the messenger title and the join fragment instead of tabs.
        if (!project.isMyGroup && project.landingPage != null && project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_DEFAULT) && !project.modulePrefs.isEmpty() && project.modulePrefs.get(0).equalsIgnoreCase("chats")) {
            setHeaderBarName(getString(R.string.str_messenger));
            showJoinFragment();
            return;
        } else if (project.isPrivate && !project.isMyGroup && isLandingPageValid()) {
            showJoinFragment();
            return;
        }

        if (!joinRequested) {
            findViewById(R.id.join_layout).setVisibility(View.GONE);
            findViewById(android.R.id.tabhost).setVisibility(View.VISIBLE);
            tabHost = findViewById(android.R.id.tabhost);
            tabWidget = findViewById(android.R.id.tabs);
            // The manager must get dispatchCreate before TabHost.setup receives it, because the
            // tab host starts its child activities through it.
            mLocalActivityManager = new LocalActivityManager(activityRef.get(), true);
            mLocalActivityManager.dispatchCreate(savedInstanceState);
            tabHost.setup(mLocalActivityManager);
            tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Only one tab is ever added. Ad hoc teams get Members. Otherwise the tab is the
            // module at landingPageIndex when the landing page is the pages or wall setting, and
            // the first listed action in every other case. The tab tag is the module's label,
            // which onRHSItemClick compares with.
            if (isAdhoc) {
                tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(createTabIndicator(R.string.members_txt)).setContent(createActionIntent(Constants.PROJECT_ACTIONS_MEMBERS)));
                landingTabName = getString(R.string.members_txt);
                if (project != null)
                    mLocalActivityManager.dispatchResume();

            } else if (Cache.tempprojectActionsList.size() > 0) {
                // Precondition: landingPageIndex must be a valid index into
                // Cache.tempprojectActionsList whenever the landing page is pages or wall.
                if (project.landingPage != null && (project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_PAGES) || project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_WALL))) {
                    landingTabName = getString(Cache.tempprojectActionsList.get(project.landingPageIndex));
                    tabHost.addTab(tabHost.newTabSpec(landingTabName).setIndicator(createTabIndicator(Cache.tempprojectActionsList.get(project.landingPageIndex))).setContent(createActionIntent(Cache.tempprojectActionsList.get(project.landingPageIndex))));
                } else {
                    landingTabName = getString(Cache.tempprojectActionsList.get(0));
                    tabHost.addTab(tabHost.newTabSpec(landingTabName).setIndicator(createTabIndicator(Cache.tempprojectActionsList.get(0))).setContent(createActionIntent(Cache.tempprojectActionsList.get(0))));
                }
                if (project != null)
                    mLocalActivityManager.dispatchResume();
            }
            tabHost.setOnTabChangedListener(activityRef.get());
            if (isAdhoc) {
                noModuleTextView.setVisibility(View.GONE);
                findViewById(android.R.id.tabhost).setVisibility(View.VISIBLE);
                tabHost.setCurrentTab(defaultTabIndex);
                updateTabSelection();
            } else if (Cache.tempprojectActionsList.size() >= 1) {
                tabHost.setCurrentTab(defaultTabIndex);
                updateTabSelection();
                noModuleTextView.setVisibility(View.GONE);
                findViewById(android.R.id.tabhost).setVisibility(View.VISIBLE);
            } else {
                noModuleTextView.setVisibility(View.VISIBLE);
                findViewById(android.R.id.tabhost).setVisibility(View.GONE);
            }
        } else {
            showJoinLayout();
        }

    }

    // commitAllowingStateLoss lets the fragment be committed even after the activity's state was
    // saved, which can happen when a server reply arrives late.
    void showJoinFragment() {
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        ProjectJoinFragment joinFragment = new ProjectJoinFragment();
        joinFragment.setProject(project);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, joinFragment, "tag")
                .commitAllowingStateLoss();
    }

    @SuppressLint("StringFormatMatches")
    private void showJoinLayout() {
        // Servers before 13.1 use the inline join layout filled here. Newer servers show the join
        // fragment under a fresh header.
        if(!Utility.isServerVersion13_1(activityRef.get())) {
            setHeaderBarName("");
            LinearLayout joinView = findViewById(R.id.profile_layout);
            findViewById(R.id.join_layout).setVisibility(View.VISIBLE);
            findViewById(android.R.id.tabhost).setVisibility(View.GONE);
            TextView joinTxt = joinView.findViewById(R.id.join_txt);
            // A link placeholder still named "tempProject" takes its real name from
            // Cache.tempProjectName, which is then cleared so it is used once.
            if (project.name != null && project.name.equalsIgnoreCase("tempProject")) {
                project.name = Cache.tempProjectName;
                Cache.tempProjectName = "";
            }
            // Department teams never show the join button here, whatever their other settings.
            if (project.teamType == 3) {
                joinView.findViewById(R.id.join_btn).setVisibility(View.GONE);
            }
            String joinMessageString = project.description;
            if (joinMessageString == null || joinMessageString.isEmpty()) {
                joinMessageString = getJoinMessage();
            }
            joinTxt.setText(joinMessageString);

            if (!project.convSpecialType && project.otherUsersCanJoin) {
                joinView.findViewById(R.id.join_btn).setOnClickListener(activityRef.get());
            } else {
                joinView.findViewById(R.id.join_btn).setVisibility(View.GONE);
            }

            SimpleDraweeView profileImg = joinView.findViewById(R.id.profile_img);

            TextView projectNameTextView = joinView.findViewById(R.id.project_name);
            projectNameTextView.setText(project.name);
            profileImg.setVisibility(View.VISIBLE);
            // Photo shape 2 makes the avatar round. An unset background colour is filled from the
            // next palette colour before the placeholder drawable, which uses it, is built.
            if (Utility.getPhotoShape(activityRef.get())==2) {
                RoundingParams roundingParams = profileImg.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    profileImg.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            if (project.bgColor == 0) {
                project.bgColor = UiUtility.getNextColor();
            }
            profileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(activityRef.get(), project), ScalingUtils.ScaleType.CENTER_CROP);
            Uri uri = Uri.EMPTY;
            // Spaces in the image URL are encoded as %20 before parsing. A default photo or
            // missing URL loads Uri.EMPTY, leaving the placeholder.
            if (!project.hasDefaultPhoto && project.profileImageUrl != null) {
                uri = Uri.parse((project.profileImageUrl).replaceAll(" ", "%20"));
            }
            profileImg.setImageURI(uri);
        }else {
            setHeaderBarUI("");
            showJoinFragment();
        }
    }


    // Fills the drawer header with the team's name, last-activity time and avatar, and wires the
    // profile row (opens the summary) and close button. Without a project, only the listeners are
    // set.
    private void bindProfileHeader() {
        View parentRHSView = findViewById(R.id.nav_view);
        parentRHSView.findViewById(R.id.profile_layout).setOnClickListener(activityRef.get());
        parentRHSView.findViewById(R.id.closeDrawer).setOnClickListener(v -> toggleDrawerLayoutNew());
        final SimpleDraweeView profileImg = parentRHSView.findViewById(R.id.profile_image);
        TextView projectNameTextView = parentRHSView.findViewById(R.id.project_name);
        if (project != null) {
            if (project.name != null && !project.name.isEmpty()) {
                projectNameTextView.setText(project.name);
            } else {
                projectNameTextView.setText("");
            }

            ((TextView) parentRHSView.findViewById(R.id.last_active_time)).setText(getString(R.string.last_activity)+" "+ TimeUtility.formatTime(project.getTimeOfLastActivity()));
            profileImg.setVisibility(View.VISIBLE);
            if (Utility.getPhotoShape(activityRef.get())==2) {
                RoundingParams roundingParams = profileImg.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    profileImg.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            if (project.bgColor == 0) {
                project.bgColor = UiUtility.getNextColor();
            }
            profileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(activityRef.get(), project, UiUtility.dpToPx(activityRef.get(),110)));
            Uri uri = Uri.EMPTY;
            if (!project.hasDefaultPhoto && project.profileImageUrl != null) {
                uri = Uri.parse((project.profileImageUrl).replaceAll(" ", "%20"));
            }
            profileImg.setImageURI(uri);
        }
    }

    // Builds the join prompt from localized templates by team type: 1 uses project names, 2 group
    // names and 3 department names, and any other type the literal "Opportunity". Private teams
    // that are special or closed to joining get the special-team message. Public departments get a
    // different template on servers other than the latest.
    private String getJoinMessage() {
        String message;
        if (project.isPrivate) {
            if (project.teamType == 1) {
                if(project.convSpecialType || !project.otherUsersCanJoin){
                    message = String.format(getResources().getString(R.string.str_special_team_join_msg), "'" + project.name + "' ", ConfigurationCache.ProjectSingularName);
                }else {
                    message = String.format(getResources().getString(R.string.str_join_private_team), "'" + project.name + "' "+ ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName);
                }
            } else if (project.teamType == 2) {
                if(project.convSpecialType || !project.otherUsersCanJoin){
                    message = String.format(getResources().getString(R.string.str_special_team_join_msg), "'" + project.name + "' ", ConfigurationCache.GroupSingularName);
                }else {
                    message = String.format(getResources().getString(R.string.str_join_private_team), "'" + project.name + "' "+ ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName);
                }
            } else if (project.teamType == 3) {
                message = String.format(getResources().getString(R.string.str_join_pvt_dept), "'" + project.name + "' "+ ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName);
            } else {
                message = String.format(getResources().getString(R.string.str_join_private_team), "'" + project.name + "' "+ "Opportunity", "Opportunity", "Opportunity", "Opportunity");
            }
        } else {
            if (project.teamType == 1) {
                message = String.format(getResources().getString(R.string.str_join_public_team), ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName);
            } else if (project.teamType == 2) {
                message = String.format(getResources().getString(R.string.str_join_public_team), ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName);
            } else if (project.teamType == 3) {
                if (!isLatestServer) {
                    message = String.format(getResources().getString(R.string.str_join_public_dept_old_server), ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName);
                } else {
                    message = String.format(getResources().getString(R.string.str_join_public_dept), ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName);
                }
            }else{
                message = String.format(getResources().getString(R.string.str_join_public_team), "Opportunity", "Opportunity");
            }
        }
        return message;
    }

    // Updates the drawer's join panel: message, join button and any pending-request summary. The
    // button appears only for a non-special, joinable team that is not a department. Its "from"
    // tag makes onClick close the bottom-navigation drawer.
    private void updateTeamJoinUi() {
        View parentRHSView = findViewById(R.id.nav_view);
        LinearLayout joinView = parentRHSView.findViewById(R.id.teamJoinLayout);
        TextView joinText = joinView.findViewById(R.id.join_txt);
        boolean isDepartmentJoin = project.teamType == 3;
        String joinMessageString = project.description;
        if (joinMessageString == null || joinMessageString.isEmpty()) {
            joinMessageString = getJoinMessage();
        }
        TextView joinBtn = joinView.findViewById(R.id.join_btn);
        if (!project.convSpecialType && project.otherUsersCanJoin && !isDepartmentJoin) {
            joinBtn.setVisibility(View.VISIBLE);
            joinBtn.setTag("from");
            joinBtn.setOnClickListener(activityRef.get());
        }else{
            joinBtn.setVisibility(View.GONE);
        }
        joinBtn.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.compose_final_action_color));

        // A team already in Cache.jointReqTeamList has a request in flight. The button is hidden
        // and the stored server message shown, so the user cannot request twice.
        if (Cache.jointReqTeamList.containsKey(project.id)) {
            joinBtn.setVisibility(View.GONE);
            String summary = Cache.jointReqTeamList.get(project.id);
            ((TextView) findViewById(R.id.nav_view).findViewById(R.id.teamJoinLayout).findViewById(R.id.joinSummary)).setText(summary);
            findViewById(R.id.nav_view).findViewById(R.id.teamJoinLayout).findViewById(R.id.joinSummary).setVisibility(View.VISIBLE);
        }
        joinText.setText(joinMessageString);
    }

    // Runs once details are loaded, or again from onStart. Resetting the state to 1 before
    // anything else ensures onStart does not repeat a jump that has been handled.
    private void openLandingPage() {
        if (!stopped) {
            projectLoadState = 1;
            boolean opened = false;
            if (project.isMyGroup) {
                // Only one jump runs: the first flag whose module is enabled and is not already
                // the landing tab wins, in this order. Precondition: landingPageIndex must index
                // tempprojectActionsList, because the list is read before each comparison; only
                // the members jump also takes -1, a team without a landing tab.
                if (openMembers && project.isMemberEnabled && (project.landingPageIndex == -1 ||
                        Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_MEMBERS)) {
                    opened = true;
                    openMembersScreen();
                } else if (openCalendar && project.isCalendarEnabled &&
                        Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_CALENDAR) {
                    openCalendarScreen();
                    opened = true;
                } else if (openTeamFeeds && hasWallTab &&
                        Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_WALL) {
                    openWallScreen();
                    opened = true;
                } else if (showWiki && project.isWikiEnabled &&
                        Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_GET_WIKIS) {
                    Intent wikiIntent = new Intent(activityRef.get(), WikiListView.class);
                    wikiIntent.putExtra("action", getString(R.string.str_wikis));
                    wikiIntent.putExtra("type", 1);
                    wikiIntent.putExtra("id", this.project.id);
                    markActivityAsPerformed();
                    startActivity(wikiIntent);
                    opened = true;
                } else if (showFile && project.isFileEnabled &&
                        Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_GET_FILES) {
                    openDocs();
                    opened = true;
                } else if (showIdea && project.isIdeaEnabled &&
                        Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_GET_IDEAS) {
                    openIdeasScreen();
                    opened = true;
                } else if (showPost && project.isPostEnabled &&
                        Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_GET_POSTS) {
                    Intent postIntent = new Intent(activityRef.get(), PostListView.class);
                    postIntent.putExtra("action", "Posts");
                    postIntent.putExtra("type", 0);
                    postIntent.putExtra("id", this.project.id);
                    markActivityAsPerformed();
                    startActivity(postIntent);
                    opened = true;
                } else if (showTask && project.isTaskEnabled &&
                        Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_GET_TASKS) {
                    openTasksScreen(false);
                    opened = true;
                } else if (showChat && project.isChatEnabled &&
                        Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_CHAT) {
                    openChatScreen();
                    opened = true;
                } else if (showPage && project.isPageEnabled &&
                        Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_GET_PAGES) {
                    openCompanyPages();
                    opened = true;
                } else if (showMediaGallery && AppManager.isMangoMediaGallery &&
                        Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_MEDIA_GALLERY) {
                    openMediaGalleryScreen();
                    opened = true;
                } else if (showTrackers && AppManager.isMangoTrackers &&
                        Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_TRACKERS) {
                    openTrackersScreen();
                    opened = true;
                } else if (showLearns && AppManager.isMangoLearns && Utility.isServerVersion14_3(activityRef.get()) &&
                        Constants.isLMSEnable && Cache.tempprojectActionsList.get(project.landingPageIndex) != Constants.PROJECT_ACTIONS_LEARNS) {
                    openLearnsScreen();
                    opened = true;
                }

                // Reading the current tab needs setupTabs to have created the tab host and
                // manager, since both are used without null checks.
                Activity activity = this.mLocalActivityManager.getActivity(this.tabHost.getCurrentTabTag());
                // After a jump, the drawer is toggled one second later for custom landing
                // launches. Because && binds tighter than ||, it also toggles for link launches
                // not from the menu drawer when company lists are not the landing and the current
                // tab is CompanyInfoActivity.
                if (opened && (fromCustomLanding || getIntent()!=null && !getIntent().hasExtra("from_menu_drawer") && fromLink && !getResources().getBoolean(R.bool.showCompanyListAsLanding) && activity instanceof CompanyInfoActivity)) {
                    mHandler.postDelayed(() -> toggleDrawerLayoutNew(), 1000);
                }
            }

        } else {
            // Stopped: mark the jump as deferred so onStart calls this method again.
            projectLoadState = 3;
        }

    }

    // Returns false when the team has no landing tab (index -1), no actions, or a landing module
    // of wikis, pages or files. setupTabs and cacheModified use true to show a private team's join
    // screen, and false to let tabs load. A non-negative index must be in range for the list.
    private boolean isLandingPageValid() {
        boolean isValid = true;
        if (project.landingPageIndex == -1 || Cache.tempprojectActionsList.isEmpty()) {
            isValid = false;
        } else {
            int landingPage = Cache.tempprojectActionsList.get(project.landingPageIndex);
            if (landingPage == Constants.PROJECT_ACTIONS_GET_WIKIS)
                isValid = false;
            else if (landingPage == Constants.PROJECT_ACTIONS_GET_PAGES)
                isValid = false;
            else if (landingPage == Constants.PROJECT_ACTIONS_GET_FILES)
                isValid = false;
        }

        return isValid;
    }

    // Propagates the performed flag to the current tab's child. Most screens also get
    // isKeyPressed; PostListView, MAComposeScreen and RoosterReactActivity take only
    // isActivityPerformed. Any missing manager, tab host, tag or child stops it silently.
    public void updateChildActivityPerformed() {


        if (mLocalActivityManager == null) return;

        if (tabHost == null) return;

        if (tabHost.getCurrentTabTag() == null) return;

        Activity activity = mLocalActivityManager.getActivity(tabHost.getCurrentTabTag());

        if (activity == null) return;

        if (activity instanceof ProjectWallScreen) {
            ((ProjectWallScreen) activity).isActivityPerformed = true;
            ((ProjectWallScreen) activity).isKeyPressed = true;
        } else if (activity instanceof ProjectMembersScreen) {
            ((ProjectMembersScreen) activity).isActivityPerformed = true;
            ((ProjectMembersScreen) activity).isKeyPressed = true;
        } else if (activity instanceof ProjectSummaryScreen) {
            ((ProjectSummaryScreen) activity).isActivityPerformed = true;
            ((ProjectSummaryScreen) activity).isKeyPressed = true;
        } else if (activity instanceof TaskListNewScreen) {
            ((TaskListNewScreen) activity).isActivityPerformed = true;
            ((TaskListNewScreen) activity).isKeyPressed = true;
        } else if (activity instanceof PostListView) {
            ((PostListView) activity).isActivityPerformed = true;
        } else if (activity instanceof CompanyInfoActivity) {
            ((CompanyInfoActivity) activity).isActivityPerformed = true;
            ((CompanyInfoActivity) activity).isKeyPressed = true;
        } else if (activity instanceof IdeaListView) {
            ((IdeaListView) activity).isActivityPerformed = true;
            ((IdeaListView) activity).isKeyPressed = true;
        } else if (activity instanceof MAComposeScreen) {
            ((MAComposeScreen) activity).isActivityPerformed = true;
        } else if (activity instanceof RoosterReactActivity) {
            ((RoosterReactActivity) activity).isActivityPerformed = true;
        } else if (activity instanceof MediaGalleryListActivity) {
            ((MediaGalleryListActivity) activity).isActivityPerformed = true;
            ((MediaGalleryListActivity) activity).isKeyPressed = true;
        }
    }

    // Back and home both clear the team's cached data before closing, so the next visit loads
    // fresh details.
    public void handleBackKey() {
        markActivityAsPerformed();
        Utility.cleanProjectData(this.project);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    // Builds a tab label from an action id, using the configured names for tasks, media gallery,
    // trackers and learns. Id -1 keeps "More Modules". The indicator is hidden, so the single tab
    // shows no tab strip.
    private View createTabIndicator(int strId) {
        View tabIndicator = inflater.inflate(R.layout.info_tab_layout, tabWidget, false);
        tabIndicator.setLayoutParams(tabLayoutParams);
        String tabName = "More Modules";
        if (strId != -1) {
            if (strId == Constants.PROJECT_ACTIONS_WALL) {
                tabName = getResources().getString(R.string.tab_feeds_str);
            } else if (strId == Constants.PROJECT_ACTIONS_GET_TASKS) {
                tabName = TaskCache.taskNamePlural;
            } else if (strId == Constants.PROJECT_ACTIONS_GET_PAGES) {
                tabName = getString(R.string.str_pages);
            } else if (strId == Constants.PROJECT_ACTIONS_MEDIA_GALLERY) {
                tabName = ConfigurationCache.mediaGalleryLabel;
            } else if (strId == Constants.PROJECT_ACTIONS_TRACKERS) {
                tabName = ConfigurationCache.TrackersLabel;
            } else if (strId == Constants.PROJECT_ACTIONS_LEARNS) {
                tabName = ConfigurationCache.LearnsLabel;
            }
            else {
                tabName = getResources().getString(strId);
            }
        }
        ((TextView) tabIndicator.findViewById(R.id.tabLabel)).setText(tabName);
        tabIndicator.setVisibility(View.GONE);
        return tabIndicator;
    }

    // Builds the child intent for the tab of the given action. Some branches also change this
    // screen: they set up the matching header, show the upload action, shift the compose button,
    // or clear fromLink. Every intent gets the team id and the current fromLink as its last
    // extras.
    private Intent createActionIntent(int actionType) {
        if (actionType == Constants.PROJECT_ACTIONS_GET_TASKS) {
            TaskCache.initProjectTaskMap();
            pendingIntent = new Intent(activityRef.get(), TaskListNewScreen.class);
            pendingIntent.putExtra("project_id", this.projectId);
            pendingIntent.putExtra("showHeader", false);
            pendingIntent.putExtra("fromProject", true);
            pendingIntent.putExtra("hName", "");

            pendingIntent.putExtra("project_id", projectId);
            pendingIntent.putExtra("extra_info", 1);
            setupTaskHeader();

        } else if (actionType == Constants.PROJECT_ACTIONS_GET_FILES) {
            pendingIntent = new Intent(activityRef.get(), DocsListView.class);
            pendingIntent.putExtra("showHeader", false);
            // The upload action is only shown when the team's root folder is cached. Its parent is
            // reset to "0" so the docs list treats it as the root.
            MFolder mFolder = DocsCache.getInstance().getDocFromTeamId(this.projectId,this.project.folderID);
            if (mFolder != null) {
                mFolder.parentDocID = "0";
                pendingIntent.putExtra("intentDocId", mFolder.id);
                pendingIntent.putExtra("isShareFlow", false);
                pendingIntent.putExtra("isShortcutFlow", false);
                pendingIntent.putExtra("isFromProjectAction", true);

                showHeaderBarUploadAction();
            }

            if (joinRequested){
                setHeaderBarUI(project.name);
            }

        } else if (actionType == Constants.PROJECT_ACTIONS_GET_WIKIS) {
            pendingIntent = new Intent(activityRef.get(), WikiListView.class);
            pendingIntent.putExtra("id", project.id);
            pendingIntent.putExtra("action", "Wikis");
            pendingIntent.putExtra("type", 1);
            pendingIntent.putExtra("showHeader", false);
        } else if (actionType == Constants.PROJECT_ACTIONS_GET_POSTS) {
            pendingIntent = new Intent(activityRef.get(), PostListView.class);
            pendingIntent.putExtra("action", "Posts");
            pendingIntent.putExtra("id", project.id);
            pendingIntent.putExtra("type", 0);
            pendingIntent.putExtra("showHeader", false);
        } else if (actionType == Constants.PROJECT_ACTIONS_GET_PAGES) {
            pendingIntent = new Intent(activityRef.get(), CompanyInfoActivity.class);
            pendingIntent.putExtra("projectId", project.id);
            pendingIntent.putExtra("isProjectLanding", true);
            pendingIntent.putExtra("isTemp", true);
            pendingIntent.putExtra("teamType", project.teamType);
            pendingIntent.putExtra("headerName", getString(R.string.str_pages));
            pendingIntent.putExtra("showHeader", false);
            // The pages tab is told it came from a team shortcut when any of the calendar, members
            // or team feed flags is set.
            pendingIntent.putExtra("fromTeamShortcut", openCalendar|openMembers|openTeamFeeds);
        } else if (actionType == Constants.PROJECT_ACTIONS_MEMBERS) {
            pendingIntent = new Intent(activityRef.get(), ProjectMembersScreen.class);
            pendingIntent.putExtra("projectId", project.id);
            pendingIntent.putExtra("FROM_LINK",fromLink);
            pendingIntent.putExtra("showHeader", false);
            setupMembersHeader();
        } else if (actionType == Constants.PROJECT_ACTIONS_SUMMARY) {
            pendingIntent = new Intent(activityRef.get(), ProjectSummaryScreen.class);
            pendingIntent.putExtra("projectId", project.id);
            pendingIntent.putExtra("FROM_LINK",fromLink);
            pendingIntent.putExtra("showHeader", false);

        } else if (actionType == Constants.PROJECT_ACTIONS_WALL) {
            pendingIntent = new Intent(activityRef.get(), ProjectWallScreen.class);
            pendingIntent.putExtra("showHeader", false);
            pendingIntent.putExtra("projectId", project.id);
            pendingIntent.putExtra("FROM_LINK",fromLink);
        } else if (actionType == Constants.PROJECT_ACTIONS_GET_IDEAS) {
            pendingIntent = new Intent(activityRef.get(), IdeaListView.class);
            pendingIntent.putExtra("showHeader", false);
            pendingIntent.putExtra("projectId", project.id);
            pendingIntent.putExtra("FROM_LINK",fromLink);
            setupIdeaHeader();
        } else if (actionType == Constants.PROJECT_ACTIONS_CHAT) {
            pendingIntent = new Intent(activityRef.get(), MAComposeScreen.class);
            if ((project.id != null)) {
                if ((Cache.getConversation(project.id)) == null)
                {
                    if ((project.id != null) && (project.id.isEmpty())) {
                    } else {
                        project.isDataStale = true;
                        Cache.getInstance().addChat(project);
                    }
                }
            }
            pendingIntent.putExtra("conv_id", project.id);
            pendingIntent.putExtra("conv_name", project.name);
            pendingIntent.putExtra("isNewConversation", false);
            pendingIntent.putExtra("fromInfo", true);
            pendingIntent.putExtra("fromProject", true);

            // The chat tab moves the floating compose button to 25 dp from the bottom.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.compose_btn).getLayoutParams();
            params.bottomMargin = UiUtility.dpToPx(activityRef.get(), 25);
        } else if (actionType == Constants.PROJECT_ACTIONS_CALENDAR) {
            if (project.id != null && !project.id.isEmpty()) {
                pendingIntent = new Intent(activityRef.get(), RoosterReactActivity.class);
                pendingIntent.putExtra("conv_id", project.id);
                pendingIntent.putExtra("screenType", "calendarproject");
                pendingIntent.putExtra("conv_name", project.name);
            }
        } else if (actionType == Constants.PROJECT_ACTIONS_MEDIA_GALLERY) {
            pendingIntent = new Intent(activityRef.get(), MediaGalleryListActivity.class);
            pendingIntent.putExtra("showHeader", false);
            pendingIntent.putExtra("projectId", project.id);
            // These three modules clear fromLink before the final FROM_LINK extra is added. Their
            // intent and any later link checks then see false.
            fromLink = false;
            if (mediaGalleryFilters != null && !mediaGalleryFilters.isEmpty()) {
                ArrayList<String> filters = new ArrayList<>();
                if (mediaGalleryFilters.contains("4")) {
                    filters.add("0");
                }
                if (mediaGalleryFilters.contains("6")) {
                    filters.add("1");
                }
                if (mediaGalleryFilters.contains("5")) {
                    filters.add("2");
                }
                if (mediaGalleryFilters.contains("2,8")) {
                    filters.add("3");
                }
                Cache.teamMediaFilter = TextUtils.join(",", filters);
            }
            setupMediaGalleryHeader();
        } else if (actionType == Constants.PROJECT_ACTIONS_TRACKERS) {
            pendingIntent = new Intent(activityRef.get(), TrackersListView.class);
            pendingIntent.putExtra("showHeader", false);
            pendingIntent.putExtra("projectId", project.id);
            fromLink = false;
            setupTrackersHeader();
        } else if (actionType == Constants.PROJECT_ACTIONS_LEARNS) {
            pendingIntent = new Intent(activityRef.get(), LMSActivity.class);
            pendingIntent.putExtra("showHeader", false);
            pendingIntent.putExtra("projectId", project.id);
            fromLink = false;
            if (headerBar != null  && !headerHidden) {
                headerBar.removeAllActionViews();
                headerBar.setActivityName(ConfigurationCache.LearnsLabel, activityRef.get(), true);
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, activityRef.get());
                if (menuDrawer != null) {
                    menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
                        if (newState == 8 || newState == 4) {
                            buildRhsOptions();
                        }
                    });
                }
            }
        }  else if (actionType == -1) {
            // Action -1 maps to an empty placeholder activity.
            pendingIntent = new Intent(activityRef.get(), EmptyActivity.class);
        }
        pendingIntent.putExtra("projectId", project.id);
        pendingIntent.putExtra("FROM_LINK",fromLink);
        return pendingIntent;
    }

    // Stores the folder shown by the docs tab. The upload button in onClick reads it to choose the
    // target folder.
    public void updateCurrentDocId(String docId) {
        currentDocId = docId;

    }

    // Filter actions apply only to the tasks tab. The header is reset first, then the filter goes
    // to the child.
    @Override
    public void handleListFilterActions(int filterAction){
        if (mLocalActivityManager != null && tabHost != null && tabHost.getCurrentTabTag() != null) {
            Activity activity = this.mLocalActivityManager.getActivity(this.tabHost.getCurrentTabTag());
            if (activity != null && activity instanceof TaskListNewScreen) {
                setupTaskHeader();
                ((TaskListNewScreen)activity).handleListFilterActions(filterAction);
            }
        }
    }

    @Override
    public void handleListFilterActions(String sortedBy){

    }

    // Handles messages that cacheModified posts with what 1 and arg2 3. For arg1 126 (join), a
    // non-null addedProject means success: the team becomes the user's group, its actions are
    // rebuilt and tabs set up. A null addedProject shows the server's message instead.
    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            if (msg.arg1 == 126) {

                String message ;
                HashMap<String,Object> map = (HashMap<String, Object>) msg.obj;
                Project addedProject = (Project)map.get("addedProject");
                Project selProject = (Project)map.get("selProject");
                if (addedProject != null) {
                    selProject.isMyGroup = true;
                    // The success message is assembled in pieces. For a type 2 team named Design
                    // it reads str_you_have_joined, then " 'Design' ", then GroupPluralName, then
                    // " " and successfully, then a closing full stop.
                    message = (getString(R.string.str_you_have_joined) + " '" + selProject.name + "' ");
                    String type = ConfigurationCache.ProjectPluralName;
                    if (selProject.teamType ==2) {
                        type = ConfigurationCache.GroupPluralName;
                    } else if (selProject.teamType ==3) {
                        type = ConfigurationCache.DepartmentPluralName;
                    }
                    message += (type + " " + getString(R.string.successfully) + ".");
                    Cache.getInstance().buildProjectActionList(getApplicationContext(), addedProject);

                    joinRequested =false;
                    setHeaderBarUI(selProject.name);
                    if (isLatestServer||selProject.isPrivate) {
                        setupTabs(savedInstanceState);
                    }
                } else {
                    message = (String)map.get("successString");
                }

                // For private teams the message is stored against projectId. updateTeamJoinUi then
                // shows it as the pending-request summary.
                if(selProject != null && selProject.isPrivate)
                    Cache.jointReqTeamList.put(projectId,message);
                MAToast.makeText(activityRef.get(),message, Toast.LENGTH_SHORT);
                // After a join on a public team the screen relaunches itself, loading the member
                // view from scratch. A private team keeps the join fragment.
                if(!this.project.isPrivate) {
                    markActivityAsPerformed();
                    this.finish();
                    startActivity(this.getIntent());
                }else{
                    showJoinFragment();
                }
                return;
            }else if(msg.arg1 == 286){

                // A mute confirmation adds an "until" time when the team is a group with a mute
                // end time that is neither empty nor "0". That time is parsed as a long and
                // formatted with the local time zone offset.
                if(msg.arg2 == 3) {
                    String muteRespStr = getResources().getString(R.string.str_mute_response_success);
                    if(project != null && project.isGroup && project.muteEndTime.length() != 0 && !project.muteEndTime.equals("0"))
                        muteRespStr = muteRespStr+" "+getString(R.string.str_until)+" "+TimeUtility.formatTimeForMuteNotification(TimeUtility.formatTimeForMute(Long.parseLong(project.muteEndTime)), ""+TimeUtility.getTimeZoneOffset());
                    Utility.showHeaderToast(activityRef.get(),muteRespStr, Toast.LENGTH_SHORT);
                }
                return;
            }else if(msg.arg1 == 287){

                if(msg.arg2 == 3) {
                    Utility.showHeaderToast(activityRef.get(),getResources().getString(R.string.str_unmute_response_success), Toast.LENGTH_SHORT);
                }
                return;
            }
        }
        super.handleUI(msg);
    }

    // Handles server replies after the superclass has had its turn, and returns at once for
    // anything already handled. Successful cases return early. Errors mostly toast and close,
    // except for the join and not-a-member cases. Success code 283, any other error, and the
    // fall-through both end at the final finish.
    @Override
    public MResponse cacheModified(MTransaction data) {
        HashMap<String, Object> hash = data.mResponse.response;
        Log.d("ProjectDetailsView", "cacheModified() " + hash);
        MResponse response = super.cacheModified(data);
        int id = data.requestType;

        if (response.isHandled) {
            return response;
        }
        String statusString = "";
        if (!response.isError) {
            switch (id) {
                // team details
                case 121: {
                    HashMap<String, Object> extraInfo = (HashMap<String, Object>) data.extraInfo;
                    // A link launch replaces the placeholder with MATeamsCache.tempProject.
                    // Otherwise the project is found from the reply's conversation, or refreshed
                    // from the team cache by id.
                    if(extraInfo.get("isFromLink") != null && (Boolean)extraInfo.get("isFromLink")){
                        project = MATeamsCache.tempProject;
                    }
                    if(project == null){
                        if(extraInfo.get("conv") != null) {
                            MConversation mConversation = (MConversation) extraInfo.get("conv");
                            project = MATeamsCache.getProject(mConversation.id);
                        }
                    }
                    else if (!(extraInfo.get("isFromLink") != null && (Boolean)extraInfo.get("isFromLink")))
                        project = MATeamsCache.getProject(project.id);
                    if(project != null){
                        Cache.getInstance().buildProjectActionList(activityRef.get(), project);
                        // Private non-members get the join layout, unless the landing module is
                        // wikis, pages or files. On servers before 13.1 the header actions are
                        // also removed, the drawer header hidden, and MenuDrawer touch turned off,
                        // so the modules cannot be reached.
                        if(!project.isMyGroup && project.isPrivate && isLandingPageValid()){
                            findViewById(R.id.loader_layout).setVisibility(View.GONE);
                            project.isPrivate = true ;
                            showJoinLayout();
                            if(!Utility.isServerVersion13_1(activityRef.get())) {
                                bindProfileHeader();
                                headerBar.removeAllActionViews();
                                if (menuDrawer != null) {
                                    View parentRHSView = findViewById(R.id.nav_view);
                                    parentRHSView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
                                    menuDrawer.setTouchMode(0);
                                }
                                hasWallTab = false;
                            }
                        } else {
                            // Members, and teams open to view, get the title, the single tab, the
                            // wall flag and then the landing-page jump, in that order. hasWallTab
                            // is computed after setupTabs, so intents built during setup see the
                            // earlier value.
                            if (headerHidden){
                                setHeaderBarName(project.name);
                            }else {
                                setHeaderBarUI(project.name);
                            }
                            findViewById(R.id.loader_layout).setVisibility(View.GONE);
                            setupTabs(savedInstanceState);
                            hasWallTab = hasWallAction();
                            projectLoadState = 2;
                            openLandingPage();
                        }
                    }
                    else{
                        // No project could be resolved, so the MenuDrawer's touch is turned off
                        // and the loader keeps showing.
                        if(menuDrawer != null)
                            menuDrawer.setTouchMode(0);
                    }
                    return response;
                }
                // team join request
                case 126: {
                    // A private team's join result goes to handleUI through the handler, with the
                    // added and selected projects and the server message. A public team relaunches
                    // at once with details marked unavailable.
                    if(project.isPrivate) {
                        ProgressDialogHandler.dismiss(activityRef.get(), "3");
                        findViewById(R.id.loader_layout).setVisibility(View.GONE);
                        HashMap<String, Object> extraInfo = (HashMap<String, Object>) data.extraInfo;
                        Project selProject = (Project)extraInfo.get("project");
                        Project addedProject = (Project)extraInfo.get("addedProject");
                        HashMap<String, Object> map = (HashMap<String, Object>) hash.get("data");
                        HashMap<String, Object> resultMap = new HashMap<String, Object>();
                        resultMap.put("selProject",selProject);
                        resultMap.put("addedProject",addedProject);
                        resultMap.put("successString",map.get("message"));
                        Message msg = mHandler.obtainMessage(1, id, 3, resultMap);
                        mHandler.sendMessage(msg);
                        if(addedProject != null && addedProject.isPrivate)
                            Cache.jointReqTeamList.put(projectId,map.get("message")+"");
                    }else{
                        project.isDetailsAvailable = false;
                        markActivityAsPerformed();
                        this.finish();
                        startActivity(this.getIntent());
                    }
                    return response;
                }
                case 154:
                    // When "last_logged_in" is false the reply is marked handled here. In either
                    // case progress dialog "3" is dismissed.
                    if (!PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true)) {
                        response.isHandled = true;
                    }
                    ProgressDialogHandler.dismiss(activityRef.get(), "3");
                    return response;
                case 278: {
                    ProgressDialogHandler.dismiss(activityRef.get(), "3");
                    // The folder is opened only when "last_logged_in" is false. The cached MFolder
                    // is looked up by the request's extraInfo, and a missing folder shows the
                    // empty-list message.
                    if (PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true)) {
                        return response;
                    }
                    MFolder mFolder = (MFolder) DocsCache.masterDocsList.get(data.extraInfo);
                    response.isHandled = true;
                    if(mFolder != null){
                        openDocsList(mFolder);
                    }
                    else{
                        Message msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.empty_doc_list_msg));
                        mHandler.sendMessage(msg);
                    }
                    return response;
                }
                // Sets result 1015 for the caller, then breaks to the shared exit at the end,
                // which finishes this screen.
                case 283:
                    setResult(1015);
                    break;
                case 286:
                case 287: {
                    Message msg = mHandler.obtainMessage(1,id,3);
                    mHandler.sendMessage(msg);
                    return response;
                }
                default:
                    return response;
            }
        } else {
            ProgressDialogHandler.dismiss(activityRef.get(), "3");
            String code = response.code ;
            // Error code "1003" drops the message, and link launches always show the not-available
            // text. The error map's "status" is then checked for the not-member case.
            if (code != null && code.trim().length() > 0 && code.equalsIgnoreCase("1003")) {
                response.errorString = null;
            }
            if (fromLink) {
                response.errorString = getApplicationContext().getString(R.string.team_info_not_available) ;
            }
            String message = response.errorString;
            if (hash.get("error") != null) {
                HashMap<String, Object> map = (HashMap<String, Object>) hash.get("error");
                statusString = map.get("status") + "";
            }
            // Join errors are toasted, except for the group-not-available text, and then the
            // loader is hidden without closing. Errors for any request other than team details are
            // returned untouched.
            if (id == 126) {
                if (message != null && message.trim().length() > 0
                        && !message.equals(getApplicationContext().getString(R.string.group_info_not_available))) {
                    Message msg = mHandler.obtainMessage(-1, 0, 0, message);
                    mHandler.sendMessage(msg);
                }
                findViewById(R.id.loader_layout).setVisibility(View.GONE);
                return response;
            } else if (id != 121) {
                return response;
            }
            // A team-details error with the not-member status is treated as a private type 1 team,
            // and the join layout is shown in place of closing.
            if (statusString.equals(getApplicationContext().getString(R.string.not_member_status))) {
                findViewById(R.id.loader_layout).setVisibility(View.GONE);
                project.isPrivate = true ;
                project.teamType = 1;
                showJoinLayout();
                if(!Utility.isServerVersion13_1(activityRef.get())) {
                    bindProfileHeader();
                    headerBar.removeAllActionViews();
                    if (menuDrawer != null) {
                        View parentRHSView = findViewById(R.id.nav_view);
                        parentRHSView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
                        menuDrawer.setTouchMode(0);
                    }
                    hasWallTab = hasWallAction();
                }
                return response;
            }
            if (message != null && message.trim().length() > 0) {
                Message msg = mHandler.obtainMessage(-1, 0, 0,
                        message);

                mHandler.sendMessage(msg);
            }
        }
        markActivityAsPerformed();
        finish();
        return response;
    }

    // Creates the toolbar wrapper the first time it is needed, so it can be called before
    // setHeaderBarUI.
    public void setHeaderBarName(String title) {
        if (headerBar == null) {
            Toolbar toolbar = findViewById(R.id.header_bar);
            headerBar = new MAToolBar(activityRef.get(), toolbar);
        }
        headerBar.setActivityName(title, activityRef.get(), true);
        headerBar.toolbar.setVisibility(View.VISIBLE);
    }

    // Clears and rebuilds the toolbar: the title, a sort action when the landing module is files,
    // and the module menu button. It also hides the upload action, which showHeaderBarUploadAction
    // brings back. When the action list is not empty, the given name is replaced by the landing
    // tab's label. That label is empty for index -1, for details not yet available, and for a
    // members' pages landing.
    protected void setHeaderBarUI(String name) {
        if (headerBar == null) {
            Toolbar toolbar = findViewById(R.id.header_bar);
            headerBar = new MAToolBar(activityRef.get(), toolbar);
        }
        headerBar.removeAllActionViews();
        headerBar.setActivityName(name, activityRef.get(), true);
        if (Cache.tempprojectActionsList.size() > 0) {
            if (project != null && project.isMyGroup && (project.landingPageIndex != -1)) {
                int actionId = Cache.tempprojectActionsList.get(project.landingPageIndex);
                if ((actionId == Constants.PROJECT_ACTIONS_GET_FILES) ||
                         (actionId == Constants.PROJECT_ACTIONS_CALENDAR)) {
                    {
                        actionId = Cache.tempprojectActionsList.get(project.landingPageIndex);
                        if (actionId == Constants.PROJECT_ACTIONS_GET_FILES)
                        {
                            headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, activityRef.get());
                        }
                    }
                }
            }
        }
        ((TextView)headerBar.getTitleView()).setSingleLine(true);
        ((TextView)headerBar.getTitleView()).setEllipsize(TextUtils.TruncateAt.END);
        if (Cache.tempprojectActionsList.size() > 0) {
            String tabName = "";
            if (project != null && project.landingPageIndex != -1) {
                if (project.isDetailsAvailable) {
                    Integer page = Cache.tempprojectActionsList.get(project.landingPageIndex);
                    if (page == Constants.PROJECT_ACTIONS_GET_POSTS) {
                        tabName = ConfigurationCache.PostLable;
                    } else if (page == Constants.PROJECT_ACTIONS_GET_WIKIS) {
                        tabName = ConfigurationCache.WikisLabel;
                    } else if (page == Constants.PROJECT_ACTIONS_CHAT) {
                        tabName = getString(R.string.str_messenger);
                    } else if (page == Constants.PROJECT_ACTIONS_GET_PAGES) {
                        if (!project.isMyGroup && project.isPrivate) {
                            tabName = project.pageLable;
                        } else {
                            tabName = "";
                        }
                    } else if (page == Constants.PROJECT_ACTIONS_CALENDAR){
                        tabName = getString(R.string.str_calendar);
                    } else if (page == Constants.PROJECT_ACTIONS_WALL) {
                        tabName = getString(R.string.str_feeds_module_title);
                    } else if (page == Constants.PROJECT_ACTIONS_MEDIA_GALLERY) {
                        tabName = ConfigurationCache.mediaGalleryLabel;
                    } else if (page == Constants.PROJECT_ACTIONS_TRACKERS) {
                        tabName = ConfigurationCache.TrackersLabel;
                    } else if (page == Constants.PROJECT_ACTIONS_LEARNS) {
                        tabName = ConfigurationCache.LearnsLabel;
                    } else if (page == Constants.PROJECT_ACTIONS_GET_FILES) {
                        tabName = ConfigurationCache.FilesLabel;
                    } else
                        tabName = getString(Cache.tempprojectActionsList.get(project.landingPageIndex));
                }
            }

            headerBar.setActivityName(tabName, activityRef.get(), true);

        }

        // The module menu button is always added last. The drawer listener rebuilds the grid when
        // the MenuDrawer opens.
        headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, activityRef.get());
        TextView tmpBtn = headerBar.getActionBtnTextByTag(R.drawable.main_menu_logo);
        if (tmpBtn != null && menuDrawer != null) {
            tmpBtn.setVisibility(View.VISIBLE);
            menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
                if (newState == 8 || newState == 4) {
                    buildRhsOptions();
                }
            });
        }
        ImageView actionUpload = headerBar.getActionBtnByTag(R.drawable.md_upload);
        if (actionUpload != null) {
            actionUpload.setVisibility(View.GONE);
        }
    }

    // Needs headerBar to exist. It is called from createActionIntent after the header has been set
    // up.
    public void showHeaderBarUploadAction() {
        ImageView actionUpload = headerBar.getActionBtnByTag(R.drawable.md_upload);
        if (actionUpload != null) {
            actionUpload.setVisibility(View.VISIBLE);
        }
    }

    // Works only in the bottom-navigation layout, which has drawer_layout, and does nothing
    // otherwise. Opening refreshes the action list and rebuilds the grid before it shows; closing
    // leaves them alone.
    @SuppressLint("WrongConstant")
    public void toggleDrawerLayoutNew() {
        if (findViewById(R.id.drawer_layout) != null) {
            final boolean drawerOpen = (((DrawerLayout)findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            if (drawerOpen) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                drawerLayout.openDrawer(Gravity.END);
                if (project != null)
                    Cache.getInstance().buildProjectActionList(activityRef.get(), project);
                buildRhsOptions();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting stopped makes openLandingPage defer any jump until onStart.
        stopped = true;
        if(mLocalActivityManager != null)
            mLocalActivityManager.dispatchStop();
    }

    @Override
    public void hideComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(0);
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1);
        findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
    }

    // Children are resumed through the manager on every tab change, then the selected tab is
    // restyled.
    @Override
    public void onTabChanged(String tabId) {
        if(mLocalActivityManager != null)
            mLocalActivityManager.dispatchResume();
        updateTabSelection();
    }

    // Lets child activities know whether the parent has been paused.
    public boolean isParentOnPauseCalled() {
        return paused;
    }

    // Opens the team calendar in mode 2 for members and public teams; non-members of private teams
    // get the dummy screen.
    private void openCalendarScreen() {
        checkActivityInstance();
        if (project != null) {
            Intent intent;
            if(!project.isMyGroup && project.isPrivate){
                intent = new Intent(activityRef.get(), ProjectDummyActivity.class);
                intent.putExtra("projectId",projectId);
                intent.putExtra("selTag","");
                intent.putExtra("selTagIndex",0);
            }else{
                intent = new Intent(activityRef.get(), RoosterReactActivity.class);
                intent.putExtra("conv_id", project.id);
                intent.putExtra("screenType", "calendarproject");
                intent.putExtra("conv_name", project.name);
                intent.putExtra("calendar_mode", 2);
            }
            markActivityAsPerformed();
            startActivity(intent);
        }
    }

    // Compose options depend on the landing module's name. With none, the compose button is
    // hidden. While an audio player exists, the button moves up to 90 dp from the bottom so it
    // stays clear of the player.
    private void updateUniversalComposeOptions() {
        String[] shareActionsArray = Utility.getAppsRelatedShareActions(activityRef.get(),getLandingPageName(), false);
        list = new ArrayList<>(Arrays.asList(shareActionsArray));
        if(list.isEmpty()){
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        }else{
            if(AudioExoService.Companion.getPlayer()!=null){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.compose_btn).getLayoutParams();
                params.bottomMargin = UiUtility.dpToPx(activityRef.get(),90);
            }
        }
    }
    // Maps the landing module to the fixed key expected by Utility.getAppsRelatedShareActions.
    // "Messages" is returned when there is no project, no landing index, no details yet or no
    // actions. The index must be in range when the list is not empty.
    @NonNull
    private String getLandingPageName() {
        String landingPageName = "Messages";
        if (project != null) {
            if (project.landingPageIndex != -1 && project.isDetailsAvailable) {
                if (Cache.tempprojectActionsList.isEmpty()) return landingPageName;
                if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_POSTS) {
                    landingPageName = "Posts";
                } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_WIKIS) {
                    landingPageName = "Wikis";
                } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_CHAT) {
                    landingPageName = "MangoTalk";
                } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_PAGES) {
                    landingPageName = "Company";
                } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_CALENDAR) {
                    landingPageName = "Calendar";
                } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_MEMBERS) {
                    landingPageName = "Colleagues";
                } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_FILES) {
                    landingPageName = "MangoDocs";
                } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_TASKS) {
                    landingPageName = "MangoTasks";
                } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_IDEAS) {
                    landingPageName = "Ideas";
                } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_MEDIA_GALLERY) {
                    landingPageName = "Media Gallery";
                } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_TRACKERS) {
                    landingPageName = "Trackers";
                } else if (Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_LEARNS) {
                    landingPageName = "Learns";
                }
            }
        }
        return landingPageName;
    }

    @Override
    public void onLowMemory() {
        Log.d("ProjectDetailsView", "onLowMemory : BEGIN");
        // The app-wide low-memory cleanup runs before the superclass, bracketed by begin and end
        // log lines.
        Utility.handleLowMemory();

        super.onLowMemory();
        Log.d("ProjectDetailsView", "onLowMemory : END");
    }

    // Opens the docs list at the given folder for this team with the project-action flag set.
    // Callers are openDocs and the folder reply in cacheModified.
    private void openDocsList(MFolder mFolder) {
        Intent docIntent = new Intent(activityRef.get(), DocsListView.class);
        docIntent.putExtra("intentDocId",mFolder.id);
        docIntent.putExtra("isShareFlow", false);
        docIntent.putExtra("isShortcutFlow", false);
        docIntent.putExtra("isFromProjectAction", true);
        docIntent.putExtra("projectId",projectId);
        markActivityAsPerformed();
        startActivity(docIntent);
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {

    }

    // Chooses the drawer icon from the action's title, using the first match in this order. Some
    // checks use startsWith, so custom labels that begin with a known name match too. Titles
    // matching nothing keep the inbox icon.
    private int getActionIcon(int action){
        int icon = R.string.far_fa_inbox;
        String title = getString(action);
        if(title.equalsIgnoreCase(getString(R.string.members_txt))){
            icon = R.string.far_fa_user;
        }else if(title.equalsIgnoreCase(getString(R.string.tab_wall_str))){
            icon = R.string.far_fa_inbox;
        } else if(title.equalsIgnoreCase(getString(R.string.str_files))){
            icon = R.string.far_fa_file;
        } else if(title.equalsIgnoreCase(getString(R.string.str_tasks)) || title.equalsIgnoreCase(TaskCache.taskNamePlural)){
            icon = R.string.far_fa_tasks;
        } else if(title.equalsIgnoreCase(getString(R.string.str_posts))){
            icon = R.string.far_fa_quote_left;
        } else if(title.equalsIgnoreCase(getString(R.string.str_wikis)) || title.startsWith(ConfigurationCache.WikisLabel)){
            icon = R.string.far_fa_file_word;
        } else if(title.equalsIgnoreCase(getString(R.string.settings_str))){
            icon = R.string.far_fa_cog;
        } else if(title.equalsIgnoreCase(getString(R.string.str_pages)) || title.equalsIgnoreCase(project.pageLable)){
            icon = R.string.far_fa_file;
        } else if(title.equalsIgnoreCase(ConfigurationCache.IdeaLabel) || title.equalsIgnoreCase(getString(R.string.str_ideas))){
            icon = R.string.far_fa_lightbulb;
        } else if(title.equalsIgnoreCase(getString(R.string.str_messenger))){
            icon = R.string.far_fa_comment;
        } else if(title.startsWith(getString(R.string.str_calendar))){
            icon = R.string.far_fa_calendar;
        }else if(title.startsWith(ConfigurationCache.mediaGalleryLabel) || title.startsWith(getString(R.string.str_media_gallery))
                || title.startsWith(getString(R.string.str_media_galleries))){
            icon = R.string.far_fa_video;
        }else if(title.startsWith(ConfigurationCache.TrackersLabel) || title.startsWith(getString(R.string.str_trackers_module_title))){
            icon = R.string.far_fa_table;
        }else if(title.startsWith(ConfigurationCache.LearnsLabel) || title.startsWith(getString(R.string.str_learns_module_title))){
            icon = R.string.far_fa_book_reader;
        }
        return icon;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // Home goes to the docs, posts or learns child, which handle it themselves. Otherwise
            // it acts like back. There is no break, so the superclass is called in every case.
            case android.R.id.home:
                if(mLocalActivityManager!=null && tabHost!=null && tabHost.getCurrentTabTag()!=null) {
                    Activity act = mLocalActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if ((act!=null) && ((act instanceof DocsListView) || (act instanceof PostListView) || (act instanceof LMSActivity))){
                        act.onOptionsItemSelected(item);
                    }else {
                        handleBackKey();
                    }
                }else {
                    handleBackKey();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to a chat child in the current tab, and the superclass always
        // receives them too.
        if(mLocalActivityManager!=null && tabHost!=null) {
            Activity act = this.mLocalActivityManager.getActivity(tabHost.getCurrentTabTag());
            if (act instanceof MAComposeScreen){
                act.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or other configuration change closes whichever drawer is open.
        if (menuDrawer != null)
            menuDrawer.closeMenu();
        else if (findViewById(R.id.drawer_layout) != null
                && ((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END))
            toggleDrawerLayoutNew();
    }

    // Builds the expanded compose list (the more flag set to true). When it has no "more" entry,
    // start-chat is added for guests allowed to chat and removed when the team has chat off. The
    // team health app places that entry before the last item and puts an award option first when
    // awards are allowed.
    @Override
    public void onMoreClick() {
        String[] shareActionsArray = Utility.getAppsRelatedShareActions(activityRef.get(),getLandingPageName(), true);
        list = new ArrayList<>(Arrays.asList(shareActionsArray));
        if (!list.contains(getString(R.string.str_more))) {
            if (Engage.isGuestUser && AppManager.isMangoChat
                    && project != null && project.isChatEnabled && project.canGuestDoChat) {
                if (getResources().getBoolean(R.bool.isTeamHealthApp)) {
                    list.add(list.size() - 1, getString(R.string.start_chat));
                } else {
                    list.add(getString(R.string.start_chat));
                }
            } else {
                if (project != null && !project.isChatEnabled){
                    list.remove(getString(R.string.start_chat));
                }
            }
            //Award share action
            if(getResources().getBoolean(R.bool.isTeamHealthApp)){
                if(Utility.isServerVersionLatest(activityRef.get()) && AppManager.isMangoAwards && ConfigurationCache.allowTeamAwards && project != null
                        && (project.isMyGroup || !project.isPrivate) && !project.isSecret) {
                    list.add(0,getString(R.string.str_give_an_award));
                }
            }

        }

        Utility.openComposeDialog(activityRef.get(), list).show();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fades the compose button on press and back on release or cancel. On release it rebuilds
        // the options and opens the dialog while the activity is still alive. Other views go to
        // the superclass, and every touch is reported as consumed.
        if (v.getId() == R.id.compose_btn) {
            float startAlpha, endAlpha;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startAlpha = 1.0F;
                    endAlpha = 0.5F;
                    v.startAnimation(UiUtility.getAnimation(startAlpha, endAlpha));
                    break;
                case MotionEvent.ACTION_UP:
                    v.startAnimation(UiUtility.getAnimation(0.5F, 1F));
                    if (v.getId() == R.id.compose_btn) {
                        updateUniversalComposeOptions();
                        if (UiUtility.isActivityAlive(activityRef.get())) {
                            Utility.openComposeDialog(activityRef.get(), list).show();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    startAlpha = 0.5F;
                    endAlpha = 1F;
                    v.startAnimation(UiUtility.getAnimation(startAlpha, endAlpha));
                    break;
            }
        } else {
            super.onTouch(v, event);
        }
        return true;
    }

    // Media gallery header: the filter and more buttons appear only for members when the module is
    // on, then the module menu button. The MenuDrawer rebuilds the grid on open. onClick sends
    // those buttons to the gallery child.
    final void setupMediaGalleryHeader() {
        if (headerBar != null && !headerHidden) {
            headerBar.removeAllActionViews();
            headerBar.setActivityName(ConfigurationCache.mediaGalleryLabel, activityRef.get(), true);
            if (AppManager.isMangoMediaGallery && project.isMyGroup) {
                headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, activityRef.get());
                headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, activityRef.get());
            }
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, activityRef.get());
            if (menuDrawer != null) {
                menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
                    if (newState == 8 || newState == 4) {
                        buildRhsOptions();
                    }
                });
            }
        }
    }

    // Trackers header: the sort button appears only for members when the module is on. onClick
    // sends it to the trackers child's sort popup.
    final void setupTrackersHeader() {
        if (headerBar != null && !headerHidden) {
            headerBar.removeAllActionViews();
            headerBar.setActivityName(ConfigurationCache.TrackersLabel, activityRef.get(), true);
            if (AppManager.isMangoTrackers && project.isMyGroup) {
                headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, activityRef.get());
            }
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, activityRef.get());
            if (menuDrawer != null) {
                menuDrawer.setOnDrawerStateChangeListener((oldState, newState) -> {
                    if (newState == 8 || newState == 4) {
                        buildRhsOptions();
                    }
                });
            }
        }
    }

    @Override
    public void setFilterListActions(String actionTag) {

    }

}
