/*
 * Shows one bucket of advanced tasks in a searchable, sortable list, either for the user or for
 * one project, and keeps that list in step with the shared TaskCache. The int field action picks
 * the bucket: 1 to 3 for personal buckets and 7 to 9 for project buckets. That value drives the
 * cached list to show, the request codes for first-page and paging requests, the bucket name and
 * the TaskCache sent flag. createViews reads the cache and requests the first page only when the
 * cache is empty and the bucket's flag is clear; it reruns when parsing finishes or a stale notice
 * arrives. Work from callbacks reaches the UI as handler messages that handleUI dispatches on what
 * and arg1.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.callback.IGotTasksList;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Task list screen that listens for feed-count updates and task-list arrivals;
 * TaskCache.taskListener points here while it is alive.
 */
public class AdvanceTaskView extends MangoTaskListView implements  IUpdateFeedCountListener , IGotTasksList
{
	/**
	 * Sorted copy of the cached list for the current bucket; the adapter and text filter read it.
	 */
	private Vector<AdvancedTask> tasks;
	/**
	 * Last page number sent by fetchOlderTasks, so a repeated scroll event for the same page sends
	 * nothing; reset to 0 when the bucket changes.
	 */
	int lastRequestedPage = 0;
	/**
	 * Used as the context and listener wherever this class hands itself to helpers and requests.
	 */
	private WeakReference<AdvanceTaskView> activityRef;

	public static final int FILTER_NONE = 0;
	/**
	 * Index into bucketNames, kept equal to action - 1 for personal buckets and action - 7 for
	 * project buckets.
	 */
	private int filterPos = 0;
	private String headerName = "";
	/**
	 * Labels for the header drop-down and the filter dialog, in the order pending, delegated,
	 * completed; onCreate replaces them with localized text.
	 */
	private final String bucketNames[] = { Constants.STR_PENDING + TaskCache.taskNamePlural, Constants.STR_DELEGATED + TaskCache.taskNamePlural
			, Constants.STR_COMPLETED + TaskCache.taskNamePlural };
	
	private TextView emptyLabel;

	/**
	 * Live filter for the search box; callers that clear the box remove this watcher first so
	 * clearing does not run a filter pass.
	 */
	final TextWatcher filterWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Resets the adapter to the full sorted list and the current bucket before filtering, so
		// each keystroke filters the whole list and not the last result.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			if(s != null) {
				if(mListAdapter != null) {
					mListAdapter.setData(tasks);
					mListAdapter.setCurrentBucket(currentBucket);
					mListAdapter.getFilter().filter(s.toString().trim());
				}
			}
			// The sort button is shown only while the trimmed-or-not query is empty, so sorting
			// and text filtering are not combined.
			findViewById(R.id.sort_action).setVisibility(s == null || s.length() == 0 ? View.VISIBLE : View.GONE);
		}
	};

	/**
	 * Reads launch extras to choose the bucket and project, then either answers a shortcut request
	 * or builds the list and starts loading it.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		Log.d("AdvanceTaskView", "onCreate(): BEGIN");

		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<>(this);

		Intent intent = getIntent();
		String act = intent.getAction();

		Bundle extras = intent.getExtras();

		// Bucket labels are rebuilt here because getString needs a created context; their order
		// must match the action mapping in handleListFilterActions.
		bucketNames[0] = getString(R.string.pending) +" "+ TaskCache.taskNamePlural;
		bucketNames[1] = getString(R.string.delegated_task_title) +" "+ TaskCache.taskNamePlural;
		bucketNames[2] = getString(R.string.completed) +" "+ TaskCache.taskNamePlural;

		if (extras != null)
		{
			openScreenFromPendingIntent(intent);

			if (extras.containsKey("fromProject")){
				fromProject = extras.getBoolean("fromProject");
			}
			if (extras.containsKey("filterPos")){
				filterPos = extras.getInt("filterPos");
			}

			// An explicit bucket from extra_info is kept only when a project_id is also present;
			// otherwise the saved preference below replaces it.
			if(extras.get("extra_info") != null){
				action = extras.getInt("extra_info", 1);
			}

			if (extras.getString("hName") != null){
				headerName = extras.getString("hName");
			}

			if (extras.getString("project_id") != null){
				projID = activityRef.get().getIntent().getExtras().getString("project_id");
			}
			else{
				// Without a project the last bucket the user picked is restored; a stored value of
				// 2 gives action 2 and filterPos 1, and a missing value gives 1 and 0.
				action = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("task_filter", 1);
				filterPos = action - 1;
			}

			if ( extras.containsKey("showHeader")){
				showHeader = extras.getBoolean("showHeader");
			}
		}
		// Runs after the extras above so the parent's intent reading sees fromProject, projID and
		// action already set.
		super.readIntent();

		Log.d("AdvanceTaskView", "onCreate(): act " + act);

		// When the launcher asks for a shortcut, this screen only returns a result and finishes,
		// and never builds the list.
		if (android.content.Intent.ACTION_CREATE_SHORTCUT.equals(act))
		{
			// The preference defaults to true, so unless it was stored as false the login screen
			// opens instead of a shortcut being returned.
			if(PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true))
			{
				Intent intentt = new Intent(getApplicationContext(), LoginView.class);
				intentt.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				startActivity(intentt);
				finish();
				return;
			}
			else
			{
				setResult(Activity.RESULT_OK, createShortcutIntent());
				finish();
				return;
			}
		}
		else
		{
			RelativeLayout layout = findViewById(R.id.mt_progress_large);

			emptyLabel = findViewById(R.id.mt_empty_list_label);
			// The empty-list text uses the configurable plural task name, so it matches the labels
			// in bucketNames.
			String strNoExtnsn = getResources().getString(R.string.no_txt)+" "+TaskCache.taskNamePlural +" "+ getResources().getString(R.string.available_txt);
			emptyLabel.setText(strNoExtnsn);

			Log.d("AdvanceTaskView", "onCreate(): BEGIN hName: " + headerName);
			if(headerName == null){
				headerName = getString(R.string.str_search_results);
				updateHeaderBar(false);
			}else{
				updateHeaderBar(true);
			}
			// Registers this screen with TaskCache; onDestroy clears it again.
			TaskCache.taskListener = activityRef.get();

			layout.setVisibility(View.VISIBLE);

			// Pull to refresh clears the search text before refreshing so the new data is not
			// shown through an old filter; with no network the spinner is stopped at once.
			tasklistView.setOnRefreshListener(() -> {
				if(Utility.isNetworkAvailable(getApplicationContext())){
					isPullToRefresh = true;
					if(filterEditText != null){
						filterEditText.removeTextChangedListener(filterWatcher);
						filterEditText.setText("");
						filterEditText.addTextChangedListener(filterWatcher);
					}

					new RefreshTask().execute();
				}else{
					tasklistView.setRefreshing(false);
				}

			});

			// Loads the chosen bucket; action must already be final here.
			createViews();

			// A view intent opens the task whose id is the intent's data string and then closes
			// this list.
			if (Intent.ACTION_VIEW.equals(intent.getAction()))
			{
				String strdata = intent.getDataString();
				Intent intentWTaskDetail = new Intent(activityRef.get(), AdvancedTaskDetails.class);
				intentWTaskDetail.putExtra("task_id", strdata);
				startActivityForResult(intentWTaskDetail, 1);
				finish();
			}

			Log.d("AdvanceTaskView", "onCreate(): END");
			// Called last so the search box hint and icon are set after the views exist.
			setFilterUI();
		}
	}
	RefreshTask refreshTask;
	/**
	 * Sends the refresh request off the UI thread; it passes false so no loader message is posted
	 * from the background thread.
	 */
	class RefreshTask extends AsyncTask<Void, Void, String[]> {

		protected String[] doInBackground(Void... voids) {

			sendRefreshRequest(false);

			return null;
		}

		protected void onPostExecute(String[] result) {

			Log.d("MangoTaskListView", "onPostExecute() - BEGIN");
			super.onPostExecute(result);
			Log.d("MangoTaskListView", "onPostExecute() - END");
		}
	}
	/**
	 * Builds the launcher install-shortcut intent: the inner intent reopens the task list on the
	 * pending bucket with the current header name, and the outer one carries that intent with a
	 * label and icon.
	 */
	private Intent createShortcutIntent()
	{
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClassName(this, "com.ms.engage.ui.CreateWTaskShortcuts");
		shortcutIntent.putExtra("com.ms.engage.ui.CreateWTaskShortcuts", "Example Corp Provided This Shortcut");
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.setAction("com.ms.engage.action.LAUNCH_WORKING_TASKS");
		shortcutIntent.putExtra("hName", headerName);
		// Extra_info 1 makes a shortcut open the pending bucket, but onCreate then replaces it
		// with the saved preference when no project_id is passed.
		shortcutIntent.putExtra("extra_info", 1);

		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		//Then, set up the container intent (the response to the caller)
		Intent intent = new Intent();
		// The launcher reads the inner launch intent from this extra.
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.my_task_list_str));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.appicon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		return intent;
	}

	/**
	 * Maps a request code to the bucket type that resetFlag uses; for example 153 gives 2, 158
	 * gives 7, 147 gives 3, and codes not listed, such as 142 or 148, give 1.
	 */
	public static int getTaskBucketTypeForCurrentRequest(int nRequestType)
	{
		int taskType = 1;
		switch (nRequestType)
		{
			case 141:
			case 147:
				taskType = 3;
				break;
			default:
				switch (nRequestType)
				{
				case 152:
				case 153:
					taskType = 2;
					break;
				case 154:
				case 158:
					taskType = 7;
					break;
				case 155:
				case 159:
					taskType = 9;
					break;
				case 156:
				case 160:
					taskType = 8;
					break;

				default:
					taskType = 1;
					break;
				}
			}
			return taskType;
	}

	/**
	 * Posts the count change to the handler so the header icon is updated on the UI thread in
	 * handleUI.
	 */
	public void updateCounts()
	{
		Message message = mHandler.obtainMessage(2, -133, -133);
		mHandler.sendMessage(message);
	}

	/**
	 * Shows the search box and puts a search icon in front of its hint.
	 */
	private void setFilterUI()
	{
		findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
		
		if(filterEditText == null)
			filterEditText = findViewById(R.id.filter_edit_text);
		filterEditText.setHint(getString(R.string.quick_find));
		
        // Three leading spaces make room for the icon span over the first character, so the hint
        // text does not overlap it.
        SpannableString ss = new SpannableString(new StringBuilder("   ").append(filterEditText.getHint())
                .toString());
        Drawable d = ContextCompat.getDrawable(activityRef.get(), R.drawable.search_icon);
        // The icon is 1.25 times the text size, so a 40 px text size gives a 50 px square icon.
        int size = (int) (filterEditText.getTextSize() * 1.25);
        d.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(d);
        ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        filterEditText.setHint(ss);
	}

	public void gotTaskList(int requestCode){
	}

	/**
	 * Builds the header toolbar on first use; the drop-down of buckets is shown when showDropDown
	 * is true, otherwise headerName is shown as the title.
	 */
	private void updateHeaderBar(boolean showDropDown)
	{
		if (this.headerBar == null){

			Toolbar toolbar = findViewById(R.id.headerBar);
			this.headerBar = new MAToolBar(activityRef.get(), toolbar);
			// When embedded in a parent activity, the first call only hides the support action bar
			// and returns without adding header actions.
			if(getParent() != null){
				if(getSupportActionBar() != null){
					getSupportActionBar().hide();
					return;
				}
			}
		}

		this.headerBar.removeAllActionViews();

		if(showDropDown){
			this.headerBar.removeAllActionViews();
			if(fromProject)
				this.headerBar.setActivityName("", activityRef.get(), fromProject);
			else
				this.headerBar.setActivityName("", activityRef.get());

			// The drop-down shows the label of the current filterPos, so filterPos must stay
			// within 0 to 2.
			headerBar.setDropDownButtonAction(bucketNames, bucketNames[filterPos], AdvanceTaskView.this._instance.get());

			if(!fromProject)
			{
				headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
			}		
		}else{
			this.headerBar.setActivityName(headerName, activityRef.get());
		}
	}

	/**
	 * Renders the current tasks, hides the large spinner and shows a count message; errors are
	 * printed and ignored so a failed render does not close the screen.
	 */
	protected void updateList()
	{
		try
		{
			renderListView(tasks);
			
			listView.setEmptyView(emptyLabel);
			
			// The large spinner is hidden only if it is showing, which is the case after a
			// first-load request.
			if (findViewById(R.id.mt_progress_large).getVisibility() == View.VISIBLE)
			{
				Log.d("AdvanceTaskView", "updateComponents hide mt_progress_large");
				findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
			}

			// Throws if tasks is null, which the catch below absorbs.
			setToastMessage(tasks.size(), false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns a sorted copy so the shared cache lists keep their own order; a null input gives an
	 * empty vector.
	 */
	private Vector<AdvancedTask> sortTasks(Vector<AdvancedTask> tasks)
	{
		Vector<AdvancedTask> sortedTasks = new Vector<>();
		if(tasks!=null){
			int size = tasks.size();
			for (int i = 0; i < size; i++)
				sortedTasks.add(tasks.elementAt(i));

			// Sorts by priority for the current bucket first, then by the user's sort choice; the
			// second sort is told whether a project is open.
			TaskCache.sortTasksByPriority(sortedTasks, action);
			TaskCache.sortTasksByAction(sortedTasks, posTaskSortList, projID.trim().length() != 0);
		}
		return sortedTasks;
	}

	/**
	 * For the current action, shows cached tasks and decides whether to send the first page
	 * request, a refresh, or nothing; it runs again when parsing completes and on stale notices.
	 */
	protected void createViews()
	{
		Log.d("AdvanceTaskView", "createViews - BEGIN---" + action);

		if(refreshTask != null && !refreshTask.isCancelled()){
			refreshTask.cancel(true);
		}
		// Each case follows the same rule: if the bucket's sent flag is set, only render;
		// otherwise render and refresh when cached tasks exist, or show the spinner and request
		// page 1 when none exist.
		switch (action)
		{
			case 2:
				currentBucket = "Tasks_as_creator";
				tasks = sortTasks(TaskCache.delegatedTaskList);

				// A request for this bucket is already recorded, so the cache is shown as is and
				// no second request is sent.
				if (!TaskCache.isDelegatedTaskRequestSent)
				{
					// The cache is empty, so the list and sort button are hidden behind the
					// spinner until the first page arrives.
					if (tasks.size() <= 0)
					{
						findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
						findViewById(R.id.sort_action).setVisibility(View.GONE);
						findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
						TaskCache.initVector(TaskCache.delegatedTaskList);

						sendTaskRequest(152, "Tasks_as_creator");

					}
					else
					{
						findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
						updateList();
						sendRefreshRequest(true);
					}
					break;
				}
				if (TaskCache.isDelegatedTaskRequestSent){
					findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
					updateList();
				}
				break;
			case 3:
				tasks = sortTasks(TaskCache.completedTaskList);
				currentBucket = "Completed_Tasks";
				if (!TaskCache.isCompletedTaskRequestSent){
					if (tasks.size() <= 0){
						findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
						findViewById(R.id.sort_action).setVisibility(View.GONE);
						findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
						TaskCache.initVector(TaskCache.completedTaskList);

						sendTaskRequest(141, "Completed_Tasks");

					}else{
						findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
						updateList();
						sendRefreshRequest(true);
					}
					break;
				}

				if (TaskCache.isCompletedTaskRequestSent){
					findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
					updateList();
				}
				break;
			case 7:
				currentBucket = "Pending_Tasks";
				// Project buckets are read from projectTempTaskList by the action value; a missing
				// entry gives an empty list through sortTasks.
				tasks = sortTasks( TaskCache.projectTempTaskList.get(action));

				if (TaskCache.isPendingProjectTaskRequestSent){
					findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
					updateList();
					break;
				}

				if (!TaskCache.isPendingProjectTaskRequestSent){
					if (tasks.size() > 0){
						findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
						updateList();
						sendRefreshRequest(true);
					}else {
						findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
						findViewById(R.id.sort_action).setVisibility(View.GONE);
						findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
						sendTaskRequest(154, "Pending_Tasks");
					}
					break;
				}

				break;
			case 8:
				currentBucket = "Tasks_as_creator";
				tasks = sortTasks( TaskCache.projectTempTaskList.get(action));

				if(TaskCache.isDelegatedProjectTaskRequestSent){
					findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
					updateList();
					break;
				}

				if (!TaskCache.isDelegatedProjectTaskRequestSent){
					if (tasks.size() > 0){
						findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
						updateList();
						sendRefreshRequest(true);
					}else {
						findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
						findViewById(R.id.sort_action).setVisibility(View.GONE);
						findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
						sendTaskRequest(156, "Tasks_as_creator");
					}
					break;
				}
				break;
			case 9:
				currentBucket = "Completed_Tasks";
				tasks = sortTasks(TaskCache.projectTempTaskList.get(action));

				if (TaskCache.isCompletedProjectTaskRequestSent){
					findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
					updateList();
					break;
				}

				if (!TaskCache.isCompletedProjectTaskRequestSent){
					if (tasks.size() > 0){
						findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
						updateList();
						sendRefreshRequest(true);

					}else {
						findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
						findViewById(R.id.sort_action).setVisibility(View.GONE);
						findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
						sendTaskRequest(155, "Completed_Tasks");
					}
				}
				break;
			// Personal pending bucket; its first page uses request code 142, which
			// getRequestTypeForCurrentScreen also returns for action 1.
			case 1:
				tasks = sortTasks( TaskCache.currentTaskList);
				currentBucket = "Pending_Tasks";
				if (!TaskCache.isPendingTaskRequestSent){
					if (tasks.size() > 0){
						findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
						updateList();
						sendRefreshRequest(true);

					}else {
						findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
						findViewById(R.id.sort_action).setVisibility(View.GONE);
						findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
						TaskCache.initVector(TaskCache.currentTaskList);

						sendTaskRequest(142, "Pending_Tasks");

					}
					break;
				}

				if (TaskCache.isPendingTaskRequestSent){
					findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
					updateList();
				}
				break;
		}
	}

	/**
	 * Stops the pull-to-refresh spinner once a refresh has finished.
	 */
	@Override
	protected void doPostRefreshTask(int requestCode){

		if(tasklistView != null)
			tasklistView.setRefreshing(false);
	}

	/**
	 * Requests page 1 for a bucket, with the project variant when projID is not blank, then marks
	 * the bucket's sent flag.
	 */
	private void sendTaskRequest(int requestType, String bucketName)
	{
		Utility.setURLs();
		if(projID.trim().length() == 0)
			RequestUtility.sendAdvancedTaskRequest(activityRef.get(), requestType, bucketName, 1, Constants.TASK_PAGE_LIMIT);
		else
			RequestUtility.sendAdvancedProjectTaskRequest(activityRef.get(), requestType, bucketName, 1, projID, Constants.TASK_PAGE_LIMIT);

		// Passing false sets the flag, for example 141 maps to bucket type 3 and sets
		// isCompletedTaskRequestSent.
		resetFlag(requestType, false);
	}

	/**
	 * Refreshes page 1 of the current bucket; isFromUIThread also posts a message to show the
	 * header loader.
	 */
	@Override
	protected void sendRefreshRequest(boolean isFromUIThread)
	{
		Utility.setURLs();
		// The loader is shown through the handler, so this path is taken only on the UI thread and
		// the background refresh skips it.
		if(isFromUIThread){
			Message message = mHandler.obtainMessage(2, -148, -148);
			mHandler.sendMessage(message);
		}
		if(projID.trim().length() == 0)
			RequestUtility.sendAdvancedTaskRequest(activityRef.get(), getRequestTypeForCurrentScreen(false), getBucketNameForAction(), 1, Constants.TASK_PAGE_LIMIT);
		else
			RequestUtility.sendAdvancedProjectTaskRequest(activityRef.get(), getRequestTypeForCurrentScreen(false), getBucketNameForAction(), 1, projID, Constants.TASK_PAGE_LIMIT);

		// Marks the current bucket as requested, so createViews will not send another first-page
		// request.
		resetFlag(getRequestTypeForCurrentScreen(false), false);
	}

	@Override
	protected void refreshView()
	{
		Log.d("AdvanceTaskView", "refreshView()");

		createViews();
	}

	/**
	 * Name of the bucket sent with requests for the current action; 7 and any unknown value give
	 * Pending_Tasks.
	 */
	protected String getBucketNameForAction(){
		switch (action)
		{
		case 2:
			return "Tasks_as_creator";
		case 3:
			return "Completed_Tasks";
		case 9:
			return "Completed_Tasks";
		case 8:
			return "Tasks_as_creator";
		case 1:
		default:
			return "Pending_Tasks";
		}
	}

	/**
	 * Number of cached tasks for the current bucket, used to choose the next page; unknown actions
	 * and missing project lists give 0.
	 */
	protected int getListSizeForCurrentScreen(){
		switch (action)
		{
			case 2:
				return TaskCache.delegatedTaskList.size();
			case 3:
				return TaskCache.completedTaskList.size();
			case 9:
			case 8:
			case 7:
				Vector<AdvancedTask> tempTaskList = TaskCache.projectTempTaskList.get(action);
				if(tempTaskList != null)
					return tempTaskList.size();
				return 0;
			case 1:
				return TaskCache.currentTaskList.size();
			default:
				return 0;
		}
	}

	/**
	 * Chooses the request code for the current action, with a separate set of codes for paging.
	 */
	protected int getRequestTypeForCurrentScreen(boolean isPaging){
		if(!isPaging){
			if(action == 2){
				return 152;
			}else if(action == 3){
				return 141;
			}
			else if(action == 7){
				return 154;
			}
			else if(action == 8){
				return 156;
			}else if(action == 9){
				return 155;
			}
		}else{

			if(action == 1){
				return 148;
			}
			else if(action == 2){
				return 153;
			}
			else if(action == 3){
				return 147;
			}
			else if(action == 7){
				return 158;
			}
			else if(action == 8){
				return 160;
			}else if(action == 9){
				return 159;
			}
		}
		// Action 1 without paging, and any action not listed, fall through to 142.
		return 142;
	}

	/**
	 * Reads the TaskCache sent flag for the current bucket; unknown actions use the pending flag.
	 */
	protected boolean getRequestFlagForCurrentScreen(){

		switch (action)
		{
		case 2:
			return TaskCache.isDelegatedTaskRequestSent;
		case 3:
			return TaskCache.isCompletedTaskRequestSent;
		case 7:
			return TaskCache.isPendingProjectTaskRequestSent;
		case 8:
			return TaskCache.isDelegatedProjectTaskRequestSent;
		case 9:
			return TaskCache.isCompletedProjectTaskRequestSent;
		case 1:
		default:
			return TaskCache.isPendingTaskRequestSent;
		}
	}

	/**
	 * Sets the bucket's sent flag when isRequestFinished is false and clears it when true; the
	 * bucket comes from the request code, not from action.
	 */
	protected void resetFlag(int requestType, boolean isRequestFinished)
	{
		int bucketType = getTaskBucketTypeForCurrentRequest(requestType);
		if (!isRequestFinished){
			switch (bucketType)
			{
				case 2:
					TaskCache.isDelegatedTaskRequestSent = true;
					break;
				case 3:
					TaskCache.isCompletedTaskRequestSent = true;
					break;
				case 9:
					TaskCache.isCompletedProjectTaskRequestSent = true;
					break;
				case 8:
					TaskCache.isDelegatedProjectTaskRequestSent = true;
					break;
				case 7:
					TaskCache.isPendingProjectTaskRequestSent = true;
					break;
					case 1:
				default:
					TaskCache.isPendingTaskRequestSent = true;
				break;
			}
		}
		else {
			switch (bucketType){
				case 7:
					TaskCache.isPendingProjectTaskRequestSent = false;
					break;
				case 2:
					TaskCache.isDelegatedTaskRequestSent = false;
					break;
				case 3:
					TaskCache.isCompletedTaskRequestSent = false;
					break;
				case 9:
					TaskCache.isCompletedProjectTaskRequestSent = false;
					break;
				case 8:
					TaskCache.isDelegatedProjectTaskRequestSent = false;
					break;
					case 1:
				default:
					TaskCache.isPendingTaskRequestSent = false;
			}
		}
		return;
	}

	/**
	 * Requests the next page of the current bucket, or a search when the box has text, once per
	 * computed page number.
	 */
	protected void fetchOlderTasks() {

		// Runs only while the bucket's sent flag is set; the resetFlag call below clears it, so
		// later calls send nothing until it is set again.
		if(getRequestFlagForCurrentScreen()){
			Utility.setURLs();

			// The page is size / 10 + 1, plus one more when size is not a multiple of 10: 20 tasks
			// give page 3 and 25 tasks give page 4.
			int pageToFetch =  (getListSizeForCurrentScreen()/10) + 1;
			if(getListSizeForCurrentScreen()%10 != 0){
				pageToFetch = pageToFetch + 1;
			}

			if(lastRequestedPage != pageToFetch){
				lastRequestedPage = pageToFetch;
				// Without a query the next page is fetched; with one, a search request for page 1
				// of the current bucket is sent.
				if(filterEditText.getText().toString().trim().length() == 0){

					if (projID.trim().length() == 0){
						RequestUtility.sendAdvancedTaskRequest(activityRef.get(), getRequestTypeForCurrentScreen(true), getBucketNameForAction(), pageToFetch, Constants.TASK_PAGE_LIMIT);
					}
					else {
						RequestUtility.sendAdvancedProjectTaskRequest(activityRef.get(), getRequestTypeForCurrentScreen(true), getBucketNameForAction(), pageToFetch, projID, Constants.TASK_PAGE_LIMIT);
					}
				}else{
					RequestUtility.searchAdvancedTaskRequest(activityRef.get(), 326,currentBucket,1,filterEditText.getText().toString().trim(), projID);
				}

				// Clears the sent flag for the paging code's bucket; for example 160 maps to
				// bucket type 8.
				resetFlag(getRequestTypeForCurrentScreen(true), true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateFilterUI();
	}

	/**
	 * Drops the local copy, unregisters from TaskCache and cancels the stored refresh task.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clearing tasks empties only the sorted copy, not the TaskCache list it came from.
		if(this.tasks != null){
			this.tasks.clear();
		}
		this.tasks = null;
		TaskCache.taskListener = null;
		if(refreshTask != null && !refreshTask.isCancelled()){
			refreshTask.cancel(true);
		}
	}

	/**
	 * Runs posted work on the UI thread: what 2 carries internal signals in arg1, and what 1
	 * carries request codes that rebuild the list.
	 */
	@Override
	public void handleUI(Message message)
	{
		switch (message.what)
		{
			case 2:
				switch (message.arg1)
				{
					case -205:
						createViews();
						break;
					case -133:
						if(headerBar != null)
							headerBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
						break;
					// Shows the loader in the parent ProjectDetailsView header when embedded
					// there, otherwise in this screen's own header.
					case -148:
						if(getParent() != null){
							if(getParent() instanceof ProjectDetailsView){
								if(((ProjectDetailsView)getParent()).headerBar != null) { ((ProjectDetailsView)getParent()).headerBar.showProgressLoaderInUI(); }
							}
						}else{
							if(this.headerBar != null) this.headerBar.showProgressLoaderInUI();
						}
						break;
				}
				break;
			// These request codes rebuild the list from the cache; UIStale only posts 154, 103,
			// 104 and 105, so 155 and 156 come from other senders.
			case 1:

				switch (message.arg1)
				{
					case 103:
					case 104:
					case 105:
					case 154:
					case 155:
					case 156:
						createViews();
						break;

				}
				break;
		}

		super.handleUI(message);
	}

	/**
	 * Posts a rebuild so createViews runs on the UI thread after the cache is filled.
	 */
	public void OnParsingCompleted()
	{
		Message message = mHandler.obtainMessage(2, -205, -205);
		mHandler.sendMessage(message);
	}

	/**
	 * Handles the header buttons after the parent's click handling, dispatching on the view id and
	 * its tag.
	 */
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();

		if (id == R.id.action_btn){
			// The filter button opens the bucket dialog.
			if(Utility.getViewTag(v) == R.string.filter_project_tasks){
				setFilterListActions("");
			}
		}
		else if (id == R.id.image_action_btn){
			int tag = Utility.getViewTag(v);
			if (tag == R.string.add_symbol)
			{
				Intent intent = new Intent(activityRef.get(), AdvancedTaskDetails.class);
				isActivityPerformed = true ;
				if(projID != null && projID.trim().length() > 0){
					intent.putExtra("createTaskForProjectID", projID);
				}
				startActivityForResult(intent, 1);
			}else if(tag == R.drawable.main_menu_logo){
				// When embedded, the drawer belongs to the parent, which is assumed to be a
				// ProjectDetailsView.
				if(getParent() != null){
					((ProjectDetailsView) getParent()).toggleDrawerLayoutNew();
				}
				else{
					toggleDrawerLayoutNew();
				}
			}
		}
	}

	/**
	 * Forwards stale notices for the listed request codes to the handler as what 1 messages.
	 */
	public void UIStale(int party)
	{
		if (party == 154 || party == 103 || party == 104 || party == 105)
		{
			Message message = mHandler.obtainMessage(1, party, party);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Handles the pin, search and home menu items, returning true for each item except home
	 * outside a project.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		isActivityPerformed = true;
		int id = item.getItemId();
		if (id == R.id.pin_it) {
			sendBroadcast(createShortcutIntent());

		} else if (id == R.id.grid_default_search) {
			isActivityPerformed = true;
			int drawer = mMenuDrawer.getDrawerState();
			// Closes the menu drawer first when it reports either of these two states, then opens
			// search.
			if (drawer == 8 || drawer == 4) {
				mMenuDrawer.closeMenu();
			}

			onSearchRequested();
		} else if (id == android.R.id.home) {

			isActivityPerformed = true;
			// Inside a project, home closes this screen; otherwise the parent's handling is used.
			if (!fromProject) {
				return super.onOptionsItemSelected(item);
			} else {
				finish();
			}
		}

		return true;
	}
	
	public void updateWhatsNewChats()
	{
	}

	/**
	 * Clears the search box without running the filter and makes it unfocusable until the user
	 * touches it.
	 */
	public void updateFilterUI()
	{
		if(filterEditText == null)
			setFilterUI();

		// The watcher is removed around setText so clearing the box does not run a filter pass.
		filterEditText.removeTextChangedListener(filterWatcher);
		filterEditText.setText("");
		filterEditText.addTextChangedListener(filterWatcher);

		if(filterEditText != null) {
			filterEditText.setCursorVisible(false);
			filterEditText.setFocusable(false);
			filterEditText.setFocusableInTouchMode(false);
		}
		// The first touch makes the box focusable; returning false lets the touch go on to normal
		// handling so the keyboard can open.
		filterEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(filterEditText != null) {
					filterEditText.setCursorVisible(true);
					filterEditText.setFocusable(true);
					filterEditText.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
	}

	/**
	 * Shows a single-choice dialog of bucketNames with the current bucket checked; the text
	 * argument is not used.
	 */
	@Override
	public void setFilterListActions(String text)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
		builder.setIcon(0);
		AlertDialog alert = null;

		// Choosing a bucket switches to it and closes the dialog.
		alert = builder.setSingleChoiceItems(bucketNames, filterPos, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				isActivityPerformed = true;
				handleListFilterActions(item);
				dialog.dismiss();
			}
		}).create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}

	/**
	 * Switches to bucket index type (0 to 2): resets paging and sorting, updates action, filterPos
	 * and the header, then reloads the list.
	 */
	@Override
	public void handleListFilterActions(int type)
	{
		posTaskSortList = 0;
		lastRequestedPage = 0;
		// resetFlag runs before action changes, so it marks the bucket being left.
		if(projID.trim().length() == 0){
			resetFlag(getRequestTypeForCurrentScreen(false), false);
			// Personal buckets map index 0, 1, 2 to action 1, 2, 3, and the choice is saved for
			// the next launch.
			action = type + 1;
			filterPos = type;

			SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
			editor.putInt("task_filter", action);
			editor.apply();

			updateHeaderBar(true);

			if(tasklistView != null)
				tasklistView.setOnRefreshListener(new TaskListRefreshListener(this));

		}else{
			resetFlag(getRequestTypeForCurrentScreen(false), false);
			filterPos = type;
			// Project buckets map index 0, 1, 2 to action 7, 8, 9; the choice is not saved.
			action = type + 7;

			updateHeaderBar(true);
			if(tasklistView != null)
				tasklistView.setOnRefreshListener(new TaskListRefreshListener(this));
		}

		// The new bucket is loaded first, then the search box is cleared without running the
		// filter over it.
		createViews();
		if(filterEditText != null){
			filterEditText.removeTextChangedListener(filterWatcher);
			filterEditText.setText("");
			filterEditText.addTextChangedListener(filterWatcher);
		}
		GreaterThanElevenHelper.invalidateOptionsMenu(activityRef.get());
	}
}
