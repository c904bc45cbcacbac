package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAPDFActivity;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.model.MModel;

/**
 * Base screen for a folder's documents list: it builds the header, filters the list by content
 * type, opens or downloads files, queues uploads and checks folder permissions.
 */
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener,
        OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener {
    /**
     * Static, so one value is shared by every instance of this screen and its subclasses. Setting
     * it for one screen changes the header of every other screen.
     */
    public static boolean isShareFlow;

    final String logTag;
    BottomSheetMenu bottomSheetMenu;
    public boolean isSavedDocsList;
    Dialog actionDialog;

    private final Vector<AdvancedDocument> docsList;
    private final Vector<AdvancedDocument> filteredDocsList;
    protected boolean fromLink;
    SharedPreferences preferences;
    protected String docID;
    protected MAToolBar headerBar;

    protected WeakReference<DocsBaseActivity> _instance;
    protected NewAdvancedDocsRecyclerAdapter adapter;
    protected String projectId;
    protected boolean isFromCreateFolder;
    public EditText filterEditText;
    protected String emptyDocTypeMessage;
    int pendingIndex;
    private int currentPage;
    private int totalCount;
    private int lastPosition;
    private int selectedPosition;
    private boolean isFromUpload;
    private PopupWindow moreOptionsPopup4;
    private MAUploadModel uploadModel;
    private String mimeTypeFilter;
    protected boolean isFromProjectAction;
    private DownloadTransaction downloadTransaction;
    private PopupWindow popupWindow;

    /**
     * Builds the header for the current docID. A docID of "0" is the top-level files list and gets
     * the file search hint and a plain title. Any other id is looked up as a folder.
     */
    private void setupHeaderView() {
        Log.d(logTag, "setHeaderView() :: BEGIN ");
        if (headerBar == null) {
            Toolbar mToolbar = findViewById(R.id.headerBar);
            headerBar = new MAToolBar(_instance.get(), mToolbar);
            // When this screen is hosted inside a parent activity that has an action bar, that bar
            // is hidden. The method then returns on this first pass, so the search box and titles
            // are not set up here.
            if (getParent() != null && getSupportActionBar() != null) {
                getSupportActionBar().hide();
                return;
            }
        }
        headerBar.hideWhatsNewIcon();

        if (!(docID != null && docID.equalsIgnoreCase("0"))) {
            if (filterEditText != null)
                filterEditText.setHint(getString(R.string.quick_find));

            findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
            headerBar.removeAllActionViews();

            if (docID != null) {

                // Folders may be cached only in the search results, so the master cache is tried
                // first and the search cache second.
                MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
                if (folder == null) {
                    folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
                }

                if (folder != null) {
                    String newHeading = UiUtility.getFolderName(folder, _instance.get());

                    if (isFromProjectAction) {
                        if (newHeading == null || newHeading.isEmpty()) {
                            newHeading = getString(R.string.str_files);
                        }
                        setDocHeaderTitle(newHeading);
                        headerBar.setDownIcon();
                    } else if (isShareFlow) {
                        // The title is HTML: "Select folder" on the first line and the folder name
                        // in small text below it.
                        String title = getString(R.string.str_select_folder) + "<br><small>" + newHeading + " </small></br>";
                        headerBar.setActivityName(title, _instance.get(), true);
                        findViewById(R.id.search_box_layout).setVisibility(View.GONE);
                    } else {
                        // A project's root folder carries the project's own name, so it is shown
                        // under the configured files label instead.
                        if (projectId != null && MATeamsCache.getProject(projectId) != null && MATeamsCache.getProject(projectId).name.equalsIgnoreCase(newHeading))
                            newHeading = ConfigurationCache.FilesLabel;
                        headerBar.setActivityName(newHeading, _instance.get(), true);
                        setHeaderActions2();
                    }

                    // Root folders of a project and the offline folder have no parent to go back to
                    if (((folder.parentDocID.equalsIgnoreCase("0")
                            || folder.parentDocID.equalsIgnoreCase("PROJECT")
                            || folder.parentDocID.equalsIgnoreCase("GROUP")
                            || folder.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                            || folder.parentDocID.equalsIgnoreCase("DEPARTMENT")
                            || folder.parentDocID.equalsIgnoreCase("OPPORTUNITY")) && isFromProjectAction) || folder.id.equalsIgnoreCase(
                            "Offline Files")) {
                        headerBar.hideDownIcon();
                    } else if (!fromLink) {
                        headerBar.setDownIcon();
                    }
                }
            }
        } else {
            if (filterEditText != null)
                filterEditText.setHint(getString(R.string.str_search_file));

            headerBar.removeAllActionViews();
            if (isShareFlow) {
                headerBar.setActivityName(getString(R.string.str_select_folder), _instance.get(), true);
                findViewById(R.id.search_box_layout).setVisibility(View.GONE);
            } else {
                headerBar.setActivityName(getString(R.string.str_files), _instance.get());
            }
        }
        // When hosted inside ProjectDetailsView, the parent is told which folder is open. The back
        // arrow is shown except at the root folder types listed here. This assumes the parent is
        // always a ProjectDetailsView.
        if (isFromProjectAction && getParent() != null) {
            MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
            if (folder != null) {
                if (getParent() != null) {
                    ((ProjectDetailsView) getParent()).updateCurrentDocId(docID);
                    if (((ProjectDetailsView) getParent()).headerBar != null) {
                        headerBar.setDownIcon();
                        if (isFromProjectAction && (folder.parentDocID.equalsIgnoreCase("0") ||
                                folder.parentDocID.equalsIgnoreCase("PROJECT")
                                || folder.parentDocID.equalsIgnoreCase("GROUP") || folder.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME") || folder.parentDocID.equalsIgnoreCase("DEPARTMENT") || folder.parentDocID.equalsIgnoreCase("OPPORTUNITY")
                        )) {
                            headerBar.hideDownIcon();
                        }
                    }
                }
            }
        }
        Log.d(logTag, "setHeaderView() :: END ");
    }

    /**
     * The message is chosen in order. A folder-creation failure wins first. Next comes a project
     * whose uploadAccess is 1. Anything else gets the generic upload message.
     */
    private void showUploadErrorDialog(String convId) {
        String msg;
        Project project = MATeamsCache.getProject(convId);
        if (isFromCreateFolder)
            msg = getString(R.string.create_folder_error);
        else if (project != null && project.uploadAccess == 1)
            msg = getString(R.string.upload_file_in_grp_error);
        else
            msg = getString(R.string.upload_file_error);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        UiUtility.showThemeAlertDialog(alertDialog, _instance.get(), null);
    }

    /**
     * Opens a file. Nothing happens unless external storage is mounted. The cached copy of the
     * document is used when one exists, so download status and local paths are current.
     */
    private void openDocument(AdvancedDocument model) {
        String state = Environment.getExternalStorageState();

        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            AdvancedDocument document = DocsCache.masterDocsList.get(model.id);
            if (document == null) {
                document = (AdvancedDocument) DocsCache.searchDocsList.getElement(model.id);
            }

            if (document != null) {
                model = document;
            }

            if (adapter.fileDownloadListener == null) {
                adapter.setFileDownloadListener();
            }
            // Audio and video that are not yet downloaded are streamed, with no storage permission
            // needed. Downloaded ones go through the same status check as other files.
            if (FileUtility.isVideoFile((MFile) model) || FileUtility.isAudio(model.name)) {
                MFile file = (MFile) model;
                int statusToCheck = file.fileDownloadStatus;

                if (!file.isDownloaded) {
                    Intent intent = new Intent(_instance.get(), StreamingView.class);
                    intent.putExtra("url", file.documentUrl);
                    intent.putExtra("streamingUrl", file.mobileStreamingUrl);
                    intent.putExtra("videoURL", file.videoUrl);
                    intent.putExtra("content_type", "video/mp4");
                    intent.putExtra("file_name", model.name);
                    intent.putExtra("docID", model.id);
                    if (FileUtility.isAudio(model.name))
                        intent.putExtra("isAudio", true);
                    // Below API 22 the streaming screen is started in a new task.
                    if (android.os.Build.VERSION.SDK_INT < 22) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    MFolder recentFolder = (MFolder) DocsCache.masterDocsList.get("RECENT");
                    if (recentFolder != null) {
                        Vector<MFile> files = recentFolder.files;
                        // An empty RECENT folder is left alone. Otherwise the file is removed and
                        // re-inserted at index 0, so it appears once, at the top.
                        if (!files.isEmpty()) {
                            if (files.contains(model))
                                files.removeElement(model);
                            files.insertElementAt(file, 0);
                        }
                    }
                    isActivityPerformed = true;
                    startActivity(intent);
                    return;
                }
                // Status 0 or 1 returns without queuing anything. Any other status builds a
                // transaction that opens the file once it is downloaded.
                switch (statusToCheck) {
                    case 1:
                        return;
                    case 0:
                        return;
                    default:
                        DownloadTransaction transaction = createDownloadTransaction(file, true, false, false, adapter.fileDownloadListener);
                        downloadTransaction = transaction;
                }
            } else {
                int statusToCheck = ((MFile) model).fileDownloadStatus;
                if (((MFile) model).contentType.equals("4") || ((MFile) model).contentType.startsWith("image/")) {
                    Intent intent = new Intent(_instance.get(), ImagePageViewerActivity.class);
                    intent.putExtra("name", model.name);
                    intent.putExtra("docID", model.id);
                    intent.putExtra("image_url", ((MFile) model).documentUrl);
                    intent.putExtra("fromChat", true);
                    isActivityPerformed = true;
                    startActivity(intent);
                    return;
                }
                if (((MFile) model).contentType.equals("8")) {
                    Intent intent = new Intent(_instance.get(), MAPDFActivity.class);
                    intent.putExtra("DownloadUrl", ((MFile) model).documentUrl);
                    intent.putExtra("filename", model.name);
                    intent.putExtra("docID", model.id);
                    isActivityPerformed = true;
                    startActivity(intent);
                    return;
                }
                // Every other file needs storage permission. Without it the permission is
                // requested and the click is dropped, so the user must tap again.
                if (!PermissionUtil.checkStoragePermission(_instance.get())) {

                    PermissionUtil.askStorageStatePermission(_instance.get());
                    return;
                }
                switch (statusToCheck) {
                    case 1:
                        return;
                    case 0:
                        return;
                    default:
                        ((MFile) model).isSavedOnly = false;
                        downloadTransaction = createDownloadTransaction((MFile) model, true, false, false, adapter.fileDownloadListener);
                }
            }
            // Reached only from a default status branch, which always assigns downloadTransaction
            // just before.
            TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, model);
        } else {
            MAToast.makeText(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    /**
     * Folder creation is blocked only when the folder is found and its role forbids it. An unknown
     * folder or a null role never blocks.
     */
    private boolean isFolderCreationBlocked() {
        AdvancedDocument advancedDoc = (MFolder) DocsCache.masterDocsList.get(docID);
        if (advancedDoc == null) {
            advancedDoc = (MFolder) DocsCache.searchDocsList.getElement(docID);
        }
        if (advancedDoc != null && advancedDoc.docRole != null) {
            if (!Utility.canCreateFolder(advancedDoc.docRole))
                return true;
        }
        return false;
    }

    private void openCreateFileOrFolder() {
        if (actionDialog != null) {
            actionDialog.dismiss();
        }

        Intent intent = new Intent(_instance.get(), CreateFileOrFolder.class);
        intent.putExtra("folderID", docID);
        intent.putExtra("isFromUpload", isFromUpload);
        // Presumably marks the activity as performed, as the other launch paths here do by setting
        // isActivityPerformed, before the new screen starts.
        makeActivityPerfromed();

        // When hosted in a parent, the parent starts the activity, so the result for request code
        // 107 is delivered to the parent rather than to this screen.
        if (getParent() == null) {
            startActivityForResult(intent, 107);
        } else {
            getParent().startActivityForResult(intent, 107);
        }
    }

    private void queueUpload(CustomGalleryItem item, int tagValue) {

        String caption = "";
        uploadModel = new MAUploadModel(null, item, String.valueOf(tagValue), "File", caption);
        MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
    }

    /**
     * Builds a placeholder file for a local item, inserts it at the head of list and queues its
     * upload. The id comes from pre-decrementing a shared counter, so a counter at -5 gives id
     * "-6". Each placeholder gets its own id.
     */
    private MFile createFileFromGalleryItem(CustomGalleryItem item, int decrTag, ArrayList list, boolean isCurrentDocIsOldVersion, String oldVersionDocId) {
        final MFile file = new MFile(String.valueOf(--Constants.tempFileId), item.fileName, "",
                System.currentTimeMillis() + "", item.fileSize, "", Engage.myFullName, "N", "",
                "USER");

        String mimeType = item.type;
        if (mimeType != null) {
            // The codes "4" and "6" are category codes, not MIME types. They are replaced with the
            // type guessed from the file name.
            if (mimeType.equals("4") || mimeType.equals("6")) {
                mimeType = FileUtility.getMimeType(file.name);
            }
        }
        file.contentType = mimeType;

        file.uploadedBy = Utility.decodeTags(Engage.myFullName);
        file.docFeedId = "";
        file.versionNumber = "1";
        file.carrierFeedId = "";
        if (mimeType != null) {
            if (mimeType.startsWith("image") || mimeType.startsWith("video") || item.mimeType.startsWith("image") || item.mimeType.startsWith("video"))
                file.docPreviewUrl = "file://" + Utility.convertToHDImage(item.sdcardPath);
        }

        file.isCommentEnabled = false;
        file.followerCount = 0;
        file.isLiked = false;
        file.likeCount = 0;
        file.localStorageDownloadedPath = item.sdcardPath;
        file.localStorageViewPath = item.sdcardPath;
        file.description = item.caption;
        file.docRole = Constants.OWNER;
        if (isCurrentDocIsOldVersion) {
            file.isNewVersion = isCurrentDocIsOldVersion;
            file.oldVersionDocId = oldVersionDocId;
        }
        item.attachmemt = Utility.getAttachment(item, System.currentTimeMillis() + "", "", "");
        // This must be set before queueUpload, so the queued model carries the placeholder file.
        item.uploadedTempFile = file;
        file.parentDocID = docID;

        MFolder folder = (MFolder) DocsCache.masterDocsList.get(file.parentDocID);
        item.uploadedTempFile.hasActivity = false;

        item.tag = decrTag;
        list.add(0, file);

        queueUpload(item, decrTag);

        return file;
    }

    /**
     * Rebuilds the list for the current folder, or for saved documents, and then applies the
     * content-type filter. mimeTypeFilter must not be null, because it is trimmed below.
     */
    private void refreshDocsList() {
        Log.d("Doc Id", "Doc ID " + docID);
        if (filteredDocsList != null)
            filteredDocsList.clear();
        if (isSavedDocsList) {
            setDocsForList(null, DocsCache.downloadDocuments);
        } else if (docID != null) {
            AdvancedDocument advancedDoc = DocsCache.masterDocsList.get(docID);
            if (advancedDoc == null) {
                advancedDoc = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);
            }
            if (advancedDoc != null)
                setDocsForList(((MFolder) advancedDoc).folders, ((MFolder) advancedDoc).files);
        }
        // Keep only the files of the selected content type
        if (mimeTypeFilter.trim().length() != 0) {
            for (int i = 0; i < docsList.size(); i++) {
                if (!docsList.get(i).isFolder) {
                    String contentType = ((MFile) docsList.get(i)).contentType;
                    if (contentType != null &&
                            (((mimeTypeFilter.equals("6") && contentType.startsWith("video"))) ||
                                    (mimeTypeFilter.equals("4") && contentType.startsWith("image")) ||
                                    (contentType.equalsIgnoreCase(mimeTypeFilter)) ||
                                    (contentType.equalsIgnoreCase("null") && mimeTypeFilter.equalsIgnoreCase("other")))) {
                        filteredDocsList.add(docsList.get(i));
                    }
                }
            }
            docsList.clear();
            docsList.addAll(filteredDocsList);
        }
        // Picks the empty-list message for the filter code. An unknown code keeps the previous
        // emptyDocTypeMessage.
        if (docsList != null && docsList.size() == 0) {
            int resId;
            if (mimeTypeFilter.equals(""))
                resId = R.string.empty_doc_list_msg;
            else if (mimeTypeFilter.equals("1"))
                resId = R.string.empty_document_list_msg;
            else if (mimeTypeFilter.equals("3"))
                resId = R.string.empty_spreadsheet_list_msg;
            else if (mimeTypeFilter.equals("2"))
                resId = R.string.empty_presentation_list_msg;
            else if (mimeTypeFilter.equals("4"))
                resId = R.string.empty_image_list_msg;
            else if (mimeTypeFilter.equals("5"))
                resId = R.string.empty_audio_list_msg;
            else if (mimeTypeFilter.equals("6"))
                resId = R.string.empty_video_list_msg;
            else if (mimeTypeFilter.equals("8"))
                resId = R.string.empty_pdf_list_msg;
            else if (mimeTypeFilter.equals("other"))
                resId = R.string.empty_other_list_msg;
            else if (mimeTypeFilter.equals("7"))
                resId = R.string.empty_compressed_list_msg;
            else {
                adapter = null;
                buildDocsList();
                return;
            }
            emptyDocTypeMessage = getString(resId);
        }

        // The adapter is cleared so buildDocsList creates a new one from docsList.
        adapter = null;
        buildDocsList();
    }

    /**
     * Returns null when the adapter lookup throws for any reason, for example a stale
     * selectedPosition.
     */
    private AdvancedDocument getSelectedDocument() {
        AdvancedDocument document = null;
        try {
            document = (AdvancedDocument) adapter.getItemAt(selectedPosition);
        } catch (Exception ignored) {
        }
        return document;
    }

    /**
     * The request type is 180 + 104 = 284. The flags go in this order: shouldOpen,
     * isFromNotification, a fixed false, then isSavedOnly.
     */
    private DownloadTransaction createDownloadTransaction(MFile file, boolean shouldOpen, boolean isFromNotification, boolean isSavedOnly, IFileDownloadListener listener) {
        String[] strValue = {null, null};
        MFile file1 = file;
        boolean[] booleanValues = {shouldOpen, isFromNotification, false, isSavedOnly};
        return new DownloadTransaction(180 + 104, strValue, listener, file1, booleanValues);
    }

    private void openShareDocumentLink() {
        AdvancedDocument model = getSelectedDocument();
        // In the saved list, an item missing from the adapter is looked up by id in the downloaded
        // documents.
        if (model == null && isSavedDocsList)
            model = (AdvancedDocument) DocsCache.downloadDocuments.getElement(((MModel) docsList.get(selectedPosition)).id);
        Intent intent = new Intent(_instance.get(), ShareDocumentLink.class);
        intent.putExtra("docId", model.id);
        intent.putExtra("docLink", model.mLink);
        isActivityPerformed = true;
        startActivity(intent);
    }

    /**
     * Downloads the selected file for offline use without opening it, since shouldOpen is false
     * and isSavedOnly is true. The checks run in order: storage permission, then selection and
     * network, then mounted storage. A missing selection shows the network error toast.
     */
    private void saveDocumentOffline() {
        if (PermissionUtil.checkStoragePermission(_instance.get())) {
            AdvancedDocument model = getSelectedDocument();
            if (model != null && Utility.isNetworkAvailable(_instance.get())) {
                String state = Environment.getExternalStorageState();

                if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                    if (adapter.fileDownloadListener == null) {
                        adapter.setFileDownloadListener();
                    }
                    ((MFile) model).isSavedOnly = true;
                    downloadTransaction = createDownloadTransaction((MFile) model, false, false, true, adapter.fileDownloadListener);
                    TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, model);
                } else {
                    MAToast.makeText(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                }
            } else {
                MAToast.makeText(_instance.get(), getString(R.string.network_error), Toast.LENGTH_LONG);
            }
        } else {

            PermissionUtil.askStorageStatePermission(_instance.get());
        }
    }

    /**
     * A null docID and the root or pseudo-folder ids always allow upload. So does an id found in
     * neither cache.
     */
    private boolean canUploadToCurrentFolder() {
        if (this.docID == null || this.docID.equalsIgnoreCase("PROJECT") ||
                this.docID.equalsIgnoreCase("GROUP") || this.docID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                || this.docID.equalsIgnoreCase("0") || this.docID.equalsIgnoreCase("DEPARTMENT") || this.docID.equalsIgnoreCase("OPPORTUNITY")) {
            return true;
        }

        AdvancedDocument document = DocsCache.masterDocsList.get(this.docID);
        if (document == null)
            document = (AdvancedDocument) DocsCache.searchDocsList.getElement(this.docID);

        if (document != null && document.isFolder) {
            MFolder folder = (MFolder) document;
            // A folder with an empty or null role counts as allowing upload here.
            boolean isNonDownload = Utility.canDownloadFolderFile(folder.docRole);
            if (folder.docRole == null || folder.docRole.isEmpty()) {
                isNonDownload = true;
            }
            if (!folder.canUpload || !isNonDownload) {
                // Team admins of the open project may upload even where the folder forbids it, but
                // only when this screen was opened from a project action.
                if (isFromProjectAction && this.projectId != null && MATeamsCache.master.containsKey(this.projectId)
                        && MATeamsCache.getProject(this.projectId).isTeamAdmin) {
                    return true;
                }
                showUploadErrorDialog(folder.convId != null ? folder.convId : this.projectId);
                return false;
            }
        }
        return true;
    }

}
