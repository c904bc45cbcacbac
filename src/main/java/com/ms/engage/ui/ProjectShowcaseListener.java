/*
 * Keeps the project details screen's header-hidden flag in step with a showcase tour. The flag is
 * set while the showcase is displayed. On dismissal the flag is cleared, the header is rebuilt to
 * match the screen's current tab, and the team details are reloaded.
 */
package com.ms.engage.ui;

import com.ms.engage.tour.IShowcaseListener;
import com.ms.engage.tour.MaterialShowcaseView;
import com.ms.engage.ui.trackers.TrackersListView;

import ms.imfusion.model.MConversation;

class ProjectShowcaseListener implements IShowcaseListener {
    final ProjectDetailsView detailsView;

    ProjectShowcaseListener(ProjectDetailsView projectDetailsView) {
        this.detailsView = projectDetailsView;
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
        this.detailsView.headerHidden = false;
        // Without a tab manager, a tab host or a current tab tag, the active tab can't be looked
        // up. The header then falls back to the project name, or to an empty name when project is
        // null.
        if (this.detailsView.mLocalActivityManager == null || this.detailsView.tabHost == null || this.detailsView.tabHost.getCurrentTabTag() == null) {
            MConversation conversationModel = this.detailsView.project;
            String name = "";
            if (conversationModel != null) {
                name = conversationModel.name;
            }
            this.detailsView.setHeaderBarUI(name);
        } else {
            // The current tab tag looks up the activity hosted in that tab, and that activity's
            // type picks the header setup.
            android.app.Activity activeActivity = this.detailsView.mLocalActivityManager.getActivity(this.detailsView.tabHost.getCurrentTabTag());
            // Task, idea, members, media gallery and trackers tabs get their own headers. Other
            // tabs get the plain project-name header.
            if (activeActivity instanceof TaskListNewScreen || activeActivity instanceof IdeaListView || activeActivity instanceof ProjectMembersScreen
                    || activeActivity instanceof MediaGalleryListActivity || activeActivity instanceof TrackersListView) {
                if (activeActivity instanceof TaskListNewScreen) {
                    this.detailsView.setupTaskHeader();
                } else if (activeActivity instanceof IdeaListView) {
                    this.detailsView.setupIdeaHeader();
                } else if (activeActivity instanceof ProjectMembersScreen) {
                    this.detailsView.setupMembersHeader();
                } else if (activeActivity instanceof MediaGalleryListActivity) {
                    this.detailsView.setupMediaGalleryHeader();
                } else if (activeActivity instanceof TrackersListView) {
                    this.detailsView.setupTrackersHeader();
                }
            } else {
                MConversation conversationModel = this.detailsView.project;
                String projectName = "";
                if (conversationModel != null) {
                    projectName = conversationModel.name;
                }
                this.detailsView.setHeaderBarUI(projectName);
            }
        }
        // Runs after either header path, so the team details reload on every dismissal.
        this.detailsView.loadTeamDetails();
    }

    @Override
    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
        // Set while the showcase is displayed; onShowcaseDismissed clears it.
        this.detailsView.headerHidden = true;
    }
}
