package com.ms.engage.ui;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Task;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import ms.imfusion.model.MModel;

/**
 * Screen for viewing, creating and editing an advanced task. saveTask creates a new task when task
 * is null and sends a PUT edit for an existing one.
 */
public class AdvancedTaskDetails extends EngageBaseActivity {
    public static final int PROJECTS = 2;

    public static final int PROJECT_TASK_MILESTONE = 3;
    public static boolean isChanged;
    WeakReference<AdvancedTaskDetails> activityRef;
    Dialog bestCaseDialog, visibilityDialog;
    private boolean isEditMode = false;
    private MAToolBar toolBar;
    private AdvancedTask task;
    private String selectedType = "Not Specified";
    private ArrayList attachmentList = new ArrayList<>();
    private ArrayList addedAttachments = new ArrayList<>();
    boolean hasChanges = false;
    private AdvancedTask advancedTask;
    private String projectIdValue = "";
    String taskType = "";
    String priorityId = "";
    private boolean isLoadingTask = false;
    private boolean refreshRequired = false;
    private String originalName = "", currentName = "", assigneeText = "", currentAssigneeIds = "";
    private boolean hasFullAccess = false, hasManyMembers = false;
    private Dialog confirmDialog, appListDialog;
    private Dialog attachmentDialog;

    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();

    private MAUploadModel uploadModel;
    private String pendingAction = "";

    private String taskId;
    private String feedId;
    private String feedTitle;
    private boolean fromDetails;
    private String headerTitle;
    private boolean isOverdue;
    private boolean feedToTask;
    private boolean fromLink;
    private Bundle savedState;
    private boolean isLatestServer;
    private int day, month, dayOfMonth;
    private View responsibleLayout;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private PopupWindow popupWindow;
    private ViewGroup projectLayout, reviewerLayout, milestoneContainer;
    /**
     * Writes the picked due date into mt_task_due_name as text. saveTask later reads that text
     * back, so the label is the only record of the choice. Clearing sets the not_specified text,
     * which saveTask sends as "unspecified".
     */
    private final SlideDateTimeListener dateTimeListener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            String dueText = TimeUtility.formatTimeForTaskDue(date.getTime());
            ((TextView) findViewById(R.id.mt_task_due_name)).setText(dueText);
            hasChanges = true;
        }

        @Override
        public void onDateTimeCancel() {
        }

        @Override
        public void onDateTimeClear() {
            ((TextView) findViewById(R.id.mt_task_due_name)).setText(R.string.not_specified);
            hasChanges = true;
        }
    };
    /**
     * Any edit to the title or notes marks the form changed. startEditing attaches it to both
     * fields.
     */
    private final TextWatcher titleTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hasChanges = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    Vector assigneeList, assigneeVector;
    private Vector reviewerUsers, assigneeUsers;
    private HashTagChooserFragment hashTagFragment;
    AppCompatDialog appDialog;

    /**
     * Does nothing until the chooser fragment and its dialog both exist, because the listener is
     * set on that dialog.
     */
    public static void attachDismissListener(AdvancedTaskDetails activity) {
        DialogFragment fragment = activity.hashTagFragment;
        if (fragment != null && fragment.getDialog() != null) {
            activity.hashTagFragment.getDialog()
                    .setOnDismissListener(dialogInterface ->
                            onHashTagDialogDismiss(activity, dialogInterface)
                    );
        }
    }

    /**
     * Refreshes the hashtag badge from the shared selection. It is hidden when nothing is
     * selected; otherwise it shows the count, so three selected tags show "3".
     */
    public static void onHashTagDialogDismiss(AdvancedTaskDetails activity, DialogInterface dialog) {
        if (activity.hashTagFragment != null) {
            TextView hashTagCount = (TextView) activity.findViewById(R.id.hashTagCount);
            if (Cache.selectedHashTagsForCompose.isEmpty()) {
                hashTagCount.setVisibility(View.GONE);
            } else {
                hashTagCount.setVisibility(View.VISIBLE);
                hashTagCount.setText("" + Cache.selectedHashTagsForCompose.size());
            }
            activity.hashTagFragment.dismiss();
        }
    }

    /**
     * Opens the colleague picker only when the colleague cache is loaded; otherwise nothing
     * happens. tabPosition is the request code: 0 picks responsible users and any other value
     * picks reviewers.
     */
    static void openColleagueChooser(AdvancedTaskDetails activity, int tabPosition) {
        Objects.requireNonNull(activity);
        MAColleaguesCache.getInstance();
        if (MAColleaguesCache.allColleagues != null) {
            Intent addCoworker_intent = new Intent(activity.getApplicationContext(), AddCoworkerScreen.class);
            ArrayList<String> tempList = activity.getListForTab(tabPosition);
            int locTxt;
            // On the latest server the action is always 1 and the list type is always 0. Older
            // servers get tabPosition as the action, with list type 3 for responsible users.
            if (activity.isLatestServer) {
                addCoworker_intent.putExtra("action", 1);
                addCoworker_intent.putExtra("list_title", activity.getString(tabPosition == 0 ? R.string.select_responsible_header : R.string.select_reviewers_header));
                addCoworker_intent.putExtra("list_type", 0);
            } else {
                addCoworker_intent.putExtra("action", tabPosition);
                if (tabPosition == 0) {
                    addCoworker_intent.putExtra("list_type", 3);
                    locTxt = R.string.select_responsible_header;
                } else {
                    addCoworker_intent.putExtra("list_type", 0);
                    locTxt = R.string.select_reviewers_header;
                }
                addCoworker_intent.putExtra("list_title", activity.getString(locTxt));
            }
            addCoworker_intent.putExtra("canServerSearch", true);
            addCoworker_intent.putExtra("fromTask", true);
            addCoworker_intent.putStringArrayListExtra("colleague_id_list", tempList);
            // Set before starting the picker.
            activity.isActivityPerformed = true;
            activity.startActivityForResult(addCoworker_intent, tabPosition);
        }
    }

    /**
     * For app type 1 on a project, shows the app list note instead of entering edit mode. Its two
     * buttons are handled by this activity's click listener.
     */
    static void startEditing(AdvancedTaskDetails activity) {
        Objects.requireNonNull(activity);
        if (EngageApp.getAppType() == 1 && activity.task.isProject) {
            AppCompatDialog dialog = new AppCompatDialog(activity.activityRef.get(), R.style.AppCompatAlertDialogStyle);
            activity.appListDialog = dialog;
            dialog.setTitle(activity.getString(R.string.note));
            activity.appListDialog.setContentView(R.layout.custom_applist_dialog_layout);
            TextView appListDescTxt = (TextView) activity.appListDialog.findViewById(R.id.app_list_desc);
            String domain = Engage.domain;
            boolean isDemo = Engage.isDemo;
            activity.appListDialog.show();
            Button continueBtn = (Button) activity.appListDialog.findViewById(R.id.applist_continue_btn_id);
            Button getBtn = (Button) activity.appListDialog.findViewById(R.id.applist_get_btn_id);
            continueBtn.setOnClickListener(activity.activityRef.get());
            getBtn.setOnClickListener(activity.activityRef.get());
        } else {
            activity.isEditMode = true;
            // Header reads "Edit" plus the singular task name.
            activity.updateHeaderBar(activity.getString(R.string.str_edit) + " " + TaskCache.taskNameSingular);
            AdvancedTask currentTask = activity.task;
            if (currentTask != null) {
                activity.createAddEditTaskView2(currentTask);
                activity.updateAttachmentsView();
                // The watchers are added after createAddEditTaskView2, so any text that call fills
                // in does not set hasChanges.
                if (activity.titleTextWatcher != null) {
                    ((EditText) activity.findViewById(R.id.mt_task_title)).addTextChangedListener(activity.titleTextWatcher);
                    ((EditText) activity.findViewById(R.id.mt_task_notes)).addTextChangedListener(activity.titleTextWatcher);
                }
            }
        }
    }

    /**
     * Validates the form, then either creates the task or queues an edit. Every validation failure
     * shows a toast and returns without sending anything.
     */
    private void saveTask() {
        Log.d("AdvancedTaskDetails", "saveTask()");
        // A new task needs a project when personal tasks are not allowed
        if (task == null && (Engage.isGuestUser || !ConfigurationCache.isPersonalTaskAllowed)) {
            // "-1" means no project was chosen.
            String selectedProjectId = this.projectIdValue;
            if (selectedProjectId == null || selectedProjectId.equals("-1") || this.projectIdValue.isEmpty()) {
                MAToast.makeText(activityRef.get(),
                        new StringBuilder("Please select a ").append(ConfigurationCache.ProjectPluralName)
                                .toString(), 1);
                return;
            }
        }
        // The "-1" placeholder is sent as an empty project id.
        String currentProjectId = this.projectIdValue;
        if (currentProjectId == null || currentProjectId.equals("-1")) {
            this.projectIdValue = "";
        }
        String title = ((EditText) findViewById(R.id.mt_task_title)).getText().toString().trim();
        // A title that is only whitespace is rejected.
        if (title.length() <= 0) {
            MAToast.makeText(activityRef.get(),
                    getString(R.string.project_name_validity).concat(" ").concat(TaskCache.taskNameSingular).concat(" ")
                            .concat(getString(R.string.str_name)), 0);
            return;
        }
        String encodedTitle = Utility.encodeChars(title);
        String dueText = ((TextView) findViewById(R.id.mt_task_due_name)).getText().toString();
        String taskDue;
        String dueDate;
        // Compared against the localized label, so the "not specified" text decides whether a due
        // date is sent.
        if (dueText.equalsIgnoreCase(getString(R.string.not_specified))) {
            taskDue = "unspecified";
            dueDate = "";
        } else {
            Calendar instance = Calendar.getInstance();
            // Builds today as month-day-year without zero padding. Calendar.MONTH is zero-based,
            // hence the +1.
            String today = new StringBuilder().append(instance.get(Calendar.MONTH) + 1).append("-")
                    .append(instance.get(Calendar.DAY_OF_MONTH)).append("-")
                    .append(instance.get(Calendar.YEAR)).toString();
            Log.d("AdvancedTaskDetails", "isTaskOverdue " + isOverdue);
            // Due date may not lie in the past, except an overdue task keeping its date
            if (!isOverdue && TimeUtility.dateDifference(TimeUtility.convertDateToEpochTime(today),
                    TimeUtility.convertDateToEpochTime(dueText)) < 0L) {
                MAToast.makeText(activityRef.get(), getString(R.string.date_error), 0);
                return;
            }
            // An overdue task whose due date differs from its stored date must also not move into
            // the past. task.date is in seconds; appending "000" turns it into milliseconds, so
            // "1700000000" becomes 1700000000000.
            if (task != null && isOverdue && TimeUtility.dateDiffInDays(TimeUtility.convertDateToEpochTime(dueText),
                    Long.parseLong(task.date + "000")) != 0.0
                    && TimeUtility.dateDifference(TimeUtility.convertDateToEpochTime(today),
                    TimeUtility.convertDateToEpochTime(dueText)) < 0L) {
                MAToast.makeText(activityRef.get(), getString(R.string.date_error), 0);
                return;
            }
            // The date is sent in seconds, e.g. 1700000000000 ms becomes "1700000000".
            dueDate = String.valueOf(TimeUtility.convertDateToEpochTime(dueText) / 1000L);
            taskDue = "ondate";
        }
        String visibility = ((TextView) findViewById(R.id.mt_task_visibilty)).getText().toString();
        String notes = ((EditText) findViewById(R.id.mt_task_notes)).getText().toString().trim();
        // Notes are encoded even when empty.
        if (notes.length() >= 0) {
            notes = Utility.encodeChars(notes);
        }
        ArrayList<String> assigneeIds = new ArrayList<>();
        Vector assignees = this.assigneeUsers;
        // Assignee ids are collected only when the everyone cache is loaded. "-1" entries are
        // skipped.
        if (assignees != null && assignees.size() > 0 && MAColleaguesCache.everyone != null) {
            Enumeration enumeration = this.assigneeUsers.elements();
            while (enumeration.hasMoreElements()) {
                String id = ((EngageUser) enumeration.nextElement()).id;
                if (!id.equals("-1")) {
                    assigneeIds.add(id);
                }
            }
        }
        String encodedAssignees = UiUtility.encodeData(assigneeIds);
        String bestValue = ((TextView) findViewById(R.id.task_bestcase_value)).getText().toString();
        String bestUnitText = ((TextView) findViewById(R.id.task_bestcase_unit_txt)).getText().toString();
        int bestUnitRes;
        Context bestContext;
        // Unit mapping: blank or minutes becomes minutes, hours stays hours, and any other text
        // becomes days. The result is resolved through getStringByLocal.
        if (bestUnitText.trim().length() != 0 && !bestUnitText.trim().equalsIgnoreCase(getString(R.string.task_minutes_txt))) {
            String trimmedUnit = bestUnitText.trim();
            bestUnitRes = R.string.task_hours_txt;
            if (trimmedUnit.equalsIgnoreCase(getString(bestUnitRes))) {
                bestContext = activityRef.get();
            } else {
                bestContext = activityRef.get();
                bestUnitRes = R.string.task_days_txt;
            }
        } else {
            bestContext = activityRef.get();
            bestUnitRes = R.string.task_minutes_txt;
        }
        String bestUnit = Utility.getStringByLocal(bestContext, bestUnitRes);
        String worstValue = ((TextView) findViewById(R.id.task_worstcase_value)).getText().toString();
        String worstUnitText = ((TextView) findViewById(R.id.task_worstcase_unit_txt)).getText().toString();
        int worstUnitRes;
        Context worstContext;
        // Same unit mapping as the best case.
        if (worstUnitText.trim().length() != 0 && !worstUnitText.trim().equalsIgnoreCase(getString(R.string.task_minutes_txt))) {
            String trimmedUnit = worstUnitText.trim();
            worstUnitRes = R.string.task_hours_txt;
            if (trimmedUnit.equalsIgnoreCase(getString(worstUnitRes))) {
                worstContext = activityRef.get();
            } else {
                worstContext = activityRef.get();
                worstUnitRes = R.string.task_days_txt;
            }
        } else {
            worstContext = activityRef.get();
            worstUnitRes = R.string.task_minutes_txt;
        }
        String worstUnit = Utility.getStringByLocal(worstContext, worstUnitRes);
        ViewGroup group = milestoneContainer;
        int milestoneNameId = R.id.mt_task_milestone_name;
        String milestoneId;
        // The milestone id is kept as the tag of the name view. No tag means no milestone, and
        // "-1" is later sent as empty.
        if (group.findViewById(milestoneNameId).getTag() != null) {
            milestoneId = (String) milestoneContainer.findViewById(milestoneNameId).getTag();
        } else {
            milestoneId = "";
        }
        String currentFeedId = this.feedId;
        String taskFeedId;
        if (currentFeedId != null && currentFeedId.length() != 0) {
            taskFeedId = this.feedId;
        } else {
            taskFeedId = "";
        }
        String projectIdForVisibility = this.projectIdValue;
        String taskVisibility = "Public";
        // Private only when there is no project and the label is not "EveryOne in Network". Any
        // selected project makes the task Public.
        if ((projectIdForVisibility == null || projectIdForVisibility.length() == 0 || this.projectIdValue.equals("-1"))
                && !visibility.equalsIgnoreCase("EveryOne in Network")) {
            taskVisibility = "Private";
        }
        if (task == null) {
            String taskDueLower = taskDue.toLowerCase();
            String type = this.taskType;
            String visibilityLower = taskVisibility.toLowerCase();
            Vector reviewers = this.reviewerUsers;
            String projectId = this.projectIdValue;
            String priority = this.priorityId;
            if (milestoneId.equals("-1")) {
                milestoneId = "";
            }
            // The create path fills the advancedTask field and sends it, so that field must be set
            // before saving.
            Task newTask = advancedTask;
            newTask.title = encodedTitle;
            newTask.notes = notes;
            if (bestValue != null && bestValue.length() > 0) {
                advancedTask.bestCase = Integer.parseInt(bestValue);
            } else {
                advancedTask.bestCase = -1;
            }
            advancedTask.bestCaseUnit = bestUnit;
            // A worst-case value that is not a number is stored as -1, the same as an empty value.
            if (worstValue != null && worstValue.length() > 0) {
                try {
                    advancedTask.worstCase = Integer.parseInt(worstValue);
                } catch (NumberFormatException e) {
                    advancedTask.worstCase = -1;
                }
            } else {
                advancedTask.worstCase = -1;
            }
            AdvancedTask createdTask = advancedTask;
            createdTask.worstCaseUnit = worstUnit;
            createdTask.assigneeId = encodedAssignees;
            createdTask.taskDue = taskDueLower;
            createdTask.date = dueDate;
            createdTask.type = type;
            createdTask.taskVisibility = visibilityLower;
            createdTask.reviewerList = reviewers;
            createdTask.projectId = projectId;
            createdTask.feedId = taskFeedId;
            createdTask.priorityID = priority;
            createdTask.mileStoneID = milestoneId;
            ArrayList<HashtagModel> hashTags = new ArrayList<>();
            // Copies the selected hashtag models into the task.
            for (Map.Entry entry : Cache.selectedHashTagsForCompose.entrySet()) {
                hashTags.add(Cache.selectedHashTagsForCompose.get(entry.getKey().toString()));
            }
            createdTask.hashTags = hashTags;
            // With no gallery or captured items, the create request goes out at once with an empty
            // attachment list. The hashtag keys are passed in the set's "[a, b]" string form.
            if (galleryItems.size() <= 0 && capturedItems.size() <= 0) {
                RequestUtility.sendCreateTaskRequest(advancedTask, activityRef.get(), "[]",
                        Cache.selectedHashTagsForCompose.keySet().toString());
            } else {
                // Attachments are uploaded first; the task is sent with them
                MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                if (modelById != null) {
                    // Marks the pending upload so that its completion sends the task.
                    modelById.isSendClicked = true;
                }
                MAUploadModelQManager.getInstance().sendRequestForTask(advancedTask);
            }
            isChanged = true;
            isActivityPerformed = true;
            // A new task always returns refreshRequired false. The result code is 0 when opened
            // from the custom landing and -1 otherwise.
            refreshRequired = false;
            Intent intent = new Intent();
            intent.putExtra("refreshRequired", refreshRequired);
            setResult(fromCustomLanding ? 0 : -1, intent);
            finish();
        } else {
            ArrayList<String> reviewerIds = new ArrayList<>();
            Vector reviewers = this.reviewerUsers;
            if (reviewers != null && reviewers.size() > 0 && MAColleaguesCache.everyone != null) {
                Enumeration enumeration = this.reviewerUsers.elements();
                while (enumeration.hasMoreElements()) {
                    reviewerIds.add(((EngageUser) enumeration.nextElement()).id);
                }
            }
            String encodedReviewers = UiUtility.encodeData(reviewerIds);
            // The caller must refresh when the assignees changed or the name changed, ignoring
            // case.
            refreshRequired = !assigneeText.equals(currentAssigneeIds) || !originalName.equalsIgnoreCase(currentName);
            Transaction transaction = new Transaction(1, "PUT",
                    Constants.JSON_EDIT_TASK_URL + ((MModel) task).id + ".json", Utility.getCookie(), 104,
                    new String[1], Cache.responseHandler, activityRef.get(), null);
            // The values are positional: index 0 carries the transaction id, and index 17 is an
            // empty attachment list. Reordering them changes which field each value is sent as.
            String[] params = new String[18];
            params[0] = "" + transaction.id;
            params[1] = encodedTitle;
            params[2] = notes;
            params[3] = bestValue;
            params[4] = bestUnit;
            params[5] = worstValue;
            params[6] = worstUnit;
            params[7] = encodedAssignees;
            params[8] = taskDue.toLowerCase();
            params[9] = dueDate;
            params[10] = this.taskType;
            params[11] = taskVisibility.toLowerCase();
            params[12] = encodedReviewers;
            params[13] = this.projectIdValue;
            params[14] = taskFeedId;
            params[15] = this.priorityId;
            params[16] = milestoneId.equals("-1") ? "" : milestoneId;
            params[17] = "[]";
            transaction.requestParam = params;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // The screen stays open behind the progress dialog while the queued edit is processed.
            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "1");
        }
    }

}
