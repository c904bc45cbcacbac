package com.ms.engage.ui;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.Constants;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import ms.imfusion.model.MModel;

/**
 * Shows an existing advanced task or builds a new draft one. Picked attachments are attached to
 * the draft and queued through a single upload model.
 */
public class AdvancedTaskDetails extends EngageBaseActivity {
    private AdvancedTask task;
    private ViewGroup milestoneContainer;
    boolean hasChanges = false;
    private Vector assigneeUsers;
    private Vector reviewerUsers;

    private String assigneeText = "";
    private boolean isEditMode = false;
    private boolean feedToTask;
    private boolean fromLink;
    private String feedTitle;
    private String projectId = "";
    private String currentName = "";
    private ArrayList attachmentList = new ArrayList<>();
    private ArrayList addedAttachments = new ArrayList<>();
    private View responsibleLayout;
    private ViewGroup reviewerLayout;
    private ViewGroup projectLayout;
    private Bundle savedState;
    private NestedScrollView scrollView;

    private MAUploadModel uploadModel;
    private boolean isOverdue;
    private String headerTitle;
    private String feedId;
    private boolean fromDetails;
    private Dialog attachmentDialog;
    private AdvancedTask advancedTask;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private String pendingAction = "";

    private void bindMilestone() {
        // The milestone row is always shown, even when no milestone is set.
        milestoneContainer.setVisibility(View.VISIBLE);

        String milestoneName = task != null ? task.mileStoneName : null;
        if (milestoneName != null && !milestoneName.isEmpty()) {
            milestoneContainer.findViewById(R.IdRes2.mt_task_milestone_name)
                    .setTag(task.mileStoneID);
            ((TextView) milestoneContainer.findViewById(R.IdRes2.mt_task_milestone_name))
                    .setText(task.mileStoneName);
        } else {
            // The tag "-1" marks the row as having no milestone.
            milestoneContainer.findViewById(R.IdRes2.mt_task_milestone_name).setTag("-1");
            ((TextView) milestoneContainer.findViewById(R.IdRes2.mt_task_milestone_name)).setText("");
        }
        // The row is selectable while editing or while creating a new task (task is null).
        // Otherwise its button and selector background are removed.
        if (isEditMode || task == null) {
            milestoneContainer.setBackgroundResource(R.drawable.custom_selector);
            if (milestoneContainer.getVisibility() == View.VISIBLE) {
                milestoneContainer.findViewById(R.IdRes2.mt_task_milestone_btn).setVisibility(View.VISIBLE);
                milestoneContainer.setBackgroundResource(R.drawable.custom_selector);

                // The milestone picker is enabled only when a real project is chosen.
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

    private void callOnCreate(Bundle savedInstanceState) {
        // Starts the selected-attachment count from zero for this screen. removeAttachment keeps
        // it in step with attachmentItems after that.
        Cache.SELECTED_ATTACHMENT_COUNT = 0;
        ((TextView) findViewById(R.IdRes2.task_project_lbl)).setText(String.format(getResources().getString(R.string.str_in_project), ConfigurationCache.ProjectSingularName));
        // The project row is marked mandatory only when personal tasks are not allowed.
        if (ConfigurationCache.isPersonalTaskAllowed) {
            findViewById(R.IdRes2.project_mandatory).setVisibility(View.GONE);
        } else {
            findViewById(R.IdRes2.project_mandatory).setVisibility(View.VISIBLE);
        }
        // Converting a feed item skips restoring, keeps the feed title and always starts a new
        // draft.
        if (!feedToTask) {
            if (savedInstanceState != null) {
                // On recreation, a saved task id means an existing task was being viewed. It is
                // looked up in the master cache first, then in the search results. If neither has
                // it, the activity finishes with RESULT_CANCELED.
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

                    // A taskNameSingular of "Task" with identifier "T-12" gives "Task ID: T-12". A
                    // null or empty identifier falls back to the name plus the details title.
                    headerTitle = "".concat((task.taskIdentifier == null || task.taskIdentifier.isEmpty())
                                    ? TaskCache.taskNameSingular + " " + getString(R.string.feed_details_title)
                                    : TaskCache.taskNameSingular + " ".concat("ID: ").concat(task.taskIdentifier));


                    isOverdue = TaskCache.isTaskOverdue(task);
                    // The read-only pass runs after binding, so it has the last word on focus,
                    // click listeners and button visibility.
                    setupUI();
                    bindTaskData();

                    setReadonlyView();
                    updateHeaderBar(headerTitle);
                    // The restore path returns here, so no new draft task is created for it.
                    return;
                }
                // Both branches build the same text: the add label, a space, then the singular
                // task name.
                headerTitle = (projectId == null || projectId.trim().length() <= 0)
                        ? getString(R.string.add) + " " + TaskCache.taskNameSingular
                        : getString(R.string.add).concat(" ").concat(TaskCache.taskNameSingular);
            } else {
                headerTitle = getString(R.string.add).concat(" ").concat(TaskCache.taskNameSingular);
            }
            setTitleText("");
            setNotesText("");

        } else {
            setTitleText(feedTitle);
            setNotesText("");
            headerTitle = getString(R.string.add) + " " + TaskCache.taskNameSingular;
        }
        // Every path that reaches here builds the edit view and creates a new draft through
        // createNewTask.
        createAddEditTaskView2(null);

        initImageLoader();

        createNewTask();
        updateHeaderBar(headerTitle);
    }

    private void showResponsibleName( String assigneename) {
        Log.d("AdvancedTaskDetails", "createResponsibleList()- begin");
        // Without a project, both the responsible picker and the milestone picker are disabled.
        if (projectId == null || (projectId.equals("-1"))) {
            setupResponsibleButton(false);
            setupMilestoneButton(false);
        } else {
            setupResponsibleButton(true);
            setupMilestoneButton(true);
        }

        ((TextView) responsibleLayout.findViewById(R.IdRes2.mt_task_responsible_name)).setText(assigneename.trim());

        // The row is read-only only when an existing task is shown outside edit mode.
        if (!isEditMode && task != null) {
            responsibleLayout.findViewById(R.IdRes2.mt_task_responsible_btn).setVisibility(View.GONE);
            responsibleLayout.setBackgroundResource(0);
        }else {
            responsibleLayout.setBackgroundResource(R.drawable.custom_selector);
            responsibleLayout.findViewById(R.IdRes2.mt_task_responsible_btn).setVisibility(View.VISIBLE);
        }
        Log.d("AdvancedTaskDetails", "createResponsibleList()- addResponsibleInflateView - end");
    }

    private void showReviewerName(String assigneename) {
        Log.d("AdvancedTaskDetails", "createReviewerList()- begin");
        // Uses the same project rule as the responsible row and also switches the milestone
        // picker.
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

        // A projectId of "-1" passes this check, and bindMilestone then leaves its picker
        // disabled.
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

        // The first pick creates the upload model and queues it. Later picks extend that same
        // model, so one draft never has two queued models.
        if(uploadModel == null) {
            // advancedTask must already exist, from createNewTask, or both this call and the loop
            // below fail.
            uploadModel = new MAUploadModel(advancedTask, customGalleryItem, pendingAction, "Task", "");
            MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
            // This matches by attachment id, so picking the same attachment again merges into the
            // existing entry instead of adding a second one.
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
            // Only a model whose status is 0 is passed back to the queue manager. With any other
            // status, the queue manager is left alone here.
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

        // A null or empty collection leaves the upload model and the task's attachments untouched.
        if (numbers != null && numbers.size() > 0){

            if (uploadModel == null){
                uploadModel = new MAUploadModel(advancedTask, numbers, pendingAction, "Task","");

                MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
                // The first batch replaces the task's whole attachment list rather than appending
                // to it.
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

                // Later batches match by url, not by id as addAttachment2 does. The snapshot in
                // values is taken before the loop, so items in one batch are checked only against
                // what the task held beforehand, not against each other.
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
        // Clearing the listeners stops these rows from opening pickers. Removing the background
        // drops their pressed-state selector.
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
     * Keeps the given vector as assigneeUsers and refills addedAttachments with the users' ids, so
     * the ids always reflect the latest call. With a null or empty vector, the ids are cleared,
     * the label is left as it was and "" is returned.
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
     * Mirrors setResponsibleUsers for reviewers, with the ids kept in attachmentList.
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
        // Pre-decrementing gives each new draft a fresh negative id (tempId -5 becomes "-6"). The
        // same string is the draft task's id and the key handed to every upload model built for
        // it.
        pendingAction = String.valueOf(--Constants.tempId);
        // A projectId of "-1" means no project, the same marker bindMilestone writes into the
        // milestone tag. A null projectId means no project too.
        boolean bProjectTask = projectId != null && !projectId.equals("-1");
        // The personal flag is always the inverse of the project flag.
        advancedTask = new AdvancedTask(pendingAction, !bProjectTask, bProjectTask, 0, "", "", "", "", "", Engage.felixId, "");
        // Registering the draft in TaskCache.master lets id lookups, such as the restore path in
        // callOnCreate, find it like a saved task.
        TaskCache.master.put(advancedTask.id, advancedTask);
    }
    private void removeAttachment(CustomGalleryItem item) {
        // The item is dropped from both the gallery and captured lists, since the caller need not
        // know which list it came from.
        if (galleryItems.size() > 0 && galleryItems.contains(item))
            galleryItems.remove(item);
        if (capturedItems.size() > 0 && capturedItems.contains(item))
            capturedItems.remove(item);

        ArrayList<CustomGalleryItem>  items  = new ArrayList<>();
        if(capturedItems.size() > 0)
            items.addAll(capturedItems);
        if(galleryItems .size() > 0)
            items.addAll(galleryItems );

        // attachmentItems is rebuilt from both lists and sorted by updated time, so its order does
        // not depend on which list an item came from.
        Cache.getInstance().sortListByUpdatedTime(items);
        attachmentItems.clear();
        attachmentItems.addAll(items);


        // The removal is mirrored in the upload model. The queue manager is told only while the
        // model's status is 0.
        if (uploadModel != null){
            uploadModel.removeAttachment(item);
            if (uploadModel.status == 0)
                MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(item);
        }
        if (advancedTask != null) {
            advancedTask.attachments.remove(item.attachmemt);
        }
        // The attachment area is hidden once nothing is left to show.
        if (items.size() <= 0) {
            findViewById(R.IdRes2.normal_attachment_view).setVisibility(View.GONE);
        }

        Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems.size();
        setupAttachmentViews();
    }

}
