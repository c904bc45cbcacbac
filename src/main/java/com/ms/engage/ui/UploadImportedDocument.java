package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.UploadFileInBackground;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MModel;

public class UploadImportedDocument extends EngageBaseActivity implements IHttpResponseListener, IPushNotifier {
    /**
     * Weak self-reference set in onCreate before callOnCreate runs; nearly every listener, context
     * and transaction owner in this class is taken from it, so callOnCreate must not run before it
     * is assigned.
     */
    private WeakReference<UploadImportedDocument> activityRef;
    private TextView folderPathView;
    /**
     * Set from the picked file or the import path, then replaced by the trimmed title when Upload
     * is tapped; the success message in cacheModified uses that title.
     */
    private String fileName = "";
    private String folderName = "";
    /**
     * One-letter code sent with request 59: "R" by default, "P" or "D" from setPermissionType, or
     * "G" when the chosen folder has a conversation id. Only "R" makes the upload attach reader
     * ids and send saveAs "Y".
     */
    private String visibilityCode;
    /**
     * Empty until a folder is known; the upload button refuses both an empty value and "0".
     */
    private String folderId = "";
    /**
     * Rebuilt every time the visibility dialog opens, from the doc_visibility array.
     */
    String[] visibilityOptions = null;

    /**
     * Colleagues chosen in the picker, deduplicated by id in onActivityResult and cleared after a
     * successful upload.
     */
    private ArrayList<EngageUser> selectedColleagues;
    /**
     * Local path of the file to upload. The upload button requires it to be non-blank, and it is
     * also the path deleted after a successful upload or on Back.
     */
    private String filePath = null;
    /**
     * Non-null only while an upload is in progress; dismissImportProgressDialog sets it back to
     * null.
     */
    private Dialog progressDialog;

    private ImageLoader imageLoader;
    /**
     * Tracks whether the description and tags panel is expanded; callOnResume resets it to false.
     */
    private boolean detailsExpanded;

    /**
     * The "RequestCode" extra of the last activity result, or -1 when none was given. The values
     * 1, 3 and 5 cause the file at filePath itself to be deleted after upload or on Back.
     */
    private int sourceRequestCode = -1;
    private boolean isShareFlow;
    private boolean fromSideNavigation = false;
    /**
     * Folder id handed back as "oldFolderId" when Back returns to a calling activity: the folder
     * from the launch extras, or "0" when the folder was chosen by default.
     */
    private String previousFolderId = "";

    /**
     * Maps a position in the visibility dialog to a code: positions 0 and 1 give "R", 2 gives "P"
     * and 3 gives "D". Any other position returns without changing visibilityCode.
     */
    private void setPermissionType(int mpos) {
        String permission;

        switch (mpos) {
            case 0:
            case 1:
                permission = "R";
                break;
            case 2:
                permission = "P";
                break;
            case 3:
                permission = "D";
                break;
            default:
                return;
        }
        visibilityCode = permission;
    }

    /**
     * Opens the colleague picker with request code 1 and passes the current ids so they show as
     * selected. When nothing is selected yet, collectColleagueIds supplies its single fallback id.
     * With no cached colleague list it only shows a toast.
     */
    private void launchColleaguePicker() {
        if (MAColleaguesCache.colleaguesList != null) {
            Intent colleaguePicker = new Intent(getApplicationContext(), AddCoworkerScreen.class);
            ArrayList<String> selectedIds = collectColleagueIds();
            colleaguePicker.putExtra("action", 1);
            isActivityPerformed = true;
            colleaguePicker.putExtra("list_type", 0);
            colleaguePicker.putExtra("list_title", ConfigurationCache.ColleaguePluralName);
            colleaguePicker.putStringArrayListExtra("colleague_id_list", selectedIds);
            startActivityForResult(colleaguePicker, 1);
        } else {
            MAToast.makeText(getApplicationContext(), getString(R.string.no_colleagues_available), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Loads the file to upload from one of two sources and shows its preview. In the import flow,
     * when "isImportDocumentFlow" is set and a path is stored, the name, size and MIME type come
     * from that path. Otherwise they come from the "name", "path", "size" and "mimetype" extras of
     * the given intent. When there is neither an intent nor a stored path, it reports an
     * unreadable file and closes the screen.
     */
    private void loadImportedFile(Intent throughIntent) {
        SharedPreferences tempPref = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        // Read first so the fallback at the end can tell whether any stored path exists.
        filePath = tempPref.getString("temp_import_doc_path", null);
        if (throughIntent != null || (filePath != null && !filePath.isEmpty())) {
            String value = "";
            String contentType = null;
            boolean availableFile = tempPref.getBoolean("isImportDocumentFlow", false);
            if (availableFile && filePath != null && !filePath.isEmpty()) {
                File file = new File(filePath);
                // The name is the last path segment, e.g. "/data/x/report.pdf" gives "report.pdf".
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                // The size is passed on as a decimal string, the same form as the "size" extra, so
                // checkForFileSize receives one format from both sources.
                value = value + file.length();
                contentType = FileUtility.getMimeType(filePath);
            } else if (throughIntent != null) {
                final Bundle b = throughIntent.getExtras();
                if (b != null) {
                    fileName = b.getString("name");
                    filePath = b.getString("path");
                    value = b.getString("size");
                    contentType = b.getString("mimetype");
                }
            }
            if (FileUtility.checkForFileSize(value)) {
                final Message msg = mHandler.obtainMessage(-1, 1, 1, getString(R.string.unable_to_upload_large_file));
                mHandler.sendMessage(msg);

            } else {
                // Shows the editing controls and puts the file name into the editable title, which
                // becomes the uploaded name.
                findViewById(R.id.doc_view_bg).setVisibility(View.GONE);
                findViewById(R.id.edit_btn_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_details_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_btn_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_btn).setVisibility(View.VISIBLE);
                EditText docTitleView = findViewById(R.id.doc_title);
                Utility.setEmojiFilter(docTitleView);
                docTitleView.setVisibility(View.VISIBLE);
                docTitleView.setText(fileName);
                findViewById(R.id.doc_sub_title).setVisibility(View.GONE);

                // A known MIME type gets a thumbnail loaded from the local file through the image
                // loader set up in callOnCreate; video types also get a play overlay.
                if(contentType != null){
                    findViewById(R.id.doc_image_layout).setVisibility(View.GONE);
                    findViewById(R.id.doc_icon_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.doc_icon).setVisibility(View.VISIBLE);
                    imageLoader.displayImage("file://" + filePath, (ImageView) findViewById(R.id.doc_icon));
                    findViewById(R.id.doc_icon).setOnClickListener(activityRef.get());

                    if (contentType.startsWith("video")) {
                        findViewById(R.id.play_image).setVisibility(View.VISIBLE);
                    }else{
                        findViewById(R.id.play_image).setVisibility(View.GONE);
                    }
                } else {
                    // Without a MIME type, a text badge shows the extension in upper case, e.g.
                    // "notes.txt" shows "TXT". Because lastIndexOf returns -1 for a name without a
                    // dot, such a name is shown whole in upper case.
                    findViewById(R.id.doc_image_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.doc_icon_layout).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.doc_type_txt)).setText(fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase());

                    findViewById(R.id.doc_image_layout).setOnClickListener(activityRef.get());
                }
            }
        } else {
            // With no intent and no stored path, the error text is posted first.
            final Message msg = mHandler.obtainMessage(-1, 1, 1, getString(R.string.unable_to_read_file));
            mHandler.sendMessage(msg);
            // With no path at all the screen also closes: the thread posts a message with what 2
            // and arg1 -189 one second later, and handleUI finishes the activity when it arrives.
            if(filePath == null || filePath.isEmpty()){
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        Message msg = mHandler.obtainMessage(2, -189, -189);
                        mHandler.sendMessageDelayed(msg, 1000);
                    }
                };
                thread.start();
            }

        }
    }

    /**
     * Builds the screen and picks a starting folder. The import flow and direct launches get a
     * plain content view; only side-navigation launches outside the import flow get the menu
     * drawer layout. The default folder comes from the launch extras or from the last folder
     * uploaded to. For the import flow, or when that last folder is "0", it comes from a scan of
     * the root entry's upload folders.
     */
    private void callOnCreate() {
        SharedPreferences commonPref = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        boolean importedDoc = commonPref.getBoolean("isImportDocumentFlow", false);
        if (getIntent().hasExtra("from_side_navigation")) {
            fromSideNavigation = getIntent().getBooleanExtra("from_side_navigation", false);
        }
        if (importedDoc || !fromSideNavigation) {
            setContentView(R.layout.imported_doument_upload_main_layout);
        } else {
            super.setMenuDrawer(R.layout.imported_doument_upload_main_layout);
        }

        Toolbar tb = findViewById(R.id.headerBar);
        MAToolBar mActionBar = new MAToolBar(activityRef.get(), tb);
        // Side-navigation launches get the drawer-style title and, outside the import flow, the
        // unread counts; other launches pass true to setActivityName.
        if (fromSideNavigation) {
            mActionBar.setActivityName(getString(R.string.actionbar_upload), activityRef.get());
            if(!importedDoc) {
                mActionBar.setWhatsNewIcon(activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
            }
        } else {
            mActionBar.setActivityName(getString(R.string.actionbar_upload), activityRef.get(), true);
        }

        // Always starts empty, so collectColleagueIds and the upload see only colleagues picked on
        // this screen.
        selectedColleagues = new ArrayList<>();
        folderPathView = findViewById(R.id.doc_folder_path);
        folderPathView.setOnClickListener(activityRef.get());
        findViewById(R.id.upload_btn).setOnClickListener(activityRef.get());
        // Default visibility; a folder pick can later change it to "G", and the visibility dialog
        // can change it through setPermissionType.
        visibilityCode = "R";

        final Bundle b = getIntent().getExtras();
        if (importedDoc) {
            // The entry keyed "0" is treated as the root. The loop stops at the first upload
            // folder whose folderRel is "CLOUD" or whose name is "My Drive" or "Network Drive"
            // ignoring case, so list order decides which folder wins. With no root entry or no
            // upload folders, the folder stays empty and the label shows the select-folder prompt.
            AdvancedDocument localRoot = DocsCache.masterDocsList.get("0");
            if (localRoot != null) {
                MFolder localRootFolder = (MFolder) localRoot;
                if (localRootFolder.uploadFolders != null && localRootFolder.uploadFolders.size() > 0) {
                    for (MFolder mFolder : localRootFolder.uploadFolders) {
                        if (mFolder.folderRel.equals("CLOUD")) {
                            folderName = mFolder.name;
                            folderId = mFolder.id;
                            break;
                        } else if (mFolder.name.equalsIgnoreCase("My Drive")) {
                            folderId = mFolder.id;
                            folderName = "My Drive";
                            break;
                        } else if (mFolder.name.equalsIgnoreCase("Network Drive")) {
                            folderId = mFolder.id;
                            folderName = "Network Drive";
                            break;
                        }
                    }
                }
            }
        } else {
            // A folder passed by the caller wins and is also kept in previousFolderId so Back can
            // return it.
            if (b != null && b.get("folderId") != null) {
                folderId = b.getString("folderId", "");
                folderName = b.getString("docFolderPath", "");
                previousFolderId = folderId;
            } else {
                /*
                 * if lastUploadFolderId is 0, pick the default upload folder
                 * from the root entry of masterDocsList
                 */
                if (Cache.lastUploadFolderId.equals("0")) {
                    // Same scan of the root entry's upload folders as in the import flow.
                    AdvancedDocument localRoot = DocsCache.masterDocsList.get("0");
                    if (localRoot != null) {
                        MFolder localRootFolder = (MFolder) localRoot;
                        if (localRootFolder.uploadFolders != null && localRootFolder.uploadFolders.size() > 0) {
                            for (MFolder mFolder : localRootFolder.uploadFolders) {
                                if (mFolder.folderRel.equals("CLOUD")) {
                                    folderName = mFolder.name;
                                    folderId = mFolder.id;
                                    break;
                                } else if (mFolder.name.equalsIgnoreCase("My Drive")) {
                                    folderId = mFolder.id;
                                    folderName = "My Drive";
                                    break;
                                } else if (mFolder.name.equalsIgnoreCase("Network Drive")) {
                                    folderId = mFolder.id;
                                    folderName = "Network Drive";
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Otherwise the folder set after the last successful upload is reused. Its
                    // name is looked up in the cache and stays empty when the id is not cached.
                    folderId = Cache.lastUploadFolderId;
                    MFolder docFolder = (MFolder) DocsCache.masterDocsList.get(folderId);
                    if (docFolder != null) {
                        folderName = docFolder.name;
                    }
                }
                // When the folder was chosen by default, "0" is reported as the previous folder.
                previousFolderId = "0";
            }
        }

        updateFolderPathLabel();

        findViewById(R.id.docs_visibility_layout).setOnClickListener(activityRef.get());
        findViewById(R.id.edit_details_btn).setOnClickListener(activityRef.get());
        findViewById(R.id.select_to_upload).setOnClickListener(activityRef.get());
        findViewById(R.id.doc_view_bg).setOnClickListener(activityRef.get());
        // The loader is configured only once per activity instance, which matters because
        // onServiceStartCompleted runs callOnCreate a second time. It decodes through
        // SmartUriDecoder wrapping the library's BaseImageDecoder. It stretches images to the
        // target size, uses RGB_565 bitmaps, honours EXIF orientation and keeps decoded images
        // only in a weak memory cache.
        if (imageLoader == null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true).build();

            SmartUriDecoder decoder = new SmartUriDecoder(activityRef.get(), this.getContentResolver(), new BaseImageDecoder(false));

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache()).imageDecoder(decoder)
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

    /**
     * Second step of an upload, called with the result of the file transfer. The "extra_info" JSON
     * must carry status "200". In that case the uploaded attachment is turned into a model, and a
     * request type 59 POST is queued with the title, description, tags, visibility, folder and
     * readers. Any other status shows the server's "info" text, or a generic message when that is
     * blank, and closes the progress dialog.
     */
    private void handleUploadDoc(Hashtable<String, String> htstr) {
        String statuss = htstr.get("extra_info");
        String status;
        String info;

        if ((statuss != null) && (statuss.trim().length() > 0)) {

            status = FileUtility.getStatus(statuss);

            if (status.equals("200")) {

                String docTitle = ((TextView) findViewById(R.id.doc_title)).getText().toString();
                String description = ((EditText) findViewById(R.id.doc_description_text)).getText().toString();
                String tag = ((EditText) findViewById(R.id.doc_tags)).getText().toString();
                // For visibility "R", saveAs is "Y" and entryCount is the number of reader ids.
                // collectColleagueIds never returns an empty list, so with no colleagues picked
                // the count is 1.
                String saveAs = "N";
                String entryCount = "1";
                if (visibilityCode.equals("R")) {
                    ArrayList<String> ids = collectColleagueIds();
                    entryCount = String.valueOf(ids.size());
                }
                if (visibilityCode.equals("R")) {
                    saveAs = "Y";
                }
                // The extension is taken from the text after the last dot of the last path
                // segment, so "/x/report.final.pdf" gives "pdf" and a name without a dot gives an
                // empty string.
                String extension = filePath.substring(filePath.lastIndexOf("/") + 1);
                int dotIndex = extension.lastIndexOf(".");
                extension = dotIndex > -1 ? extension.substring(dotIndex + 1) : "";
                // response.id is sent as the attachment id in args, and the model itself travels
                // in requestIds together with the folder id.
                MModel response = FileUtility.formFileUploadedByMe(statuss, saveAs, entryCount, docTitle, description, tag, extension);
                docTitle = ((TextView) findViewById(R.id.doc_title)).getText().toString();
                description = ((EditText) findViewById(R.id.doc_description_text)).getText().toString();
                tag = ((EditText) findViewById(R.id.doc_tags)).getText().toString();
                // For "R", the reader ids are joined with colons and the trailing colon is
                // removed, e.g. ids a and b give "a:b"; for other codes readerName stays empty.
                String readerName = "";
                if (visibilityCode.equals("R")) {
                    ArrayList<String> ids = collectColleagueIds();
                    for (int i = 0; i < ids.size(); i++) {
                        readerName = readerName.concat(ids.get(i)).concat(":");
                    }
                    if (readerName.length() == 0) {
                        readerName = null;
                    } else {
                        readerName = (readerName.substring(0, readerName.length() - 1));
                    }
                }
                String[] args = {Engage.sessionId, docTitle, description, response.id, tag, visibilityCode,
                        folderId, readerName};
                HashMap<String, Object> requestIds = new HashMap<>();
                requestIds.put("attachment", response);
                requestIds.put("folderId", folderId);
                // The transaction is queued with this activity as its owner; cacheModified handles
                // its reply when requestType is 59.
                Transaction tr = new Transaction(1, "POST",
                        Engage.completeUrl, Utility.getCookie(),
                        59, args, Cache.responseHandler, activityRef.get(), requestIds, 0);
                TransactionQManager.getInstance().addRoRToQueue(tr);
            } else {
                info = FileUtility.getJSONValue(statuss, "info");
                if ((info == null) || (info.trim().length() == 0)) {
                    info = getString(R.string.unable_to_upload_file);
                }
                showUploadError(info);
            }
        } else {
            info = getString(R.string.unable_to_upload_file);
            showUploadError(info);
        }
    }

    /**
     * Reply handler for queued transactions, run after the base class has had its turn. Unhandled
     * errors close the progress dialog and post the error text. A successful request 59 remembers
     * the folder for the next visit and posts a success message. Outside the import flow it then
     * cleans up and resets the screen for another upload; in the import flow it finishes with
     * result 102.
     */
    @Override
    public MResponse cacheModified(MTransaction mrt) {
        MResponse mr = super.cacheModified(mrt);
        int id = mrt.requestType;

        // Only replies the base class left unhandled reach this code.
        if (!mr.isHandled) {
            if (mr.isError) {
                dismissImportProgressDialog();
                String errorMsg = mr.errorString;
                final Message msg = mHandler.obtainMessage(-1, 1, 1, errorMsg);
                mHandler.sendMessage(msg);
            } else {
                if (id == 59) {
                    mr.isHandled = true;
                    // callOnCreate uses this value as the default folder next time, when no folder
                    // is passed in.
                    Cache.lastUploadFolderId = folderId;
                    final Message msg = mHandler.obtainMessage(-1, 1, 1, fileName + " " + getString(R.string.doc_uploaded_successfully));
                    mHandler.sendMessage(msg);
                    final SharedPreferences commonPref = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                    boolean importDocument = commonPref.getBoolean("isImportDocumentFlow", false);
                    // Outside the import flow the sandbox copy is removed. When the chooser
                    // reported request code 1, 3 or 5, the file at filePath is deleted as well.
                    if (!importDocument) {
                        if (filePath != null) {
                            FileUtility.deleteImportedDocFromAppSandbox(filePath, getApplicationContext());
                        }
                        if (filePath != null && sourceRequestCode != -1) {
                            boolean delete = (sourceRequestCode == 1 ||
                                    sourceRequestCode == 3 ||
                                    sourceRequestCode == 5);
                            if (delete) {
                                new File(filePath).delete();
                            }
                        }

                        // Returns the screen to its empty "pick a file" state while keeping the
                        // chosen folder; the description, tags and type badge are cleared.
                        findViewById(R.id.doc_view_bg).setVisibility(View.VISIBLE);
                        findViewById(R.id.doc_icon_layout).setVisibility(View.GONE);
                        findViewById(R.id.doc_image_layout).setVisibility(View.GONE);
                        findViewById(R.id.doc_title).setVisibility(View.GONE);
                        findViewById(R.id.doc_sub_title).setVisibility(View.GONE);
                        findViewById(R.id.edit_btn_layout).setVisibility(View.GONE);
                        findViewById(R.id.upload_btn_layout).setVisibility(View.GONE);
                        updateFolderPathLabel();
                        if (selectedColleagues != null) {
                            selectedColleagues.clear();
                        }
                        ((EditText) findViewById(R.id.doc_description_text)).setText("");
                        ((EditText) findViewById(R.id.doc_tags)).setText("");
                        ((TextView) findViewById(R.id.doc_type_txt)).setText("");
                    } else {
                        // The import flow ends the screen instead of resetting it.
                        setResult(102);
                        isActivityPerformed = true;
                        finish();
                    }
                    dismissImportProgressDialog();
                }
            }
        }
        return mr;
    }

    /**
     * Dispatches every click registered in callOnCreate, loadImportedFile and the toolbar; unknown
     * ids go to the base class.
     */
    @Override
    public void onClick(View v) {
        View bsearch = v;
        int id = bsearch.getId();

        if (id == R.id.upload_btn) {

            // The checks run in this order, and each stops at its first failure with a toast:
            // folder chosen, title not blank, title valid as a file name, storage mounted, file
            // path present.
            if (folderId.equals("0") || folderId.trim().length() == 0) {
                MAToast.makeText(activityRef.get(), getString(R.string.select_folder), Toast.LENGTH_SHORT);
                return;
            }

            // The trimmed title becomes the upload name and is written back to the field, so
            // handleUploadDoc later reads the same trimmed text.
            fileName = ((EditText) findViewById(R.id.doc_title)).getText().toString().trim();
            if (fileName.toString().length() == 0) {
                MAToast.makeText(activityRef.get(), getString(R.string.str_enter_fileName), Toast.LENGTH_SHORT);
                return;
            }
            boolean isValid = FileUtility.isFilenameValid(fileName);
            if (isValid) {
                ((TextView) findViewById(R.id.doc_title)).setText(fileName);
                Utility.hideKeyboard(activityRef.get());
                if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {

                    if (filePath == null || filePath.trim().length() == 0) {
                        MAToast.makeText(activityRef.get(), getString(R.string.select_file_to_upload), Toast.LENGTH_LONG);
                        return;
                    }
                    // The dialog cannot be cancelled by the user. It is closed only through
                    // dismissImportProgressDialog: on upload cancel or failure, on an error response, or
                    // after request 59 succeeds.
                    progressDialog = new Dialog(activityRef.get());
                    progressDialog.setTitle(getString(R.string.importing));
                    progressDialog.setContentView(R.layout.download_progressbar);
                    progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);

                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // Progress is drawn into the dialog's progress_bar_layout. This activity is
                    // the listener, so a cancel or failure dismisses the dialog and
                    // onUploadFileHandled passes the result to handleUploadDoc.
                    UploadFileInBackground uploadFileInBackground;
                    try {
                        /*
                         * Multipart boundary = DEADBEEF, request method = 32 (not read),
                         * File Name = <upload_filepath>. The folder goes with request 59.
                         */
                        String uploadUrl = FileUtility.getUploadUrl();
                        uploadFileInBackground = new UploadFileInBackground(uploadUrl, filePath, "DEADBEEF", fileName, "32", activityRef.get(), null,
                                progressDialog.findViewById(R.id.progress_bar_layout));
                        uploadFileInBackground.setFileUploadListener(activityRef.get());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                    return;
                }
            } else {
                MAToast.makeText(activityRef.get(), getString(R.string.str_invalid_fileName), Toast.LENGTH_SHORT);
                return;
            }
        } else if (id == R.id.doc_folder_path) {
            // Opens the folder list at root "0" with request code 100. The choice returns either
            // as result 501 in onActivityResult or as a new intent carrying REQ_CODE 100.
            // isShareFlow is always sent as true here, whatever the field holds.
            Intent listIntent = new Intent(activityRef.get(),
                    DocsListActivity.class);
            Log.d("UploadImportedDocument", "startAdvancedDocListViewActivity() : isShareFlow : "
                    + isShareFlow);
            listIntent.putExtra("isShareFlow", true);
            listIntent.putExtra("intentDocId", "0");
            isActivityPerformed = true;
            startActivityForResult(listIntent, 100);
        } else if (id == R.id.docs_visibility_layout) {
            // The dialog needs a folder; with a blank folderId nothing is shown.
            AlertDialog.Builder selectDialog = new AlertDialog.Builder(activityRef.get());
            selectDialog.setTitle(getString(R.string.str_visibility));
            selectDialog.setIcon(0);
            ArrayList<String> optionsList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.doc_visibility)));
            final TextView visibilityTextView = findViewById(R.id.doc_visibilty);

            if (folderId != null && folderId.trim().length() > 0) {
                MFolder mFolder = ((MFolder) DocsCache.masterDocsList.get(folderId));
                if (mFolder != null && mFolder.canShowApplyParent) {
                    // For folders that allow applying the parent's permission, the options are
                    // copied into an array of at least four slots and the fourth is replaced by
                    // the apply-parent text.
                    visibilityOptions = optionsList.toArray(new String[4]);
                    visibilityOptions[3] = getString(R.string.str_apply_parent);
                } else {
                    visibilityOptions = optionsList.toArray(new String[0]);
                }

                // The current label picks the checked item by matching the first three options
                // ignoring case. Any other text checks the fourth position, which
                // setPermissionType maps to "D".
                int selected;
                if (visibilityOptions[0].equalsIgnoreCase(visibilityTextView.getText().toString())) {
                    selected = 0;
                } else if (visibilityOptions[1].equalsIgnoreCase(visibilityTextView.getText().toString())) {
                    selected = 1;
                } else if (visibilityOptions[2].equalsIgnoreCase(visibilityTextView.getText().toString())) {
                    selected = 2;
                } else {
                    selected = 3;
                }

                selectDialog.setSingleChoiceItems(visibilityOptions, selected, new DocumentOptionClickListener(this, visibilityTextView));
                AlertDialog dlg = selectDialog.create();
                UiUtility.showThemeAlertDialog(dlg, UploadImportedDocument.this.activityRef.get(), getString(R.string.str_visibility));
            }
        } else if (id == R.id.edit_details_btn) {

            // Toggles the description and tags panel and swaps the arrow drawable; the divider
            // above the extra details shows only while the panel is collapsed.
            if (!detailsExpanded) {
                findViewById(R.id.docs_description_tags_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.more_details).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.edit_details_btn)).setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(activityRef.get(), R.drawable.uparrow), null);
                findViewById(R.id.divider_above_more_details).setVisibility(View.GONE);
                detailsExpanded = true;
            } else {
                detailsExpanded = false;
                findViewById(R.id.docs_description_tags_layout).setVisibility(View.GONE);
                findViewById(R.id.divider_above_more_details).setVisibility(View.VISIBLE);
                findViewById(R.id.more_details).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.edit_details_btn)).setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(activityRef.get(), R.drawable.downarrow), null);
            }
        } else if (id == R.id.select_to_upload || id == R.id.doc_view_bg || id == R.id.doc_icon || id == R.id.doc_image_layout) {
            // The empty placeholder, the thumbnail, the type badge and the select button all open
            // the attachment chooser with request code 104, whose result onActivityResult handles.
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                Intent selectOption = new Intent(activityRef.get(), SelectAttachmentDialog.class);
                isActivityPerformed = true;
                startActivityForResult(selectOption, 104);
            } else {
                MAToast.makeText(activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
            }
        } else if (id == R.id.activity_title_logo) {
            // The title logo toggles the drawer in the side-navigation layout and otherwise closes
            // the screen.
            if (fromSideNavigation && mMenuDrawer != null) {
                mMenuDrawer.toggleMenu();
            } else {
                isActivityPerformed = true;
                finish();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Does nothing when no dialog is showing, so every error and cancel path can call it without
     * checking first.
     */
    private void dismissImportProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns the ids of the selected colleagues in selection order. When none are selected it
     * returns a list holding only Engage.felixId, so the result is never empty. selectedColleagues
     * must already be set, which callOnCreate does.
     */
    private ArrayList<String> collectColleagueIds() {
        ArrayList<String> selectedIds = new ArrayList<>();
        EngageUser model;
        for (int i = 0; i < selectedColleagues.size(); i++) {
            model = selectedColleagues.get(i);
            selectedIds.add(model.id);
        }
        if (selectedIds.size() == 0) {
            selectedIds.add(Engage.felixId);
        }
        return selectedIds;
    }

    /**
     * Closes the progress dialog and posts the message with arg1 and arg2 set to 0, falling back
     * to a fixed "Attachment Failed" text when the message is blank.
     */
    private void showUploadError(String message) {
        dismissImportProgressDialog();
        Message msg;
        if (message != null && message.trim().length() > 0) {
            msg = mHandler.obtainMessage(-1, 0, 0, message);
        } else {
            msg = mHandler.obtainMessage(-1, 0, 0, "Attachment Failed");
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Handles results from the attachment chooser (104), the colleague picker (1) and the folder
     * list (100, result 501). The "RequestCode" extra of any result is saved first, because
     * cacheModified and Back later use it to decide whether to delete filePath. After the switch,
     * any cancelled result, whatever its request, sets RESULT_CANCELED and finishes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent actData) {
        Log.d("UploadImportedDocument", "requestCode " + requestCode + " resultCode " + resultCode);
        if (actData != null && actData.getExtras() != null) {
            sourceRequestCode = actData.getExtras().getInt("RequestCode", -1);
        }
        super.onActivityResult(requestCode, resultCode, actData);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 104) {
                    // A newly picked file clears the description and tags and reapplies the emoji
                    // filter to both fields.
                    loadImportedFile(actData);
                    Utility.setEmojiFilter((EditText) findViewById(R.id.doc_description_text));
                    ((EditText) findViewById(R.id.doc_description_text)).setText("");
                    Utility.setEmojiFilter((EditText) findViewById(R.id.doc_tags));
                    ((EditText) findViewById(R.id.doc_tags)).setText("");

                } else if (requestCode == 1) {
                    // The picker leaves its choices in Cache.selectionMap; they replace the
                    // current list, skipping any id already added.
                    EngageUser model;
                    if (Cache.selectionMap != null) {
                        Collection<?> cUsers = Cache.selectionMap.values();
                        Iterator<?> itr = cUsers.iterator();

                        selectedColleagues = new ArrayList<>();
                        while (itr.hasNext()) {
                            model = (EngageUser) itr.next();
                            boolean added = false;
                            if (selectedColleagues != null && !selectedColleagues.isEmpty()) {
                                int len = selectedColleagues.size();
                                for (int i = 0; i < len; i++) {
                                    if (model.id.equals(selectedColleagues.get(i).id)) {
                                        added = true;
                                        break;
                                    }
                                }
                            }
                            if (!added) {
                                selectedColleagues.add(model);
                            }
                        }

                        // Rebuilds the shared-with list: one row per colleague with name and
                        // avatar and the presence icon hidden. The header is shown as soon as any
                        // row is added.
                        LinearLayout colleaguesListView = findViewById(R.id.colleagues_list_layout);
                        colleaguesListView.removeAllViews();
                        EngageUser colleagueModel;
                        int len = selectedColleagues.size();
                        String message;
                        for (int i = 0; i < len; i++) {

                            colleagueModel = selectedColleagues.get(i);

                            Log.d("AdvancedTaskDetails", "createReviewerList()- addReviewerInflateView for User- "
                                    + colleagueModel + "- begin");

                            if (colleagueModel != null) {
                                LayoutInflater mInflater = (LayoutInflater)
                                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                ViewGroup insertPoint = (ViewGroup) mInflater.inflate(
                                        R.layout.colleague_item_basic, null);
                                findViewById(R.id.shared_with_colleagues_header).setVisibility(View.VISIBLE);
                                findViewById(R.id.colleagues_list_layout).setVisibility(View.VISIBLE);
                                colleaguesListView.addView(insertPoint);
                                insertPoint.setFocusable(true);
                                insertPoint.setBackgroundResource(R.drawable.custom_selector);
                                insertPoint.findViewById(R.id.profile_img).setOnClickListener(new UploadDocumentClickListener(this));
                                insertPoint.setOnClickListener(new ImportedDocumentClickListener(this));
                                Log.d("UploadImportedDocument", "createReviewerList()- addReviewerInflateView - setRequestReviewerData for User- "
                                        + colleagueModel + "- begin");
                                ((TextView) insertPoint.findViewById(R.id.msg_txt)).setText(colleagueModel.getName());
                                ((ImageView)insertPoint.findViewById(R.id.presence_bottom_imageview)).setVisibility(View.GONE);
                                // Users with a default photo get Uri.EMPTY so the name-based
                                // placeholder stays. Other URLs have their spaces encoded, e.g. "a
                                // b.png" becomes "a%20b.png".
                                String imageUrl = null;
                                if (colleagueModel.hasDefaultPhoto) {
                                    imageUrl = null;
                                } else {
                                    message = colleagueModel.imageUrl;
                                    imageUrl = message;
                                }
                                final SimpleDraweeView avatar = insertPoint.findViewById(R.id.profile_img);
                                avatar.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activityRef.get(), colleagueModel));
                                if (imageUrl != null && !imageUrl.isEmpty()) {
                                    imageUrl = imageUrl.replaceAll(" ", "%20");
                                    avatar.setImageURI(Uri.parse(imageUrl));
                                } else {
                                    avatar.setImageURI(Uri.EMPTY);
                                }

                                Log.d("UploadImportedDocument", "createReviewerList()- addReviewerInflateView - setRequestReviewerData for User- end");
                            }

                            Log.d("AdvancedTaskDetails", "createReviewerList()- addReviewerInflateView - end");
                        }
                    }
                    // The shared map is cleared and set to null after each picker result, so a
                    // later result finds nothing left from this one.
                    if (Cache.selectionMap != null) {
                        Cache.selectionMap.clear();
                        Cache.selectionMap = null;
                    }
                }
                break;
            case Activity.RESULT_CANCELED:
                if (requestCode == 105) {
                  finish();
                }
                break;
            // Folder list result: stores the chosen id and path name, then adjusts the visibility
            // row for that folder.
            case 501:
                if (requestCode == 100 && actData != null) {
                    folderName = actData.getStringExtra("docFolderPath");
                    folderId = actData.getStringExtra("folderId");
                    Log.d("UploadImportedDocument", "FOLDER ID " + folderId);
                    Log.d("UploadImportedDocument", "***** docFolderPath ***** " + folderName);

                    if (folderId != null && folderId.trim().length() > 0) {
                        MFolder mFolder = ((MFolder) DocsCache.masterDocsList.get(folderId));
                        if (mFolder != null) {
                            /*
                             * if convId exists hide divider_layout & visibility_layout
                             */
                            if (mFolder.convId != null
                                    && mFolder.convId.trim().length() > 0) {
                                // A folder with a conversation id forces visibility "G" and hides
                                // the visibility row.
                                visibilityCode = "G";
                                findViewById(R.id.divider1).setVisibility(View.GONE);
                                findViewById(R.id.divider2).setVisibility(View.GONE);
                                findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                            } else if (mFolder.canShowPermission) {
                                // Folders that allow permissions show the row with a label:
                                // apply-parent, private for "My Drive", or full company for
                                // "Network Drive". Other folder names keep the current label.
                                findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                                findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                                findViewById(R.id.docs_visibility_layout).setVisibility(View.VISIBLE);
                                if (mFolder.canShowApplyParent) {
                                    ((TextView) findViewById(R.id.doc_visibilty))
                                            .setText(getString(R.string.str_apply_parent));
                                } else if (mFolder.name.equalsIgnoreCase("My Drive")) {
                                    ((TextView) findViewById(R.id.doc_visibilty))
                                            .setText(getString(R.string.str_private));
                                } else if (mFolder.name.equalsIgnoreCase("Network Drive")) {
                                    ((TextView) findViewById(R.id.doc_visibilty))
                                            .setText(getString(R.string.str_full_company));
                                }
                            } else {
                                findViewById(R.id.divider1).setVisibility(View.GONE);
                                findViewById(R.id.divider2).setVisibility(View.GONE);
                                findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                            }
                        } else {
                            findViewById(R.id.divider1).setVisibility(View.GONE);
                            findViewById(R.id.divider2).setVisibility(View.GONE);
                            findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                        }
                        // Any folder change hides the shared-with list, while selectedColleagues
                        // itself is kept.
                        findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
                        findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
                    }
                    if (folderName != null && folderName.trim().length() > 0) {
                        folderPathView.setText(folderName);
                    } else {
                        folderPathView.setText(getString(R.string.str_select_folder));
                    }
                }
                break;
        }
        // Runs for every request code, including the chooser and the picker.
        if (resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED);
            // user cancels the dialog
            finish();

        }
    }

    /**
     * Registers for push notifications while the screen is visible; onStop unregisters. Also
     * resets the details flag so the next edit-details tap takes the expand branch.
     */
    private void callOnResume() {
        PushService pushService = PushService.getPushService();
        if (pushService != null && activityRef != null) {
            pushService.registerPushNotifier(activityRef.get());
        }
        detailsExpanded = false;
    }

    /**
     * Reads isShareFlow from the launch extras. In the import flow it reloads the stored file on
     * every start by passing an empty Intent to loadImportedFile.
     */
    private void callOnStart() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                isShareFlow = bundle.getBoolean("isShareFlow");
            }
        }

        SharedPreferences sharedPreferences =
                getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        boolean importDocument =
                sharedPreferences.getBoolean("isImportDocumentFlow", false);
        if (importDocument) {
            Intent intentImport = new Intent();
            loadImportedFile(intentImport);
        }
        Log.d("UploadImportedDocument", "isImportDocumentFlow " + importDocument);
        Log.d("UploadImportedDocument", "isShareFlow " + isShareFlow);
    }

    /**
     * Cancel and failure only close the progress dialog; no message is shown for a failure here.
     */
    @Override
    public void OnUploadCancel() {
        dismissImportProgressDialog();
    }

    @Override
    public void OnUploadFailure(String msg) {
        OnUploadCancel();
    }

    @Override
    public void OnUploadSuccess(Object response) {

    }

    @Override
    public void OnUploadStarted(Object task, Object extra) {

    }

    /**
     * Receives the file transfer result; it is cast to a Hashtable of strings, and handleUploadDoc
     * reads its "extra_info" entry.
     */
    @Override
    public void onUploadFileHandled(Object result, Object extra) {
        Hashtable<String, String> hashtable = (Hashtable<String, String>) result;
        handleUploadDoc(hashtable);
    }

    @Override
    public void gotPush(HashMap htstr) {

    }

    /**
     * HTTP responses take the same path as a finished file transfer.
     */
    @Override
    public void gotResponse(Hashtable<String, String> htstr, String requestType) {
        handleUploadDoc(htstr);
    }

    /**
     * Only the message with what 2 and arg1 -189, posted by loadImportedFile, is handled here; it
     * finishes the screen.
     */
    @Override
    public void handleUI(Message msg) {
        if (msg.what == 2) {
            if (msg.arg1 == -189) {
                isActivityPerformed = true;
                finish();
            }
        }
    }

    /**
     * activityRef must be set before callOnCreate, which uses it for listeners and the toolbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        callOnCreate();
    }

    /**
     * Receives a folder chosen in the folder list when it is delivered as a new intent with
     * REQ_CODE 100; the handling matches the 501 result in onActivityResult.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int requestCode = intent.getIntExtra("REQ_CODE", 0);
            if (requestCode == 100) {
                folderName = intent.getStringExtra("docFolderPath");
                folderId = intent.getStringExtra("folderId");
                Log.d("UploadImportedDocument", "FOLDER ID " + folderId);
                Log.d("UploadImportedDocument", "***** docFolderPath ***** " + folderName);

                if (folderId != null && folderId.trim().length() > 0) {
                    MFolder mFolder = ((MFolder) DocsCache.masterDocsList.get(folderId));
                    if (mFolder != null) {
                        /*
                         * if convId exists hide divider_layout & visibility_layout
                         */
                        if (mFolder.convId != null
                                && mFolder.convId.trim().length() > 0) {
                            visibilityCode = "G";
                            findViewById(R.id.divider1).setVisibility(View.GONE);
                            findViewById(R.id.divider2).setVisibility(View.GONE);
                            findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                        } else if (mFolder.canShowPermission) {
                            findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                            findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                            findViewById(R.id.docs_visibility_layout).setVisibility(View.VISIBLE);
                            if (mFolder.canShowApplyParent) {
                                ((TextView) findViewById(R.id.doc_visibilty))
                                        .setText(getString(R.string.str_apply_parent));
                            } else if (mFolder.name.equalsIgnoreCase("My Drive")) {
                                ((TextView) findViewById(R.id.doc_visibilty))
                                        .setText(getString(R.string.str_private));
                            } else if (mFolder.name.equalsIgnoreCase("Network Drive")) {
                                ((TextView) findViewById(R.id.doc_visibilty))
                                        .setText(getString(R.string.str_full_company));
                            }
                        } else {
                            findViewById(R.id.divider1).setVisibility(View.GONE);
                            findViewById(R.id.divider2).setVisibility(View.GONE);
                            findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.divider1).setVisibility(View.GONE);
                        findViewById(R.id.divider2).setVisibility(View.GONE);
                        findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                    }
                    findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
                    findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
                }
                if (folderName != null && folderName.trim().length() > 0) {
                    folderPathView.setText(folderName);
                } else {
                    folderPathView.setText(getString(R.string.str_select_folder));
                }
            }
        }
    }

    /**
     * Back first closes an open drawer in either of the two drawer states tested. Otherwise it
     * removes the sandbox copy outside the import flow and deletes filePath when the source
     * request code was 1, 3 or 5. It then clears that code so a second Back does not delete again,
     * and sets the result. In every case except the drawer close, it also returns super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromSideNavigation && mMenuDrawer != null && (mMenuDrawer.getDrawerState() == 8
                    || mMenuDrawer.getDrawerState() == 4)) {
                mMenuDrawer.closeMenu();
                return true;
            } else {
                SharedPreferences commonPref = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                boolean importDocument = commonPref.getBoolean("isImportDocumentFlow", false);
                if (filePath != null && !importDocument) {
                    FileUtility.deleteImportedDocFromAppSandbox(filePath, getApplicationContext());
                }
                if (filePath != null && sourceRequestCode != -1) {
                    boolean delete = (sourceRequestCode == 1 ||
                            sourceRequestCode == 3 ||
                            sourceRequestCode == 5);
                    if (delete) {
                        new File(filePath).delete();
                        sourceRequestCode = -1;
                    }
                }

                // Side navigation restores the saved landing page selection before leaving.
                if (fromSideNavigation) {
                    int landingIndex = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                    MenuDrawer.setSelectedIndex(landingIndex);
                    Utility.setActiveScreenPosition(activityRef.get(), landingIndex);
                    if (getCallingActivity() != null) {
                        setResult(Activity.RESULT_CANCELED);
                    } else {
                        isActivityPerformed = true;
                        finish();
                    }
                } else if (getCallingActivity() != null) {
                    // A caller that started this screen for a result gets back the folder this
                    // screen was opened with.
                    Intent intent = new Intent();
                    intent.putExtra("oldFolderId", previousFolderId);
                    setResult(Activity.RESULT_CANCELED, intent);
                } else {
                    isActivityPerformed = true;
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        callOnResume();
    }

    /**
     * Runs the create, start and resume steps again, in lifecycle order, once the service is
     * ready; callOnCreate sets the content view again and re-reads the folder defaults.
     */
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        callOnCreate();
        callOnStart();
        callOnResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        callOnStart();
    }

    /**
     * Pairs with the registration in callOnResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.unRegisterPushNotifier(activityRef.get());
        }
    }

    /**
     * Home toggles the drawer in the side-navigation layout and returns. Otherwise it finishes the
     * screen and still passes the item to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (fromSideNavigation && mMenuDrawer != null) {
                mMenuDrawer.toggleMenu();
                return true;
            } else {
                isActivityPerformed = true;
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static entry points that let other classes in the package call these private methods on a
     * given instance.
     */
    static void setPermissionType(UploadImportedDocument uploadImportedDocument, int mpos) {
        uploadImportedDocument.setPermissionType(mpos);
    }

    static void launchColleaguePicker(UploadImportedDocument uploadImportedDocument) {
        uploadImportedDocument.launchColleaguePicker();
    }

    /**
     * Shows the folder name, or the select-folder prompt when the name is null or blank;
     * folderPathView must already be set, which callOnCreate does before calling this.
     */
    private void updateFolderPathLabel() {
        if (folderName != null && folderName.trim().length() > 0) {
            folderPathView.setText(folderName);
        } else {
            folderPathView.setText(getString(R.string.str_select_folder));
        }
    }
}
