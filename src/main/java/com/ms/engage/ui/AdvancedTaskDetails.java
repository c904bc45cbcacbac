/*
 * Drives one task screen. onCreate and onServiceStartCompleted both read the launch extras and
 * call callOnCreate. For a cached task, callOnCreate runs bindTaskData and setReadonlyView.
 * Otherwise it builds an empty form with createAddEditTaskView2(null) and a draft AdvancedTask
 * with createNewTask. Pickers launched from the form report back through onActivityResult, which
 * updates the shared projectId, the assignee and reviewer vectors, the milestone row tag and the
 * galleryItems, capturedItems and attachmentItems lists. Server replies come back through
 * cacheModified, which switches on transaction.requestType, and hasChanges decides whether leaving
 * the screen first asks to discard.
 */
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
import android.graphics.Color;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.Cache.Reviewer;
import com.ms.engage.model.TaskMileStone;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.TextAwesome;
import android.app.Activity;
import android.widget.Toast;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import java.util.HashMap;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.utils.FileUtility;
import ms.imfusion.model.MConversation;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import java.util.Iterator;
import java.util.Set;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.utils.KUtility;
import com.ms.engage.Cache.AppManager;
import java.util.Collection;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.AdapterView;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/**
 * Screen for viewing, creating and editing an advanced task. saveTask creates a new task when task
 * is null and sends a PUT edit for an existing one.
 * Shows the task's type, priority, visibility, due date, estimates, milestone, assignees and
 * reviewers, and builds the add and edit forms; pickers and visibility controls are enabled only
 * when creating (task is null) or in isEditMode. Picked attachments are attached to the draft and
 * queued through a single upload model.
 * Every click ends up in onClick, including buttons inside the dialogs it opens, because those
 * buttons are given activityRef.get() as their listener.
 */
public class AdvancedTaskDetails extends EngageBaseActivity {
    public static final int PROJECTS = 2;

    /**
     * Equals the request code 3 that the milestone picker is started with in cacheModified and
     * that onActivityResult excludes from clearing project members.
     */
    public static final int PROJECT_TASK_MILESTONE = 3;
    /**
     * Static, so the flag outlives this activity after finish(); it is set to true after a create
     * in saveTask, after an edit or create reply in cacheModified, and when a delete request is
     * sent from onClick.
     */
    public static boolean isChanged;
    /**
     * Created in onCreate and recreated in onServiceStartCompleted if it was cleared; nearly every
     * listener, dialog, toast and request in this class receives activityRef.get() instead of
     * this.
     */
    WeakReference<AdvancedTaskDetails> activityRef;
    /**
     * bestCaseDialog holds the best-case estimate dialog and visibilityDialog holds the worst-case
     * estimate dialog; both are built in onClick, and their OK and Cancel buttons are looked up
     * again from these fields when clicked.
     */
    Dialog bestCaseDialog, visibilityDialog;
    /**
     * True only between startEditing and a discard or back press; bindMilestone, updateProject,
     * showResponsibleName, showReviewerName and updateHeaderBar all read it to choose between
     * editable and read-only rows.
     */
    private boolean isEditMode = false;
    private MAToolBar toolBar;
    /**
     * The existing task being shown, or null while creating; saveTask, updateHeaderBar and most
     * row setup branch on whether it is null.
     */
    private AdvancedTask task;
    private String selectedType = "Not Specified";
    /**
     * Holds the reviewer user ids; setReviewerUsers clears and refills it, and getListForTab
     * passes it to the chooser for tab 1.
     */
    private ArrayList attachmentList = new ArrayList<>();
    /**
     * Holds the assignee user ids; setResponsibleUsers clears and refills it, and getListForTab
     * passes it to the chooser for tab 0.
     */
    private ArrayList addedAttachments = new ArrayList<>();
    /**
     * Set by the text watcher, the date listener, the estimate dialogs and the chooser results;
     * when true, back or home opens the discard dialog instead of leaving.
     */
    boolean hasChanges = false;
    /**
     * The draft created by createNewTask for a new task; attachments are added to it as they are
     * picked and saveTask copies every form value onto it before sending.
     */
    private AdvancedTask advancedTask;
    private String projectIdValue = "";
    String taskType = "";
    String priorityId = "";
    /**
     * While true and no task is shown, updateHeaderBar adds no Save button; it is set when a task
     * has to be fetched first and cleared by every unhandled reply in cacheModified.
     */
    private boolean isLoadingTask = false;
    /**
     * Returned to the caller as the "refreshRequired" extra; saveTask computes it for edits and
     * cacheModified sets it for task actions and deletes.
     */
    private boolean refreshRequired = false;
    /**
     * originalName and currentName hold reviewer display text and assigneeText and
     * currentAssigneeIds hold assignee display text; bindTaskData sets each pair equal, pickers
     * change only the first of each pair, and saveTask compares them to set refreshRequired.
     */
    private String originalName = "", currentName = "", assigneeText = "", currentAssigneeIds = "";
    /**
     * hasFullAccess becomes true when a reviewer id equals Engage.felixId and allows Delete in the
     * more-actions menu; hasManyMembers is true when a member reply has 500 or more entries and is
     * passed to the chooser as "isFooter".
     */
    private boolean hasFullAccess = false, hasManyMembers = false;
    /**
     * confirmDialog is shared by the discard prompt and the delete prompt; onClick tells them
     * apart by the tag on the yes button.
     */
    private Dialog confirmDialog, appListDialog;
    private Dialog attachmentDialog;

    /**
     * galleryItems holds files picked from the gallery and file choosers, capturedItems holds
     * camera and recorder captures, and attachmentItems is their union sorted by updated time,
     * which is the list setupAttachmentViews renders and whose positions the view tags store.
     */
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();

    /**
     * Created lazily by the first attachment in addAttachment2 or addAttachments; every later
     * attachment updates this same model instead of creating another.
     */
    private MAUploadModel uploadModel;
    /**
     * The draft task's temporary id set by createNewTask; every new Attachment gets it as taskID
     * so the upload queue can tie files to the draft.
     */
    private String pendingAction = "";

    private String taskId;
    private String feedId;
    private String feedTitle;
    private boolean fromDetails;
    private String headerTitle;
    private boolean isOverdue;
    private boolean feedToTask;
    private boolean fromLink;
    /**
     * Launch extras captured in onServiceStartCompleted; cacheModified passes them to callOnCreate
     * once a fetched task has arrived.
     */
    private Bundle savedState;
    /**
     * Chosen in onCreate from Utility.isLatestServer returning 1; it changes the extras sent to
     * the colleague chooser and which result branch accepts chooser picks.
     */
    private boolean isLatestServer;
    /**
     * Scratch values for the date picker: day receives the Calendar.YEAR value, month the
     * zero-based month and dayOfMonth the day, both in onClick and in parseDate.
     */
    private int day, month, dayOfMonth;
    private View responsibleLayout;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private PopupWindow popupWindow;
    private ViewGroup projectLayout, reviewerLayout, milestoneContainer;
    /**
     * The date picker's listener writes the chosen date back as label text only; saveTask later
     * parses that text again, so this label is the single source of the due date.
     */
    private final SlideDateTimeListener dateTimeListener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            // formatTimeForTaskDue produces the text that saveTask passes to
            // convertDateToEpochTime and that parseDate splits on dashes.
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
     * Attached to the title and notes fields only in edit mode and to the notes of a completed
     * task, and removed again on discard, so text set while binding a task does not count as a
     * change.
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

    /**
     * Parallel lists for the type dialog: assigneeList gets "Not Specified" plus every type key
     * and assigneeVector gets "Not Specified" plus each non-null entry's display name.
     */
    Vector assigneeList, assigneeVector;
    /**
     * The user vectors last shown in the assignee and reviewer rows; saveTask reads their ids,
     * skipping assignee entries with id "-1".
     */
    private Vector reviewerUsers, assigneeUsers;
    private HashTagChooserFragment hashTagFragment;
    AppCompatDialog appDialog;

    /**
     * Hooks the hashtag chooser's dialog dismissal to onHashTagDialogDismiss; when the fragment or
     * its dialog does not exist yet nothing is attached, so it only has an effect after the
     * fragment has built its dialog.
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

    public static void onHashTagDialogDismiss(AdvancedTaskDetails activity, DialogInterface dialog) {
        // Runs only while a chooser fragment is held; the badge shows how many hashtags are in
        // Cache.selectedHashTagsForCompose, so three selected give "3", and it is hidden when none
        // are selected, then the fragment is dismissed.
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
     * Opens AddCoworkerScreen for assignees (tab 0) or reviewers (tab 1), using the tab as the
     * request code so onActivityResult knows which list the returned ids belong to; nothing opens
     * while MAColleaguesCache.allColleagues is null.
     */
    static void openColleagueChooser(AdvancedTaskDetails activity, int tabPosition) {
        Objects.requireNonNull(activity);
        MAColleaguesCache.getInstance();
        if (MAColleaguesCache.allColleagues != null) {
            Intent addCoworker_intent = new Intent(activity.getApplicationContext(), AddCoworkerScreen.class);
            // The ids already chosen for that tab are sent as the preselection; getListForTab
            // hands back the live field list, not a copy.
            ArrayList<String> tempList = activity.getListForTab(tabPosition);
            int locTxt;
            // Newer servers get action 1 and list type 0 for both tabs, older ones get the tab as
            // action with list type 3 for assignees and 0 for reviewers; onActivityResult branches
            // on an "action" value read from the returned data, and selection type 0 is accepted
            // only for older servers.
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
            // isActivityPerformed is set to true before each activity launch and each finish() in
            // this class.
            activity.isActivityPerformed = true;
            activity.startActivityForResult(addCoworker_intent, tabPosition);
        }
    }

    /**
     * Enters edit mode for an existing task, except when EngageApp.getAppType() is 1 and the task
     * belongs to a project: then a note dialog is shown and the task stays read-only, with its
     * continue and get buttons routed to onClick.
     */
    static void startEditing(AdvancedTaskDetails activity) {
        Objects.requireNonNull(activity);
        if (EngageApp.getAppType() == 1 && activity.task.isProject) {
            AppCompatDialog dialog = new AppCompatDialog(activity.activityRef.get(), R.style.AppCompatAlertDialogStyle);
            activity.appListDialog = dialog;
            dialog.setTitle(activity.getString(R.string.note));
            activity.appListDialog.setContentView(R.layout.custom_applist_dialog_layout);
            TextView appListDescTxt = (TextView) activity.appListDialog.findViewById(R.id.app_list_desc);
            activity.appListDialog.show();
            Button continueBtn = (Button) activity.appListDialog.findViewById(R.id.applist_continue_btn_id);
            Button getBtn = (Button) activity.appListDialog.findViewById(R.id.applist_get_btn_id);
            continueBtn.setOnClickListener(activity.activityRef.get());
            getBtn.setOnClickListener(activity.activityRef.get());
        } else {
            // isEditMode must be set before updateHeaderBar and createAddEditTaskView2, because
            // both read it to show the Save button and editable rows.
            activity.isEditMode = true;
            activity.updateHeaderBar(activity.getString(R.string.str_edit) + " " + TaskCache.taskNameSingular);
            AdvancedTask currentTask = activity.task;
            if (currentTask != null) {
                activity.createAddEditTaskView2(currentTask);
                activity.updateAttachmentsView();
                // The watcher on title and notes is what turns typed edits into hasChanges; the
                // discard path in onClick removes it again before rebinding the task.
                if (activity.titleTextWatcher != null) {
                    ((EditText) activity.findViewById(R.id.mt_task_title)).addTextChangedListener(activity.titleTextWatcher);
                    ((EditText) activity.findViewById(R.id.mt_task_notes)).addTextChangedListener(activity.titleTextWatcher);
                }
            }
        }
    }

    /**
     * Validates the form and reads every value back from view text rather than from the task, then
     * either fills the draft advancedTask and sends a create, or sends an 18-value PUT to
     * JSON_EDIT_TASK_URL with the task id. Each validation failure shows a toast and returns with
     * nothing sent and the screen left open.
     */
    private void saveTask() {
        Log.d("AdvancedTaskDetails", "saveTask()");
        // A new task needs a project when personal tasks are not allowed
        if (task == null && (Engage.isGuestUser || !ConfigurationCache.isPersonalTaskAllowed)) {
            // A null, "-1" or empty projectId all count as no project here, and the toast names
            // ConfigurationCache.ProjectPluralName.
            String selectedProjectId = this.projectId;
            if (selectedProjectId == null || selectedProjectId.equals("-1") || this.projectId.isEmpty()) {
                MAToast.makeText(activityRef.get(),
                        new StringBuilder("Please select a ").append(ConfigurationCache.ProjectPluralName)
                                .toString(), Toast.LENGTH_LONG);
                return;
            }
        }
        // Outside that check, null and "-1" are both turned into an empty projectId before
        // anything is sent.
        String currentProjectId = this.projectId;
        if (currentProjectId == null || currentProjectId.equals("-1")) {
            this.projectId = "";
        }
        // The title is trimmed, so a title of only spaces is rejected; the message is built from
        // project_name_validity, the singular task name and str_name.
        String title = ((EditText) findViewById(R.id.mt_task_title)).getText().toString().trim();
        if (title.length() <= 0) {
            MAToast.makeText(activityRef.get(),
                    getString(R.string.project_name_validity).concat(" ").concat(TaskCache.taskNameSingular).concat(" ")
                            .concat(getString(R.string.str_name)), Toast.LENGTH_SHORT);
            return;
        }
        String encodedTitle = Utility.encodeChars(title);
        // The label decides the due type: the not_specified text gives "unspecified" with an empty
        // date, and any other text is parsed by convertDateToEpochTime and checked against today.
        String dueText = ((TextView) findViewById(R.id.mt_task_due_name)).getText().toString();
        String taskDue;
        String dueDate;
        if (dueText.equalsIgnoreCase(getString(R.string.not_specified))) {
            taskDue = "unspecified";
            dueDate = "";
        } else {
            Calendar instance = Calendar.getInstance();
            // Today is built as month-day-year, adding one to Calendar.MONTH because Calendar
            // months start at zero, so it has the same form as the due label that
            // convertDateToEpochTime reads.
            String today = new StringBuilder().append(instance.get(Calendar.MONTH) + 1).append("-")
                    .append(instance.get(Calendar.DAY_OF_MONTH)).append("-")
                    .append(instance.get(Calendar.YEAR)).toString();
            Log.d("AdvancedTaskDetails", "isTaskOverdue " + isOverdue);
            // Due date may not lie in the past, except an overdue task keeping its date
            if (!isOverdue && TimeUtility.dateDifference(TimeUtility.convertDateToEpochTime(today),
                    TimeUtility.convertDateToEpochTime(dueText)) < 0L) {
                MAToast.makeText(activityRef.get(), getString(R.string.date_error), Toast.LENGTH_SHORT);
                return;
            }
            // For an overdue task, task.date holds seconds, and appending "000" turns it into
            // milliseconds, so "12" becomes 12000. The save is refused only when the chosen date
            // differs from the stored one by a nonzero number of days and also lies before today.
            if (task != null && isOverdue && TimeUtility.dateDiffInDays(TimeUtility.convertDateToEpochTime(dueText),
                    Long.parseLong(task.date + "000")) != 0.0
                    && TimeUtility.dateDifference(TimeUtility.convertDateToEpochTime(today),
                    TimeUtility.convertDateToEpochTime(dueText)) < 0L) {
                MAToast.makeText(activityRef.get(), getString(R.string.date_error), Toast.LENGTH_SHORT);
                return;
            }
            // Epoch milliseconds divided by 1000 give the seconds value sent as dueDate, the same
            // unit that task.date holds.
            dueDate = String.valueOf(TimeUtility.convertDateToEpochTime(dueText) / 1000L);
            taskDue = "ondate";
        }
        String visibility = ((TextView) findViewById(R.id.mt_task_visibilty)).getText().toString();
        String notes = ((EditText) findViewById(R.id.mt_task_notes)).getText().toString().trim();
        if (notes.length() >= 0) {
            notes = Utility.encodeChars(notes);
        }
        // The "-1" placeholder that stands for unassigned is skipped, so an unassigned task sends
        // an empty id list; ids are collected only while MAColleaguesCache.everyone is non-null.
        ArrayList<String> assigneeIds = new ArrayList<>();
        Vector assignees = this.assigneeUsers;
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
        // Unit mapping: blank or the minutes text (compared case-insensitively after trimming)
        // gives minutes, the hours text gives hours, and any other text gives days; the chosen
        // string is then resolved through Utility.getStringByLocal.
        String bestValue = ((TextView) findViewById(R.id.task_bestcase_value)).getText().toString();
        String bestUnitText = ((TextView) findViewById(R.id.task_bestcase_unit_txt)).getText().toString();
        int bestUnitRes;
        Context bestContext;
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
        // The worst-case unit follows the same mapping as the best case: blank or minutes, then
        // hours, else days.
        String worstValue = ((TextView) findViewById(R.id.task_worstcase_value)).getText().toString();
        String worstUnitText = ((TextView) findViewById(R.id.task_worstcase_unit_txt)).getText().toString();
        int worstUnitRes;
        Context worstContext;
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
        // The milestone row's tag carries the selected milestone id; a null tag sends an empty id,
        // and the "-1" that bindMilestone uses for no milestone is blanked further down.
        ViewGroup group = milestoneContainer;
        int milestoneNameId = R.id.mt_task_milestone_name;
        String milestoneId;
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
        // Any set project makes the task Public. Without a project it is Private unless the label
        // reads exactly "EveryOne in Network", ignoring case; for example an empty projectId with
        // label "Private" sends "private".
        String projectIdForVisibility = this.projectId;
        String taskVisibility = "Public";
        if ((projectIdForVisibility == null || projectIdForVisibility.length() == 0 || this.projectId.equals("-1"))
                && !visibility.equalsIgnoreCase("EveryOne in Network")) {
            taskVisibility = "Private";
        }
        // The create path writes onto the draft from createNewTask, which is the same object the
        // upload model was built with, so attachments picked earlier stay on it.
        if (task == null) {
            String taskDueLower = taskDue.toLowerCase();
            String type = this.taskType;
            String visibilityLower = taskVisibility.toLowerCase();
            Vector reviewers = this.reviewerUsers;
            String projectId = this.projectId;
            String priority = this.priorityId;
            if (milestoneId.equals("-1")) {
                milestoneId = "";
            }
            Task newTask = advancedTask;
            newTask.title = encodedTitle;
            newTask.notes = notes;
            // An empty estimate is stored as -1; bindTaskData shows only values above zero, so -1
            // reads as not set.
            if (bestValue != null && bestValue.length() > 0) {
                advancedTask.bestCase = Integer.parseInt(bestValue);
            } else {
                advancedTask.bestCase = -1;
            }
            advancedTask.bestCaseUnit = bestUnit;
            // A worst-case value that does not parse as an int is also stored as -1.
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
            // Hashtags are copied from the shared selection map in that map's iteration order.
            ArrayList<HashtagModel> hashTags = new ArrayList<>();
            for (Map.Entry entry : Cache.selectedHashTagsForCompose.entrySet()) {
                hashTags.add(Cache.selectedHashTagsForCompose.get(entry.getKey().toString()));
            }
            createdTask.hashTags = hashTags;
            // With no picked or captured files the create request goes out at once with "[]" as
            // the attachment list and the hashtag keys as text, and no upload model is involved.
            if (galleryItems.size() <= 0 && capturedItems.size() <= 0) {
                RequestUtility.sendCreateTaskRequest(advancedTask, activityRef.get(), "[]",
                        Cache.selectedHashTagsForCompose.keySet().toString());
            } else {
                // Attachments are uploaded first; the task is sent with them
                MAUploadModel modelById = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
                // The model is looked up by id in the queue manager; if it is no longer there,
                // only sendRequestForTask runs.
                if (modelById != null) {
                    modelById.isSendClicked = true;
                }
                MAUploadModelQManager.getInstance().sendRequestForTask(advancedTask);
            }
            // The screen closes without waiting for a reply: RESULT_CANCELED (0) when opened from
            // the custom landing, else RESULT_OK (-1), with refreshRequired false.
            isChanged = true;
            isActivityPerformed = true;
            refreshRequired = false;
            Intent intent = new Intent();
            intent.putExtra("refreshRequired", refreshRequired);
            setResult(fromCustomLanding ? 0 : -1, intent);
            finish();
        } else {
            // Reviewer ids are collected only while MAColleaguesCache.everyone is non-null;
            // otherwise an empty list is encoded.
            ArrayList<String> reviewerIds = new ArrayList<>();
            Vector reviewers = this.reviewerUsers;
            if (reviewers != null && reviewers.size() > 0 && MAColleaguesCache.everyone != null) {
                Enumeration enumeration = this.reviewerUsers.elements();
                while (enumeration.hasMoreElements()) {
                    reviewerIds.add(((EngageUser) enumeration.nextElement()).id);
                }
            }
            String encodedReviewers = UiUtility.encodeData(reviewerIds);
            // A refresh is requested when the assignee text or reviewer text differs from the
            // snapshot taken in bindTaskData; the value is returned with the result after the
            // request type 104 reply.
            refreshRequired = !assigneeText.equals(currentAssigneeIds) || !originalName.equalsIgnoreCase(currentName);
            // Request type 104 is handled in cacheModified by closing the screen with
            // refreshRequired, and the reply goes to Cache.responseHandler.
            Transaction transaction = new Transaction(1, "PUT",
                    Constants.JSON_EDIT_TASK_URL + ((MModel) task).id + ".json", Utility.getCookie(), 104,
                    new String[1], Cache.responseHandler, activityRef.get(), null);
            // The positions matter: 0 is the transaction id, 1 to 16 hold title, notes, both
            // estimates and units, assignees, due type and date, type, visibility, reviewers,
            // project, feed, priority and milestone, and 17 is always "[]".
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
            params[13] = this.projectId;
            params[14] = taskFeedId;
            params[15] = this.priorityId;
            params[16] = milestoneId.equals("-1") ? "" : milestoneId;
            params[17] = "[]";
            transaction.requestParam = params;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
            // The progress dialog stays up until cacheModified dismisses it for the reply.
            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "1");
        }
    }


    /**
     * projectId is empty or "-1" when there is no project; updateProject, bindMilestone, the
     * choosers and saveTask all read and write this one field.
     */
    private String projectId = "";
    String notes = "";
    String pageSubtitle="";
    private String selectedName;
    private LinearLayout sectionLayout;
    /**
     * Copies the cached task into the read-only views. task must be non-null, and
     * initializeLayoutInflaters must have run first, because bindMilestone and the row setters use
     * milestoneContainer and the other row views. It ends by taking the assignee and reviewer text
     * snapshots that saveTask compares against.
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
        // Empty, "unspecified" and the text "null" all show "Not Specified".
        if (taskType == null || taskType.isEmpty() || taskType.equalsIgnoreCase("unspecified") || taskType.equalsIgnoreCase("null")) {
            typeName = "Not Specified";
        } else {
            // The key is recased before lookup, first letter upper and the rest lower, so "BUG"
            // and "bug" both look up "Bug"; entry 0 is the display name.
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
        if(taskType!=null && !selectedType.equalsIgnoreCase("null")) {
            notes = selectedType;
        }
        TextAwesome taskTypeAVTAR = (TextAwesome) findViewById(R.id.mt_task_type_icon);
        // Entry 1 of the type's array is passed to getStringResourceByName to set the icon;
        // unknown or missing types get the times-circle icon.
        if (taskType==null || taskType.isEmpty() || taskType.equalsIgnoreCase("unspecified") ||taskType.equalsIgnoreCase("null") || TaskCache.taskTypeList.get(taskType) == null)
            taskTypeAVTAR.setText(R.string.far_fa_times_circle);
        else
            Utility.getStringResourceByName(activityRef.get(), TaskCache.taskTypeList.get(taskType)[1], taskTypeAVTAR);

        Log.d("AdvancedTaskDetails", "setData()-setTaskType() - end");
        Log.d("AdvancedTaskDetails", "setData()-setTaskPriority() - start");
        String priName = null;
        String priColor = null;

        // Priority keys are recased the same way; entry 0 is the display name and entry 1 a color
        // string for Color.parseColor, and unknown keys fall back to the str_none name and its
        // color.
        String priKey = task.priorityID;
        String[] priority;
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
            priorityColorIndicator.setBackgroundColor(Color.parseColor(priColor));
        } else {
            // No priority color known, fall back to grey
            priorityColorIndicator.setBackgroundResource(R.color.grey_about);
        }
        // pageSubtitle is the task's priority key, or the first key of taskPriorityList when the
        // task has none.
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

        // The three labels are "Private", the project visibility text, and "EveryOne in Network";
        // saveTask checks for exactly that last string to decide Public.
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
        // The date is shown only when task.priority equals 5 and a date exists; otherwise
        // task.date is cleared on the task object itself, not only in the view.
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
        // An estimate of zero or less leaves both value and unit blank; a blank unit is shown as
        // minutes and any unit other than minutes or hours as days.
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
        // Project tasks also take their projectId from the task and refresh the project row; both
        // kinds take assignee text from getTaskAssignee.
        bindMilestone();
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

        // With no reviewer list, an empty vector is passed, so setReviewerUsers leaves the row as
        // it is and returns "".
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
            for (int i = 0; i < size; i++) {
                id = ((Reviewer) task.reviewerList.get(i)).userId;
                // hasFullAccess is set when any reviewer id equals Engage.felixId; it is never
                // reset here.
                if(id.equals(Engage.felixId)){
                    hasFullAccess = true;
                }

                name = ((Reviewer) task.reviewerList.get(i)).userName;
                // Blank ids are skipped; an id missing from the colleague cache is added to it as
                // a new EngageUser built from the reviewer name, unless the id is the text "null".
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
        // Both snapshots start equal; only originalName changes when reviewers are picked again,
        // which is what saveTask detects.
        originalName = assignRevText;
        currentName = assignRevText;
        Log.d("AdvancedTaskDetails", "setData() - end");
    }
    // Finish, Accept, Reject and Reopen ask for a comment first; other actions are sent right away
    static void handleTaskAction(AdvancedTaskDetails details, String action, String firstValue, String lastValue) {
        if (!action.equalsIgnoreCase("Finish") && !action.equalsIgnoreCase("Accept") && !action.equalsIgnoreCase("Reject")
                && !action.equalsIgnoreCase("Reopen")) {
            // Any other action is sent at once with an empty status and the given bucket.
            details.sendTaskAction(action, firstValue, "", lastValue);
        } else {
            // The comment dialog reuses the edit-title layout with the notes view hidden; its OK
            // button gets the comment field, action, task id and bucket, and Cancel gets a
            // KeyboardHideClickListener.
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
            // The soft keyboard is forced open so the comment can be typed at once.
            details.appDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            Button okButton = (Button) details.appDialog.findViewById(R.id.edit_title_btn_ok);
            okButton.setText(action + " " + TaskCache.taskNameSingular);
            Button cancelButton = (Button) details.appDialog.findViewById(R.id.edit_title_btn_cancel);
            okButton.setOnClickListener(new InputDialogClickListener(details, commentText, action, firstValue, lastValue));
            cancelButton.setOnClickListener(new KeyboardHideClickListener(details, commentText));
            MAThemeUtil themeUtil = MAThemeUtil.INSTANCE;
            themeUtil.setDialogTitleColor(details.appDialog, dialogTitle);
            okButton.setTextColor(themeUtil.getThemeColor(details.activityRef.get()));
            cancelButton.setTextColor(themeUtil.getThemeColor(details.activityRef.get()));
            details.appDialog.show();
        }
    }
    /**
     * Sets the drawee's aspect ratio from the decoded image size and lets the height wrap, so 1200
     * by 800 gives 1.5; the float cast keeps the ratio from being truncated by integer division,
     * and null info changes nothing.
     */
    static void updateImageAspectRatio(AdvancedTaskDetails details, SimpleDraweeView imageView, ImageInfo imageInfo) {
        if (imageInfo != null) {
            imageView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
    /**
     * Requests project milestones only when the shared temp list is empty, and the reply in
     * cacheModified opens the picker. The milestone buttons clear that list before calling, so
     * from there a request is always sent.
     */
    static void openProjectMilestoneList(AdvancedTaskDetails details) {
        Log.d("AdvancedTaskDetails", "openProjectMilestoneList - start");
        ArrayList<TaskMileStone> tempTaskMileStoneList = Cache.tempTaskMileStoneList;
        if (tempTaskMileStoneList == null || tempTaskMileStoneList.size() == 0) {
            ProgressDialogHandler.show(details.activityRef.get(), details.getString(R.string.processing_str), true, false, "1");
            RequestUtility.sendProjectTaskMileStoneRequest(details.activityRef.get(), details.activityRef.get(), details.projectId);
        }
        Log.d("AdvancedTaskDetails", "openProjectMilestoneList- end");
    }
    /**
     * Same as the project case but sends the personal milestone request, which takes no project
     * id.
     */
    static void openPersonalMilestoneList(AdvancedTaskDetails details) {
        Log.d("AdvancedTaskDetails", "openProjectMilestoneList - start");
        ArrayList<TaskMileStone> tempTaskMileStoneList = Cache.tempTaskMileStoneList;
        if (tempTaskMileStoneList == null || tempTaskMileStoneList.size() == 0) {
            ProgressDialogHandler.show(details.activityRef.get(), details.getString(R.string.processing_str), true, false, "1");
            RequestUtility.sendPersonalTaskMileStoneRequest(details.activityRef.get(), details.activityRef.get());
        }
        Log.d("AdvancedTaskDetails", "openProjectMilestoneList- end");
    }
    /**
     * Copies the task's mLink; on success the copy_to_clipboard text goes to mHandler as a what -1
     * message, the form this class uses for every user-facing message.
     */
    static void copyTaskLink(AdvancedTaskDetails details) {
        if (Utility.copytext(details.task.mLink, details.activityRef.get())) {
            Message message = details.mHandler.obtainMessage(-1, 0, 0, details.getString(R.string.copy_to_clipboard));
            details.mHandler.sendMessage(message);
        }
    }
    /**
     * Builds the editable form. A null task means add mode; otherwise the task is stored and, if
     * it sits in the "Completed_Tasks" bucket, only its notes become editable.
     */
    private void createAddEditTaskView2(AdvancedTask task) {
        Log.d("AdvancedTaskDetails", "createAddEditTaskView() - begin");

        // Rebinds the four row references and hides their buttons; later steps show again the
        // buttons that apply.
        initializeLayoutInflaters();

        if (task == null) {
            // Add mode → Create new task
            enableFields2();
            // Defaults for add mode: the assignee comes from getTaskAssignee with no task, and the
            // reviewers from the ids in attachmentList, falling back to the current user. The
            // argument is resolved before setReviewerUsers clears the list, so the ids survive.
            assigneeText = setResponsibleUsers(getTaskAssignee());
            originalName = setReviewerUsers(getColleaguesOrMyUser(attachmentList));
            enableEditing();

            TextView priorityText = (TextView) findViewById(R.id.mt_task_priority_name);
            ImageView priorityColor = (ImageView) findViewById(R.id.mt_task_priority_icon);
            // The default priority shown is the first entry with a non-null value in
            // taskPriorityList's iteration order; only the label and color change, and priorityId
            // is left as it is.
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

            // bucket must be non-null here; the comparison ignores case.
            if (this.task.bucket.equalsIgnoreCase("Completed_Tasks")) {
                // Completed tasks → only the notes become editable
                Log.d("AdvancedTaskDetails", "enableEditTaskNotes() - begin");
                findViewById(R.id.mt_task_notes).setEnabled(true);
                findViewById(R.id.mt_task_notes).setFocusable(true);
                findViewById(R.id.mt_task_notes).setFocusableInTouchMode(true);
                if (titleTextWatcher != null) {
                    ((EditText) findViewById(R.id.mt_task_notes)).addTextChangedListener(titleTextWatcher);
                }

                Log.d("AdvancedTaskDetails", "enableEditTaskNotes() - end");
            } else {
                enableFields2();
                assigneeText = setResponsibleUsers(getTaskAssignee());
                originalName = setReviewerUsers(getColleaguesOrMyUser(attachmentList));
                enableEditing();
                // Project tasks keep the project visibility fixed; personal tasks get the
                // visibility picker.
                if (task.isProject) {
                    setVisibilityEnabled(false);
                } else {
                    setVisibilityEnabled(true);
                }

            }
        }

        Log.d("AdvancedTaskDetails", "createAddEditTaskView() - end");
    }

    /**
     * Sets up the project, assignee and milestone rows according to guest status, task kind and
     * projectId, then routes every picker row and button to onClick. The project-choosing branches
     * run in add and edit mode; in view mode only the milestone of a project task is rebound.
     */
    private void enableFields2() {
        Log.d("AdvancedTaskDetails", "enableFields() - begin");
        findViewById(R.id.mt_task_title).setEnabled(true);
        findViewById(R.id.mt_task_title).setFocusable(true);
        findViewById(R.id.mt_task_title).setFocusableInTouchMode(true);
        if (!isEditMode && task != null) {
            // Existing task in view mode: only project tasks bind their milestone
            if (task.isProject)
                bindMilestone();
        } else {
            // Guests always work inside a project: the first cached task project is used; if none
            // is cached and the full list has not been fetched the project picker opens; otherwise
            // a no-projects toast is shown.
            if (Engage.isGuestUser) {
                MATeamsCache.getInstance();
                Vector<Project> projects = MATeamsCache.getAllTaskProjects();
                if (projects != null && projects.size() > 0) {
                    projectId = projects.get(0).id;

                    updateProject(projectId);
                    setupResponsibleButton(true);
                    bindMilestone();
                } else if (!Cache.isCompleteProjectListFetched) {
                    openProjectList2();
                } else {
                    MAToast.makeText(activityRef.get(), getResources().getString(R.string.no_txt) + " " + ConfigurationCache.ProjectPluralName + " " + getResources().getString(R.string.available_txt), Toast.LENGTH_LONG);
                }

            } else {

                // An existing project task keeps its project, uses the project member chooser and
                // hides the visibility button.
                if (task != null && task.isProject) {
                    projectId = task.projectId;
                    updateProject(projectId);
                    setupResponsibleButton(true);
                    findViewById(R.id.mt_task_visibility_btn).setVisibility(View.GONE);
                    bindMilestone();
                } else if (projectId != null && projectId.trim().length() > 0) {
                    updateProject(projectId);
                    if (task != null && !isEditMode && task.isProject) {
                        setupResponsibleButton(true);
                        bindMilestone();
                    }
                } else {
                    // With no project known, an existing personal task uses "-1". A new task shows
                    // all picker buttons and takes the first task project when the user is a guest
                    // or personal tasks are not allowed; otherwise it uses "-1".
                    if (task != null) {
                        if (task.isProject)
                            projectId = task.projectId;
                        else projectId = "-1";
                    } else {
                        responsibleLayout.findViewById(R.id.mt_task_responsible_btn).setVisibility(View.VISIBLE);
                        reviewerLayout.findViewById(R.id.mt_task_reviewer_btn).setVisibility(View.VISIBLE);
                        projectLayout.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);
                        milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setVisibility(View.VISIBLE);

                        if (Engage.isGuestUser || !ConfigurationCache.isPersonalTaskAllowed) {
                            MATeamsCache.getInstance();
                            Vector<Project> projects = MATeamsCache.getAllTaskProjects();
                            if (projects != null && projects.size() > 0)
                                projectId = projects.get(0).id;
                        } else projectId = "-1";
                    }
                    updateProject(projectId);
                    // Without a project the assignee picker uses the colleague chooser; with one
                    // it lists project members.
                    if (projectId == null || projectId.equals("-1")) {
                        setupResponsibleButton(false);
                    } else {
                        setupResponsibleButton(true);
                    }
                    bindMilestone();
                }

            }

        }
        // These rows are wired on every call; setReadonlyView removes the row listeners again in
        // view mode.
        findViewById(R.id.task_type_view).setOnClickListener(activityRef.get());
        findViewById(R.id.mt_task_type_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.mt_task_type_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.task_priority_view).setOnClickListener(activityRef.get());
        findViewById(R.id.mt_task_priority_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.mt_task_priority_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.task_due_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.mt_task_due_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.mt_task_due_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.mt_task_notes).setEnabled(true);
        findViewById(R.id.mt_task_notes).setFocusable(true);
        findViewById(R.id.mt_task_notes).setFocusableInTouchMode(true);
        findViewById(R.id.task_bestcase_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.mt_task_bestcase_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.mt_task_bestcase_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.task_worstcase_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.mt_task_worstcase_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.mt_task_worstcase_btn).setOnClickListener(activityRef.get());

        Log.d("AdvancedTaskDetails", "enableFields() - begin");
    }
    /**
     * The base class sees each reply first; when it marks the reply handled, nothing below runs.
     * isLoadingTask is cleared for every other reply, errors included.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("AdvancedTaskDetails", "cacheModified(): BEGIN");
        Log.d("AdvancedTaskDetails", "cacheModified response: " + transaction.mResponse.response);
        MResponse mresponse = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        if (mresponse.isHandled) {
            Log.d("AdvancedTaskDetails", "cacheModified(): END");
            return mresponse;
        }
        isLoadingTask = false;
        // On error the progress dialog is dismissed and the error text is posted; for request type
        // 107 the screen also closes with RESULT_CANCELED.
        if (mresponse.isError) {
            String errorString = mresponse.errorString;
            ProgressDialogHandler.dismiss(activityRef.get(), "1");
            Message message = mHandler.obtainMessage(-1, 0, 0, errorString);
            mHandler.sendMessage(message);

            if (requestType == 107) {
                setResult(Activity.RESULT_CANCELED);
                isActivityPerformed = true;
                finish();
            }
        } else {
            switch (requestType) {
                case 614:
                case 615:
                    // For types 614 and 615 the hashtag chooser reloads its data when the fragment
                    // exists.
                    Message message = mHandler.obtainMessage(2, requestType, 3);
                    if (message.what == 2 && (message.arg1 == 614 || message.arg1 == 615) && hashTagFragment != null)
                        hashTagFragment.setData();
                    break;

                // Type 112 is the team member request sent by openProjectMembersList. extraInfo
                // carries ProjectId and "original", the tab, so the chooser reopens for the same
                // tab, and 500 or more members sets hasManyMembers, matching the 500 requested per
                // page.
                case 112:
                    Log.d("AdvancedTaskDetails", "gotResponse() - response :: " + transaction.mResponse.response);
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    HashMap<String, Object> hashmap = (HashMap<String, Object>) transaction.mResponse.response.get("data");
                    if (hashmap != null) {
                        ArrayList users = (ArrayList) hashmap.get("members");
                        if (users != null && users.size() > 0) {
                            projectId = (String) ((HashMap<String, Object>) transaction.extraInfo).get("ProjectId");
                            int target = (Integer) ((HashMap<String, Object>) transaction.extraInfo).get("original");
                            if (users.size() < Integer.valueOf("500"))
                                hasManyMembers = false;
                            else
                                hasManyMembers = true;

                            openProjectMembersList(target);
                        } else {
                            showMessage(R.string.no_team_members_available);
                        }
                    } else
                        showMessage(R.string.no_team_members_available);
                    break;
                // The progress layout is hidden, the form shown, and callOnCreate rebuilds the
                // screen from savedState now that the task is in the cache.
                case 107:
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    contentLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    callOnCreate(savedState);
                    break;
                // Success text is built from the action: one ending in "e" gets "d", others get
                // "ed", so "Complete" becomes "Completed successfully ! " and "Finish" becomes
                // "Finished successfully ! ". Every action except Start sets refreshRequired.
                case 106:
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    if (mresponse.response.containsKey("data")) {
                        String action = (String) ((HashMap<String, Object>) transaction.extraInfo).get("action");
                        if (action != null && !action.isEmpty()) {
                            String suffix;
                            if (action.endsWith("e"))
                                suffix = "d successfully ! ";
                            else suffix = "ed successfully ! ";
                            Message actionMessage = mHandler.obtainMessage(-1, 0, 0, TaskCache.taskNameSingular + " " + action + suffix);
                            mHandler.sendMessage(actionMessage);
                        }
                        AdvancedTask updatedTask = (AdvancedTask) ((HashMap<String, Object>) mresponse.response.get("data")).get("task");
                        if (updatedTask.actions.size() == 0)
                            updateHeaderBar(headerTitle);
                        if (action != null && !action.equalsIgnoreCase("Start"))
                            refreshRequired = true;
                        else
                            refreshRequired = false;
                    } else {
                        String errorString = mresponse.errorString;
                        mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, errorString));
                    }
                    break;
                // Opens the milestone picker with request code 3, passing the current milestone
                // tag and projectId, or shows no_milestone_available when the temp list is empty.
                case 344:
                    Log.d("AdvancedTaskDetails", "gotResponse() - response :: " + transaction.mResponse.response);
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    ArrayList<TaskMileStone> mList = Cache.tempTaskMileStoneList;
                    if (mList != null && mList.size() > 0) {
                        Intent intent = new Intent(getApplicationContext(), SelectProjectTaskMileStone.class);
                        intent.putExtra("selected_id", milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() != null ? (String) milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() : "");
                        intent.putExtra("projectId", projectId);
                        isActivityPerformed = true;
                        startActivityForResult(intent, 3);
                    } else showMessage(R.string.no_milestone_available);
                    break;

                // Same as the previous case, but the picker is started without a projectId.
                case 345:
                    Log.d("AdvancedTaskDetails", "gotResponse() - response :: " + transaction.mResponse.response);
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    ArrayList<TaskMileStone> mMilestonelist = Cache.tempTaskMileStoneList;
                    if (mMilestonelist != null && mMilestonelist.size() > 0) {
                        Intent intent = new Intent(getApplicationContext(), SelectProjectTaskMileStone.class);
                        intent.putExtra("selected_id", milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() != null ? (String) milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() : "");
                        isActivityPerformed = true;
                        startActivityForResult(intent, 3);
                    } else showMessage(R.string.no_milestone_available);
                    break;
                // The returned "id" becomes feedId; openFeedDetails then opens FeedDetailsView
                // instead of sending another request.
                case 108:
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    String adhocTitleStr = (String) mresponse.response.get("id");
                    if (adhocTitleStr != null && adhocTitleStr.trim().length() > 0) {
                        feedId = adhocTitleStr;
                        openFeedDetails();
                    }
                    break;

                // After a delete the screen closes with refreshRequired true, so the caller
                // reloads its list.
                case 105:
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    message = mHandler.obtainMessage(-1, 0, 0, TaskCache.taskNameSingular + " " + getString(R.string.deleted) + " " + getString(R.string.successfully));
                    mHandler.sendMessage(message);
                    Intent intent = new Intent();
                    refreshRequired = true;
                    intent.putExtra("refreshRequired", refreshRequired);
                    setResult(fromCustomLanding ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);

                    isActivityPerformed = true;
                    finish();
                    break;

                // Redraws the read-only attachment list from task.attachments.
                case 403:
                    updateAttachmentsView();
                    break;

                // Closes the screen, returning the refreshRequired value that saveTask computed
                // for an edit.
                case 103:
                case 104:
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    isChanged = true;
                    isActivityPerformed = true;
                    intent = new Intent();
                    intent.putExtra("refreshRequired", refreshRequired);
                    setResult(fromCustomLanding ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);

                    finish();
                    break;

                default:
                    break;
            }
        }
        Log.d("AdvancedTaskDetails", "cacheModified(): END");
        return mresponse;
    }

    /**
     * Handles results from the attachment pickers (8), the audio recorder (208), the colleague and
     * project choosers (0 and 1) and the milestone picker (3); non-OK results change nothing
     * beyond the project member clearing at the top.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // For every request except the milestone picker, the member list of the current project's
        // conversation in MATeamsCache is cleared.
        if(projectId != null && requestCode != 3) {
            MConversation conversation = MATeamsCache.getInstance()
                    .getProject(projectId); 
            if (conversation != null)
                conversation.members.clear();
        }

        if(resultCode == RESULT_OK){
            switch(requestCode){
                // Request code 8 is shared by the camera, gallery and file chooser launches, so
                // the result's own extras decide what arrived.
                case 8:
                    if(resultCode != RESULT_OK)
                        return;
                    findViewById(R.id.normal_attachment_view).setVisibility(View.VISIBLE);
                    // A single captured item goes straight to addAttachment.
                    if(data.hasExtra("captured_item")){
                        CustomGalleryItem customGalleryItem = (CustomGalleryItem) data.getSerializableExtra("captured_item");
                        addAttachment(customGalleryItem);
                    }else{
                        
                        ArrayList<CustomGalleryItem> lcapturedVideos = new ArrayList<>();
                        ArrayList<CustomGalleryItem> lcapturedItems = new ArrayList<>();
                        ArrayList<CustomGalleryItem> lcapturedAudios = new ArrayList<>();
                        ArrayList<CustomGalleryItem> lcapturedFiles = new ArrayList<>();	
                        ArrayList<CustomGalleryItem> originalList =  new ArrayList<>();
                        ArrayList<CustomGalleryItem> deletedAttachments =  new ArrayList<>();
                        ArrayList<CustomGalleryItem> lcapturedAttachments =  new ArrayList<>();
                    
                        // Otherwise "updated_list" holds the full selection for one media kind,
                        // named by "mimetype"; "image/video" adds captured items, and any other
                        // kind replaces the earlier picks of that kind.
                        ArrayList<CustomGalleryItem> updatedList = (ArrayList <CustomGalleryItem>)data.getSerializableExtra("updated_list");
                        String mimeType = data.getStringExtra("mimetype");
                        
                        // Existing gallery picks are split by kind so picks of the other kinds
                        // carry over into the rebuilt galleryItems; any that checkForFileSize
                        // rejects against the 200 limit are named in an error message.
                        if (!mimeType.equalsIgnoreCase("image/video")  && galleryItems.size()>0) {
                            final int videoMaxSize = 200;
                            int errorMode=0;
                            String strFileName = "";
                            
                            for (CustomGalleryItem item : galleryItems) {
                                String fileName = item.fileName;									
                                if(FileUtility.checkForFileSize(item.fileSize,videoMaxSize))
                                {
                                    strFileName += fileName+",";
                                    errorMode =1;
                                }
                                // Split the already picked items by type
                                if (item.mimeType.startsWith("video")) {
                                    lcapturedVideos.add(item);
                                } else if (item.mimeType.startsWith("image")) {
                                    lcapturedItems.add(item);
                                } else if (item.mimeType.startsWith("audio") || item.mimeType.startsWith("application")) {
                                    lcapturedAudios.add(item);
                                } else if (item.mimeType.startsWith("file") || item.mimeType.startsWith("text")) {
                                    lcapturedFiles.add(item);
                                }
                            }
                            
                            if (errorMode == 1) {
                                
                                Message m = mHandler.obtainMessage(-1, 1, 1,
                                        strFileName.substring(0, strFileName.length() - 1)
                                                + " "
                                                + String.format(
                                                        getString(R.string.error_in_uploading_video_file),
                                                        String.valueOf(videoMaxSize)));
    
                                mHandler.sendMessage(m);
    
                            
                            }						
                        }
                        
                        if(mimeType.equalsIgnoreCase("image/video")){
                            
                            final int videoMaxSize = 200;							
                            int errorMode=0;
                            String strFileName = "";
                            
                            // Items that pass the size check get a fresh Attachment stamped with
                            // pendingAction; items that fail are only named in the message.
                            for (CustomGalleryItem item : updatedList) {
                                String fileName = item.fileName;									 
                                if(FileUtility.checkForFileSize(item.fileSize,videoMaxSize))
                                {
                                    strFileName += fileName+",";
                                    errorMode =1;
                                }
                                else {
                                    Attachment attachment = Utility.getAttachment(item, "" + System.currentTimeMillis(), "", "");
                                    attachment.taskID = pendingAction;
                                    item.attachmemt = attachment;
                                    
                                    lcapturedAttachments.add(item);
                                    
                                    // The 2 ms pause makes the System.currentTimeMillis() values
                                    // passed to getAttachment differ between consecutive items.
                                    try {
                                        Thread.sleep(2);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            
                            if (errorMode == 1) {							
                                Message m = mHandler.obtainMessage(-1, 1, 1,
                                        strFileName.substring(0, strFileName.length() - 1)
                                                + " "
                                                + String.format(
                                                        getString(R.string.error_in_uploading_video_file),
                                                        String.valueOf(videoMaxSize)));
    
                                mHandler.sendMessage(m);
    
                            }
                                                
                        }else if (mimeType.startsWith("video")) {							
                            // The earlier video picks move to originalList so the reconciliation
                            // below can keep or drop each one.
                            originalList.addAll(lcapturedVideos);
                            lcapturedVideos.clear();								
                            
                            final int videoMaxSize = 200;							
                            int errorMode=0;
                            String strFileName = "";
                            for (CustomGalleryItem item : updatedList) {
                                String fileName = item.fileName;									
                                if(FileUtility.checkForFileSize(item.fileSize,videoMaxSize))
                                {
                                    strFileName += fileName+",";
                                    errorMode =1;
                                }
                                else {
                                    Attachment attachment = Utility.getAttachment(item, "" + System.currentTimeMillis(), "", "");
                                    attachment.taskID = pendingAction;
                                    item.attachmemt = attachment;
                                    lcapturedVideos.add(item);
                                    
                                    try {
                                        Thread.sleep(2);
                                    } catch (Exception e) {

                                    }
                                }
                                
                            }
                            
                            if (errorMode == 1) {							
                                Message m = mHandler.obtainMessage(-1, 1, 1,
                                        strFileName.substring(0, strFileName.length() - 1)
                                                + " "
                                                + String.format(
                                                        getString(R.string.error_in_uploading_video_file),
                                                        String.valueOf(videoMaxSize)));
    
                                mHandler.sendMessage(m);
    
                            }
                            
                            // break leaves the whole switch when no video passed the size check,
                            // skipping reconciliation, but setupAttachmentViews and scrollToBottom
                            // after the switch still run.
                            if(lcapturedVideos.isEmpty()){
                                break;
                            }							
                        
                        } else if (mimeType.startsWith("image")) {							
                            // Image picks flagged isCaptured go straight to capturedItems; the
                            // rest replace the earlier gallery images.
                            originalList.addAll(lcapturedItems);
                            lcapturedItems.clear();
                            
                            for (CustomGalleryItem item : updatedList) {
                                Attachment attachment = Utility.getAttachment(item, "" + System.currentTimeMillis(), "", "");
                                attachment.taskID = pendingAction;
                                item.attachmemt = attachment;
                                if (item.isCaptured) {
                                    capturedItems.add(item);
                                } else {
                                    lcapturedItems.add(item);
                                }									
                                try {
                                    Thread.sleep(2);
                                } catch (Exception e) {

                                }
                            }							
                        } else if (mimeType.startsWith("audio") || mimeType.startsWith("application")) {							
                            originalList.addAll(lcapturedAudios);
                            lcapturedAudios.clear();
                            
                            for (CustomGalleryItem item : updatedList) {
                                Attachment attachment = Utility.getAttachment(item, "" + System.currentTimeMillis(), "", "");
                                attachment.taskID = pendingAction;
                                item.attachmemt = attachment;
                                lcapturedAudios.add(item);
                                try {
                                    Thread.sleep(2);
                                } catch (Exception e) {

                                }
                            }								 
                        }else if (mimeType.startsWith("file") || mimeType.startsWith("text") ) {							
                            // Files whose extension is a video extension are held to the 200
                            // limit; other files go through the one-argument checkForFileSize.
                            originalList.addAll(lcapturedFiles);
                            lcapturedFiles.clear();
                            
                            final int videoMaxSize = 200;
                            int errorMode=0;
                            int videoErrorMode=0;
                            String strFileName = "";
                            String strVideoName = "";
                            for (CustomGalleryItem item : updatedList) {
                                String fileName = item.fileName;
                                String ext = FileUtility.getFileExtention(item.sdcardPath);
                                
                                if (FileUtility.isVideo(ext)) {
                                    if(FileUtility.checkForFileSize(item.fileSize,videoMaxSize)){
                                        strVideoName += fileName+",";
                                        videoErrorMode =1;
                                    }else{
                                        item.attachmemt=Utility.getAttachment(item, "" + System.currentTimeMillis(), "", "");
                                        lcapturedFiles.add(item);
                                        try {
                                            Thread.sleep(2);
                                        } catch (Exception e) {
    
                                        }
                                    }
                                } else {
                                    if(FileUtility.checkForFileSize(item.fileSize)){								
                                        strFileName += fileName+",";
                                        errorMode =1;									
                                    }else{									
                                        Attachment attachment = Utility.getAttachment(item, "" + System.currentTimeMillis(), "", "");
                                        attachment.taskID = pendingAction;
                                        item.attachmemt = attachment;
                                        lcapturedFiles.add(item);
                                        try {
                                            Thread.sleep(2);
                                        } catch (Exception e) {
    
                                        }
                                    }
                                }								
                            }
                            
                            if (errorMode ==1 || videoErrorMode ==1) {								
                                // The message is a video line, a newline, then a file line, with
                                // each part present only if that kind had a rejected item.
                                strVideoName=  (videoErrorMode == 1 ? (strVideoName.substring(0, strVideoName.length() - 1)
                                        + " "
                                        + String.format(
                                                getString(R.string.error_in_uploading_video_file),
                                                String.valueOf(videoMaxSize))+"\n") : "" )+ (errorMode == 1 ? (strFileName.substring(0, strFileName.length() - 1)
                                                + " "
                                                + getString(R.string.error_in_uploading_large_file)
                                                ) : "" );
                                Message m = mHandler.obtainMessage(-1, 1, 1,
                                        strVideoName);
    
                                mHandler.sendMessage(m);	
                            }
                            if(lcapturedFiles.isEmpty()){								
                                break;
                            }	
                            
                        }					
                        
                        // The "image/video" case only appends its captures; galleryItems is left
                        // as it was.
                        if(mimeType.equalsIgnoreCase("image/video")){
                            if(lcapturedAttachments.size()>0){
                                capturedItems.addAll(lcapturedAttachments);
                            }							
                        }else{
                            // Carry over existing attachments and collect the deselected items to remove from the upload model
                            if(mimeType.startsWith("video")){
                                // Each earlier pick that appears again by id hands its existing
                                // attachment to the new item; earlier picks not chosen again go to
                                // deletedAttachments. For earlier A and B and new B and C, B keeps
                                // its attachment, A is deleted and C is new.
                                for (int counter = 0; counter < originalList.size(); counter++) {	
                                    boolean flag = false;
                                    for (int innerCounter = 0; innerCounter < lcapturedVideos
                                            .size(); innerCounter++) {		
                                        if (originalList.get(counter).id.equals(lcapturedVideos
                                                .get(innerCounter).id)) {												
                                            lcapturedVideos.get(innerCounter).attachmemt=originalList.get(counter).attachmemt;
                                            flag = true;
                                            break;
                                        }
                                    }										
                                    if (!flag) {														
                                        deletedAttachments.add(originalList.get(counter));
                                    }
                                }
                            }else if(mimeType.startsWith("image")){
                                for (int counter = 0; counter < originalList.size(); counter++) {
                                    boolean flag = false;
                                    for (int innerCounter = 0; innerCounter < lcapturedItems
                                            .size(); innerCounter++) {
                                        if (originalList.get(counter).id.equals(lcapturedItems
                                                .get(innerCounter).id)) {
                                            lcapturedItems.get(innerCounter).attachmemt=originalList.get(counter).attachmemt;
                                            flag = true;
                                            break;
                                        }										
                                    }							
                                    if (!flag) {
                                        deletedAttachments.add(originalList.get(counter));
                                    }
                                }
                            }else if(mimeType.startsWith("audio") || mimeType.startsWith("application")){
                                
                                for (int counter = 0; counter < originalList.size(); counter++) {
                                    boolean flag = false;
                                    for (int innerCounter = 0; innerCounter < lcapturedAudios
                                            .size(); innerCounter++) {
                                        if (originalList.get(counter).id.equals(lcapturedAudios
                                                .get(innerCounter).id)) {
                                        
                                            lcapturedAudios.get(innerCounter).attachmemt=originalList.get(counter).attachmemt;
                                            flag = true;
                                            break;
                                        }										
                                    }							
                                    if (!flag) {
                                        deletedAttachments.add(originalList.get(counter));
                                    }
                                }
                                
                            }else if(mimeType.startsWith("file") || mimeType.startsWith("text")){
                                for (int counter = 0; counter < originalList.size(); counter++) {
                                    boolean flag = false;
                                    for (int innerCounter = 0; innerCounter < lcapturedFiles
                                            .size(); innerCounter++) {
                                        if (originalList.get(counter).id.equals(lcapturedFiles
                                                .get(innerCounter).id)) {
                                            lcapturedFiles.get(innerCounter).attachmemt=originalList.get(counter).attachmemt;
                                            flag = true;
                                            break;
                                        }										
                                    }							
                                    if (!flag) {
                                        deletedAttachments.add(originalList.get(counter));
                                    }
                                }
                            }
                            
                            // Clean the gallery items
                            galleryItems.clear();
                            if(lcapturedVideos.size()>0)
                            galleryItems.addAll(lcapturedVideos);
                            if(lcapturedItems.size()>0)
                            galleryItems.addAll(lcapturedItems);
                            if(lcapturedAudios.size()>0)
                            galleryItems.addAll(lcapturedAudios);
                            if(lcapturedFiles.size()>0)
                            galleryItems.addAll(lcapturedFiles);

                        }
                        
                        
                        // Sort the items 
                        ArrayList<CustomGalleryItem> files = new ArrayList<>();
                        // The displayed list is captures plus gallery picks, sorted by updated
                        // time.
                        if(capturedItems.size()>0)
                        files.addAll(capturedItems);
                        files.addAll(galleryItems);
                        Cache.getInstance().sortListByUpdatedTime(files);

                        // Add the items to the main UI
                        attachmentItems.clear();
                        attachmentItems.addAll(files);
                        // Only the list for the arriving kind goes to addAttachments, which
                        // creates or updates the upload model.
                        if(mimeType.equalsIgnoreCase("image/video"))
                            addAttachments(capturedItems);  							
                        else if(mimeType.startsWith("video"))
                            addAttachments(lcapturedVideos);  
                        else if(mimeType.startsWith("image"))
                            addAttachments(lcapturedItems); 							
                        else if(mimeType.startsWith("audio") || mimeType.startsWith("application"))
                            addAttachments(lcapturedAudios);
                        else if (mimeType.startsWith("file") || mimeType.startsWith("text")) 
                            addAttachments(lcapturedFiles);
                        

                        // Remove the deselected items from the upload model
                        if (deletedAttachments.size() > 0 && deletedAttachments.size() > 0
                                 && uploadModel != null) {
                            // Deselected items leave the upload model, the picked-model queue
                            // while the model's status is 0, and the draft's attachment list.
                            uploadModel.removeAttachment(deletedAttachments);

                            if(uploadModel.status == 0){
                                MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(uploadModel);
                            }

                            for (CustomGalleryItem item : deletedAttachments) {
                                advancedTask.attachments.remove(item.attachmemt);
                            }
                        }
                        
                        // SELECTED_ATTACHMENT_COUNT always tracks the displayed list size.
                        Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems.size();
                    }
                    break;
                case 208: {
                    if(data == null)
                        return;
                    // The recorder returns its recording as the first entry of "updated_list",
                    // which must not be empty.
                    ArrayList<CustomGalleryItem> editedItems = new ArrayList<>();
                    editedItems.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list"));
                    findViewById(R.id.normal_attachment_view).setVisibility(View.VISIBLE);
                    addAttachment(editedItems.get(0));
                    break;
                }
                case 205:
                case 206:
                    // Request codes 205 and 206 return before the attachment views are rebuilt.
                    return;
                default:
                    if(data == null)
                        return;
                    
                    Bundle bundle = data.getExtras();
                    
                    if(bundle == null)
                        return;
                
                    // Chooser results carry an "action" selection type: 0 and 1 are colleague
                    // picks, 2 a project pick and 3 a milestone pick; -1 or any other value
                    // changes nothing but the cache clearing below.
                    int selectionType = bundle.getInt("action", -1);
                    
                    ArrayList<String> arrayList = data.getExtras().getStringArrayList("data");
                    
                    Log.d("AdvancedTaskDetails", "onActivityResult :: "+arrayList);
                    String milestoneId;
                    if(selectionType == 0){	
                        if (!isLatestServer) {
                            hasChanges = true;
                            // Request code 0 fills the assignees and 1 the reviewers, matching the
                            // tab used as the request code in openColleagueChooser and
                            // openProjectMembersList.
                            switch(requestCode){
                                case 0:
                                    addedAttachments = arrayList;
                                    assigneeText = setResponsibleUsers(getColleaguesOrUnassigned(arrayList)); break;
                                case 1:
                                    attachmentList = arrayList;
                                    originalName = setReviewerUsers(getColleaguesOrMyUser(arrayList)); break;
                            }
                        }
                    }else if(selectionType == 3){
                        hasChanges = true;
                        // The returned id is looked up in Cache.tempTaskMileStoneList, and the
                        // match's id goes into the row tag that saveTask reads, with its name in
                        // the text.
                        milestoneId = ""+bundle.getString("sel_milestone_id", "");
                        if(!milestoneId.isEmpty()) {
                            TaskMileStone delTaskMileStone = null;
                            for (int i = 0, size = Cache.tempTaskMileStoneList.size(); i < size; i++) {
                                delTaskMileStone = Cache.tempTaskMileStoneList.get(i);
                                if (delTaskMileStone.id.equals(milestoneId)) {
                                    break;
                                }
                            }
                            if (delTaskMileStone != null) {

                                milestoneContainer.setVisibility(View.VISIBLE);
                                milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setVisibility(View.VISIBLE);
                                milestoneContainer.findViewById(R.id.mt_task_milestone_name).setTag(delTaskMileStone.id);
                                ((TextView) milestoneContainer.findViewById(R.id.mt_task_milestone_name)).setText(delTaskMileStone.name);
                            }
                        }
                    }else if(selectionType == 1){
                        hasChanges = true;
                        switch(requestCode){
                            case 0:
                                addedAttachments = arrayList;
                                assigneeText = setResponsibleUsers(getColleaguesOrUnassigned(arrayList)); break;
                            case 1:
                                attachmentList = arrayList;
                                originalName = setReviewerUsers(getColleaguesOrMyUser(arrayList)); break;
                        }
                    }else if (selectionType == 2) {						
                        hasChanges = true;
                        // A project pick takes the first returned id, or "" when none came back,
                        // resets the assignee to the default for that project, the reviewers to
                        // the current user and the milestone tag to "-1".
                        projectId = arrayList == null || arrayList.isEmpty() ? "" : ""+arrayList.get(0);
                        assigneeText = setResponsibleUsers(getColleaguesOrUnassigned(new ArrayList()));
                        updateProject(projectId);

                        attachmentList.clear();
                        attachmentList.add(Engage.myUser.id);
                        
                        originalName = setReviewerUsers(getColleaguesOrMyUser(attachmentList));
                        milestoneContainer.findViewById(R.id.mt_task_milestone_name).setTag("-1");
                        ((TextView) milestoneContainer.findViewById(R.id.mt_task_milestone_name)).setText("");
                    }
                    // The shared selection caches are cleared, and return skips the attachment
                    // redraw below.
                    Cache.selectedComposeUsers.clear();
                    Cache.selectedProjects.clear();
                    return;
            }			
            // Runs only for attachment results that reached the break: the preview list is rebuilt
            // and scrolled to the end.
            setupAttachmentViews();
            scrollToBottom();		
        }
    }

    @Override
    public void onClick(View v) {
        
        // Every click in the form, in its dialogs and in the attachment previews arrives here and
        // is told apart by view id.
        if (v.getId() == R.id.task_type_view || v.getId() == R.id.mt_task_type_btn) {
           
            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(TaskCache.taskNameSingular + " " + getString(R.string.type));
            builder.setIcon(0);

            TextView typeText = findViewById(R.id.mt_task_type_name);
            TextAwesome typeIcon = findViewById(R.id.mt_task_type_icon);
            assigneeList = new Vector();
            assigneeList.add("Not Specified");

            // Default types are added when the type list is empty.
            if (TaskCache.taskTypeList.keySet().isEmpty()) {
                TaskCache.addDefaultTypes();
            }

            assigneeList.addAll(TaskCache.taskTypeList.keySet());

            assigneeVector = new Vector();
            assigneeVector.add("Not Specified");


            Set set = TaskCache.taskTypeList.entrySet();
            Iterator iterator = set.iterator();

            while (iterator.hasNext()) {
                Map.Entry mentry = (Map.Entry) iterator.next();
                if (mentry.getValue() != null) {
                    assigneeVector.add(((String[]) mentry.getValue())[0]);
                }
            }

            selectedType = typeText.getText().toString();
            // The current label's position in assigneeVector is preselected; a label not in the
            // list gives -1, and no item is checked.
            int selectedIndex = assigneeVector.indexOf(selectedType);


            builder.setSingleChoiceItems((String[]) assigneeVector.toArray(new String[assigneeVector.size()]), selectedIndex,
                    new TaskTypeClickListener(this, typeIcon, 
                            typeText));

            UiUtility.showThemeAlertDialog(builder.create(), activityRef.get(), TaskCache.taskNameSingular + " " + getString(R.string.type));
        } else if (v.getId() == R.id.task_priority_view || v.getId() == R.id.mt_task_priority_btn) {
          
            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(TaskCache.taskNameSingular + " Priority");
            builder.setIcon(0);

            TextView priorityText = findViewById(R.id.mt_task_priority_name);
            ImageView priorityIcon = findViewById(R.id.mt_task_priority_icon);

            Vector tempVector = new Vector();
            // tempVector holds every priority key, while priorityVector and iconVector hold the
            // names and colors of non-null entries in step with each other.
            tempVector.addAll(TaskCache.taskPriorityList.keySet());
            Vector priorityVector = new Vector();
            Vector iconVector = new Vector();

            Set set = TaskCache.taskPriorityList.entrySet();
            Iterator iterator = set.iterator();

            while (iterator.hasNext()) {
                Map.Entry mentry = (Map.Entry) iterator.next();
                if (mentry.getValue() != null) {
                    priorityVector.add(((String[]) mentry.getValue())[0]);
                    iconVector.add(((String[]) mentry.getValue())[1]);
                }
            }


            int selectedIndex = priorityVector.indexOf(priorityText.getText().toString());

            builder.setSingleChoiceItems((String[]) priorityVector.toArray(new String[priorityVector.size()]), selectedIndex,
                    new TaskDetailsClickListener(this, priorityText, priorityVector, 
                            tempVector, iconVector, priorityIcon));

            UiUtility.showThemeAlertDialog(builder.create(), activityRef.get(), TaskCache.taskNameSingular + " " + getString(R.string.priority));
        } else if (v.getId() == R.id.task_due_layout || v.getId() == R.id.mt_task_due_btn) {
           
            TextView dueDateText = findViewById(R.id.mt_task_due_name);
            final Calendar myCalendar = Calendar.getInstance();
            // day gets the year, month the zero-based month and dayOfMonth the day; Calendar.set
            // receives them back in that pairing.
            day = myCalendar.get(Calendar.YEAR);
            month = myCalendar.get(Calendar.MONTH);
            dayOfMonth = myCalendar.get(Calendar.DAY_OF_MONTH);

            boolean isSetDate = false;
            // minDate is now, so past days cannot be chosen in the picker.
            Date minDate = new Date(System.currentTimeMillis());

            // When creating or editing, the picker starts at the label's date; text parseDate
            // cannot read throws NumberFormatException and falls back to the stored task.date.
            if (isEditMode || task == null) {
                try {

                    String cnvrttime = dueDateText.getText().toString();
                    if (!cnvrttime.equalsIgnoreCase(getString(R.string.not_specified))) {
                        parseDate(cnvrttime);
                        isSetDate = true;
                        myCalendar.set(Calendar.YEAR, day);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    }


                } catch (NumberFormatException e) {
                    if (task != null) {
                        if (task.date != null && !task.date.isEmpty()) {
                            parseDate(TimeUtility.convertEpochTimeToDate(task.date));
                            isSetDate = true;
                            myCalendar.set(Calendar.YEAR, day);
                            myCalendar.set(Calendar.MONTH, month);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        }
                    }

                }
            }


            SlideDateTimePicker dateFragment = new SlideDateTimePicker.Builder(getSupportFragmentManager())
                    .setListener(dateTimeListener)
                    .setInitialDate(new Date(myCalendar.getTimeInMillis()))
                    .setMinDate(minDate.getTime())
                    .setShowClear(isSetDate)
                    .setShowDateOnly(true)
                    .build();

            dateFragment.show();

        } else if (v.getId() == R.id.task_visibility_layout || v.getId() == R.id.mt_task_visibility_btn) {
            TextView visibiltyText = findViewById(R.id.mt_task_visibilty);
            AlertDialog.Builder initiateDialogBuilder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);

            initiateDialogBuilder.setTitle(TaskCache.taskNameSingular + " " + getString(R.string.str_visibility));
            initiateDialogBuilder.setIcon(0);

            int itemValue = 0;
            // Preselects item 0 for a "Private" label and item 1 for anything else.
            if (!"Private".equalsIgnoreCase(visibiltyText.getText().toString()))
                itemValue = 1;
            initiateDialogBuilder.setSingleChoiceItems(R.array.task_visibility, itemValue,
                    new AdvancedTaskDetailsPrivacyListener(this, visibiltyText));

            AlertDialog dialog = initiateDialogBuilder.create();

            UiUtility.showThemeAlertDialog(dialog, activityRef.get(), TaskCache.taskNameSingular + " " + getString(R.string.str_visibility));
        } else if (v.getId() == R.id.task_bestcase_layout || v.getId() == R.id.mt_task_bestcase_btn) {
            
            Context context = activityRef.get();
            TextView bestCaseTxt = findViewById(R.id.task_bestcase_value);
            TextView bestCaseUnitTxt = findViewById(R.id.task_bestcase_unit_txt);

            bestCaseDialog = new AppCompatDialog(context, R.style.AppCompatAlertDialogStyle);

            bestCaseDialog.setTitle(TaskCache.taskNameSingular + " " + getString(R.string.task_best_case));
            bestCaseDialog.setContentView(R.layout.task_effort_estimate);

            bestCaseDialog.findViewById(R.id.task_worstcase_view_id).setVisibility(View.GONE);
            bestCaseDialog.findViewById(R.id.task_bestcase_view_id).setVisibility(View.VISIBLE);

            Spinner bestcase_spinner = bestCaseDialog.findViewById(R.id.task_bestcase_spinner);

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activityRef.get(), R.array.mt_task_case_units, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bestcase_spinner.setAdapter(adapter);

            if (bestCaseTxt != null) {
                if (bestCaseTxt.length() > 0) {
                    ((EditText) bestCaseDialog.findViewById(R.id.task_bestcase)).setText(bestCaseTxt.getText().toString());

                    // The spinner is preset from the unit label: minutes to position 0, hours to
                    // 1, anything else to 2, and no unit to 0.
                    if (bestCaseUnitTxt != null && bestCaseUnitTxt.length() > 0) {
                        if (bestCaseUnitTxt.getText().equals(getString(R.string.task_minutes_txt))) {
                            bestcase_spinner.setSelection(0);
                        } else if (bestCaseUnitTxt.getText().equals(getString(R.string.task_hours_txt))) {
                            bestcase_spinner.setSelection(1);
                        } else {
                            bestcase_spinner.setSelection(2);
                        }
                    } else {
                        bestcase_spinner.setSelection(0);
                    }
                }
            }

            bestCaseDialog.show();
            // The OK and Cancel buttons of the estimate dialog come back to onClick through
            // activityRef.get().
            bestCaseDialog.findViewById(R.id.task_bestcase).setOnFocusChangeListener(new BestCaseSoftInputFocusListener(this));
            Button bestCaseOk = (Button) bestCaseDialog.findViewById(R.id.task_bestcase_btn_ok);
            Button bestCaseCancel = (Button) bestCaseDialog.findViewById(R.id.task_bestcase_btn_cancel);
            bestCaseOk.setOnClickListener(activityRef.get());
            bestCaseCancel.setOnClickListener(activityRef.get());
        } else if (v.getId() == R.id.task_worstcase_layout || v.getId() == R.id.mt_task_worstcase_btn) {
            Context context = activityRef.get();
            TextView worstCaseTxt = findViewById(R.id.task_worstcase_value);
            TextView worstCaseUnitTxt = findViewById(R.id.task_worstcase_unit_txt);

            // The worst-case dialog is stored in visibilityDialog, and its buttons are read from
            // that field when clicked.
            visibilityDialog = new AppCompatDialog(context, R.style.AppCompatAlertDialogStyle);

            visibilityDialog.setTitle(TaskCache.taskNameSingular + " " + getString(R.string.task_worst_case));
            visibilityDialog.setContentView(R.layout.task_effort_estimate);

            visibilityDialog.findViewById(R.id.task_worstcase_view_id).setVisibility(View.VISIBLE);
            visibilityDialog.findViewById(R.id.task_bestcase_view_id).setVisibility(View.GONE);

            Spinner worstcase_spinner = visibilityDialog.findViewById(R.id.task_worstcase_spinner);

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activityRef.get(),
                    R.array.mt_task_case_units, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            worstcase_spinner.setAdapter(adapter);

            if (worstCaseTxt != null) {
                if (worstCaseTxt.length() > 0) {
                    ((EditText) visibilityDialog.findViewById(R.id.task_worstcase)).setText(worstCaseTxt.getText().toString());

                    if (worstCaseUnitTxt != null && worstCaseUnitTxt.length() > 0) {
                        if (worstCaseUnitTxt.getText().equals(getString(R.string.task_minutes_txt))) {
                            worstcase_spinner.setSelection(0);
                        } else if (worstCaseUnitTxt.getText().equals(getString(R.string.task_hours_txt))) {
                            worstcase_spinner.setSelection(1);
                        } else {
                            worstcase_spinner.setSelection(2);
                        }
                    } else {
                        worstcase_spinner.setSelection(0);
                    }
                }
            }

            visibilityDialog.show();
            visibilityDialog.findViewById(R.id.task_worstcase).setOnFocusChangeListener(new SoftInputFocusListener(this));
            Button bestCaseOk = (Button) visibilityDialog.findViewById(R.id.task_worstcase_btn_ok);
            Button bestCaseCancel = (Button) visibilityDialog.findViewById(R.id.task_worstcase_btn_cancel);
            bestCaseOk.setOnClickListener(activityRef.get());
            bestCaseCancel.setOnClickListener(activityRef.get());

        } else if (v.getId() == R.id.task_bestcase_btn_ok) {
            TextView bestCaseTxt = findViewById(R.id.task_bestcase_value);
            TextView bestCaseUnitTxt = findViewById(R.id.task_bestcase_unit_txt);
            EditText bc_ed = bestCaseDialog.findViewById(R.id.task_bestcase);
            String bestcase = bc_ed.getText().toString();

            bestCaseTxt.setText(bestcase);
            // A unit is shown only with a value, so clearing the value clears the unit.
            if (bestcase.length() > 0) {
                bestCaseUnitTxt.setText(((Spinner) bestCaseDialog.findViewById(R.id.task_bestcase_spinner)).getSelectedItem().toString());
            } else {
                bestCaseUnitTxt.setText("");
            }

            // Change detection compares with task.bestCase as text, so a stored 5 with "5" typed
            // is not a change; for a new task any text counts as one.
            if (task != null) {
                checkTextChanged(String.valueOf(task.bestCase), bc_ed);
            } else {
                checkTextChanged(null, bc_ed);
            }
            bestCaseDialog.dismiss();
        } else if (v.getId() == R.id.task_worstcase_btn_ok) {
            TextView worstCaseTxt = findViewById(R.id.task_worstcase_value);
            TextView visibiltyText = findViewById(R.id.task_worstcase_unit_txt);
            EditText ed1 = visibilityDialog.findViewById(R.id.task_worstcase);
            String worstcase = ((EditText) visibilityDialog.findViewById(R.id.task_worstcase)).getText().toString();

            worstCaseTxt.setText(worstcase);
            if (worstcase != null && worstcase.length() > 0) {
                visibiltyText.setText(((Spinner) visibilityDialog.findViewById(R.id.task_worstcase_spinner)).getSelectedItem().toString());
            } else {
                visibiltyText.setText("");
            }
            if (task != null) {
                checkTextChanged(String.valueOf(task.worstCase), ed1);
            } else {
                checkTextChanged(null, ed1);
            }
            visibilityDialog.dismiss();

        } else if (v.getId() == R.id.task_bestcase_btn_cancel) {
            bestCaseDialog.dismiss();
        } else if (v.getId() == R.id.task_worstcase_btn_cancel) {
            visibilityDialog.dismiss();
        } else if (v.getId() == R.id.imgView) {
            // The view tag is the item's position in attachmentItems, set by setupAttachmentViews.
            showAttachmentDialog(attachmentItems.get((int) v.getTag()));
        } else if (v.getId() == R.id.att_status) {
            CustomGalleryItem customGalleryItem = attachmentItems.get((int) v.getTag());
            // The failed attachment's status is set to -1, the retry is started, and
            // addAttachment2 registers it with the upload model again.
            customGalleryItem.attachmemt.status = -1;
            Utility.retryUploadFailedAttachment(customGalleryItem, (LinearLayout) findViewById(R.id.attachment_gallery_with_no_repository));
            addAttachment2(customGalleryItem);
        } else if (v.getId() == R.id.hashtag_layout) {
            hashTagFragment = HashTagChooserFragment.Companion.newInstance();
            hashTagFragment.show(getSupportFragmentManager(), "ActionBottomDialog");
            // DeferredTask is posted on mHandler one second after the chooser is shown.
            mHandler.postDelayed(new DeferredTask(this, 1), 1000);
        } else if (v.getId() == R.id.signout_yes_btn_id) {
            // Only the discard dialog tags its yes button; == compares references and works
            // because showDiscardDialog sets the same interned literal. The untagged delete dialog
            // from the menu falls to the delete branch below.
            if (v.getTag() == "TAG_DISCARD") {

                if (task == null) {
                    hasChanges = false;
                    MAToast.makeText(activityRef.get(), TaskCache.taskNameSingular + " " + getString(R.string.discarded), Toast.LENGTH_SHORT);

                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }

                    getIntent().hasExtra("from_side_navigation");
                    setResult(RESULT_CANCELED);
                    isActivityPerformed = true;
                    finish();
                } else {

                    // Discarding edits removes the watchers before bindTaskData rewrites the
                    // fields, so the restored text does not set hasChanges again; projectId and
                    // both id lists are cleared and then refilled from the task.
                    if (isEditMode) {
                        isEditMode = false;
                        hasChanges = false;

                        if (titleTextWatcher != null) {
                            ((EditText) findViewById(R.id.mt_task_title)).removeTextChangedListener(titleTextWatcher);
                            ((EditText) findViewById(R.id.mt_task_notes)).removeTextChangedListener(titleTextWatcher);
                        }

                        projectId = "";
                        addedAttachments.clear();
                        attachmentList.clear();
                        initializeLayoutInflaters();
                        bindTaskData();
                        updateHeaderBar(TaskCache.taskNameSingular + " " + getString(R.string.feed_details_title));
                        setReadonlyView();
                        MAToast.makeText(activityRef.get(), TaskCache.taskNameSingular + " " + "changes " + getString(R.string.discarded), Toast.LENGTH_SHORT);

                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    } else {

                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                }
            } else {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }

                // The delete reply is handled in cacheModified, which closes the screen.
                if (task != null) {
                    ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "1");
                    RequestUtility.deleteAdvanceTask(((MModel) task).id, activityRef.get(), task);
                    isChanged = true;
                }
            }
        } else if (v.getId() == R.id.discard_btn_id) {
            return;

        } else if (v.getId() == R.id.applist_continue_btn_id) {
            appListDialog.dismiss();

        } else if (v.getId() == R.id.applist_get_btn_id) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(getString(R.string.get_suite_uri)));
            startActivity(intent);
            appListDialog.dismiss();
        } else if (v.getId() == R.id.signout_no_btn_id) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        } else if (v.getId() == R.id.cancel_btn_id) {
            return;
        } else if (v.getId() == R.id.photo_layout) {


            // Each attachment source first checks checkProjectUploadAccess, which shows an alert
            // when it refuses.
            if (!checkProjectUploadAccess())
                return;

            openCamera();

        } else if (v.getId() == R.id.audio_layout) {

            if (!checkProjectUploadAccess())
                return;

            openAudioRecorder();

        } else if (v.getId() == R.id.file_layout) {

            if (!checkProjectUploadAccess())
                return;

            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
                openFileChooser();
            else
                MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        } else if (v.getId() == R.id.gallery_view_layout) {

            if (!checkProjectUploadAccess())
                return;

            // Gallery results come back under request code 8, with the current galleryItems
            // preselected.
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(activityRef.get(), CustomGalleryActivity.class);
                intent.putExtra("mediatType", "gallery");
                intent.putExtra("fromCompose", true);
                intent.putExtra("selected_list", galleryItems);
                isActivityPerformed = true;
                startActivityForResult(intent, 8);
            }

        } else if (v.getId() == R.id.image_action_btn) {

            int tag = Utility.getViewTag(v);

            if (tag == R.drawable.more_action) {
                isActivityPerformed = true;
                ArrayList list = new ArrayList();

                // The menu is a list of string resource ids: known task actions first, then Edit,
                // View comments, Get link and Delete; permission checks then remove Delete and
                // Edit.
                if (task.actions != null && task.actions.size() > 0) {
                    // Map each known task action to its menu label; unknown actions are skipped
                    for (int index = 0; index < task.actions.size(); index++) {
                        String action = task.actions.get(index);
                        int actionText;
                        if (action.equalsIgnoreCase("Start")) {
                            actionText = R.string.str_start;
                        } else if (action.equalsIgnoreCase("Accept")) {
                            actionText = R.string.str_accept;
                        } else if (action.equalsIgnoreCase("Reject")) {
                            actionText = R.string.reject_task_action_txt;
                        } else if (action.equalsIgnoreCase("Finish")) {
                            actionText = R.string.finish_task_action_txt;
                        } else if (action.equalsIgnoreCase("Revert")) {
                            actionText = R.string.revert_task_action_txt;
                        } else if (action.equalsIgnoreCase("Reopen")) {
                            actionText = R.string.reopen_task_action_txt;
                        } else if (action.equalsIgnoreCase("Assign")) {
                            actionText = R.string.assign_task_action_txt;
                        } else if (action.equalsIgnoreCase("Deliver")) {
                            actionText = R.string.deliver_task_action_txt;
                        } else if (action.equalsIgnoreCase("Restart")) {
                            actionText = R.string.restart_task_action_txt;
                        } else if (action.equalsIgnoreCase("Complete")) {
                            actionText = R.string.complete_task_action_txt;
                        } else {
                            continue;
                        }
                        list.add(actionText);
                    }
                }

                list.add(R.string.str_edit);
                list.add(R.string.str_view_comments);
                list.add(R.string.str_get_link);
                list.add(R.string.str_delete);

                if (task != null) {
                    // Delete is kept for the assigner (assignerId equal to Engage.felixId), domain
                    // admins, admins of the task's project and reviewers via hasFullAccess, and is
                    // always removed when app type is 1 and the task belongs to a project.
                    boolean canDelete = false;

                    if (task.assignerId != null && task.assignerId.equals(Engage.felixId)) {
                        canDelete = true;
                    } else {
                        MConversation convers = null;

                        if (projectId != null && !projectId.equals("-1")) {
                            convers = MATeamsCache.getInstance().getProject(projectId);
                        }

                        if (Utility.isDomainAdmin(activityRef.get()) || (convers != null && convers.isTeamAdmin) || hasFullAccess) {
                            canDelete = true;
                        }
                    }

                    if (!canDelete || (EngageApp.getAppType() == 1 && task.isProject)) {
                        list.remove((Integer.valueOf(R.string.str_delete)));
                    }

                    // Accepted tasks are not editable; otherwise the assigner, assignee, reviewers,
                    // anyone on an unassigned project task and admins may edit
                    boolean canEdit = true;
                    if (task.status != null && task.status.equalsIgnoreCase("Accepted")) {
                        canEdit = false;
                    } else if ((task.assignerId == null || !task.assignerId.equals(Engage.felixId))
                            && (task.assigneeId == null || !task.assigneeId.equals(Engage.felixId))) {
                        boolean isReviewer = false;

                        if (task.reviewerList != null) {
                            for (int index = 0; index < task.reviewerList.size(); index++) {
                                if (((Reviewer) task.reviewerList.elementAt(index)).userId.equals(Engage.felixId)) {
                                    isReviewer = true;
                                    break;
                                }
                            }
                        }

                        // A project task counts as unassigned when assigneeId is null, empty or
                        // the text "null".
                        boolean isUnassignedProjectTask = task.isProject && (task.assigneeId == null
                                || task.assigneeId.length() == 0 || task.assigneeId.equals("null"));

                        if (!isReviewer && !isUnassignedProjectTask) {
                            MConversation convers = null;

                            if (projectId != null && !projectId.equals("-1")) {
                                convers = MATeamsCache.getInstance().getProject(projectId);
                            }

                            if (!Utility.isDomainAdmin(activityRef.get()) && (convers == null || !convers.isTeamAdmin)) {
                                canEdit = false;
                            }
                        }
                    }

                    if (!canEdit) {
                        list.remove(Integer.valueOf(R.string.str_edit));
                    }
                }

                // The ids are passed in list order; the popup sits at the top right, offset by
                // arrow_padding across and by half the header height plus arrow_padding down.
                int[] items = new int[list.size()];

                for (int i = 0; i < list.size(); i++)
                    items[i] = ((Integer) list.get(i));

                popupWindow =
                        UiUtility.showMoreOptionsAsPopup(items, activityRef.get(),
                                new MoreOptionListener(), "Share an Update",
                                false);

                popupWindow.showAtLocation((View) findViewById(R.id.image_action_btn),
                        Gravity.TOP | Gravity.RIGHT,
                        (int) getResources().getDimension(R.dimen.arrow_padding),
                        (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) +
                                (int) getResources().getDimension(R.dimen.arrow_padding));

            }
        } else if (v.getId() == R.id.action_btn) {
            Utility.hideKeyboard(activityRef.get());
            // A save with pending attachments is blocked when uploads are not allowed in the
            // project.
            if ((galleryItems.size() > 0 || capturedItems.size() > 0) && !checkProjectUploadAccess()) {
                return;
            }
            saveTask();

        } else if (v.getId() == R.id.option_one) {
            // The option's tag is a string resource id; an untagged option returns at once, photo
            // or video opens the camera, and audio opens the recorder.
            Integer dataInt = null;
            int id = -1;
            if (v.getTag() == null)
                dataInt = -1;
            else {
                dataInt = ((Integer) v.getTag());
            }

            if (dataInt != null) {
                id = dataInt.intValue();
            } else {
                id = -1;
            }

            if (id == -1) {
                return;
            }

            isActivityPerformed = true;

            if (id == R.string.take_photo_txt || id == R.string.take_video_txt) {
                openCamera();
            } else if (id == R.string.record_audio_txt) {
                openAudioRecorder();
            }
        } else if (v.getId() == R.id.option_two) {
            Integer dataInt = null;
            int id = -1;

            if (v.getTag() == null) {
                dataInt = -1;
            } else {
                dataInt = ((Integer) v.getTag());
            }

            if (dataInt != null) {
                id = dataInt.intValue();
            } else {
                id = -1;
            }

            if (id == -1) {
                return;
            }

            isActivityPerformed = true;

            Intent galleryIntent;
            ArrayList imageList;
            String mediaType;

            // Photo and video pickers need mounted external storage and the audio picker does not;
            // each preselects the gallery picks of its own kind and returns under request code 8.
            if (id == R.string.choose_photo_txt) {
                if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                    imageList = new ArrayList();
                    mediaType = "image";

                    if (galleryItems.size() > 0) {
                        for (CustomGalleryItem item : galleryItems) {
                            if (item.mimeType.startsWith("image"))
                                imageList.add(item);
                        }
                    }

                    galleryIntent = new Intent(activityRef.get(), CustomGalleryActivity.class);
                } else {
                    return;
                }
            } else if (id == R.string.choose_video_txt) {
                if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                    imageList = new ArrayList();
                    mediaType = "video";

                    if (galleryItems.size() > 0) {
                        for (CustomGalleryItem item : galleryItems) {
                            if (item.mimeType.startsWith("video"))
                                imageList.add(item);
                        }
                    }

                    galleryIntent = new Intent(activityRef.get(), CustomGalleryActivity.class);
                } else {
                    return;
                }

            } else if (id == R.string.select_audio_txt) {
                imageList = new ArrayList();
                mediaType = "audio";

                if (galleryItems.size() > 0) {
                    for (CustomGalleryItem item : galleryItems) {
                        if (item.mimeType.startsWith("audio") || item.mimeType.startsWith("application"))
                            imageList.add(item);
                    }
                }

                galleryIntent = new Intent(activityRef.get(), CustomGalleryActivity.class);
            } else {
                return;
            }

            galleryIntent.putExtra("mediatType", mediaType);
            galleryIntent.putExtra("selected_list", imageList);
            isActivityPerformed = true;
            startActivityForResult(galleryIntent, 8);

        } else if (v.getId() == R.id.option_cancel) {
            return;
        } else if (v.getId() == R.id.deleteSelected) {
            // The delete icon's tag is the position in attachmentItems.
            removeAttachment(attachmentItems.get((int) v.getTag()));
        }
    }

    private PopupWindow mReadPopupWindow;
    private Bundle savedInstance;
    private MAToolBar headerBar;
    private String headerString;
    /**
     * post runs the scroll on a later pass of the main thread, after the views just added have
     * been laid out, so getBottom reflects them.
     */
    private void scrollToBottom() {
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getBottom());

            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AdvancedTaskDetails", "oncreate() - begin");
        
        activityRef = new WeakReference<>(AdvancedTaskDetails.this);

        // Screens opened from the custom landing use the menu drawer layout, and others a plain
        // content view.
        if(fromCustomLanding)
            setMenuDrawer(R.layout.advanced_task_details_layout);
        else
            setContentView(R.layout.advanced_task_details_layout);
        
        Toolbar headerToolbar = findViewById(R.id.headerBar);

        // toolBar and headerBar refer to the same MAToolBar.
        toolBar = headerBar = new MAToolBar(activityRef.get(),headerToolbar);
        headerString = TaskCache.taskNameSingular + " " + getString(R.string.feed_details_title);

        savedInstance = getIntent().getExtras();

        contentLayout = findViewById(R.id.advance_task_progressbar);
        scrollView	  = findViewById(R.id.add_edit_task_scrollview);

        if(savedInstance != null) {
            feedToTask 		= savedInstance.getBoolean("feed_to_task");
            taskId  		= savedInstance.getString("task_id");
            feedTitle  		= savedInstance.getString("feed_title");
            fromLink   		= savedInstance.getBoolean("FROM_LINK");
            feedId     		= savedInstance.getString("feed_id");

            // createTaskForProjectID presets projectId for a new task, and enableFields2 then
            // applies it.
            if(savedInstance.getString("createTaskForProjectID") != null)
                projectId 		= savedInstance.getString("createTaskForProjectID");

            if(savedInstance.containsKey("from_details"))
                fromDetails = savedInstance.getBoolean("from_details");

            Log.d("AdvancedTaskDetails", "oncreate() - isMinimaized " + savedInstance.getBoolean("isMinimaized"));
        }

        isLatestServer = Utility.isLatestServer(activityRef.get()) == 1;

        // A task opened from a link but missing from TaskCache.master is fetched first: the
        // progress layout is shown, and cacheModified builds the form when the reply arrives.
        if(fromLink && taskId != null) {
            Task task = (Task) TaskCache.master.get(taskId);
            if(task == null) {
                isLoadingTask = true;
                updateHeaderBar(headerString);
                contentLayout .setVisibility(View.VISIBLE);
                scrollView	  .setVisibility(View.GONE);

                RequestUtility.getAdvancedTaskRequest(taskId, activityRef.get());
            }
            else {
                // With from_details the task is fetched again while the cached copy is shown.
                if(fromDetails)
                    RequestUtility.getAdvancedTaskRequest(taskId, activityRef.get());

                callOnCreate(savedInstance);
                scrollView	  .setVisibility(View.VISIBLE);
                contentLayout .setVisibility(View.GONE);
            }
        }
        else {
            if(fromDetails)
                RequestUtility.getAdvancedTaskRequest(taskId, activityRef.get());

            callOnCreate(savedInstance);
            scrollView	  .setVisibility(View.VISIBLE);
            contentLayout .setVisibility(View.GONE);
        }

        // Hashtag selections from a previous screen are cleared, and popular categories are
        // requested starting at page 0.
        Cache.selectedHashTagsForCompose.clear();
        RequestUtility.getHashTagCategories(this, "POPULAR", 0);
    }
    private void openCamera() {
        Intent camera_intent =  KUtility.INSTANCE.getCameraIntent(activityRef.get());
        camera_intent.putExtra("fromCompose", true);
        isActivityPerformed = true;
        // Camera results share request code 8 with the other attachment sources.
        startActivityForResult(camera_intent, 8);
    }
    /**
     * Opens the project picker with the current projectId preselected, both through
     * Cache.selectedProjects and as an extra. It uses request code 1 like the reviewer chooser, so
     * onActivityResult relies on selection type 2 to tell a project pick apart.
     */
    private void openProjectList2() {
        Log.d("AdvancedTaskDetails", "openProjectList- start project_Id :: "+projectId);
        Intent intent = new Intent(getApplicationContext(),SelectProjects.class);
        intent.putExtra("action", 2);
        intent.putExtra("whichTeam","PRJ");
        Cache.selectedProjects.clear();
        Cache.selectedProjects.put(projectId,"");
        ArrayList<String> projectId = new ArrayList<>();
        projectId.add(AdvancedTaskDetails.this.projectId);
        intent.putExtra("projectId",projectId);
        isActivityPerformed = true;
        startActivityForResult(intent, 1);
        Log.d("AdvancedTaskDetails", "openProjectList2() - end");
    }
    /**
     * Opens the member chooser for the current project, or, when no members are cached, requests
     * up to 500 from offset 0 with request type 112 and the tab; cacheModified then calls this
     * again. Nothing happens when the project is not cached.
     */
    private void openProjectMembersList(int tabIndex) {
        Log.d("AdvancedTaskDetails", "openProjectMembersList - start");

        MATeamsCache.getInstance();
        Project project = MATeamsCache.getProject(projectId);
        if(project != null) {
            Vector<EngageUser> projectMembersList = Cache.getProjectMembers(project);
            if(projectMembersList == null || projectMembersList.size() == 0) {
                ProgressDialogHandler.show(activityRef.get(),getString(R.string.processing_str),true,false,"1");
                RequestUtility.sendTeamMembersRequest(activityRef.get(), "500", "0", project, 112, tabIndex);
            }
            else {
                Intent intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);
                ArrayList<String> projectMemeberList = getListForTab(tabIndex);
                Log.d("AdvancedTaskDetails", "gotResponse(): projectMemeberList :: "+projectMemeberList);
                if(isLatestServer)
                    intent.putExtra("action", 1);
                else
                    intent.putExtra("action", tabIndex);
                intent.putStringArrayListExtra("colleague_id_list", projectMemeberList);
                intent.putExtra("list_type", 1);
                intent.putExtra("projectId", projectId);
                intent.putExtra("isFooter",hasManyMembers);
                intent.putExtra("canServerSearch",true);
                isActivityPerformed = true;
                startActivityForResult(intent, tabIndex);
            }
        }
    }
    private void openAudioRecorder() {
        Intent intent = new Intent(activityRef.get(), AudioRecordingForAttachment.class);
        intent.putExtra("convId", "");
        intent.putExtra("isChat", false);
        intent.putExtra("defaultMessage", "");
        intent.putExtra("fromCompose", true);
        isActivityPerformed = true;
        // The recorder's result arrives under request code 208.
        startActivityForResult(intent, 208);
    }
    /**
     * Rebuilds every attachment preview from attachmentItems, tagging each view with its position.
     * Positions change whenever the list changes, so this must run after each change, as
     * addAttachment, removeAttachment and onActivityResult do.
     */
    private void setupAttachmentViews() {
        if(attachmentItems.isEmpty())
            findViewById(R.id.attachments_layout).setVisibility(View.GONE);
        else
            findViewById(R.id.attachments_layout).setVisibility(View.VISIBLE);

        findViewById(R.id.file_references_seperator).setVisibility(View.VISIBLE);
        findViewById(R.id.file_references_seperator1).setVisibility(View.GONE);
        findViewById(R.id.file_references).setVisibility(View.GONE);
        findViewById(R.id.img_file_attachments).setVisibility(View.GONE);
        findViewById(R.id.att_btn).setVisibility(View.GONE);
        findViewById(R.id.task_att_option_id).setVisibility(View.VISIBLE);
        findViewById(R.id.photo_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.gallery_view_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.audio_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.file_layout).setOnClickListener(activityRef.get());
        // The hashtag button is wired only when Engage.canCreateHashTagFromCompose is set;
        // otherwise it is hidden.
        if (Engage.canCreateHashTagFromCompose) {
            MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.hashTagsBtn));
            findViewById(R.id.hashtag_layout).setOnClickListener(activityRef.get());
            MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(findViewById(R.id.hashTagCount));
        } else {
            findViewById(R.id.hashtag_layout).setVisibility(View.GONE);
        }

        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.camera_btn));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.gallery_btn));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.audio_rec));
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) findViewById(R.id.file_btn));

        LinearLayout galleryViewLayout = (LinearLayout)findViewById(R.id.attachment_gallery_with_no_repository);
        galleryViewLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        galleryViewLayout.removeAllViews();

        int defaultSize	 	= 50;
        int videoViewSize 	= 60;
        int padding 	  	= 10;
        int roundingRadius 	= 5;
        int retailWidth 	= 320;

        // Sizes are given in dp and converted to pixels for the current display.
        defaultSize			= UiUtility.dpToPx(activityRef.get(), defaultSize);
        videoViewSize		= UiUtility.dpToPx(activityRef.get(), videoViewSize);
        padding 			= UiUtility.dpToPx(activityRef.get(), padding);
        roundingRadius  	= UiUtility.dpToPx(activityRef.get(), roundingRadius);
        retailWidth 		= UiUtility.dpToPx(activityRef.get(), retailWidth);

        for(int attachmentIndex = 0; attachmentIndex < attachmentItems.size(); attachmentIndex ++) {
            View attachmentItemView = inflater.inflate(R.layout.gallery_item_share_screen, null);
            attachmentItemView.setPadding(15, 15, 15, 15);

            TextAwesome deleteSelected = (TextAwesome) attachmentItemView.findViewById(R.id.deleteSelected);
            SimpleDraweeView iconImageView = (SimpleDraweeView) attachmentItemView.findViewById(R.id.imgView);
            final TextView filename 	  = (TextView) attachmentItemView.findViewById(R.id.filename);
            ImageView play_image    = (ImageView) attachmentItemView.findViewById(R.id.play_image);
            ImageView status_image  = (ImageView) attachmentItemView.findViewById(R.id.att_status);

            attachmentItemView.findViewById(R.id.imgQueue).setVisibility(View.GONE);

            galleryViewLayout.addView(attachmentItemView);

            iconImageView.setTag(attachmentIndex);
            iconImageView.setOnClickListener(this);
            deleteSelected.setTag(attachmentIndex);
            deleteSelected.setOnClickListener(this);
            try {
                String mime = attachmentItems.get(attachmentIndex).mimeType;
                if (mime != null) {
                    // Image and video previews get a large picture retailWidth pixels high with a
                    // progress overlay; other files get a card with name and size instead.
                    if (mime.startsWith("video") || mime.equalsIgnoreCase("video") || mime.equalsIgnoreCase("image") || mime.startsWith("image")) {
                        RelativeLayout imagebg_layout = (RelativeLayout)attachmentItemView.findViewById(R.id.progress_bg);
                        final ProgressBar progressbar  = (ProgressBar)attachmentItemView.findViewById(R.id.progress_bar);
                        TextView progressbar_text = (TextView)attachmentItemView.findViewById(R.id.progress_bar_unit);
                        imagebg_layout.getLayoutParams().height = defaultSize;
                        imagebg_layout.getLayoutParams().width  = defaultSize;

                        progressbar.getLayoutParams().height = videoViewSize;
                        progressbar.getLayoutParams().width  = videoViewSize;

                        progressbar_text.setTextSize(15.0f);

                        iconImageView.getLayoutParams().height = retailWidth;
                        iconImageView.getLayoutParams().width  = RelativeLayout.LayoutParams.MATCH_PARENT;

                        attachmentItemView.findViewById(R.id.file_name_attachment).setVisibility(View.GONE);
                        attachmentItemView.findViewById(R.id.file_size_attachment).setVisibility(View.GONE);
                    } else {

                        int file_name_attachment = R.id.file_name_attachment;
                        ((TextView)attachmentItemView.findViewById(file_name_attachment)).setText(attachmentItems.get(attachmentIndex).fileName);
                        int file_size_attachment = R.id.file_size_attachment;
                        ((TextView)attachmentItemView.findViewById(file_size_attachment)).setText(FileUtility.getFileSize(attachmentItems.get(attachmentIndex).fileSize));
                        attachmentItemView.findViewById(file_name_attachment).setVisibility(View.VISIBLE);
                        attachmentItemView.findViewById(file_size_attachment).setVisibility(View.VISIBLE);

                        int container = R.id.container;
                        ((CardView)attachmentItemView.findViewById(container)).setCardBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.about_screen_bg_color));
                        ((CardView)attachmentItemView.findViewById(container)).setRadius(roundingRadius);

                        iconImageView.getHierarchy().setRoundingParams(null);
                        attachmentItemView.findViewById(R.id.item_info).setPadding(padding, padding, padding, padding);

                    }

                    if (mime.startsWith("video") || mime.equalsIgnoreCase("video")) {
                        play_image.setVisibility(View.VISIBLE);
                    } else
                        play_image.setVisibility(View.GONE);


                    if (!mime.startsWith("video") && !mime.startsWith("image") && !mime.equalsIgnoreCase("image")) {

                        filename.setVisibility(View.GONE);
                        filename.setText(attachmentItems.get(attachmentIndex).fileName);

                    } else {
                        filename.setVisibility(View.GONE);
                    }
                }

                Attachment attachment = attachmentItems.get(attachmentIndex).attachmemt;
                if(attachment != null) {

                    // Status 2 or 3 shows the retry icon, whose click is handled in onClick;
                    // statuses 1, 2 and 3 hide the progress bar, and any other status binds a live
                    // progress view through TransactionQManager.
                    if(attachment.status == 2 || attachment.status == 3) {

                        status_image.setVisibility(View.VISIBLE);
                        status_image.setTag(attachmentIndex);
                        status_image.setOnClickListener(this);
                    } else
                        status_image.setVisibility(View.GONE);

                } else {
                    status_image.setVisibility(View.GONE);
                }

                LinearLayout progress_ll = (LinearLayout) attachmentItemView.findViewById(R.id.attachment_progress);

                if(attachment == null) {
                    progress_ll.setVisibility(View.GONE);

                } else {

                    if(attachment.status == 1 || attachment.status == 2 || attachment.status == 3) {
                        progress_ll.setVisibility(View.GONE);
                    } else {
                        progress_ll.setTag(attachment.viewId);
                        TransactionQManager.getInstance().setProgressView(attachment,attachment.task, progress_ll);
                        progress_ll.setVisibility(View.VISIBLE);
                    }

                }

                // Update tag
                if(attachment != null)
                    attachmentItemView.setTag(attachment.customGalleryItemId);

                iconImageView.setVisibility(View.VISIBLE);
                deleteSelected.setVisibility(View.VISIBLE);

                if (mime != null && (mime.startsWith("video") || mime.startsWith("image") || mime.equalsIgnoreCase("image") || mime.equalsIgnoreCase("video"))) {
                    String imageUri;
                    if(attachmentItems.get(attachmentIndex).sdcardPath.startsWith("http"))
                        imageUri = attachmentItems.get(attachmentIndex).sdcardPath;
                    else
                        imageUri = "file://" + attachmentItems.get(attachmentIndex).sdcardPath;

                    // The aspect ratio is updated for both intermediate and final images, so
                    // progressive images resize as they load.
                    BaseControllerListener controllerListener = new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            updateImageAspectRatio(AdvancedTaskDetails.this, iconImageView, (ImageInfo) imageInfo);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, Object imageInfo) {
                            super.onIntermediateImageSet(id, imageInfo);
                            updateImageAspectRatio(AdvancedTaskDetails.this, iconImageView, (ImageInfo) imageInfo);
                        }
                    };

                    PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(ImageRequest.fromUri(imageUri))
                            .setOldController(iconImageView.getController());

                    DraweeController draweeController = builder.setControllerListener(controllerListener).build();

                    iconImageView.setController(draweeController);
                } else {
                    String extension = FileUtility.getExtentionOfFile(attachmentItems.get(attachmentIndex).fileName);

                    iconImageView.getHierarchy().setPlaceholderImage(getResources().getDrawable(FileUtility.getImageForExtension(extension)));
                }
                Log.d("ShareScreen", "File: file://" + attachmentItems.get(attachmentIndex).sdcardPath + ":no:" + attachmentIndex);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows the task's existing attachments through filterReaderAttachments only outside edit
     * mode; the compose options are always hidden here.
     */
    private void updateAttachmentsView() {
        LinearLayout attachmentsLayout = findViewById(R.id.attachments_layout);
        findViewById(R.id.att_btn).setVisibility(View.GONE);
        findViewById(R.id.task_att_option_id).setVisibility(View.GONE);
        if(task != null && task.attachments != null) {
            if(task.attachments.size() > 0 && !isEditMode) {

                attachmentsLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.file_references_seperator).setVisibility(View.VISIBLE);
                Utility.filterReaderAttachments(attachmentsLayout, task.attachments, activityRef.get(), mHandler, ((MModel)task).id, scrollView);
            } else {
                attachmentsLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * When the task is in TaskCache.master, its cached bucket replaces the bucket argument.
     */
    final void sendTaskAction(String actionType, String taskId, String status, String bucket) {
        ProgressDialogHandler.show(activityRef.get(),getString(R.string.processing_str),true,false,"1");
        if(TaskCache.master.get(taskId) != null) {
            bucket = TaskCache.master.get(taskId).bucket;
        }
        RequestUtility.sendTaskActions(actionType, taskId, status, bucket, activityRef.get());
    }
    private String selectedOption = "";

    private boolean isHashTagChooserShown;
    private boolean isSaveInProgress = false;
    /**
     * The button always opens the milestone list, and the row only in edit or add mode; both clear
     * Cache.tempTaskMileStoneList first, so a fresh request is always sent.
     */
    private void setupMilestoneButton(final boolean isProject) {
        milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedTaskDetails.this.isActivityPerformed = true;
                Cache.tempTaskMileStoneList.clear();
                if (isProject) {
                    openProjectMilestoneList(AdvancedTaskDetails.this);
                } else {
                    openPersonalMilestoneList(AdvancedTaskDetails.this);
                }
            }
        });

        milestoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdvancedTaskDetails.this.isEditMode || AdvancedTaskDetails.this.task == null) {
                    AdvancedTaskDetails.this.isActivityPerformed = true;
                    Cache.tempTaskMileStoneList.clear();
                    if (isProject) {
                        openProjectMilestoneList(AdvancedTaskDetails.this);
                    } else {
                        openPersonalMilestoneList(AdvancedTaskDetails.this);
                    }
                }
            }
        });
    }
    /**
     * Same pattern for the project row: the button always opens the picker, and the row only in
     * edit or add mode.
     */
    private void setupProjectButton() {
        projectLayout.findViewById(R.id.mt_task_project_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedTaskDetails.this.isActivityPerformed = true;
                openProjectList2();
            }
        });

        projectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdvancedTaskDetails.this.isEditMode || AdvancedTaskDetails.this.task == null) {
                    AdvancedTaskDetails.this.isActivityPerformed = true;
                    openProjectList2();
                }
            }
        });
    }
    /**
     * An empty id falls back to the first cached task project, so "" with projects P1 and P2
     * selects P1; a null id is stored as null. Found projects fix the visibility to the project
     * text and bind the milestone.
     */
    private void updateProject(String pId) {
        if (null != pId && pId.length() == 0) {
            // No project given: fall back to the first available task project
            Vector<Project> taskProjects = MATeamsCache.getInstance().getAllTaskProjects();

            if (null != taskProjects && taskProjects.size() > 0) {
                pId = taskProjects.get(0).id;
                projectId = pId;
            }
        } else {
            projectId = pId;
        }

        Project mProject = MATeamsCache.getInstance().getProject(projectId);

        if (null != mProject) {
            setVisibilityEnabled(false);
            ((TextView) findViewById(R.id.mt_task_visibilty)).setText(getString(R.string.str_project_task_visibility));
            projectLayout.findViewById(R.id.mt_task_project_name).setTag(mProject.id);
            ((TextView) projectLayout.findViewById(R.id.mt_task_project_name)).setText(mProject.name);
            bindMilestone();
            if (isEditMode || task == null) {
                // The project picker stays available only when AppManager.isMangoProjects is set.
                if (AppManager.isMangoProjects) {
                    projectLayout.setBackgroundResource(R.drawable.custom_selector);
                    projectLayout.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);
                    setupProjectButton();
                } else {
                    projectLayout.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
                    projectLayout.setBackgroundResource(0);
                }
            } else {
                projectLayout.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
                projectLayout.setBackgroundResource(0);
            }

        } else {
            // The id is set but the project is not cached: an existing project task shows its
            // stored projectName, otherwise the picker stays available and a "No … found" toast
            // appears.
            if (null != projectId && !projectId.equals("-1")) {
                if (projectId == null || projectId.equals("-1")) {
                    return;
                } else {
                    if (null != task && task.isProject) {
                        setVisibilityEnabled(true);
                        ((TextView) findViewById(R.id.mt_task_visibilty)).setText(getString(R.string.str_private));
                        projectLayout.findViewById(R.id.mt_task_project_name).setTag(projectId);
                        ((TextView) projectLayout.findViewById(R.id.mt_task_project_name)).setText(task.projectName);
                        bindMilestone();

                        if (isEditMode) {
                            projectLayout.setBackgroundResource(R.drawable.custom_selector);
                            projectLayout.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);
                            setupProjectButton();
                        } else {
                            projectLayout.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
                            projectLayout.setBackgroundResource(0);
                        }
                    } else {
                        projectLayout.setBackgroundResource(R.drawable.custom_selector);
                        projectLayout.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);
                        setupProjectButton();
                        String noProjectsText = "No " + ConfigurationCache.ProjectPluralName + " " + "found";
                        MAToast.makeText(activityRef.get(), noProjectsText, Toast.LENGTH_LONG);
                    }
                }
            } else {
                // Null or "-1" means a personal task: visibility becomes editable with the Private
                // label and an empty project name.
                setVisibilityEnabled(true);
                ((TextView) findViewById(R.id.mt_task_visibilty)).setText(getString(R.string.str_private));
                projectLayout.findViewById(R.id.mt_task_project_name).setTag(projectId);
                ((TextView) projectLayout.findViewById(R.id.mt_task_project_name)).setText("");
                bindMilestone();

                if (isEditMode || task == null) {
                    if (AppManager.isMangoProjects) {
                        projectLayout.setBackgroundResource(R.drawable.custom_selector);
                        projectLayout.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);
                        setupProjectButton();
                    } else {
                        projectLayout.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
                        projectLayout.setBackgroundResource(0);
                    }
                } else {
                    projectLayout.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
                    projectLayout.setBackgroundResource(0);
                }
            }
        }
    }
    /**
     * The button always opens a chooser; the row only does in edit or add mode. Project tasks pick
     * from project members, others from all colleagues, with tab 0 marking assignees.
     */
    private void setupResponsibleButton(final boolean isProject) {
        responsibleLayout.findViewById(R.id.mt_task_responsible_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedTaskDetails.this.isActivityPerformed = true;
                if (isProject) {
                    openProjectMembersList(0);
                } else {
                    openColleagueChooser(AdvancedTaskDetails.this, 0);
                }
            }
        });

        responsibleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdvancedTaskDetails.this.isEditMode || AdvancedTaskDetails.this.task == null) {
                    AdvancedTaskDetails.this.isActivityPerformed = true;
                    if (isProject) {
                        openProjectMembersList(0);

                    } else {
                        openColleagueChooser(AdvancedTaskDetails.this, 0);
                    }
                }
            }
        });
    }
    /**
     * Same as setupResponsibleButton, but with tab 1, so results fill the reviewers.
     */
    private void setupReviewerButton(final boolean isProject) {
        reviewerLayout.findViewById(R.id.mt_task_reviewer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedTaskDetails.this.isActivityPerformed = true;
                if (isProject) {
                    openProjectMembersList(1);
                } else {
                    openColleagueChooser(AdvancedTaskDetails.this, 1);
                }
            }
        });

        reviewerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdvancedTaskDetails.this.isEditMode || AdvancedTaskDetails.this.task == null) {
                    AdvancedTaskDetails.this.isActivityPerformed = true;
                    if (isProject) {
                        openProjectMembersList(1);
                    } else {
                        openColleagueChooser(AdvancedTaskDetails.this, 1);
                    }
                }
            }
        });
    }
    /**
     * HTML in the stored title is rendered, the cursor is put at the end and links are made
     * clickable; an empty name shows the hint with the task name filled in.
     */
    private void setTitleText(String name) {

        EditText titleTextView = (EditText) findViewById(R.id.mt_task_title);
        String hint = String.format(getString(R.string.str_task_title_hint), TaskCache.taskNameSingular);

        if (name != null && name.trim().length() > 0) {
            titleTextView.setText(KUtility.INSTANCE.fromHtml(name), TextView.BufferType.SPANNABLE);
            titleTextView.setSelection(titleTextView.getText().length());
            Utility.linkifyTextView(titleTextView, activityRef.get(), false, true, true, true);
        } else {
            titleTextView.setText("");
            titleTextView.setHint(hint);
        }
    }
    /**
     * Works like setTitleText for the notes field; the stored notes are trimmed before rendering.
     */
    private void setNotesText(String name) {
        String hint = String.format(getString(R.string.str_task_note_hint), TaskCache.taskNameSingular);
        EditText titleTextView = (EditText) findViewById(R.id.mt_task_notes);

        if (name != null && name.trim().length() > 0) {
            titleTextView.setText(KUtility.INSTANCE.fromHtml(name.trim()));
            titleTextView.setSelection(titleTextView.getText().length());
            Utility.linkifyTextView(titleTextView, activityRef.get(), false, true);
        } else {
            titleTextView.setText("");
            titleTextView.setHint(hint);
        }
    }
    /**
     * Turns the visibility row on or off as a whole: button, focus, click listener and selector
     * background.
     */
    private void setVisibilityEnabled(boolean value) {
        if (value) {
            findViewById(R.id.mt_task_visibility_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.task_visibility_layout).setFocusable(true);
            findViewById(R.id.task_visibility_layout).setOnClickListener(activityRef.get());
            findViewById(R.id.task_visibility_layout).setBackgroundResource(R.drawable.custom_selector);
        } else {
            findViewById(R.id.mt_task_visibility_btn).setVisibility(View.GONE);
            findViewById(R.id.task_visibility_layout).setFocusable(false);
            findViewById(R.id.task_visibility_layout).setOnClickListener(null);
            findViewById(R.id.task_visibility_layout).setBackgroundResource(0);
        }
    }
    /**
     * For a new task any non-empty value marks a change; for an existing one a change is marked
     * only when the text differs from originalText, ignoring case. A null originalText with an
     * existing task marks nothing.
     */
    private void checkTextChanged(String originalText, EditText view) {
        if (task == null && view.length() > 0) {
            hasChanges = true;
        } else if (originalText != null && !originalText.equalsIgnoreCase(view.getText().toString())) {
            hasChanges = true;
        }

    }
    /**
     * Adds one captured item and rebuilds the displayed list. Existing captures are regrouped in
     * the order videos, images, audio or application, then files or text, before the new item
     * joins its group.
     */
    private void addAttachment(CustomGalleryItem item) {

        ArrayList<CustomGalleryItem> videoList = new ArrayList<>();
        ArrayList<CustomGalleryItem> imageList = new ArrayList<>();
        ArrayList<CustomGalleryItem> audioList = new ArrayList<>();
        ArrayList<CustomGalleryItem> fileList = new ArrayList<>();

        // Keep captured items grouped: videos, images, audio/documents, then files
        if (capturedItems.size() > 0) {
            for (CustomGalleryItem mGalaxyItem : capturedItems) {
                if (mGalaxyItem.mimeType.startsWith("video")) {
                    videoList.add(mGalaxyItem);
                } else if (mGalaxyItem.mimeType.startsWith("image")) {
                    imageList.add(mGalaxyItem);
                } else if (mGalaxyItem.mimeType.startsWith("audio") || mGalaxyItem.mimeType.startsWith("application")) {
                    audioList.add(mGalaxyItem);
                } else if (mGalaxyItem.mimeType.startsWith("file") || mGalaxyItem.mimeType.startsWith("text")) {
                    fileList.add(mGalaxyItem);
                }
            }
        }

        capturedItems.clear();

        // The new item gets a fresh Attachment stamped with pendingAction; an item of any other
        // mime type gets none and is therefore not sent to addAttachment2.
        if (item.mimeType.startsWith("video")) {
            Attachment mAttachment = Utility.getAttachment(item, System.currentTimeMillis() + "", "", "");
            mAttachment.taskID = pendingAction;
            item.attachmemt = mAttachment;
            videoList.add(item);
        } else if (item.mimeType.startsWith("image")) {
            Attachment mAttachment = Utility.getAttachment(item, System.currentTimeMillis() + "", "", "");
            mAttachment.taskID = pendingAction;
            item.attachmemt = mAttachment;
            imageList.add(item);
        } else if (item.mimeType.startsWith("audio") || item.mimeType.startsWith("application")) {
            Attachment mAttachment = Utility.getAttachment(item, System.currentTimeMillis() + "", "", "");
            mAttachment.taskID = pendingAction;
            item.attachmemt = mAttachment;
            audioList.add(item);
        } else if (item.mimeType.startsWith("file") || item.mimeType.startsWith("text")) {
            Attachment mAttachment = Utility.getAttachment(item, System.currentTimeMillis() + "", "", "");
            mAttachment.taskID = pendingAction;
            item.attachmemt = mAttachment;
            fileList.add(item);
        }

        if (videoList.size() > 0) {
            capturedItems.addAll(videoList);
        }
        if (imageList.size() > 0) {
            capturedItems.addAll(imageList);
        }
        if (audioList.size() > 0) {
            capturedItems.addAll(audioList);
        }
        if (fileList.size() > 0) {
            capturedItems.addAll(fileList);
        }

        if (item.attachmemt != null) {
            addAttachment2(item);
        }

        // The displayed list is rebuilt as gallery picks plus captures, sorted by updated time.
        ArrayList<CustomGalleryItem> sortedList = new ArrayList<>();

        if (galleryItems.size() > 0) {
            sortedList.addAll(galleryItems);
        }
        sortedList.addAll(capturedItems);

        Cache.getInstance().sortListByUpdatedTime(sortedList);

        attachmentItems.clear();

        attachmentItems.addAll(sortedList);

        Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems.size();

        setupAttachmentViews();
    }
    /**
     * Shows one attachment with its name minus the extension, so "notes.txt" appears as "notes";
     * View opens the file, Remove drops it and Done renames it.
     */
    private void showAttachmentDialog(final CustomGalleryItem item) {
        attachmentDialog = new Dialog(activityRef.get());
        attachmentDialog.setTitle(getString(R.string.str_attachment));
        attachmentDialog.setContentView(R.layout.attachment_view_dialog_layout);
        String name = item.fileName.substring(0, item.fileName.lastIndexOf(".") == -1 ? item.fileName.length() : item.fileName.lastIndexOf("."));
        ((TextView) attachmentDialog.findViewById(R.id.msg_txt)).setText(name);
        attachmentDialog.findViewById(R.id.date_txt).setVisibility(View.GONE);
        ((TextView) attachmentDialog.findViewById(R.id.size_txt)).setText(FileUtility.getFileSize(item.fileSize));

        ImageView iconView = (ImageView) attachmentDialog.findViewById(R.id.profile_img);
        int iconID = FileUtility.getImageForExtension(item.sdcardPath);
        iconView.setImageResource(iconID);

        attachmentDialog.findViewById(R.id.view_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View and Remove both need mounted external storage; otherwise they show the
                // not-mounted toast.
                if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
                    String fileExtension = FileUtility.getExtentionOfFile(item.sdcardPath);

                    FileUtility.openAttachmentWithFileFormat(item.sdcardPath, fileExtension, activityRef.get(), 0, mHandler, null);
                    attachmentDialog.dismiss();
                } else {
                    MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                }
            }
        });

        attachmentDialog.findViewById(R.id.remove_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
                    attachmentDialog.dismiss();
                    removeAttachment(item);
                } else {
                    MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                }
            }
        });

        attachmentDialog.findViewById(R.id.done_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText fileNameTxt = (EditText) attachmentDialog.findViewById(R.id.msg_txt);
                Utility.setEmojiFilter(fileNameTxt);

                String fileName = fileNameTxt.getText().toString().trim();

                if (fileName.length() == 0) {
                    MAToast.makeText(activityRef.get(), getString(R.string.str_enter_fileName), Toast.LENGTH_SHORT);
                } else {
                    // The original extension is put back on the typed name before it is stored;
                    // the new name stays on the item even when isFilenameValid then rejects it.
                    String originalFileName = item.fileName;

                    String originalExtension = FileUtility.getExtentionOfFile(originalFileName);

                    if (originalExtension.length() != 0) {
                        fileName = fileName.concat(originalExtension);
                    }

                    if (!item.fileName.equalsIgnoreCase(fileName)) {
                        item.fileName = fileName;
                    }

                    if (FileUtility.isFilenameValid(item.fileName)) {
                        Utility.hideKeyboard(activityRef.get());
                        attachmentDialog.dismiss();
                    } else {
                        MAToast.makeText(activityRef.get(), getString(R.string.str_invalid_fileName), Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        attachmentDialog.show();

        attachmentDialog.findViewById(R.id.msg_txt).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    attachmentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }
    /**
     * Both buttons carry "TAG_DISCARD", which onClick reads to treat yes as discard; the dialog
     * appears only while the activity is alive.
     */
    private void showDiscardDialog() {
        if (UiUtility.isActivityAlive(activityRef.get())) {
            confirmDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.discard, R.string.save_task_text);
            confirmDialog.findViewById(R.id.signout_yes_btn_id).setTag("TAG_DISCARD");
            confirmDialog.findViewById(R.id.signout_no_btn_id).setTag("TAG_DISCARD");
            confirmDialog.show();
        }
    }
    private void openFileChooser() {
        isActivityPerformed = true;
        Intent fileChooserView = new Intent(activityRef.get(), FileChooserView.class);
        // Only attachments whose mime type starts with "file" are preselected, and results return
        // under request code 8.
        ArrayList<CustomGalleryItem> alreadySelectedList = new ArrayList<>();

        if (attachmentItems.size() > 0) {
            for (CustomGalleryItem mItem : attachmentItems) {
                if (mItem.mimeType.startsWith("file")) {
                    alreadySelectedList.add(mItem);
                }
            }
        }
        fileChooserView.putExtra("fromCompose", true);
        fileChooserView.putExtra("selected_list", alreadySelectedList);
        fileChooserView.putExtra("isMultipleSelection", true);
        startActivityForResult(fileChooserView, 8);
    }
    // Parses a date of the form month-day-year
    private void parseDate(String date) {
        // Needs three dash-separated numbers: the first minus one goes to month, the second to
        // dayOfMonth and the third to day, which thus holds the year. A non-numeric part throws
        // NumberFormatException, which the due-date click handler catches.
        String[] array = date.split("-");

        if (array.length != 0) {
            month = Integer.parseInt(array[0]) - 1;
            dayOfMonth = Integer.parseInt(array[1]);
            day = Integer.parseInt(array[2]);
        }
    }

    /**
     * Shows the task's milestone with its id in the row tag, or "-1" with empty text when there is
     * none. In edit or add mode it also wires the picker for project or personal milestones based
     * on projectId.
     */
    private void bindMilestone() {
        milestoneContainer.setVisibility(View.VISIBLE);

        String milestoneName = task != null ? task.mileStoneName : null;
        if (milestoneName != null && !milestoneName.isEmpty()) {
            milestoneContainer.findViewById(R.IdRes2.mt_task_milestone_name)
                    .setTag(task.mileStoneID);
            ((TextView) milestoneContainer.findViewById(R.IdRes2.mt_task_milestone_name))
                    .setText(task.mileStoneName);
        } else {
            milestoneContainer.findViewById(R.IdRes2.mt_task_milestone_name).setTag("-1");
            ((TextView) milestoneContainer.findViewById(R.IdRes2.mt_task_milestone_name)).setText("");
        }
        if (isEditMode || task == null) {
            milestoneContainer.setBackgroundResource(R.drawable.custom_selector);
            if (milestoneContainer.getVisibility() == View.VISIBLE) {
                milestoneContainer.findViewById(R.IdRes2.mt_task_milestone_btn).setVisibility(View.VISIBLE);
                milestoneContainer.setBackgroundResource(R.drawable.custom_selector);

                if (projectId != null && !projectId.equals("-1")) {
                    setupMilestoneButton(true);
                } else {
                    setupMilestoneButton(false);
                }
            }
        }
        else {
            milestoneContainer.findViewById(R.IdRes2.mt_task_milestone_btn).setVisibility(View.GONE);
            milestoneContainer.setBackgroundResource(0);
        }
    }
    /**
     * Prepares the screen from the extras. A task_id that is neither in TaskCache.master nor in
     * searchTaskList closes the screen with RESULT_CANCELED. A found task is shown read-only, and
     * otherwise an empty add form and a new draft are built.
     */
    private void callOnCreate(Bundle savedInstanceState) {
        Cache.SELECTED_ATTACHMENT_COUNT = 0;
        ((TextView) findViewById(R.IdRes2.task_project_lbl)).setText(String.format(getResources().getString(R.string.str_in_project), ConfigurationCache.ProjectSingularName));
        // The mandatory marker on the project label is shown only when personal tasks are not
        // allowed.
        if (ConfigurationCache.isPersonalTaskAllowed) {
            findViewById(R.IdRes2.project_mandatory).setVisibility(View.GONE);
        } else {
            findViewById(R.IdRes2.project_mandatory).setVisibility(View.VISIBLE);
        }
        if (!feedToTask) {
            if (savedInstanceState != null) {
                String taskId = savedInstanceState.getString("task_id");

                if (taskId != null) {
                    task = TaskCache.master.get(taskId);
                    if (task == null) {
                        task = (AdvancedTask) TaskCache.searchTaskList.getElement(taskId);
                        if (task == null) {
                            isActivityPerformed = true;
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }
                    }

                    headerTitle = "".concat((task.taskIdentifier == null || task.taskIdentifier.isEmpty())
                                    ? TaskCache.taskNameSingular + " " + getString(R.string.feed_details_title)
                                    : TaskCache.taskNameSingular + " ".concat("ID: ").concat(task.taskIdentifier));


                    // The overdue state is taken once here, and saveTask relies on it to accept an
                    // unchanged past due date.
                    isOverdue = TaskCache.isTaskOverdue(task);
                    initializeLayoutInflaters();
                    bindTaskData();

                    setReadonlyView();
                    updateHeaderBar(headerTitle);
                    return;
                }
                headerTitle = (projectId == null || projectId.trim().length() <= 0)
                        ? getString(R.string.add) + " " + TaskCache.taskNameSingular
                        : getString(R.string.add).concat(" ").concat(TaskCache.taskNameSingular);
            } else {
                headerTitle = getString(R.string.add).concat(" ").concat(TaskCache.taskNameSingular);
            }
            setTitleText("");
            setNotesText("");

        } else {
            // A task made from a feed starts with the feed's title.
            setTitleText(feedTitle);
            setNotesText("");
            headerTitle = getString(R.string.add) + " " + TaskCache.taskNameSingular;
        }
        createAddEditTaskView2(null);

        initImageLoader();

        // The draft is created after the form is built; createNewTask reads the projectId that the
        // form setup may have chosen.
        createNewTask();
        updateHeaderBar(headerTitle);
    }
    /**
     * Rewires the assignee and milestone buttons for the current projectId, then shows the names;
     * in view mode the picker button and selector background are removed.
     */
    private void showResponsibleName( String assigneename) {
        Log.d("AdvancedTaskDetails", "createResponsibleList()- begin");
        if (projectId == null || (projectId.equals("-1"))) {
            setupResponsibleButton(false);
            setupMilestoneButton(false);
        } else {
            setupResponsibleButton(true);
            setupMilestoneButton(true);
        }

        ((TextView) responsibleLayout.findViewById(R.IdRes2.mt_task_responsible_name)).setText(assigneename.trim());

        if (!isEditMode && task != null) {
            responsibleLayout.findViewById(R.IdRes2.mt_task_responsible_btn).setVisibility(View.GONE);
            responsibleLayout.setBackgroundResource(0);
        }else {
            responsibleLayout.setBackgroundResource(R.drawable.custom_selector);
            responsibleLayout.findViewById(R.IdRes2.mt_task_responsible_btn).setVisibility(View.VISIBLE);
        }
        Log.d("AdvancedTaskDetails", "createResponsibleList()- addResponsibleInflateView - end");
    }
    /**
     * Does the same for the reviewer row, rewiring the reviewer and milestone buttons for the
     * current projectId.
     */
    private void showReviewerName(String assigneename) {
        Log.d("AdvancedTaskDetails", "createReviewerList()- begin");
        if (projectId == null || (projectId.equals("-1"))) {
            setupReviewerButton(false);
            setupMilestoneButton(false);
        } else {
            setupReviewerButton(true);
            setupMilestoneButton(true);
        }
        ((TextView) reviewerLayout.findViewById(R.IdRes2.mt_task_reviewer_name)).setText(assigneename.trim());

        if (!isEditMode && task != null) {
            reviewerLayout.findViewById(R.IdRes2.mt_task_reviewer_btn).setVisibility(View.GONE);
            reviewerLayout.setBackgroundResource(0);
        }else {
            reviewerLayout.setBackgroundResource(R.drawable.custom_selector);
            reviewerLayout.findViewById(R.IdRes2.mt_task_reviewer_btn).setVisibility(View.VISIBLE);
        }
        Log.d("AdvancedTaskDetails", "createReviewerList()- addReviewerInflateView - end");
    }
    /**
     * Makes the form rows editable and focusable with selector backgrounds; click listeners are
     * set elsewhere, and the milestone row is rebound only when projectId is non-blank.
     */
    private void enableEditing() {
        findViewById(R.IdRes2.mt_task_title).setEnabled(true);
        findViewById(R.IdRes2.mt_task_title).setFocusable(true);
        findViewById(R.IdRes2.mt_task_title).setFocusableInTouchMode(true);

        findViewById(R.IdRes2.task_type_view).setFocusable(true);
        findViewById(R.IdRes2.task_type_view).setBackgroundResource(R.drawable.custom_selector);

        findViewById(R.IdRes2.task_priority_view).setFocusable(true);
        findViewById(R.IdRes2.task_priority_view).setBackgroundResource(R.drawable.custom_selector);

        findViewById(R.IdRes2.task_due_layout).setFocusable(true);
        findViewById(R.IdRes2.task_due_layout).setBackgroundResource(R.drawable.custom_selector);

        findViewById(R.IdRes2.mt_task_notes).setEnabled(true);
        findViewById(R.IdRes2.mt_task_notes).setFocusable(true);
        findViewById(R.IdRes2.mt_task_notes).setFocusableInTouchMode(true);

        findViewById(R.IdRes2.task_bestcase_layout).setFocusable(true);
        findViewById(R.IdRes2.task_bestcase_layout).setBackgroundResource(R.drawable.custom_selector);

        findViewById(R.IdRes2.task_worstcase_layout).setFocusable(true);
        findViewById(R.IdRes2.task_worstcase_layout).setBackgroundResource(R.drawable.custom_selector);

        responsibleLayout.setFocusable(true);
        responsibleLayout.setBackgroundResource(R.drawable.custom_selector);

        projectLayout.setFocusable(true);
        projectLayout.setBackgroundResource(R.drawable.custom_selector);

        reviewerLayout.setFocusable(true);
        reviewerLayout.setBackgroundResource(R.drawable.custom_selector);

        if (projectId != null && projectId.trim().length() > 0) {
            bindMilestone();
        }
    }
    /**
     * Queues the picked item for upload and merges its attachment into the task's
     * attachment list, adding it when no attachment with the same id is present.
     * @param customGalleryItem
     */
    private void addAttachment2(CustomGalleryItem customGalleryItem) {

        boolean isUpdated = false;
        MModel attachment = customGalleryItem.attachmemt;

        // The first attachment creates and queues the upload model for the draft; later ones
        // update it and reprocess it while its status is 0. In both cases the draft's attachment
        // with the same id is merged, or the attachment is appended.
        if(uploadModel == null) {
            uploadModel = new MAUploadModel(advancedTask, customGalleryItem, pendingAction, "Task", "");
            MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
            for (Attachment file : advancedTask.attachments) {
                if (file.id.equals(attachment.id)) {
                    file.merge(attachment);
                    isUpdated  = true;
                    break;
                }
            }
            if(!isUpdated ) {
                ((ArrayList) advancedTask.attachments).add(attachment);
            }
        }
        else
        {
            uploadModel.updateModelAttachmentList(customGalleryItem);
            if (uploadModel.status == 0)
                MAUploadModelQManager.getInstance().processPickedModel(uploadModel);

            for (Attachment file : advancedTask.attachments) {
                if (file.id.equals(attachment.id)) {
                    file.merge(attachment);
                    isUpdated  = true;
                    break;
                }
            }

            if(!isUpdated ) {
                ((ArrayList) advancedTask.attachments).add(attachment);
            }

        }
    }
    private void addAttachments(Collection<? extends CustomGalleryItem> numbers) {

        if (numbers != null && numbers.size() > 0){

            // On first use the model is built from the whole collection and the draft's attachment
            // list is replaced by the items' attachments.
            if (uploadModel == null){
                uploadModel = new MAUploadModel(advancedTask, numbers, pendingAction, "Task","");

                MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
                advancedTask.attachments.clear();

                for (CustomGalleryItem item : numbers) {
                    Attachment attachment = item.attachmemt;
                    // a status of 2 is reset to -1, any other status is kept
                    attachment.status = (attachment.status == 2) ? -1 : attachment.status;
                    advancedTask.attachments.add(attachment);
                }
            }
            else {
                uploadModel.updateModelAttachmentList(numbers);
                if (uploadModel.status == 0)
                    MAUploadModelQManager.getInstance().processPickedModel(uploadModel);

                // Later calls add only attachments whose url is not already on the draft.
                if (advancedTask.attachments != null && advancedTask.attachments.size() > 0) {
                    ArrayList<Attachment> values = new ArrayList<Attachment>();
                    values.addAll(advancedTask.attachments);
                    for (CustomGalleryItem item : numbers) {
                        boolean isUpdated = false;
                        for (int i = 0; i < values.size(); i++) {
                            if (values.get(i).url.equals(item.attachmemt.url)) {
                                isUpdated = true;
                                break;
                            }
                        }
                        if (!isUpdated) {
                            Attachment attachment = item.attachmemt;
                            // a status of 2 is reset to -1, any other status is kept
                            attachment.status = (attachment.status == 2) ? -1 : attachment.status;
                            advancedTask.attachments.add(attachment);
                        }
                    }
                    values.clear();
                }
                else {
                    if (advancedTask != null && advancedTask.attachments != null)
                        advancedTask.attachments.clear();

                    for (CustomGalleryItem item : numbers) {
                        Attachment attachment = item.attachmemt;
                        attachment.status = attachment.status;
                        advancedTask.attachments.add(attachment);
                    }
                }
            }
        }
    }
    /**
     * Turns every form row read-only: focus, picker buttons, click listeners and selector
     * backgrounds are removed, and the stored attachments are shown.
     */
    private void setReadonlyView() {
        Log.d("AdvancedTaskDetails", "createReadonlyView() - begin");

        findViewById(R.IdRes2.mt_task_title).setFocusable(false);
        findViewById(R.IdRes2.mt_task_title).setFocusableInTouchMode(false);

        findViewById(R.IdRes2.mt_task_type_btn).setVisibility(View.GONE);
        findViewById(R.IdRes2.mt_task_priority_btn).setVisibility(View.GONE);
        findViewById(R.IdRes2.mt_task_due_btn).setVisibility(View.GONE);
        findViewById(R.IdRes2.mt_task_visibility_btn).setVisibility(View.GONE);
        findViewById(R.IdRes2.mt_task_notes).setFocusable(false);
        findViewById(R.IdRes2.mt_task_notes).setFocusableInTouchMode(false);
        findViewById(R.IdRes2.mt_task_bestcase_btn).setVisibility(View.GONE);
        findViewById(R.IdRes2.mt_task_worstcase_btn).setVisibility(View.GONE);

        findViewById(R.IdRes2.task_type_view).setFocusable(false);
        findViewById(R.IdRes2.task_type_view).setOnClickListener(null);
        findViewById(R.IdRes2.task_type_view).setBackgroundResource(0);

        findViewById(R.IdRes2.task_priority_view).setFocusable(false);
        findViewById(R.IdRes2.task_priority_view).setOnClickListener(null);
        findViewById(R.IdRes2.task_priority_view).setBackgroundResource(0);

        findViewById(R.IdRes2.task_due_layout).setFocusable(false);
        findViewById(R.IdRes2.task_due_layout).setOnClickListener(null);
        findViewById(R.IdRes2.task_due_layout).setBackgroundResource(0);

        findViewById(R.IdRes2.task_visibility_layout).setFocusable(false);
        findViewById(R.IdRes2.task_visibility_layout).setOnClickListener(null);
        findViewById(R.IdRes2.task_visibility_layout).setBackgroundResource(0);

        findViewById(R.IdRes2.task_bestcase_layout).setFocusable(false);
        findViewById(R.IdRes2.task_bestcase_layout).setOnClickListener(null);
        findViewById(R.IdRes2.task_bestcase_layout).setBackgroundResource(0);

        findViewById(R.IdRes2.task_worstcase_layout).setFocusable(false);
        findViewById(R.IdRes2.task_worstcase_layout).setOnClickListener(null);
        findViewById(R.IdRes2.task_worstcase_layout).setBackgroundResource(0);

        responsibleLayout.findViewById(R.IdRes2.mt_task_responsible_btn).setVisibility(View.GONE);
        responsibleLayout.setBackgroundResource(0);
        reviewerLayout.findViewById(R.IdRes2.mt_task_reviewer_btn).setVisibility(View.GONE);
        reviewerLayout.setBackgroundResource(0);
        projectLayout.findViewById(R.IdRes2.mt_task_project_btn).setVisibility(View.GONE);
        projectLayout.setBackgroundResource(0);
        updateAttachmentsView();

        milestoneContainer.findViewById(R.IdRes2.mt_task_milestone_btn).setVisibility(View.GONE);
        milestoneContainer.setBackgroundResource(0);

        Log.d("AdvancedTaskDetails", "createReadonlyView() - end");
    }
    /**
     * Stores the vector, rebuilds the assignee id list and joins names with " , ". The last two
     * characters are cut and showResponsibleName trims the rest, so A and B give "A , B". A null
     * or empty vector leaves the row untouched and returns "".
     */
    private String setResponsibleUsers(Vector<EngageUser> names) {
        assigneeUsers = names;
        addedAttachments.clear();
        String attachmentStr = "";
        Log.d("AdvancedTaskDetails", "createResponsibleList() - begin" + names);
        try {
            if (assigneeUsers != null && assigneeUsers.size() > 0) {

                if (assigneeUsers.size() == 0) {
                    EngageUser item = null;
                    item = (EngageUser) assigneeUsers.get(0);
                    addedAttachments.add(item.id);
                    attachmentStr = item.getName();
                } else {
                    for (int i = 0; i < assigneeUsers.size(); i++) {
                        EngageUser item = null;
                        item = (EngageUser) assigneeUsers.get(i);
                        attachmentStr += item.getName().trim() + " , ";
                        addedAttachments.add(item.id);
                    }
                    if (attachmentStr.length() != 0)
                        attachmentStr = attachmentStr.substring(0, attachmentStr.length() - 2);
                }
                showResponsibleName(attachmentStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AdvancedTaskDetails", "createResponsibleList() - end");
        return attachmentStr;
    }
    /**
     * Does the same as setResponsibleUsers for reviewers, storing the ids in attachmentList and
     * showing the text in the reviewer row.
     */
    private String setReviewerUsers(Vector<EngageUser> names) {
        reviewerUsers = names;
        attachmentList.clear();
        String attachmentStr = "";
        Log.d("AdvancedTaskDetails", "createReviewerList() - begin" + names);
        try {
            if (reviewerUsers != null && reviewerUsers.size() > 0) {
                if (reviewerUsers.size() == 0) {
                    EngageUser item = null;
                    item = (EngageUser) reviewerUsers.get(0);
                    attachmentList.add(item.id);
                    attachmentStr = item.getName();
                } else {

                    for (int i = 0; i < reviewerUsers.size(); i++) {
                        EngageUser item = null;
                        item = (EngageUser) reviewerUsers.get(i);
                        attachmentStr += item.getName().trim() + " , ";
                        attachmentList.add(item.id);
                    }
                    if (attachmentStr.length() != 0)
                        attachmentStr = attachmentStr.substring(0, attachmentStr.length() - 2);
                }
                showReviewerName(attachmentStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AdvancedTaskDetails", "createReviewerList() - end");
        return attachmentStr;

    }
    private void createNewTask() {
        // The shared Constants.tempId counter is decremented first and the new value becomes the
        // draft id, so each draft gets a different one.
        pendingAction = String.valueOf(--Constants.tempId);
        // Any projectId other than null or "-1", even an empty one, makes the draft a project
        // task.
        boolean bProjectTask = projectId != null && !projectId.equals("-1");
        advancedTask = new AdvancedTask(pendingAction, !bProjectTask, bProjectTask, 0, "", "", "", "", "", Engage.felixId, "");
        // The draft is registered in TaskCache.master under its temporary id.
        TaskCache.master.put(advancedTask.id, advancedTask);
    }
    /**
     * Removes the item from whichever source list holds it, rebuilds the sorted display list,
     * drops it from the upload model and the draft, and hides the attachment area when nothing is
     * left.
     */
    private void removeAttachment(CustomGalleryItem item) {
        if (galleryItems.size() > 0 && galleryItems.contains(item))
            galleryItems.remove(item);
        if (capturedItems.size() > 0 && capturedItems.contains(item))
            capturedItems.remove(item);

        ArrayList<CustomGalleryItem>  items  = new ArrayList<>();
        if(capturedItems.size() > 0)
            items.addAll(capturedItems);
        if(galleryItems .size() > 0)
            items.addAll(galleryItems );

        Cache.getInstance().sortListByUpdatedTime(items);
        attachmentItems.clear();
        attachmentItems.addAll(items);


        if (uploadModel != null){
            uploadModel.removeAttachment(item);
            if (uploadModel.status == 0)
                MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(item);
        }
        if (advancedTask != null) {
            advancedTask.attachments.remove(item.attachmemt);
        }
        if (items.size() <= 0) {
            findViewById(R.IdRes2.normal_attachment_view).setVisibility(View.GONE);
        }

        Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems.size();
        setupAttachmentViews();
    }

    private ViewGroup milestoneLayout;
    private NestedScrollView scrollContainer;
    private LinearLayout mllContent;
    AppCompatDialog appCompatDialog;
    String extraText = "";
    private boolean isRefreshRequired = false;
    private String reviewerText = "";
    private String milestoneText = "";
    /**
     * Resolves chosen ids through the colleague cache and drops ids it does not know.
     * Cache.selectionMap is cleared after each call.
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
     * Builds the assignee vector. An existing task's assignee is resolved, added to the cache from
     * assigneeName, or replaced by the "-1" unassigned entry. Without an assignee, the default is
     * unassigned when the project is cached and not the user's own group, otherwise the current
     * user. An existing task with no assigneeId gets an unassigned entry in front of that default.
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
            MATeamsCache teamsCache = MATeamsCache.getInstance();
            Project teamObj = teamsCache.getProject(projectId);
            if (task != null) {
                collabList.add(new EngageUser("-1", activityRef.get().getString(R.string.select_unassign)));
            }
            collabObj = teamObj != null && !teamObj.isMyGroup ? new EngageUser("-1", activityRef.get().getString(R.string.select_unassign)) : Engage.myUser;
        }
        collabList.add(collabObj);
        if(Cache.selectionMap!=null)
            Cache.selectionMap.clear();
        Log.d("AdvancedTaskDetails", "getTaskAssigneeID() -End");
        return collabList;
    }
    /**
     * Resolves reviewer ids the same way but falls back to the current user when none resolve.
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
     * Only screens opened from the menu drawer restore the stored landing page index, with
     * Constants.DEFAULT_MODEL_POSITION as the default.
     */
    private void setLandingPageIndexIfRequired(){
        if(getIntent() != null && getIntent().hasExtra("from_menu_drawer")){
            MenuDrawer.setSelectedIndex(PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION));
        }
    }
    /**
     * Handles the more-actions popup: each row's tag is a string resource id naming the choice,
     * and the task action rows pass the action name, task id and bucket to handleTaskAction.
     */
    private class MoreOptionListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(parent.getId() == R.id.more_option_list){
                int type = ((Integer)view.getTag()).intValue();
                if(type == R.string.str_get_link){
                    popupWindow.dismiss();
                    copyTaskLink(AdvancedTaskDetails.this);
                } else if(type == R.string.str_edit){
                    popupWindow.dismiss();
                    startEditing(AdvancedTaskDetails.this);
                } else if(type == R.string.str_view_comments){
                    popupWindow.dismiss();
                    // When opened from the details screen, finishing returns to it; otherwise the
                    // task's feed is opened.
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
                    // The delete prompt's buttons carry no tag, so onClick sends a delete when yes
                    // is pressed.
                    confirmDialog = UiUtility.getDialogBox(activityRef.get(), (View.OnClickListener) activityRef.get(), getString(R.string.str_delete), getString(R.string.str_delete)+" "+com.ms.engage.Cache.TaskCache.taskNameSingular +"?");
                    confirmDialog.show();
                } else if(type == R.string.str_start){
                    handleTaskAction(AdvancedTaskDetails.this, "Start", ((MModel)task).id, task.bucket);
                    popupWindow.dismiss();
                } else if(type == R.string.str_accept){
                    handleTaskAction(AdvancedTaskDetails.this, "Accept", ((MModel)task).id, task.bucket);
                    popupWindow.dismiss();
                } else if(type == R.string.reject_task_action_txt){
                    handleTaskAction(AdvancedTaskDetails.this, "Reject", ((MModel)task).id, task.bucket);
                    popupWindow.dismiss();
                } else if(type == R.string.finish_task_action_txt){
                    handleTaskAction(AdvancedTaskDetails.this, "Finish", ((MModel)task).id, task.bucket);
                    popupWindow.dismiss();
                } else if(type == R.string.revert_task_action_txt){
                    handleTaskAction(AdvancedTaskDetails.this, "Revert", ((MModel)task).id, task.bucket);
                    popupWindow.dismiss();
                } else if(type == R.string.assign_task_action_txt){
                    handleTaskAction(AdvancedTaskDetails.this, "Assign", ((MModel)task).id, task.bucket);
                    popupWindow.dismiss();
                } else if(type == R.string.deliver_task_action_txt){
                    handleTaskAction(AdvancedTaskDetails.this, "Deliver", ((MModel)task).id, task.bucket);
                    popupWindow.dismiss();
                } else if(type == R.string.restart_task_action_txt){
                    handleTaskAction(AdvancedTaskDetails.this, "Restart", ((MModel)task).id, task.bucket);
                    popupWindow.dismiss();
                } else if(type == R.string.complete_task_action_txt){
                    handleTaskAction(AdvancedTaskDetails.this, "Complete", ((MModel)task).id, task.bucket);
                    popupWindow.dismiss();
                } else if(type == R.string.reopen_task_action_txt){
                    handleTaskAction(AdvancedTaskDetails.this, "Reopen", ((MModel)task).id, task.bucket);
                    popupWindow.dismiss();
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        Log.d("AdvancedTaskDetails", "onDestroy() :: START ::");
        super.onDestroy();
        // The shared attachment count is reset so the next screen starts from zero.
        Cache.SELECTED_ATTACHMENT_COUNT = 0;
        Log.d("AdvancedTaskDetails", "onDestroy() :: END ::");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unsaved changes open the discard dialog. In edit mode the form returns to read-only and
        // false is returned. Otherwise the screen closes, returning refreshRequired.
        if(keyCode == KeyEvent.KEYCODE_BACK){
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
                setLandingPageIndexIfRequired();
                Intent intent = new Intent();
                intent.putExtra("refreshRequired", refreshRequired);
                this.setResult(fromCustomLanding ? RESULT_CANCELED : RESULT_OK, intent);
                isActivityPerformed = true;
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home follows the same three cases as the back key, after hiding the keyboard.
        switch(item.getItemId())
        {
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
                intent.putExtra("refreshRequired", refreshRequired);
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
     * Returns the live assignee id list for tab 0 and the reviewer list otherwise. Without a task
     * or with colleagues not cached, tabs other than 0 and 1 get a new empty list.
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
     * Repeats the launch setup after the base service is ready. It re-reads the extras into
     * savedState, then either fetches a linked task missing from the cache or runs callOnCreate.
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
            if (savedState.getString("createTaskForProjectID") != null) {
                projectId = savedState.getString("createTaskForProjectID");
            }
        }
        final boolean isTaskInCache = (taskId != null && (com.ms.engage.Cache.TaskCache.master.get(taskId) != null));
        // A task opened from a link that is not cached yet is fetched first
        if(fromLink && taskId != null && !isTaskInCache){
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
     * Clears the toolbar actions: a task in view mode gets the more-actions button, add and edit
     * modes get Save, and nothing is added while a task is still loading.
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
     * Posts a string resource to mHandler as a what -1 message, the same form used for the other
     * messages in this class.
     */
    private void showMessage(int messageResourceId) {
        Message message = mHandler.obtainMessage(-1,
                0, 0,
                getString(messageResourceId));
        mHandler.sendMessage(message);
    }
    /**
     * Caches the four picker rows and hides their buttons; milestoneContainer and milestoneLayout
     * refer to the same view.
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

        milestoneContainer = milestoneLayout = findViewById(R.id.task_milestone_layout);
        defaultBtn = milestoneLayout.findViewById(R.id.mt_task_milestone_btn);
        defaultBtn.setVisibility(View.GONE);
        Log.d("AdvancedTaskDetails", "initializeLayoutInflaters() - End");
    }
    private boolean checkProjectUploadAccess(){
        // When Utility.canShowImage is false, a not_logged_into_box alert is shown and false
        // returned. In a project with uploadAccess 1 only the creator, domain admins and team
        // admins may attach; with no project, uploads are allowed.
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
    private void openFeedDetails(){
        // With a known feedId the feed opens directly. Otherwise, for an existing task, a feed
        // request is sent, and cacheModified stores the returned id and calls this again.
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
    public void updateProgressUI(String fileFromUrl, int uploadingStatus){
        LinearLayout container = findViewById(R.id.attachment_gallery_with_no_repository);
        // Delegates upload progress drawing for one file to Utility, using the preview container.
        Utility.handleAttachmentUploadProgressUI(fileFromUrl,uploadingStatus,container,activityRef.get());
    }
    public void setProgressUI(final Attachment attachment){
        LinearLayout container = findViewById(R.id.container_layout);
        // Delegates one attachment's progress display to Utility, using container_layout.
        Utility.setAttachmentUploadProgressUI(attachment,container,activityRef.get());
    }
    /**
     * Sets up ImageLoader with RGB_565 bitmaps, exact stretched scaling, EXIF orientation, a weak
     * memory cache and SmartUriDecoder around the base decoder; it runs for each new form.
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
