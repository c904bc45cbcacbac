/*
 * Creates a folder under a chosen parent folder and returns the new folder's id to the caller.
 * onCreate reads the starting folder from the folderID extra. It maps root-like ids to the root's
 * upload folder named My Drive when one exists, and shows the parent's name. Tapping the folder
 * row opens DocsListActivity as a chooser whose result replaces the parent. The create button
 * validates the name, shows a progress dialog and sends the request. cacheModified then turns the
 * request-type 372 reply into a message for handleUI, which either shows the error text or
 * finishes with the new id under folderId, or under UploadFolderId when the screen was opened from
 * an upload.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * This activity can create folder within an existing folder
 *
 */
public class CreateFileOrFolder extends EngageBaseActivity {
    MAToolBar toolBar;
    EditText folderNameInput;
    TextView parentFolderView;
    private String initialFolderId;
    /**
     * Parent id sent with the create request. It is "0" until an extra or a chooser result
     * replaces it, and it can become null when those carry no id, which the validation checks.
     */
    private String currentFolderId = "0";

    boolean fromUpload;

    /**
     * Static weak reference to the latest instance, used as context and listener throughout; each
     * onCreate reassigns it.
     */
    public static WeakReference<CreateFileOrFolder> _instance;

    @Override
    public void onClick(View v) {
        final View view = v;
        if (view.getId() == R.id.select_folder_layout) {
            Intent i = new Intent(_instance.get(), DocsListActivity.class);
            i.putExtra("isShareFlow", true);
            i.putExtra("intentDocId", currentFolderId);
            i.putExtra("fromFolderChooser", true);
            i.putExtra("isFromCreateFolder", true);
            isActivityPerformed = true;
            startActivityForResult(i, 100);
        } else if (view.getId() == R.id.action_btn) {
            int msg;
            // Checks run in order and only the first failure is shown: empty name, then an invalid
            // file name or any dot, then a missing parent. For example, "Reports.2" passes the
            // first check but fails the second because of the dot.
            if (folderNameInput.getText().toString().trim().length() == 0)
                msg = R.string.str_enter_folder_name;
            else if (!FileUtility.isFilenameValid(folderNameInput.getText().toString().trim())
                    || folderNameInput.getText().toString().contains("."))
                msg = R.string.str_valid_folder_name;
            else if (currentFolderId == null || currentFolderId.isEmpty())
                msg = R.string.str_select_parent_folder;
            else {
                Utility.hideKeyboard(_instance.get());
                // The dialog key "1" must match the dismiss calls in cacheModified, or the dialog
                // stays up.
                ProgressDialogHandler.show(_instance.get(), getString(R.string.processing_str), true, false, "1");
                RequestUtility.sendCreateFolderRequest(_instance.get(), folderNameInput.getText().toString().trim(), currentFolderId);
                // Returning here skips the toast, which only the failing checks reach after
                // setting msg.
                return;
            }
            MAToast.makeText(CreateFileOrFolder.this, msg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<CreateFileOrFolder>(this);
        setContentView(R.layout.activity_create_file_or_folder);

        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(_instance.get(), toolbar);

        parentFolderView = findViewById(R.id.parent_folder);
        folderNameInput = findViewById(R.id.folder_name);
        Utility.setEmojiFilter(folderNameInput);
        folderNameInput.setFocusableInTouchMode(true);
        folderNameInput.requestFocus();

        toolBar.setActivityName(getString(R.string.new_folder), _instance.get(), true);
        toolBar.setLastActionTextBtn(R.drawable.ic_web_white, getString(R.string.create), _instance.get());

        findViewById(R.id.select_folder_layout).setOnClickListener(_instance.get());

        Bundle localBundle = getIntent().getExtras();
        if (localBundle != null) {
            // When extras are present, folderID must be among them; a missing key gives null and
            // the comparisons below throw.
            currentFolderId = localBundle.getString("folderID");
            initialFolderId =currentFolderId;

            fromUpload = localBundle.getBoolean("isFromUpload");

            // A result holding the initial folder id is set up front, so leaving without creating
            // still returns it with code -1; a successful create replaces this result.
            Intent intent = new Intent();
            intent.putExtra("folderId", ""+initialFolderId);
            setResult(-1, intent);

            // Root and section placeholder ids are not used as parents directly. The first root
            // upload folder named My Drive, matched ignoring case, is used instead, and if there
            // is none the placeholder id stays.
            if (currentFolderId.equalsIgnoreCase("0") || currentFolderId.equalsIgnoreCase("PROJECT")
                    || currentFolderId.equalsIgnoreCase("GROUP")
                    || currentFolderId.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                    || currentFolderId.equalsIgnoreCase("DEPARTMENT")) {
                MFolder rootFolder = (MFolder) DocsCache.masterDocsList.get("0");

                if (rootFolder != null && rootFolder.uploadFolders != null && rootFolder.uploadFolders.size() > 0) {
                    for (MFolder folder : rootFolder.uploadFolders) {
                        if (folder.name.equalsIgnoreCase("My Drive")) {
                            currentFolderId = folder.id;
                            break;
                        }
                    }
                }

            }

            refreshParentFolderName();
        }
    }

    private void refreshParentFolderName(){

        AdvancedDocument advDoc = null;
        // An id missing from the cache leaves the label's previous text. The root id "0" shows the
        // localized files title instead of its stored name.
        advDoc = DocsCache.masterDocsList.get(currentFolderId);

        if (advDoc != null) {
            String title = advDoc.name;

            if(advDoc.id.equalsIgnoreCase("0")){
                title = getString(R.string.str_files);
            }

            parentFolderView.setText(title);
        }
    }


    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The shared in-progress flag is cleared before the base class runs its general error
        // handling.
        Cache.requestInProgress = false;
        MResponse response = super.cacheModified(transaction);
        // General Error Handlers
        int requestType = transaction.requestType;

        Message msg = null;
        // proceed only if we don't have a general error
        if (!response.isHandled) {
            if (response.isError) {
                if (requestType == 372) {
                    ProgressDialogHandler.dismiss(_instance.get(), "1");
                    // arg2 4 marks an error, with the error string as obj; arg2 3 marks success,
                    // with the new id as obj. handleUI treats every arg2 other than 4 as success.
                    msg = mHandler.obtainMessage(1, requestType,
                            4, response.errorString);
                } else
                    return response;
            } else {
                switch (requestType) {
                    case 372: {
                        ProgressDialogHandler.dismiss(_instance.get(), "1");
                        String id = (String) transaction.extraInfo;
                        // A success with no id in extraInfo dismisses the dialog but posts
                        // nothing, so the screen stays open.
                        if(id==null)return response;
                        msg = mHandler.obtainMessage(
                                1, requestType,
                                3,id);
                        break;
                    }
                    default:
                        return response;
                }
            }
            mHandler.sendMessage(msg);
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {

        switch (msg.what) {
            case 1:
                switch (msg.arg1) { // requestType
                    case 372:
                        switch (msg.arg2) {
                            case 4:
                                MAToast.makeText(_instance.get(), (String) msg.obj , Toast.LENGTH_LONG);
                                break;
                            default:

                                Intent intent = new Intent();
                                // The key name tells the caller whether the id is a new folder or
                                // the upload target.
                                if(!fromUpload) {
                                    intent.putExtra("folderId", "" + msg.obj);
                                }else {
                                    intent.putExtra("UploadFolderId", "" + msg.obj);

                                }
                                setResult(RESULT_OK, intent);
                                isActivityPerformed = true;
                                finish();

                                break;
                        }
                        break;
                }
                break;
            default:
                super.handleUI(msg);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser launched with request 100 that returns code 501 with data changes the
        // parent.
        if (resultCode == 501 && requestCode == 100) {
            if (data != null) {
                currentFolderId = data.getStringExtra("folderId");
                refreshParentFolderName();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Navigation
        switch (item.getItemId()) {
            case android.R.id.home: {
                isActivityPerformed = true;
                finish();
            }
        }
        // Returning true for every item consumes all menu selections, not only home.
        return true;
    }

}
