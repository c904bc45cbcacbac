/*
 * Handles the choices in an attach-to-docs dialog: take a photo, choose from the gallery, record
 * audio, pick files or create a folder. The dialog is closed first, and then the host decides the
 * route. A DocsListView, a DocsBaseActivity, or a ProjectDetailsView whose current tab holds a
 * DocsListView handles the choice in place. Any other host starts DocsListActivity with extras
 * that name the target folder and the requested action.
 */
package com.ms.engage.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.DocsBaseActivity;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.docs.DocsListView;

public final class DocsAttachClickListener implements View.OnClickListener {
    public final AppCompatDialog dialog;
    public final BaseActivity activity;
    public final String docId, projectId;

    public DocsAttachClickListener(AppCompatDialog dialog, BaseActivity activity, String docId, String projectId) {
        this.dialog = dialog;
        this.activity = activity;
        this.docId = docId;
        this.projectId = projectId;
    }

    @Override
    public void onClick(View v) {

        boolean isFromDocsListView = false, isFromDocsBase = false;


        DocsListView docsListView = null;

        DocsBaseActivity docsBaseActivity = null;

        if (dialog != null) {
            dialog.dismiss();
        }

        Intent localIntent = new Intent(activity, DocsListActivity.class);

        String intentDocId = docId;
        // Only a non-empty docId marks the launch as a project action and carries projectId;
        // otherwise projectId is dropped.
        if (docId != null && !docId.isEmpty()) {
            localIntent.putExtra("projectId", projectId);
            localIntent.putExtra("isFromProjectAction", true);
        } else {
            intentDocId = "0";// "0" - Root folder
        }

        localIntent.putExtra("intentDocId", intentDocId);
        localIntent.putExtra("isFromSharePhotoVideo", true);

        // Set for every choice, even when the action is handled in place and no activity is
        // started.
        activity.isActivityPerformed = true;

        if (activity instanceof DocsListView) {
            isFromDocsListView = true;
            docsListView = (DocsListView) activity;
        }

        // Not an else branch: a host that matches both types sets both flags, and each dispatch
        // below then prefers the DocsListView.
        if (activity instanceof DocsBaseActivity) {
            isFromDocsBase = true;
            docsBaseActivity = (DocsBaseActivity) activity;
        }

        // In a project whose current tab is a docs list, the action goes to that tab's activity.
        // Any other tab opens DocsListActivity.
        if (activity instanceof ProjectDetailsView) {
            // Looks up the activity hosted by the current tab, using the tab tag with the
            // project's local activity manager.
            Activity currentActivity = ((ProjectDetailsView) activity).mLocalActivityManager.
                    getActivity(((ProjectDetailsView) activity).tabHost.getCurrentTabTag());

            if (currentActivity instanceof DocsListView) {
                docsListView = (DocsListView) currentActivity;
                isFromDocsListView = true;
            }
        }

        // Each branch maps a layout id to one action, and the in-place handlers get a null
        // argument. For the photo and gallery choices, the launch extra isCamera is true or false.
        if (v.getId() == R.ViewIds.take_photo_layout) {
            if (isFromDocsListView) {
                docsListView.handleTakePhotoVideo(null);
            } else if (isFromDocsBase) {
                docsBaseActivity.handleTakePhotoVideo(null);
            } else {
                localIntent.putExtra("isCamera", true);
            }
        } else if (v.getId() == R.ViewIds.choose_file_layout) {
            if (isFromDocsListView) {
                docsListView.handlePickFromGallery(null);
            } else if (isFromDocsBase) {
                docsBaseActivity.handlePickFromGallery(null);
            } else {
                localIntent.putExtra("isCamera", false);
            }
        } else if (v.getId() == R.ViewIds.record_audio_layout) {
            if (isFromDocsListView) {
                docsListView.handleRecordAudio(null);
            } else if (isFromDocsBase) {
                docsBaseActivity.handleRecordAudio(null);
            } else {
                localIntent.putExtra("isRecordAudio", true);
            }
        } else if (v.getId() == R.ViewIds.choose_file_chooser) {
            if (isFromDocsListView) {
                docsListView.handleSelectFiles(null);
            } else if (isFromDocsBase) {
                docsBaseActivity.handleSelectFiles(null);
            } else {
                localIntent.putExtra("isUploadFile", true);
            }
        } else if (v.getId() == R.ViewIds.create_folder_name) {
            if (isFromDocsListView) {
                docsListView.handleCreateAFolder();
            } else if (isFromDocsBase) {
                docsBaseActivity.handleCreateAFolder();
            } else {
                localIntent.putExtra("isCreateFolder", true);
            }
        }

        // Launches only when no in-place handler took the choice. A click whose id matches none of
        // the five layouts still opens DocsListActivity with only the folder extras, unless the
        // host is a docs screen.
        if (!isFromDocsListView && !isFromDocsBase) {
            activity.startActivity(localIntent);
        }
    }
}
