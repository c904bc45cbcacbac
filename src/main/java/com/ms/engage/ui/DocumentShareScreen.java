/*
 * Builds a share form for one document or folder: a recipient field with colleague-name
 * suggestions, a message field and a role picker. Pressing the header share button parses the
 * recipients into user ids and e-mail addresses and sends one share request, type 120, under a
 * progress dialog. The reply arrives through cacheModified, which posts a message. handleUI then
 * either shows an error toast or closes the screen.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Shares a file or folder ("id"; "fromDoc" from the docs, "fromMediaGallery" from the gallery)
 * with colleagues or e-mail addresses typed into the "to" field (inputView), as owner, editor,
 * viewer or viewer without download, with an optional message (inputField); request 120.
 */
public class DocumentShareScreen extends EngageBaseActivity {

    /** Role names sent as role_name, in the order of the permission dialog. */
    private static final String[] ROLES = {"owner", "editor", "viewer", "viewer_no_download"};

    /**
     * inputView and inputField are public and hold the recipients and the optional message that
     * share reads.
     */
    public MultiAutoCompleteTextView inputView;
    public EditText inputField;
    private TextView permissionView;
    private String objectId;
    /**
     * Maps a display name to a user id. It is filled once in onCreate, and share uses it to turn
     * typed names back into ids.
     */
    private final HashMap<String, String> idsByName = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_share_layout);
        objectId = getIntent().getStringExtra("id");
        MAToolBar headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        headerBar.setActivityName(getString(R.string.str_share), this, true);
        headerBar.setLastActionTextBtn(R.string.str_share, getString(R.string.str_share), this);

        ArrayList<String> names = new ArrayList<>();
        // Adds colleagues first, then all colleagues. The first user seen under a name wins, so a
        // repeated name is suggested once and maps to that first user's id.
        ArrayList<EngageUser> users = new ArrayList<>(MAColleaguesCache.colleaguesList);
        users.addAll(MAColleaguesCache.allColleagues);
        for (EngageUser user : users) {
            if (user != null && user.name != null && !idsByName.containsKey(user.name)) {
                idsByName.put(user.name, user.id);
                names.add(user.name);
            }
        }
        inputView = findViewById(R.id.share_with_input);
        inputView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, names));
        // The comma tokenizer matches share's split on commas, so each picked name becomes one
        // entry.
        inputView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        inputView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputView.setOnEditorActionListener(new DocumentEditorActionListener(this));
        inputView.setOnTouchListener(new KeyboardTouchListener(this));

        inputField = findViewById(R.id.share_message_input);
        inputField.setOnFocusChangeListener(new DocumentShareFocusListener(this));

        permissionView = findViewById(R.id.share_permission_txt);
        // The default role is viewer, which is also selectedRole's fallback.
        permissionView.setText(R.string.str_viewer);
        permissionView.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setItems(new String[]{getString(R.string.str_owner), getString(R.string.str_editor),
                                getString(R.string.str_viewer), getString(R.string.str_viewer_no_download)},
                        new SharePermissionClickListener(this, permissionView))
                .show());
        inputView.requestFocus();
    }

    private String selectedRole() {
        String shown = permissionView.getText().toString();
        int[] labels = {R.string.str_owner, R.string.str_editor, R.string.str_viewer, R.string.str_viewer_no_download};
        // Maps the shown label back to its role by index, since the labels, the dialog items and
        // ROLES share one order. A label that matches none of them gives viewer.
        for (int i = labels.length - 1; i >= 0; i--)
            if (shown.equals(getString(labels[i])))
                return ROLES[i];
        return ROLES[2];
    }

    /** Names picked from the list go as ids, anything with an @ as an e-mail address. */
    private void share() {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> emails = new ArrayList<>();
        for (String part : inputView.getText().toString().split(",")) {
            String entry = part.trim();
            if (entry.isEmpty())
                continue;
            if (idsByName.containsKey(entry))
                ids.add(idsByName.get(entry));
            else if (entry.contains("@"))
                emails.add(entry);
        }
        // When no entry is usable, a toast is shown and no request is sent.
        if (ids.isEmpty() && emails.isEmpty()) {
            MAToast.makeText(this, getString(R.string.share_with), android.widget.Toast.LENGTH_SHORT);
            return;
        }
        // The folder flag comes from the cached document; an uncached or null id counts as a file.
        AdvancedDocument doc = objectId != null ? DocsCache.masterDocsList.get(objectId) : null;
        // The parameters, in order, are the fixed kind "User", the comma-joined ids, the
        // comma-joined e-mails, the role name and the trimmed message. An empty list joins to an
        // empty string.
        String[] params = {"User", TextUtils.join(",", ids), TextUtils.join(",", emails), selectedRole(),
                inputField.getText().toString().trim()};
        // The progress dialog is keyed "120", the same key handleUI dismisses it by.
        ProgressDialogHandler.show(this, getString(R.string.processing_str), true, false, "120");
        RequestUtility.sendShareDocumentRequest(this, objectId, this, params, doc != null && doc.isFolder);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The header share button is recognised by an Integer tag equal to the share string id.
        // The title and the back button close the screen, and any other view goes to the base
        // class.
        if (tag instanceof Integer && (Integer) tag == R.string.str_share) {
            share();
        } else if (v.getId() == R.id.activity_title || v.getId() == R.id.header_back_btn) {
            isActivityPerformed = true;
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        // Only request 120 is posted, as what 1 with arg1 120. On failure arg2 is 4 and the error
        // text is attached; on success arg2 is 3 with no object. The base response is returned
        // either way.
        if (transaction.requestType == 120)
            mHandler.sendMessage(mHandler.obtainMessage(1, 120, response.isError ? 4 : 3, response.isError ? response.errorString : null));
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        // Any other message goes to the base handler.
        if (msg.what != 1 || msg.arg1 != 120) {
            super.handleUI(msg);
            return;
        }
        ProgressDialogHandler.dismiss(this, "120");
        // On failure the screen stays open with the form intact and shows the error text if there
        // is one; on success it closes.
        if (msg.arg2 == 4) {
            if (msg.obj != null)
                MAToast.makeText(this, (String) msg.obj, android.widget.Toast.LENGTH_SHORT);
            return;
        }
        isActivityPerformed = true;
        finish();
    }
}
