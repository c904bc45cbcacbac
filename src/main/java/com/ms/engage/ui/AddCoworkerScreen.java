/*
 * Builds a people picker. loadCandidates gathers the candidates from the colleague caches, and
 * showList filters them into shown by the search text. The ticks live in selectedIds by user id,
 * so they survive filtering and reloads. Done runs onDone, which may first show the notify dialog;
 * submitSelection then sends the team request, sends the add-to-chat request, or returns the ids.
 * Colleague and search responses come through cacheModified, reach handleUI by message, and rerun
 * loadCandidates and showList. The dialog's checkbox listener writes notifyFlag before
 * sendAddTeamMembers reads it.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

/**
 * People picker. Callers pass "colleague_id_list" (already chosen ids), "list_title", "list_type"
 * (1: members of "projectId"), "canServerSearch" and "excludeGuestUser"; Done answers RESULT_OK
 * with the chosen ids in "data". Two callers let the screen do the work itself: "fromInvite" with
 * "projectId" adds the chosen people to that team (asking first whether to notify the team when
 * "showGenerateFeedSetting" is set), and "conv_id" adds them to that group conversation.
 */
public class AddCoworkerScreen extends EngageBaseActivity {

    /** "Y" to tell the team about the new members (CoworkerCheckedChangeListener). */
    public String notifyFlag = "N";

    private MAToolBar headerBar;
    private ListView listView;
    private ArrayAdapter<EngageUser> adapter;
    /**
     * Everyone who may be picked, deduplicated by id; shown is the filtered part that backs the
     * adapter.
     */
    private final ArrayList<EngageUser> candidates = new ArrayList<>();
    private final ArrayList<EngageUser> shown = new ArrayList<>();
    /**
     * Selection is kept by id, not by list position, because positions change whenever the filter
     * does.
     */
    private final HashSet<String> selectedIds = new HashSet<>();
    private String projectId;
    private String convId;
    private boolean fromInvite;
    private boolean canServerSearch;
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_coworker_layout);
        // Missing extras count as an empty bundle, so every lookup falls back to its default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        projectId = extras.getString("projectId");
        convId = extras.getString("conv_id");
        fromInvite = extras.getBoolean("fromInvite");
        canServerSearch = extras.getBoolean("canServerSearch");
        ArrayList<String> preselected = extras.getStringArrayList("colleague_id_list");
        if (preselected != null)
            selectedIds.addAll(preselected);

        headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        String title = extras.getString("list_title");
        headerBar.setActivityName(title != null ? title : getString(R.string.str_add_coworkers), this, true);
        headerBar.setLastActionTextBtn(R.string.done, getString(R.string.done), this);

        listView = findViewById(R.id.colleagues_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setEmptyView(findViewById(R.id.empty_list_label));
        // ArrayAdapter would fill text1 from toString(); the override writes the user's name
        // instead.
        adapter = new ArrayAdapter<EngageUser>(this, android.R.layout.simple_list_item_multiple_choice, shown) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(shown.get(position).name);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // ListView toggles the row's checked state before calling this, so isItemChecked
            // already gives the new state.
            String userId = shown.get(position).id;
            if (listView.isItemChecked(position))
                selectedIds.add(userId);
            else
                selectedIds.remove(userId);
        });

        EditText search = findViewById(R.id.search_edit);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                query = s.toString().trim();
                // Only queries of two or more characters go to the server, and only when the
                // caller allowed it. The local filter runs at once, and handleUI merges the server
                // hits later.
                if (canServerSearch && query.length() > 1)
                    RequestUtility.sendSearchColleagueRequestforToField(query, AddCoworkerScreen.this, AddCoworkerScreen.this, false, "");
                showList();
            }
        });

        loadCandidates();
        // With empty caches the spinner shows and the colleague list is requested; handleUI hides
        // the spinner when the answer comes.
        if (candidates.isEmpty()) {
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            RequestUtility.sendColleaguesRequest(this, this);
        }
        showList();
    }

    /** Colleagues, or a team's members for list_type 1; people already in the team or chat left out. */
    private void loadCandidates() {
        candidates.clear();
        HashSet<String> excluded = new HashSet<>();
        // Engage.felixId is never offered.
        excluded.add(Engage.felixId);
        Vector<MMember> members = null;
        Project project = projectId != null ? MATeamsCache.getProject(projectId) : null;
        if (project != null)
            members = project.members;
        if (convId != null) {
            MConversation conv = MAConversationCache.getInstance().getConversation(convId);
            // When both ids are given, the conversation's members replace the team's.
            if (conv != null)
                members = conv.members;
        }
        HashSet<String> memberIds = new HashSet<>();
        if (members != null)
            for (MMember member : members)
                memberIds.add(member.id);
        // The members-only list is used only when members were found; otherwise the full colleague
        // list is offered.
        boolean onlyMembers = getIntent().getIntExtra("list_type", 0) == 1 && !memberIds.isEmpty();
        // Existing members are left out only when adding to a team or a chat, not in a
        // members-only list.
        if (!onlyMembers && (fromInvite || convId != null))
            excluded.addAll(memberIds);
        boolean noGuests = getIntent().getBooleanExtra("excludeGuestUser", false);
        ArrayList<EngageUser> all = new ArrayList<>(MAColleaguesCache.colleaguesList);
        all.addAll(MAColleaguesCache.allColleagues);
        all.addAll(MAColleaguesCache.searchColleaguesList);
        HashSet<String> seen = new HashSet<>();
        for (EngageUser user : all) {
            // The three caches may hold the same person, and seen keeps the first copy. Null users
            // and null ids are skipped.
            if (user == null || user.id == null || excluded.contains(user.id) || !seen.add(user.id))
                continue;
            if (onlyMembers && !memberIds.contains(user.id))
                continue;
            // Guests are users whose userType is "G" in any letter case.
            if (noGuests && "G".equalsIgnoreCase(user.userType))
                continue;
            candidates.add(user);
        }
    }

    private void showList() {
        shown.clear();
        String lower = query.toLowerCase(Locale.getDefault());
        for (EngageUser user : candidates)
            if (lower.isEmpty() || (user.name != null && user.name.toLowerCase(Locale.getDefault()).contains(lower)))
                shown.add(user);
        adapter.notifyDataSetChanged();
        // A ListView keeps checked states per position, so after the rows change they are set
        // again from selectedIds. A user ticked at row 5 who now appears at row 0 stays ticked.
        for (int i = 0; i < shown.size(); i++)
            listView.setItemChecked(i, selectedIds.contains(shown.get(i).id));
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The Done button carries R.string.done as its tag, which tells it apart from the other
        // header views.
        if (tag instanceof Integer && (Integer) tag == R.string.done) {
            onDone();
        } else if (v.getId() == R.id.activity_title || v.getId() == R.id.header_back_btn) {
            isActivityPerformed = true;
            // Leaving by the title or back sets no result, so the caller gets RESULT_CANCELED.
            finish();
        } else {
            super.onClick(v);
        }
    }

    private void onDone() {
        // The dialog is shown only when adding people to a team with that setting on; every other
        // case submits at once.
        if (fromInvite && projectId != null && !selectedIds.isEmpty()
                && getIntent().getBooleanExtra("showGenerateFeedSetting", false)) {
            showNotifyDialog();
        } else {
            submitSelection();
        }
    }

    /** Asks whether the team hears about its new members; OK goes on to submitSelection. */
    private void showNotifyDialog() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        // Its listener sets notifyFlag, which sendAddTeamMembers reads later.
        CheckBox notify = new CheckBox(this);
        notify.setText(R.string.str_notify_to_all_team_setting);
        notify.setOnCheckedChangeListener(new CoworkerCheckedChangeListener(this));
        content.addView(notify);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        buttons.addView(cancel);
        buttons.addView(ok);
        content.addView(buttons);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.str_add_coworkers).setView(content).create();
        // These are plain buttons in the content view, not dialog buttons, so each gets its own
        // listener, which is given the dialog so it can close it.
        cancel.setOnClickListener(new DialogDismissClickListener(this, dialog));
        ok.setOnClickListener(new AddCoworkerDialogClickListener(this, dialog));
        dialog.show();
    }

    /** Adds to the team or chat when this screen was opened for that, else hands the ids back. */
    public void submitSelection() {
        // Ids come only from candidates. A preselected id the list no longer offers, such as an
        // existing member, is neither returned nor sent.
        ArrayList<String> ids = new ArrayList<>();
        for (EngageUser user : candidates) { // those it lists and the user checked: not the user herself, whom it never lists
            if (selectedIds.contains(user.id))
                ids.add(user.id);
        }
        if (fromInvite && projectId != null) {
            // An empty pick sends nothing, but the screen still closes.
            if (!ids.isEmpty())
                sendAddTeamMembers(ids);
        } else if (convId != null) {
            MConversation conv = MAConversationCache.getInstance().getConversation(convId);
            // Chat members are sent as one colon-joined id string; an unknown conversation sends
            // nothing.
            if (conv != null && !ids.isEmpty())
                RequestUtility.sendOCAddColleaguesToChat(this, this, android.text.TextUtils.join(":", ids), "", conv, Cache.responseHandler);
        } else {
            // the picked colleagues themselves too, where the composer reads them (ShareScreen.loadSelectedUsers)
            Cache.selectionMap = new HashMap<>();
            for (EngageUser user : candidates) {
                if (selectedIds.contains(user.id))
                    Cache.selectionMap.put(user.id, user);
            }
            Intent data = new Intent();
            // The chosen ids go back to the caller in "data".
            data.putStringArrayListExtra("data", ids);
            data.putExtra("action", getIntent().getIntExtra("action", -1)); // what the picker was opened for (AdvancedTaskDetails)
            setResult(RESULT_OK, data);
        }
        isActivityPerformed = true;
        finish();
    }

    /**
     * PUT {projects|groups|departments}/{id}/members/manage.json (request 456, as
     * RequestUtility.inviteGuestUsers, but with member ids and the notify flag as generate_feed).
     */
    private void sendAddTeamMembers(ArrayList<String> ids) {
        Project project = MATeamsCache.getProject(projectId);
        // A team missing from the cache is treated as type 1, a project.
        int teamType = project != null ? project.teamType : 1;
        String type = teamType == 2 ? "group" : teamType == 3 ? "department" : "project";
        // For a group with id 42 this gives JSON_GET_URL +
        // "groups/42/members/manage.json?send_member_list=false".
        String url = Constants.JSON_GET_URL + type + "s/" + projectId + "/members/manage.json?send_member_list=false";
        // The fields are the team type, the comma-joined ids, an empty third field, then
        // notifyFlag.
        String[] params = {type, android.text.TextUtils.join(",", ids), "", notifyFlag};
        HashMap<String, Object> extra = new HashMap<>();
        // The ids and the team id travel with the transaction to whatever handles the response to
        // request 456.
        extra.put("selectedColleagueList", ids);
        extra.put("project_id", projectId);
        TransactionQManager.getInstance().addRoRToQueue(new Transaction(1, "PUT", url, Utility.getCookie(), 456,
                params, Cache.responseHandler, BaseActivity.baseIntsance.get(), extra, 1));
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base class handles the response first; only request types 14 and 290 are passed on
        // here.
        MResponse response = super.cacheModified(transaction);
        int type = transaction.requestType;
        if (type == 14 || type == 290)
            mHandler.sendMessage(mHandler.obtainMessage(1, type, response.isError ? 4 : 3, response.isError ? response.errorString : null));
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        // Matches only what cacheModified posted; every other message goes to the base class.
        if (msg.what == 1 && (msg.arg1 == 14 || msg.arg1 == 290)) {
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            if (msg.arg2 == 4 && msg.obj != null)
                MAToast.makeText(this, (String) msg.obj, android.widget.Toast.LENGTH_SHORT);
            // Reloads from the caches so newly fetched or found colleagues appear, still under the
            // current query and ticks.
            loadCandidates();
            showList();
        } else {
            super.handleUI(msg);
        }
    }
}
