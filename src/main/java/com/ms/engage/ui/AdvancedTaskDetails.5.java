package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.widget.NestedScrollView;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Reviewer;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextAwesome;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Screen that shows one advanced task and edits it, or creates a new one when task is null. Every
 * click ends up in onClick, including buttons inside the dialogs it opens, because those buttons
 * are given activityRef.get() as their listener.
 */
public class AdvancedTaskDetails extends EngageBaseActivity {
    private AdvancedTask task;
    private MAUploadModel uploadModel;
    private String feedTitle;
    WeakReference<AdvancedTaskDetails> activityRef;
 
    private NestedScrollView scrollView;
 
    Dialog bestCaseDialog;
    Dialog visibilityDialog;
    private Dialog confirmDialog;
    private Dialog appListDialog;

    private int day;
    private int month;
    private int dayOfMonth;
 
 
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private HashTagChooserFragment hashTagFragment;
 
    
    private String selectedType = "Not Specified";
 

  
    Vector assigneeList;
    Vector assigneeVector;
 
    private ArrayList attachmentList = new ArrayList();
    private ArrayList addedAttachments = new ArrayList();

    boolean hasChanges = false;
 

    private String projectId = "";
    private boolean refreshRequired = false;
    private String assigneeText = "";
    private boolean isEditMode = false;
    private String currentAssigneeIds = "";
    private boolean hasFullAccess = false;
    private boolean hasManyMembers = false;
  

    public static boolean isChanged = false;
 
 
 
 

 
    private PopupWindow popupWindow;

    /**
     * Dispatches on view id. Ids from the task_effort_estimate dialog, the confirm dialog, the
     * app-list dialog and the more-options popup are handled here next to the screen's own ids, so
     * a new dialog button needs its own branch.
     */
    @Override
    public void onClick(View v) {
        
        if (v.getId() == R.id.task_type_view || v.getId() == R.id.mt_task_type_btn) {
           
            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(TaskCache.taskNameSingular + " " + getString(R.string.type));
            builder.setIcon(0);

            TextView typeText = findViewById(R.id.mt_task_type_name);
            TextAwesome typeIcon = findViewById(R.id.mt_task_type_icon);
            // Both vectors start with "Not Specified", so position 0 of the choice list is always
            // the no-type entry.
            assigneeList = new Vector();
            assigneeList.add("Not Specified");

            // Fall back to the default types when the cache holds none, so the dialog lists more
            // than "Not Specified".
            if (TaskCache.taskTypeList.keySet().isEmpty()) {
                TaskCache.addDefaultTypes();
            }

            assigneeList.addAll(TaskCache.taskTypeList.keySet());

            assigneeVector = new Vector();
            assigneeVector.add("Not Specified");


            // Display names come from element 0 of each entry's String[] value. Entries whose
            // value is null are left out of the list.
            Set set = TaskCache.taskTypeList.entrySet();
            Iterator iterator = set.iterator();

            while (iterator.hasNext()) {
                Map.Entry mentry = (Map.Entry) iterator.next();
                if (mentry.getValue() != null) {
                    assigneeVector.add(((String[]) mentry.getValue())[0]);
                }
            }

            selectedType = typeText.getText().toString();
            // indexOf gives -1 when the shown label is not among the names, and the dialog then
            // opens with nothing checked.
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

            // Keys, names (value[0]) and icons (value[1]) are all read from the same map, and the
            // listener gets all three vectors to map a chosen position back to a key and an icon.
            // Entries with a null value add no name and no icon.
            Vector tempVector = new Vector();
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


            // -1 when the shown priority label is not in priorityVector, so no item is checked.
            int selectedIndex = priorityVector.indexOf(priorityText.getText().toString());

            builder.setSingleChoiceItems((String[]) priorityVector.toArray(new String[priorityVector.size()]), selectedIndex,
                    new TaskDetailsClickListener(this, priorityText, priorityVector, 
                            tempVector, iconVector, priorityIcon));

            UiUtility.showThemeAlertDialog(builder.create(), activityRef.get(), TaskCache.taskNameSingular + " " + getString(R.string.priority));
        } else if (v.getId() == R.id.task_due_layout || v.getId() == R.id.mt_task_due_btn) {
           
            TextView dueDateText = findViewById(R.id.mt_task_due_name);
            // Seeds the three fields with today. day receives the year, month the zero-based month
            // and dayOfMonth the day. After parseDate the calendar is rebuilt from these same
            // three fields, so they must hold year, month and day of month.
            final Calendar myCalendar = Calendar.getInstance();
            day = myCalendar.get(Calendar.YEAR);
            month = myCalendar.get(Calendar.MONTH);
            dayOfMonth = myCalendar.get(Calendar.DAY_OF_MONTH);

            boolean isSetDate = false;
            // The picker offers no date before the moment it is opened.
            Date minDate = new Date(System.currentTimeMillis());

            // Only while editing or creating is the shown date used as the start. Otherwise the
            // picker opens at today.
            if (isEditMode || task == null) {
                try {

                    String cnvrttime = dueDateText.getText().toString();
                    // The "not specified" label means no date is set: the picker starts at today
                    // and Clear stays hidden.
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

            // Index 0 is taken as Private. Any other label checks index 1, so the order of
            // R.array.task_visibility must match.
            int itemValue = 0;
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

            // Best and worst case share the task_effort_estimate layout, and only the matching
            // section is made visible. The OK and Cancel branches read the input back through this
            // field, so it must still point to the open dialog.
            bestCaseDialog = new AppCompatDialog(context, R.style.AppCompatAlertDialogStyle);

            bestCaseDialog.setTitle(TaskCache.taskNameSingular + " " + getString(R.string.task_best_case));
            bestCaseDialog.setContentView(R.layout.task_effort_estimate);

            bestCaseDialog.findViewById(R.id.task_worstcase_view_id).setVisibility(View.GONE);
            bestCaseDialog.findViewById(R.id.task_bestcase_view_id).setVisibility(View.VISIBLE);

            Spinner bestcase_spinner = bestCaseDialog.findViewById(R.id.task_bestcase_spinner);

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activityRef.get(), R.array.mt_task_case_units, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bestcase_spinner.setAdapter(adapter);

            // Pre-fill only when a value is already shown. With no value the spinner keeps its
            // first entry.
            if (bestCaseTxt != null) {
                if (bestCaseTxt.length() > 0) {
                    ((EditText) bestCaseDialog.findViewById(R.id.task_bestcase)).setText(bestCaseTxt.getText().toString());

                    // Spinner positions are 0 minutes and 1 hours. Any other unit text selects 2,
                    // and a missing unit selects 0, so mt_task_case_units must list units in that
                    // order.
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
            bestCaseDialog.findViewById(R.id.task_bestcase).setOnFocusChangeListener(new SoftInputFocusListener2(this));
            Button bestCaseOk = (Button) bestCaseDialog.findViewById(R.id.task_bestcase_btn_ok);
            Button bestCaseCancel = (Button) bestCaseDialog.findViewById(R.id.task_bestcase_btn_cancel);
            bestCaseOk.setOnClickListener(activityRef.get());
            bestCaseCancel.setOnClickListener(activityRef.get());
        } else if (v.getId() == R.id.task_worstcase_layout || v.getId() == R.id.mt_task_worstcase_btn) {
            Context context = activityRef.get();
            TextView worstCaseTxt = findViewById(R.id.task_worstcase_value);
            TextView worstCaseUnitTxt = findViewById(R.id.task_worstcase_unit_txt);

            // The worst-case dialog is held in visibilityDialog. The worst-case OK and Cancel
            // branches dismiss and read from this field.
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

            // An empty value also clears the unit, so a unit is never shown without a number.
            bestCaseTxt.setText(bestcase);
            if (bestcase.length() > 0) {
                bestCaseUnitTxt.setText(((Spinner) bestCaseDialog.findViewById(R.id.task_bestcase_spinner)).getSelectedItem().toString());
            } else {
                bestCaseUnitTxt.setText("");
            }

            if (task != null) {
                // The stored value is passed for comparison against the edited text. null is
                // passed when there is no stored task yet.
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
                checkTextChanged(String.valueOf(task.bestCase), ed1);
            } else {
                checkTextChanged(null, ed1);
            }
            visibilityDialog.dismiss();

        } else if (v.getId() == R.id.task_bestcase_btn_cancel) {
            bestCaseDialog.dismiss();
        } else if (v.getId() == R.id.task_worstcase_btn_cancel) {
            visibilityDialog.dismiss();
        } else if (v.getId() == R.id.imgView) {
            // The tag on each attachment view is its index in attachmentItems. It must be an
            // Integer within range, or the cast or get throws.
            showAttachmentDialog(attachmentItems.get((int) v.getTag()));
        } else if (v.getId() == R.id.att_status) {
            CustomGalleryItem customGalleryItem = attachmentItems.get((int) v.getTag());
            // Status is reset to -1 before the failed upload is retried and the item is added
            // again.
            customGalleryItem.attachmemt.status = -1;
            Utility.retryUploadFailedAttachment(customGalleryItem, (LinearLayout) findViewById(R.id.attachment_gallery_with_no_repository));
            addAttachment2(customGalleryItem);
        } else if (v.getId() == R.id.hashtag_layout) {
            hashTagFragment = HashTagChooserFragment.Companion.newInstance();
            hashTagFragment.show(getSupportFragmentManager(), "ActionBottomDialog");
            // DialogFragment.show commits asynchronously, so the follow-up step (DeferredTask with
            // code 1) is posted 1000 ms later instead of run at once.
            mHandler.postDelayed(new DeferredTask(this, 1), 1000);
        } else if (v.getId() == R.id.signout_yes_btn_id) {
            // The yes button serves both confirmations. A tag of "TAG_DISCARD" discards edits, and
            // any other tag deletes the task.
            if (v.getTag() == "TAG_DISCARD") {

                // A new task has nothing to fall back to, so discarding closes the screen with
                // RESULT_CANCELED.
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

                    // The watchers are removed before rebinding, so refilling the fields from the
                    // stored task does not mark changes again.
                    if (isEditMode) {
                        isEditMode = false;
                        hasChanges = false;

                        if (titleTextWatcher != null) {
                            ((EditText) findViewById(R.id.mt_task_title)).removeTextChangedListener(titleTextWatcher);
                            ((EditText) findViewById(R.id.mt_task_notes)).removeTextChangedListener(titleTextWatcher);
                        }

                        // State gathered while editing is cleared before the layouts and data are
                        // rebuilt from the stored task.
                        projectId = "";
                        addedAttachments.clear();
                        attachmentList.clear();
                        initSectionLayouts();
                        bindTaskData();
                        updateHeaderBar(TaskCache.taskNameSingular + " " + getString(R.string.feed_details_title));
                        setReadonlyView();
                        MAToast.makeText(activityRef.get(), TaskCache.taskNameSingular + " " + "changes " + getString(R.string.discarded), Toast.LENGTH_SHORT);

                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    } else {

                        // Not in edit mode there is nothing to revert, so only the dialog closes.
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                }
            } else {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }

                // Delete runs only for an existing task. isChanged is static, so it stays set
                // beyond this activity instance.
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


            // Every attachment source checks project upload access first and does nothing when it
            // is refused.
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

            // The file chooser and gallery need external storage mounted. Without it the file
            // option shows a toast and the gallery option does nothing.
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
                openFileChooser();
            else
                MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        } else if (v.getId() == R.id.gallery_view_layout) {

            if (!checkProjectUploadAccess())
                return;

            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(activityRef.get(), CustomGalleryActivity.class);
                intent.putExtra("mediatType", "gallery");
                intent.putExtra("fromCompose", true);
                intent.putExtra("selected_list", galleryItems);
                isActivityPerformed = true;
                // Request code 8 is shared with the option_two picker, so both results are handled
                // the same way.
                startActivityForResult(intent, 8);
            }

        } else if (v.getId() == R.id.image_action_btn) {

            int tag = Utility.getViewTag(v);

            // Only the more_action icon opens the menu. Other tags on this button are ignored.
            if (tag == R.drawable.more_action) {
                isActivityPerformed = true;
                ArrayList list = new ArrayList();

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

                // Edit, comments, link and delete are always added, and edit or delete are then
                // removed when not allowed.
                list.add(R.string.str_edit);
                list.add(R.string.str_view_comments);
                list.add(R.string.str_get_link);
                list.add(R.string.str_delete);

                if (task != null) {
                    boolean canDelete = false;

                    // Delete is allowed for the assigner, a domain admin, an admin of the task's
                    // project, or when hasFullAccess is set.
                    if (task.assignerId != null && task.assignerId.equals(Engage.felixId)) {
                        canDelete = true;
                    } else {
                        MConversation convers = null;

                        // A projectId of "-1" or null is not looked up, so only the other rules
                        // can grant access.
                        if (projectId != null && !projectId.equals("-1")) {
                            convers = MATeamsCache.getInstance().getProject(projectId);
                        }

                        if (Utility.isDomainAdmin(activityRef.get()) || (convers != null && convers.isTeamAdmin) || hasFullAccess) {
                            canDelete = true;
                        }
                    }

                    // Delete is also hidden for project tasks when the app type is 1, even for the
                    // assigner.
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

                        // The literal text "null" counts as unassigned, the same as null or empty.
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

                // The popup takes an int[], so the boxed resource ids are copied into one in list
                // order.
                int[] items = new int[list.size()];

                for (int i = 0; i < list.size(); i++)
                    items[i] = ((Integer) list.get(i));

                popupWindow =
                        UiUtility.showMoreOptionsAsPopup(items, activityRef.get(),
                                new MoreOptionListener(), "Share an Update",
                                false);

                // Anchored to the top-right, offset by arrow_padding sideways and by half the
                // header height plus arrow_padding downward.
                popupWindow.showAtLocation(findViewById(R.id.image_action_btn),
                        Gravity.TOP | Gravity.RIGHT,
                        (int) getResources().getDimension(R.dimen.arrow_padding),
                        (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) +
                                (int) getResources().getDimension(R.dimen.arrow_padding));

            }
        } else if (v.getId() == R.id.action_btn) {
            Utility.hideKeyboard(activityRef.get());
            // Upload access is only checked when media is attached, so a save with no picked or
            // captured items always goes ahead.
            if ((galleryItems.size() > 0 || capturedItems.size() > 0) && !checkProjectUploadAccess()) {
                return;
            }
            saveTask2();

        } else if (v.getId() == R.id.option_one) {
            // The tag holds the string resource id of the chosen option. A missing tag becomes -1
            // and the click is ignored.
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

            // Only items already picked that match the chosen media type are passed as the
            // preselection. For example, with two images and one video picked, choosing photos
            // passes the two images.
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
            // The tag is the index in attachmentItems of the item to remove.
            removeAttachment(attachmentItems.get((int) v.getTag()));
        }
    }
}
