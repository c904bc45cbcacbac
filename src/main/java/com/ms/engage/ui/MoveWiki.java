/*
 * Lets the user move the wiki named by the "wikiID" extra into a destination team and, optionally,
 * under a parent wiki. Picking a team starts SelectProjects with request 225; the returned ids
 * replace projectIds, of which only the first is used, and when exactly one known team comes back
 * any parent choice is cleared and the team gets a post entry in Cache.masterPostList. Picking a
 * parent starts ChooseWikiScreen with request 383 and resolves the returned id to selectedPost.
 * The move button sends request 392, whose outcome cacheModified posts to the inherited handler
 * for handleUI to show and finish with a result.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class MoveWiki extends EngageBaseActivity
{
    /**
     * Static weak self-reference used as context, click listener and request callback.
     */
    public static WeakReference<MoveWiki> _instance;

    private MAToolBar toolBar;
    TextView teamNameView, parentWikiView;
    String wikiId;
    /**
     * Type from the extras; 1 makes parent lookups try Cache.masterPostListProject first and
     * leaves the result intent empty.
     */
    int wikiType;
    Post selectedPost;
    /**
     * progressTag names the dialog shown when the move starts, which cacheModified dismisses.
     */
    String selectedParentId, progressTag = "DIALOG";
    /**
     * Starts empty, so the parent picker and the move button both refuse with a toast until a team
     * is chosen.
     */
    ArrayList<String> projectIds = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers change nothing.
        if(resultCode != RESULT_OK)
            return;

        switch (requestCode)
        {
            case 225:
                projectIds = data.getExtras().getStringArrayList("data");
                // A new team invalidates any parent wiki: the post is cleared here and, when the
                // view exists, the parent text and selectedParentId below.
                selectedPost = null;
                if(projectIds != null && projectIds.size() == 1) {
                    String name 			= null;
                    Project project 		= MATeamsCache.getInstance().getProject(projectIds.get(0));
                    // A team missing from the main team cache is looked up in the search results
                    // instead.
                    if (project == null)
                        project = MATeamsCache.getInstance().getProjectFromSearchList(projectIds.get(0));

                    if(project!=null) {
                        name = project.name;

                        if (teamNameView != null) {
                            teamNameView.setText(name);
                            teamNameView.setHint("");
                            parentWikiView.setText("");
                            teamNameView.setAlpha(0.65f);
                            selectedParentId = null;
                            teamNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close_coworker, 0);
                            teamNameView.setBackgroundResource(R.drawable.black_fill_round_rect);
                            teamNameView.setOnTouchListener(new ClearTeamTouchListener(this));
                        }

                        // A team without an entry in masterPostList gets a placeholder post of
                        // type 5 under the all-wikis root, marked explored and added to the root's
                        // children, so the later parent step finds the team's post list.
                        if(Cache.masterPostList.get(project.id) == null) {
                            if(Cache.masterPostList.get(Constants.ALL_WIKIS_ID) == null)
                                Utility.restoreRootWiki(_instance.get());
                            Post post = new Post(projectIds.get(0));
                            post.name = project.name;
                            post.type = 5;
                            post.uiParentId = Constants.ALL_WIKIS_ID;
                            post.isExplored = true;
                            Cache.masterPostList.get(Constants.ALL_WIKIS_ID).isExplored = true;
                            Cache.masterPostList.put(post.id, post);
                            Cache.masterPostList.get(Constants.ALL_WIKIS_ID).posts.add(post);
                        }
                        else
                        {
                            if(Cache.masterPostList.get(Constants.ALL_WIKIS_ID) != null)
                                Cache.masterPostList.get(Constants.ALL_WIKIS_ID).isExplored = true;
                        }

                        // Type 1 also marks the root in the project post list as explored.
                        if(wikiType == 1 && Cache.masterPostListProject.get(Constants.ALL_WIKIS_ID) != null)
                            Cache.masterPostListProject.get(Constants.ALL_WIKIS_ID).isExplored = true;
                    }
                }
                break;

            // Parent picker result: an empty or missing id falls through to clear the parent wiki.
            case 383:
                if(data != null && data.getExtras() != null)
                {
                    selectedParentId = data.getExtras().getString("data");
                    if(selectedParentId != null && !selectedParentId.isEmpty())
                    {
                        if(projectIds != null && !projectIds.isEmpty())
                        {
                            // For type 1 the project post list is checked first, then the main
                            // list; other types use only the main list.
                            selectedPost = wikiType == 1 ? Cache.masterPostListProject.get(selectedParentId) : null;
                            if (selectedPost == null)
                                selectedPost = Cache.masterPostList.get(selectedParentId);

                            if(selectedPost != null)
                            {
                                parentWikiView.setText(selectedPost.name);

                                // A chosen post missing from masterPostList is added once to the
                                // team's post list; the contains check stops duplicates when the
                                // same parent is picked again.
                                if(Cache.masterPostList.get(selectedPost.id) == null) {
                                    if (projectIds != null && !projectIds.isEmpty()
                                            && !Cache.masterPostList.get(projectIds.get(0)).posts.contains(selectedPost))
                                        Cache.masterPostList.get(projectIds.get(0)).posts.add(selectedPost);
                                }
                            }
                        }
                        // Breaks once a non-empty id came back, even if it resolved to no post;
                        // only the other cases reach the clearing lines.
                        break;
                    }
                }
                parentWikiView.setText("");
                selectedPost = null;
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.ViewIds.teamName :
            case R.ViewIds.selectTeam:
                isActivityPerformed = true;
                Intent intent = new Intent(getApplicationContext(), SelectProjects.class);
                intent.putExtra("action", 15);
                intent.putExtra("whichTeam", "TEAM");
                if(projectIds != null)
                    intent.putExtra("projectId", projectIds);
                // The shared selection is cleared before the picker opens; the current ids travel
                // in the "projectId" extra instead.
                Cache.selectedProjects.clear();

                startActivityForResult(intent, 225);
                break;

            case R.ViewIds.select_folder_layout:
                Intent layoutIntent = new Intent(getApplicationContext(), ChooseWikiScreen.class);
                isActivityPerformed = true;
                if(!projectIds.isEmpty())
                {
                    layoutIntent.putExtra("projectId", projectIds.get(0));
                    // The picker gets the team, the wiki being moved and any current parent.
                    layoutIntent.putExtra("currentWiki", wikiId);
                    if(selectedPost != null)
                        layoutIntent.putExtra("wikiID", selectedPost.id);
                    startActivityForResult(layoutIntent, 383);
                }
                else
                    MAToast.makeText(MoveWiki.this, getString(R.string.select_destination_team), 0);
                break;

            case R.ViewIds.action_btn:
                if(projectIds.isEmpty())
                    MAToast.makeText(MoveWiki.this, getString(R.string.select_destination_team), 0);
                else
                {
                    ProgressDialogHandler.show(_instance.get(), getString(R.string.processing_str), true, false, progressTag);
                    // Before sending, the chosen parent, the team and the all-wikis root are each
                    // marked explored in the cache where present.
                    if(selectedPost != null)
                        selectedPost.isExplored = true;
                    if(selectedParentId != null && Cache.masterPostList.get(selectedParentId) != null)
                        Cache.masterPostList.get(selectedParentId).isExplored = true;
                    if (Cache.masterPostList.get(projectIds.get(0)) != null)
                        Cache.masterPostList.get(projectIds.get(0)).isExplored = true;
                    if (Cache.masterPostList.get(Constants.ALL_WIKIS_ID) != null)
                        Cache.masterPostList.get(Constants.ALL_WIKIS_ID).isExplored = true;

                    // With no parent chosen the parent id is sent as an empty string.
                    RequestUtility.sendMoveWiki(_instance.get(), wikiId, selectedPost != null ? selectedPost.id : "", projectIds.get(0), _instance.get());
                }
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<MoveWiki>(MoveWiki.this);
        setContentView(R.layout.activity_create_or_duplicate_wiki);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            wikiId = extras.getString("wikiID");
            wikiType = extras.getInt("type");
        }

        // Without a wiki id there is nothing to move, so the screen finishes.
        if(wikiId == null || wikiId.isEmpty())
        {
            isActivityPerformed = true;
            finish();
        }

        Toolbar td 										= findViewById(R.ViewIds.headerBar);
        toolBar 										= new MAToolBar(_instance.get(), td);
        toolBar.setActivityName(getString(R.string.str_choose_a_destination), _instance.get(), true);
        toolBar.setLastActionTextBtn(R.string.str_move, getString(R.string.str_move), _instance.get());

        teamNameView = findViewById(R.ViewIds.teamName);
        parentWikiView = findViewById(R.ViewIds.parentWiki);

        teamNameView.setOnClickListener(_instance.get());
        findViewById(R.ViewIds.selectTeam).setOnClickListener(_instance.get());
        findViewById(R.ViewIds.select_folder_layout).setOnClickListener(_instance.get());
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // Cleared on every response, before the base class handles it.
        Cache.requestInProgress 					= false;
        MResponse response 							= super.cacheModified(transaction);

        int reqType = 								transaction.requestType;

        // The progress dialog is dismissed for any response type, handled or not.
        ProgressDialogHandler.dismiss(_instance.get(), progressTag);

        // Only responses the base class left unhandled reach here, and only request 392 is acted
        // on.
        if(!response.isHandled) {
            if(response.isError) {
                switch (reqType) {

                    case 392:
                        // Message fields: what 1, arg1 the request type, arg2 4 for an error
                        // carrying the error string, 3 for success carrying the response's "data"
                        // map.
                        Message message = mHandler.obtainMessage(1, reqType, 4, response.errorString);
                        mHandler.sendMessage(message);
                        break;
                }
            }
            else {
                switch (reqType) {

                    case 392:
                        Message message = mHandler.obtainMessage(1, reqType, 3, response.response.get("data"));
                        mHandler.sendMessage(message);
                        break;
                }
            }
        }
        return response;
    }

    @Override
    public void handleUI(Message msg)
    {
        // Anything but what 1 goes to the base handler.
        if (msg.what != 1)
        {
            super.handleUI(msg);
            return;
        }
        switch (msg.arg1)
        {
            case 392:
                if (msg.arg2 == 4)
                {
                    MAToast.makeText(_instance.get(), (String) msg.obj, 1);
                }
                else if (msg.obj != null)
                {
                    Intent intent = null;
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                    // Success is acted on only when the data map holds a "message"; without it the
                    // screen stays open.
                    if (map.get("message") != null)
                    {
                        MAToast.makeText(_instance.get(), (String) map.get("message"), 1);

                        isActivityPerformed = true;
                        // For types other than 1 the result carries the team id as "wikiID",
                        // replaced by the parent's id plus "isSubWiki" when a parent was chosen;
                        // type 1 returns no data.
                        if(wikiType != 1) {
                            intent = new Intent();
                            intent.putExtra("wikiID", projectIds.get(0));
                            if (selectedPost != null) {
                                intent.putExtra("wikiID", selectedPost.id);
                                intent.putExtra("isSubWiki", true);
                            }
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int menuId = menuItem.getItemId();
        if (menuId == android.R.id.home)
        {
            isActivityPerformed = true;
            finish();
        }
        // Returns true for every item, so none reach the base class.
        return true;
    }
}
