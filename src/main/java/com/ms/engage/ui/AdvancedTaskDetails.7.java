package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.NestedScrollView;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Screen for creating a task (task is null) or viewing and editing an existing one (isEditMode).
 * Pickers and visibility controls are enabled only in those two states.
 */
public class AdvancedTaskDetails extends EngageBaseActivity {

    private String taskId;

    private String pendingAction = "";
    /**
     * Set by checkTextChanged when a field differs from the loaded task, or has any text on a new
     * task.
     */
    boolean hasChanges = false;
    private NestedScrollView scrollView;
    WeakReference<AdvancedTaskDetails> activityRef;
    private MAToolBar toolBar;
    private AdvancedTask task;
    private boolean isHashTagChooserShown;
    private boolean isEditMode = false;
    private String projectId = "";
    private boolean isSaveInProgress = false;
    private View responsibleLayout;
    private ViewGroup reviewerLayout;
    private ViewGroup projectLayout;
    private ViewGroup milestoneContainer;
    private Dialog confirmDialog;
    private Dialog attachmentDialog;
    /**
     * Filled by parseDate: month is zero-based, dayOfMonth is the second field and day is the
     * third.
     */
    private int day;
    private int month;
    private int dayOfMonth;
    private final ArrayList<CustomGalleryItem> galleryItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private HashTagChooserFragment hashTagFragment;
    private Vector reviewerUsers;
    Vector assigneeVector;

    private void setupMilestoneButton(final boolean isProject) {
        // The arrow button always opens the milestone list. The row below does so only while
        // editing or creating.
        milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedTaskDetails.this.isActivityPerformed = true;
                // Cleared first so that milestones picked in an earlier visit do not carry into
                // this one.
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

    private void setupProjectButton() {
        projectLayout.findViewById(R.id.mt_task_project_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedTaskDetails.this.isActivityPerformed = true;
                openProjectList();
            }
        });

        projectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdvancedTaskDetails.this.isEditMode || AdvancedTaskDetails.this.task == null) {
                    AdvancedTaskDetails.this.isActivityPerformed = true;
                    openProjectList();
                }
            }
        });
    }

    /**
     * An empty pId falls back to the first task project. If there are none, projectId keeps its
     * previous value.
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

        // The project is known here, so visibility follows the project and cannot be toggled.
        if (null != mProject) {
            setVisibilityEnabled(false);
            ((TextView) findViewById(R.id.mt_task_visibilty)).setText(getString(R.string.str_project_task_visibility));
            projectLayout.findViewById(R.id.mt_task_project_name).setTag(mProject.id);
            ((TextView) projectLayout.findViewById(R.id.mt_task_project_name)).setText(mProject.name);
            bindMilestone();
            if (isEditMode || task == null) {
                // The project picker is offered only while editing or creating, and only when
                // AppManager.isMangoProjects is set.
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
            if (null != projectId && !projectId.equals("-1")) {
                if (projectId == null || projectId.equals("-1")) {
                    return;
                } else {
                    // The project is not in the cache but the task says it is a project task, so
                    // the name comes from the task itself.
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
                        // Neither cached nor a project task: the picker is shown even outside edit
                        // mode, so another project can be chosen.
                        projectLayout.setBackgroundResource(R.drawable.custom_selector);
                        projectLayout.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);
                        setupProjectButton();
                        String str = "No " + ConfigurationCache.ProjectPluralName + " " + "found";
                        MAToast.makeText(activityRef.get(), str, Toast.LENGTH_LONG);
                    }
                }
            } else {
                // A null or "-1" project id means no project: the task is private with an empty
                // project name.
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
     * Chooser mode 0 picks the responsible user. setupReviewerButton passes 1 to pick reviewers
     * through the same choosers.
     */
    private void setupResponsibleButton(final boolean isProject) {
        responsibleLayout.findViewById(R.id.mt_task_responsible_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedTaskDetails.this.isActivityPerformed = true;
                // Project tasks pick from project members, and other tasks pick from colleagues.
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

    private void setTitleText(String name) {

        EditText titleTextView = (EditText) findViewById(R.id.mt_task_title);
        // The hint is formatted with the configured singular task name.
        String hint = String.format(getString(R.string.str_task_title_hint), TaskCache.taskNameSingular);

        if (name != null && name.trim().length() > 0) {
            // The stored title is HTML. It is shown as spannable text with the cursor at the end,
            // and links are made clickable.
            titleTextView.setText(KUtility.INSTANCE.fromHtml(name), TextView.BufferType.SPANNABLE);
            titleTextView.setSelection(titleTextView.getText().length());
            Utility.linkifyTextView(titleTextView, activityRef.get(), false, true, true, true);
        } else {
            titleTextView.setText("");
            titleTextView.setHint(hint);
        }
    }

    private void setNotesText(String name) {
        String hint = String.format(getString(R.string.str_task_note_hint), TaskCache.taskNameSingular);
        EditText titleTextView = (EditText) findViewById(R.id.mt_task_notes);

        if (name != null && name.trim().length() > 0) {
            // Notes are trimmed before HTML conversion, unlike the title. Whitespace-only notes
            // count as empty and show the hint.
            titleTextView.setText(KUtility.INSTANCE.fromHtml(name.trim()));
            titleTextView.setSelection(titleTextView.getText().length());
            Utility.linkifyTextView(titleTextView, activityRef.get(), false, true);
        } else {
            titleTextView.setText("");
            titleTextView.setHint(hint);
        }
    }

    private void setVisibilityEnabled(boolean value) {
        if (value) {
            findViewById(R.id.mt_task_visibility_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.task_visibility_layout).setFocusable(true);
            // The activity itself is the click listener for the visibility row. Disabling removes
            // the listener and the selector background, so the row becomes inert.
            findViewById(R.id.task_visibility_layout).setOnClickListener(activityRef.get());
            findViewById(R.id.task_visibility_layout).setBackgroundResource(R.drawable.custom_selector);
        } else {
            findViewById(R.id.mt_task_visibility_btn).setVisibility(View.GONE);
            findViewById(R.id.task_visibility_layout).setFocusable(false);
            findViewById(R.id.task_visibility_layout).setOnClickListener(null);
            findViewById(R.id.task_visibility_layout).setBackgroundResource(0);
        }
    }

    private void checkTextChanged(String str, EditText view) {
        // On a new task any text counts as a change. On an existing task, a case-only edit is not
        // a change, and a null original never flags one.
        if (task == null && view.length() > 0) {
            hasChanges = true;
        } else if (str != null && !str.equalsIgnoreCase(view.getText().toString())) {
            hasChanges = true;
        }

    }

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

        if (item.mimeType.startsWith("video")) {
            // The attachment id is the current time in milliseconds as a decimal string. The task
            // id is taken from pendingAction.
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

        // The grouping fixes only capturedItems' own order. attachmentItems shows gallery and
        // captured items merged and then sorted by updated time.
        ArrayList<CustomGalleryItem> sortedList = new ArrayList<>();

        if (galleryItems.size() > 0) {
            sortedList.addAll(galleryItems);
        }
        sortedList.addAll(capturedItems);

        Cache.getInstance().sortListByUpdatedTime(sortedList);

        attachmentItems.clear();

        attachmentItems.addAll(sortedList);

        // The global count tracks the merged total, gallery plus captured.
        Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems.size();

        refreshAttachmentView(item);
    }

    private void showAttachmentDialog(final CustomGalleryItem item) {
        attachmentDialog = new Dialog(activityRef.get());
        attachmentDialog.setTitle(getString(R.string.str_attachment));
        attachmentDialog.setContentView(R.layout.attachment_view_dialog_layout);
        // Drops the last extension for display: "report.final.pdf" shows "report.final", a name
        // with no dot is shown whole, and ".env" shows an empty name.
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
                // "mounted" is the value of Environment.MEDIA_MOUNTED. Viewing and removing both
                // need external storage present.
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
                    String originalFileName = item.fileName;

                    String originalExtension = FileUtility.getExtentionOfFile(originalFileName);

                    // The original extension is re-appended to the edited base name, so renaming
                    // cannot change the file type.
                    if (originalExtension.length() != 0) {
                        fileName = fileName.concat(originalExtension);
                    }

                    // Only a case-insensitive difference renames the item, so a case-only change
                    // is not applied.
                    if (!item.fileName.equalsIgnoreCase(fileName)) {
                        item.fileName = fileName;
                    }

                    // item.fileName is already updated when this check fails. The dialog stays
                    // open so the name can be edited again.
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

        // Registered after show(). Focusing the name field forces the soft keyboard to appear.
        attachmentDialog.findViewById(R.id.msg_txt).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    attachmentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    private void showDiscardDialog() {
        // Skipped when the activity is no longer alive, since showing a dialog on a finished
        // activity fails.
        if (UiUtility.isActivityAlive(activityRef.get())) {
            confirmDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), R.string.discard, R.string.save_task_text);
            // Both buttons carry the same tag. The shared click handler tells this dialog apart by
            // the tag and the chosen button by its id.
            confirmDialog.findViewById(R.id.signout_yes_btn_id).setTag("TAG_DISCARD");
            confirmDialog.findViewById(R.id.signout_no_btn_id).setTag("TAG_DISCARD");
            confirmDialog.show();
        }
    }

    private void openFileChooser() {
        isActivityPerformed = true;
        Intent fileChooserView = new Intent(activityRef.get(), FileChooserView.class);
        ArrayList<CustomGalleryItem> alreadySelectedList = new ArrayList<>();

        // Only items whose mime type starts with "file" are passed as preselected. Chooser results
        // return under request code 8.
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
        String[] array = date.split("-");

        if (array.length != 0) {
            month = Integer.parseInt(array[0]) - 1;
            dayOfMonth = Integer.parseInt(array[1]);
            day = Integer.parseInt(array[2]);
        }
    }
}
