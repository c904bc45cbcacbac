/*
 * Shows a searchable list of teams, projects, groups, departments or opportunities taken from
 * MATeamsCache, lets the user pick some as chips in a multi-autocomplete field, and returns the
 * picked ids in a result intent. onCreate builds the views, onStart reads the launch extras and
 * turns any preselected ids into chips, and onResume drops the adapter and calls
 * handleIntentAction, which chooses the list by action type and hands it to setupList. When the
 * list is still empty, setupList sends one groups request and waits; cacheModified and
 * gotProjectList then post handler messages so that handleUI rebuilds the list, or filters server
 * search results, on the UI thread. The static map Cache.selectedProjects holds the current
 * selection across all of these steps. It is cleared on create, on back and on the none choice,
 * and it is read by finishSelection and by the Next button.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.callback.IGotProjectsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.OnFilterTextChange;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectProjects extends EngageBaseActivity implements IPushNotifier, IGotProjectsList, OnFilterTextChange
{
	public static String query;
	//to determine action type
	private int actionType;
	/**
	 * Ids from the "projectId" extra, read in onStart and used to preselect chips and fill
	 * projectMap.
	 */
	private ArrayList<String> projectIds = null;
	/**
	 * Static, so it is shared by every instance of this screen; cacheSelectedProjects clears and
	 * refills it only when projectIds is non-empty.
	 */
	private static Hashtable<String, Project> projectMap = new Hashtable<>();
	/**
	 * The list currently shown, chosen by action type; getProjectForAdapter, handleIntentAction
	 * and onServiceStartCompleted each reassign it.
	 */
	Vector<Project> projectList;
	private SoftReference<SelectProjects> activityRef;
	/**
	 * Value of the "whichTeam" extra (such as "TEAM", "PRJ", "GRP", "DEP" or "OPP"); onStart sets
	 * it to "TEAM" when the extra is missing.
	 */
	private String teamSelection;
	private Intent intent;
	MAToolBar toolBar;
	EmptyRecyclerView recyclerView;
	private boolean myTeams;
	private boolean ccTeam; // check if call is from cc team or not
	private boolean fromAward;
	private boolean shareInIdea;
	private boolean fromNotifSettings;
	SelectProjectRecyclerAdapter adapter;
	/**
	 * Set once a groups request has gone out, so each instance sends at most one; setupList also
	 * treats a still-empty list as final once this is true, so the spinner gives way to the empty
	 * text.
	 */
	boolean groupsRequested;
	OCCustomMultiAutoCompleteTextView toEditText;
	ArrayList<Project> selectedProjectList;
	boolean hasSupportedVersion = false;
	
	/**
	 * Only ids that MATeamsCache.getInstance().getProject resolves become chips; unknown ids are
	 * dropped here, although cacheSelectedProjects also checks the search list.
	 */
	private void loadSelectedProjects()
	{
		selectedProjectList = new ArrayList<>();
		if(projectIds != null && projectIds.size() > 0)
		{
			// The text is reset first because onStart can call this twice, and appending again
			// would otherwise duplicate every chip name.
			toEditText.setText("");
			Project project;
			//Load project from cache
			for(int i = 0; i < projectIds.size(); i++)
			{
				project = MATeamsCache.getInstance().getProject(projectIds.get(i));
				if(project != null)
					selectedProjectList.add(project);
			}
			
			for(int i = 0, len = selectedProjectList.size(); i < len; i++)
			{
				project = selectedProjectList.get(i);
				// Each pass rebuilds the text from the current contents plus "name " and moves the
				// cursor to the end before addChip; the id is also written into
				// Cache.selectedProjects, so preselected items are returned by finishSelection
				// even if the user clicks nothing.
				SpannableStringBuilder ssb = new SpannableStringBuilder(toEditText.getText());
				ssb.append(project.name +" ");
				toEditText.setText(ssb, TextView.BufferType.SPANNABLE);
				toEditText.setCursorVisible(true);
				toEditText.resetFlags();
				toEditText.setSelection(toEditText.getText().toString().length());
				toEditText.addChip("", project);
				Cache.selectedProjects.put(project.id, project.name);
			}
		}
	}
	
	/**
	 * The header logo closes the screen with no result, the none row returns a single "-1" id, and
	 * the toolbar button either opens the award member screen or calls finishSelection.
	 */
	@Override
	public void onClick(View v)
	{
		isActivityPerformed = true;
		if(v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo)
		{
			isActivityPerformed = true;
			finish();
		}
		else if(v.getId() == R.id.none_project_layout)
		{
			// The same "-1" entry that finishSelection adds for action 2 when nothing is selected;
			// the shared selection is then cleared so the next opening starts empty.
			ArrayList<String> projectList = new ArrayList<>();
			projectList.add("-1");
			Intent resultIntent = new Intent();
			resultIntent.putStringArrayListExtra("data", projectList);
			resultIntent.putExtra("action", actionType);
			setResult(RESULT_OK, resultIntent);

			Cache.selectedProjects.clear();
			isActivityPerformed = true;
			finish();
			Utility.hideKeyboard(activityRef.get());
		}
		else if(v.getId() == R.id.action_btn)
		{
			// The tag is compared with the resource id that setupList passes to
			// setTextButtonAction: str_next only when hasSupportedVersion and fromAward are both
			// true, otherwise str_send.
			if ((int) v.getTag() == R.string.str_next) {
				if (!Cache.selectedProjects.isEmpty()) {
					// next
					Intent intent = new Intent(getApplicationContext(), AwardSelectionMemberScreen.class);
					// All selected keys go out as "colleague_id_list" and cs[0], the first key in
					// the map's iteration order, goes out as "projectId"; the isEmpty check above
					// keeps cs[0] from failing on an empty array.
					String[] cs =
							Cache.selectedProjects.keySet().toArray(new
									String[Cache.selectedProjects.size()]);
					intent.putExtra("projectId", cs[0]);
					intent.putExtra("colleague_id_list", cs);
					isActivityPerformed = true;
					// The reply comes back to onActivityResult under request code 1212.
					startActivityForResult(intent, 1212);
				} else {
					MAToast.makeText(SelectProjects.this, getString(R.string.str_plz_select_team), Toast.LENGTH_SHORT);
				}
			}
			else {
				finishSelection();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		android.util.Log.d("SelectProjects", "onCreate : BEGIN");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_team_member_layout);
		activityRef = new SoftReference<>(this);
		intent = getIntent();
		// to_layout is hidden here and shown again a few lines below, so it ends up visible.
		findViewById(R.id.to_layout).setVisibility(View.GONE);
		findViewById(R.id.contact_item_divider).setVisibility(View.GONE);
		// Versions are compared part by part as numbers. With no stored value, the default "0.0"
		// is below "12.94", so the Next button is not offered.
		hasSupportedVersion = Utility.compareVersion(PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getString("mangoapps_current_version", "0.0"), "12.94") > -1;
		Toolbar headerBar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(activityRef.get(), headerBar);
		((Button)findViewById(R.id.invite_btn)).setVisibility(View.GONE);
		findViewById(R.id.list).setVisibility(View.GONE);
		findViewById(R.id.to_layout).setVisibility(View.VISIBLE);
		if(toEditText == null)
		{
			toEditText = findViewById(R.id.to_edit_text);
			// Converts 15 dp of horizontal and 5 dp of vertical padding to pixels for the current
			// screen density.
			toEditText.setPadding(UiUtility.dpToPx(activityRef.get(), 15), UiUtility.dpToPx(activityRef.get(), 5), UiUtility.dpToPx(activityRef.get(), 15), UiUtility.dpToPx(activityRef.get(), 5));
		}
		toEditText.setMovementMethod(new ScrollingMovementMethod());
		// The three listeners receive this activity, so focus, touch and editor actions on the
		// chip field can call back into it, such as finishSelection or onItemClick.
		toEditText.setOnFocusChangeListener(new SelectProjectsFocusListener(this));
		toEditText.setOnTouchListener(new SelectProjectsTouchListener(this));
		toEditText.setOnEditorActionListener(new SelectProjectsEditorListener(this));
		recyclerView = findViewById(R.id.listRecycler);
		recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activityRef.get()));
		recyclerView.setVisibility(View.VISIBLE);
		findViewById(R.id.add_more_img_container).setVisibility(View.GONE);
		UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_list_txt, activityRef.get(), null);
		// Registers for gotProjectList callbacks; onStop unregisters and onServiceStartCompleted
		// registers again.
		Cache.registerGotProjectListener(activityRef.get());
		// Cleared in onCreate, which runs before onStart, so the preselected ids that onStart
		// loads into this map are kept.
		Cache.selectedProjects.clear();
		android.util.Log.d("SelectProjects", "onCreate : END");
	}
	
	/**
	 * The first call after onResume creates the adapter with the current action type and team
	 * type; later calls only swap its data. An empty list hides the filter row, and a non-empty
	 * one binds the chip field to the adapter for filtering and gives it focus.
	 */
	private void showProjects(Vector<Project> projectList)
	{
		recyclerView.setVisibility(View.VISIBLE);
		if(adapter == null)
		{
			adapter = new SelectProjectRecyclerAdapter(activityRef.get(), R.layout.select_project_list_item, projectList, actionType);
			adapter.setCacheModifiedListener(activityRef.get());
			adapter.setTeamType(Utility.getTeamType(teamSelection));
			recyclerView.setAdapter(adapter);
		}
		else
		{
			adapter.setData(projectList);
			adapter.notifyData();
		}
		View filterLayout = findViewById(R.id.filter_layout);
		if(projectList.isEmpty())
		{
			filterLayout.setVisibility(View.GONE);
		}
		else
		{
			filterLayout.setVisibility(View.VISIBLE);

			//For setting adapter for filter.
			toEditText.setData(adapter,projectList);
			toEditText.requestFocus();
		}
	}

	//initialize UI and display list whenever it is required
	private void setupList(Vector<Project> projectList, String headerName, boolean testing) {
		// For "TEAM" the toolbar shows the configured projects display name instead of the header
		// passed in.
		String name = teamSelection.equalsIgnoreCase("TEAM") ? getString(R.string.mangoprojects_display_name) : headerName;
		toolBar.removeAllActionViews();
		toolBar.setActivityName(name, activityRef.get(), true);
		if (hasSupportedVersion && fromAward) {
			toolBar.setTextButtonAction(R.string.str_next, getString(R.string.str_next), activityRef.get());
		} else {
			toolBar.setTextButtonAction(R.string.str_send, getString(R.string.done), activityRef.get());
		}
		findViewById(R.id.contact_item_divider).setVisibility(View.VISIBLE);


		// The none row is offered only for action type 2, the same case in which finishSelection
		// falls back to "-1".
		if(actionType != 2)
		{
			findViewById(R.id.none_project_layout).setVisibility(View.GONE);
		}
		
		// With an empty list there are two outcomes. If the full list was already fetched, a
		// request was already sent, or testing is true, the spinner stops and an empty message is
		// built from no_txt, the plural name for teamSelection and available_txt, with "GRP" using
		// ConfigurationCache.GroupPluralName. Otherwise the spinner stays up and the list waits
		// for data.
		if(projectList == null || projectList.isEmpty())
		{
			if(Cache.isCompleteProjectListFetched || groupsRequested || testing) {
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					TextView emptyText = findViewById(R.id.empty_list_txt);
					if (teamSelection != null && teamSelection.equalsIgnoreCase("OPP"))
						emptyText.setText(getString(R.string.no_txt) + " Opportunities " + getString(R.string.available_txt));
					else if (teamSelection != null && teamSelection.equalsIgnoreCase("TEAM"))
						emptyText.setText(getString(R.string.no_txt) + " " + getString(R.string.teams_txt) + " " + getString(R.string.available_txt));
					else if (teamSelection != null && teamSelection.equalsIgnoreCase("GRP"))
						emptyText.setText(getString(R.string.no_txt) + " " + ConfigurationCache.GroupPluralName + " " + getString(R.string.available_txt));
					else if (teamSelection != null && teamSelection.equalsIgnoreCase("PRJ"))
						emptyText.setText(getString(R.string.no_txt) + " " + ConfigurationCache.ProjectPluralName + " " + getString(R.string.available_txt));
					else if (teamSelection != null && teamSelection.equalsIgnoreCase("TEAM"))
						emptyText.setText(getString(R.string.no_txt) + " " + getString(R.string.teams_txt) + " " + getString(R.string.available_txt));
					else if (teamSelection != null && teamSelection.equalsIgnoreCase("DEP"))
						emptyText.setText(getString(R.string.no_txt) + " " + ConfigurationCache.DepartmentPluralName + " " + getString(R.string.available_txt));
					recyclerView.setEmptyView(emptyText);
			}
			else
			{
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				// The request goes out only when Cache.projectsRequestResponse is not 1 and none
				// was sent yet; the early return leaves the list unshown until a callback
				// re-enters through handleUI.
				if(
				Cache.projectsRequestResponse != 1 && !groupsRequested)
				{
					groupsRequested = true;
					RequestUtility.sendGroupsRequest(activityRef.get(), getApplicationContext(),"",Utility.isServerVersion13_1(BaseActivity.baseIntsance.get()));
				}
				return;
			}
		}
		else
		{
			findViewById(R.id.progress_large).setVisibility(View.GONE);
		}
	
		showProjects(projectList);
	}

	/**
	 * Notification settings mode opens NotificationSetting for the first selected id and keeps
	 * this screen open, doing nothing if the selection is empty. Every other mode returns the
	 * selected ids and closes.
	 */
	final void finishSelection()
	{
		if(fromNotifSettings)
		{
			if(!Cache.selectedProjects.isEmpty())
			{
				isActivityPerformed = true;
				ArrayList<String> list = new ArrayList<>();
				list.addAll(Cache.selectedProjects.keySet());
				Intent settingsIntent = new Intent(activityRef.get(), NotificationSetting.class);
				settingsIntent.putExtra("teamID", list.get(0));
				// Request code 103 is not matched in onActivityResult, so its reply goes to the
				// superclass.
				startActivityForResult(settingsIntent,103);
			}
		}
		else
		{
			ArrayList<String> projectList = new ArrayList<>();
			projectList.addAll(Cache.selectedProjects.keySet());
			if(projectList.isEmpty() && actionType == 2)
			{
				projectList.add("-1");
			}

			// The keys are returned in reverse of the map's iteration order; for example, keys
			// iterated as [a, b, c] give data [c, b, a].
			Collections.reverse(projectList);

			Intent resultIntent = new Intent();
			resultIntent.putStringArrayListExtra("data", projectList);
			resultIntent.putExtra("action", actionType);
			setResult(RESULT_OK, resultIntent);

			isActivityPerformed = true;
			finish();
		}
		Utility.hideKeyboard(activityRef.get());
	}
	
	//Checks the intent actions and perfroms accordingly.
	private void handleIntentAction(Intent intent)
	{
		Log.d("SelectProjects", "setSearchView() intent action " + intent.getAction());
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			//handles suggestion clicked query
			String dataString = intent.getDataString();
			ArrayList<String> projectList = new ArrayList<>();
			projectList.add(dataString);
			Intent resultIntent = new Intent();
			resultIntent.putStringArrayListExtra("data", projectList);
			resultIntent.putExtra("action", actionType);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
		else
		{
			if (PushService.isRunning) {
				// Loads the base list first; cases 2 and 25 then replace it, while cases 10, 15
				// and 100 keep what getProjectForAdapter chose.
				getProjectForAdapter();
				String sebtitle = "";
				switch (actionType) {
					case 2:
						projectList = MATeamsCache.getAllTaskProjects();
						sebtitle = getString(R.string.select_str) + " " + ConfigurationCache.ProjectSingularName;
						break;
					case 25:
						projectList = MATeamsCache.getAllCalendarTeams();
						// Returns early only when a request is actually sent; if one was already
						// sent, the empty list falls through to setupList, which then shows the
						// empty text.
						if (projectList.isEmpty()) {
							findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
							if (Cache.projectsRequestResponse != 1 && !groupsRequested) {
								groupsRequested = true;
								RequestUtility.sendGroupsRequest(activityRef.get(), getApplicationContext(), "", Utility.isServerVersion13_1(BaseActivity.baseIntsance.get()));
								return;
							}
						}
						sebtitle = getString(R.string.select_str) + " " + getString(R.string.team_txt);
						break;
					case 10:
					case 15:
						sebtitle = getString(R.string.select_str) + " " + getString(R.string.team_txt);
						break;
					case 100:
						if (teamSelection.equalsIgnoreCase("PRJ"))
							sebtitle = getString(R.string.select_str) + " " + ConfigurationCache.ProjectSingularName;
						else if (teamSelection.equalsIgnoreCase("TEAM"))
							sebtitle = getString(R.string.select_str) + " " + getString(R.string.team_txt);
						else if (teamSelection.equalsIgnoreCase("OPP"))
							sebtitle = getString(R.string.select_str) + " " + "Opportunity";
						else if (teamSelection.equalsIgnoreCase("GRP"))
							sebtitle = getString(R.string.select_str) + " " + ConfigurationCache.GroupSingularName;
						else if (teamSelection.equalsIgnoreCase("DEP"))
							sebtitle = getString(R.string.select_str) + " " + ConfigurationCache.DepartmentSingularName;
						else
							return;	//not valid call
						break;
					default:
						return;
				}
				setupList(projectList, sebtitle, false);
			}
		}
	}
	
	//Caches the selected project
	private void cacheSelectedProjects()
	{
		if(projectIds != null && projectIds.size() > 0)
		{
			projectMap.clear();
			Project project = null;
			for(int i = 0; i < projectIds.size(); i++)
			{
				project = MATeamsCache.getInstance().getProject(projectIds.get(i));
				if(project == null)
					project = MATeamsCache.getProjectFromSearchList(projectIds.get(i));
				if(project != null)
					projectMap.put(projectIds.get(i), project);
			}
		}
	}
	
	//handles back key
	private void handleBackKey()
	{
		Cache.selectedProjects.clear();
		isActivityPerformed = true;
		finish();
		Utility.hideKeyboard(activityRef.get());
	}
	
	@Override
	public MResponse cacheModified(MTransaction mTransaction)
	{
		// The superclass gets the response first, and a response it marks as handled is returned
		// untouched.
		MResponse mResponse = super.cacheModified(mTransaction);
		int requestType = mTransaction.requestType;
		
		if(mResponse.isHandled)
			return mResponse;
		
		if(mResponse.isError)
		{
			String errMsg = mResponse.errorString;
			// For request types 24 and 518, a non-blank error text is posted with what -1, and
			// then what 2 with arg2 4 is posted. handleUI ignores arg2 and calls
			// handleIntentAction, so even a failed load rebuilds the screen. Because
			// groupsRequested is already true by then, an empty list shows the empty text instead
			// of a spinner.
			if(requestType == 24 || requestType == 518)
			{
				if(errMsg != null && errMsg.trim().length() > 0)
				{
					Message msg = mHandler.obtainMessage(-1, 0, 0, errMsg);
					mHandler.sendMessage(msg);
				}
				
				Message msg = mHandler.obtainMessage(2, requestType, 4);
				mHandler.sendMessage(msg);
				return mResponse;
			}
			else
			{
				return mResponse;
			}
		}
		else if(requestType == 24 || requestType == 518)
		{
			Message msg = mHandler.obtainMessage(2, requestType, 3);
			mHandler.sendMessage(msg);
		}
		else if(requestType == 291)
		{
			// A search response for type 291 is applied only if the text typed after the last chip
			// still equals the searched string, ignoring case, so replies for older input are
			// dropped.
			String strToBeSearch = (String) ((HashMap<String, Object>)mTransaction.extraInfo).get("strToBeSearch");
			if(toEditText == null)
				return mResponse;

			// Skips the check when chips were removed and lastChipIndex now lies beyond the text,
			// where subSequence would throw.
			if(toEditText.getText().toString().length() <= toEditText.lastChipIndex)
				return mResponse;

			// Example: text "Alpha beta" with lastChipIndex 6 gives "beta", which matches a search
			// for "Beta".
			String lastChip = toEditText.getText().subSequence(toEditText.lastChipIndex,toEditText.getText().length()).toString();
			if(lastChip.equalsIgnoreCase(strToBeSearch))
			{
				Message msg = mHandler.obtainMessage(1, requestType, 3);
				mHandler.sendMessage(msg);
			}
			else
				return mResponse;
		}
		else
			return mResponse;
		return mResponse;
	}

	/**
	 * The my_teams flag overrides every action type. For action 10, a "my_teams" extra chooses
	 * between the user's teams and all cached teams, and its absence chooses post teams. For
	 * action 100, "TEAM" with ccTeam is tested before plain "TEAM". Any unmatched case leaves
	 * projectList unchanged.
	 */
	public void getProjectForAdapter() {
		if (!myTeams) {
			if (actionType == 2) {
				projectList = MATeamsCache.getAllTaskProjects();
			} else if (actionType == 25) {
				projectList = MATeamsCache.getAllCalendarTeams();
			} else if (actionType == 15) {
				projectList = MATeamsCache.getAllWikiTeams();
			} else if (actionType == 10) {
				if (shareInIdea) {
					projectList = MATeamsCache.getAllIdeaProjects();
				} else {
					// Reads the launch intent's extras directly, so this path assumes the intent
					// carries a bundle.
					if (intent.getExtras().containsKey("my_teams")) {
						if (intent.getExtras().getBoolean("my_teams")) {
							projectList = MATeamsCache.getMyTeams();
						} else {
							projectList = MATeamsCache.getAllTeamsInCache();
						}
					} else {
						projectList = MATeamsCache.getAllPostTeams();
					}
				}
			} else if (actionType == 100) {
				if (teamSelection.equalsIgnoreCase("TEAM") && ccTeam) {
					projectList = MATeamsCache.getAllPostCCTeams();
				} else if (teamSelection.equalsIgnoreCase("PRJ")) {
					projectList = MATeamsCache.getAllProjects();
				} else if (teamSelection.equalsIgnoreCase("TEAM")) {
					projectList = MATeamsCache.getAllTeams();
				} else if (teamSelection.equalsIgnoreCase("OPP")) {
					projectList = MATeamsCache.getAllOpportunities();
				} else if (teamSelection.equalsIgnoreCase("GRP")) {
					projectList = MATeamsCache.getAllGroups();
				} else if (teamSelection.equalsIgnoreCase("DEP")) {
					projectList = MATeamsCache.getAllDepartments();
				} else {
					return;    //not valid call
				}
			} else {
				return;
			}
		} else {
			projectList = MATeamsCache.getMyTeams();
		}
	}
	
	/**
	 * The count is not used; the method posts the same message as a successful type 24 response,
	 * so the list is rebuilt through handleIntentAction on the UI thread.
	 */
	@Override
	public void gotProjectList(int count)
	{
		Message msg = mHandler.obtainMessage(2, 24, 3);
		mHandler.sendMessage(msg);
	}

	@Override
	public void gotPush(HashMap pushData)
	{
	}
	
	@Override
	public void handleUI(Message msg)
	{
		// Rebuilds the visible list from MATeamsCache.searchProjectsList after a matching search
		// reply, using the first rule that applies. A "my_teams" extra takes precedence over
		// shareInIdea, and ccTeam is checked before action 10. The temp.contains checks keep
		// duplicates out.
		if(msg.what == 1)
		{
			if(msg.arg1 == 291 && msg.arg2 == 3 && adapter != null)
			{
				Vector<Project> temp = new Vector<Project>();
				for(Project team : MATeamsCache.searchProjectsList)
				{
					if(intent.getExtras().containsKey("my_teams"))
					{
						// A team is kept if it is the user's own group while my_teams is true, or
						// if it is not secret; for example, a secret team the user belongs to is
						// still kept when my_teams is true.
						if((!temp.contains(team) && team.isMyGroup && intent.getExtras().getBoolean("my_teams"))
								|| (!temp.contains(team) && !team.isSecret))
							temp.add(team);
					}
					else if(shareInIdea)
					{

						if(team.isIdeaEnabled && !team.isArchived)
						{

							if(!temp.contains(team))
								temp.add(team);
						}
					}
					else
					{
						if(!temp.contains(team))
						{
							if(actionType == 25)
							{
								if(team.isCalendarEnabled && !team.isArchived)
									temp.add(team);
							}
							else if(ccTeam)
							{
								// CC teams must have posting and mentions enabled and must not be
								// secret, archived, an opportunity or team type 4; action 10 below
								// applies the same rule without the mention and secret checks.
								if(team.teamType != 4 && !team.isArchived && !team.isOpportunity && team.isPostEnabled && team.isMentionEnabled && !team.isSecret && !temp.contains(team))
									temp.add(team);
							}
							else if(actionType == 10)
							{
								if(team.teamType != 4 && !team.isArchived && !team.isOpportunity && team.isPostEnabled && !temp.contains(team))
									temp.add(team);
							}
							else
								temp.add(team);
						}
					}
				}
				adapter.change(temp);
				adapter.notifyData();
			}
		}
		// what 2 comes from cacheModified and gotProjectList; only arg1 values 24 and 518 act, by
		// re-running handleIntentAction with the stored intent.
		if(msg.what == 2)
		{
			switch(msg.arg1)
			{
				case 24:
				case 518:
					handleIntentAction(intent);
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The award member screen's data is passed through as this screen's own result, and the
		// screen then closes via handleBackKey, which also clears the selection.
		if(requestCode == 1212)
		{
			setResult(RESULT_OK, data);
			handleBackKey();
		}
		else super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When the filter text becomes blank, the list is reloaded from the cache so rows hidden by
	 * the last filter come back; non-blank text changes are left to the adapter's filter.
	 */
	@Override
	public void onFilterTextChange()
	{
		//Reload the full list once the filter text is cleared.
		if(projectList != null)
		{
			CharSequence newText = adapter.getFilter().filterText;
			if(newText.toString().trim().length() == 0)
			{
				getProjectForAdapter();
				adapter.setData(projectList);
				adapter.notifyData();
			}
		}
	}

	/**
	 * The clicked row is looked up in the team cache, then in the search results, then taken from
	 * the adapter itself. A project not found in the first place is put into MATeamsCache.master
	 * so later lookups by id find it.
	 */
	public void onItemClick(int position)
	{
		if(position != -1)
		{
			String id = adapter.getItem(position).id;
			Project project = MATeamsCache.getProject(id);
			if(project == null)
			{
				project = MATeamsCache.getProjectFromSearchList(id);
				if(project == null)
					project = adapter.getItem(position);
				if(project != null && !MATeamsCache.master.contains(project))
					MATeamsCache.master.put(project.id,project);
			}
			if(project != null)
			{
				// For action 100 without ccTeam, the selection is capped at 5. A project already
				// selected passes the check, so clicking it is not blocked at the limit. For
				// example, with 5 selected, a sixth shows the toast while one of the five goes
				// through.
				if(actionType != 100)
					toEditText.handleItemProjectClick(project, 0);
				else
				{
					// Check for max 5 project selection.
					if(ccTeam || Cache.selectedProjects.containsKey(project.id) || Cache.selectedProjects.size() < 5)
						toEditText.handleItemProjectClick(project, 1);
					else
						MAToast.makeText(activityRef.get(), activityRef.get().getString(R.string.str_max_5_team_select), Toast.LENGTH_SHORT);
				}
			}
			else
			{
				// Posted with what -1, the same message type cacheModified uses for error text.
				Message msg = mHandler.obtainMessage(-1, 1, 1, getString(R.string.str_update_disabled_team));
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
	    {
	        // handleBackKey already finishes the activity, and the key is still passed to the
	        // superclass afterwards.
	        case KeyEvent.KEYCODE_BACK:
	        	handleBackKey();
	            break;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onLowMemory()
	{
		android.util.Log.d("SelectProjects", "onLowMemory : BEGIN");
		Utility.handleLowMemory();
		super.onLowMemory();
		android.util.Log.d("SelectProjects", "onLowMemory : END");
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Only the stored field is replaced; the next onStart and onResume read their extras from
		// this new intent.
		activityRef.get().intent = intent;
		super.onNewIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				handleBackKey();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with setOnFilterTextChange in onResume, so filter callbacks reach this screen only
		// while it is in the foreground.
		Cache.removeOnFilterTextChange();
	}
	
	@Override
	protected void onResume()
	{
		Log.d("SelectProjects", "onResume() Start");
		super.onResume();
		if(PushService.isRunning)				//Push service must be running
		{
			// Dropping the adapter makes showProjects create a new one, picking up any change to
			// action type or team type from a new intent.
			adapter = null;
			handleIntentAction(intent);
			Cache.setOnFilterTextChange(activityRef.get());
			if(PushService.getPushService() != null)
				PushService.getPushService().registerPushNotifier(activityRef.get());
		}
		Log.d("SelectProjects", "onResume() End");
	}
	
	/**
	 * Builds the list again once the push service has started, setting projectList and the
	 * subtitle by action type. Action 2 uses getAllProjects here, where handleIntentAction uses
	 * getAllTaskProjects, and it stops when no projectId extra was given.
	 */
	@Override
	public void onServiceStartCompleted()
	{
		super.onServiceStartCompleted();
		Cache.registerGotProjectListener(activityRef.get());
		if(actionType == 100 || actionType == 2 || actionType == 10 || actionType == 15 || actionType == 25)
		{
			String subTitle = "";
			if(actionType == 15)
			{
				projectList = MATeamsCache.getAllWikiTeams();
				subTitle = getString(R.string.select_str) +" "+ getString(R.string.team_txt);
			}
			else if(actionType == 25)
			{
				projectList = MATeamsCache.getAllCalendarTeams();
				subTitle = getString(R.string.select_str) +" "+ getString(R.string.team_txt);
			}
			else if(actionType == 10)
			{
				projectList = MATeamsCache.getAllPostTeams();
				subTitle = getString(R.string.select_str) +" "+ getString(R.string.team_txt);
			}
			else if(actionType == 2)
			{
				if(projectIds == null)
					return;
				projectList = MATeamsCache.getAllProjects();
				subTitle = getString(R.string.select_str) +" "+ ConfigurationCache.ProjectSingularName;
			}
			else if(actionType == 100 && teamSelection != null)
			{
				getProjectForAdapter();
				if(teamSelection.equalsIgnoreCase("PRJ"))
					subTitle = getString(R.string.select_str) +" "+ ConfigurationCache.ProjectSingularName;
				else if(teamSelection.equalsIgnoreCase("TEAM"))
					subTitle = getString(R.string.select_str) +" "+ getString(R.string.team_txt);
				else if(teamSelection.equalsIgnoreCase("OPP"))
					subTitle = getString(R.string.select_str) +" "+ "Opportunity";
				else if(teamSelection != null && teamSelection.equalsIgnoreCase("GRP"))
					subTitle = getString(R.string.select_str) +" "+ ConfigurationCache.GroupSingularName;
				else if(teamSelection != null && teamSelection.equalsIgnoreCase("DEP"))
					subTitle = getString(R.string.select_str) +" "+ ConfigurationCache.DepartmentSingularName;

				else return;	//not valid call
			}
			else
			{
				return;
			}
			setupList(projectList, subTitle, false);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Extras are read only while PushService is running, and the field values are kept from
		// any earlier run.
		if(PushService.isRunning)
		{
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				actionType = bundle.getInt("action");
				projectIds = bundle.getStringArrayList("projectId");
				teamSelection = bundle.getString("whichTeam");
				myTeams = bundle.getBoolean("my_teams");
				shareInIdea = bundle.getBoolean("shareInIdea");
				fromNotifSettings = bundle.getBoolean("fromNotifSettings");
				ccTeam = bundle.getBoolean("CCTEAM");
				fromAward = bundle.getBoolean("fromAward");
				cacheSelectedProjects();
				loadSelectedProjects();
			}
			
			// When "whichTeam" is missing, teamSelection defaults to "TEAM" and the preselection
			// is loaded again; loadSelectedProjects resets the text first, so no chips are
			// doubled.
			if(teamSelection == null)
			{
				teamSelection = "TEAM";
				cacheSelectedProjects();
				loadSelectedProjects();
			}
		}
	}

	@Override
	protected void onStop()
	{
		Log.d("SelectProjects", "onStop() Start");
		super.onStop();
		// Undoes the registrations made in onResume and onCreate or onServiceStartCompleted.
		if(PushService.getPushService() != null)
			PushService.getPushService().unRegisterPushNotifier(activityRef.get());
		Cache.unRegisterGotProjectListener();
		Log.d("SelectProjects", "onStop() End");
	}
}
