package com.ms.engage.ui;

import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Reviewer;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.TaskMileStone;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

/**
 * Activity that shows one advanced task and its type, priority, visibility, due date, estimates,
 * milestone, assignees and reviewers. It also builds the add and edit forms for a task.
 */
public class AdvancedTaskDetails extends EngageBaseActivity {

	private ViewGroup milestoneContainer;

	AppCompatDialog appDialog;
	private MAUploadModel uploadModel;
	private HashTagChooserFragment hashTagFragment;
	private AdvancedTask task;
	private String selectedType = "Not Specified";
	private ArrayList attachmentList = new ArrayList();
	private ArrayList addedAttachments = new ArrayList();
	private String projectId = "";
	String notes = "";
	private boolean fromLink;
	String pageSubtitle="";
	private String originalName = "";
	private String currentName = "";
	Vector assigneeUsers;
	private Vector reviewerUsers;
	private boolean fromDetails;
	private String assigneeText = "";
	private String currentAssigneeIds = "";
	private boolean hasFullAccess = false;
	private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();

	private boolean isOverdue;
	private String selectedName;
	private LinearLayout sectionLayout;
	WeakReference<AdvancedTaskDetails> activityRef;

	private String pendingAction = "";

	/**
	 * Fills every detail view from the task field. The task must be non-null here, because its
	 * title and notes are read before any null check. This also sets pageSubtitle, selectedType,
	 * notes, assigneeText, originalName, currentName and hasFullAccess as side effects.
	 */
	private void bindTaskData() {

		Log.d("AdvancedTaskDetails", "setData() - start");

		setTitleText(task.title);
		setNotesText(task.notes);

		Log.d("AdvancedTaskDetails", "setData()-setTaskType() - start");
		String typeName = null;
		String tempName = null;
		String taskType = "";
		taskType = task.type;
		// A missing type, or the text "unspecified" or "null" in any case, shows as "Not
		// Specified". Any other type is recased before lookup, so "bUG" becomes "Bug". A type not
		// found in taskTypeList also falls back to "Not Specified".
		if (taskType == null || taskType.isEmpty() || taskType.equalsIgnoreCase("unspecified") || taskType.equalsIgnoreCase("null")) {
			typeName = "Not Specified";
		} else {
			tempName = taskType.substring(0, 1);
			taskType = tempName.toUpperCase() + taskType.substring(1).toLowerCase();
			String[] typeInfo = TaskCache.taskTypeList.get(taskType);

			if(typeInfo !=null && typeInfo.length != 0)
				typeName = typeInfo[0];
			else{
				typeName = null;
			}

			if (typeName == null) {
				typeName = "Not Specified";
			}
		}
		((TextView) findViewById(R.id.mt_task_type_name)).setText(typeName);
		selectedType = task.type;
		// taskType and selectedType both come from task.type, so the null test on taskType keeps
		// the equalsIgnoreCase call on selectedType from running on null.
		if(taskType!=null && !selectedType.equalsIgnoreCase("null")) {
			notes = selectedType;
		}
		TextAwesome taskTypeAVTAR = (TextAwesome) findViewById(R.id.mt_task_type_icon);
		if (taskType==null || taskType.isEmpty() || taskType.equalsIgnoreCase("unspecified") ||taskType.equalsIgnoreCase("null"))
			taskTypeAVTAR.setText(R.string.far_fa_times_circle);
		else
			Utility.getStringResourceByName(activityRef.get(), TaskCache.taskTypeList.get(selectedType)[1], taskTypeAVTAR);

		Log.d("AdvancedTaskDetails", "setData()-setTaskType() - end");
		Log.d("AdvancedTaskDetails", "setData()-setTaskPriority() - start");
		String priName = null;
		String priColor = null;

		String priKey = task.priorityID;
		String[] priority;
		// Priority uses the same recasing as type, so "HIGH" is looked up as "High". An empty,
		// unknown or "unspecified" key shows the "none" name and its color.
		if (priKey == null || priKey.length() == 0 || priKey.equalsIgnoreCase("unspecified")||priKey.equalsIgnoreCase("null")) {
			priName = getString(R.string.str_none);
			priColor = TaskCache.getTaskPriorityColor(getString(R.string.str_none));
		} else {
			tempName = priKey.substring(0, 1);
			String priLookupKey = tempName.toUpperCase() + priKey.substring(1).toLowerCase();
			priority = TaskCache.taskPriorityList.get(priLookupKey);
			if(priority != null && priority.length != 0) {
				priName = priority[0];
				priColor = priority[1];
			}
			if (priName == null) {
				priName = getString(R.string.str_none);
				priColor = TaskCache.getTaskPriorityColor(getString(R.string.str_none));
			}
		}

		((TextView) findViewById(R.id.mt_task_priority_name)).setText(priName);

		ImageView priorityColorIndicator = findViewById(R.id.mt_task_priority_icon);
		if (priColor != null) {
			// Color.parseColor throws IllegalArgumentException on text it cannot read, so the
			// stored priority color must be a valid color string.
			priorityColorIndicator.setBackgroundColor(Color.parseColor(priColor));
		} else {
			// No priority color known, fall back to grey
			priorityColorIndicator.setBackgroundResource(R.color.grey_about);
		}
		// With no priority set, the subtitle takes the first key of taskPriorityList in the map's
		// iteration order. If that map is empty, pageSubtitle keeps its previous value. A set
		// priority is used as stored, without recasing.
		if (priKey == null || priKey.length() == 0 || priKey.equalsIgnoreCase("unspecified")||priKey.equalsIgnoreCase("null")) {
			if(TaskCache.taskPriorityList != null && TaskCache.taskPriorityList.keySet().toArray().length > 0 && TaskCache.taskPriorityList.keySet().toArray()[0] !=null){
				priKey = ""+TaskCache.taskPriorityList.keySet().toArray()[0];
				pageSubtitle = priKey;
			}
		} else {
			pageSubtitle = priKey;
		}
		Log.d("AdvancedTaskDetails", "setData()-setTaskPriority() - end");

		Log.d("AdvancedTaskDetails", "setData()-setTaskVisibility() - start");
		typeName = "";
		TextView labelview = (TextView) findViewById(R.id.mt_task_visibilty);

		// A private task shows as "Private" even if it is also a project task.
		if (task == null || task.isPrivate) {
			typeName = "Private";
		} else if( task.isProject) {
			typeName = getString(R.string.str_project_task_visibility);
		}
		else {
			typeName = "EveryOne in Network";
		}

		labelview.setText(typeName);

		Log.d("AdvancedTaskDetails", "setData()-setTaskType() - end");
		Log.d("AdvancedTaskDetails", "setData()-setTaskDueData() - start");
		TextView dueData;
		dueData = (TextView) findViewById(R.id.mt_task_due_name);
		// The due date is shown only when priority is 5 and a date is present. Otherwise task.date
		// is cleared to "" on the task object itself, not just in the view.
		if(task.priority==5 && (task.date != null && !task.date.isEmpty())){
			String date = TimeUtility.convertEpochTimeToDate(task.date);
			dueData.setText(date);
		} else {
			task.date = "";
			dueData.setText(R.string.not_specified);
		}
		Log.d("AdvancedTaskDetails", "setData()-setTaskDueData() - end");
		Log.d("AdvancedTaskDetails", "setData()-setTaskBestCase() - start");
		int bestCase = task.bestCase;
		TextView bestCaseValueTxt = (TextView) findViewById(R.id.task_bestcase_value);
		TextView bestCaseUnitTxt = (TextView) findViewById(R.id.task_bestcase_unit_txt);
		bestCaseValueTxt.setText("");
		bestCaseUnitTxt.setText("");
		// An estimate of zero or less leaves both value and unit blank. A missing unit shows as
		// minutes. Any unit that matches neither the minutes nor the hours string shows as days.
		if (bestCase > 0) {
			bestCaseValueTxt.setText(String.valueOf(bestCase));
			String unitTxt;
			if (task.bestCaseUnit == null || task.bestCaseUnit.trim().length() <= 0) {
				unitTxt = getString(R.string.task_minutes_txt);
			} else if (task.bestCaseUnit.equals(getString(R.string.task_minutes_txt))) {
				unitTxt = getString(R.string.task_minutes_txt);
			} else if (task.bestCaseUnit.equals(getString(R.string.task_hours_txt))) {
				unitTxt = getString(R.string.task_hours_txt);
			} else {
				unitTxt = getString(R.string.task_days_txt);
			}
			bestCaseUnitTxt.setText(unitTxt);
		}
		Log.d("AdvancedTaskDetails", "setData()-setTaskBestCase() - end");
		Log.d("AdvancedTaskDetails", "setData()-setTaskWorstCase() - start");
		int worstCase = task.worstCase;
		TextView worstCaseValueTxt = (TextView) findViewById(R.id.task_worstcase_value);
		TextView worstCaseUnitTxt = (TextView) findViewById(R.id.task_worstcase_unit_txt);
		worstCaseValueTxt.setText("");
		worstCaseUnitTxt.setText("");
		if (worstCase > 0) {
			worstCaseValueTxt.setText(String.valueOf(worstCase));
			String unitTxt;
			if (task.worstCaseUnit == null || task.worstCaseUnit.trim().length() <= 0) {
				unitTxt = getString(R.string.task_minutes_txt);
			} else if (task.worstCaseUnit.equals(getString(R.string.task_minutes_txt))) {
				unitTxt = getString(R.string.task_minutes_txt);
			} else if (task.worstCaseUnit.equals(getString(R.string.task_hours_txt))) {
				unitTxt = getString(R.string.task_hours_txt);
			} else {
				unitTxt = getString(R.string.task_days_txt);
			}
			worstCaseUnitTxt.setText(unitTxt);
		}
		Log.d("AdvancedTaskDetails", "setData()-setTaskWorstCase() - end");
        bindMilestone();
		// Both branches set the assignee text. Only project tasks also record projectId and
		// refresh the project view.
		if(task.isProject) {
			assigneeText = setResponsibleUsers(getTaskAssignee());
			currentAssigneeIds = assigneeText;
			projectId = task.projectId;
			updateProject(projectId);
		}else{
			assigneeText = setResponsibleUsers(getTaskAssignee());
			currentAssigneeIds = assigneeText;
		}

		String assignRevText;
		int size = 0;

		if (task.reviewerList == null) {
			Vector<EngageUser> tempResponsible = new Vector<>();
			assignRevText = setReviewerUsers(tempResponsible);
		} else {
			size = task.reviewerList.size();
			Log.d("AdvancedTaskDetails", "reviewerList size - " + size);
			String id;
			String name;
			EngageUser userDetails;
			Vector<EngageUser> tempReviewer = new Vector<>();
			// If any reviewer id equals Engage.felixId, this grants full access. The check runs
			// before blank ids are skipped. An unknown id is added to the master colleague cache,
			// unless it is the text "null", which is dropped.
			for (int i = 0; i < size; i++) {
				id = ((Reviewer) task.reviewerList.get(i)).userId;
				if(id.equals(Engage.felixId)){
					hasFullAccess = true;
				}

				name = ((Reviewer) task.reviewerList.get(i)).userName;
				if(id.trim().length() > 0) {
					userDetails = MAColleaguesCache.getInstance().getColleague(id);
					if(userDetails == null) {
						if(id.equalsIgnoreCase("null")) continue;
						userDetails = new EngageUser(id, name);
						MAColleaguesCache.addColleaguetoMaster(userDetails);
					}
					tempReviewer.add(userDetails);
				}
			}

			assignRevText = setReviewerUsers(tempReviewer);
		}
		// Both names start from the same reviewer text.
		originalName = assignRevText;
		currentName = assignRevText;
		Log.d("AdvancedTaskDetails", "setData() - end");
	}

	// Finish, Accept, Reject and Reopen ask for a comment first; other actions are sent right away
	static void handleTaskAction(AdvancedTaskDetails details, String action, String firstValue, String lastValue) {
		if (!action.equalsIgnoreCase("Finish") && !action.equalsIgnoreCase("Accept") && !action.equalsIgnoreCase("Reject")
				&& !action.equalsIgnoreCase("Reopen")) {
			// Actions that need no comment pass an empty comment as the third argument.
			details.sendTaskAction(action, firstValue, "", lastValue);
		} else {
			// Each call replaces appDialog, so only the newest dialog is still referenced.
			details.appDialog = new AppCompatDialog(details.activityRef.get(), R.style.AppCompatAlertDialogStyle);
			String dialogTitle = action + " " + TaskCache.taskNameSingular;
			details.appDialog.setContentView(R.layout.edit_task_title_dialog);
			details.appDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
			details.appDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
			details.appDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
			details.appDialog.setTitle(dialogTitle);
			EditText commentText = (EditText) details.appDialog.findViewById(R.id.edit_task_title);
			Utility.setEmojiFilter(commentText);
			commentText.setHint(details.getString(R.string.str_submit_vote_hint));
			details.appDialog.findViewById(R.id.description).setVisibility(View.GONE);
			commentText.setFocusable(true);
			// Opens the keyboard together with the dialog so the comment can be typed at once.
			details.appDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			Button okButton = (Button) details.appDialog.findViewById(R.id.edit_title_btn_ok);
			okButton.setText(action + " " + TaskCache.taskNameSingular);
			Button cancelButton = (Button) details.appDialog.findViewById(R.id.edit_title_btn_cancel);
			okButton.setOnClickListener(new TaskActionConfirmListener(details, commentText, action, firstValue, lastValue));
			cancelButton.setOnClickListener(new TaskActionCancelListener(details, commentText));
			MAThemeUtil themeUtil = MAThemeUtil.INSTANCE;
			themeUtil.setDialogTitleColor(details.appDialog, dialogTitle);
			okButton.setTextColor(themeUtil.getThemeColor(details.activityRef.get()));
			cancelButton.setTextColor(themeUtil.getThemeColor(details.activityRef.get()));
			details.appDialog.show();
		}
	}

	/**
	 * Sizes the image from its real proportions. For example, 800x600 gives a ratio of 1.333. With
	 * wrap-content height, the view's height follows its width and this ratio. A null imageInfo
	 * leaves the view as it is.
	 */
	static void updateImageAspectRatio(AdvancedTaskDetails details, SimpleDraweeView imageView, ImageInfo imageInfo) {
		if (imageInfo != null) {
			imageView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
			imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	static void openProjectMilestoneList(AdvancedTaskDetails details) {
		Log.d("AdvancedTaskDetails", "openProjectMilestoneList - start");
		ArrayList<TaskMileStone> tempTaskMileStoneList = Cache.tempTaskMileStoneList;
		// A request is sent only when no milestones are cached. Otherwise this method does nothing
		// else. The progress dialog is shown before the request starts.
		if (tempTaskMileStoneList == null || tempTaskMileStoneList.size() == 0) {
			ProgressDialogHandler.show(details.activityRef.get(), details.getString(R.string.processing_str), true, false, "1");
			RequestUtility.sendProjectTaskMileStoneRequest(details.activityRef.get(), details.activityRef.get(), details.projectId);
		}
		Log.d("AdvancedTaskDetails", "openProjectMilestoneList- end");
	}

	static void openPersonalMilestoneList(AdvancedTaskDetails details) {
		Log.d("AdvancedTaskDetails", "openProjectMilestoneList - start");
		ArrayList<TaskMileStone> tempTaskMileStoneList = Cache.tempTaskMileStoneList;
		if (tempTaskMileStoneList == null || tempTaskMileStoneList.size() == 0) {
			ProgressDialogHandler.show(details.activityRef.get(), details.getString(R.string.processing_str), true, false, "1");
			RequestUtility.sendPersonalTaskMileStoneRequest(details.activityRef.get(), details.activityRef.get());
		}
		Log.d("AdvancedTaskDetails", "openProjectMilestoneList- end");
	}

	static void copyTaskLink(AdvancedTaskDetails details) {
		if (Utility.copytext(details.task.mLink, details.activityRef.get())) {
			// The "copied" message is posted only when copying succeeds.
			Message message = details.mHandler.obtainMessage(-1, 0, 0, details.getString(R.string.copy_to_clipboard));
			details.mHandler.sendMessage(message);
		}
	}

	/**
	 * A null task means add mode. This parameter shadows the field, and the field is assigned only
	 * in edit mode.
	 */
	private void createAddEditTaskView2(AdvancedTask task) {
		Log.d("AdvancedTaskDetails", "createAddEditTaskView() - begin");

		initSectionLayouts();

		if (task == null) {
			// Add mode → Create new task
			enableFields2();
			assigneeText = setResponsibleUsers(getTaskAssignee());
			originalName = setReviewerUsers(getColleaguesOrMyUser(attachmentList));
			enableEditing();

			TextView priorityText = (TextView) findViewById(R.id.mt_task_priority_name);
			ImageView priorityColor = (ImageView) findViewById(R.id.mt_task_priority_icon);
			// A new task starts with the first priority whose value is non-null, in the map's
			// iteration order.
			for (Map.Entry<String, String[]> entry : TaskCache.taskPriorityList.entrySet()) {
				if(entry.getValue()!=null){
					priorityText.setText(entry.getValue()[0]);
					priorityColor.setBackgroundColor(Color.parseColor(entry.getValue()[1]));
					break;
				}
			}

			setupAttachmentViews();
		} else {
			// Edit mode → Only allow notes if task is in completed bucket
			this.task = task;

			// A task in the "Completed_Tasks" bucket keeps all fields locked except notes.
			if (this.task.bucket.equalsIgnoreCase("Completed_Tasks")) {
				// Completed tasks → only the notes become editable
				Log.d("AdvancedTaskDetails", "enableEditTaskNotes() - begin");
				findViewById(R.id.mt_task_notes).setEnabled(true);
				findViewById(R.id.mt_task_notes).setFocusable(true);
				findViewById(R.id.mt_task_notes).setFocusableInTouchMode(true);
				// The watcher is attached only if it already exists.
				if (titleTextWatcher != null) {
					((EditText) findViewById(R.id.mt_task_notes)).addTextChangedListener(titleTextWatcher);
				}

				Log.d("AdvancedTaskDetails", "enableEditTaskNotes() - end");
			} else {
				enableFields2();
				assigneeText = setResponsibleUsers(getTaskAssignee());
				originalName = setReviewerUsers(getColleaguesOrMyUser(attachmentList));
				enableEditing();
				if (task.isProject) {
					// Project tasks get their visibility from the project, so the visibility
					// control is locked.
					setVisibilityEnabled(false);
				} else {
					setVisibilityEnabled(true);
				}

			}
		}

		Log.d("AdvancedTaskDetails", "createAddEditTaskView() - end");
	}
}
