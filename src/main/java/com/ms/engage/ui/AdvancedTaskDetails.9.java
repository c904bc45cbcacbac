package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.model.MModel;

public class AdvancedTaskDetails extends EngageBaseActivity {
	private MAToolBar toolBar;
	WeakReference<AdvancedTaskDetails> activityRef;
	private AdvancedTask task;
	private String taskId;
	private Dialog confirmDialog;
	private View responsibleLayout;
	private ViewGroup reviewerLayout,projectLayout,milestoneLayout;
	private boolean feedToTask, fromLink, fromDetails;
	private String feedTitle, feedId;
	private String headerTitle;
	private Bundle savedState;
	private NestedScrollView scrollContainer;
	private LinearLayout mllContent;
	private PopupWindow popupWindow;
	AppCompatDialog appCompatDialog;
	private boolean isEditMode = false;
	private ArrayList attachmentList = new ArrayList<>();
	private ArrayList addedAttachments = new ArrayList<>();
	boolean hasChanges = false;
	private String projectId = "";
	String notes = "";
	String extraText = "";
	private boolean isLoadingTask = false;
	private boolean isRefreshRequired = false;
	private String assigneeText = "";
	private String reviewerText = "";
	private String milestoneText = "";

	/**
	 * Ids missing from the colleague cache are skipped, so a list of only unknown ids ends with
	 * the fallback entry.
	 */
	private Vector getColleaguesOrUnassigned(ArrayList<String> colleagueIds){
		Vector<EngageUser> collabList = new Vector<>();
		if(colleagueIds.size()>0){
			for(int index=0; index<colleagueIds.size(); index++){
				MAColleaguesCache cache = MAColleaguesCache.getInstance();
				EngageUser collabObj = cache.getColleague(colleagueIds.get(index));
				if(collabObj != null){
					collabList.add(collabObj);
				}
			}
		}
		// Inside a project nobody selected means unassigned; otherwise default to the current user
		if(collabList.size() == 0){
			collabList.add((projectId != null && !projectId.isEmpty() && !projectId.equals("-1")) ? new EngageUser("-1", activityRef.get().getString(R.string.select_unassign)) : Engage.myUser);
		}
		if(Cache.selectionMap!=null)
			Cache.selectionMap.clear();
		return collabList;
	}
	
	/**
	 * Builds the assignee list for the task. A cached colleague is used as is. An uncached one is
	 * rebuilt from assigneeName and added to the master cache. If the id or the name is the
	 * literal text "null", the "-1" unassigned entry is used instead.
	 */
	private Vector getTaskAssignee(){
		Log.d("AdvancedTaskDetails", "getTaskAssigneeID() -Start");
		Vector<EngageUser> collabList = new Vector<>();
		EngageUser collabObj;
		if(task != null && task.assigneeId != null){
			MAColleaguesCache cache = MAColleaguesCache.getInstance();
		    collabObj = cache.getColleague(task.assigneeId);
			if(collabObj == null){
				if(!task.assigneeId.equalsIgnoreCase("null") && task.assigneeName != null && !task.assigneeName.equalsIgnoreCase("null")){
					collabObj = new EngageUser(task.assigneeId,task.assigneeName);
					MAColleaguesCache.addColleaguetoMaster(collabObj);
				} else {
					collabObj = new EngageUser("-1", activityRef.get().getString(R.string.select_unassign));
				}
			}
		} else {
			// With no assignee id, an existing task gets an unassigned entry at index 0. The next
			// entry is unassigned when the project is cached and not marked isMyGroup; otherwise
			// it is the current user.
			MATeamsCache teamsCache = MATeamsCache.getInstance();
			Project teamObj = teamsCache.getProject(projectId);
			if (task != null) {
				collabList.add(new EngageUser("-1", activityRef.get().getString(R.string.select_unassign)));
			}
			collabObj = teamObj != null && !teamObj.isMyGroup ? new EngageUser("-1", activityRef.get().getString(R.string.select_unassign)) : Engage.myUser;
		}
		collabList.add(collabObj);
		// Every list builder clears the shared selection map, so a picker opened later starts with
		// nothing preselected.
		if(Cache.selectionMap!=null)
			Cache.selectionMap.clear();
		Log.d("AdvancedTaskDetails", "getTaskAssigneeID() -End");
		return collabList;
	}

	/**
	 * Like getColleaguesOrUnassigned, but an empty result always falls back to the current user,
	 * whatever the project.
	 */
	private Vector getColleaguesOrMyUser(ArrayList<String> colleagueIds){
		Vector<EngageUser> collabList = new Vector<>();
		if(colleagueIds.size()>0){
			for(int index=0; index<colleagueIds.size(); index++){
				MAColleaguesCache cache = MAColleaguesCache.getInstance();
				EngageUser collabObj = cache.getColleague(colleagueIds.get(index));
				if(collabObj != null){
					collabList.add(collabObj);
				}
			}
		}
		if(collabList.size() == 0){
			collabList.add(Engage.myUser);
		}
		if(Cache.selectionMap!=null)
			Cache.selectionMap.clear();
		return collabList;
	}
	
	/**
	 * Applies only when launched from the menu drawer. It restores the drawer selection to the
	 * saved landing page index, or Constants.DEFAULT_MODEL_POSITION when none is stored.
	 */
	private void setLandingPageIndexIfRequired(){
		if(getIntent() != null && getIntent().hasExtra("from_menu_drawer")){
			MenuDrawer.setSelectedIndex(PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION));
		}
	}

	private class MoreOptionListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(parent.getId() == R.id.more_option_list){
				// Each row's tag holds the string resource id of its action, so the tag must be an
				// Integer.
				int type = ((Integer)view.getTag()).intValue();
				if(type == R.string.str_get_link){
					popupWindow.dismiss();
					copyTaskLink(AdvancedTaskDetails.this);
				} else if(type == R.string.str_edit){
					popupWindow.dismiss();
					startEditing(AdvancedTaskDetails.this);
				} else if(type == R.string.str_view_comments){
					popupWindow.dismiss();
					// When fromDetails is set, the screen finishes back to the previous one
					// instead of opening another feed details screen.
					if(fromDetails){
						isActivityPerformed = true;
						finish();
					} else {
						openFeedDetails();
					}
				}
				else if(type == R.string.str_delete)
				{
					popupWindow.dismiss();
					// The activity itself is the click listener, so its onClick handles the dialog
					// buttons.
					confirmDialog = UiUtility.getDialogBox(activityRef.get(), (View.OnClickListener) activityRef.get(), getString(R.string.str_delete), getString(R.string.str_delete)+" "+com.ms.engage.Cache.TaskCache.taskNameSingular +"?");
					confirmDialog.show();
				} else if(type == R.string.str_start){
					showActionDialog(AdvancedTaskDetails.this, "Start", ((MModel)task).id, task.bucket);
					popupWindow.dismiss();
				} else if(type == R.string.str_accept){
					showActionDialog(AdvancedTaskDetails.this, "Accept", ((MModel)task).id, task.bucket);
					popupWindow.dismiss();
				} else if(type == R.string.reject_task_action_txt){
					showActionDialog(AdvancedTaskDetails.this, "Reject", ((MModel)task).id, task.bucket);
					popupWindow.dismiss();
				} else if(type == R.string.finish_task_action_txt){
					showActionDialog(AdvancedTaskDetails.this, "Finish", ((MModel)task).id, task.bucket);
					popupWindow.dismiss();
				} else if(type == R.string.revert_task_action_txt){
					showActionDialog(AdvancedTaskDetails.this, "Revert", ((MModel)task).id, task.bucket);
					popupWindow.dismiss();
				} else if(type == R.string.assign_task_action_txt){
					showActionDialog(AdvancedTaskDetails.this, "Assign", ((MModel)task).id, task.bucket);
					popupWindow.dismiss();
				} else if(type == R.string.deliver_task_action_txt){
					showActionDialog(AdvancedTaskDetails.this, "Deliver", ((MModel)task).id, task.bucket);
					popupWindow.dismiss();
				} else if(type == R.string.restart_task_action_txt){
					showActionDialog(AdvancedTaskDetails.this, "Restart", ((MModel)task).id, task.bucket);
					popupWindow.dismiss();
				} else if(type == R.string.complete_task_action_txt){
					showActionDialog(AdvancedTaskDetails.this, "Complete", ((MModel)task).id, task.bucket);
					popupWindow.dismiss();
				} else if(type == R.string.reopen_task_action_txt){
					showActionDialog(AdvancedTaskDetails.this, "Reopen", ((MModel)task).id, task.bucket);
					popupWindow.dismiss();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d("AdvancedTaskDetails", "onDestroy() :: START ::");
		super.onDestroy();
		// The attachment count is a shared static, reset so the next screen that attaches files
		// starts from zero.
		Cache.SELECTED_ATTACHMENT_COUNT = 0;
		Log.d("AdvancedTaskDetails", "onDestroy() :: END ::");
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back works in three stages. Unsaved changes raise the discard dialog and consume the
		// key. Edit mode falls back to the read-only view. Otherwise the screen finishes with a
		// result.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(hasChanges){
				// Hashtags picked for compose are cleared before the dialog, whatever the user
				// then chooses.
				Cache.selectedHashTagsForCompose.clear();
				showDiscardDialog();
				return true;
			} else if(isEditMode){
				isEditMode = false;
				updateHeaderBar((TaskCache.taskNameSingular +" "+getString(R.string.feed_details_title)));
				if(task != null && !isEditMode && task.isProject)
					bindMilestone();
				setReadonlyView();
				return false;
			} else {
				setLandingPageIndexIfRequired();
				Intent intent = new Intent();
				intent.putExtra("refreshRequired", isRefreshRequired);
				// Callers opened from a custom landing page get RESULT_CANCELED. refreshRequired
				// tells the caller whether to reload.
				this.setResult(fromCustomLanding ? RESULT_CANCELED : RESULT_OK, intent);
				isActivityPerformed = true;
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		// Mirrors the back-key handling, with the keyboard hidden first.
		case android.R.id.home:
			Utility.hideKeyboard(activityRef.get());
			if(hasChanges){
				Cache.selectedHashTagsForCompose.clear();
				showDiscardDialog();
				return true;
			} else if(isEditMode){
				isEditMode = false;
				updateHeaderBar((TaskCache.taskNameSingular +" "+getString(R.string.feed_details_title)));
				if(task != null && !isEditMode && task.isProject)
					bindMilestone();
				setReadonlyView();
				return false;
			} else {
				Intent intent = new Intent();
				intent.putExtra("refreshRequired", isRefreshRequired);
				this.setResult(fromCustomLanding ? RESULT_CANCELED : RESULT_OK, intent);
				isActivityPerformed = true;
				finish();
				setLandingPageIndexIfRequired();
				return true;
			}
			
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tab 0 maps to newly added attachments and any other tab to the existing ones. When the task
	 * is null or colleagues are not cached yet, only tabs 0 and 1 map, and any other tab gets a
	 * fresh empty list. The field lists themselves are returned, so callers that change them
	 * change this screen's state.
	 */
	private ArrayList<String> getListForTab(int tab) {
		ArrayList<String> imageList = new ArrayList<String>();
		if ((task != null) && (Cache.colleaguesCached)) {
			switch (tab) {
				case 0: {
					imageList = this.addedAttachments;
				}
				break;
				default: {
					imageList = this.attachmentList;
				}
				break;
			}
		} else {
			switch (tab) {
				case 0: {
					imageList = this.addedAttachments;
				}
				break;
				case 1: {
					imageList = this.attachmentList;
				}
				break;
				default:
					break;
			}
		}
		return imageList;
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Screen setup runs here rather than in onCreate. The weak self-reference is created once and
	 * reused.
	 */
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();

		if (activityRef == null || activityRef.get() == null) {
		    activityRef = new WeakReference<>(this);
        }

		isLoadingTask = false;
		
		savedState = getIntent().getExtras();
		
		Toolbar toolBarView = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(activityRef.get(), toolBarView);
		mllContent = findViewById(R.id.advance_task_progressbar);
		scrollContainer = findViewById(R.id.add_edit_task_scrollview);
		if (savedState != null) {
			feedToTask = savedState.getBoolean("feed_to_task");
			taskId = savedState.getString("task_id");
			feedTitle = savedState.getString("feed_title");
			fromLink = savedState.getBoolean("FROM_LINK");
			feedId = savedState.getString("feed_id");
			// projectId keeps its default empty string unless this extra is present.
			if (savedState.getString("createTaskForProjectID") != null) {
				projectId = savedState.getString("createTaskForProjectID");
			}
		}
		final boolean isTaskInCache = (taskId != null && (com.ms.engage.Cache.TaskCache.master.get(taskId) != null));
		// A task opened from a link that is not cached yet is fetched first
		if(fromLink && taskId != null && !isTaskInCache){
			// isLoadingTask keeps the Save button off the header until the fetched task arrives.
			// Meanwhile the progress view replaces the form.
			isLoadingTask = true;
			headerTitle = com.ms.engage.Cache.TaskCache.taskNameSingular + " " + getString(R.string.feed_details_title);
			updateHeaderBar(headerTitle);
			mllContent.setVisibility(View.VISIBLE);
			scrollContainer.setVisibility(View.GONE);
			RequestUtility.getAdvancedTaskRequest(taskId,activityRef.get());
		} else {
			callOnCreate(savedState);
			scrollContainer.setVisibility(View.VISIBLE);
			mllContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Action views are removed first so repeated calls do not stack buttons. An existing task in
	 * read mode gets the overflow button. A new task or edit mode gets Save, except while a linked
	 * task is still loading.
	 */
	private void updateHeaderBar(String title) {

		toolBar.removeAllActionViews();
		toolBar.setActivityName(title,activityRef.get(),true);
		if(task != null &&  !isEditMode)
			toolBar.setTextAwesomeButtonAction(R.drawable.more_action,R.string.far_fa_ellipsis_v,activityRef.get());
		else if (!(isLoadingTask) && (task==null || isEditMode)) {
				toolBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), activityRef.get());
		}
	}
	
	@Override
	protected void onStart() {
		Log.d("AdvancedTaskDetails", "onStart() - start");
		super.onStart();
		Log.d("AdvancedTaskDetails", "onStart() - end");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Posts the resolved text as the message obj, with what set to -1, to mHandler.
	 */
	private void showMessage(int messageResourceId) {
		Message message = mHandler.obtainMessage(-1,
				0, 0,
				getString(messageResourceId));
		mHandler.sendMessage(message);
	}
	

	/**
	 * Hides the default button in each of the four picker layouts.
	 */
	private void initializeLayoutInflaters() {
		Log.d("AdvancedTaskDetails", "initializeLayoutInflaters() - Responsible user - Start");
		responsibleLayout = findViewById(R.id.task_responsible_layout);
		View defaultBtn = responsibleLayout.findViewById(R.id.mt_task_responsible_btn);
		defaultBtn.setVisibility(View.GONE);

		reviewerLayout = findViewById(R.id.task_reviewer_layout);
		defaultBtn = reviewerLayout.findViewById(R.id.mt_task_reviewer_btn);
		defaultBtn.setVisibility(View.GONE);

		projectLayout = findViewById(R.id.task_project_layout);
		defaultBtn = projectLayout.findViewById(R.id.mt_task_project_btn);
		defaultBtn.setVisibility(View.GONE);

		milestoneLayout = findViewById(R.id.task_milestone_layout);
		defaultBtn = milestoneLayout.findViewById(R.id.mt_task_milestone_btn);
		defaultBtn.setVisibility(View.GONE);
		Log.d("AdvancedTaskDetails", "initializeLayoutInflaters() - End");
	}
	
	
    /**
     * Returns false after showing an alert when images cannot be shown. It also does so when the
     * project has uploadAccess 1 and the user is not its creator, a domain admin or a team admin.
     * A null or "-1" project id skips the project check.
     */
    private boolean checkProjectUploadAccess(){
    	if(Utility.canShowImage(activityRef.get())){
    		if(projectId != null && !projectId.equals("-1")){
				MATeamsCache.getInstance();
				Project proj = MATeamsCache.getProject(projectId);
				if(proj != null && proj.uploadAccess == 1 && !Engage.felixId.equals(proj.creatorID) && !Utility.isDomainAdmin(activityRef.get()) && !proj.isTeamAdmin)
				{
					UiUtility.showAlertDialog(activityRef.get(),getString(R.string.str_project_upload_disabled),"");
					return false;
				}
				else
					return true;
    		} else
    			return true;
    	} else {
     		UiUtility.showAlertDialog(activityRef.get(),getString(R.string.str_not_logged_into_box),getString(R.string.str_not_configured));
     		return false;
    	}
	}
    
    /**
     * With a known feed id, the feed opens directly after its updating flag is cleared. Otherwise
     * the feed is requested for the task behind a progress dialog. Nothing happens when there is
     * no task either.
     */
    private void openFeedDetails(){
    	if(feedId != null){
    		Intent feedDetails = new Intent(activityRef.get(), FeedDetailsView.class);
			feedDetails.putExtra("feedId", feedId);
			feedDetails.putExtra("from_task", true);
	   		FeedsCache feedsDataSourceObj = FeedsCache.getInstance();
	   		feedsDataSourceObj.updateIsUpdatingFlag(feedId, false);
	   		isActivityPerformed = true;
	   		startActivity(feedDetails);
    	} else {
    		if(task != null){
    			ProgressDialogHandler.show(activityRef.get(),getString(R.string.processing_str),true,false,"1");
    			RequestUtility.getFeedAdvanceTaskRequest(((MModel)task).id,activityRef.get(),task);
    		}
    	}
    }

	/**
	 * Upload progress for existing files goes to the gallery without a repository. Progress for a
	 * new attachment goes to container_layout.
	 */
	public void updateProgressUI(String fileFromUrl, int uploadingStatus){
		LinearLayout container = findViewById(R.id.attachment_gallery_with_no_repository);
		Utility.handleAttachmentUploadProgressUI(fileFromUrl,uploadingStatus,container,activityRef.get());
	}
	public void setProgressUI(final Attachment attachment){
		LinearLayout container = findViewById(R.id.container_layout);
		Utility.setAttachmentUploadProgressUI(attachment,container,activityRef.get());
	}
	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4, so a 1000 x 1000 image takes about 2 MB rather
	 * than 4 MB, with no alpha channel. The weak memory cache lets the garbage collector reclaim
	 * bitmaps, and EXIF data is read for orientation.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();		
		SmartUriDecoder customDecoder = new SmartUriDecoder(activityRef.get(), this.getContentResolver(), new BaseImageDecoder(false));
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).imageDecoder(customDecoder).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * VIEW intents whose browser application id is this package come from links in this app's own
	 * text. LinkifyWithMangoApps gets the first chance, and the intent starts normally only when
	 * it does not match.
	 */
	@Override
	public void startActivity(Intent intent) {

		boolean matched = false;
		// links opened from this app's own text are handled in-app when possible
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
			String applicationPackage = intent.getStringExtra("com.android.browser.application_id");
			if (TextUtils.equals(getApplicationContext().getPackageName(), applicationPackage)) {
				final LinkifyWithMangoApps obj = new LinkifyWithMangoApps(activityRef.get(), intent);
				matched = obj.handleLinkifyText();

			}
		}
		if (!matched) {
			super.startActivity(intent);
		}
	}

}
