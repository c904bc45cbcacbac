/*
 * Shows one kind of team (groups, projects, opportunities or departments, chosen by whichTeam) as
 * a list, under one of three filters held in filterType. Each list comes from the shared
 * MATeamsCache, which is filled either from SQLite through ProjectsTable.loadToCache or by server
 * requests sent through RequestUtility. Server, push and cache callbacks (cacheModified,
 * gotProjectList, gotPush, UIStale, updateCounts) do no view work. Instead they post Messages to
 * mHandler, and handleUI switches on what, arg1 and arg2 to update the views. The state they share
 * is displayedProjects, filterType, whichTeam and static Cache fields such as the selected
 * category ids and projectsRequestResponse. onCreate must create activityRef before any helper
 * receives activityRef.get(), and the listeners registered in onCreate, onStart, onResume and
 * onServiceStartCompleted are removed again in onPause and onStop.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.StringFormatter;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotProjectsList;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.Transaction;
import com.ms.engage.reactactivity.ViewHelper;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.IndexFastScrollRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/**
 * Every callback interface here either acts at once or posts a Message to mHandler. what 1 carries
 * a request type in arg1 and a status in arg2 (3 for success, 4 for error). what 2 carries a
 * screen-update code in arg1.
 */
@SuppressLint("NewApi")
public class ProjectsListViewOld extends EngageBaseActivity implements IPushListener, IPushNotifier,
		IGotProjectsList, IUpdateFeedCountListener, SwipeRefreshLayout.OnRefreshListener, OnHeaderItemClickListener,
		OnLoadMoreListener, HeaderDecorable {

	/**
	 * Helpers and listeners receive activityRef.get() rather than this. The reference is created
	 * in onCreate, rebuilt in onStart if it was cleared, and cleared in onDestroy, after which
	 * get() returns null.
	 */
	private WeakReference<ProjectsListViewOld> activityRef;
	/**
	 * Kind code, matched ignoring case almost everywhere: "GRP", "PRJ", "OPP" or "DEP". The
	 * "whichTeam" extra replaces it in onCreate, and "whichTeam1" overrides that when both are
	 * present. Any other value skips every kind-specific branch.
	 */
	public String whichTeam = "PRJ";
	/**
	 * Request code checked in onActivityResult. When the detail screen returns 1015, the "all"
	 * list for the current kind is reloaded.
	 */
	public static final int PROJECT_DETAIL_VIEW = 40;
	/**
	 * Holds the last error text from a push or a failed response. The -138 branch of handleUI
	 * shows it in a toast.
	 */
	private String errorString = "";
	private IndexFastScrollRecyclerView projectsList;
	private ArrayList<String> shareActions;
	/**
	 * Read from the "temp_import_doc_path" preference only when the intent has extras. While it is
	 * non-null, onResume and onServiceStartCompleted skip displayProjects.
	 */
	private String pendingImportDocPath = null;
	private EditText filterEditText;
	/**
	 * cachedProjectsLoaded is set when loadProjectsFromCache loads SQLite into the cache, and it
	 * lets displayProjects render before the full server list arrives. latestServer is computed
	 * once in onCreate and chooses between a dropdown header and a plain title.
	 */
	private boolean cachedProjectsLoaded, searchActive, latestServer;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Always replaced whole by an MATeamsCache getter rather than filled in place. A size of zero
	 * is what makes loadProjectsFromCache read SQLite first.
	 */
	private Vector<Project> displayedProjects = new Vector<Project>();
	/**
	 * Filled from MATeamsCache.searchProjectsList when a request-291 success message arrives, and
	 * shown when a request-38 success message arrives.
	 */
	private MModelVector<Project> searchResults = new MModelVector<Project>();
	/**
	 * onActivityResult briefly sets this to -1 so that handleListFilterActions sees a change and
	 * reloads under the old filter.
	 */
	private int filterType = 0; // 0 = Mine, 1 = All, 2 = pinned/Watched
	/**
	 * Set in onCreate when compareStoredVersion returns 0 or more for the stored version against
	 * "12.93". When true, the filter button is added and tinted.
	 */
	private boolean showFilterAction = false;
	public Toolbar toolbar;
	public MAToolBar headerBar;

	/**
	 * Turns cursor, focus and touch focus on or off together, so the search box takes the keyboard
	 * only after it is touched. Does nothing if setFilterUI has not yet found the box.
	 */
	static void setFilterFocusable(ProjectsListViewOld activity,
			boolean focusable) {
		if (activity.filterEditText != null) {
			activity.filterEditText.setCursorVisible(focusable);
			activity.filterEditText.setFocusable(focusable);
			activity.filterEditText.setFocusableInTouchMode(focusable);
		}
	}

	/**
	 * Must run after setFilterUI has assigned filterEditText. It empties the box and makes it
	 * unfocusable until the next touch. It then attaches a new EditTextDebounce that feeds typing
	 * to ProjectsSearchCallback, and each call builds a fresh one.
	 */
	private void updateFilterUI() {
		filterEditText.setText("");
		if (filterEditText != null) {
			filterEditText.setCursorVisible(false);
			filterEditText.setFocusable(false);
			filterEditText.setFocusableInTouchMode(false);
		}
		// Returning false lets the EditText handle the same touch as usual once it has become
		// focusable.
		filterEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setFilterFocusable(ProjectsListViewOld.this, true);
				return false;
			}
		});
		EditTextDebounce editTextDebounce = new EditTextDebounce(filterEditText, new ProjectsSearchCallback(this));
		editTextDebounce.init();
	}

	/**
	 * Maps push payloads to actions. "code" values MSSUB_001, MSSUB_002, ERR_001 and ERR_002 copy
	 * "text" into errorString and post what 2 with arg1 -138. pushType 1, 3 and 5 update the
	 * notification list, and 7 posts -129, which handleUI ignores.
	 */
	@Override
	public void gotPush(HashMap data) {
		DebugLogger.logMap("gotPush - begin -", data, "ProjectsListViewOld");
		if (data != null && data.size() > 0) {
			if (data.containsKey("code")) {
				String message_code = (String) data.get("code");
				if (message_code.equals("MSSUB_001")
						|| message_code.equals("MSSUB_002")
						|| message_code.equals("ERR_001")
						|| message_code.equals("ERR_002")) {
					errorString = (String) data.get("text");
					// what 2 selects the second switch in handleUI, and arg1 -138 selects the
					// auto-login error branch. arg2 is not read there.
					Message msg = mHandler.obtainMessage(2, -138, -138);
					mHandler.sendMessage(msg);
				}
			} else if (data.containsKey("pushType")) {
				// Any push carrying a pushType resets the counter. The next -138 message then only
				// counts and does not show a toast.
				Engage.autoLoginCounter = 0;
				int pushType = (Integer) data.get("pushType");
				if (pushType == 1 || pushType == 3 || pushType == 5) {
					updateNotificationList(pushType);
				} else if (pushType == 7) {
					if (data.size() > 0) {
						Message msg = mHandler.obtainMessage(2, -129, -129);
						mHandler.sendMessage(msg);
					}
				}
			}
		}
		Log.d("ProjectsListViewOld", "gotPush - end -");
	}

	/**
	 * Routes clicks by view id. For project_main_layout the tag holds the row position. For
	 * createTeamBtn and image_action_btn the tag holds a drawable id that chooses the category
	 * chooser or the add-team screen. Any other id goes to the base class.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.action_btn) {
			Utility.getViewTag(v);
		} else if (viewId == R.id.activity_title_logo
				|| viewId == R.id.app_header_logo) {
			mMenuDrawer.toggleMenu();
		} else if (viewId == R.id.project_main_layout) {
			// The tag must be an Integer here, or the cast throws.
			int position = ((Integer) v.getTag()).intValue();
			onItemClick(position);
		} else if (viewId == R.id.createTeamBtn
				|| viewId == R.id.image_action_btn) {
			// The feed_filter tag opens CategoryChooserView with request code 8 for a single
			// category choice, and onActivityResult handles the result. Any other tag, such as
			// action_add, opens AddEditTeamScreen for the current kind.
			if (((Integer) v.getTag()).intValue() == R.drawable.feed_filter) {
				Intent intent = new Intent(activityRef.get(), CategoryChooserView.class);
				intent.putExtra("isMultipleSelection", false);
				intent.putExtra("fromCompose", false);
				intent.putExtra("whichTeam", whichTeam);
				isActivityPerformed = true;
				startActivityForResult(intent, 8);
			} else {
				Intent i = new Intent(activityRef.get(), AddEditTeamScreen.class);
				i.putExtra("whichTeam", whichTeam);
				isActivityPerformed = true;
				startActivity(i);
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * The layout is supplied through setMenuDrawer, so every findViewById call comes after it.
	 * Intent extras are read before latestServer is computed and before the list is chosen,
	 * because whichTeam and filterType decide which cache getter and which request are used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ProjectsListViewOld", "onCreate() - onCreate ");
		super.setMenuDrawer(R.layout.projects_list_layout);
		// Created before the toolbar wrapper and swipe helpers, which all receive
		// activityRef.get().
		activityRef = new WeakReference<>(this);
		toolbar = findViewById(R.id.header_bar);
		headerBar = new MAToolBar(activityRef.get(), toolbar);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, activityRef.get());

		View compose_btn = findViewById(R.id.compose_btn);
		Utility.setComposeBtnColor(activityRef.get(), compose_btn);
		compose_btn.setOnTouchListener(activityRef.get());

		final Intent pendingIntent = getIntent();
		if (pendingIntent != null) {
			if (pendingIntent.getExtras() != null) {
				Bundle data = pendingIntent.getExtras();
				openScreenFromPendingIntent(pendingIntent);
				if (data.getString("whichTeam") != null) {
					whichTeam = data.getString("whichTeam");
				}

				if (data.getString("whichTeam1") != null) {
					whichTeam = data.getString("whichTeam1");
				}

				// Whenever the "all" key is present, an all-teams request is sent and the stored
				// filter is not read. For example, all=false keeps filterType at 0 but still
				// requests the full list.
				if (data.containsKey("all")) {
					boolean isAll = data.getBoolean("all", false);
					if (isAll)
						filterType = 1;

					findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
					RequestUtility.sendAllGroupsRequest(activityRef.get(),
							getApplicationContext(), getTeamTypeKey());
				} else {
					// The stored filter is read per kind from "group_filter", "project_filter" or
					// "dept_filter". OPP has no key, so it stays at 0.
					if (whichTeam != null && whichTeam.equalsIgnoreCase("GRP")) {
						filterType = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("group_filter", 0);
					} else if (whichTeam != null && whichTeam.equalsIgnoreCase("PRJ")) {
						filterType = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("project_filter", 0);
					} else if (whichTeam != null && whichTeam.equalsIgnoreCase("DEP")) {
						filterType = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("dept_filter", 0);
					}
				}
			}
		}

		// True only when isLatestServer returns exactly 1.
		latestServer = Utility.isLatestServer(activityRef.get()) == 1;

		projectsList = (IndexFastScrollRecyclerView) findViewById(R.id.projects_list_id);
		UiUtility.setRecyclerDecoration(projectsList, R.id.empty_list_label, activityRef.get(), swipeRefreshLayout);
		UiUtility.addAlphabetIndexToRecycler(projectsList);
		// Paired with Cache.unRegisterGotProjectListener in onStop, so gotProjectList runs only
		// while this screen is started.
		Cache.registerGotProjectListener(activityRef.get());

		// The list is set up only while the push service runs. Otherwise onServiceStartCompleted
		// later repeats this setup.
		if (PushService.isRunning) {
			if (Cache.isCompleteProjectListFetched) {
				if (filterType == 0) {
					if (whichTeam != null && whichTeam.equalsIgnoreCase("GRP")) {
						displayedProjects = MATeamsCache.getMyGroups();
					} else if (whichTeam != null && whichTeam.equalsIgnoreCase("PRJ")) {
						displayedProjects = MATeamsCache.getMyProjects();
					} else if (whichTeam != null && whichTeam.equalsIgnoreCase("OPP")) {
						displayedProjects = MATeamsCache.getMyOpportunities();
					} else if (whichTeam != null && whichTeam.equalsIgnoreCase("DEP")) {
						displayedProjects = MATeamsCache.getMyDepartments();
					}
				}

				// Pinned filter: read from cache, and request pinned teams only when nothing was
				// cached.
				if (filterType == 2) {
					loadProjectsFromCache();
					if (displayedProjects != null && displayedProjects.size() == 0) {
						findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
						RequestUtility.sendPinnedGroupsRequest(activityRef.get(),
								getApplicationContext(), getTeamTypeKey());
					}
				} else if (displayedProjects == null || displayedProjects.isEmpty()) {
					// An empty list under the Mine or All filter falls back to All and retitles
					// the header. For example, PRJ with no projects of the user's own opens on all
					// projects. If that is empty too, it requests them, using the category-aware
					// request when a category is selected.
					filterType = 1;
					updateHeaderTitle();
					loadProjectsFromCache();
					if (displayedProjects != null && displayedProjects.size() == 0) {
						findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
						if (getFilterCatID().equals("0")) {
							RequestUtility.sendAllGroupsRequest(activityRef.get(),
									getApplicationContext(), getTeamTypeKey());
						} else {
							MATeamsCache.allFilteredProjects.clear();
							requestTeamsFromServer();
						}
					}
				}

				// For a VIEW intent, the data string is used as a project id. The screen builds
				// that project's actions, opens ProjectDetailsView and closes itself.
				if (Intent.ACTION_VIEW.equals(pendingIntent != null ? pendingIntent.getAction() : null)) {
					searchActive = false;
					String projectId = "";
					if (pendingIntent != null) {
						projectId = pendingIntent.getDataString();
					}
					Project project = MATeamsCache.getProject(projectId);
					Cache.getInstance().buildProjectActionList(
							getApplicationContext(), project);
					Intent intent = new Intent(activityRef.get(), ProjectDetailsView.class);
					intent.putExtra("projectId", projectId);
					startActivity(intent);
					isActivityPerformed = true;
					finish();
				}
			} else {
				searchActive = false;
				synchronized (com.ms.engage.Cache.Cache.lock) {
					SQLiteDatabase mSqlite = null;
					boolean loadProjects = false;
					try {
						mSqlite = new DBManager(activityRef.get()).getReadableDatabase();
						loadProjects = ProjectsTable.loadToCache(mSqlite);
					} catch (Exception e) {
						// a failed load counts as nothing loaded
					}
					finally {
						if (mSqlite != null)
							mSqlite.close();
					}

					if ((MATeamsCache.projects.isEmpty() || !loadProjects) 
							&& com.ms.engage.Cache.Cache.projectsRequestResponse != 1) {
						requestTeamsFromServer();
					}
				}
			}
		}
		// An active category (id not "0") with no filtered teams cached always triggers a request,
		// even if one was already sent above.
		if (!getFilterCatID().equals("0") && MATeamsCache.allFilteredProjects != null && MATeamsCache.allFilteredProjects.size() == 0) {
			requestTeamsFromServer();
		}
		updateEmptyLabel();
		setFilterUI();

		// Compares the stored version preference, defaulting to "0.0", with "12.93". A result
		// above -1 enables the filter header button.
		showFilterAction = StringFormatter.compareStoredVersion(PulsePreferencesUtility.INSTANCE, activityRef.get(),
				"mangoapps_current_version", "0.0", "12.93") > -1;

		headerBar.setWhatsNewIcon(activityRef.get(), com.ms.engage.Cache.Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
		if (showFilterAction) {
			headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter,
					R.string.far_fa_filter, activityRef.get());
		}

		// Non-guests get the add button only for GRP with canCreateGroup or PRJ with
		// canCreateProject. A null whichTeam titles the screen "Opportunities". Guests get the
		// plain configured label for their kind.
		if (!Engage.isGuestUser) {
			if (whichTeam != null) {
				findViewById(R.id.createTeamLayout).setVisibility(View.GONE);
				if ((AppManager.canCreateGroup && whichTeam.equalsIgnoreCase("GRP"))
						|| (AppManager.canCreateProject && whichTeam.equalsIgnoreCase("PRJ"))) {
					headerBar.setTextAwesomeButtonAction(R.drawable.action_add,
							R.string.far_fa_plus_circle, activityRef.get());
				}
				updateHeaderTitle();
			} else {
				headerBar.setActivityName("Opportunities", activityRef.get());
			}
		} else {
			if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("GRP")) {
				headerBar.setActivityName(ConfigurationCache.GroupLabel, activityRef.get());
			} else if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("PRJ")) {
				headerBar.setActivityName(ConfigurationCache.ProjectLabel, activityRef.get());
			} else if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("DEP")) {
				headerBar.setActivityName(ConfigurationCache.DepartmentLabel, activityRef.get());
			}
		}

		// When no share actions are available, the compose button is hidden. Otherwise the list is
		// passed to the compose dialog in onTouch.
		String[] shareAction = Utility.getAppsRelatedShareActions(activityRef.get());
		shareActions = new ArrayList<>(Arrays.asList(shareAction));
		if (shareActions.isEmpty()) {
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		}
		// Runs last so the title reflects filterType after any fallback above. On a latest server
		// this also replaces a guest's plain label with the dropdown.
		updateHeaderTitle();
		Log.d("ProjectsListViewOld", "onCreate() - end");
	}

	/**
	 * Offline, this only stops the spinner. Online, it clears the search box and rebinds the
	 * debounce. It then either sends a full category request, which hides the list behind the
	 * spinner, or runs refreshTeams, which keeps the list visible.
	 */
	@Override
	public void onRefresh() {
		if (Utility.isNetworkAvailable(getApplicationContext())) {

			if (filterEditText != null) {
				filterEditText.setText("");
				EditTextDebounce editTextDebounce = new EditTextDebounce(filterEditText, new ProjectsSearchCallback(this));
				editTextDebounce.init();
			}
			if (!getFilterCatID().equals("0")) {
				requestTeamsFromServer();
			} else {
				refreshTeams();
			}
		} else {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	private void buildProjectsView(final Vector<Project> projects, final boolean isSearchActive) {
		Log.d("ProjectsListViewOld","buildProjectsView() - begin: " + projects);
		findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
		View.OnClickListener listener = activityRef.get();
		throw null;
	}

	/**
	 * Reloads displayedProjects from the cache first, then renders only when the full list was
	 * fetched or SQLite was loaded. Otherwise nothing changes until a later message.
	 */
	private void displayProjects() {
		loadProjectsFromCache();
		Log.d("ProjectsListViewOld",
				"displayProjects() :: BEGIN " + Cache.isCompleteProjectListFetched + " - " + cachedProjectsLoaded);
		Log.d("ProjectsListViewOld", "displayProjects() :: BEGIN Cache.projectsRequestResponse"
				+ Cache.projectsRequestResponse + " - " + displayedProjects.size());
		// Non-empty lists render at once. An empty list with a category selected also renders, so
		// its empty state shows.
		if (Cache.isCompleteProjectListFetched || cachedProjectsLoaded) {
			if (displayedProjects.size() > 0) {
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
				swipeRefreshLayout.setRefreshing(false);
				buildProjectsView(displayedProjects, searchActive);
			} else if(!getFilterCatID().equals("0")){
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
				swipeRefreshLayout.setRefreshing(false);
				buildProjectsView(displayedProjects, searchActive);
			} else {
				if (Cache.projectsRequestResponse == 1 || Cache.projectsRequestResponse == -1) { // Projects are loading
					findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				} else if (Cache.projectsRequestResponse == 3
						|| Cache.projectsRequestResponse == 2) {
					// projectsRequestResponse 3 or 2 means the list is re-read for the kind and
					// filter and the empty label is set. The label reads no_txt, then the
					// lowercased unwatch text only for filter 2, then the kind's plural name, then
					// available_txt. Values other than 1, -1, 2 and 3 change nothing.
					if (whichTeam != null
							&& whichTeam.equalsIgnoreCase("GRP")) {
						if (filterType == 1) {
							displayedProjects = MATeamsCache.getAllGroups();
						} else if (filterType == 2) {
							displayedProjects = MATeamsCache.getPinnedGroups();
						} else {
							displayedProjects = MATeamsCache.getMyGroups();
						}

						if (displayedProjects.size() == 0) {
							findViewById(R.id.progress_large).setVisibility(
									View.GONE);

							((TextView) findViewById(R.id.empty_list_label))
									.setText(getString(R.string.no_txt)
											+ " "
											+ (filterType == 2 ? (getString(R.string.unwatch)
													.toLowerCase() + " ")
													: "")
											+ ConfigurationCache.GroupPluralName
											+ " "
											+ getString(R.string.available_txt));
						}

						buildProjectsView(displayedProjects, false);
					} else if (whichTeam != null
							&& whichTeam.equalsIgnoreCase("PRJ")) {
						if (filterType == 1) {
							displayedProjects = MATeamsCache.getAllProjects();
						} else if (filterType == 2) {
							displayedProjects = MATeamsCache.getPinnedProjects();
						} else {
							displayedProjects = MATeamsCache.getMyProjects();
						}

						if (displayedProjects.size() == 0) {
							findViewById(R.id.progress_large).setVisibility(
									View.GONE);
							((TextView) findViewById(R.id.empty_list_label))
									.setText(getString(R.string.no_txt)
											+ " "
											+ (filterType == 2 ? (getString(R.string.unwatch)
													.toLowerCase() + " ")
													: "")
											+ ConfigurationCache.ProjectPluralName
											+ " "
											+ getString(R.string.available_txt));
						}

						buildProjectsView(displayedProjects, false);
					} else if (whichTeam != null
							&& whichTeam
									.equalsIgnoreCase("OPP")) {
						if (filterType == 1) {
							displayedProjects = MATeamsCache
									.getAllOpportunities();
						} else if (filterType == 2) {
							displayedProjects = MATeamsCache
									.getPinnedOpportunities();
						} else {
							displayedProjects = MATeamsCache
									.getMyOpportunities();
						}

						if (displayedProjects.size() == 0) {
							findViewById(R.id.progress_large).setVisibility(
									View.GONE);
							((TextView) findViewById(R.id.empty_list_label))
									.setText(getString(R.string.no_txt)
											+ " "
											+ (filterType == 2 ? (getString(R.string.unwatch)
													.toLowerCase() + " ")
													: "")
											+ "Opportunities"
											+ " "
											+ getString(R.string.available_txt));
						}

						buildProjectsView(displayedProjects, false);
					} else if (whichTeam != null
							&& whichTeam.equalsIgnoreCase("DEP")) {
						if (filterType == 1) {
							displayedProjects = MATeamsCache.getAllDepartments();
						} else if (filterType == 2) {
							displayedProjects = MATeamsCache.getPinnedDepartments();
						} else {
							displayedProjects = MATeamsCache.getMyDepartments();
						}

						if (displayedProjects.size() == 0) {
							findViewById(R.id.progress_large).setVisibility(View.GONE);
							((TextView) findViewById(R.id.empty_list_label)).setText(getString(R.string.no_txt) + " "
									+ (filterType == 2 ? (getString(R.string.unwatch).toLowerCase() + " ") : "")
									+ ConfigurationCache.DepartmentPluralName + " " + getString(R.string.available_txt));
						}

						buildProjectsView(displayedProjects, false);
					}
				}
			}
		}
		Log.d("ProjectsListViewOld", "displayProjects() :: END ");
	}

	/**
	 * Loads the "all" list for the current kind without rendering it. whichTeam must be non-null
	 * here, since equalsIgnoreCase is called on it.
	 */
	private void loadTeamList() {
		if (whichTeam.equalsIgnoreCase("PRJ")) {
			displayedProjects = MATeamsCache.getAllProjects();
		} else if (whichTeam.equalsIgnoreCase("GRP")) {
			displayedProjects = MATeamsCache.getAllGroups();
		} else if (whichTeam.equalsIgnoreCase("OPP")) {
			displayedProjects = MATeamsCache.getAllOpportunities();
		} else if (whichTeam.equalsIgnoreCase("DEP")) {
			displayedProjects = MATeamsCache.getAllDepartments();
		}
	}

	/**
	 * Gives the key passed to RequestUtility and to the MATeamsCache size lookups. It is "" for a
	 * null or unknown kind.
	 */
	private String getTeamTypeKey() {
		String teamTypeKey = "";
		if (whichTeam != null
				&& whichTeam.equalsIgnoreCase("GRP")) {
			teamTypeKey = "groups";
		} else if (whichTeam != null
				&& whichTeam.equalsIgnoreCase("PRJ")) {
			teamTypeKey = "projects";
		} else if (whichTeam != null
				&& whichTeam
						.equalsIgnoreCase("OPP")) {
			teamTypeKey = "opportunities";
		} else if (whichTeam != null
				&& whichTeam.equalsIgnoreCase("DEP")) {
			teamTypeKey = "depts";
		}
		return teamTypeKey;
	}

	/**
	 * Starts from the project plural, so PRJ and unknown codes keep it. whichTeam must be
	 * non-null.
	 */
	private String getTeamPluralLabel() {
		String teamLabel = ConfigurationCache.ProjectPluralName;
		if (whichTeam.equalsIgnoreCase("GRP")) {
			teamLabel = ConfigurationCache.GroupPluralName;
		} else if (whichTeam.equalsIgnoreCase("OPP")) {
			teamLabel = "Opportunities";
		}else if (whichTeam.equalsIgnoreCase("DEP")) {
			teamLabel = ConfigurationCache.DepartmentPluralName;
		}

		// The locale comes from the "user_locale" setting, falling back to default_lang. When it
		// equals LANGUAGE_DUTCH, ignoring case, the label is lowercased.
		String lang = SettingPreferencesUtility.INSTANCE.get(activityRef.get()).getString("user_locale",
				getString(R.string.default_lang));
		if (lang.equalsIgnoreCase(Constants.LANGUAGE_DUTCH)) {
			teamLabel = teamLabel.toLowerCase();
		}
		return teamLabel;
	}

	/**
	 * With a category selected, the filtered list is used as is. Otherwise an empty
	 * displayedProjects makes it load SQLite into the cache first and record success in
	 * cachedProjectsLoaded, while a non-empty one is just re-read from the cache.
	 */
	private void loadProjectsFromCache() {
		if (!getFilterCatID().equals("0")) {
			displayedProjects = MATeamsCache.allFilteredProjects;
		} else {
			if (displayedProjects.size() == 0) {
				SQLiteDatabase mSqlite = null;
				try {
					mSqlite = new DBManager(activityRef.get()).getReadableDatabase();
					cachedProjectsLoaded = ProjectsTable.loadToCache(mSqlite);

					// Each branch first takes the project list and then overrides it by kind, so
					// PRJ and unknown codes end with projects. For example, filterType 2 with
					// "OPP" first takes pinned projects and then pinned opportunities.
					if (filterType == 1) {
						displayedProjects = MATeamsCache.getAllProjects();

						if (whichTeam.equalsIgnoreCase("GRP")) {
							displayedProjects = MATeamsCache.getAllGroups();
						} else if (whichTeam.equalsIgnoreCase("OPP")) {
							displayedProjects = MATeamsCache.getAllOpportunities();
						}else if (whichTeam.equalsIgnoreCase("DEP")) {
							displayedProjects = MATeamsCache.getAllDepartments();
						}
					} else if (filterType == 2) {
						displayedProjects = MATeamsCache.getPinnedProjects();

						if (whichTeam.equalsIgnoreCase("GRP")) {
							displayedProjects = MATeamsCache.getPinnedGroups();
						} else if (whichTeam.equalsIgnoreCase("OPP")) {
							displayedProjects = MATeamsCache.getPinnedOpportunities();
						}else if (whichTeam.equalsIgnoreCase("DEP")) {
							displayedProjects = MATeamsCache.getPinnedDepartments();
						}
					} else {
						displayedProjects = MATeamsCache.getMyProjects();

						if (whichTeam.equalsIgnoreCase("GRP")) {
							displayedProjects = MATeamsCache.getMyGroups();
						}
						else if (whichTeam.equalsIgnoreCase("OPP")) {
							displayedProjects = MATeamsCache.getMyOpportunities();
						} else if (whichTeam.equalsIgnoreCase("DEP")) {
							displayedProjects = MATeamsCache.getMyDepartments();
						}
					}
				} catch (Exception ex) {
					// On failure, displayedProjects keeps its previous value and
					// cachedProjectsLoaded keeps its old value unless loadToCache had already
					// returned.
					ex.printStackTrace();
				} finally {
					if (mSqlite != null && mSqlite.isOpen()) {
						mSqlite.close();
					}
				}
			} else {
				// Same per-kind choice as above, but without reading the database.
				if (filterType == 1) {
					displayedProjects = MATeamsCache.getAllProjects();

					if (whichTeam.equalsIgnoreCase("GRP")) {
						displayedProjects = MATeamsCache.getAllGroups();
					}
					else if (whichTeam.equalsIgnoreCase("OPP")) {
						displayedProjects = MATeamsCache.getAllOpportunities();
					} else if (whichTeam.equalsIgnoreCase("DEP")) {
						displayedProjects = MATeamsCache.getAllDepartments();
					}
				} else if (filterType == 2) {
					displayedProjects = MATeamsCache.getPinnedProjects();

					if (whichTeam.equalsIgnoreCase("GRP")) {
						displayedProjects = MATeamsCache.getPinnedGroups();
					}
					else if (whichTeam.equalsIgnoreCase("OPP")) {
						displayedProjects = MATeamsCache.getPinnedOpportunities();
					} else if (whichTeam.equalsIgnoreCase("DEP")) {
						displayedProjects = MATeamsCache.getPinnedDepartments();
					}
				} else {
					displayedProjects = MATeamsCache.getMyProjects();

					if (whichTeam.equalsIgnoreCase("GRP")) {
						displayedProjects = MATeamsCache.getMyGroups();
					}
					else if (whichTeam.equalsIgnoreCase("OPP")) {
						displayedProjects =MATeamsCache.getMyOpportunities();
					}else if (whichTeam.equalsIgnoreCase("DEP")) {
						displayedProjects = MATeamsCache.getMyDepartments();
					}
				}
			}
		}
	}

	/**
	 * Hides the list behind the spinner and empties the filtered cache, so loadProjectsFromCache
	 * cannot show an old category's teams while the new request runs.
	 */
	private void requestTeamsFromServer() {
		findViewById(R.id.progress_large)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.projects_list_id).setVisibility(
				View.GONE);
		MATeamsCache.allFilteredProjects.clear();
		// Filter 0 sends the "mine" request, with the server-version-13.1 flag. Filter 1 sends the
		// all request. Any other value, including 2, sends the pinned request.
		if (filterType == 0) {
			RequestUtility.sendGroupsRequest(activityRef.get(),
					getApplicationContext(), getTeamTypeKey(), Utility.isServerVersion13_1(activityRef.get()));
		} else if (filterType == 1) {
			RequestUtility.sendAllGroupsRequest(activityRef.get(),
					getApplicationContext(), getTeamTypeKey());
		} else {
			RequestUtility.sendPinnedGroupsRequest(activityRef.get(),
					getApplicationContext(), getTeamTypeKey());
		}
	}

	/**
	 * Sets projectsRequestResponse to 1 before sending. This blocks onLoadMore and the onCreate
	 * fallback request, and makes displayProjects show the spinner for an empty list. Filter 0
	 * sends the unkeyed refresh, 2 the pinned refresh, and any other value the keyed refresh.
	 */
	private void refreshTeams() {
		Cache.projectsRequestResponse = 1;
		if (filterType == 0) {
			RequestUtility.refreshTeamsRequest(activityRef.get());
		} else if (filterType == 2) {
			RequestUtility.refreshPinnedTeamsRequest(activityRef.get(),
					getTeamTypeKey());
		} else {
			RequestUtility.refreshTeamsRequest(
					activityRef.get(), getTeamTypeKey());
		}
	}

	/**
	 * Fills str_format_no_available with the plural label for the kind.
	 */
	private void updateEmptyLabel() {
		((TextView) findViewById(R.id.empty_list_label)).setText(String
				.format(getString(R.string.str_format_no_available),
						getTeamPluralLabel()));
	}

	/**
	 * On a latest server the name is blanked and a dropdown is built. The dropdown's items are in
	 * the order Mine, All, Pinned, matching filterType 0, 1 and 2, and any value other than 0 or 1
	 * is titled as pinned. Otherwise the plain label is set for GRP, PRJ or DEP, and OPP or null
	 * leaves the title unchanged.
	 */
	private void updateHeaderTitle() {
		if (latestServer) {
			headerBar.setActivityName("", activityRef.get());

			String[] items = { getString(R.string.str_my) + " "
					+ getTeamPluralLabel(),
					getString(R.string.all) + " " + getTeamPluralLabel(),
					getString(R.string.unwatch) + " " + getTeamPluralLabel() };
			String title = "";
			if (filterType == 0) {
				title = getString(R.string.str_my) + " "
						+ getTeamPluralLabel();
			} else if (filterType == 1) {
				title = getString(R.string.all) + " " + getTeamPluralLabel();
			} else {
				title = getString(R.string.unwatch) + " "
						+ getTeamPluralLabel();
			}

			headerBar.setDropDownButtonAction(items, title, activityRef.get(), whichTeam);
		} else {
			if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("GRP"))
				headerBar.setActivityName(ConfigurationCache.GroupLabel, activityRef.get());
			else if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("PRJ"))
				headerBar.setActivityName(ConfigurationCache.ProjectLabel, activityRef.get());
			else if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("DEP"))
				headerBar.setActivityName(ConfigurationCache.DepartmentLabel, activityRef.get());
		}
	}

	public void onItemClick(int position) {
		throw null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void recyclerViewLongListener(int position, int id) {
		Log.d("ProjectsLis tView", "onItemLongClick() - arg2 :: " + position
				+ " id :: " + id);
		if (id != -1) {
			throw null;
		}
	}

	/**
	 * Shows the search box and looks up its EditText once. The hint gets three leading spaces, and
	 * the first of them is then covered by the search icon.
	 */
	private void setFilterUI() {
		findViewById(R.id.search_box_layout)
				.setVisibility(View.VISIBLE);
		if (filterEditText == null) {
			filterEditText = (EditText) findViewById(R.id.filter_edit_text);
		}
		filterEditText.setHint(getString(R.string.quick_find));

		SpannableString ss = new SpannableString("   "
				+ filterEditText.getHint());
		Drawable d = getResources().getDrawable(R.drawable.search_icon);
		// The icon is sized from the text size and truncated. For example, a 30px text size gives
		// 37.5, so the icon is 37 by 37.
		int spanWidth = (int) ((filterEditText.getTextSize()) * 1.25);
		d.setBounds(0, 0, spanWidth, spanWidth);

		ss.setSpan(new ImageSpan(d), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		filterEditText.setHint(ss);
	}

	/**
	 * Only request types 27 and 1 reach handleUI, as what 1 with arg2 3. Type 27 forces the
	 * project list to be shown, and type 1 refreshes only under the All filter.
	 */
	@Override
	public void UIStale(int requestType) {
		if (requestType == 27 || requestType == 1) {
			Message message = mHandler.obtainMessage(1, requestType, 3);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * The base class handles the response first, and this screen acts only on what the base class
	 * left unhandled. Every path posts exactly one -135 message to invalidate the options menu:
	 * the early return posts its own, and all other paths reach the final post.
	 */
	@Override
	public MResponse cacheModified(final MTransaction transaction) {
		Message msg;
		// The raw response is read before the base call. Only the 126 and 24/428 branches use it.
		HashMap<String, Object> data = transaction.mResponse.response;

		MResponse mResponse = super.cacheModified(transaction);
		final int request = transaction.requestType;

		if (!mResponse.isHandled) {
			if (mResponse.isError) {
				errorString = mResponse.errorString;
				// Errors for request types 38 and 126 go to handleUI as arg2 4, with the request
				// type and error text in a map. The branch for arg1 126 or 38 then toasts the
				// text.
				if (request == 38 || request == 126) {
					HashMap<String, Object> notification = new HashMap<String, Object>();
					notification.put("requestType", request);
					notification.put("errString", errorString);
					msg = mHandler.obtainMessage(1, request, 4, notification);
					mHandler.sendMessage(msg);
				} else {
					if (request == 53 || request == 429) {
						if (swipeRefreshLayout != null) {
							swipeRefreshLayout.setRefreshing(false);
						}
					}
					// Other errors stop the pull-to-refresh spinner for 53 and 429 and return
					// here, which skips the trailing -135 post.
					msg = mHandler.obtainMessage(2, -135, -135);
					mHandler.sendMessage(msg);
					return mResponse;
				}
			} else if (request == 53 || request == 429) {
				// A successful 53 or 429 hides the header loader, stops the refresh spinner and
				// posts arg2 3, so handleUI runs displayProjects.
				msg = mHandler.obtainMessage(2, -149, -149);
				mHandler.sendMessage(msg);
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
				msg = mHandler.obtainMessage(1, request, 3);
				mHandler.sendMessage(msg);
			} else if (request == 126) {
				// The joined project and the added project come from the request's extraInfo, and
				// the success text comes from the response's "data.message". The cast expects
				// extraInfo to be a map.
				HashMap<String, Object> extraInfo = (HashMap<String, Object>) transaction.extraInfo;
				Project selProject = (Project) extraInfo.get("project");
				Project addedProject = (Project) extraInfo.get("addedProject");
				HashMap<String, Object> responseData = (HashMap<String, Object>) data.get("data");
				HashMap<String, Object> notification = new HashMap<String, Object>();
				notification.put("selProject", selProject);
				notification.put("addedProject", addedProject);
				notification.put("successString", responseData.get("message"));
				msg = mHandler.obtainMessage(1, request, 3, notification);
				mHandler.sendMessage(msg);
			} else if (request == 291) {
				HashMap<String, Object> extraInfo = (HashMap<String, Object>) transaction.extraInfo;
				String queryString = (String) extraInfo
						.get("strToBeSearch");
				if (filterEditText != null
						&& filterEditText.getText().toString().length() > 0
						&& filterEditText.getText().toString()
								.equalsIgnoreCase(queryString)) {
					msg = mHandler.obtainMessage(1, request, 3);
					mHandler.sendMessage(msg);
				}

			} else if (request == 24 || request == 428) {
				// Posts a redisplay, and then a -131 "no more" toast when the reply's "teams" list
				// is empty. The toast needs teams of this kind already cached, counted overall for
				// request 24 only or counted among pinned teams for either request.
				msg = mHandler.obtainMessage(1, request, 3);
				mHandler.sendMessage(msg);

				if (data.get("data") != null) {
					HashMap<String, Object> datalist = (HashMap<String, Object>) data.get("data");
					ArrayList mygroupList = (ArrayList) datalist.get("teams");
					if ((MATeamsCache.getInstance().getSizeByType(getTeamTypeKey()) > 0
							&& mygroupList != null && mygroupList.size() == 0
							&& request == 24)
							|| (MATeamsCache.getInstance().getPinnedSizeByType(getTeamTypeKey()) > 0
									&& mygroupList != null && mygroupList.size() == 0)) {
						msg = mHandler.obtainMessage(1, -131, 3);
						mHandler.sendMessage(msg);
					}
				}
			}
		} else if (mResponse.isError) {
			// An error the base class already handled still hides the header loader and stops the
			// refresh spinner.
			msg = mHandler.obtainMessage(2, -149, -149);
			mHandler.sendMessage(msg);
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
		msg = mHandler.obtainMessage(2, -135, -135);
		mHandler.sendMessage(msg);
		return mResponse;
	}

	/**
	 * Gives the selected category id for the kind from static Cache fields. "0" means no category,
	 * and it is returned for OPP, null and unknown codes. Callers call equals on the result, so
	 * the Cache fields must not be null.
	 */
	public String getFilterCatID() {
		if (whichTeam != null
				&& whichTeam.equalsIgnoreCase("GRP")) {
			return Cache.selectedGroupCategoryID;
		} else if (whichTeam != null
				&& whichTeam.equalsIgnoreCase("PRJ")) {
			return Cache.selectedProjectCategoryID;
		} else if (whichTeam != null && whichTeam.equalsIgnoreCase("DEP")) {
			return Cache.selectedDepartmentCategoryID;
		}

		return "0";
	}

	/**
	 * requestType 2 refreshes the "mine" list when filter 0 is active and then posts a what-2
	 * render message. 3 posts its own render message, and other values post only the trailing menu
	 * invalidation.
	 */
	@Override
	public void gotProjectList(int requestType) {
		Message msg;
		if (requestType == 2) {
			CacheLogger.logValue("gotProjectList()", requestType, "ProjectsListViewOld");
			if (filterType == 0) {
				if (whichTeam != null && whichTeam.equalsIgnoreCase("GRP")) {
					displayedProjects = MATeamsCache.getMyGroups();
				} else if (whichTeam != null && whichTeam.equalsIgnoreCase("PRJ")) {
					displayedProjects = MATeamsCache.getMyProjects();
				} else if (whichTeam != null && whichTeam.equalsIgnoreCase("OPP")) {
					displayedProjects = MATeamsCache.getMyOpportunities();
				} else if (whichTeam != null && whichTeam.equalsIgnoreCase("DEP")) {
					displayedProjects = MATeamsCache.getMyDepartments();
				}
			}
			Log.d("ProjectsListViewOld", "gotProjectList()" + displayedProjects);
			msg = mHandler.obtainMessage(2, requestType, requestType);
			mHandler.sendMessage(msg);
		} else if (requestType == 3) {
			msg = mHandler.obtainMessage(2, requestType, requestType);
			mHandler.sendMessage(msg);
		}
		msg = mHandler.obtainMessage(2, -135, -135);
		mHandler.sendMessage(msg);
	}

	/**
	 * The outer switch separates request results (what 1) from screen codes (what 2). An unmatched
	 * arg1 in either goes to the base class, and an unmatched what is ignored.
	 */
	@Override
	public void handleUI(Message msgHandler) {
		switch (msgHandler.what) {
		case 1:
			switch (msgHandler.arg1) {
			// Request 27 always switches the kind to PRJ and shows all projects through
			// displayProjects.
			case 27: {
				if (msgHandler.arg2 != 3) {
					break;
				}
				whichTeam = "PRJ";
				displayedProjects = MATeamsCache.getAllProjects();
				displayProjects();
				break;
			}
			// Join results: arg2 4 toasts a non-blank error, and arg2 3 reports success.
			case 126: {
				if (msgHandler.arg2 == 4) {
					HashMap<String, Object> dataDTO = (HashMap<String, Object>) msgHandler.obj;
					int requestType = (Integer) dataDTO.get("requestType");
					String errorMessage = (String) dataDTO.get("errString");

					headerBar.hideProgressLoaderInUI();
					if (requestType == 38) {
						findViewById(
								R.id.search_on_server_txt).setVisibility(View.VISIBLE);
					}
					if (errorMessage != null && errorMessage.trim().length() > 0) {
						MAToast.makeText(activityRef.get(), errorMessage, 0);
					}
				} else if (msgHandler.arg2 == 3) {
					HashMap<String, Object> notification = (HashMap<String, Object>) msgHandler.obj;
					Project addedProject = (Project) notification
							.get("addedProject");
					MConversation selProject = (Project) notification
							.get("selProject");

					String message;
					// With no added project, the server's message is shown and the list is
					// rebuilt.
					if (addedProject == null) {
						// No one is added to this project. Just build the
						// project list again.
						message = (String) notification
								.get("successString");

						buildProjectsView(displayedProjects, searchActive);
					} else {

						// The message is built as str_have_joined, the quoted name, the plural for
						// the team type (2 for group, 3 for department, anything else for
						// project), then successfully and a full stop. For example, a team named
						// "Design" with teamType 3 gives "<have joined> 'Design'
						// <DepartmentPluralName> <successfully>.".
						StringBuffer successString = new StringBuffer();
						successString.append(getString(R.string.str_have_joined));
						successString.append(" '");
						successString.append(selProject.name);
						successString.append("' ");
						String projectString = ConfigurationCache.ProjectPluralName;
						if (selProject.teamType == 2) {
							projectString = ConfigurationCache.GroupPluralName;
						} else if (selProject.teamType == 3) {
							projectString = ConfigurationCache.DepartmentPluralName;
						}
						
						successString.append(projectString);
						successString.append(" ");
						successString.append(getString(R.string.successfully));
						successString.append(".");

						// Builds the project's action list before opening the detail screen, in
						// the same order as the VIEW-intent path in onCreate.
						Cache.getInstance().buildProjectActionList(
								getApplicationContext(), addedProject);
						
						message = successString.toString();

						Intent intent = new Intent(activityRef.get(),
								ProjectDetailsView.class);
						intent.putExtra("projectId", addedProject.id);
						isActivityPerformed = true;
						startActivity(intent);
					}
					MAToast.makeText(activityRef.get(), message, 0);
				}
				break;
			}
			// Search results: on success they are shown, and they are stored in Cache.searchTeams
			// only when non-empty. onDestroy clears them.
			case 38:
				if (msgHandler.arg2 == 3) {
					String updatedQuery = (String) msgHandler.obj;
					headerBar.hideProgressLoaderInUI();
					if (searchResults != null && !searchResults.isEmpty()) {
						Cache.searchTeams = searchResults;
					}
					displayedProjects = searchResults;
					buildProjectsView(displayedProjects, searchActive);
				} else if (msgHandler.arg2 == 4) {
					HashMap<String, Object> dataDTO = (HashMap<String, Object>) msgHandler.obj;
					int requestType = (Integer) dataDTO.get("requestType");
					String errorMessage = (String) dataDTO.get("errString");

					headerBar.hideProgressLoaderInUI();
					if (requestType == 38) {
						findViewById(
								R.id.search_on_server_txt).setVisibility(View.VISIBLE);
					}
					if (errorMessage != null && errorMessage.trim().length() > 0) {
						MAToast.makeText(activityRef.get(), errorMessage, 0);
					}
				}
				break;
			// A successful 53, 429, 24 or 428 redisplays from the cache.
			case 53:
			case 429:
			case 24:
			case 428: {
				if (msgHandler.arg2 != 3) {
					break;
				}
				displayProjects();
				break;
			}
			// Sets the empty label for search results, then on success keeps the cached search
			// list for the later request-38 display.
			case 291: {
				String pluralName = "";
				boolean knownTeamType = true;
				// This switch matches the kind exactly, unlike the equalsIgnoreCase checks
				// elsewhere, so lowercase codes fall to default and the label is left alone. A
				// null whichTeam throws here.
				switch (Objects.requireNonNull(whichTeam)) {
				case "DEP":
					pluralName = ConfigurationCache.DepartmentPluralName;
					break;
				case "GRP":
					pluralName = ConfigurationCache.GroupPluralName;
					break;
				case "OPP":
					pluralName = "Opportunities";
					break;
				case "PRJ":
					pluralName = ConfigurationCache.ProjectPluralName;
					break;
				default:
					knownTeamType = false;
					break;
				}
				if (knownTeamType) {
					((TextView) findViewById(R.id.empty_list_label))
							.setText(getString(R.string.no_txt) + " "
									+ (filterType == 2 ? (getString(R.string.unwatch).toLowerCase() + " ") : "")
									+ pluralName + " " + getString(R.string.available_txt));
				}
				if (msgHandler.arg2 == 3) {
					searchResults = MATeamsCache.searchProjectsList;
				}
				break;
			}
			// Only cacheModified posts -131, and always with arg2 3.
			case -131:
				if (msgHandler.arg2 == 3) {
					MAToast.makeText(activityRef.get(),
							getString(R.string.no_more_tasks_available) + " "
									+ getTeamPluralLabel() + " "
									+ getString(R.string.available_txt).toLowerCase(),
							0);
				}
				break;
			// Comes from UIStale for request type 1. It refreshes only when the All filter is
			// shown.
			case 1: {
				if (filterType == 1) {
					findViewById(R.id.progress_large).setVisibility(
							View.VISIBLE);
					refreshTeams();
				}
				break;
			}
			default:
				super.handleUI(msgHandler);
				break;
			}

			break;
		case 2:
			switch (msgHandler.arg1) {
			case -148:
				headerBar.showProgressLoaderInUI();
				break;
			case -129:
				break;
			// Shows the toast only on every second error after a reset. With the counter at 0, the
			// first -138 sets it to 1 silently, and the next shows errorString and resets it to 0.
			case -138:
				try {
					int autoLoginCounter = Engage.autoLoginCounter;
					if (autoLoginCounter > 0) {
						Engage.autoLoginCounter = 0;
						MAToast.makeText(activityRef.get(), errorString, 1);
					} else {
						Engage.autoLoginCounter = autoLoginCounter + 1;
					}
				} catch (Exception e) {
					// the error toast is optional
				}
				break;
			// Posted at the end of every cacheModified and gotProjectList call.
			case -135:
				GreaterThanElevenHelper.invalidateOptionsMenu(activityRef.get());
				break;
			// Comes from gotProjectList. An empty list shows the spinner while
			// projectsRequestResponse is 1 or -1, and renders empty when it is 3 or 2.
			case 2: {
				if (displayedProjects.size() != 0) {
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
					buildProjectsView(displayedProjects, searchActive);
				} else {
					if (Cache.projectsRequestResponse == 1 || Cache.projectsRequestResponse == -1) { // Projects are loading
						findViewById(R.id.progress_large).setVisibility(
								View.VISIBLE);
					} else if (Cache.projectsRequestResponse == 3
							|| Cache.projectsRequestResponse == 2) {
						findViewById(R.id.progress_large).setVisibility(
								View.GONE);
						if (displayedProjects == null || (displayedProjects != null && displayedProjects.size() == 0)) {
							buildProjectsView(displayedProjects, false);
						}
					}
				}
				break;
			}
			// An empty list is rendered so the empty state appears. A non-empty list is left as it
			// was.
			case 3:
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				if ((displayedProjects == null)
						|| (displayedProjects != null && displayedProjects
								.size() == 0)) {
					buildProjectsView(displayedProjects, false);
				}
				break;
			// Hides the header's progress loader after a request completes or fails.
			case -149:
				headerBar.hideProgressLoaderInUI();
				break;
			// Posted by updateCounts. It refreshes the what's-new badge and the bottom menu
			// counts.
			case -133:
				if(headerBar != null) {
					headerBar.setWhatsNewIcon(activityRef.get(), com.ms.engage.Cache.Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
					if (bottomMenuAdapter != null) {
						bottomMenuAdapter.notifyDataSetChanged();
					}
				}

				break;
			default:
				super.handleUI(msgHandler);
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode
	 * you started it with, the resultCode it returned, and any additional data
	 * from it. The <var>resultCode</var> will be {@link #RESULT_CANCELED} if
	 * the activity explicitly returned that, didn't return any result, or
	 * crashed during its operation.
	 * 
	 * @param requestCode
	 *            The integer request code originally supplied to
	 *            startActivityForResult(), allowing you to identify who this
	 *            result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param data
	 *            An Intent, which can return result data to the caller (various
	 *            data can be attached to Intent "extras").
	 * 
	 * @see #startActivityForResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ProjecActionView",
				"onActivityResult():: resultCode - " + resultCode
						+ " , requestCode: " + requestCode);

		switch (requestCode) {
		// Result 1015 reloads the all list for the kind without re-rendering it.
		case PROJECT_DETAIL_VIEW: {
			if (resultCode == 1015) {
				loadTeamList();
			}
			break;
		}
		// Request 8 is the category chooser started from onClick. The new id is written to the
		// per-kind static Cache field before any request, because getFilterCatID reads that field
		// to choose the path.
		case 8: {
			try {
				String selectedID = "0";
				if (data != null) {
					Bundle savedBundle = data.getExtras();
					if (savedBundle != null) {
						selectedID = savedBundle
								.getString("SELECTED_PROJECT_CATEGORY_ID");
					}
				}
				String currentSelectedID = getFilterCatID();
				// compared by reference against the "0" default above
				if (selectedID != "0" && !currentSelectedID.equals(selectedID)) {
					if (whichTeam != null
							&& whichTeam
									.equalsIgnoreCase("GRP")) {
						Cache.selectedGroupCategoryID = selectedID;
					} else if (whichTeam != null
							&& whichTeam
									.equalsIgnoreCase("PRJ")) {
						Cache.selectedProjectCategoryID = selectedID;
					} else if (whichTeam != null
							&& whichTeam
							.equalsIgnoreCase("DEP")) {
						Cache.selectedDepartmentCategoryID = selectedID;
					}

					swipeRefreshLayout.setRefreshing(true);

					// Clears the old category's teams before either path loads again.
					MATeamsCache.allFilteredProjects.clear();
					if(!selectedID.equals("0")){
						requestTeamsFromServer();
					} else {
						// Choosing the "0" category resets filterType to -1 and calls
						// handleListFilterActions with the old value. For example, filter 1
						// becomes -1, then handleListFilterActions(1) sees a change and reloads
						// All.
						int tempFilterType = filterType;
						filterType=-1;
						handleListFilterActions(tempFilterType);
					}

					// The category is persisted per kind in settings preferences, and commit
					// writes it before returning.
					SharedPreferences.Editor selectCategory = SettingPreferencesUtility.INSTANCE.get(activityRef.get()).edit();
					if (whichTeam != null
							&& whichTeam
									.equalsIgnoreCase("GRP")) {
						selectCategory.putString(
								"selected_group_category_id",
								selectedID);
					} else if (whichTeam != null
							&& whichTeam
									.equalsIgnoreCase("PRJ")) {
						selectCategory.putString(
								"selected_project_category_id",
								selectedID);
					} else if (whichTeam != null
							&& whichTeam
							.equalsIgnoreCase("DEP")) {
						selectCategory.putString(
								"selected_department_category_id",
								selectedID);
					}
					selectCategory.commit();
				} else {
					// If the category did not change, the list is refreshed only when it is empty.
					if (displayedProjects != null && displayedProjects.size() == 0) {
						refreshTeams();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Result 102 from request 101 is passed on to this screen's caller, and this screen
		// closes.
		case 101:
            if (resultCode == 102) {
                setResult(resultCode);
                finish();
            }
            break;
		default:
			break;
		}
		// Runs for every request code after the switch.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears the shared search results and the weak self-reference. After this, activityRef.get()
	 * returns null until onStart rebuilds it.
	 */
	@Override
	protected void onDestroy() {
		Log.d("ProjectsListViewOld", "onDestroy() - begin");
		super.onDestroy();
		if (Cache.searchTeams != null) {
			Cache.searchTeams.clear();
		}
		activityRef.clear();
		Log.d("ProjectsListViewOld", "onDestroy() - end");
	}

	/**
	 * In drawer states 8 or 4, both the search and back keys close the menu and consume the key.
	 * Other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final int drawerState = mMenuDrawer.getDrawerState();
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (drawerState == 8 || drawerState == 4) {
				mMenuDrawer.closeMenu();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with the menu in another state resets the landing page, unless the stored
			// landing domain, defaulting to "D", matches this kind. The screen then finishes, and
			// OPP or null kinds simply finish.
			if (drawerState != 8 && drawerState != 4) {

				SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
				String defaultDomain = prefs.getString("domain_landing_page",
						"D");

				if (whichTeam != null
						&& whichTeam.equalsIgnoreCase("GRP")) {
					if (!defaultDomain.equalsIgnoreCase("GROUP")) {
						openLandingPage(prefs);
					}
				} else if (whichTeam != null
						&& whichTeam.equalsIgnoreCase("PRJ")) {
					if (!defaultDomain.equalsIgnoreCase("PROJECT")) {
						openLandingPage(prefs);
					}
				} else if (whichTeam != null
						&& whichTeam.equalsIgnoreCase("DEP")) {
					if (!defaultDomain.equalsIgnoreCase("DEPARTMENT")) {
						openLandingPage(prefs);
					}
				}

				finish();
				return true;
			} else {
				mMenuDrawer.closeMenu();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Selects the stored landing index, with a default, in the menu drawer and as the active
	 * screen. It starts no activity itself.
	 */
	private void openLandingPage(SharedPreferences prefs) {
		int defaultIndex = prefs.getInt("landing_page_index",
				Constants.DEFAULT_MODEL_POSITION);
		MenuDrawer.setSelectedIndex(defaultIndex);
		Utility.setActiveScreenPosition(activityRef.get(),
				defaultIndex);
		isActivityPerformed = true;
	}

	@Override
	public void onLowMemory() {
		Log.d("ProjectsListViewOld", "onLowMemory : BEGIN");
		Utility.handleLowMemory();
		super.onLowMemory();
		Log.d("ProjectsListViewOld", "onLowMemory : END");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("ProjectsListViewOld", "onOptionsItemSelected() ");
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The IM listener set in onResume is cleared on pause.
		PushService mPushService = PushService.getPushService();
		if (null != mPushService) {
			mPushService.setGotIMListener(null);
		}

		// Paired with registerFeedCountListener in onResume.
		unRegisterFeedCountListener();
	}

	/**
	 * Listeners and list refreshes run only while the push service is running. The pinned reload
	 * at the end runs in every case but does not render.
	 */
	@Override
	protected void onResume() {
		Log.d("ProjectsListViewOld", "onResume() :: BEGIN ");
		super.onResume();
		if (PushService.isRunning) {
			if (PushService.getPushService() != null) {
				PushService.getPushService().setGotIMListener(activityRef.get());
			}
			registerFeedCountListener(activityRef.get());
			// A VIEW intent was already forwarded to the detail screen in onCreate, so nothing is
			// shown here.
			if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
				// Do nothing
			} else if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {

				findViewById(R.id.progress_large).setVisibility(
						View.GONE);
				findViewById(R.id.projects_list_id).setVisibility(
						View.VISIBLE);
				buildProjectsView(displayedProjects, searchActive);
			} else {
				// A pending import document with a "whichTeam" extra shows the "mine" list for the
				// kind. pendingImportDocPath keeps its last value when the intent has no extras.
				if (getIntent().getExtras() != null) {
					Bundle data = getIntent().getExtras();
					pendingImportDocPath = getSharedPreferences(Constants.PULSE_PREF,
							0).getString("temp_import_doc_path", null);
					if (pendingImportDocPath != null && data.getString("whichTeam") != null) {
						if(whichTeam != null && whichTeam.trim().length() > 0) {

							if (whichTeam != null
									&& whichTeam.equalsIgnoreCase("GRP")) {
								displayedProjects = MATeamsCache.getMyGroups();
							} else if (whichTeam != null
									&& whichTeam.equalsIgnoreCase("PRJ")) {
								displayedProjects = MATeamsCache.getMyProjects();
							} else if (whichTeam != null
									&& whichTeam.equalsIgnoreCase("OPP")) {
								displayedProjects = MATeamsCache.getMyOpportunities();
							} else if (whichTeam != null
									&& whichTeam.equalsIgnoreCase("DEP")) {
								displayedProjects = MATeamsCache.getMyDepartments();
							}

							buildProjectsView(displayedProjects, searchActive);
						}
					}
				}
				// The usual path redisplays from the cache and resets the search box and its
				// debounce.
				if(pendingImportDocPath == null) {
					displayProjects();
					updateFilterUI();
				}
			}
		}
		if (filterType == 2) {
			loadProjectsFromCache();
		}
		Log.d("ProjectsListViewOld", "onResume() :: END ");
	}

	/**
	 * Repeats much of onCreate once the service is up. It rebuilds the toolbar wrapper, reads only
	 * the "whichTeam" extra (not "whichTeam1"), retitles, re-registers for project-list callbacks
	 * and picks the list.
	 */
	@Override
	public void onServiceStartCompleted() {
		Log.d("ProjectsListViewOld", "onServiceStartCompleted() :: BEGIN");
		super.onServiceStartCompleted();
		toolbar = (Toolbar) findViewById(R.id.header_bar);
		headerBar = new MAToolBar(activityRef.get(), toolbar);

		Intent pendingIntent = getIntent();
		if (pendingIntent != null) {
			if (pendingIntent.getExtras() != null) {
				Bundle data = pendingIntent.getExtras();
				if (data.getString("whichTeam") != null) {
					whichTeam = data.getString("whichTeam");
				}
			}
		}

		if (!Engage.isGuestUser) {
			if (whichTeam != null) {
				updateHeaderTitle();
			} else {
				headerBar.setActivityName("Opportunities", activityRef.get());
			}
		} else {
			if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("GRP"))
				headerBar.setActivityName(ConfigurationCache.GroupLabel, activityRef.get());
			else if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("PRJ"))
				headerBar.setActivityName(ConfigurationCache.ProjectLabel, activityRef.get());
			else if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("DEP"))
				headerBar.setActivityName(ConfigurationCache.DepartmentLabel, activityRef.get());
		}
		headerBar.setWhatsNewIcon(activityRef.get(), com.ms.engage.Cache.Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);

		Cache.registerGotProjectListener(activityRef.get());

		// With the full list fetched, the "mine" list is shown whatever filterType holds.
		if (Cache.isCompleteProjectListFetched) {
			if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("GRP")) {
				displayedProjects = MATeamsCache.getMyGroups();
			} else if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("PRJ")) {
				displayedProjects = MATeamsCache.getMyProjects();
			} else if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("OPP")) {
				displayedProjects = MATeamsCache.getMyOpportunities();
			} else if (whichTeam != null
					&& whichTeam.equalsIgnoreCase("DEP")) {
				displayedProjects = MATeamsCache.getMyDepartments();
			}

			if (Intent.ACTION_VIEW.equals(pendingIntent != null ? pendingIntent.getAction() : null)) {
				searchActive = false;
				String projectId = "";
				if (pendingIntent != null) {
					projectId = pendingIntent.getDataString();
				}
				Project project = MATeamsCache.getProject(projectId);
				Cache.getInstance().buildProjectActionList(
						getApplicationContext(), project);
				Intent intent = new Intent(activityRef.get(), ProjectDetailsView.class);
				intent.putExtra("projectId", projectId);
				isActivityPerformed = true;
				startActivity(intent);
				finish();
			}
		} else {
			searchActive = false;
			SQLiteDatabase mSqlite = null;
			boolean loadProjects = false;
			try {
				mSqlite = new DBManager(activityRef.get()).getReadableDatabase();
				loadProjects = ProjectsTable.loadToCache(mSqlite);
			} catch (Exception e) {
				// a failed load counts as nothing loaded
			}
			finally {
				if (mSqlite != null)
					mSqlite.close();
			}

			// Unlike onCreate, the request is sent here without checking projectsRequestResponse.
			if (MATeamsCache.projects.isEmpty() || !loadProjects) {
				requestTeamsFromServer();
			}

			// Colleagues are requested only when they are neither cached nor already being
			// requested (response 1).
			if (Cache.colleaguesRequestResponse != 1
					&& !Cache.colleaguesCached) {
				RequestUtility.sendColleaguesRequest(activityRef.get(),
						getApplicationContext());
			}
		}
		PushService mPushService = PushService.getPushService();
		if (mPushService != null) {
			mPushService.registerPushNotifier(activityRef.get());
		}

		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			searchActive = false;
		} else if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			searchActive = true;
			findViewById(R.id.progress_large).setVisibility(
					View.GONE);
			findViewById(R.id.projects_list_id).setVisibility(
					View.VISIBLE);
			buildProjectsView(displayedProjects, searchActive);
		} else {
			searchActive = false;
			if (getIntent().getExtras() != null) {
				Bundle data = getIntent().getExtras();
				pendingImportDocPath = getSharedPreferences(Constants.PULSE_PREF,
						0).getString("temp_import_doc_path", null);
				// A pending import here loads the all list for the kind, whereas onResume shows
				// the "mine" list.
				if (pendingImportDocPath != null && data.getString("whichTeam") != null && whichTeam != null
						&& whichTeam.trim().length() > 0) {
					loadTeamList();
					buildProjectsView(displayedProjects, searchActive);
				}
			}
			if (pendingImportDocPath == null) {
				displayProjects();
			}

		}

		Log.d("ProjectsListViewOld", "onServiceStartCompleted() :: END");
	}

	/**
	 * Rebuilds the weak reference before super.onStart, so everything registered afterwards
	 * receives a live activity.
	 */
	@Override
	protected void onStart() {
		Log.d("ProjectsListViewOld", "onStart() - begin");
		if (null == activityRef || activityRef.get() == null) {
			activityRef = new WeakReference<>(this);
		}
		super.onStart();
		Cache.registerGotProjectListener(activityRef.get());
		if (PushService.isRunning) {
			final PushService mPushService = PushService.getPushService();
			if (mPushService != null) {
				mPushService.registerPushNotifier(activityRef.get());
			}
			updateCounts();
		}
		// The filter button is tinted unreadCountColor while a category is selected, and the
		// normal header icon colour otherwise.
		if(headerBar != null && showFilterAction){
			String filterCatID = getFilterCatID();
			TextView actionBtn = headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
			if(actionBtn != null) {
				if (!filterCatID.equals("0")) {
					actionBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.unreadCountColor));
				} else {
					actionBtn.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.header_bar_icon_txt_color));
				}
			}
		}
		Log.d("ProjectsListViewOld", "onStart() - end");
	}

	@Override
	protected void onStop() {
		Log.d("ProjectsListViewOld", "onStop() - begin");
		PushService mPushService = PushService.getPushService();
		if (null != mPushService) {
			mPushService.unRegisterPushNotifier(activityRef.get());
		}

		// Matches the registration in onStart, onCreate and onServiceStartCompleted.
		Cache.unRegisterGotProjectListener();
		super.onStop();
		Log.d("ProjectsListViewOld", "onStop() - end");
	}

	/**
	 * For the compose button, a press fades it from 1.0 to 0.5 and a cancel fades it back. A
	 * release opens the compose dialog when startViewAnimation returns the button's id. Other
	 * actions are consumed without animation.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Float fromAlpha = 0.0f;
		Float toAlpha = 0.0f;
		if (v.getId() == R.id.compose_btn) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				fromAlpha = 1.0f;
				toAlpha = 0.5f;
				break;
			case MotionEvent.ACTION_UP: {
				if (ViewHelper.startViewAnimation(1.0f, 0.5f, v) == R.id.compose_btn) {
					Utility.openComposeDialog(activityRef.get(), shareActions).show();
				}
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
				fromAlpha = 0.5f;
				toAlpha = 1.0f;
				break;
			default:
				return true;
			}
			v.startAnimation(UiUtility.getAnimation(fromAlpha, toAlpha));
		} else {
			// Other views are handled by the base class, but the event is still reported as
			// consumed.
			super.onTouch(v, event);
		}
		return true;
	}

	/**
	 * Does nothing if the filter is unchanged. Otherwise it stores the filter and persists it per
	 * kind (OPP is not persisted), then updates the header and search box.
	 */
	@Override
	public void handleListFilterActions(int filter) {
		if (filterType != filter) {
			filterType = filter;
			SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
			SharedPreferences.Editor editor = pref.edit();
			if (whichTeam != null && whichTeam.equalsIgnoreCase("GRP")) {
				editor.putInt("group_filter", filterType);
			} else if (whichTeam != null && whichTeam.equalsIgnoreCase("PRJ")) {
				editor.putInt("project_filter", filterType);
			} else if (whichTeam != null && whichTeam.equalsIgnoreCase("DEP")) {
				editor.putInt("dept_filter", filterType);
			}
			editor.apply();
			// Filter 0 goes straight to displayProjects. Filters 1 and 2 load from cache and, if
			// that is empty, show the spinner, send the all or pinned request and return before
			// displayProjects.
			if (filter == 0) {
				updateHeaderTitle();
				setFilterUI();
				updateFilterUI();
			} else if (filter == 1) {
				updateHeaderTitle();
				setFilterUI();
				updateFilterUI();

				loadProjectsFromCache();
				if (displayedProjects != null && displayedProjects.size() == 0) {
					findViewById(R.id.progress_large).setVisibility(
							View.VISIBLE);
					RequestUtility.sendAllGroupsRequest(activityRef.get(),
							getApplicationContext(), getTeamTypeKey());
					return;
				}

			} else if (filter == 2) {
				updateHeaderTitle();
				setFilterUI();
				updateFilterUI();

				loadProjectsFromCache();
				if (displayedProjects != null && displayedProjects.size() == 0) {
					findViewById(R.id.progress_large).setVisibility(
							View.VISIBLE);
					RequestUtility.sendPinnedGroupsRequest(activityRef.get(),
							getApplicationContext(), getTeamTypeKey());
					return;
				}
			} else {
				// Any other value, such as -1, is stored and persisted, but the screen is not
				// updated.
				return;
			}
			displayProjects();
		}
	}

	@Override
	public void handleListFilterActions(String query) {

	}

	@Override
	public void setFilterListActions(String query) {
	}

	/**
	 * Sends nothing while projectsRequestResponse is 1 and sets it to 1 before sending, so
	 * repeated scrolls send one request. Filter 2 asks for more pinned teams, and every other
	 * filter asks for more of all teams.
	 */
	@Override
	public void onLoadMore() {
		if (Cache.projectsRequestResponse != 1) {
			Cache.projectsRequestResponse = 1;
			if (filterType == 2) {
				RequestUtility.sendPinnedGroupsRequest(activityRef.get(), activityRef.get(),
						getTeamTypeKey());
			} else {
				RequestUtility.sendAllGroupsRequest(activityRef.get(), activityRef.get(), getTeamTypeKey());
			}
		}
	}

	/**
	 * Shows the spinner and runs refreshTeams.
	 */
	@Override
	protected void refreshView() {
		findViewById(R.id.progress_large).setVisibility(
				View.VISIBLE);
		refreshTeams();
	}

	@Override
	public void setHeaderDecorator() {
		if(filterType == 0) {
			throw null;
		}
	}

	@Override
	public void gotPush(Transaction transaction) {

	}

	@Override
	public void gotRawIM(String imsg) {

	}

	/**
	 * Posts -133 so handleUI refreshes the badge counts.
	 */
	@Override
	public void updateCounts() {
		Message msg = mHandler.obtainMessage(2, -133, -133);
		mHandler.sendMessage(msg);
	}

	@Override
	public void updateWhatsNewChats() {

	}
}
