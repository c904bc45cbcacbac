/*
 * Shows a team's photo, name, privacy, member count and description. The data comes from
 * MATeamsCache, or from the screen's own project when the cache has none. It draws once in
 * onCreate and sends the team details request. A successful 121 answer makes cacheModified send a
 * message to mHandler. handleUI then posts a DeferredTask that draws the summary again.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * A team's summary ("projectId", "FROM_LINK"; "showHeader" false inside ProjectDetailsView's
 * tabs): photo, name, privacy, members and description, refreshed by the team details request
 * (121).
 */
public class ProjectSummaryScreen extends ProjectBaseActivity {

    /**
     * Set when back is pressed.
     */
    public boolean isKeyPressed;
    private MAToolBar headerBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_summary_layout);
        Toolbar toolbar = findViewById(R.id.toolBar);
        // Inside ProjectDetailsView this screen uses the parent's header bar and hides its own
        // toolbar.
        if (getParent() instanceof ProjectDetailsView) {
            headerBar = ((ProjectDetailsView) getParent()).headerBar;
            toolbar.setVisibility(View.GONE);
        } else {
            headerBar = new MAToolBar(this, toolbar);
            headerBar.setActivityName(getProject() != null ? getProject().name : "", this, true);
        }
        showSummary();
        if (getProject() != null)
            RequestUtility.sendTeamDetailsRequest(this, getProject(), this, isFromLink());
    }

    /** Posted by DeferredTask once a change to the team may have landed: shows the team again. */
    public static void runDeferredAction(ProjectSummaryScreen screen) {
        screen.showSummary();
    }

    private void showSummary() {
        Project project = MATeamsCache.getProject(getProjectId());
        if (project == null)
            project = getProject();
        if (project == null)
            return;
        ((TextView) findViewById(R.id.summary_name)).setText(project.name);
        // Secret takes precedence over private, and public is what remains.
        String privacy = getString(project.isSecret ? R.string.str_secret : project.isPrivate ? R.string.str_private : R.string.public_txt);
        ((TextView) findViewById(R.id.summary_privacy)).setText(privacy);
        ((TextView) findViewById(R.id.summary_members)).setText(project.memberTotalCount + " " + getString(R.string.members_txt));
        TextView description = findViewById(R.id.summary_description);
        description.setText(TextUtils.isEmpty(project.description) ? "" : project.description);
        description.setVisibility(TextUtils.isEmpty(project.description) ? View.GONE : View.VISIBLE);
        SimpleDraweeView image = findViewById(R.id.summary_img);
        // The placeholder is drawn from the team name at 80 dp and stays when there is no photo
        // address.
        image.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromSenderName(this, project.name, UiUtility.dpToPx(this, 80.0f)));
        if (project.profileImageUrl != null && !project.profileImageUrl.isEmpty())
            image.setImageURI(project.profileImageUrl.replace(" ", "%20"));
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Only a successful team details answer redraws the screen. Views are not touched here,
        // and the redraw goes through mHandler.
        if (transaction.requestType == 121 && !response.isError)
            mHandler.sendMessage(mHandler.obtainMessage(1, 121, 3));
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        // The message sent in cacheModified is handed to a DeferredTask. Any other message goes to
        // the base class.
        if (msg.what == 1 && msg.arg1 == 121)
            mHandler.post(new DeferredTask(this, 6));
        else
            super.handleUI(msg);
    }

    @Override
    public void onBackPressed() {
        // Both flags are set before the base class handles back.
        isKeyPressed = true;
        isActivityPerformed = true;
        super.onBackPressed();
    }
}
