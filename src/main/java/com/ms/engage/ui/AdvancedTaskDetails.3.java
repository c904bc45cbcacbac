package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.core.widget.NestedScrollView;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.TaskMileStone;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class AdvancedTaskDetails extends EngageBaseActivity {

    /**
     * Static, so it is shared by every instance and stays set until code resets it.
     */
    public static boolean isChanged = false;
    WeakReference<AdvancedTaskDetails> activityRef;
    private AdvancedTask task;
    private String originalName = "";
    private boolean isEditMode = false;
    private String headerTitle, projectId = "";
    private boolean isLoadingTask = false;
    private final ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();

    private String feedId;

    private Bundle savedState;
    private boolean hasFullAccess = false;
    private boolean hasManyMembers = false;
    private LinearLayout contentLayout;
    private NestedScrollView scrollView;
    private boolean refreshRequired = false;
    private View responsibleLayout;
    private ViewGroup reviewerLayout;
    private ViewGroup projectLayout;
    private ViewGroup milestoneContainer;
    private HashTagChooserFragment hashTagFragment;

    private MAToolBar toolBar;

    /**
     * Makes the task fields editable and picks the project that the responsible and milestone
     * controls depend on. The project must be set before setupResponsibleButton and bindMilestone,
     * which read projectId.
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
            // Guests must use a project. The first available project is chosen; if none is cached
            // and the full list has not been fetched yet, the project list is opened instead of
            // showing "none available".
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

                // For an existing project task, its own project is used and the visibility button
                // is hidden.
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
                    // "-1" marks a personal task. An existing task takes its project only when
                    // isProject is true.
                    if (task != null) {
                        if (task.isProject)
                            projectId = task.projectId;
                        else projectId = "-1";
                    } else {
                        // For a new task, the responsible, reviewer, project and milestone pickers
                        // are shown.
                        responsibleLayout.findViewById(R.id.mt_task_responsible_btn).setVisibility(View.VISIBLE);
                        reviewerLayout.findViewById(R.id.mt_task_reviewer_btn).setVisibility(View.VISIBLE);
                        projectLayout.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);
                        milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setVisibility(View.VISIBLE);

                        // Guests, or users without personal tasks, get the first project. If there
                        // are no projects, projectId keeps its earlier value.
                        if (Engage.isGuestUser || !ConfigurationCache.isPersonalTaskAllowed) {
                            MATeamsCache.getInstance();
                            Vector<Project> projects = MATeamsCache.getAllTaskProjects();
                            if (projects != null && projects.size() > 0)
                                projectId = projects.get(0).id;
                        } else projectId = "-1";
                    }
                    updateProject(projectId);
                    // A null or "-1" project sets up the responsible button for a personal task
                    // (false); any other project id uses true.
                    if (projectId == null || projectId.equals("-1")) {
                        setupResponsibleButton(false);
                    } else {
                        setupResponsibleButton(true);
                    }
                    bindMilestone();
                }

            }

        }
        // Clicks go to this activity through activityRef, so it must still be set when this runs.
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
     * Handles cache responses for this screen. The base class sees each response first; anything
     * it marks handled is returned untouched, so the loading flag is left as it was.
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
        // Every response that reaches this point, error or success, clears the loading flag.
        isLoadingTask = false;
        if (mresponse.isError) {
            String errorString = mresponse.errorString;
            ProgressDialogHandler.dismiss(activityRef.get(), "1");
            // Errors are shown by posting what -1 with the error text to mHandler.
            Message message = mHandler.obtainMessage(-1, 0, 0, errorString);
            mHandler.sendMessage(message);

            // If a 107 request fails, the screen cannot continue, so it closes with
            // RESULT_CANCELED.
            if (requestType == 107) {
                setResult(Activity.RESULT_CANCELED);
                isActivityPerformed = true;
                finish();
            }
        } else {
            switch (requestType) {
                case 614:
                case 615:
                    Message message = mHandler.obtainMessage(2, requestType, 3);
                    // The hashtag chooser is refreshed only if the fragment exists.
                    if (message.what == 2 && (message.arg1 == 614 || message.arg1 == 615) && hashTagFragment != null)
                        hashTagFragment.setData();
                    break;

                case 112:
                    Log.d("AdvancedTaskDetails", "gotResponse() - response :: " + transaction.mResponse.response);
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    HashMap<String, Object> hashmap = (HashMap<String, Object>) transaction.mResponse.response.get("data");
                    if (hashmap != null) {
                        ArrayList users = (ArrayList) hashmap.get("members");
                        if (users != null && users.size() > 0) {
                            projectId = (String) ((HashMap<String, Object>) transaction.extraInfo).get("ProjectId");
                            // extraInfo must carry a String "ProjectId" and an Integer "original";
                            // a missing "original" fails when it is unboxed to int.
                            int target = (Integer) ((HashMap<String, Object>) transaction.extraInfo).get("original");
                            // The cutoff is 500 members: 499 gives hasManyMembers false, and 500
                            // or more gives true.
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
                case 107:
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    // Hides contentLayout, shows the scroll view, then runs the create path again
                    // with the saved bundle.
                    contentLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    callOnCreate(savedState);
                    break;
                case 106:
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    if (mresponse.response.containsKey("data")) {
                        String action = (String) ((HashMap<String, Object>) transaction.extraInfo).get("action");
                        if (action != null && !action.isEmpty()) {
                            String suffix;
                            // Builds the past tense from the action name: "Complete" becomes
                            // "Completed successfully ! " and "Start" becomes "Started
                            // successfully ! ".
                            if (action.endsWith("e"))
                                suffix = "d successfully ! ";
                            else suffix = "ed successfully ! ";
                            Message actionMessage = mHandler.obtainMessage(-1, 0, 0, TaskCache.taskNameSingular + " " + action + suffix);
                            mHandler.sendMessage(actionMessage);
                        }
                        // The "data" map must hold a non-null "task" here, because its actions are
                        // read directly.
                        AdvancedTask updatedTask = (AdvancedTask) ((HashMap<String, Object>) mresponse.response.get("data")).get("task");
                        // When the returned task has no actions left, the header bar is redrawn
                        // with the stored title.
                        if (updatedTask.actions.size() == 0)
                            updateHeaderBar(headerTitle);
                        // Every action except "Start" (case-insensitive) marks the list for
                        // refresh. A null action clears the flag.
                        if (action != null && !action.equalsIgnoreCase("Start"))
                            refreshRequired = true;
                        else
                            refreshRequired = false;
                    } else {
                        String errorString = mresponse.errorString;
                        Message message1 = mHandler.obtainMessage(-1, 0, 0, errorString);
                        mHandler.sendMessage(message1);
                    }
                    break;
                case 344:
                    Log.d("AdvancedTaskDetails", "gotResponse() - response :: " + transaction.mResponse.response);
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    ArrayList<TaskMileStone> mList = Cache.tempTaskMileStoneList;
                    if (mList != null && mList.size() > 0) {
                        Intent intent = new Intent(getApplicationContext(), SelectProjectTaskMileStone.class);
                        // The milestone name view's tag holds the current milestone id; an empty
                        // string means none is selected. The result comes back with request code
                        // 3.
                        intent.putExtra("selected_id", milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() != null ? (String) milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() : "");
                        intent.putExtra("projectId", projectId);
                        isActivityPerformed = true;
                        startActivityForResult(intent, 3);
                    } else showMessage(R.string.no_milestone_available);
                    break;

                case 345:
                    Log.d("AdvancedTaskDetails", "gotResponse() - response :: " + transaction.mResponse.response);
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    ArrayList<TaskMileStone> mMilestonelist = Cache.tempTaskMileStoneList;
                    if (mMilestonelist != null && mMilestonelist.size() > 0) {
                        Intent intent = new Intent(getApplicationContext(), SelectProjectTaskMileStone.class);
                        // Unlike the 344 path, this one does not pass projectId to the picker.
                        intent.putExtra("selected_id", milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() != null ? (String) milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() : "");
                        isActivityPerformed = true;
                        startActivityForResult(intent, 3);
                    } else showMessage(R.string.no_milestone_available);
                    break;
                case 108:
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    // Feed details open only for a non-blank id, which is kept in feedId.
                    String adhocTitleStr = (String) mresponse.response.get("id");
                    if (adhocTitleStr != null && adhocTitleStr.trim().length() > 0) {
                        feedId = adhocTitleStr;
                        openFeedDetails();
                    }
                    break;

                case 105:
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    message = mHandler.obtainMessage(-1, 0, 0, TaskCache.taskNameSingular + " " + getString(R.string.deleted) + " " + getString(R.string.successfully));
                    mHandler.sendMessage(message);
                    Intent intent = new Intent();
                    // A delete always asks the caller to refresh. The result code is
                    // RESULT_CANCELED when fromCustomLanding is set and RESULT_OK otherwise.
                    refreshRequired = true;
                    intent.putExtra("refreshRequired", refreshRequired);
                    setResult(fromCustomLanding ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);

                    isActivityPerformed = true;
                    finish();
                    break;

                case 403:
                    updateAttachmentsView();
                    break;

                case 103:
                case 104:
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    // isChanged is static, so the flag stays visible after this screen finishes.
                    // refreshRequired keeps whatever an earlier 106 response left in it.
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
}
